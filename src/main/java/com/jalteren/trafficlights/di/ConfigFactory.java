package com.jalteren.trafficlights.di;

public final class ConfigFactory implements b.a.b_2 {
    private final ConfigModule module;

    /**
     * Builds a new com.c.a.b_2 from com.c.a.i.a on every call; the component passes this factory
     * through b.a.a_2.a before use.
     */
    @Override
    public final Object get() {
        return (com.c.a.b_2) b.a.d_2
                .a(new com.c.a.b_2(com.c.a.i.a),
                        "Cannot return null from a non-@Nullable @Provides method");
    }

    private ConfigFactory(ConfigModule module) {
        assert module != null;
        this.module = module;
    }

    public static b.a.b_2<com.c.a.b_2> create(ConfigModule module) {
        return new ConfigFactory(module);
    }
}
