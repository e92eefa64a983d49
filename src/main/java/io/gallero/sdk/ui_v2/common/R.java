package io.gallero.sdk.ui_v2.common;

public final class R {
    private R() {}

    public static final class raw {
        private raw() {}
        public static int bleep_modern = 2131689473;
    }
    public static final class drawable {
        private drawable() {}
        public static int arrow_back_24px = 2131165303;
        public static int close_24px = 2131165318;
        public static int baseline_remove_24 = 2131165309;
        public static int ic_flash_icon = 2131165336;
        public static int ic_flash_icon_off = 2131165337;
        public static int ic_permission = 2131165347;
        public static int ic_camera_module_toggle = 2131165333;
    }
    public static final class string {
        private string() {}
        public static int acc_flash_disabled = 2131755035;
        public static int acc_flash_enabled = 2131755036;
        public static int cd_top_bar_back = 2131755085;
        public static int permission_view_title = 2131755282;
        public static int permission_view_message = 2131755281;
        public static int permission_view_activate_camera_btn = 2131755280;
    }
    public static final class id {
        private id() {}
        public static int camera_overlay_view = 2131230848;
        public static int camera_ar_overlay_view = 2131230846;
    }
}
