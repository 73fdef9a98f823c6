/*
 * Builds the in-game browser view: the constructor sets up web settings, the user agent, caching
 * and cookies, sends downloads to outside apps, and registers the view with the activity for
 * context menus. When a context menu is built over an image, its URL is kept in imgUrl. Choosing
 * the save item either shows a toast about missing storage permission or starts SaveImage, which
 * downloads, writes and indexes the picture off the UI thread. The hosting activity must forward
 * permission results to onRequestPermissionsResult, which resumes an image save, reports the
 * recording permission to JavaScript, or finishes a pending calendar reminder.
 */
package com.tencent.slugsdk.newest.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.util.CalendarManager;
import com.tencent.slugsdk.util.RecordManager;
import com.tencent.slugsdk.util.SlugPermissionUtil;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class SlugWebView extends WebView {

	private static final String TAG = "SlugWebView";

	/**
	 * webView的id
	 */
	private static final int WEBVIEW_ID = 1;
	/**
	 * These pieces are appended to the engine's default user agent in the constructor, so pages
	 * can tell this browser and its SDK flavour apart.
	 */
	private static final String USER_AGENT = " Android TIEM Ingame Browser/";
	private static final String USER_AGENT_NEWEST = " Newest";
	private static final String USER_AGENT_STABLE = " Stable";

	private static final String DIR_DATABASES = "databases";
	private static final String DIR_GEOLOCATION = "geolocation";
	private static final String DIR_APPCACHE = "appcache";
	private static final String INTENT_ACTION = "android.intent.action.VIEW";

	private static final String HEADER_TITLE = "提示";
	private static final String MENU_ITEMTITLE = "存储图像";
	private static final String HEADER_CANCEL = "取消";

	private static final String TOAST_SAVEIMAGETOSD = "存储图像时需要访问SD卡";
	private static final String TOAST_SAVEIMAGETOSD_NOPERMISSION = "没有权限存储图像，可在\"设置->应用管理\"中打开存储权限";

	/**
	 * Request code that onRequestPermissionsResult matches to resume a pending image save with
	 * imgUrl.
	 */
	private static final int EXTERNAL_STORAGE_REQUEST_CODE = 2017;
	/**
	 * Request code whose grant outcome onRequestPermissionsResult sends to JavaScript as a JSON
	 * code.
	 */
	public static final int RECORD_REQUEST_CODE = 2018;

	private Activity ctx;
	/**
	 * Set in onCreateContextMenu from the hit test and read later by SaveImage, so it always holds
	 * the last image that was pressed.
	 */
	private String imgUrl;

	public SlugWebView(final Activity activity) {
		super(activity);
		// Any exception is logged and the rest of the setup below is skipped, so a failure early
		// on leaves later settings at their defaults.
		try {
			ctx = activity;
			setId(WEBVIEW_ID);
			ctx.registerForContextMenu(this);

			// Downloads never happen inside the view: the URL goes to a VIEW intent, and if no app
			// accepts it the exception is only logged.
			this.setDownloadListener(new DownloadListener() {
				@Override
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
					try {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(INTENT_ACTION, uri);
						ctx.startActivity(intent);
					} catch (Exception e) {
						SlugLog.e(TAG, e);
					}
				}
			});

			// Removes these named JavaScript interfaces so page script cannot reach them through
			// this view.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				removeJavascriptInterface("searchBoxJavaBridge_");
				removeJavascriptInterface("accessibility");
				removeJavascriptInterface("accessibilityTraversal");
			}

			WebSettings settings = this.getSettings();
			ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Network state is checked only once, at construction. With no active network, cached
			// pages are used even when stale.
			if (connectivityManager.getActiveNetworkInfo() == null) {
				// 无网络
				settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			} else {
				settings.setCacheMode(WebSettings.LOAD_DEFAULT);
			}

			String sdkVersion = "";
			String sdkVersionPrefix = "";
			String sdkOfflinePackageVersionPrefix = "";
			try {
				if (SlugConfig.getInstance() != null) {
					sdkVersion = SlugConfig.getInstance().getSdkVersion();
					sdkVersionPrefix = SlugConfig.getInstance().isNewVersionSDK() ? USER_AGENT_NEWEST : USER_AGENT_STABLE;
				}
			} catch (Exception e) {
				SlugLog.e(TAG, e);
			}
			// Example: cache on, newest SDK, version 2.1 gives the default agent followed by
			// "Offline Package  Newest Android TIEM Ingame Browser/2.1". If the config is missing,
			// only the browser tag with an empty version is added.
			sdkOfflinePackageVersionPrefix = SlugConfig.getInstance() != null && SlugConfig.getInstance().isEnableCache() ? "Offline Package " : "";
			settings.setUserAgentString(settings.getUserAgentString() + sdkOfflinePackageVersionPrefix + sdkVersionPrefix + USER_AGENT + sdkVersion);
			settings.setJavaScriptEnabled(true);
			settings.setAllowFileAccess(true);
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			settings.setSupportZoom(true);
			settings.setBuiltInZoomControls(true);
			settings.setUseWideViewPort(true);
			settings.setSupportMultipleWindows(false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				settings.setDisplayZoomControls(false);
			}
			settings.setLoadWithOverviewMode(true);
			settings.setAppCacheEnabled(true);
			settings.setDatabaseEnabled(true);
			settings.setDomStorageEnabled(true);
			settings.setGeolocationEnabled(true);
			settings.setAppCacheMaxSize(Long.MAX_VALUE);
			// getDir with mode 0 returns an app-private directory and creates it if it is absent,
			// so each storage path exists before use.
			settings.setAppCachePath(ctx.getDir(DIR_APPCACHE, 0).getPath());
			settings.setDatabasePath(ctx.getDir(DIR_DATABASES, 0).getPath());
			settings.setGeolocationDatabasePath(ctx.getDir(DIR_GEOLOCATION, 0).getPath());
			settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
			settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			settings.setSavePassword(false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// 2: compatibility mode, mixed content such as images loads while scripts over http are blocked
				settings.setMixedContentMode(2);
			}
			// createInstance must come before getInstance; the sync pushes stored cookies to the
			// engine.
			CookieSyncManager.createInstance(ctx);
			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		try {
			// Below API 29, on devices whose manufacturer matches this string, no menu is built at
			// all.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
				return;
			}
			MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// The listener is shared by both items. Only the save title starts a save; the
					// cancel item returns false and the menu simply closes.
					if (item.getTitle() != null && MENU_ITEMTITLE.equals(item.getTitle().toString())) {
						requestPermission();
						return true;
					}
					return false;
				}
			};
			if (v instanceof WebView) {
				HitTestResult result = ((WebView) v).getHitTestResult();
				if (null == result) {
					return;
				}
				int type = result.getType();
				// Only a press on an image, or on an image inside a link, gets a menu, and only
				// then is imgUrl replaced.
				if (HitTestResult.IMAGE_TYPE != type && HitTestResult.SRC_IMAGE_ANCHOR_TYPE != type) {
					return;
				}
				imgUrl = result.getExtra();
				menu.setHeaderTitle(HEADER_TITLE);
				menu.add(0, v.getId(), 0, MENU_ITEMTITLE).setOnMenuItemClickListener(listener);
				// The item IDs come from the view ID: with WEBVIEW_ID 1, save is item 1 and cancel
				// is item 2.
				menu.add(0, v.getId() + v.getId(), 1, HEADER_CANCEL).setOnMenuItemClickListener(listener);
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	private void requestPermission() {
		try {
			// Below API 29 the public storage root needs write permission. From API 29 the
			// app-specific directory is used, so no check is made.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(ctx, TOAST_SAVEIMAGETOSD_NOPERMISSION, Toast.LENGTH_SHORT).show();
			} else {
				new SaveImage().execute(imgUrl);
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	/**
	 * Downloads the image at the given URL and writes it as a JPEG. It returns the message text
	 * that onPostExecute shows as a toast, on success or on any failure.
	 */
	private class SaveImage extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				// params[0] is imgUrl. A null or malformed URL throws here and ends in the failure
				// message.
				URL url = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("Accept", "*/*");
				conn.setConnectTimeout(10 * 1000);
				// Connecting may take up to 10 seconds, and each read up to 40 seconds.
				conn.setReadTimeout(4 * 10 * 1000);
				Bitmap bitmap;
				try {
					InputStream is = conn.getInputStream();
					try {
						// A stream that is not a decodable image yields null. compress then
						// throws, and the catch returns the failure message.
						bitmap = BitmapFactory.decodeStream(is);
					} finally {
						is.close();
					}
				} finally {
					conn.disconnect();
				}
				File file;
				if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
					file = Environment.getExternalStorageDirectory();
				} else {
					file = ctx.getExternalFilesDir(null);
				}
				file = new File(file, "IngameBrowser");
				// mkdir creates only this last directory, so it fails if the parent storage
				// directory is missing.
				if (!file.exists() && !file.mkdir()) {
					return "创建存储路径失败";
				}
				// The name is the current time in milliseconds, such as 1234567890123.jpg, so
				// repeated saves do not overwrite each other.
				String savePath = System.currentTimeMillis() + ".jpg";
				File bitmapFile = new File(file, savePath);
				OutputStream outputStream = new FileOutputStream(bitmapFile);
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
					outputStream.flush();
				} finally {
					outputStream.close();
				}
				String mImageUrl = bitmapFile.getAbsolutePath();
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					// From API 29 a copy is also inserted into the shared image collection, titled
					// with the file name.
					MediaStore.Images.Media.insertImage(getContext().getContentResolver(), mImageUrl, savePath, null);
				}
				ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + mImageUrl)));
				return "存储图像成功";
			} catch (Exception e) {
				SlugLog.e(TAG, e);
				return "存储图像失败";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// This runs on the UI thread with the message returned from doInBackground.
				Toast.makeText(ctx.getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				SlugLog.e(TAG, e);
			}
		}
	}

	/**
	 * Must be forwarded from the hosting activity. For the record request, JS receives {"code":0}
	 * when granted and {"code":-2} otherwise, sent to the callback id held by RecordManager. For the
	 * calendar request, the held-back reminder is added.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		try {
			if (EXTERNAL_STORAGE_REQUEST_CODE == requestCode) {
				// Only the first result is checked, because a single permission is expected for
				// this code.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					new SaveImage().execute(imgUrl);
				} else {
					Toast.makeText(ctx.getApplicationContext(), TOAST_SAVEIMAGETOSD_NOPERMISSION, Toast.LENGTH_LONG).show();
				}
			} else if (RECORD_REQUEST_CODE == requestCode) {
				// 0 means granted and -2 means denied. Empty results, such as from a cancelled
				// request, count as denied.
				int code = 0;
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					code = 0;
				} else {
					code = -2;
				}
				JSONObject resultJson = new JSONObject();
				resultJson.put("code", code);
				SlugWebActivityMethod.onJsCallBack(RecordManager.getInstance().getCallbackId(), resultJson.toString());
			} else if (SlugPermissionUtil.PERMISSION_CALENDAR_CODE == requestCode) {
				// The reminder that addEventReminder held back for the permission is added now; JS
				// hears "1" when it was added, "-1" otherwise.
				boolean granted = grantResults.length > 0;
				// Every permission must be granted. For example, [granted, denied] gives false,
				// and an empty array stays false from the line above.
				for (int result : grantResults) {
					granted &= result == PackageManager.PERMISSION_GRANTED;
				}
				// When the permission is not granted, the && skips addEvent, so the held reminder
				// is not added.
				boolean added = granted && CalendarManager.getInstance().addEvent(ctx);
				SlugWebActivityMethod.onJsCallBack(CalendarManager.getInstance().getCallbackId(), added ? "1" : "-1");
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

}
