/*
 * Web view client that filters navigation, shows an error dialog with the numeric code when a
 * main-frame load fails, hides the loading view when a page finishes, and sets full-screen layout
 * from each page's URL. Every resource request first goes to SlugGetLocalSource, and a non-null
 * response from it is served in place of the network.
 */
package com.tencent.slugsdk.newest.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import com.tencent.slugsdk.cache.SlugGetLocalSource;
import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class SlugWebViewClient extends WebViewClient {
	private static final String TAG = "SlugWebViewClient";

	private static final String PREHTTP = "http:";
	private static final String PREHTTPS = "https:";
	private static final String PREABOUTBLANK = "about:blank";
	private static final String PREFIX_FILE = "file:";

	private static final String CATEGORY_BROWSABLE = "android.intent.category.BROWSABLE";

	private static final int ERRORCODE_999 = -999;

	private Context ctx;

	public SlugWebViewClient(Context context) {
		ctx = context;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		try {
			// From API 23 errors are left to the request-based overload below, which also filters
			// out subframe failures.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				return;
			}
			// Code -999 is ignored in both overloads. Any other code is shown as its decimal
			// string.
			if (ERRORCODE_999 == errorCode) {
				return;
			}
			String errorCodeStr = String.valueOf(errorCode);
			LoadingView.showErrorDialog(errorCodeStr);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		super.onReceivedError(view, request, error);
		try {
			// Failures of images, scripts or frames inside the page are ignored, and only the top
			// document raises a dialog.
			if (request.isForMainFrame()) {
				int errorCode = error.getErrorCode();
				if (ERRORCODE_999 == errorCode) {
					return;
				}
				String errorCodeStr = String.valueOf(errorCode);
				LoadingView.showErrorDialog(errorCodeStr);
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		try {
			// A null or empty URL is consumed, so the view does not navigate.
			if (url == null || "".equals(url)) {
				return true;
			}
			String tempUrl = url.trim().toLowerCase();
			boolean isHttp = tempUrl.startsWith(PREHTTP);
			boolean isHttps = tempUrl.startsWith(PREHTTPS);
			boolean isAboutBlank = tempUrl.startsWith(PREABOUTBLANK);
			boolean isFile = tempUrl.startsWith(PREFIX_FILE);
			// file: URLs are always blocked from navigation, even though the settings allow file
			// access.
			if (isFile) {
				return true;
			} else if (!isHttp && !isHttps && !isAboutBlank) {
				Intent intent;
				try {
					// Other schemes, such as "tel:123" or intent: URIs, become intents. Adding
					// BROWSABLE and clearing the component and selector limits them to activities
					// that accept links.
					intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					intent.addCategory(CATEGORY_BROWSABLE);
					intent.setComponent(null);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
						intent.setSelector(null);
					}
					ctx.startActivity(intent);
				} catch (Exception e) {
					SlugLog.e(TAG, e);
				}
				// The URL is consumed even when no activity handles it, so the view never tries to
				// load an app scheme.
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return false;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		try {
			LoadingView.cancel();
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		try {
			BackButton.showDelayed();
			Uri uri = Uri.parse(url);
			SlugConfig.layoutFullScreen = ("1".equals(uri.getQueryParameter("ingamefullscreen")));
			SlugWebActivityMethod.onRefreshLayoutMethod();
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		try {
			// Returning null lets the web view load the URL from the network as usual. An
			// exception here also falls back to null.
			return SlugGetLocalSource.getFilterSourceResponse(url, ctx);
		} catch (Exception e) {
			SlugLog.e(TAG, e.getMessage() + ";shouldInterceptRequest error");
		}
		return null;
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
		try {
			return SlugGetLocalSource.getFilterSourceResponse(request.getUrl().toString(), ctx);
		} catch (Exception e) {
			SlugLog.e(TAG, e.getMessage() + ";shouldInterceptRequest error");
		}
		return null;
	}
}
