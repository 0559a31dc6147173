package com.quarotro.reboot;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int bladebuddy=0x7f020000;
        public static final int quarotro72=0x7f020001;
        public static final int icon=0x7f020002;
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
        public static final int buttonAbout=0x7f05000b;
        public static final int buttonExit=0x7f05000f;
        public static final int buttonMoreApps=0x7f05000e;
        public static final int buttonReboot=0x7f05000c;
        public static final int buttonVersion=0x7f05000d;
        public static final int custom_about_dialog=0x7f050000;
        public static final int custom_about_dialog_main=0x7f050001;
        public static final int layout_buttons=0x7f050006;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class string {
        public static final int Buy_Pro=0x7f040000;
        public static final int Buy_Pro_url=0x7f04000f;
        public static final int Continue=0x7f040002;
        public static final int Rate_me=0x7f040001;
        public static final int Rate_me_url=0x7f04000e;
        public static final int about_copyright=0x7f040009;
        public static final int about_msg=0x7f040010;
        public static final int aboutbox_name=0x7f040003;
        public static final int app_name=0x7f04000c;
        public static final int flurryID=0x7f04000a;
        public static final int package_name_free=0x7f04000d;
        public static final int pro_upsell=0x7f040011;
        public static final int support_blurb=0x7f040006;
        public static final int support_heading=0x7f040005;
        public static final int support_heading_pro=0x7f040004;
        public static final int support_list=0x7f040007;
        public static final int support_list_free=0x7f040008;
        public static final int url=0x7f04000b;
    }
}
