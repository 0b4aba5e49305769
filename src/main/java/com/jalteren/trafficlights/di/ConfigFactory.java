package com.jalteren.trafficlights.di;

public final class ConfigFactory implements dagger.internal.Factory {
    private final ConfigModule module;

    /**
     * Builds a new Bus with ThreadEnforcer.ANY on every call; the component passes this factory
     * through DoubleCheck.provider before use.
     */
    @Override
    public final Object get() {
        return (com.squareup.otto.Bus) dagger.internal.Preconditions
                .checkNotNull(new com.squareup.otto.Bus(com.squareup.otto.ThreadEnforcer.ANY),
                        "Cannot return null from a non-@Nullable @Provides method");
    }

    private ConfigFactory(ConfigModule module) {
        assert module != null;
        this.module = module;
    }

    public static dagger.internal.Factory<com.squareup.otto.Bus> create(ConfigModule module) {
        return new ConfigFactory(module);
    }
}
