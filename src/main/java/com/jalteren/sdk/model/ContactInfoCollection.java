/*
 * Keeps a list of ContactInfo in memory and mirrors it, as a Gson JSON array, into a string map
 * supplied by the caller under one key. The constructor loads the list from the map once. After
 * that, every change made through this list, its iterators or its subList view ends with persist,
 * which serialises the whole list and puts the text back under the key. Reads go straight to the
 * in-memory list and the map is never read again, so a value written under the key by anything
 * else is not seen and is replaced on the next change.
 */
package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * A special collection for {@link ContactInfo} objects which writes its content
 * as JSON into a string map when it is changed.
 */
public class ContactInfoCollection implements List<ContactInfo> {
    private List<ContactInfo> items;
    private Gson gson;
    private Map<String, String> map;
    private String key;
    private Type type;

    /**
     * Reads the list stored in map under key, or starts empty when nothing is stored there.
     */
    public ContactInfoCollection(Map<String, String> map, String key) {
        this.gson = new Gson();
        // The TypeToken keeps the element type, so Gson builds ContactInfo objects rather than
        // generic maps, and toJson writes the list using the same type.
        this.type = new TypeToken<List<ContactInfo>>() {}.getType();
        this.map = map;
        this.key = key;
        String json = map.get(key);
        // When no value is stored under key, the list starts empty and nothing is written until
        // the first change.
        this.items = json != null ? this.gson.<List<ContactInfo>>fromJson(json, this.type) : new ArrayList<ContactInfo>();
    }

    @Override
    public void add(int location, ContactInfo object) {
        // Index-based add always persists, because it either succeeds or throws before persist is
        // reached.
        this.items.add(location, object);
        this.persist();
    }

    @Override
    public boolean add(ContactInfo object) {
        boolean result = this.items.add(object);
        if(result) {
            this.persist();
        }
        return result;
    }

    @Override
    public boolean addAll(int location, Collection<? extends ContactInfo> objects) {
        // A bulk add persists once for the whole batch, and not at all when nothing was added,
        // such as for an empty collection.
        boolean result = this.items.addAll(location, objects);
        if(result) {
            this.persist();
        }
        return result;
    }

    @Override
    public boolean addAll(Collection<? extends ContactInfo> objects) {
        boolean result = this.items.addAll(objects);
        if(result) {
            this.persist();
        }
        return result;
    }

    @Override
    public void clear() {
        // Clearing always writes, so an emptied collection stores an empty JSON array.
        this.items.clear();
        this.persist();
    }

    @Override
    public boolean contains(Object object) {
        // Queries only read items and never touch the map.
        return this.items.contains(object);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return this.items.containsAll(collection);
    }

    @Override
    public ContactInfo get(int location) {
        return this.items.get(location);
    }

    @Override
    public int indexOf(Object object) {
        return this.items.indexOf(object);
    }

    @Override
    public boolean isEmpty() {
        return this.items.isEmpty();
    }

    @Override
    public Iterator<ContactInfo> iterator() {
        // Iterators are wrapped so that removals, and for list iterators also set and add, persist
        // too.
        return new IteratorImpl(this.items.iterator());
    }

    @Override
    public int lastIndexOf(Object object) {
        return this.items.lastIndexOf(object);
    }

    @Override
    public ListIterator<ContactInfo> listIterator() {
        return new ListIteratorImpl(this.items.listIterator());
    }

    @Override
    public ListIterator<ContactInfo> listIterator(int location) {
        return new ListIteratorImpl(this.items.listIterator(location));
    }

    @Override
    public ContactInfo remove(int location) {
        ContactInfo info = this.items.remove(location);
        if(info != null) {
            this.persist();
        }
        return info;
    }

    @Override
    public boolean remove(Object object) {
        // remove(Object) matches by ContactInfo.equals, so it drops the first contact with the
        // same phone number.
        boolean result = this.items.remove(object);
        if(result) {
            this.persist();
        }
        return result;
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        boolean result = this.items.removeAll(collection);
        if(result) {
            this.persist();
        }
        return result;
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        // retainAll persists only when some element was actually dropped.
        boolean result = this.items.retainAll(collection);
        if(result) {
            this.persist();
        }
        return result;
    }

