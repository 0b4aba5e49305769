/*
 * Serializes nullable values into an Android Parcel by writing a one-byte presence flag (1 or 0)
 * ahead of each payload, and reads them back by consuming that flag first and the payload only
 * when it is set. Each read method must be called in the same order and for the same kind of value
 * as its matching write, since flags and payloads share one byte stream. List readers take an
 * IListCreator to choose the list type, and the IntoArrayList helpers supply ArrayList.
 */
package com.jalteren.sdk.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class ParcelableUtils {


    public static void writeBoolean(Parcel dest, boolean value) {
        // Any nonzero byte reads back as true, so only 0 means false.
        dest.writeByte(value ? (byte) 1 : (byte) 0);
    }

    public static boolean readBoolean(Parcel src) {
        return (src.readByte() != 0);
    }

    public static void writeString(Parcel dest, String value) {
        if (value != null) {
            writeBoolean(dest, true);
            dest.writeString(value);
        } else {
            // A null value writes only the flag byte, so readString returns null without reading a
            // string.
            writeBoolean(dest, false);
        }
    }

    public static String readString(Parcel source) {
        String value = null;
        if (readBoolean(source)) {
            value = source.readString();
        }
        return value;
    }

    public static void writeInteger(Parcel dest, Integer value) {
        if (value != null) {
            writeBoolean(dest, true);
            // writeValue stores a type tag with the number; readInteger reads it back through
            // readValue and casts it to Integer.
            dest.writeValue(value);
        } else {
            writeBoolean(dest, false);
        }
    }

    public static Integer readInteger(Parcel source) {
        Integer value = null;
        if (readBoolean(source)) {
            value = (Integer) source.readValue(Integer.class.getClassLoader());
        }
        return value;
    }


    public static void writeParcelable(Parcel dest, int flags, Parcelable value) {
        if (value != null) {
            writeBoolean(dest, true);
            dest.writeParcelable(value, flags);
        } else {
            writeBoolean(dest, false);
        }
    }

    /**
     * Equivalent of {@link Parcel#readParcelable(ClassLoader)} but
     * returns specified type and handles null values.
     */
    public static <T extends Parcelable> T readParcelable(Parcel source, ClassLoader loader) {
        T value = null;

        if (readBoolean(source)) {
            // The result type is inferred at the call site, so a mismatched target type fails
            // there with ClassCastException.
            value = source.readParcelable(loader);
        }

        return value;
    }

    public static void writeList(Parcel dest, List list) {
        if (list != null) {
            writeBoolean(dest, true);
            dest.writeList(list);
        } else {
            writeBoolean(dest, false);
        }
    }

    public static List readList(Parcel source, ClassLoader loader, IListCreator listCreator) {
        List items = null;

        // The creator is called only when the flag is set, so a written null list reads back as
        // null, not as an empty list.
        if (readBoolean(source)) {
            items = listCreator.createList();
            source.readList(items, loader);
        }

        return items;
    }

    public static ArrayList readListIntoArrayList(Parcel source, ClassLoader loader) {
        return (ArrayList) readList(source, loader, new IListCreator() {
            @Override
            public <T extends Parcelable> List<T> createList() {
                return new ArrayList<T>();
            }
        });
    }

    public static <T extends Parcelable> void writeTypedList(Parcel dest, List<T> items) {
        if (items != null) {
            writeBoolean(dest, true);
            dest.writeTypedList(items);
        } else {
            writeBoolean(dest, false);
        }
    }

    public static <T extends Parcelable> List<T> readTypedList(Parcel source, Parcelable.Creator<T> creator, IListCreator listCreator) {
        List<T> items = null;

        if (readBoolean(source)) {
            items = listCreator.createList();
            // readTypedList needs the Creator of the element type written by writeTypedList, which
            // stores no class names for the elements.
            source.readTypedList(items, creator);
        }

        return items;
    }

    public static <T extends Parcelable> ArrayList<T> readTypedListIntoArrayList(Parcel source, Parcelable.Creator<T> creator) {
        return (ArrayList) readTypedList(source, creator, new IListCreator() {
            @Override
            public <T extends Parcelable> List<T> createList() {
                return new ArrayList<T>();
            }
        });
    }


    public interface IListCreator {
        public abstract <T extends Parcelable> List<T> createList();
    }
}
