package io.gallero.sdk.ui_v2.barcode.common;

public final class R {
    private R() {
    }

    public final static class drawable {
        private drawable() {
        }

        public static int baseline_check_24 = 2131165307;
        public static int baseline_close_24 = 2131165308;
        public static int ic_bottom_sheet_toggle_icon = 2131165326;
        public static int ic_multiple_barcodes_empty = 2131165346;
        public static int ic_retry = 2131165349;
        public static int ic_touch_app = 2131165352;
        public static int ic_trash = 2131165353;
    }
}
