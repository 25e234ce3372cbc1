package com.gq.np.yzfy.android;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f040000;
        public static final int blue=0x7f040004;
        public static final int gray=0x7f040005;
        public static final int gray_dark=0x7f040006;
        public static final int gray_light=0x7f040007;
        public static final int gray_light_thick=0x7f040008;
        public static final int gray_light_thin=0x7f040009;
        public static final int green=0x7f040003;
        public static final int record_tab_view_item_text=0x7f04000c;
        public static final int red=0x7f040002;
        public static final int theme=0x7f04000b;
        public static final int transparent=0x7f04000a;
        public static final int white=0x7f040001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int bg_welcome=0x7f020000;
        public static final int btn_login_select=0x7f020001;
        public static final int btn_login_unselect=0x7f020002;
        public static final int btn_register_select=0x7f020003;
        public static final int btn_register_unselect=0x7f020004;
        public static final int ic_launcher=0x7f020005;
        public static final int sb_progress=0x7f020006;
        public static final int user_login_in_button=0x7f020007;
        public static final int user_regesit_button=0x7f020008;
    }
    public static final class id {
        public static final int bt_update_cancel=0x7f080007;
        public static final int bt_update_do=0x7f080008;
        public static final int layout_root=0x7f080003;
        public static final int pay_finsh=0x7f080009;
        public static final int sb_progress=0x7f080001;
        public static final int wv_main=0x7f080002;
        public static final int swipe_container=0x7f080000;
        public static final int tv_force_info=0x7f080005;
        public static final int tv_update_intro=0x7f080006;
        public static final int tv_version_num=0x7f080004;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int activity_splash=0x7f030001;
        public static final int fragment_update_dialog=0x7f030002;
        public static final int wei_xin_pay_results=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int dont_update=0x7f060005;
        public static final int has_new_version=0x7f060001;
        public static final int new_version_checked=0x7f060002;
        public static final int update_force_info=0x7f060003;
        public static final int update_immediately=0x7f060006;
        public static final int update_introduction=0x7f060004;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        /** Application theme.
     */
        public static final int AppTheme=0x7f070001;
        public static final int queue_button_call=0x7f070003;
        public static final int queue_button_cancel=0x7f070002;
    }
}
