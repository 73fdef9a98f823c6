/*
 * Shares a link (title, description, URL and image URL read from a JSONObject) to QQ or WeChat.
 * The one-argument sendToQQ uses reflection to look for game-platform SDK classes and calls the
 * first API that works, moving on to the next attempt after any exception. The Activity overload
 * builds a Bundle for the Tencent open SDK and posts the share to the UI thread. sendToWeixin
 * downloads a thumbnail on a worker thread and then sends a SendMessageToWX request from the UI
 * thread. Each method catches and logs its exceptions instead of throwing them.
 */
package com.tencent.slugsdk.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class SlugShare {
	private static final String TAG = "SlugShare";

	public static void sendToQQ(JSONObject json) {
		try {
			SlugLog.i(TAG, "start sendToQQ msdk, json:" + json.toString());

			// Unlike the other two methods, this one does not reject scene values other than 1 or
			// 2; such values simply match nothing below.
			int scene = json.getInt("scene"); //1-分享QQ空间,2-分享好友
			String title = json.getString("title");
			String desc = json.getString("desc");
			String url = json.getString("url");
			String imgUrl = json.getString("imgUrl");
			if (SlugUtil.strIsEmpty(imgUrl)) {//imgUrl为空时填空字符串
				imgUrl = "";
			}

			SlugLog.i(TAG, "sceneint:" + scene + ";title:" + title + ";desc:"
					+ desc + ";url:" + url + " ;imageUrl:" + imgUrl);

			// Each SDK version is tried in turn; a failure falls through to the next one
			try {
				SlugLog.i(TAG, "start msdk WGPlatform sendToQQ v3");

				Class<?> enumQQScene = Class.forName("com.tencent.msdk.api.eQQScene");
				Object sceneEnum = null;
				// Constants are matched by a substring of toString() and the loop has no break, so
				// the last match wins; for any other scene, sceneEnum stays null and is passed as
				// null.
				for (Object e : enumQQScene.getEnumConstants()) {
					if ((scene == 1 && e.toString().contains("QQScene_QZone"))||
						(scene == 2 && e.toString().contains("QQScene_Session"))) {
						sceneEnum = e;
					}
				}
				
				Class<?> WGPlatform = Class.forName("com.tencent.msdk.api.WGPlatform");
		        // This inner catch swallows failures from the method lookup or the invoke, so
		        // control falls through to the v5 attempt; the return is reached only after a
		        // successful invoke.
		        try {
		            Method WGSendToQQ = WGPlatform.getDeclaredMethod("WGSendToQQ",
		            		enumQQScene,
		            		String.class, String.class, String.class, String.class, int.class, String.class, String.class);
		            // The int argument is the character count of imgUrl, for example 0 when the
		            // image URL was empty.
		            WGSendToQQ.invoke(null, sceneEnum, title, desc, url, imgUrl, imgUrl.length(),
		            		"", "");
		            return;
		        } catch (Exception e) {
		        }
			} catch (Exception e) {
			}

			try {
				SlugLog.i(TAG, "start msdk WGPlatform sendToQQ v5");

				Class<?> reqInfoClazz = Class.forName("com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo");
				Object reqInfo = reqInfoClazz.newInstance();
				// The FRIEND_REQ_IMG constant is read and copied into the request's type field, so
				// the request is built as an image request whatever the scene.
				Field TypeField = reqInfoClazz.getField("FRIEND_REQ_IMG");
				Field typeField = reqInfoClazz.getField("type");
				typeField.set(reqInfo, TypeField.get(reqInfoClazz));
				reqInfoClazz.getField("title").set(reqInfo, title);
				reqInfoClazz.getField("desc").set (reqInfo, desc);
				reqInfoClazz.getField("thumbPath").set (reqInfo, imgUrl);
				reqInfoClazz.getField("link").set(reqInfo, url);
				reqInfoClazz.getField("imagePath").set(reqInfo, imgUrl);
				// Scene 1 calls share; every other value, including invalid ones, calls
				// sendMessage; the second argument names the QQ channel.
				String methodName = (scene == 1) ? "share" : "sendMessage";

				Class<?> friendClazz = Class.forName("com.tencent.gcloud.msdk.api.friend.MSDKFriend");
				Method sendMessage = friendClazz.getDeclaredMethod(methodName, reqInfoClazz, String.class);
				sendMessage.invoke(null, reqInfo, "QQ");
				return;
			} catch (Exception e) {
			}
			
			try {
				SlugLog.i(TAG, "start msdk WGPlatform sendToQQ v5 pix");

				// Builds the same request as v5 but without imagePath, and loads MSDKFriend from
				// the com.itop package while the request class still comes from
				// com.tencent.gcloud; only this last attempt logs its failure.
				Class<?> reqInfoClazz = Class.forName("com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo");
				Object reqInfo = reqInfoClazz.newInstance();
				Field TypeField = reqInfoClazz.getField("FRIEND_REQ_IMG");
				Field typeField = reqInfoClazz.getField("type");
				typeField.set(reqInfo, TypeField.get(reqInfoClazz));
				reqInfoClazz.getField("title").set(reqInfo, title);
				reqInfoClazz.getField("desc").set (reqInfo, desc);
				reqInfoClazz.getField("thumbPath").set (reqInfo, imgUrl);
				reqInfoClazz.getField("link").set(reqInfo, url);
				String methodName = (scene == 1) ? "share" : "sendMessage";

				Class<?> friendClazz = Class.forName("com.itop.gcloud.msdk.api.friend.MSDKFriend");
				Method sendMessage = friendClazz.getDeclaredMethod(methodName, reqInfoClazz, String.class);
				sendMessage.invoke(null, reqInfo, "QQ");
				return;
			} catch (Exception e) {
				SlugLog.e(TAG, "get pix v5 error : " + e.getMessage());
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}
	
	public static void sendToQQ(JSONObject json, final Activity act) {
		try {
			SlugLog.i(TAG, "start sendToQQ, json:" + json.toString());

			int scene = json.getInt("scene"); //1-分享QQ空间,2-分享好友
			// Invalid scenes stop here, before the app ID is read or any SDK object is created.
			if (scene != 1 && scene != 2) {
				SlugLog.e(TAG, "sendToQQ scene error，scene：" + scene);
				return;
			}
			String qqAppId = SlugConfig.getInstance().getQqAppId();
			String title = json.getString("title");
			String desc = json.getString("desc");
			String url = json.getString("url");
			String imgUrl = json.getString("imgUrl");
			SlugLog.i(TAG, "title:" + title + ";desc:" + desc + ";url:" + url + " ;imageUrl:" + imgUrl);
			
			final Bundle params = new Bundle();
			// QZone takes imageUrl as a string list, which is empty when imgUrl is empty; the
			// friend share takes it as a single string and passes it even when empty.
			if (scene == 1) {
				 ArrayList<String> imageUrl = new ArrayList<String>();  
				 if (!SlugUtil.strIsEmpty(imgUrl)) {  
					 imageUrl.add(imgUrl);
				 }  

		         params.putInt("req_type", 1);
		         params.putString("title", title);
		         params.putString("summary", desc);
		         params.putString("targetUrl", url);
		         params.putStringArrayList("imageUrl", imageUrl);
			} else {
		         params.putInt("req_type", 1);
		         params.putString("title", title);
		         params.putString("summary", desc);
		         params.putString("targetUrl", url);
		         params.putString("imageUrl",imgUrl);
			}
			// The instance is created from the configured QQ app ID; a null result ends the share
			// with only a log entry.
			final Tencent tencent = Tencent.createInstance(qqAppId, act);
			if (tencent == null) {
		        SlugLog.e(TAG, "Tencent.createInstance is null ");
		        return;
			}
			// The share call is posted to the UI thread; the listener ignores every callback, so
			// the caller never learns whether the share succeeded.
			act.runOnUiThread(new Runnable() {
				public void run() {
					IUiListener listener = new IUiListener() {
						@Override
						public void onCancel() {
						}
						@Override
						public void onComplete(Object response) {
						}
						@Override
						public void onError(UiError error) {
						}
						@Override
						public void onWarning(int code) {
						}
					};
					if (scene == 1) {
						tencent.shareToQzone(act, params, listener);
				     } else {
				    	 tencent.shareToQQ(act, params, listener);
				     }
				}
		    }); 

		} catch (Exception e) {
			try {
				SlugLog.e(TAG, e);
			} catch (Exception e2) {
				SlugLog.e(TAG, e2);
			}
		}
	}


	public static void sendToWeixin(JSONObject json, final Activity act) {
		try {
			SlugLog.i(TAG, "start sendToWeixin, json:" + json.toString());

			// Invalid scenes return silently here, without the log line the QQ overload writes.
			final int scene = json.getInt("scene"); //1-分享朋友圈,2-分享好友

			if (scene != 1 && scene != 2) {
				return;
			}

			final String wxAppid = SlugConfig.getInstance().getWxAppId();
			final String title = json.getString("title");
			final String summary = json.getString("desc");
			final String targetUrl = json.getString("url");
			final String imageUrl = json.getString("imgUrl");


			//网络IO操作需要异步执行
			new Thread(new Runnable() {
				public void run() {
					try {
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = targetUrl;
						final WXMediaMessage wxMediaMessage = new WXMediaMessage(webpage);
						wxMediaMessage.mediaObject = webpage;
						wxMediaMessage.title = title;
						wxMediaMessage.description = summary;
						// thumbData stays null when the image URL does not start with http or the
						// download fails, so the share is still sent, just without a thumbnail.
						wxMediaMessage.thumbData = null;

						if (imageUrl != null && imageUrl.toLowerCase().trim().startsWith("http")) {
							try { //压缩图片
								URL url = new URL(imageUrl);
								HttpURLConnection conn = (HttpURLConnection) url.openConnection();
								// Separate 2000 ms limits on connecting and on reading bound how
								// long the worker thread waits before giving up on the thumbnail.
								conn.setConnectTimeout(2000);
								conn.setReadTimeout(2000);  
								InputStream inputStream = null;
								Bitmap bmp;
								try {
									inputStream = conn.getInputStream();
									bmp = BitmapFactory.decodeStream(inputStream);
								} finally {
									if (inputStream != null) {
										inputStream.close();
									}
									conn.disconnect();
								}

								ByteArrayOutputStream output = new ByteArrayOutputStream();
								// If decodeStream returned null, the exception raised here is
								// caught below and the share goes ahead without a thumbnail.
								bmp.compress(Bitmap.CompressFormat.PNG, 100, output);					
								wxMediaMessage.thumbData = output.toByteArray();
								output.close();
								bmp.recycle();
							} catch (Exception e) {
								SlugLog.e(TAG, e);
							}
						}

						//图片、网络IO操作完成，需要在UI线程执行分享微信
						act.runOnUiThread(new Runnable() {
							public void run() {
								SendMessageToWX.Req req = new SendMessageToWX.Req();
								req.transaction = "msdkwebpage";
								req.message = wxMediaMessage;
								// Scene 1 posts to the Moments timeline; scene 2 sends to a chat
								// session.
								req.scene = (scene==1)? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
								// A new API object is created and registered with the configured
								// app ID on every share, just before sendReq.
								IWXAPI iwxapi = WXAPIFactory.createWXAPI(act, wxAppid, false);
								iwxapi.registerApp(wxAppid);
								iwxapi.sendReq(req);
							}
						});

					} catch (Exception e) {
						SlugLog.e(TAG, e);
					}
				}
			}).start();
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

}
