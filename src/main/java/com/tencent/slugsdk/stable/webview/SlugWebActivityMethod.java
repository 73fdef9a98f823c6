/*
 * Drives a web page activity: the host activity forwards its lifecycle callbacks to these static
 * methods, which share the page URL, web view, layout, chrome client, back button and timeout
 * handler through static fields. onCreateMethod must run first. It validates and optionally
 * encodes the URL, sets orientation and background color, builds the view tree through SlugLayout,
 * and starts loading with a 60 second timeout. The other callbacks act on those fields only when
 * they are non-null, and onDestroyMethod tears down the views and handlers and clears most fields.
 * Because the state is static, one set of fields serves whichever activity called onCreateMethod
 * last.
 */
package com.tencent.slugsdk.stable.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.View;
import android.view.WindowManager;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.minprogram.MinProgramConfig;
import com.tencent.slugsdk.shortvideo.ShortVideoView;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugReport;
import com.tencent.slugsdk.util.SlugUtil;

import java.lang.reflect.Method;

/**
 * webView
 */
public class SlugWebActivityMethod
{
	/**
	 * Runs the load-timeout task; it is kept so onDestroyMethod can remove that task.
	 */
	private static Handler handler;
	private static SlugWebView webView;
	/**
	 * Page URL after validation and encoding; it is also written to the saved state so a recreated
	 * activity can reload it.
	 */
	private static String homePage;
	private static Activity webViewActivity;
	private static Context webViewContext;
	private static SlugWebChromeClient chromeClient;
	private static BackButton uiLayer;

	private static final String TAG = "SlugWebActivityMethod";
	private static final String KEY_URL = "url";
	private static final String KEY_INGAMEORIENT = "ingameorient";
	private static final int TIMEOUT = 60 * 1000;
	private static final String TEST_PACKAGE = "com.tencent.tga.plugin";
	private static SlugLayout layout;
	/**
	 * Copied from SlugLayout during creation so onConfigurationChangedMethod can skip re-layout on
	 * devices without a notch.
	 */
	private static boolean notchScreen;

