/*
 * Looks up the numeric resource identifiers for the license dialog, the permissions dialog, the
 * video splash and the download screens by name, inside the app's own package. Every public static
 * int holds 0 until init runs, because Java zero-fills static fields, so init(Context) has to be
 * called before any of them is handed to a layout inflater or view lookup. init reads the package
 * name and Resources from the context once. It then passes each resource name, a resource type
 * (layout, id, drawable, raw or string) and that package to the inherited loadIdentifierResource,
 * and stores each result in the matching field.
 */
package com.tencent.tmgp.Common;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;


/**
 * Fields are grouped by the screen they serve. A stored value depends on both the name and the
 * type passed for it, so two fields can share a name and still hold different identifiers.
 */
public class WebViewResID  extends ResID {
    /**
     * License dialog: one layout identifier, followed by identifiers of the views inside it.
     */
    public static int LicenseDialogLayout;
    public static int LicenseDialogNoBtn;
    public static int LicenseDialogYesBtn;
    public static int LicenseDialogTitle;
    public static int LicenseDialogprivacy;
    public static int LicenseDialogchildText;
    public static int LicenseDialogSDKText;
    public static int LicenseDialoglicense;
    public static int LicenseDialogAccountDeleteText;

    /**
     * Permissions dialog: its layout, then its button, web container, web view and back control.
     */
    public static int permissionsDialogLayout;
    public static int permissionsDialogbutton;
    public static int permissionsDialogweb;
    public static int permissionsDialogwebView;
    public static int permissionsDialogwebback;

    /**
     * The permission_* fields are drawable identifiers; items, icon, description, name and glow
     * are view identifiers, looked up as type "id".
     */
    public static int permission_location;
    public static int permission_device;
    public static int permission_file;
    public static int permission_calendar;
    public static int permission_sms;
    public static int permission_record;
    public static int permission_camera;
    public static int items;
    public static int icon;
    public static int description;
    public static int name;
    public static int glow;

    /**
     * videoview and videoView differ only in case: the first is looked up as a layout, the second
     * as a view id.
     */
    public static int videoview;
    public static int videoView;
    public static int videosplash;

    /**
     * String resource identifiers, paired as a name and a description for each permission shown.
     */
    public static int Permmsion_Locating_Name;
    public static int Permmsion_Locating_Desc;
    public static int Permmsion_SaveFile_Name;
    public static int Permmsion_SaveFile_Desc;
    public static int Permmsion_calendar_Name;
    public static int Permmsion_calendar_Desc;
    public static int Permmsion_Mic_Name;
    public static int Permmsion_Mic_Desc;
    public static int Permmsion_Camera_Name;
    public static int Permmsion_Camera_Desc;

    /**
     * Download dialog layout and its background, version, tip, progress bar, percent and container
     * views.
     */
    public static int dialog_so_download;
    public static int iv_updatebg;
    public static int tv_version;
    public static int tv_tip1;
    public static int tv_tip2;
    public static int progress_bar;
    public static int tv_progress_percent;
    public static int ll_loading;
    public static int ll_download_content;

    /**
     * Layout for the download-failure popup and the button inside it.
     */
    public static int so_download_fail_pop;
    public static int so_button;

