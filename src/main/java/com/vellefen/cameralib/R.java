package com.vellefen.cameralib;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int cam_bar_bg=0x7f020000;
        public static final int cam_button_0_1=0x7f020001;
        public static final int cam_button_1_1=0x7f020002;
        public static final int cam_button_5_1=0x7f020003;
        public static final int cam_lomo_selected=0x7f020004;
        public static final int filter_1949=0x7f020005;
        public static final int filter_babyron=0x7f020006;
        public static final int filter_bw=0x7f020007;
        public static final int filter_diana=0x7f020008;
        public static final int filter_film=0x7f020009;
        public static final int filter_forest=0x7f02000a;
        public static final int filter_holga=0x7f02000b;
        public static final int filter_indigo=0x7f02000c;
        public static final int filter_instant=0x7f02000d;
        public static final int filter_loft=0x7f02000e;
        public static final int filter_london=0x7f02000f;
        public static final int filter_mocha=0x7f020010;
        public static final int filter_moment=0x7f020011;
        public static final int filter_normal=0x7f020012;
        public static final int filter_oldschool=0x7f020013;
        public static final int filter_pro=0x7f020014;
        public static final int filter_sliver=0x7f020015;
        public static final int filter_sun=0x7f020016;
        public static final int filter_violet=0x7f020017;
        public static final int filter_woodstock=0x7f020018;
        public static final int filterbox=0x7f020019;
        public static final int ic_launcher=0x7f02001a;
        public static final int image_bg_1=0x7f02001b;
    }
    public static final class string {
        public static final int app_name=0x7f030000;
    }
}