	public static void onCreateMethod(final Intent intent, final Activity activity, Context context, Bundle savedInstanceState)
	{
		try
		{
			webViewActivity = activity;
			webViewContext = context;

			//获取网页, 逻辑在onSaveInstanceState
			homePage = intent.getStringExtra(KEY_URL);
			// The intent extra takes priority; the saved bundle is consulted only when the intent
			// carries no URL, using the value onSaveInstanceStateMethod stored.
			if (homePage == null && savedInstanceState != null)
			{
				homePage = savedInstanceState.getString(KEY_URL);
			}
			if (homePage == null || "".equals(homePage))
			{
				SlugLog.e(TAG, "homePage is null");
				SlugReport.reportInNewThread("homePage is null");
				activity.finish();
				return;
			}
			if (homePage.trim().toLowerCase().startsWith("file:"))
			{
				SlugLog.e(TAG, "不支持file协议，" + "url:" + homePage);
				SlugReport.reportInNewThread("不支持file协议 " + "url:" + homePage);
				activity.finish();
				return;
			}

			Uri uri = Uri.parse(homePage);

			//小游戏参数
			if (intent.getBooleanExtra("openIngame", false))
			{
				// These values are copied into MinProgramConfig only when the openIngame extra is
				// true; otherwise earlier values there are left unchanged.
				MinProgramConfig.openPageInitParams = intent.getStringExtra("openPageInitParams");
				MinProgramConfig.msdkLoginInfo = intent.getStringExtra("msdkLoginInfo");
			}
			//game orient
			intiOrientation(uri.getQueryParameter(KEY_INGAMEORIENT));

			//init class for startActivity
			initJumpClass(intent.getStringExtra("className"));

			//encode url
			if (!TEST_PACKAGE.equalsIgnoreCase(context.getApplicationInfo().packageName)
					&& homePage.indexOf("msdkEncodeParam") == -1)
			{
				// Encoding is skipped for the TEST_PACKAGE host app and for URLs that already
				// contain the encode parameter, so an already encoded URL is not encoded a second
				// time.
				homePage = getEncodeUrl(homePage);
			}

			SlugLog.i(TAG, "homePage:" + homePage);

			//webviewBackground
			try
			{
				// The color must be stored in SlugConfig before SlugLayout is constructed, because
				// its initLayout reads the background color from there; a missing or empty extra
				// falls back to the configured default string.
				String webviewBackground = intent.getStringExtra("webviewBackground");
				if (webviewBackground != null && !webviewBackground.equals(""))
				{
					SlugLog.i(TAG, "webviewBackground:" + webviewBackground);
					int backgroundColor = SlugUtil.HextoColor(webviewBackground);
					SlugConfig.getInstance().setBackgroundColor(backgroundColor);
				}
				else
				{
					String backgroundColorStr = SlugConfig.getInstance().getDefaultBackgroundColor();
					int backgroundColor = SlugUtil.HextoColor(backgroundColorStr);
					SlugConfig.getInstance().setBackgroundColor(backgroundColor);
				}
			}
			catch (Exception e)
			{
				SlugLog.e(TAG, e);
			}

			// 创建layout
			layout = new SlugLayout(activity);
			notchScreen = layout.isNotchScreen();

			// webView
			webView = new SlugWebView(activity);
			webView.setBackgroundColor(layout.getBackgroundColor());
			// The web view is added first, so the loading view and back button added later are
			// drawn above it.
			layout.addViewForLayoutParams(webView);

			//无网超时加载
			LoadingView loadingView = new LoadingView(activity);
			loadingView.addViewToGroup(layout);

			LoadingView.start();

			//uiLayer
			uiLayer = new BackButton(context, new BackButton.Callback()
			{
				@Override
				public void onClick(View view)
				{
					// Navigates back inside the page history when possible, broadcasting
					// onBackPressed first; with no history the activity finishes.
					if (webView != null && webView.canGoBack())
					{
						SlugLog.i(TAG, "webView go back");
						SlugUtil.sendLocalBroadcast("onBackPressed", activity);
						webView.goBack();
					}
					else
					{
						activity.finish();
					}
				}
			});
			uiLayer.addViewToGroup(layout);

			// The root is installed only after all children are attached.
			layout.setLayoutToContentView();

			//防止息屏
			try
			{
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			catch (Exception e)
			{
				SlugLog.e(TAG, e.getMessage());
			}

			//webView settings
			chromeClient = new SlugWebChromeClient(activity, layout, layout.getNotchHeight(), context);
			webView.setWebChromeClient(chromeClient);
			webView.setWebViewClient(new SlugWebViewClient(activity));

			//加载网页
			webView.loadUrl(homePage);

			//处理超时
			handler = new Handler();
			// Shows the timeout error after 60 seconds unless onDestroyMethod removes the callback
			// first.
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					LoadingView.showErrorDialog("加载超时");
				}
			}, TIMEOUT);


		}
		catch (Exception e)
		{
			SlugLog.e(TAG, e);
			// A failure anywhere in setup is reported together with the URL, and the activity
			// finishes instead of keeping a partly built screen.
			SlugReport.reportInNewThread("acvitivy onCreate error " + ",message: " + e.getMessage() + ";url: "
					+ homePage);
			activity.finish();
		}
	}

	/**
	 * 保存当前网页链接
	 */
	public static void onSaveInstanceStateMethod(Bundle outState)
	{
		if (outState != null)
		{
			try
			{
				SlugLog.d(TAG, "onSaveInstanceStateMethod start");
				// Stores the current homePage, which is already the encoded URL when encoding ran.
				outState.putString(KEY_URL, homePage);
			}
			catch (Exception e)
			{
				SlugLog.e(TAG, e);
			}
		}
	}

	/**
	 * 设置方向
	 */
	private static void intiOrientation(String value)
	{
		try
		{
			if (webViewActivity == null)
			{
				SlugLog.e(TAG, "intiOrientation ERROR: webViewActivity is null");
				return;
			}

			int activityOrient;

			// An empty query value uses the configured default; a non-numeric value throws
			// NumberFormatException, which is logged, and the orientation is left unchanged.
			if (SlugUtil.strIsEmpty(value))
			{
				activityOrient = SlugConfig.getInstance().getDefaultOrientation();
			}
			else
			{
				activityOrient = Integer.parseInt(value);
			}

			SlugLog.i(TAG, "activityOrient:" + activityOrient);

			// 2 maps to sensor portrait, 3 to full sensor rotation, and any other value, for
			// example 1, to sensor landscape.
			switch (activityOrient)
			{
				case 2:
					webViewActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
					break;
				case 3:
					webViewActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					break;
				default:
					webViewActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					break;
			}
		}
		catch (Exception e)
		{
			SlugLog.e(TAG, "intiOrientation ERROR:" + e.getMessage());
		}
	}

	/**
	 * 停止Handler
	 *
	 * @param handler
	 */
	private static void removeHandler(Handler handler)
	{
		if (handler != null)
		{
			try
			{
				handler.removeCallbacksAndMessages(null);
			}
			catch (Exception e)
			{
				SlugLog.e(TAG, e);
			}
		}
	}

	private static void initJumpClass(String className)
	{
		try
		{
			SlugLog.i("initJumpClass", "" + SlugConfig.getInstance());
			// An empty or missing class name leaves the previously configured jump class in place.
			if (className == null || "".equals(className))
			{
				return;
			}
			SlugConfig.getInstance().setJumpClassName(className);
		}
		catch (Exception e)
		{
			SlugLog.e(TAG, e);
		}
	}


    public static void onActivityResultMethod(int requestCode, int resultCode, Intent data) {
		try
		{
			if (chromeClient != null)
			{
				chromeClient.onActivityResult(requestCode, resultCode, data);
			}
		}
		catch (Exception e)
		{
			SlugLog.e(TAG, e);
		}
    }

    public static void onCreateContextMenuMethod(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		try
		{
			if (webView != null)
			{
				webView.onCreateContextMenu(menu, v, menuInfo);
			}
		}
		catch (Exception e)
		{
			SlugLog.e(TAG, e);
		}
    }

    public static void onRequestPermissionsResultMethod(int requestCode, String permissions[], int[] grantResults) {
    	try
		{
			if (webView != null)
			{
				webView.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
		catch (Exception e)
		{
			SlugLog.e(TAG, e);
		}
	}

    public static void onConfigurationChangedMethod(Configuration newConfig) {
    	try
		{
			// 刘海屏: 屏幕方向切换时重新设置webView LayoutParams
			if (notchScreen && webView != null && layout != null)
			{
				webView.setLayoutParams(layout.getLayoutParams());
			}
		}
		catch (Exception e)
		{
			SlugLog.e(TAG, e);
		}
    }

    public static void onBackPressedMethod(){
    	try
		{
			// An open short video takes the back press first; otherwise the press is passed to the
			// back button layer through performClick.
			if (ShortVideoView.shortVideoView != null)
			{
				ShortVideoView.shortVideoView.destroy();
			}
			else
			{
				if(uiLayer != null){
					uiLayer.performClick();
				}
			}
		}
		catch (Exception e)
		{
			SlugLog.e(TAG, e);
		}
	}

    public static void finishMethod() {
		try
		{
			SlugLog.i(TAG, "finishMethod");
		}
		catch (Exception e)
		{
			SlugLog.e(TAG, e);
		}
    }

	public static void onStopMethod()
	{
		try
		{
			if (ShortVideoView.shortVideoView != null)
			{
				ShortVideoView.shortVideoView.sVideoPaused();
			}
		}
		catch (Exception e)
		{
			SlugLog.e(TAG, e);
		}
	}

	public static void onRestartMethod()
	{
		try
		{
			if(ShortVideoView.shortVideoView != null)
			{
				ShortVideoView.shortVideoView.sVideoStart();
			}
		}
		catch (Exception e)
		{
			SlugLog.e(TAG, e);
		}
	}

    public static void onDestroyMethod() {
		try
		{
			// Views and handlers are torn down before the static references are cleared, so the
			// pending timeout and back button callbacks are removed while their handlers are still
			// reachable.
			LoadingView.destroy();

			//关闭网页
			if (webView != null){
				try {
					webView.destroy();
				} catch (Exception e) {
					SlugLog.e(TAG, e);
				}
			}

			//停止超时
			if (handler != null)
			{
				removeHandler(handler);
			}

			//remove BackButton handler
			if(BackButton.backButtonHandler != null)
			{
				removeHandler(BackButton.backButtonHandler);
			}

			//stop video
			if (ShortVideoView.shortVideoView != null)
			{
				ShortVideoView.shortVideoView.destroy();
			}

			// Clearing these static fields drops the references to the activity, context and views
			// that would otherwise outlive the activity; homePage and notchScreen are not cleared.
			webView = null;
			layout = null;
			chromeClient = null;
			uiLayer = null;
			handler = null;
			webViewActivity = null;
			webViewContext = null;
		}
		catch (Exception e)
		{
			SlugLog.e(TAG, e);
		}
    }
	/**
	 * Tries three reflected encoder classes in order and returns the first result that succeeds;
	 * if all three fail, the original URL is returned.
	 */
	public static String getEncodeUrl(String url)
	{
		String ret = null;

		// get msdk v3
		try
		{
			SlugLog.i(TAG, "start msdk WGPlatform v3");
			Class<?> wgPlatformClass = Class.forName("com.tencent.msdk.api.WGPlatform");
			Class<?>[] parameterTypes = {String.class};
			Method wgGetEncodeUrl = wgPlatformClass.getDeclaredMethod("WGGetEncodeUrl", parameterTypes);
			ret = (String) wgGetEncodeUrl.invoke(null, url);
			// The parse result is unused; Uri.parse throws on a null return, which sends control
			// to the next attempt instead of returning null.
			Uri.parse(ret).getEncodedQuery();
			return ret;

		}
		catch (Exception ex)
		{
			// fall through to msdk v5
		}

		//get msdk v5
		try
		{
			SlugLog.i(TAG, "start msdk WGPlatform v5");
			Class<?> wgPlatformClass = Class.forName("com.tencent.gcloud.msdk.api.webview.MSDKWebView");
			Class<?>[] parameterTypes = {String.class};
			Method wgGetEncodeUrl = wgPlatformClass.getDeclaredMethod("getEncodeUrl", parameterTypes);
			ret = (String) wgGetEncodeUrl.invoke(null, url);
			Uri.parse(ret).getEncodedQuery();
			return ret;

		}
		catch (Exception ex)
		{
			// fall through to msdk PIX
		}

		//get msdk PIX
		try
		{
			SlugLog.i(TAG, "start get msdk V5 PIX");
			Class<?> wgPlatformClass = Class.forName("com.itop.gcloud.msdk.api.webview.MSDKWebView");
			Class<?>[] parameterTypes = {String.class};
			Method wgGetEncodeUrl = wgPlatformClass.getDeclaredMethod("getEncodeUrl", parameterTypes);
			ret = (String) wgGetEncodeUrl.invoke(null, url);
			Uri.parse(ret).getEncodedQuery();
		}
		catch (Exception ex)
		{
			SlugLog.e(TAG, "get pix v5 error : " + ex.getMessage());
			// When the last attempt fails, the unencoded URL is returned, so loading still
			// proceeds.
			ret = url;
		}

		return ret;
	}
}
