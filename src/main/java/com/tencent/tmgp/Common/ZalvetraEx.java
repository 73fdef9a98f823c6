package com.tencent.tmgp.Common;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.elriren.apollo.plugin.msdk.ApolloPlatformInfo;
import com.tencent.tmgp.Common.sdk.WeiBoAbility;
import com.unity3d.player.UnityPlayer;

/**
 * The game activity's start: the licence dialog until it has been accepted once, then the
 * permissions screen, then the splash video, during which the engine starts. A subclass that calls
 * DelayStartUnit() from its constructor has the engine wait for the splash video; otherwise the
 * engine starts behind Unity's own splash.
 */
public class ZalvetraEx extends ApolloPlayerActivityEx {
    static String TAG = "ZalvetraEx";

    /** Set by the engine once it has loaded; the splash video closes only after that. */
    public static boolean m_bUnityIsReady = false;
    /** True while the client's own splash video stands in for Unity's splash. */
    public static boolean m_bPlayClientVideo = false;
    /** A downloaded splash video, set by the engine: "<openEpochSec>_<endEpochSec>", its MD5 and path. */
    public static String s_TimiVideoOpeningTime = "";
    public static String s_TimiVideoMd5 = "";
    public static String s_TimiVideoPath = "";

    private static final String LICENSE_ACCEPTED = "HasShowLicenseDialog";
    private static final String SHOW_VIDEO_ERROR = "ShowVideo_Error";
    private static final int REQUEST_PHOTO_ALBUM_PERMISSION = 1001;

    private boolean m_bDelayStartUnity = false;
    private requestPermissionFunction m_PhotoAlbumPermissionCallback;

    public ZalvetraEx() {
    }

    /**
     * Puts off the engine's start until the splash video plays. Runs in a subclass constructor,
     * before the activity has a Context, so it only sets a flag.
     */
    public void DelayStartUnit() {
        m_bDelayStartUnity = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebViewResID.init(this);
        SGameUtility.g_PackageName = getPackageName();
        if (HasShowLicenseDialog()) {
            BeginGame(savedInstanceState);
        } else {
            ShowLicenseDialog(savedInstanceState);
        }
    }

    /** Whether the licence has been accepted on this device. */
    public boolean HasShowLicenseDialog() {
        return getPreferences(Activity.MODE_PRIVATE).getBoolean(LICENSE_ACCEPTED, false);
    }

    private void ShowLicenseDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);
        dialog.setContentView(WebViewResID.LicenseDialogLayout);
        dialog.findViewById(WebViewResID.LicenseDialogYesBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPreferences(Activity.MODE_PRIVATE).edit().putBoolean(LICENSE_ACCEPTED, true).apply();
                dialog.dismiss();
                PermissionsDialog.show(ZalvetraEx.this, d -> BeginGame(savedInstanceState));
            }
        });
        dialog.findViewById(WebViewResID.LicenseDialogNoBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "license refused");
                dialog.dismiss();
                finish();
            }
        });
        dialog.findViewById(WebViewResID.LicenseDialoglicense).setOnClickListener(
                v -> PermissionsDialog.Openurl("https://game.example/other_contract.shtml", this));
        dialog.findViewById(WebViewResID.LicenseDialogprivacy).setOnClickListener(
                v -> PermissionsDialog.Openurl("https://rule.example/rule/preview/privacy", this));
        dialog.show();
    }

    /**
     * After the licence: Apollo, GCloud and TDM start (InitApollo lets MSDK collect sensitive
     * info), then the client's splash video with the engine starting under it, or, where the
     * engine need not wait or the video failed before, the engine behind Unity's own splash.
     */
    private void BeginGame(Bundle savedInstanceState) {
        InitApollo(savedInstanceState, new ApolloPlatformInfo());
        if (m_bDelayStartUnity && !getPreferences(Activity.MODE_PRIVATE).getBoolean(SHOW_VIDEO_ERROR, false)) {
            m_bPlayClientVideo = true;
            PermissionsDialog.ShowVideo(this, this::StartUnity);
        } else {
            UseUnityDefaultSplashBeginUnity();
        }
    }

    private void StartUnity() {
        if (mUnityPlayer != null) {
            return;
        }
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        mUnityPlayer.resume();
    }

    public void UseUnityDefaultSplashBeginUnity() {
        Log.i(TAG, "UseUnityDefaultSplashBeginUnity");
        m_bPlayClientVideo = false;
        StartUnity();
    }

    /** The splash video has ended (or timed out); may run twice. */
    public void VideoPlayEndCallBack() {
        Log.i(TAG, "VideoPlayEndCallBack");
    }

    /** A touch on the splash video goes on to the engine. */
    public void TestEvent(MotionEvent event) {
        if (mUnityPlayer != null) {
            mUnityPlayer.injectEvent(event);
        }
    }

    public String GetVideoPreferencesString(String key) {
        return getPreferences(Activity.MODE_PRIVATE).getString(key, null);
    }

    public void SetVideoPreferencesString(String key, String value) {
        getPreferences(Activity.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** Saving into the shared MediaStore needs a permission only before Android 10. */
    public void requestPhotoAlbumPermission(requestPermissionFunction callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            callback.requestPermissionCallback(true);
            return;
        }
        m_PhotoAlbumPermissionCallback = callback;
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PHOTO_ALBUM_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PHOTO_ALBUM_PERMISSION && m_PhotoAlbumPermissionCallback != null) {
            requestPermissionFunction callback = m_PhotoAlbumPermissionCallback;
            m_PhotoAlbumPermissionCallback = null;
            callback.requestPermissionCallback(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PermissionsDialog.PauseVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PermissionsDialog.ResumeVideo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WeiBoAbility.HandleIntent(requestCode, resultCode, data);
    }
}
