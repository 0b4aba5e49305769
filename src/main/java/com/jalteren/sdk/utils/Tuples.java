/*
 * Builds immutable four-item holders; create infers all four type parameters from its arguments,
 * and the package-private constructor leaves it as the only way in from other packages.
 */
package com.jalteren.sdk.utils;

/**
 * Small immutable tuples.
 */
public final class Tuples {
    private Tuples() {
    }

    public static <A, B, C, D> Quadruple<A, B, C, D> create(A item1, B item2, C item3, D item4) {
        return new Quadruple<A, B, C, D>(item1, item2, item3, item4);
    }

    public static final class Quadruple<A, B, C, D> {
        public final A item1;
        public final B item2;
        public final C item3;
        public final D item4;

        Quadruple(A item1, B item2, C item3, D item4) {
            this.item1 = item1;
            this.item2 = item2;
            this.item3 = item3;
            this.item4 = item4;
        }
    }
}
