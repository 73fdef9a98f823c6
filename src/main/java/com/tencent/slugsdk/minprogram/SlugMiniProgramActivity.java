package com.tencent.slugsdk.minprogram;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.util.SlugException;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;
import com.tencent.slugsdk.util.ThreadPoolManager;
import com.tencent.tauth.Tencent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The mini-program screen, opened with url https://<appid>/<page path>. It asks the mini-program
 * service for the mini program's current version and zip (INFO_URL, signed like its other
 * requests: {"code":0,"data":{"version","zip_url"}}), downloads and unpacks it when the copy on the
 * device is older, and shows the page. Pages stack in the fragment container (id 3, at most 10)
 * inside the wrapping layout (id 2) that the video overlay and the short-video feed use. Its global
 * data lives while the screen does.
 */
public class SlugMiniProgramActivity extends FragmentActivity {
    private static final String TAG = "SlugMiniProgramActivity";
    static final String INFO_URL = "https://app.gameservice.example/mini_program/api/v1/info";
    static final int WRAP_LAYOUT_ID = 2;
    static final int CONTAINER_ID = 3;
    private static final String FIRST_PAGE = "index.html";

    public String miniProgramAppid;
    public JSONObject curProgramGlobalData = new JSONObject();
    public RelativeLayout miniProgramWrapLayout;
    public MinProgramDialog dialog;
    /** The app's onAppLaunch hook is still to be called, when the first page has loaded. */
    boolean launchPending = true;
    private boolean resumedOnce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SlugConfig.newSlugConfig(getApplicationContext());
        SlugConfig.getInstance().initMsdkInfo();
        Tencent.setIsPermissionGranted(true);
        dialog = new MinProgramDialog(this);
        miniProgramWrapLayout = new RelativeLayout(this);
        miniProgramWrapLayout.setId(WRAP_LAYOUT_ID);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        miniProgramWrapLayout.addView(container, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(miniProgramWrapLayout);

        Intent intent = getIntent();
        if (intent.getBooleanExtra("openIngame", false)) {
            MinProgramConfig.msdkLoginInfo = intent.getStringExtra("msdkLoginInfo");
            MinProgramConfig.openPageInitParams = intent.getStringExtra("openPageInitParams");
        }
        if (MinProgramConfig.localminiprogramDir == null) {
            MinProgramConfig.localminiprogramDir = SlugUtil.getLocalDownLoadFilePath(this) + "miniprogramZip";
        }
        String url = intent.getStringExtra("url");
        Uri uri = url == null ? null : Uri.parse(url);
        miniProgramAppid = uri == null ? null : uri.getAuthority();
        if (miniProgramAppid == null || !miniProgramAppid.matches("^[0-9a-z]+$")) {
            SlugLog.e(TAG, "invalid mini program url:" + url);
            finish();
            return;
        }
        if (savedInstanceState == null) {
            String page = uri.getEncodedPath() == null || uri.getEncodedPath().length() <= 1 ? FIRST_PAGE : uri.getEncodedPath().substring(1);
            openMiniProgram(page + (uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery()));
        }
    }

    /** Brings the mini program up to date, then shows page (a path in it, with its query), unless the screen was closed meanwhile. */
    private void openMiniProgram(final String page) {
        ThreadPoolManager.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                updateMiniProgram();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            showPage(page);
                        }
                    }
                });
            }
        });
    }

    private void updateMiniProgram() {
        final SlugMiniProgramActivity activity = this;
        SlugUtil.requestGet(INFO_URL, new SlugUtil.RequestCallback() {
            @Override
            public void successCallback(InputStream inputStream) throws IOException, SlugException {
                StringBuilder body = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    body.append(line);
                }
                try {
                    JSONObject reply = new JSONObject(body.toString());
                    JSONObject data = reply.optJSONObject("data");
                    if (reply.optInt("code", -1) != 0 || data == null) {
                        SlugLog.e(TAG, "mini program info refused:" + body);
                        return;
                    }
                    String version = data.optString("version");
                    String local = MinProgramUtil.getLocalMiniProgramInfo(activity, miniProgramAppid, "version");
                    if (!version.equals(local) || !new File(MinProgramConfig.localminiprogramDir, miniProgramAppid).isDirectory()) {
                        MinProgramUtil.downloadMiniProgramZip(activity, data.optString("zip_url"), miniProgramAppid, version);
                    }
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                }
            }

            @Override
            public void failedCallback(String msg) {
                SlugLog.e(TAG, "mini program info failed:" + msg);
            }

            @Override
            public String getParameter() throws IOException, SlugException {
                return MinProgramUtil.getRequestParams(activity, miniProgramAppid, new StringBuilder("mp_appid=" + miniProgramAppid + "&"));
            }
        });
    }

    /** Shows page as the only page; a page missing from the mini program closes the screen. */
    private void showPage(String page) {
        Uri uri = Uri.parse(page);
        String path = uri.getPath() == null ? "" : uri.getPath();
        File file = new File(MinProgramConfig.localminiprogramDir + File.separator + miniProgramAppid + File.separator + path);
        if (path.isEmpty() || !file.isFile()) {
            dialog.alert("提示", "页面加载失败", new MinProgramDialog.dialogAlertCallback() {
                @Override
                public void callback() {
                    finish();
                }
            });
            return;
        }
        SlugWebViewFragment fragment = new SlugWebViewFragment();
        fragment.init(this, file.getPath() + (uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery()));
        getSupportFragmentManager().beginTransaction().add(CONTAINER_ID, fragment, "fragmentTag").commitAllowingStateLoss();
    }

    public List<SlugWebViewFragment> getValidFragments() {
        List<SlugWebViewFragment> pages = new ArrayList<>();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SlugWebViewFragment && !fragment.isRemoving()) {
                pages.add((SlugWebViewFragment) fragment);
            }
        }
        return pages;
    }

    public SlugWebViewFragment getTopFragment() {
        List<SlugWebViewFragment> pages = getValidFragments();
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    /** Closes the top delta pages; closing them all closes the mini program. */
    public void pageGoBack(int delta) {
        List<SlugWebViewFragment> pages = getValidFragments();
        if (delta >= pages.size()) {
            finish();
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < delta; i++) {
            transaction.remove(pages.get(pages.size() - 1 - i));
        }
        transaction.commitNow();
        pages.get(pages.size() - 1 - delta).computedTopFragmentLogic(false);
    }

    /** Closes every page and starts the mini program again at url (a page path, with its query). */
    public void reloadMinProgram(String url) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (SlugWebViewFragment page : getValidFragments()) {
            transaction.remove(page);
        }
        transaction.commitNow();
        curProgramGlobalData = new JSONObject();
        launchPending = true;
        showPage(url.startsWith("/") ? url.substring(1) : url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SlugWebViewFragment top = getTopFragment();
        if (resumedOnce && top != null && top.getWebView() != null) {
            top.getWebView().callHook(top.getWebView().onAppShowCallbackId);
        }
        resumedOnce = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        SlugWebViewFragment top = getTopFragment();
        if (top != null && top.getWebView() != null) {
            top.getWebView().callHook(top.getWebView().onAppHideCallbackId);
        }
    }

    @Override
    public void onBackPressed() {
        pageGoBack(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SlugWebViewFragment top = getTopFragment();
        if (top != null && top.getChromeClient() != null) {
            top.getChromeClient().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SlugUtil.sendLocalBroadcast("onRestart", this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SlugUtil.sendLocalBroadcast("onStop", this);
    }

    @Override
    protected void onDestroy() {
        SlugUtil.sendLocalBroadcast("onDestroy", this);
        super.onDestroy();
    }
}
