// Stand-in for the crash-reporting core kit (not served), under the code's obfuscated name: the
// custom attributes (a), the user id, email and name (d, e_3, f), the disabled flag (g_3) and,
// once set up, the controller (c_4) whose worker stores them on the device. a_2 is its builder.
package com.a.a.c;

import android.content.Context;

import c.a.a.a.Kit;

import java.util.concurrent.ConcurrentHashMap;

public class i extends Kit {

    private static final int MAX_VALUE_LENGTH = 1024;

    public final ConcurrentHashMap<String, String> a = new ConcurrentHashMap<>();

    public h c_4;

    public String d;

    public String e_3;

    public String f;

    public boolean g_3;

    /** True when the core kit is set up, so values given to it can be stored. */
    public static boolean i() {
        final i core = c.a.a.a.c_2.kit(i.class);
        return core != null && core.c_4 != null;
    }

    /** Trims a key or value and cuts it to the longest length kept; null stays null. */
    public static String a(String value) {
        if (value == null) {
            return null;
        }
        final String trimmed = value.trim();
        return trimmed.length() > MAX_VALUE_LENGTH ? trimmed.substring(0, MAX_VALUE_LENGTH) : trimmed;
    }

    @Override
    protected void onSetUp(Context context) {
        if (!g_3) {
            c_4 = new h(context);
        }
    }

    public static class a_2 {

        /** Disables the kit when set. */
        public boolean a;

        public i a() {
            final i core = new i();
            core.g_3 = a;
            return core;
        }
    }
}
