/*
 * Keeps cache items either in an in-memory synchronized LinkedHashMap or reads them from the
 * backing store on demand, chosen once by keepInMemory. Every mutation is mirrored to the backing
 * store. The poll timer calls onCacheExpirationPollTimerTick from its own thread, so all entry
 * points are synchronized on this object. Expired items are purged lazily by get, getAll and
 * getAllByTag, and eagerly by each tick.
 */
package com.jalteren.sdk.cache;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

final class CacheStorage implements CacheExpirationPollTimer.ICacheExpirationPollTimerListener {
    private final Map<String, CacheItem> items;
    private final boolean keepInMemory;
    final ICacheBackingStore backingStore;

    CacheStorage(ICacheBackingStore backingStore, boolean keepCacheInMemory) {
        this.backingStore = backingStore;
        this.keepInMemory = keepCacheInMemory;
        Map<String, CacheItem> backingStoreItems = this.backingStore.getAll();
        if (this.keepInMemory) {
            if (backingStoreItems == null)
                items = Collections.synchronizedMap(new LinkedHashMap<String, CacheItem>());
            else {
                // The copy keeps the backing store's iteration order, and each loaded item is
                // re-linked to this storage because its store field is transient.
                items = Collections.synchronizedMap(new LinkedHashMap<>(backingStoreItems));
                // set all store references back to us
                for (CacheItem item : items.values()) {
                    item.store = this;
                }
            }
        } else
            items = new SizeLimitedMap<>(backingStoreItems);
    }

    final synchronized void clear() {
        for (CacheItem item : items.values()) {
            item.store = null;
            // Touching an item after detaching it refreshes its access time and notifies its
            // policy without writing to the backing store.
            item.touch();
        }
        items.clear();
        this.backingStore.clear();
    }

    final synchronized int count() {
        return this.allItems().size();
    }

    final synchronized void put(CacheItem item) {
        // When the key already exists, the stored item is updated in place: only the value and
        // policy come from the new item. The stored item keeps its own tag and store link, and the
        // new item object is discarded.
        CacheItem removeMe = find(item.getKey());
        if (removeMe != null) {
            Object value = item.getValue();
            ICacheItemExpirationPolicy policy = item.getExpirationPolicy();
            removeMe.value = value;
            removeMe.expirationPolicy = policy;
            // The new policy is attached to the existing item, so a sliding policy starts from
            // that item's last access time before touch resets it to now.
            removeMe.expirationPolicy.attach(removeMe);
            removeMe.touch();
        } else {
            item.store = this;
            items.put(item.getKey(), item);
        }
        this.backingStore.add(removeMe != null ? removeMe : item);
    }

    final synchronized boolean contains(String key) {
        // In memory this checks only whether the key exists, so an expired item that has not yet
        // been purged still counts as present.
        return this.keepInMemory ? items.containsKey(key) : this.backingStore.contains(key);
    }

    final synchronized void remove(String key) {
        CacheItem removeMe = find(key);
        if (removeMe != null) {
            removeMe.store = null;
            removeMe.touch();
            items.remove(key);
            this.backingStore.remove(removeMe);
        }
    }

    final synchronized Object get(String key) {
        Object value = null;
        CacheItem rc = find(key);
        if (rc != null) {
            // Example: a sliding item with a 60000 ms duration that was last touched at t=1000 is
            // returned and re-touched at t=50000, but at t=70000 it is removed and null is
            // returned.
            if (rc.hasExpired()) {
                items.remove(rc.getKey());
                this.backingStore.remove(rc);
            } else {
                rc.touch();
                this.backingStore.update(rc);
                value = rc.getValue();
            }
        }
        return value;
    }

    @Override
    public final synchronized void onCacheExpirationPollTimerTick() {
        // The iterator's own remove is used so that expired entries can be dropped during the walk
        // without a ConcurrentModificationException.
        Iterator<CacheItem> iterator = allItems().iterator();
        while (iterator.hasNext()) {
            CacheItem value = iterator.next();
            if (value != null && value.hasExpired()) {
                value.store = null;
                value.touch();
                iterator.remove();
                this.backingStore.remove(value);
            }
        }
    }

    final synchronized void removeByTag(String tag) {
        // Keys are collected first and removed in a second pass, because remove changes items and
        // would break the iteration.
        List<String> removeMe = new LinkedList<>();
        Collection<CacheItem> keyValues = allItems();
        for (CacheItem kv : keyValues) {
            // A null tag matches only untagged items; otherwise the match ignores case, so "News"
            // removes items tagged "news".
            if (((tag == null && kv.getTag() == null) || (tag != null && tag.equalsIgnoreCase(kv.getTag()))))
                removeMe.add(kv.getKey());
        }
        for (String key : removeMe) {
            remove(key);
        }
    }

    public final synchronized List<Object> getAllByTag(String tag) {
        List<Object> rc = new LinkedList<>();
        Iterator<CacheItem> iterator = allItems().iterator();
        while (iterator.hasNext()) {
            CacheItem kv = iterator.next();
            if (((tag == null && kv.getTag() == null) || (tag != null && tag.equalsIgnoreCase(kv.getTag())))) {
                if (kv.hasExpired()) {
                    iterator.remove();
                    this.backingStore.remove(kv);
                } else {
                    kv.touch();
                    this.backingStore.update(kv);
                    rc.add(kv.getValue());
                }
            }
        }
        return rc;
    }

    public final synchronized <T> List<T> getAll(Class<T> type) {
        List<T> rc = new LinkedList<>();
        Iterator<CacheItem> iterator = allItems().iterator();
        while (iterator.hasNext()) {
            CacheItem kv = iterator.next();
            // The match uses isAssignableFrom on the value's runtime class, so
            // getAll(Number.class) returns both Integer and Double values.
            if (type.isAssignableFrom(kv.getValue().getClass())) {
                if (kv.hasExpired()) {
                    iterator.remove();
                    this.backingStore.remove(kv);
                } else {
                    kv.touch();
                    this.backingStore.update(kv);
                    // noinspection unchecked
                    rc.add((T) kv.getValue());
                }
            }
        }
        return rc;
    }

    // ----------------------------------------------------------
    // Private methods
    // ----------------------------------------------------------

    private Collection<CacheItem> allItems() {
        // In backing-store mode the collection comes from a fresh getAll call, so removals through
        // its iterator depend on what that store returns.
        return this.keepInMemory ? items.values() : this.backingStore.getAll().values();
    }

    private CacheItem find(String key) {
        return this.keepInMemory ? items.get(key) : this.backingStore.get(key);
    }

    static final class SizeLimitedMap<K, V> extends LinkedHashMap<K, V> {

        // ----------------------------------------------------------
        // Members
        // ----------------------------------------------------------

        /**
         * The maximum size of items allowed in the map.
         */
        private final int maxSize = 0;

        // ----------------------------------------------------------
        // Constructors
        // ----------------------------------------------------------

        /**
         * Creates a new instance of the map and loads up any items that
         * have been passed into the constructor.
         */
        SizeLimitedMap(Map<? extends K, ? extends V> m) {
            super(m);
        }

        // ----------------------------------------------------------
        // Protected methods
        // ----------------------------------------------------------

        /**
         * Called after a new entry has been inserted into the map.
         * The implementation of this method removes the eldest entry
         * if the size of the map has exceeded our maximum size limit.
         *
         * @param eldest The eldest element in the LinkedHashMap
         * @return true if the eldest field should be removed else false.
         */
        @Override
        protected final boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            // LinkedHashMap calls this after every insertion; returning true drops the
            // first-inserted entry.
            return size() > this.maxSize;
        }
    }
}