    @Override
    public ContactInfo set(int location, ContactInfo object) {
        ContactInfo result = this.items.set(location, object);
        // set persists even when the new element equals the old one.
        this.persist();
        return result;
    }

    @Override
    public int size() {
        return this.items.size();
    }

    @Override
    public List<ContactInfo> subList(int start, int end) {
        // The view writes through to items, so its changes persist too.
        final List<ContactInfo> view = this.items.subList(start, end);
        // Operations inherited from AbstractList, such as clear or addAll on the view, call these
        // overrides one element at a time, so each changed element causes its own persist.
        return new AbstractList<ContactInfo>() {
            @Override
            public ContactInfo get(int location) {
                return view.get(location);
            }

            @Override
            public int size() {
                return view.size();
            }

            @Override
            public ContactInfo set(int location, ContactInfo object) {
                ContactInfo result = view.set(location, object);
                ContactInfoCollection.this.persist();
                return result;
            }

            @Override
            public void add(int location, ContactInfo object) {
                view.add(location, object);
                ContactInfoCollection.this.persist();
            }

            @Override
            public ContactInfo remove(int location) {
                ContactInfo result = view.remove(location);
                ContactInfoCollection.this.persist();
                return result;
            }
        };
    }

    @Override
    public Object[] toArray() {
        // The returned arrays are not backed by items, so writing into them neither changes the
        // list nor persists anything.
        return this.items.toArray();
    }

    @Override
    public <T> T[] toArray(T[] array) {
        return this.items.toArray(array);
    }

    protected final void persist() {
        // Gson returns null for a stored JSON null, which leaves items null; in that case this
        // falls back to an empty list, which is then written as [].
        if(items == null) {
            items = new ArrayList<>();
        }

        // The whole list is serialised on every call, so the cost of each single change grows with
        // the size of the list.
        String json = this.gson.toJson(items, this.type);
        this.map.put(key, json);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContactInfoCollection that = (ContactInfoCollection) o;

        // Equality looks only at the contents, so collections stored in different maps or under
        // different keys are equal when their contacts match by phone number.
        return items.equals(that.items);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }

    @Override
    public String toString() {
        return items.toString();
    }

    private class IteratorImpl implements Iterator<ContactInfo> {

        private Iterator<ContactInfo> iterator;

        IteratorImpl(Iterator<ContactInfo> iterator) {
            this.iterator = iterator;
        }

        @Override
        public boolean hasNext() {
            return this.iterator.hasNext();
        }

        @Override
        public ContactInfo next() {
            return this.iterator.next();
        }

        @Override
        public void remove() {
            // Persist runs only after the underlying iterator has removed, so a failed remove,
            // such as one without a prior next, throws and writes nothing.
            this.iterator.remove();
            ContactInfoCollection.this.persist();
        }
    }

    private class ListIteratorImpl extends IteratorImpl implements ListIterator<ContactInfo> {

        private ListIterator<ContactInfo> listIterator;

        ListIteratorImpl(ListIterator<ContactInfo> listIterator) {
            // The same iterator is passed to the superclass, so next, hasNext, remove and previous
            // all share one cursor.
            super(listIterator);
            this.listIterator = listIterator;
        }

        @Override
        public boolean hasPrevious() {
            return this.listIterator.hasPrevious();
        }

        @Override
        public ContactInfo previous() {
            return this.listIterator.previous();
        }

        @Override
        public int nextIndex() {
            return this.listIterator.nextIndex();
        }

        @Override
        public int previousIndex() {
            return this.listIterator.previousIndex();
        }

        @Override
        public void set(ContactInfo object) {
            this.listIterator.set(object);
            ContactInfoCollection.this.persist();
        }

        @Override
        public void add(ContactInfo object) {
            this.listIterator.add(object);
            ContactInfoCollection.this.persist();
        }
    }
}
