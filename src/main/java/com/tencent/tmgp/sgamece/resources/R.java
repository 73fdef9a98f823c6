package com.tencent.tmgp.sgamece.resources;

public final class R {
    private R() {}

    public static final class color {
        public static final int apolloqr_red = 2131099678;
        public static final int apolloqr_white = 2131099679;
        public static final int apolloqr_white_dark = 2131099680;

        private color() {
        }
    }

    public static final class drawable {
        public static final int appfw_home_list_devider = 2131230807;
        public static final int bg_login_frame = 2131230812;
        public static final int button = 2131230934;
        public static final int button_blue = 2131230935;
        public static final int check_permission_tip = 2131230936;
        public static final int checkbox_off = 2131230937;
        public static final int checkbox_on = 2131230938;
        public static final int com_tencent_apolloqr_background = 2131230939;
        public static final int com_tencent_apolloqr_closebtn = 2131230940;
        public static final int com_tencent_apolloqr_codebg = 2131230941;
        public static final int com_tencent_apolloqr_line = 2131230942;
        public static final int com_tencent_apolloqr_shadow = 2131230943;
        public static final int default_background = 2131230948;
        public static final int item_permission_bg = 2131230961;
        public static final int line = 2131230978;
        public static final int permission_calendar = 2131231047;
        public static final int permission_camera = 2131231048;
        public static final int permission_device = 2131231049;
        public static final int permission_file = 2131231050;
        public static final int permission_location = 2131231051;
        public static final int permission_record = 2131231052;
        public static final int permission_sms = 2131231053;
        public static final int permissions_content = 2131231054;
        public static final int permissions_glow = 2131231055;
        public static final int permissions_top = 2131231056;
        public static final int progress_bar_style = 2131231057;
        public static final int qmi_notyfy_dialog_bg = 2131231073;
        public static final int so_transparent_background = 2131231161;
        public static final int stat_sys_third_app_notify = 2131231162;
        public static final int transparent = 2131231167;

        private drawable() {
        }
    }

    public static final class id {
        public static final int accountDelete = 2131296304;
        public static final int apolloqr_decode = 2131296342;
        public static final int apolloqr_decode_failed = 2131296343;
        public static final int apolloqr_decode_succeeded = 2131296344;
        public static final int apolloqr_quit = 2131296345;
        public static final int apolloqr_restart_preview = 2131296346;
        public static final int apolloqr_return_scan_result = 2131296347;
        public static final int back = 2131296357;
        public static final int button = 2131296443;
        public static final int capture_container = 2131296450;
        public static final int capture_crop_view = 2131296451;
        public static final int capture_mask_bottom = 2131296452;
        public static final int capture_mask_left = 2131296453;
        public static final int capture_mask_right = 2131296454;
        public static final int capture_mask_top = 2131296455;
        public static final int capture_preview = 2131296456;
        public static final int capture_scan_line = 2131296457;
        public static final int childText = 2131296482;
        public static final int description = 2131296529;
        public static final int glow = 2131296581;
        public static final int icon = 2131296598;
        public static final int img_back = 2131296604;
        public static final int items = 2131296615;
        public static final int iv_updatebg = 2131296632;
        public static final int iv_verbg = 2131296633;
        public static final int license = 2131296670;
        public static final int ll_download_content = 2131296678;
        public static final int ll_loading = 2131296679;
        public static final int name = 2131296746;
        public static final int no = 2131296752;
        public static final int privacy = 2131296789;
        public static final int progress_bar = 2131296794;
        public static final int scan_image = 2131296835;
        public static final int scan_text1 = 2131296836;
        public static final int scan_text2 = 2131296837;
        public static final int scroll_download_content = 2131296842;
        public static final int sdkText = 2131296843;
        public static final int so_button = 2131296885;
        public static final int title = 2131296951;
        public static final int tv_progress_percent = 2131297000;
        public static final int tv_tip1 = 2131297016;
        public static final int tv_tip2 = 2131297017;
        public static final int tv_version = 2131297023;
        public static final int videoView = 2131297044;
        public static final int web = 2131297056;
        public static final int webView = 2131297058;
        public static final int yes = 2131297069;

        private id() {
        }
    }

    public static final class layout {
        public static final int com_tencent_apolloqr_capture = 2131492956;
        public static final int dialog_so_download = 2131492962;
        public static final int item_permission = 2131492964;
        public static final int license = 2131492970;
        public static final int permissions = 2131493001;
        public static final int so_download_fail_pop = 2131493013;
        public static final int videoview = 2131493022;

        private layout() {
        }
    }

    public static final class raw {
        public static final int com_tencent_apolloqr_beep = 2131689472;
        public static final int videosplash = 2131689473;

        private raw() {
        }
    }

    public static final class string {
        public static final int Permmsion_Camera_Desc = 2131755014;
        public static final int Permmsion_Camera_Name = 2131755015;
        public static final int Permmsion_Locating_Desc = 2131755016;
        public static final int Permmsion_Locating_Name = 2131755017;
        public static final int Permmsion_Mic_Desc = 2131755018;
        public static final int Permmsion_Mic_Name = 2131755019;
        public static final int Permmsion_SaveFile_Desc = 2131755020;
        public static final int Permmsion_SaveFile_Name = 2131755021;
        public static final int Permmsion_calendar_Desc = 2131755022;
        public static final int Permmsion_calendar_Name = 2131755023;
        public static final int apolloqr_app_name = 2131755087;
        public static final int apolloqr_scan_label = 2131755088;
        public static final int apolloqr_scan_text1 = 2131755089;
        public static final int apolloqr_scan_text2 = 2131755090;
        public static final int crashsight_appid = 2131755257;
        public static final int crashsight_uploadurl = 2131755258;
        public static final int float_window_dialog_text = 2131755272;
        public static final int gcloud_AppId = 2131755275;
        public static final int gcloud_AppKey = 2131755276;
        public static final int qmi_notify_dialog_check_text = 2131755369;
        public static final int qmi_notify_dialog_go = 2131755370;
        public static final int qmi_notify_dialog_ignore = 2131755371;
        public static final int qmi_notify_dialog_text = 2131755372;
        public static final int qmi_notify_dialog_text_v6 = 2131755373;
        public static final int qmi_notify_dialog_title = 2131755374;
        public static final int tdm_AppChannel = 2131755422;
        public static final int tdm_AppId = 2131755423;
        public static final int tdm_AppKey = 2131755424;
        public static final int tdm_Protocol = 2131755425;
        public static final int toast_notify_permission_failed = 2131755427;

        private string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131820549;
        public static final int AppTheme = 2131820550;
        public static final int CheckPermissionDialogTheme = 2131820722;
        public static final int NoticeAlertTheme = 2131820740;
        public static final int Qmi_plugin_loading_style = 2131820751;

        private style() {
        }
    }

    public static final class xml {
        public static final int apollo_file_paths = 2131951616;
        public static final int camp_share_paths = 2131951618;
        public static final int share_file_paths = 2131951623;

        private xml() {
        }
    }
}
