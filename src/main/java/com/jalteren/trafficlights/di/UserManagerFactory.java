package com.jalteren.trafficlights.di;

import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.UserManager;

public final class UserManagerFactory implements b.a.b_2 {
    private final JalterenModule module;

    /**
     * Asks JalterenCore on every call; the component passes this factory through b.a.a_2.a.
     */
    @Override
    public final Object get() {
        return (UserManager) b.a.d_2.a(JalterenCore.getUserManager(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    private UserManagerFactory(JalterenModule module) {
        assert module != null;
        this.module = module;
    }

    public static b.a.b_2<UserManager> create(JalterenModule module) {
        return new UserManagerFactory(module);
    }
}
