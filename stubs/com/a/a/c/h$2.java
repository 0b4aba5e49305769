// Stand-in for the crash-reporting controller's work that stores the custom attributes (not served),
// under the code's name: it writes the whole attribute map to the controller's "keys" file.
package com.a.a.c;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

public final class h$2 implements Callable<Void> {

    private final h controller;

    private final Map<String, String> attributes;

    public h$2(h controller, ConcurrentHashMap<String, String> attributes) {
        this.controller = controller;
        this.attributes = attributes;
    }

    @Override
    public Void call() throws Exception {
        controller.write("keys", new HashMap<>(attributes));
        return null;
    }
}
