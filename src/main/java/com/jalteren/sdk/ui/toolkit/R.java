package com.jalteren.sdk.ui.toolkit;

public final class R {
    public static final class color {
        public static final int black=0x7f10000f;
        public static final int dark_red300=0x7f100039;
        public static final int dark_red500=0x7f10003a;
        public static final int dark_red700=0x7f10003b;
        public static final int green100=0x7f100059;
        public static final int green300=0x7f10005a;
        public static final int green500=0x7f10005b;
        public static final int green700=0x7f10005c;
        public static final int grey200=0x7f10005d;
        public static final int grey300=0x7f10005e;
        public static final int grey500=0x7f10005f;
        public static final int grey700=0x7f100060;
        public static final int grey800=0x7f100061;
        public static final int grey900=0x7f100062;
        public static final int orange300=0x7f10008e;
        public static final int orange500=0x7f10008f;
        public static final int orange700=0x7f100090;
        public static final int red300=0x7f100099;
        public static final int red500=0x7f10009a;
        public static final int red700=0x7f10009b;
    }

    public static final class bool {
        public static final int is_phone=0x7f0e0001;
    }

    public static final class anim {
        public static final int default_interpolator=0x7f05000e;
        public static final int slide_in_left=0x7f05001a;
        public static final int slide_in_right=0x7f05001b;
        public static final int slide_out_left=0x7f05001d;
        public static final int slide_out_right=0x7f05001e;
    }
}
