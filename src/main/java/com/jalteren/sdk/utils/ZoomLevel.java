/*
 * Holds a fixed table of per-zoom values for indexes 6 through 22, built once in a static block,
 * and exposes them through lookups that tolerate missing indexes. valid accepts 0 to 22, yet get
 * returns null for 0 to 5, while the static getters map a missing entry to a fallback value.
 */
package com.jalteren.sdk.utils;

import android.util.SparseArray;

public final class ZoomLevel {
    private static final SparseArray<ZoomLevel> LEVELS = new SparseArray<ZoomLevel>();

    static {
        LEVELS.put(6, new ZoomLevel(23000000, 0x80000000, 0));
        LEVELS.put(7, new ZoomLevel(18000000, 0x00000001, 9));
        LEVELS.put(8, new ZoomLevel(16500000, 0x00000001, 9));
        LEVELS.put(9, new ZoomLevel(4000000, 0x00000003, 9));
        LEVELS.put(10, new ZoomLevel(2000000, 0x00000003, 9));
        LEVELS.put(11, new ZoomLevel(880000, 0x00000003, 9));
        LEVELS.put(12, new ZoomLevel(440000, 0x00000007, 9));
        LEVELS.put(13, new ZoomLevel(250000, 0x00000007, 9));
        LEVELS.put(14, new ZoomLevel(120000, 0x0000000F, 9));
        LEVELS.put(15, new ZoomLevel(50000, 0x0000001F, 12));
        LEVELS.put(16, new ZoomLevel(20000, 0x0000001F, 12));
        LEVELS.put(17, new ZoomLevel(10000, 0x80000000, 0));
        LEVELS.put(18, new ZoomLevel(5000, 0x80000000, 0));
        LEVELS.put(19, new ZoomLevel(0, 0x80000000, 0));
        LEVELS.put(20, new ZoomLevel(0, 0x80000000, 0));
        LEVELS.put(21, new ZoomLevel(0, 0x80000000, 0));
        LEVELS.put(22, new ZoomLevel(0, 0x80000000, 0));
    }

    private ZoomLevel(int scaleDenominator, int frcLevel, int penWidth) {
        this.scaleDenominator = scaleDenominator;
        this.frcLevel = frcLevel;
        this.penWidth = penWidth;
    }

    /**
     * Returns null for any index not put in the static block.
     */
    public static ZoomLevel get(int index) {
        return LEVELS.get(index);
    }

    public static boolean valid(int index) {
        return index >= 0 && index <= 22;
    }

    private final int scaleDenominator;

    // Map rendering
    private final int frcLevel;
    private final int penWidth;



    public final int getPenWidth() {
        return penWidth;
    }

    public static int getPenWidth(int zoomLevel){
        ZoomLevel zl = ZoomLevel.get(zoomLevel);
        // A missing index, such as 3 or 30, gives a pen width of 0.
        return zl == null ? 0 : zl.getPenWidth();
    }

    public final int getFrcLevel() {
        return frcLevel;
    }

    public static int getFrcLevel(int zoomLevel){
        ZoomLevel zl = ZoomLevel.get(zoomLevel);
        // 0x80000000 as an int equals Integer.MIN_VALUE, so levels 6 and 17 to 22 return the same
        // value as a missing index.
        return zl == null ? Integer.MIN_VALUE : zl.getFrcLevel();
    }

}
