// Stand-in for the crash-reporting controller's work that stores the user (not served), under the
// code's name: it writes the user id, name and email to the controller's "user" file.
package com.a.a.c;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public final class h$13 implements Callable<Void> {

    private final h controller;

    private final Map<String, String> user = new HashMap<>();

    public h$13(h controller, String id, String name, String email) {
        this.controller = controller;
        user.put("id", id);
        user.put("name", name);
        user.put("email", email);
    }

    @Override
    public Void call() throws Exception {
        controller.write("user", user);
        return null;
    }
}
