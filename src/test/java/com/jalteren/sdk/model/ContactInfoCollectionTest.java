/*
 * Checks that a list of contacts kept under one key of a string map writes every change back into
 * that map. Changes go in through the list itself, through its list iterator and through a
 * sub-list view. After each change, a second collection built over the same map and key must read
 * back the same contents.
 */
package com.jalteren.sdk.model;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

import org.junit.Test;

public class ContactInfoCollectionTest {

    private static ContactInfo contact(final String name, final String phoneNumber) {
        // Builds the contact from JSON text with Gson, so the test needs no constructor. The names
        // and numbers used here contain no quotes or backslashes, so they can be put into the text
        // as they are.
        return new Gson().fromJson("{\"name\":\"" + name + "\",\"phoneNumber\":\"" + phoneNumber + "\"}", ContactInfo.class);
    }

    @Test
    public void changesThroughTheListItsIteratorsAndItsViewsAreStored() {
        final Map<String, String> map = new HashMap<>();
        final ContactInfo ann = contact("Ann", "555-0100");
        final ContactInfo bob = contact("Bob", "555-0101");
        final ContactInfo cid = contact("Cid", "555-0102");
        final ContactInfoCollection contacts = new ContactInfoCollection(map, "contacts");
        contacts.add(ann);
        // A new collection over the same map and key only sees what was stored, so this equality
        // shows the add was written through.
        assertEquals(Arrays.asList(ann), new ContactInfoCollection(map, "contacts"));

        final ListIterator<ContactInfo> iterator = contacts.listIterator();
        iterator.next();
        // After one next() the cursor is past ann, so bob is inserted at index 1.
        iterator.add(bob);
        assertEquals(Arrays.asList(ann, bob), new ContactInfoCollection(map, "contacts"));

        // Setting index 0 of the view replaces ann in the backing list, and the change must reach
        // the map as well.
        contacts.subList(0, 1).set(0, cid);
        assertEquals(Arrays.asList(cid, bob), new ContactInfoCollection(map, "contacts"));
    }
}
