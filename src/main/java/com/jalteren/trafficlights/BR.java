/*
 * Gives each bindable property name a fixed integer id, starting at zero.
 */
package com.jalteren.trafficlights;

public class BR {
        public static final int _all = 0;
        public static final int camera = 1;
        public static final int favoriteLocation = 2;
        public static final int incident = 3;
}
