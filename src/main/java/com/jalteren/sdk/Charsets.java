package com.jalteren.sdk;

import java.nio.charset.Charset;

/**
 * Character sets the SDK encodes text with.
 */
public final class Charsets {
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    public static final Charset DEFAULT = UTF_8;

    public static final Charset CHARSET = UTF_8;

    private Charsets() {
    }
}
