/*
 * Static helpers for an Android SDK: RSA and HMAC-SHA1 crypto, blocking HTTP GET and POST with a
 * callback, dp and px conversions, private files and zip extraction, app launching, local
 * broadcasts, immersive window setup, image loading and a reflective message call. The methods
 * share no mutable state, only constants, so they can be called in any order. Requests flow from
 * request to requestGet or requestPost, through serverUrl, which may rewrite placeholder hosts,
 * and then to a RequestCallback that must read the response stream before the method returns. Both
 * zip extractors pass each output path through checkInsideFolder before creating it. Many methods
 * catch exceptions, log them through SlugLog and return null, false, 0 or an empty string instead
 * of throwing.
 */
package com.tencent.slugsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class SlugUtil {

	private static final String TAG = "SlugUtil";

	/**
	 * RSA with PKCS#1 v1.5 padding; ECB here means one RSA block per doFinal, so Encrypt and
	 * Decrypt each handle a single block.
	 */
	private static final String CIPHER_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
	private static final String CIPHER_CHARSETNAME = "utf8";

	private static final String KEYFACTORY_ALGORITHM = "RSA";

	/**
	 * Encodes the content as UTF-8 and encrypts it with a Base64 X.509 public key. The result is
	 * Base64 with the DEFAULT flag, so it contains line breaks. Input longer than one block fails;
	 * with a 2048-bit key the limit is 256 - 11 = 245 bytes. That failure, like a bad key, is
	 * logged and yields null, as does a null or empty argument.
	 */
	public static String Encrypt(String content, String key) {
		if (content == null || "".equals(content) || key == null || "".equals(key)) {
			return null;
		}

		try {
			Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
			Key publicKey = KeyFactory.getInstance(KEYFACTORY_ALGORITHM)
					.generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);

			byte[] result = cipher.doFinal(content.getBytes("utf8"));
			return Base64.encodeToString(result, Base64.DEFAULT);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return null;
	}

	/**
	 * Reverses a single Base64 block with the given X.509 public key in DECRYPT_MODE. The plain
	 * bytes become a String in the platform default charset. Empty or null arguments and any
	 * failure return null.
	 */
	public static String Decrypt(String content, String key) {
		if (content == null || "".equals(content) || key == null || "".equals(key)) {
			return null;
		}

		try {
			Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
			Key publicKey = KeyFactory.getInstance(KEYFACTORY_ALGORITHM)
					.generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
			cipher.init(Cipher.DECRYPT_MODE, publicKey);

			byte[] b = Base64.decode(content, Base64.DEFAULT);
			return new String(cipher.doFinal(b));
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return null;
	}

	/**
	 * 16进制颜色转换int
	 */
	public static int HextoColor(String hexColor) {
		try {
			// Only the #AARRGGBB form with exactly eight hex digits is accepted. Anything else,
			// such as #ffffff, is replaced by #00ffffff, whose alpha is 00. A null argument makes
			// the match throw, and the method returns 0.
			if (!java.util.regex.Pattern.matches("#[a-f0-9A-F]{8}", hexColor)) {
				hexColor = "#00ffffff";
			}
			return Color.parseColor(hexColor);
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean strIsEmpty(String text) {
		try {
			if (text == null || text.equals("")) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
			return false;
		}
	}

	public static boolean strNotEmpty(String text) {
		return !strIsEmpty(text);
	}

	public static RelativeLayout.LayoutParams getRelativeWrapLayoutParams() {
		RelativeLayout.LayoutParams relativeParams = null;
		try {
			SlugLog.i(TAG, "start getRelativeWrapLayoutParams");
			relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return relativeParams;
	}

	public static RelativeLayout.LayoutParams getRelativeMatchLayoutParams() {
		RelativeLayout.LayoutParams relativeParams = null;
		try {
			SlugLog.i(TAG, "start getRelativeMatchLayoutParams");
			relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return relativeParams;
	}

	/**
	 * Android根据手机分辨率从dp转成px
	 *
	 * @param dp 屏幕单位 像素密度
	 */
	public static int dpTopx(Context context, int dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10 dp at
		// density 2.75 gives 27.5 + 0.5 = 28.
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	public static int dp2px(Context context, int dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// dp / 2 is integer division before scaling. At density 2.0, 5 gives 5 / 2 = 2, then
		// 2 * 2 + 0.5, so 4.
		return (int) (dp / 2 * scale + 0.5f);
	}

	public static int px2dp(Context context, int pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Divides by density and rounds: 45 px at density 3.0 gives 15 + 0.5, which truncates to
		// 15.
		return (int) (pxValue / scale + 0.5f);
	}

	public static int dp2sp(Context context, int dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Scales by half the density, with the fraction kept in float. For example, 10 at density
		// 3.0 gives 10 * 1.5 + 0.5 = 15.5, so 15.
		return (int) (dp * (scale / 2f) + 0.5f);
	}

	/**
	 * 计算同比的根据手机分辨率计算位置坐标
	 *
	 * @return 计算完以后的同比坐标
	 */
	public static int densityPx(Context context, int pixelSize) {
		int size = 0;
		try {
			SlugLog.i(TAG, "start densityPx");
			float density = context.getResources().getDisplayMetrics().density;
			// Sizes are scaled relative to a density of 2: 100 at density 3.0 gives 300 / 2 + 0.5
			// = 150.5, so 150. Any exception, such as a null context, leaves the result at 0.
			size = (int) (pixelSize * density / 2f + 0.5f);
		} catch (Exception e) {
			SlugLog.e(TAG, "densityPx error");
			SlugLog.e(TAG, e);
		}
		return size;
	}

	/**
	 * 获取资源文件的Drawable
	 */
	public static Drawable getDrawableResource(Context context, String drawableName) {
		Drawable drawable = null;
		try {
			SlugLog.i(TAG, "start getDrawableResource");
			Resources res = context.getResources();
			String packageName = context.getPackageName();
			// getIdentifier returns 0 when no drawable has that name, and getDrawable(0) then
			// throws; the method logs this and returns null.
			int id = res.getIdentifier(drawableName, "drawable", packageName);
			drawable = res.getDrawable(id);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return drawable;
	}

	public static boolean appInstalled(Context context, String appPackage) {
		boolean hasInstalled = false;
		try {
			SlugLog.i(TAG, "start check appInstalled");
			PackageManager pm = context.getPackageManager();
			// getPackageInfo throws NameNotFoundException for a package that is not installed, so
			// the catch below is the usual false path.
			PackageInfo packageInfo = pm.getPackageInfo(appPackage, 0);
			if (packageInfo != null) {
				hasInstalled = true;
			} else {
				hasInstalled = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			SlugLog.e(TAG, "NameNotFoundException:" + e.getMessage());
			hasInstalled = false;
		} catch (Exception e) {
			SlugLog.e(TAG, e);
			hasInstalled = false;
		}
		return hasInstalled;
	}

	public static void openInstalledApp(Context context, String appPackage, String appCustomData) {
		try {
			SlugLog.i(TAG, "start openInstalledApp");
			if (strIsEmpty(appPackage)) {
				SlugLog.e(TAG, "openInstalledApp appPackage is null");
				return;
			}
			// The intent has a package and data but no action, so resolution rests on the target
			// app's filters for that data. A failed parse or a missing activity is only logged.
			Intent intent = new Intent();
			intent.setPackage(appPackage);
			intent.setData(Uri.parse(appCustomData));
			context.startActivity(intent);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	public static void openInstalledApp(Context context, String appPackage) {
		try {
			SlugLog.i(TAG, "start openInstalledApp");
			if (strIsEmpty(appPackage)) {
				SlugLog.e(TAG, "openInstalledApp appPackage is null");
				return;
			}
			PackageManager packageManager = context.getPackageManager();
			// getLaunchIntentForPackage returns null when the package has no launcher entry. The
			// setPackage call then throws, and the catch logs it, so nothing is started.
			Intent intent = packageManager.getLaunchIntentForPackage(appPackage);
			intent.setPackage(null);
			context.startActivity(intent);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	/**
	 * 发送广播到当前应用内其他Activity
	 *
	 * @param eventStr 发送的String
	 */
	public static void sendLocalBroadcast(String eventStr, Activity context) {
		try {
			SlugLog.i(TAG, "start sendLocalBroadcast");
			// Sends with a null "params" extra.
			sendLocalBroadcast(eventStr, context, null);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}

	}

	/**
	 * 发送广播到当前应用内其他Activity
	 *
	 * @param eventStr 发送的String
	 */
	public static void sendLocalBroadcast(String eventStr, Activity context, String params) {
		try {
			SlugLog.i(TAG, "start sendLocalBroadcast");
			// Only receivers registered with LocalBroadcastManager for this action, in the same
			// process, get the intent. The "curActivityName" extra is the activity's toString, not
			// necessarily its class name.
			Intent intent = new Intent();
			intent.setAction("slugsdk.broadcast.local.action");
			intent.putExtra("curActivityName", context.toString());
			intent.putExtra("lifecycle", eventStr);
			intent.putExtra("params", params);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}

	}

	/**
	 * 停止Handlet响应
	 */
	public static void removeHandler(Handler handler) {
		try {
			SlugLog.i(TAG, "start removeHandler");
			if (handler != null) {
				// A null token removes every pending callback and message on this handler, not
				// just those posted by one caller.
				handler.removeCallbacksAndMessages(null);
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	/**
	 * 状态栏适配
	 */
	public static RelativeLayout.LayoutParams getLayoutParams(Activity activity) {
		RelativeLayout.LayoutParams relativeParams = null;
		try {
			relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			// Both dimensions match the parent. Each branch sets to zero the two margins on one
			// axis: left and right in landscape, top and bottom otherwise.
			if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// 横屏
				relativeParams.leftMargin = 0;
				relativeParams.rightMargin = 0;
			} else {
				// 竖屏
				relativeParams.topMargin = 0;
				relativeParams.bottomMargin = 0;
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
			relativeParams = null;
		}
		return relativeParams;
	}

	/**
	 * The SDK's servers, whose hosts are placeholders (*.example) in its URLs, are reached at the
	 * address that the system property "slugsdk.server" names (scheme, host and port, such as
	 * http://127.0.0.1:8080), when it is set: it takes the place of the URL's scheme and host.
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("slugsdk.server");
		if (strIsEmpty(server) || url == null) {
			return url;
		}
		Uri uri = Uri.parse(url);
		String authority = uri.getEncodedAuthority();
		if (uri.getHost() == null || !uri.getHost().endsWith(".example")) {
			return url;
		}
		return server + url.substring(url.indexOf(authority) + authority.length());
	}

	/**
	 * Runs synchronously on the calling thread. On the Android main thread the network call
	 * throws, and the catch below reports it through failedCallback.
	 */
	public static void requestGet(String url, JSONObject header, RequestCallback Callback) {
		try {
			SlugLog.i(TAG, "start requestGet starttime:" + System.currentTimeMillis());
			if (url == null || "".equals(url)) {
				SlugLog.e(TAG, "requesturl:" + url);
				Callback.failedCallback("requesturl is" + url);
				return;
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
			Callback.failedCallback("requesturl is" + url);
			return;
		}
		InputStream inputStream = null;
		try {
			SlugLog.i(TAG, "requesturl:" + url);
			String params = Callback.getParameter();
			if (params != null && !("".equals(params))) {
				url += url.indexOf("?") > -1 ? "&" : "?";
				url += params;
			}
			SlugLog.i(TAG, "requesturl2:" + url);
			// Only the final request URL goes through serverUrl; the logged URLs above keep the
			// original host.
			URL requesturl = new URL(serverUrl(url));
			HttpURLConnection urlConnection = (HttpURLConnection) requesturl.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setUseCaches(false);
			// Only a connect timeout is set, so reading the response has no timeout of its own
			// here.
			urlConnection.setConnectTimeout(2000);
			urlConnection.setRequestProperty("connection", "keep-alive");
			urlConnection.setRequestProperty("encoding", "UTF-8");
			urlConnection.setRequestProperty("Referer", "ingame.example");
			// Only the "Cookie" key of the header object is sent; other keys are ignored.
			if (header != null && header.has("Cookie")) {
				urlConnection.setRequestProperty("Cookie", header.getString("Cookie"));
			}
			urlConnection.connect();
			int responseCode = urlConnection.getResponseCode();
			// Only 200 counts as success; any other code, including other 2xx codes and redirects
			// that were not followed, goes to failedCallback.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				SlugLog.e("request falied", "code:" + responseCode);
				Callback.failedCallback("request falied code:" + responseCode);
				return;
			}
			inputStream = urlConnection.getInputStream();
			if (inputStream == null) {
				SlugLog.e(TAG, "request inputStream is null");
				Callback.failedCallback("request inputStream is null");
				return;
			}
			SlugLog.i(TAG, "requestGet endtime:" + System.currentTimeMillis());
			// The stream is closed in the finally block as soon as this call returns, so
			// successCallback must finish reading it before returning. If successCallback throws,
			// the catch then calls failedCallback as well.
			Callback.successCallback(inputStream);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
			Callback.failedCallback(e.getMessage());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void requestGet(String url, RequestCallback Callback) {
		try {
			SlugLog.i(TAG, "start requestGet");
			requestGet(url, null, Callback);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	/**
	 * Same flow as requestGet, but getParameter supplies the request body rather than the query,
	 * written as UTF-8 with a JSON content type.
	 */
	public static void requestPost(String url, JSONObject header, RequestCallback Callback) {
		try {
			SlugLog.i(TAG, "start requestPost");
			if (url == null || "".equals(url)) {
				SlugLog.e(TAG, "requesturl:" + url);
				Callback.failedCallback("requesturl is" + url);
				return;
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
			Callback.failedCallback("requesturl is" + url);
			return;
		}
		BufferedWriter bw = null;
		OutputStreamWriter osw = null;
		OutputStream outputStream = null;
		InputStream inputStream = null;
		try {
			SlugLog.i(TAG, "requesturl:" + url);
			URL requesturl = new URL(serverUrl(url));
			HttpURLConnection urlConnection = (HttpURLConnection) requesturl.openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setUseCaches(false);
			urlConnection.setConnectTimeout(2000);
			urlConnection.setRequestProperty("connection", "keep-alive");
			urlConnection.setRequestProperty("encoding", "UTF-8");
			urlConnection.setRequestProperty("Referer", "ingame.example");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			if (header != null && header.has("Cookie")) {
				urlConnection.setRequestProperty("Cookie", header.getString("Cookie"));
			}

			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			// Output and input are enabled before connect. The body is written after connect, and
			// getResponseCode then sends it and waits for the reply.
			urlConnection.connect();
			outputStream = urlConnection.getOutputStream();
			osw = new OutputStreamWriter(outputStream, "UTF-8");
			bw = new BufferedWriter(osw);
			String params = Callback.getParameter();
			// With null or empty parameters, no body bytes are written before the response is
			// read.
			if (params != null && !("".equals(params))) {
				bw.write(params);
				bw.flush();
			}
			int responseCode = urlConnection.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				SlugLog.e("requestPost falied", "code:" + responseCode);
				Callback.failedCallback("requestPost falied code:" + responseCode);
				return;
			}
			inputStream = urlConnection.getInputStream();
			if (inputStream == null) {
				SlugLog.e(TAG, "request inputStream is null");
				Callback.failedCallback("request inputStream is null");
				return;
			}
			Callback.successCallback(inputStream);
		} catch (Exception e) {
			// Unlike requestGet, this catch reports the failure through the callback without
			// logging it.
			Callback.failedCallback(e.getMessage());
		} finally {
			// The writer chain and then both raw streams are closed, each in its own try, so one
			// failing close does not stop the others.
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (osw != null) {
				try {
					osw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	public static void requestPost(String url, RequestCallback Callback) {
		try {
			SlugLog.i(TAG, "start requestPost");
			requestPost(url, null, Callback);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	public static void request(String url, String method, JSONObject header, RequestCallback Callback) {
		try {
			SlugLog.i(TAG, "start request method:" + method);
			// The match is exact and case-sensitive: only "POST" posts, while "post", null or any
			// other value sends a GET.
			if (strNotEmpty(method) && method.equals("POST")) {
				requestPost(url, header, Callback);
			} else {
				requestGet(url, header, Callback);
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	/**
	 * Supplies request parameters and receives the outcome of requestGet, requestPost or request.
	 */
	public interface RequestCallback {
		/**
		 * Called only after a 200 response. The stream is valid only during this call.
		 */
		void successCallback(InputStream inputStream) throws IOException, SlugException;

		void failedCallback(String msg);

		/**
		 * Read once per request: before connecting for GET, where it becomes the query, and after
		 * connecting for POST, where it becomes the body.
		 */
		String getParameter() throws IOException, SlugException;
	}

	public static String getHostIp() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
				 en.hasMoreElements(); ) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
					 enumIpAddr.hasMoreElements(); ) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Returns the first non-loopback IPv4 address in interface enumeration order.
					// It returns an empty string when there is none or on any error.
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address) {
						String ipaddress = inetAddress.getHostAddress();
						if (strIsEmpty(ipaddress)) {
							return "";
						}
						return ipaddress;
					}
				}
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return "";
	}

	public static boolean writeLocalFile(Context context, String fileName, String content) {
		FileOutputStream outputStream = null;
		try {
			SlugLog.i(TAG, "start writeLocalFile");
			if (context == null || strIsEmpty(fileName) || content == null) {
				SlugLog.e(TAG, "writeLocalFile params error");
				return false;
			}
			// MODE_PRIVATE replaces any existing file of that name in the app's internal files
			// directory.
			outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			// getBytes uses the default charset, which is UTF-8 on Android and matches the UTF-8
			// decode in readLocalFile.
			outputStream.write(content.getBytes());
			outputStream.flush();
			SlugLog.i(TAG, "writeLocalFile end");
			return true;
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e) {
					SlugLog.e(TAG, e);
				}
			}
		}
		return false;
	}

	public static String readLocalFile(Context context, String fileName) {
		FileInputStream inputStream = null;
		String content = null;
		try {
			SlugLog.i(TAG, "start readLocalFile");
			if (context == null || strIsEmpty(fileName)) {
				SlugLog.e(TAG, "readLocalFile params error");
				return null;
			}
			inputStream = context.openFileInput(fileName);
			// The buffer is sized from available() and filled by a single read. An empty file
			// leaves content null, and a missing file throws FileNotFoundException, which is
			// logged and also returns null.
			int fileLength = inputStream.available();
			if (fileLength > 0) {
				byte[] data = new byte[fileLength];
				inputStream.read(data);
				content = new String(data, "UTF-8");
				SlugLog.i(TAG, "readLocalFile content:" + content);
			} else {
				SlugLog.d(TAG, "readLocalFile fileLength is 0 ");
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					SlugLog.e(TAG, e);
				}
			}
		}
		return content;
	}

	/**
	 * 得到SD卡下载文件的存储路径
	 */
	public static String getLocalDownLoadFilePath(Context context) {
		String dirPath;
		try {
			// The path is the app's external files directory, then Download, with a trailing
			// separator; the directory is not created here.
			dirPath = context.getExternalFilesDir(null) + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator;
		} catch (Exception e) {
			SlugLog.e(TAG, e);
			return null;
		}
		return dirPath;
	}

	public static boolean UnZipFolder(String zipFileString, String outPathString) {
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zipFileString);
			Enumeration<?> enumeration = zipFile.entries();
			ZipEntry zipEntry = null;
			// The output root is made before any entry, and each target path is checked against
			// it. A check failure is an IOException, so extraction stops there with false, and
			// files already written stay in place.
			new File(outPathString).mkdirs();
			while (enumeration.hasMoreElements()) {
				zipEntry = (ZipEntry) enumeration.nextElement();
				String name = zipEntry.getName();
				InputStream in = null;
				FileOutputStream out = null;
				if (zipEntry.isDirectory()) {
					String szName = zipEntry.getName();
					// Directory entry names end with a separator; dropping the last character
					// gives the folder path, so a/b/ becomes a/b.
					szName = szName.substring(0, szName.length() - 1);
					File folder = new File(outPathString + File.separator + szName);
					checkInsideFolder(outPathString, folder);
					folder.mkdirs();
				} else {
					// Parent folders are made for both backslash and slash separators. For
					// example, x\y.txt creates folder x and, on Android, a file named y.txt under
					// it.
					int index = name.lastIndexOf("\\");
					if (index != -1) {
						File createDir = new File(outPathString + File.separator
								+ name.substring(0, index));
						checkInsideFolder(outPathString, createDir);
						createDir.mkdirs();
					}
					index = name.lastIndexOf("/");
					if (index != -1) {
						File createDir = new File(outPathString + File.separator
								+ name.substring(0, index));
						checkInsideFolder(outPathString, createDir);
						createDir.mkdirs();
					}

					File file = new File(outPathString + File.separator + zipEntry.getName());
					checkInsideFolder(outPathString, file);
					in = zipFile.getInputStream(zipEntry);
					try {
						out = new FileOutputStream(file);
						int c;
						byte[] by = new byte[1024];
						while ((c = in.read(by)) != -1) {
							out.write(by, 0, c);
						}
						out.flush();
					} finally {
						try {
							if (out != null) {
								out.close();
							}
						} finally {
							in.close();
						}
					}
				}
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			}
		} catch (IOException e) {
			// Only IOException is caught here; other runtime exceptions leave the method.
			e.printStackTrace();
			return false;
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException ee) {
				}
			}
		}
		return true;
	}

	/**
	 * Reads entries in stream order and takes ownership of inZip, which is closed in the finally
	 * block whether extraction succeeds or not. Any exception stops extraction and returns false.
	 */
	public static boolean UnZipFolder(ZipInputStream inZip, String outPathString) {
		OutputStream out = null;
		boolean result = true;
		try {
			SlugLog.i(TAG, "start UnZipFolder ZipInputStream");
			ZipEntry zipEntry;
			String szName = "";
			while ((zipEntry = inZip.getNextEntry()) != null) {
				szName = zipEntry.getName();
				SlugLog.i(TAG, "szName:" + szName);
				if (zipEntry.isDirectory()) {
					szName = szName.substring(0, szName.length() - 1);
					File folder = new File(outPathString + File.separator + szName);
					checkInsideFolder(outPathString, folder);
					if (!folder.exists()) {
						folder.mkdirs();
					}
				} else {
					File file = new File(outPathString + File.separator + szName);
					checkInsideFolder(outPathString, file);
					// An existing file at the entry's path is replaced rather than appended to. A
					// file entry may come without entries for its folders, which are made here.
					if (file.exists()) {
						file.delete();
					}
					file.getParentFile().mkdirs();
					file.createNewFile();
					// A single output stream is reused across entries; the previous file is closed
					// before the next one is opened.
					if (out != null) {
						out.close();
					}
					out = new FileOutputStream(file);
					int c;
					byte[] by = new byte[1024];
					// inZip.read returns -1 at the end of the current entry, not of the whole
					// archive, so each file receives only its own entry's bytes.
					while ((c = inZip.read(by)) != -1) {
						out.write(by, 0, c);
						out.flush();
					}
				}
			}
			SlugLog.i(TAG, "UnZipFolder end");
		} catch (Exception e) {
			result = false;
			SlugLog.e(TAG, e);
		} finally {
			if (inZip != null) {
				try {
					inZip.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	private static void checkInsideFolder(String outPathString, File target) throws IOException {
		// Canonical paths resolve "..", "." and symbolic links. For example, with a base of
		// /data/out, the entry ../x resolves to /data/x, which lies outside the base and throws.
		String base = new File(outPathString + File.separator).getCanonicalPath();
		String path = target.getCanonicalPath();
		// Requiring the trailing separator stops a sibling such as /data/outer from passing as if
		// it were inside /data/out.
		String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!path.equals(base) && !path.startsWith(basePrefix)) {
			throw new IOException("Zip entry is outside of the target dir: " + target.getPath());
		}
	}

	public static void setSystemUiFullScreen(Activity activity) {
		try {
			SlugLog.i(TAG, "start setSystemUiFullScreen");
			View decorView = activity.getWindow().getDecorView();
			// Hides the status and navigation bars, lets layout extend under them and keeps them
			// hidden after a swipe until the app changes the flags.
			int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar
			decorView.setSystemUiVisibility(uiOptions);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		// This second block is separate from the first, so the cutout step still runs if setting
		// the UI flags failed.
		try {
			if (SlugNotchScreen.isNotchScreen(activity)) {
				try {
					Window window = activity.getWindow();
					WindowManager.LayoutParams params = window.getAttributes();
					// The field is set by reflection, so a missing field on older platforms only
					// throws here and is logged. The short-edges cutout mode lets content extend
					// into the cutout area. This runs only when SlugNotchScreen.isNotchScreen
					// reports true.
					Field field = WindowManager.LayoutParams.class.getDeclaredField("layoutInDisplayCutoutMode");
					field.setInt(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
					window.setAttributes(params);
				} catch (Exception e) {
					SlugLog.e(TAG, e);
				}
			}
		} catch (Exception ee) {
			SlugLog.e(TAG, ee);
		}
	}

	/**
	 * 基于HmacSHA1的加密
	 */
	public static String hmacSha1(String accessSecret, String paramsSort) {
		try {
			SlugLog.i(TAG, "start hmacSha1 message:" + paramsSort);
			// The key and message are converted with the default charset. Only the two checked
			// exceptions are caught and give null; a null argument throws out of the method. The
			// message is also written to the log.
			byte[] keyBytes = accessSecret.getBytes();
			byte[] data = paramsSort.getBytes();
			SecretKeySpec key = new SecretKeySpec(keyBytes, "HmacSHA1");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(key);
			// A SHA-1 MAC is 20 bytes, so the result is 40 lowercase hex characters.
			return byte2hex(mac.doFinal(data));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 字节码转换
	 */
	public static String byte2hex(byte[] b) {
		try {
			SlugLog.i(TAG, "start byte2hex");
			StringBuilder sb = new StringBuilder();
			String tmp;
			for (int n = 0; b != null && n < b.length; n++) {
				// Masking with 0xFF turns the signed byte into 0 to 255, and single digits are
				// zero-padded. For example, -1 gives "ff" and 10 gives "0a". A null array yields
				// an empty string.
				tmp = Integer.toHexString(b[n] & 0xFF);
				if (tmp.length() == 1) {
					sb.append('0');
				}
				sb.append(tmp);
			}
			return sb.toString().toLowerCase();
		} catch (Exception e) {
			SlugLog.e(TAG, e);
			return null;
		}
	}

	/**
	 * 参数排序并进行URLEncode
	 */
	public static String getSortParams(String params, final boolean asc) {
		try {
			SlugLog.i(TAG, "start sortParams，" + " url：" + params);
			Uri signUrl = Uri.parse(params);
			// The query must follow a ? as in a URL. getQueryParameterNames returns each name
			// once, and getQueryParameter returns the first value for a repeated name, decoded.
			Set<String> keys = signUrl.getQueryParameterNames();
			// The sort order is plain String.compareTo, reversed when asc is false, so the order
			// is by UTF-16 code units and uppercase letters come before lowercase.
			TreeSet<String> treeSet = new TreeSet<String>(new Comparator<String>() {
				@Override
				public int compare(String s1, String s2) {
					return asc ? s1.compareTo(s2) : s2.compareTo(s1);
				}
			});
			treeSet.addAll(keys);
			String paramsStr = "";
			for (String key : treeSet) {
				// Only values are re-encoded with URLEncoder, which writes a space as +. For
				// example, ?b=2&a=x%20y sorted ascending gives a=x+y&b=2. Names are copied as they
				// are.
				paramsStr += "&" + key + "=" + URLEncoder.encode(signUrl.getQueryParameter(key), "Utf-8");
			}
			// Drops the leading &. With no query parameters, the string is empty and this throws,
			// so the method returns null.
			paramsStr = paramsStr.substring(1);
			return paramsStr;
		} catch (Exception e) {
			SlugLog.e(TAG, e);
			return null;
		}
	}

	public static boolean deleteFile(File file) {
		try {
			SlugLog.i(TAG, "start deleteFile");
			if (file == null) {
				return false;
			}
			// Children are deleted depth first, and then the folder itself. The return values of
			// delete are ignored, so true only means no exception occurred. A null result from
			// listFiles throws and gives false.
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					File f = files[i];
					if (f.exists()) {
						deleteFile(f);
					}
				}
				file.delete();
			} else {
				if (file.exists()) {
					file.delete();
				}
			}
			return true;
		} catch (Exception e) {
			SlugLog.e(TAG, e);
			return false;
		}
	}

	/**
	 * Results come from the background thread started by setImageURL. onFail receives -2 for a
	 * non-200 response and -1 for an I/O error or an image that could not be decoded.
	 */
	public interface OnImageUrlListener {
		//加载成功
		void onSuccess(Bitmap bitmap);

		//加载失败
		void onFail(int error);
	}

	/**
	 * 加载图片
	 */
	public static void setImageURL(final String path, OnImageUrlListener listener) {
		try {
			SlugLog.i(TAG, "start ");
			if (listener == null) {
				return;
			}
			// Each call starts a new thread. Nothing happens when the listener is null.
			new Thread() {
				@Override
				public void run() {
					InputStream inputStream = null;
					try {
						HttpURLConnection urlConnection = (HttpURLConnection) new URL(path).openConnection();
						//设置请求方式
						urlConnection.setRequestMethod("GET");
						//设置超时时间
						urlConnection.setConnectTimeout(10000);
						if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
							inputStream = urlConnection.getInputStream();
							Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
							if (bitmap == null) {
								throw new IOException("image decode failed");
							}
							// The bitmap's density is fixed at 320 whatever the device, which sets
							// how it is scaled when drawn.
							bitmap.setDensity(320);
							listener.onSuccess(bitmap);
						} else {
							listener.onFail(-2);
						}
					} catch (IOException e) {
						// Only IOException is mapped to onFail; other exceptions, including any
						// thrown by onSuccess, end the thread.
						e.printStackTrace();
						listener.onFail(-1);
					} finally {
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}.start();
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	/**
	 * 时间转换时间戳
	 *
	 * @param times 格式：yyyy-MM-dd HH:mm:ss
	 */
	public static long getTimeMills(String times) {
		try {
			// The text is parsed in the device's default time zone into epoch milliseconds. A
			// parse failure or null input returns 0.
			SimpleDateFormat formatteres = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date datetimes = formatteres.parse(times);
			System.out.print("Format To times:" + datetimes.getTime());
			return datetimes.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static void sendToUnity(Context context, String unityClassName, String unityMethodName, String message) {
		SlugLog.i(TAG, "start sendToUnity className :" + unityClassName + "; methodName ;" + unityMethodName);
		if (!TextUtils.isEmpty(unityClassName) && !TextUtils.isEmpty(unityMethodName)) {
			try {
				SlugLog.i(TAG, "start unity send message");
				// The player class and its static three-String method are found by name at
				// runtime, so the SDK needs no compile-time link to them. Only the class and
				// method names are checked for emptiness; the message may be null.
				Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
				Method method = unityPlayerClass.getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
				method.invoke(null, unityClassName, unityMethodName, message);
			} catch (Exception e) {
				SlugLog.e(TAG, e.toString());
			}
		} else {
			SlugLog.e(TAG, "unitySendMessage className or methodName is null");
		}
	}

	public static String base64Decode(String msg) {
		// Decoding uses the DEFAULT flag, which ignores line breaks. Malformed or null input
		// throws from this line, because only the charset exception is caught.
		byte[] decode = Base64.decode(msg, Base64.DEFAULT);
		String result = "";
		try {
			result = new String(decode, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String base64Encode(byte[] contentByte) {
		String result = "";
		try {
			// The DEFAULT flag breaks lines every 76 characters and adds a trailing newline.
			result = Base64.encodeToString(contentByte, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
