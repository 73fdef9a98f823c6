/*
 * Stand-in for the X5 WebView of the maker's TBS SDK (com.tencent.smtt.sdk.WebView): like the SDK's,
 * a FrameLayout around a system android.webkit.WebView, whose settings, script calls, script
 * interfaces and history it uses. A page load runs through the app's X5 clients: the page starts,
 * the client may answer the request itself (shouldInterceptRequest), else the document is fetched
 * (http, https, or file: where file access is allowed) off the main thread and handed to the system
 * view, then the page finishes, or the client hears of the error. Scripts in the page are the
 * system view's; under Robolectric they do not run. The system view's callbacks reach the X5
 * clients through adapters, as the SDK's do.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class WebView extends FrameLayout {
    private final android.webkit.WebView systemWebView;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<String> history = new ArrayList<>();
    private int historyIndex = -1;
    private WebSettings settings;
    private WebViewClient webViewClient = new WebViewClient();
    private WebChromeClient webChromeClient;
    private boolean destroyed;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        systemWebView = new android.webkit.WebView(context, attrs);
        addView(systemWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static void setDataDirectorySuffix(String suffix) {
        android.webkit.WebView.setDataDirectorySuffix(suffix);
    }

    /** The X5 core's version; 0, no X5 core is installed. */
    public static int getTbsCoreVersion(Context context) {
        return 0;
    }

    /** The version of this stand-in. */
    public static int getTbsSDKVersion(Context context) {
        return 1;
    }

    public String getTitle() {
        return systemWebView.getTitle();
    }

    public WebViewClient getWebViewClient() {
        return webViewClient;
    }

    public WebSettings getSettings() {
        if (settings == null) {
            settings = new WebSettings(systemWebView.getSettings());
        }
        return settings;
    }

    public void setWebViewClient(WebViewClient client) {
        webViewClient = client == null ? new WebViewClient() : client;
        systemWebView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return webViewClient.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                webViewClient.onPageStarted(WebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                webViewClient.onPageFinished(WebView.this, url);
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, android.webkit.WebResourceRequest request, android.webkit.WebResourceError error) {
                webViewClient.onReceivedError(WebView.this, request(request.getUrl().toString(), request.isForMainFrame()),
                        error(error.getErrorCode(), String.valueOf(error.getDescription())));
            }

            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, android.webkit.WebResourceRequest request) {
                WebResourceResponse response = webViewClient.shouldInterceptRequest(WebView.this, request(request.getUrl().toString(), request.isForMainFrame()));
                return response == null ? null : new android.webkit.WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getData());
            }
        });
    }

    public void setWebChromeClient(WebChromeClient client) {
        webChromeClient = client;
        systemWebView.setWebChromeClient(client == null ? null : new android.webkit.WebChromeClient() {
            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                webChromeClient.onReceivedTitle(WebView.this, title);
            }

            @Override
            public boolean onJsAlert(android.webkit.WebView view, String url, String message, android.webkit.JsResult result) {
                return webChromeClient.onJsAlert(WebView.this, url, message, jsResult(result));
            }

            @Override
            public boolean onJsConfirm(android.webkit.WebView view, String url, String message, android.webkit.JsResult result) {
                return webChromeClient.onJsConfirm(WebView.this, url, message, jsResult(result));
            }

            @Override
            public boolean onJsPrompt(android.webkit.WebView view, String url, String message, String defaultValue, android.webkit.JsPromptResult result) {
                return webChromeClient.onJsPrompt(WebView.this, url, message, defaultValue, new JsPromptResult() {
                    @Override
                    public void confirm(String value) {
                        result.confirm(value);
                    }

                    @Override
                    public void confirm() {
                        result.confirm();
                    }

                    @Override
                    public void cancel() {
                        result.cancel();
                    }
                });
            }

            @Override
            public boolean onConsoleMessage(android.webkit.ConsoleMessage message) {
                return webChromeClient.onConsoleMessage(new ConsoleMessage() {
                    @Override
                    public MessageLevel messageLevel() {
                        return MessageLevel.valueOf(message.messageLevel().name());
                    }

                    @Override
                    public String message() {
                        return message.message();
                    }

                    @Override
                    public int lineNumber() {
                        return message.lineNumber();
                    }

                    @Override
                    public String sourceId() {
                        return message.sourceId();
                    }
                });
            }

            @Override
            public void onShowCustomView(android.view.View view, CustomViewCallback callback) {
                webChromeClient.onShowCustomView(view, callback::onCustomViewHidden);
            }

            @Override
            public void onHideCustomView() {
                webChromeClient.onHideCustomView();
            }

            @Override
            public boolean onShowFileChooser(android.webkit.WebView view, android.webkit.ValueCallback<Uri[]> callback, FileChooserParams params) {
                return webChromeClient.onShowFileChooser(WebView.this, callback::onReceiveValue, new WebChromeClient.FileChooserParams() {
                    @Override
                    public String[] getAcceptTypes() {
                        return params.getAcceptTypes();
                    }
                });
            }
        });
    }

    private static JsResult jsResult(android.webkit.JsResult result) {
        return new JsResult() {
            @Override
            public void confirm() {
                result.confirm();
            }

            @Override
            public void cancel() {
                result.cancel();
            }
        };
    }

    /** The X5 core's extension; null, as with every web view that runs on the system core. */
    public IX5WebViewExtension getX5WebViewExtension() {
        return null;
    }

    /** Hands the web view for a page's new window back to the page (WebChromeClient.onCreateWindow). */
    public class WebViewTransport {
        private WebView webView;

        public synchronized void setWebView(WebView webView) {
            this.webView = webView;
        }

        public synchronized WebView getWebView() {
            return webView;
        }
    }

    public void setDownloadListener(DownloadListener listener) {
        systemWebView.setDownloadListener(listener == null ? null : listener::onDownloadStart);
    }

    public void addJavascriptInterface(Object object, String name) {
        systemWebView.addJavascriptInterface(object, name);
    }

    public void removeJavascriptInterface(String name) {
        systemWebView.removeJavascriptInterface(name);
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        systemWebView.evaluateJavascript(script, callback == null ? null : callback::onReceiveValue);
    }

    public void loadUrl(String url) {
        if (url != null && url.startsWith("javascript:")) {
            evaluateJavascript(url.substring("javascript:".length()), null);
            return;
        }
        while (history.size() > historyIndex + 1) {
            history.remove(history.size() - 1);
        }
        history.add(url);
        historyIndex++;
        load(url);
    }

    public String getUrl() {
        return historyIndex < 0 ? null : history.get(historyIndex);
    }

    public boolean canGoBack() {
        return historyIndex > 0;
    }

    public void goBack() {
        if (canGoBack()) {
            historyIndex--;
            load(history.get(historyIndex));
        }
    }

    public void reload() {
        if (historyIndex >= 0) {
            load(history.get(historyIndex));
        }
    }

    public void stopLoading() {
        systemWebView.stopLoading();
    }

    public void clearHistory() {
        history.clear();
        historyIndex = -1;
        systemWebView.clearHistory();
    }

    public void destroy() {
        destroyed = true;
        systemWebView.destroy();
    }

    public HitTestResult getHitTestResult() {
        android.webkit.WebView.HitTestResult result = systemWebView.getHitTestResult();
        return result == null ? null : new HitTestResult(result.getType(), result.getExtra());
    }

    private void load(final String url) {
        final WebResourceRequest request = request(url, true);
        webViewClient.onPageStarted(this, url, null);
        new Thread(() -> {
            WebResourceResponse response = null;
            int errorCode = 0;
            String description = null;
            try {
                response = webViewClient.shouldInterceptRequest(this, request);
                if (response == null) {
                    response = fetch(url);
                }
            } catch (Exception e) {
                errorCode = e instanceof java.net.UnknownHostException ? android.webkit.WebViewClient.ERROR_HOST_LOOKUP
                        : e instanceof java.net.SocketTimeoutException ? android.webkit.WebViewClient.ERROR_TIMEOUT
                        : e instanceof java.io.FileNotFoundException ? android.webkit.WebViewClient.ERROR_FILE_NOT_FOUND
                        : e instanceof SecurityException ? android.webkit.WebViewClient.ERROR_UNSUPPORTED_SCHEME
                        : android.webkit.WebViewClient.ERROR_CONNECT;
                description = String.valueOf(e);
            }
            String document = null;
            if (response != null) {
                try {
                    document = read(response.getData(), response.getEncoding());
                } catch (Exception e) {
                    errorCode = android.webkit.WebViewClient.ERROR_IO;
                    description = String.valueOf(e);
                }
            }
            final WebResourceResponse loaded = response;
            final String page = document;
            final int code = errorCode;
            final String why = description;
            main.post(() -> {
                if (destroyed) {
                    return;
                }
                if (page == null) {
                    webViewClient.onReceivedError(this, request, error(code, why));
                } else {
                    systemWebView.loadDataWithBaseURL(url, page, loaded.getMimeType(), loaded.getEncoding(), url);
                }
                webViewClient.onPageFinished(this, url);
            });
        }, "X5WebView-load").start();
    }

    private WebResourceResponse fetch(String url) throws Exception {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        if (scheme.equals("file")) {
            if (!getSettings().getAllowFileAccess()) {
                throw new SecurityException("file access is not allowed");
            }
            String mime = uri.getPath().endsWith(".html") || uri.getPath().endsWith(".htm") ? "text/html" : "application/octet-stream";
            return new WebResourceResponse(mime, "UTF-8", new FileInputStream(new File(uri.getPath())));
        }
        if (!scheme.equals("http") && !scheme.equals("https")) {
            throw new SecurityException("unsupported scheme " + scheme);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setRequestProperty("User-Agent", getSettings().getUserAgentString());
        int status = connection.getResponseCode();
        String type = connection.getContentType() == null ? "text/html" : connection.getContentType();
        String mime = type.split(";")[0].trim();
        String encoding = type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8).trim() : "UTF-8";
        InputStream body = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        return new WebResourceResponse(mime, encoding, body == null ? new java.io.ByteArrayInputStream(new byte[0]) : body);
    }

    private static String read(InputStream in, String encoding) throws Exception {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(encoding == null ? "UTF-8" : encoding);
        }
    }

    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return mainFrame;
            }
        };
    }

    private static WebResourceError error(final int code, final String description) {
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                return code;
            }

            @Override
            public CharSequence getDescription() {
                return description;
            }
        };
    }

    /** What is under a long-pressed point of the page. */
    public static class HitTestResult {
        public static final int IMAGE_TYPE = android.webkit.WebView.HitTestResult.IMAGE_TYPE;
        public static final int SRC_IMAGE_ANCHOR_TYPE = android.webkit.WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE;
        private final int type;
        private final String extra;

        HitTestResult(int type, String extra) {
            this.type = type;
            this.extra = extra;
        }

        public int getType() {
            return type;
        }

        public String getExtra() {
            return extra;
        }
    }
}