    /**
     * Calling init again overwrites every field with fresh lookups against the given context's
     * package and resources.
     */
    public static void init(Context context) {
        // The package name scopes every lookup below, so names resolve only within this app's
        // resources.
        String tPackageName = context.getPackageName();
        Resources tResources = context.getResources();
        // Log lines use the tag "SGameActivity", and this one carries the package name being
        // searched.
        Log.i("SGameActivity", "webviewres " + tPackageName);
        // The name "license" is requested here as a layout and again at the LicenseDialoglicense
        // line as an id; the type argument keeps the two results apart.
        LicenseDialogLayout         = loadIdentifierResource(tResources, "license", "layout", tPackageName);
        Log.i("SGameActivity", "webviewres LicenseDialogLayout=" + LicenseDialogLayout);
        LicenseDialogNoBtn          = loadIdentifierResource(tResources, "no", "id", tPackageName);
        LicenseDialogYesBtn         = loadIdentifierResource(tResources, "yes", "id", tPackageName);
        LicenseDialogTitle          = loadIdentifierResource(tResources, "title", "id", tPackageName);
        LicenseDialogprivacy        = loadIdentifierResource(tResources, "privacy", "id", tPackageName);
        LicenseDialogchildText      = loadIdentifierResource(tResources, "childText", "id", tPackageName);
        LicenseDialogSDKText        = loadIdentifierResource(tResources, "sdkText", "id", tPackageName);
        LicenseDialoglicense        = loadIdentifierResource(tResources, "license", "id", tPackageName);
        LicenseDialogAccountDeleteText     = loadIdentifierResource(tResources, "accountDelete", "id", tPackageName);

        permissionsDialogLayout     = loadIdentifierResource(tResources, "permissions", "layout", tPackageName);
        permissionsDialogbutton     = loadIdentifierResource(tResources, "button", "id", tPackageName);
        permissionsDialogweb        = loadIdentifierResource(tResources, "web", "id", tPackageName);
        permissionsDialogwebView    = loadIdentifierResource(tResources, "webView", "id", tPackageName);
        permissionsDialogwebback    = loadIdentifierResource(tResources, "back", "id", tPackageName);

        permission_location         = loadIdentifierResource(tResources, "permission_location", "drawable", tPackageName);
        permission_device           = loadIdentifierResource(tResources, "permission_device", "drawable", tPackageName);
        permission_file             = loadIdentifierResource(tResources, "permission_file", "drawable", tPackageName);
        permission_calendar         = loadIdentifierResource(tResources, "permission_calendar", "drawable", tPackageName);
        permission_sms              = loadIdentifierResource(tResources, "permission_sms", "drawable", tPackageName);
        permission_record           = loadIdentifierResource(tResources, "permission_record", "drawable", tPackageName);
        permission_camera           = loadIdentifierResource(tResources, "permission_camera", "drawable", tPackageName);
        items                       = loadIdentifierResource(tResources, "items", "id", tPackageName);
        icon                        = loadIdentifierResource(tResources, "icon", "id", tPackageName);
        description                 = loadIdentifierResource(tResources, "description", "id", tPackageName);
        name                        = loadIdentifierResource(tResources, "name", "id", tPackageName);
        glow                        = loadIdentifierResource(tResources, "glow", "id", tPackageName);

        videoview                   = loadIdentifierResource(tResources, "videoview", "layout", tPackageName);
        videoView                   = loadIdentifierResource(tResources, "videoView", "id", tPackageName);
        // videosplash is looked up as a raw resource rather than a layout or drawable.
        videosplash                 = loadIdentifierResource(tResources, "videosplash", "raw", tPackageName);

        // Names are passed exactly as written, so they must match the declared resource names
        // character for character, including case and spelling.
        Permmsion_Locating_Name     = loadIdentifierResource(tResources, "Permmsion_Locating_Name", "string", tPackageName);
        Permmsion_Locating_Desc     = loadIdentifierResource(tResources, "Permmsion_Locating_Desc", "string", tPackageName);
        Permmsion_SaveFile_Name     = loadIdentifierResource(tResources, "Permmsion_SaveFile_Name", "string", tPackageName);
        Permmsion_SaveFile_Desc     = loadIdentifierResource(tResources, "Permmsion_SaveFile_Desc", "string", tPackageName);
        Permmsion_calendar_Name     = loadIdentifierResource(tResources, "Permmsion_calendar_Name", "string", tPackageName);
        Permmsion_calendar_Desc     = loadIdentifierResource(tResources, "Permmsion_calendar_Desc", "string", tPackageName);
        Permmsion_Mic_Name          = loadIdentifierResource(tResources, "Permmsion_Mic_Name", "string", tPackageName);
        Permmsion_Mic_Desc          = loadIdentifierResource(tResources, "Permmsion_Mic_Desc", "string", tPackageName);
        Permmsion_Camera_Name       = loadIdentifierResource(tResources, "Permmsion_Camera_Name", "string", tPackageName);
        Permmsion_Camera_Desc       = loadIdentifierResource(tResources, "Permmsion_Camera_Desc", "string", tPackageName);

        // dialog_so_download is resolved as a layout, and the identifiers below it are views
        // looked up as type "id".
        dialog_so_download          = loadIdentifierResource(tResources, "dialog_so_download", "layout", tPackageName);
        iv_updatebg                 = loadIdentifierResource(tResources, "iv_updatebg", "id", tPackageName);
        tv_version                  = loadIdentifierResource(tResources, "tv_version", "id", tPackageName);
        tv_tip1                     = loadIdentifierResource(tResources, "tv_tip1", "id", tPackageName);
        tv_tip2                     = loadIdentifierResource(tResources, "tv_tip2", "id", tPackageName);
        progress_bar                = loadIdentifierResource(tResources, "progress_bar", "id", tPackageName);
        tv_progress_percent         = loadIdentifierResource(tResources, "tv_progress_percent", "id", tPackageName);
        ll_loading                  = loadIdentifierResource(tResources, "ll_loading", "id", tPackageName);
        ll_download_content         = loadIdentifierResource(tResources, "ll_download_content", "id", tPackageName);

        // so_download_fail_pop is a separate layout, and so_button is looked up as an id after it.
        so_download_fail_pop        = loadIdentifierResource(tResources, "so_download_fail_pop", "layout", tPackageName);
        so_button                   = loadIdentifierResource(tResources, "so_button", "id", tPackageName);
    }
}
