/*
 * Exposes the SDK UserManager from JalterenCore to the graph. A null from JalterenCore throws
 * NullPointerException with the @Provides message when the provider is first read.
 */
package com.jalteren.trafficlights.di;

import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.UserManager;

public final class UserManagerFactory implements dagger.internal.Factory {
    private final JalterenModule module;

    /**
     * Asks JalterenCore on every call; the component passes this factory through DoubleCheck.provider.
     */
    @Override
    public final Object get() {
        return (UserManager) dagger.internal.Preconditions.checkNotNull(JalterenCore.getUserManager(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    private UserManagerFactory(JalterenModule module) {
        assert module != null;
        this.module = module;
    }

    public static dagger.internal.Factory<UserManager> create(JalterenModule module) {
        return new UserManagerFactory(module);
    }
}
