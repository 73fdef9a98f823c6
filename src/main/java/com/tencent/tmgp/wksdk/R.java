package com.tencent.tmgp.wksdk;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int kwai_circle_loading = 0x7f0800f2;
        public static final int kwai_loading01 = 0x7f0800f3;
        public static final int kwai_loading02 = 0x7f0800f4;
        public static final int kwai_loading03 = 0x7f0800f5;
        public static final int kwai_loading04 = 0x7f0800f6;
        public static final int kwai_loading05 = 0x7f0800f7;
        public static final int kwai_loading06 = 0x7f0800f8;
        public static final int kwai_loading07 = 0x7f0800f9;
        public static final int kwai_loading08 = 0x7f0800fa;
        public static final int kwai_loading09 = 0x7f0800fb;
        public static final int kwai_loading10 = 0x7f0800fc;
        public static final int kwai_loading11 = 0x7f0800fd;
        public static final int kwai_loading12 = 0x7f0800fe;
        public static final int kwai_loading_background = 0x7f0800ff;
        public static final int kwai_login_bg = 0x7f080100;
        public static final int kwai_webview_loading_line = 0x7f080101;

        private drawable() {
        }
    }

    public static final class id {
        public static final int label = 0x7f09017c;
        public static final int loading = 0x7f0901aa;
        public static final int progress = 0x7f090217;
        public static final int progressBar = 0x7f090218;
        public static final int root_view = 0x7f09023a;
        public static final int webview = 0x7f090323;
        public static final int webview_area = 0x7f090324;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_kwai_login_h5 = 0x7f0c001e;
        public static final int activity_loading = 0x7f0c0020;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f100053;
        public static final int loading = 0x7f10011e;
        public static final int loading_activity_handler = 0x7f10011f;
        public static final int title_activity_kwai_handler = 0x7f1001a2;

        private string() {
        }
    }

    public static final class style {
        public static final int Kwai_Theme_CustomTranslucent = 0x7f1100b4;
        public static final int NoTitleTranslucent = 0x7f1100c3;
        public static final int dialog_style = 0x7f11018f;

        private style() {
        }
    }
}
