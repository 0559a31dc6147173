package com.quarotro.aboutbox;

public final class R {
    public static final class drawable {
        public static final int quarotro72=0x7f020001;
    }
    public static final class id {
        public static final int CloseButton=0x7f050009;
        public static final int ProButton=0x7f050008;
        public static final int RateButton=0x7f050007;
        public static final int about_copyright=0x7f05000a;
        public static final int about_dialog_image=0x7f050002;
        public static final int about_heading=0x7f050003;
        public static final int about_support=0x7f050004;
        public static final int about_support_list=0x7f050005;
        public static final int custom_about_dialog=0x7f050000;
        public static final int custom_about_dialog_main=0x7f050001;
        public static final int layout_buttons=0x7f050006;
    }
    public static final class layout {
        public static final int about=0x7f030000;
    }
    public static final class string {
        public static final int Buy_Pro=0x7f040000;
        public static final int Continue=0x7f040002;
        public static final int Rate_me=0x7f040001;
        public static final int about_copyright=0x7f040009;
        public static final int aboutbox_name=0x7f040003;
        public static final int support_blurb=0x7f040006;
        public static final int support_heading=0x7f040005;
        public static final int support_heading_pro=0x7f040004;
        public static final int support_list=0x7f040007;
        public static final int support_list_free=0x7f040008;
    }
}
