/*
 * Bridges a web page shown in the X5 WebView to native Android features for the hosting activity.
 * A page calls window.prompt with a JSON message. Its "method" name is looked up in METHODS, and
 * the index picks a handler whose string result goes back through JsPromptResult.confirm. Messages
 * that match no method, or that fail while being parsed or dispatched, fall back to an ordinary
 * prompt dialog. The host activity must forward onActivityResult here, so that the callback stored
 * when a file chooser was opened receives the picked file. Video requests go to the VideoManager
 * built in the constructor, which getVideoManager also exposes.
 */
package com.tencent.slugsdk.stable.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.minprogram.SlugMiniProgramActivity;
import com.tencent.slugsdk.shortvideo.ShortVideoConfig;
import com.tencent.slugsdk.shortvideo.ShortVideoView;
import com.tencent.slugsdk.util.SlugDevice;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNetWork;
import com.tencent.slugsdk.util.SlugNotchScreen;
import com.tencent.slugsdk.util.SlugShare;
import com.tencent.slugsdk.util.SlugUtil;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SlugWebChromeClient extends WebChromeClient{
	// 日志TAG
	private static final String TAG = "SlugWebChromeClient";
	
	// 网页可调用的原生方法数组
	private static final String[] METHODS = {"default", "isAndroid", "getAccountType", "addShortcut", "getDeviceInfo",
		"getNetworkType", "closeWebview", "isPlatformInstalled", "sendToQQ", "sendToWeixinWithUrl", "hideUi", "showUi", "encrypt", "decrypt",
		"sendToGame", "supportVideoPlayer", "fullScreenPlay", "customPlay", "resizeCustomPlayer", "hideVideoPlayer",
		"hasNotchScreen", "hadInstalled", "openMiniProgram", "openShortVideo", "unitySendMessage", "getNotchHeight", "navigateToMiniProgram" };
	
	// 对话框标题
	private static final String TITLE = "提示";
	
	// 安装快捷方式广播
	private static final String INTENT_INSTALLSHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	// 文件选择器标题
	private static final String INTENT_CHOOSEFILES = "Choose files";
	
	// 快捷方式是否允许重复 Key
	private static final String KEY_DUPLICATE = "duplicate";
	
	// 文件选择类型
	private static final String INTENT_TYPE = "*/*";

	// 活动外壳
	private Activity ctx;
	// 游戏主布局类
	private SlugLayout layout;
	// 上下文内容
	private Context context;
	// 5.0以下选择文件回调
	private ValueCallback<Uri> uploadFile;
	// 5.0以上选择文件回调
	private ValueCallback<Uri[]> filePathCallback;
	// 处理视频操作管理类
	private VideoManager videoManager;
	
	// 在请求文件是设置回调请求
	private static final int FILE_CHOOSER_ANDROID4 = 110;
	/**
	 * These request codes come back through onActivityResult and decide which stored chooser
	 * callback gets the result, so they must differ from any other request code the host activity
	 * ctx uses.
	 */
	private static final int FILE_CHOOSER_ANDROID5 = 111;
	
	/**
	 * 构造方法
	 * @param ctx	活动外壳
	 * @param layout 游戏主布局类
	 * @param magin 底部需要预留的空间
	 * @param context 上下文环境
	 */
	public SlugWebChromeClient(Activity ctx,SlugLayout layout,int magin,Context context) {
		// The three fields are assigned before the VideoManager is built, so if building it
		// throws, only that failure is logged and videoManager stays null; each video handler
		// below checks for null before using it.
		try {
			this.ctx = ctx;
			this.layout = layout;
			this.context = context;
			videoManager = VideoManager.getVideManager(ctx,layout,magin);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}
	
	/**
	 * May return null when the constructor failed to build the manager.
	 */
	public VideoManager getVideoManager() {
		return videoManager;
	}
	
	@Override  
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		try {
			// Only ERROR-level console messages are logged, with their source and line; all
			// messages are then passed on to the superclass, whose result is returned.
			if(ConsoleMessage.MessageLevel.ERROR == consoleMessage.messageLevel()) {
				SlugLog.e(TAG, "--Exception--:"+consoleMessage.message() + " -- from line "
	                     + consoleMessage.lineNumber() + " of "
	                     + consoleMessage.sourceId());
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return super.onConsoleMessage(consoleMessage);
	}
	
	@Override  
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		try {
			// The dialog is built on the WebView's own context and cannot be cancelled, so the
			// page's alert() stays blocked until OK calls result.confirm().
			AlertDialog.Builder localBuilder = new AlertDialog.Builder(view.getContext());
			localBuilder.setTitle(TITLE)
	        .setMessage(message)
	        .setPositiveButton(android.R.string.ok,
	                new AlertDialog.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which){
	                    result.confirm();
	                }
	            })
	        .setCancelable(false).create().show();
			localBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                }
            });
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		// Returning true tells the WebView that this client handled the alert, so no default
		// dialog is shown.
		return true;
	}

	@Override  
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		try {
			// OK calls result.confirm() and the neutral Cancel button calls result.cancel(), which
			// makes the page's confirm() return true or false.
			AlertDialog.Builder localBuilder = new AlertDialog.Builder(view.getContext());
			localBuilder.setTitle(TITLE)
	        .setMessage(message)
	        .setPositiveButton(android.R.string.ok,
	                new AlertDialog.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which){
	                    result.confirm();
	                }
	            })
	        .setNeutralButton(android.R.string.cancel,
	                new AlertDialog.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which){
	                    result.cancel();
	                }
	            })
	        .setCancelable(false).create().show();
			localBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                }
            });
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return true;
	}
	
	/**
	 * 获取指定方法对应的索引
	 * @param method 指定方法
	 * @return 返回索引值
	 */
	private int getMethodIndex(String method) {
		// Linear scan over METHODS, with the first exact match winning. For example
		// "getNetworkType" yields 5, and an unknown or misspelled name yields 0, the "default"
		// slot.
		try {
			for(int i = 0; i < METHODS.length; i++) {
				if(METHODS[i].equals(method))
					return i;
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return 0;
	}
	
	@Override  
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,final JsPromptResult result) {
		try {
			// Runs for every prompt, including plain ones that end in the fallback dialog.
			LoadingView.cancel();
			// The message must be a JSON object with a string "method". Otherwise a JSONException
			// lands in the catch and control falls through to the plain prompt dialog. For example
			// {"method":"getNetworkType"} maps to index 5, and the network type string is
			// confirmed back to the page. Each matched case returns at once, so the fallback
			// dialog is never shown for it.
			JSONObject json = new JSONObject(message);
			switch(getMethodIndex(json.getString("method"))) {
				case 1: result.confirm(promptIsAndroid(json)); return true; // 是否是Android
				case 2: result.confirm(promptGetLoginAccountPlatformType(json)); return true; // 获取登录平台
				case 3: result.confirm(promptAddShortcut(json)); return true; // 添加快捷方式
				case 4: result.confirm(promptGetDeviceInfo(json)); return true; // 获取设备描述
				case 5: result.confirm(promptGetNetworkType(json)); return true; // 获取网络类型
				case 6: result.confirm(promptCloseWebview(json)); return true; // 关闭WebView
				case 7: result.confirm(promptIsInstalledApp(json)); return true; // 是否安装应用
				case 8: result.confirm(promptSendToQQ(json)); return true; // 分享到QQ
				case 9: result.confirm(promptSendToWeixin(json)); return true; // 分享到微信
				case 10: result.confirm(promptHideBackButton(json)); return true; // 隐藏返回按钮
				case 11: result.confirm(promptShowBackButton(json)); return true; // 显示返回按钮
				case 12: result.confirm(promptEncrypt(json)); return true; // 本地加密
				case 13: result.confirm(promptDecrypt(json)); return true; // 本地解密
				case 14: result.confirm(promptOpenActivity(json)); return true;	//原生跳转原生
				case 15: result.confirm(promptIsSupportVideoPlayer(json)); return true;	//是否支持视频播放
				case 16: result.confirm(promptFullScreenPlayVideo(json)); return true;	//进入播放界面
				case 17: result.confirm(promptPlayVideo(json)); return true;	//进入播放界面
				case 18: result.confirm(promptResizeVideo(json)); return true;	//重置视频播放布局
				case 19: result.confirm(promptHideVideo(json)); return true;	//隐藏视频播放
				case 20: result.confirm(promptIsNotchScreen(json)); return true;	//是否是刘海屏
				case 21: result.confirm(promptHadInstalled(json)); return true;	//应用是否安装
				case 22: result.confirm(promptOpenMiniProgram(json)); return true;	//打开小程序
				case 23: result.confirm(promptOpenShortVideo(json)); return true;	//短视频播放start
				case 24: result.confirm(promptUnitySendMessage(json)); return true;	//unity接收方消息
				case 25: result.confirm(promptGetNotchHeight(json)); return true;	//刘海屏安全距离
				case 26: result.confirm(promptNavigateToMiniProgram(json)); return true; // 小程序跳转方法
				// Only index 0 reaches here, because every other index of METHODS has its own
				// case.
				default: break;
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		// Fallback prompt: an EditText prefilled with defaultValue. OK confirms with the typed
		// text and Cancel cancels, so the page's prompt() returns the text or null.
		try {
			final EditText editText = new EditText(view.getContext());  
		    editText.setSingleLine();  
		    editText.setText(defaultValue);  
		    AlertDialog.Builder localBuilder = new AlertDialog.Builder(view.getContext());
			localBuilder.setTitle(TITLE)
	        .setMessage(message)
	        .setView(editText)
	        .setPositiveButton(android.R.string.ok,
	                new AlertDialog.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which){
	                    result.confirm(editText.getText().toString());  
	                }
	            })
	        .setNeutralButton(android.R.string.cancel,
	                new AlertDialog.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which){
	                    result.cancel();
	                }
	            })
	        .setCancelable(false).create().show();
			localBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                }
            });
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return true;
	}
	
	/**
	 * WebView平台默认返回为Android
	 * @param json 预留接口
	 * @return 返回平台id 1: Android
	 */
	private String promptIsAndroid(JSONObject json) {
		// Always answers "1", whatever the message holds.
		return String.valueOf(1);
	}
	
	/**
	 * 获取应用登录账号平台类型
	 * @param json 预留接口
	 * @return 返回登录平台类型
	 */
	private String promptGetLoginAccountPlatformType(JSONObject json) {
		try {
			// Gives the configured login platform type as a decimal string, or null if reading the
			// config throws.
			int platForm = SlugConfig.getInstance().getLoginPlatformType();
			SlugLog.i(TAG, "getInstance:"+SlugConfig.getInstance()+"");
			SlugLog.i(TAG, "platForm:"+platForm+"");
			return String.valueOf(platForm);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
			return null;
		}
	}
	
	/**
	 * 创建快捷方式
	 * @param json 参数列表
	 * @return 是否创建成功 0: 已开始创建 1: 参数错误或失败
	 */
	private String promptAddShortcut(JSONObject json) {
		// Answers "0" as soon as the background download has been started, not when the shortcut
		// exists. A missing key makes getString throw and the catch answers "1"; an empty name,
		// imgUrl or url also answers "1".
		String result = String.valueOf(0);
		try {
			final String name = json.getString("name");
			final String imgUrl = json.getString("imgUrl");
			final String link = json.getString("url");
			if (name == null || "".equals(name))return String.valueOf(1);
			if (imgUrl == null || "".equals(imgUrl))return String.valueOf(1);
			if (link == null || "".equals(link))return String.valueOf(1);
			
			// The icon download runs on a new thread, off the thread that called onJsPrompt.
			// Failures there are only logged, because the page has already received its answer.
			new Thread(new Runnable() {
			      public void run() {
			    	try {
			    		URL url = new URL(imgUrl);
						HttpURLConnection conn = (HttpURLConnection)url.openConnection();
						Bitmap bmp;
						try {
							// Allows 10 seconds to connect and 40 seconds to read the image.
							conn.setConnectTimeout(10000);
							conn.setReadTimeout(40000);
							InputStream inputStream = conn.getInputStream();
							// The nested finally blocks close the stream and disconnect even when
							// decoding throws.
							try {
								bmp = BitmapFactory.decodeStream(inputStream); 
							} finally {
								inputStream.close();
							}
						} finally {
							conn.disconnect();
						}
						// The shortcut's launch intent carries only the page link as its data; the
						// broadcast sets the duplicate flag to false, the shortcut name, and the
						// decoded bitmap as the icon.
						Intent shortcutintent = new Intent();
						shortcutintent.setData(Uri.parse(link));
						Intent intent = new Intent(INTENT_INSTALLSHORTCUT);
						intent.putExtra(KEY_DUPLICATE, false);
						intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
						intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bmp);
						intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutintent);
						ctx.sendBroadcast(intent);
					} catch (Exception e) {
						SlugLog.e(TAG, e);
					}
			      }
			}).start();
		} catch (Exception e) {
			SlugLog.e(TAG, e);
			result = String.valueOf(1);
		}
		return result;
	}
	
	/**
	 * 获取设备描述信息
	 * @param json 预留接口
	 * @return 返回设备描述信息
	 */
	private String promptGetDeviceInfo(JSONObject json) {
		try {
			// Delegates to SlugDevice and answers null if that throws.
			return SlugDevice.getDeviceInfo(ctx);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
			return null;
		}
	}
	
	/**
	 * 获取设备网络类型
	 * @param json 预留接口
	 * @return 返回网络类型
	 */
	private String promptGetNetworkType(JSONObject json) {
		try {
			// Delegates to SlugNetWork and answers null if that throws.
			return SlugNetWork.getNetworkType(ctx);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
			return null;
		}
	}
		
	/**
	 * 关闭WebView活动
	 * @param json 预留接口
	 * @return 是否执行成功 0: false 1: true
	 */
	private String promptCloseWebview(JSONObject json) {
		// ctx.finish() only requests that the hosting activity close, so "1" means the request was
		// made without an exception, and the page still receives that answer.
		String result = String.valueOf(0);
		try {
			SlugLog.i(TAG, "start promptCloseWebview");
			ctx.finish();
			result = String.valueOf(1);
		} catch (Exception e) {
			result = String.valueOf(0);
			SlugLog.e(TAG, e);
		}
		return result;
	}
	
	/**
	 * 判断是否安装了微信或QQ
	 * @param json 参数列表
	 * key platformType 平台ID 1：微信 2：QQ
	 * @return 是否安装了微信或QQ
	 */
	private String promptIsInstalledApp(JSONObject json) {
		// platformType 1 asks isWxInstalled and 2 asks isQqInstalled. Any other value, or a
		// missing key, keeps "0". For example, {"platformType":2} answers "1" only when
		// isQqInstalled is true.
		String result = "0";
		try {
			int platformType = json.getInt("platformType");
			if (platformType == 1) {
				result = SlugConfig.getInstance().isWxInstalled()?"1":"0";
			} else if (platformType == 2) {
				result = SlugConfig.getInstance().isQqInstalled()?"1":"0";
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return result;
	}
	
	/**
	 * WebView调用原生分享到QQ接口
	 * @param json 参数列表
	 * @return 固定返回0
	 */
	private String promptSendToQQ(JSONObject json) {
		try {
			SlugLog.i(TAG, "start promptSendToQQ");
			// The whole message object is handed to SlugShare, and "0" is answered whatever the
			// share does.
			SlugShare.sendToQQ(json);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return String.valueOf(0);
	}
	
	/**
	 * WebView调用原生分享到微信接口
	 * @param json 参数列表
	 * @return 固定返回0
	 */
	private String promptSendToWeixin(JSONObject json) {
		try {
			SlugLog.i(TAG, "start promptSendToWeixin");
			// Like promptSendToQQ, but the activity is passed along too; the answer is always "0".
			SlugShare.sendToWeixin(json, ctx);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return String.valueOf(0);
	}
	
	/**
	 * 隐藏原生关闭Webview按钮
	 * @param json 预留接口
	 * @return 固定返回0
	 */
	private String promptHideBackButton(JSONObject json) {
		try {
			// Calls a static hide on BackButton; no instance or layout is involved.
			BackButton.hide();
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return String.valueOf(0);
	}
	
	/**
	 * 显示原生关闭Webview按钮
	 * @param json 预留接口
	 * @return 固定返回0
	 */
	private String promptShowBackButton(JSONObject json) {
		try {
			// Counterpart of promptHideBackButton, calling the static show.
			BackButton.show();
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return String.valueOf(0);
	}
	
	/**
	 * 本地加密
	 * @param json 参数列表
	 * key data 需要加密的源文件
	 * key key 加密所需key值
	 * @return 返回加密后结果
	 */
	private String promptEncrypt(JSONObject json) {
		try {
			// Both "data" and "key" are required. If either is missing, or SlugUtil throws, the
			// string "0" is answered in place of a result.
			String data = json.getString("data");
			String key = json.getString("key");
			return SlugUtil.Encrypt(data, key);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return String.valueOf(0);
	}
	
	/**
	 * 本地解密
	 * @param json 参数列表
	 * key data 需要解密的源文件
	 * key key 解密所需key值
	 * @return 返回解密后结果
	 */
	private String promptDecrypt(JSONObject json) {
		try {
			// Same contract as promptEncrypt, with SlugUtil.Decrypt.
			String data = json.getString("data");
			String key = json.getString("key");
			return SlugUtil.Decrypt(data, key);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return String.valueOf(0);
	}	
	
	/**
	 * 原生跳原生
	 * @param json 参数列表
	 * key data 传给目标页面的路由信息
	 * @return 固定返回0
	 */
	private String promptOpenActivity(JSONObject json) {
		try {
			SlugLog.d("initJumpClassget", ""+SlugConfig.getInstance());
			// The target activity class name comes from SlugConfig. If it is not configured,
			// nothing happens and "0" is answered.
			String jumpClass = SlugConfig.getInstance().getJumpClassName();
			if(jumpClass == null || "".equals(jumpClass)){
				return String.valueOf(0);
			}
			String msg = json.getString("data");
			// A blank "data" string also stops here, so only a non-blank route reaches the next
			// activity.
			if(msg == null || msg.trim().length() == 0){
				return String.valueOf(0);
			}
			// The class is loaded by name, so a wrong configured name throws
			// ClassNotFoundException into the catch. On success the route goes in the "routeInfo"
			// extra and this activity is finished, so the page closes while the answer is still
			// "0".
			Intent it = new Intent(ctx, Class.forName(jumpClass));
			it.putExtra("routeInfo", msg);
			ctx.startActivity(it);
			ctx.finish();
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return String.valueOf(0);
	}
	
	
	/*
	 * 是否支持视频播放
	 * param json 参数列表
	 * return 视频是否支持播放 0: false 1: true
	 */
	private String promptIsSupportVideoPlayer(JSONObject json) {
		// Answers "1" only when the manager exists and reports support.
		try {
			if(videoManager == null)
				return String.valueOf(0);
			return videoManager.isSupport()?String.valueOf(1):String.valueOf(0);
		} catch (Exception e) {
			SlugLog.e(TAG, e);	
		}
		return String.valueOf(0);
	}
	
	/*
	 * 全屏播放视频
	 * param json 参数列表
	 * return 是否成功调用播放 0: false 1: true
	 */
	private String promptFullScreenPlayVideo(JSONObject json) {
		try {
			if(json == null || videoManager == null)
				return String.valueOf(0);
			// "vid" is required, and a missing key throws and answers "0". "title" is optional and
			// defaults to "". The manager gets fixed arguments 0, 0, -1, -1 and true, unlike
			// promptPlayVideo, which passes page coordinates and false.
			String vid = json.getString("vid");
			if(vid == null || "".equals(vid))
				return String.valueOf(0);
			String title = json.optString("title", "");
			if(title == null)
				title = "";
			return videoManager.play(vid, title, 0, 0, -1, -1, true)?String.valueOf(1):String.valueOf(0);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return String.valueOf(0);
	}
	
	/*
	 * 自定义播放视频
	 * param json 参数列表
	 * return 是否成功调用播放 0: false 1: true
	 */
	private String promptPlayVideo(JSONObject json) {
		try {
			if(json == null || videoManager == null)
				return String.valueOf(0);
			// Unlike the full-screen call, "title" is required here, and so are integer left, top,
			// width and height. Any missing or non-integer value answers "0". For example
			// {"vid":"v1","title":"","left":0,"top":100,"width":360,"height":200} passes those
			// four numbers straight to play.
			String vid = json.getString("vid");
			if(vid == null || "".equals(vid))
				return String.valueOf(0);
			String title = json.getString("title");
			if(title == null)
				title = "";
			int left = json.getInt("left");
			int top = json.getInt("top");
			int width = json.getInt("width");
			int height = json.getInt("height");
			return videoManager.play(vid, title, left, top, width, height, false)?String.valueOf(1):String.valueOf(0);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return String.valueOf(0);
	}

	/*
	 * 调整正在播放视频的布局
	 * param json 参数列表
	 * return 是否成功调整 0: false 1: true
	 */
	private String promptResizeVideo(JSONObject json) {
		try {
			if(json == null || videoManager == null)
				return String.valueOf(0);
			// Takes the same four integer keys as promptPlayVideo but no vid, and answers the
			// manager's resize result as "1" or "0".
			int left = json.getInt("left");
			int top = json.getInt("top");
			int width = json.getInt("width");
			int height = json.getInt("height");
			return videoManager.resize(left, top, width, height)?String.valueOf(1):String.valueOf(0);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return String.valueOf(0);
	}
	
	/*
	 * 隐藏播放器
	 * param json 参数列表
	 * return 固定返回0
	 */
	private String promptHideVideo(JSONObject json) {
		try {
			// Answers "0" both when the player was finished and when there was no manager, so the
			// page cannot tell the two apart.
			if(videoManager != null)
				videoManager.finish();
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return String.valueOf(0);
	}
	
	/*
	 * 判断设备是否是刘海屏
	 * param json 参数列表
	 * return 是否是刘海屏 0: false 1: true
	 */
	private String promptIsNotchScreen(JSONObject json) {
		try {
			// Asks the game layout rather than SlugNotchScreen. A null layout or any exception
			// answers "0".
			return layout.isNotchScreen()?String.valueOf(1):String.valueOf(0);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
			return String.valueOf(0);
		}		
	}
	
	/**
	 * 判断应用是否安装
	 * @param json 参数列表
	 * key urlScheme 需要检查是否安装的应用
	 * @return 是否成功 0: false 1: true
	 */
	private String promptHadInstalled(JSONObject json) {
		try {
			// "urlScheme" is required; a missing key answers "0".
			String urlScheme = json.getString("urlScheme");
			return checkUrlScheme(urlScheme)?String.valueOf(1):String.valueOf(0);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
			return String.valueOf(0);
		}	
	}
	
	/**
	 * 是否安装指定app
	 * @param urlScheme 应用的urlScheme
	 * @return 是否安装指定app
	 */
	private boolean checkUrlScheme(String urlScheme) {
		 try {
			// An empty or null scheme answers false without querying the PackageManager.
			if (urlScheme == null || urlScheme.equals("")) { 
			      return false; 
			} 
			Uri uri = Uri.parse(urlScheme); 
			// Installation is judged by whether any activity resolves an ACTION_VIEW intent for
			// the URI. For example, a scheme registered by an installed app gives a non-empty list
			// and true. Any exception also answers false.
			Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
			PackageManager pm = ctx.getPackageManager();
			List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, 0); 
			return resolveInfo.isEmpty() ? false : true; 
		} catch (Exception e) {
			SlugLog.e(TAG, "checkUrlScheme:"+e.getMessage());
			return false;
		}
	} 
	
	/*
	 * 打开小程序
	 * @param json 参数列表
	 * return 固定返回0
	 */
	private String promptOpenMiniProgram(JSONObject json) {
		try {
			// Needs "id" and "path" in the message, along with an installed WeChat client and a
			// configured app id. If any of these is missing or empty, the values are logged and
			// "0" is answered; the answer is also "0" after a request is sent.
			String userName = json.getString("id");
			String path = json.getString("path");
			boolean isInstall = SlugConfig.getInstance().isWxInstalled();
			String appId = SlugConfig.getInstance().getWxAppId();
			if(!isInstall || !SlugUtil.strNotEmpty(appId) || !SlugUtil.strNotEmpty(userName) || !SlugUtil.strNotEmpty(path)){
				SlugLog.e(TAG, "openMiniProgram failed 参数:"+isInstall+"|"+appId+"|"+userName+"|"+path);
				return String.valueOf(0);
			}
			IWXAPI WXapi = WXAPIFactory.createWXAPI(ctx,appId);
			
			WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();  
			req.userName = userName; // 填小程序原始id  
			req.path = path;                  //拉起小程序页面的可带参路径
			// 通过反射设置小程序版本类型
			try { 
			      Field miniprogramType = req.getClass().getDeclaredField("miniprogramType");  
			      miniprogramType.set(req, 0); 
		    } catch (Exception e) {
		    	SlugLog.e(TAG, "miniprogramType error"+e.getMessage());
		    }
			WXapi.sendReq(req);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}	
		return String.valueOf(0);
	}
	
	/**
	 * 短视频播放start命令
	 * @param json 参数列表
	 * @return 是否成功 0: false 1: true
	 */
	private String promptOpenShortVideo(JSONObject json) {
		try {
			SlugLog.i(TAG, json.toString());
			json.optString("game");
			// Only "loginStatus" is required and must be non-empty; "id" and "tag" come from
			// optString, which gives "" when a key is absent.
			String loginStatus = json.getString("loginStatus");
			String id = json.optString("id");
			String tag = json.optString("tag");
			
			if(loginStatus == null || loginStatus.equals("")){
				return String.valueOf(0);
			}
			
			ShortVideoConfig config = new ShortVideoConfig(context);
			config.setLoginStatus(loginStatus);
			config.setShareId(id);
			config.setShareTag(tag);
			// The short video view is added over the game layout's root view, filling it with
			// MATCH_PARENT in both directions, and "1" is answered once it is attached.
			ShortVideoView shortVideoView = ShortVideoView.getShortVideoView(context, layout.getView(), ctx);
			shortVideoView.setBackgroundColor(SlugUtil.HextoColor("#ff000000"));
			RelativeLayout.LayoutParams mParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT ,RelativeLayout.LayoutParams.MATCH_PARENT);
			layout.getView().addView(shortVideoView, mParam);
			
			return String.valueOf(1);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}	
		return String.valueOf(0);
	}

	/**
	 * unity接收网页消息
	 * @param json 参数列表
	 * @return 是否成功 0: false 1: true
	 */
	private String promptUnitySendMessage(JSONObject json) {
		try {
			SlugLog.i(TAG, json.toString());
			// All three keys are required. Empty gameObjectName or methodName answers "0" and
			// leaves the activity open.
			String gameObjectName = json.getString("gameObjectName");
			String methodName = json.getString("methodName");
			String message = json.getString("message");
			
			if(SlugUtil.strIsEmpty(gameObjectName) || SlugUtil.strIsEmpty(methodName)){
				SlugLog.i(TAG, "promptUnitySendMessage gameObjectName:" + gameObjectName + ";methodName:" + methodName);
				return String.valueOf(0);
			}
			// 关闭webview
			ctx.finish();
			UnityPlayer.UnitySendMessage(gameObjectName, methodName, message);
			
			return String.valueOf(1);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}	
		return String.valueOf(0);
	
	}

	// 获取刘海屏高度
	private String promptGetNotchHeight(JSONObject jsonObject){
		try {
			SlugLog.i(TAG, "start promptGetNotchHeight");
			// Uses SlugNotchScreen directly with the activity. It answers the height as a decimal
			// string on notch screens, and "0" otherwise or on an exception.
			if(SlugNotchScreen.isNotchScreen(ctx)){
				return "" + SlugNotchScreen.getNotchHeight(ctx);
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return String.valueOf(0);

	}
	
	// 小程序跳转方法
	private String promptNavigateToMiniProgram(JSONObject jsonObject){
		try {
			SlugLog.i(TAG, "start promptNavigateToMiniProgram");
			String appId = jsonObject.getString("appId");
			String path = jsonObject.getString("path");
			String url = "";
			if (path == null || path.startsWith("/")) {
				url = "https://" + appId + path;
			} else {
				url = "https://" + appId + "/" + path;
			}
			// The appId must consist only of lowercase ASCII letters and digits. This is checked
			// after the URL is built, and a mismatch answers "0" before any activity starts.
			boolean isMatch = Pattern.matches("^[0-9a-z]+$", appId);
			if (!isMatch) {
				SlugLog.e("SlugWebChromeClient", "appId 错误，appId：" + appId);
				return String.valueOf(0);
			}
			SlugLog.i("SlugWebChromeClient", "url:" + url);
			// 跳转到小程序页面
			Intent intent = new Intent();
			intent.putExtra("url", url);
			// SlugMiniProgramActivity receives the URL in the "url" extra.
			intent.setClass(ctx, SlugMiniProgramActivity.class);
			ctx.startActivity(intent);
			Resources mResources = ctx.getResources();
			String packageName = ctx.getPackageName();
			// Animation ids are looked up by name at runtime. getIdentifier returns 0 for a
			// missing resource, and overridePendingTransition treats 0 as no animation.
			int anim1 = mResources.getIdentifier("slugsdk_translate_up", "anim", packageName);
			int anim2 = mResources.getIdentifier("slugsdk_translate_none", "anim", packageName);
			ctx.overridePendingTransition(anim1, anim2);
			return String.valueOf(1);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return String.valueOf(0);
	}
	
	/**
	 * 启动文件上传
	 */
	private void startActivityForResult(int flag) {
		try {
			// Opens the system picker for any openable content of any MIME type. The flag becomes
			// the request code that the host activity must hand back to onActivityResult here.
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		    i.addCategory(Intent.CATEGORY_OPENABLE);
		    i.setType(INTENT_TYPE);
		    ctx.startActivityForResult(Intent.createChooser(i, INTENT_CHOOSEFILES), flag);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}
	
	/**
	 * 文件选择返回结果
	 * @param requestCode 请求码
	 * @param resultCode 返回码
	 * @param intent 会话内容
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// For each request code, a missing stored callback returns early. A Uri is read only when
		// the intent is non-null and resultCode is RESULT_OK; otherwise null is delivered, which
		// still completes the page's pending request as a cancel. Clearing the callback afterwards
		// keeps a later result from being delivered twice.
		Uri result = null;
		switch(requestCode) {
			case FILE_CHOOSER_ANDROID4:{
				try {
					if(uploadFile == null)
						return;
					if (intent != null) {
			            if (resultCode == Activity.RESULT_OK) {
			                result = intent.getData();		                
			            }
			        }
					uploadFile.onReceiveValue(result);
					uploadFile = null;
				} catch (Exception e) {
					SlugLog.e(TAG, e);
				}	
				
				break;
			}
			case FILE_CHOOSER_ANDROID5: {
				try {
					if(filePathCallback == null)
						return;
					if (intent != null) {
			            if (resultCode == Activity.RESULT_OK) {
			                // Only the single Uri from getData is read, so the array handed back
			                // holds at most one entry.
			                result = intent.getData();
			            }
			        }
					if(result == null){
						filePathCallback.onReceiveValue(null);
					} else 
						filePathCallback.onReceiveValue(new Uri[] {result});
					filePathCallback = null;
				} catch (Exception e) {
					SlugLog.e(TAG, e);
				}
				break;
			}
			default:
				break;
		}
	}
	
	@Override
	public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String captureType) {  
		try {
			// A new request replaces any callback still waiting, and only the latest one receives
			// the next result.
			this.uploadFile = uploadFile;
			startActivityForResult(FILE_CHOOSER_ANDROID4);
		} catch (Exception e) {
			SlugLog.e(TAG, e);	
		}
	}
	
	@Override
	public boolean onShowFileChooser(WebView webView,
			ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
		try {
			// Returning true tells the WebView that the chooser is handled and its callback will
			// be invoked later, from onActivityResult.
			this.filePathCallback = filePathCallback;
			startActivityForResult(FILE_CHOOSER_ANDROID5);
		} catch (Exception e) {
			SlugLog.e(TAG, e);		
		}
		return true;
	}

	/**
	 * 屏幕旋转接口调用
	 * @param orientation 屏幕旋转状态
	 */
	public void onOrientationChanged(int orientation) {
		// Has no @Override; the host calls it with the new orientation, which is forwarded to the
		// manager when one exists.
		try {
			if(videoManager != null)
				videoManager.orienChanged(orientation);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}
	
}
