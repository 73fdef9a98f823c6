/*
 * Routes one share request, described by a JSON string, to one of seven senders chosen by its
 * integer "share_type". Each handle method reads its own fields with optString or optInt, so a
 * missing key gives "" or 0 instead of an error, and passes them to the matching Send method. The
 * two WeChat image and mini-program paths build an Open SDK request and send it through a newly
 * created and registered IWXAPI. The QQ paths and the WeChat video path delegate to WGPlatform.
 * Only a malformed JSON string is caught; it is printed and nothing is sent.
 */
package com.tencent.tga.livesdk.uitl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ryg.utils.LOG;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.eQQScene;
import com.tencent.msdk.api.eWechatScene;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityMsdkShareUtils {
	private static String TAG = UnityMsdkShareUtils.class.getSimpleName();

	/**
	 * Values of the JSON "share_type" field that doShare compares against, one handler for each of
	 * 1 through 7.
	 */
	public static int Type_SendToWXWithMiniApp = 1;
	public static int Type_SendToWeixinWithPhoto = 2;
	public static int Type_SendToQQWithPhoto = 3;
	public static int Type_SendToQQ = 4;
	public static int Type_SendToQQWithVideo = 5;
	public static int Type_SendToWeixinWithVideo = 6;
	public static int Type_SendToQQWithMiniApp = 7;

	/**
	 * thumbData is used only by types 1 and 2. A share_type outside 1..7, including a missing key
	 * that optInt reads as 0, matches no branch and does nothing.
	 */
	public static void doShare(Activity mActivity, String jsonString,
			byte[] thumbData) {
		try {
			LOG.e(TAG, "doShare");
			JSONObject jsonObject = new JSONObject(jsonString);
			int shareType = jsonObject.optInt("share_type");
			if (shareType == Type_SendToWXWithMiniApp) {
				handleSendToWXWithMiniApp(mActivity, jsonObject, thumbData);
			} else if (shareType == Type_SendToWeixinWithPhoto) {
				handleSendToWeixinWithPhoto(mActivity, jsonObject, thumbData);
			} else if (shareType == Type_SendToQQWithPhoto) {
				handleSendToQQWithPhoto(jsonObject);
			} else if (shareType == Type_SendToQQ) {
				handleSendToQQ(jsonObject);
			} else if (shareType == Type_SendToQQWithVideo) {
				handleSendToQQWithVideo(jsonObject);
			} else if (shareType == Type_SendToWeixinWithVideo) {
				handleSendToWeixinWithVideo(jsonObject);
			} else if (shareType == Type_SendToQQWithMiniApp) {
				handleSendToQQWithMiniApp(jsonObject);
			}
		} catch (JSONException e) {
			// Only the JSONObject constructor can throw here, because the handlers use opt
			// getters; the stack trace is printed and the share is dropped.
			e.printStackTrace();
		}

	}

	/**
	 * Reads only the appid, title and description; the mini-program id, page path and fallback web
	 * URL are fixed inside SendToWXWithMiniApp.
	 */
	private static void handleSendToWXWithMiniApp(Context context,
			JSONObject jsonObject, byte[] thumbData) {
		LOG.e(TAG, "handleSendToWXWithMiniApp");
		String wxAppid = jsonObject.optString("wxAppid");
		String title = jsonObject.optString("title");
		String description = jsonObject.optString("description");
		SendToWXWithMiniApp(context, wxAppid, title, description, thumbData);
	}

	private static void handleSendToWeixinWithPhoto(Context context,
			JSONObject jsonObject, byte[] thumbData) {
		LOG.e(TAG, "handleSendToWeixinWithPhoto");
		String bitmap_path = jsonObject.optString("bitmap_path");
		// decodeFile returns null for an empty, missing or undecodable path, so a bad
		// "bitmap_path" ends the share here before WeChat is contacted.
		Bitmap bitmap = BitmapFactory.decodeFile(bitmap_path);
		if (bitmap == null) {
			LOG.e(TAG, "bitmap decode failed :" + bitmap_path);
			return;
		}

		LOG.e(TAG, "bitmap sizeW :" + bitmap.getWidth());
		LOG.e(TAG, "bitmap sizeH :" + bitmap.getHeight());

		String wxAppid = jsonObject.optString("wxAppid");
		// The raw value is passed on; SendToWeixinWithPhoto maps 1 to timeline and any other
		// value, including an absent key read as 0, to session.
		int scene = jsonObject.optInt("scene");
		String openid = jsonObject.optString("openid");
		SendToWeixinWithPhoto(context, bitmap, thumbData, wxAppid, scene,
				openid);
	}

	private static void handleSendToQQWithPhoto(JSONObject jsonObject) {
		LOG.e(TAG, "handleSendToQQWithPhoto");

		// scene_type 1 selects QZone; any other value, including an absent key read as 0, keeps
		// the chat session scene. The same mapping is repeated in handleSendToQQ and
		// handleSendToQQWithMiniApp.
		int scene = jsonObject.optInt("scene_type");
		eQQScene qqScene = eQQScene.QQScene_Session;
		if (scene == 1) {
			qqScene = eQQScene.QQScene_QZone;
		}
		String imgPath = jsonObject.optString("imgFilePath");
		SendToQQWithPhoto(qqScene, imgPath);
	}

	private static void handleSendToQQ(JSONObject jsonObject) {
		LOG.e(TAG, "handleSendToQQ");

		int scene = jsonObject.optInt("scene_type");
		eQQScene qqScene = eQQScene.QQScene_Session;
		if (scene == 1) {
			qqScene = eQQScene.QQScene_QZone;
		}

		String title = jsonObject.optString("title");
		String desc = jsonObject.optString("desc");
		String url = jsonObject.optString("url");
		String imgUrl = jsonObject.optString("imgUrl");
		// Forwarded as given; nothing here checks it against the length of imgUrl.
		int imgUrlLen = jsonObject.optInt("imgUrlLen");

		SendToQQ(qqScene, title, desc, url, imgUrl, imgUrlLen);
	}

	private static void handleSendToQQWithMiniApp(JSONObject jsonObject) {
		LOG.e(TAG, "handleSendToQQWithMiniApp");

		int scene = jsonObject.optInt("scene_type");
		eQQScene qqScene = eQQScene.QQScene_Session;
		if (scene == 1) {
			qqScene = eQQScene.QQScene_QZone;
		}

		String title = jsonObject.optString("title");
		String desc = jsonObject.optString("desc");
		String url = jsonObject.optString("url");
		String imgUrl = jsonObject.optString("imgUrl");
		int imgUrlLen = jsonObject.optInt("imgUrlLen");
		// Besides the fields handleSendToQQ reads, this path adds the mini-program appid and page
		// path.
		String miniProgramAppid = jsonObject.optString("miniProgramAppid");
		String miniProgramPath = jsonObject.optString("miniProgramPath");
		SendToQQWithMiniApp(qqScene, title, desc, url, imgUrl, imgUrlLen,
				miniProgramAppid, miniProgramPath);
	}

	private static void handleSendToQQWithVideo(JSONObject jsonObject) {
		LOG.e(TAG, "handleSendToQQWithVideo");

		// The QQ video path takes no scene, only the summary text and a local video path.
		String summary = jsonObject.optString("summary");
		String videoPath = jsonObject.optString("videoPath");
		SendToQQWithVideo(summary, videoPath);
	}

	private static void handleSendToWeixinWithVideo(JSONObject jsonObject) {
		LOG.e(TAG, "handleSendToWeixinWithVideo");

		int sceneType = jsonObject.optInt("scene_type");
		// scene_type 1 selects the WeChat timeline, any other value the chat session.
		eWechatScene wechatScene = eWechatScene.WechatScene_Session;
		if (sceneType == 1) {
			wechatScene = eWechatScene.WechatScene_Timeline;
		}

		String title = jsonObject.optString("title");
		String desc = jsonObject.optString("desc");
		String filePath = jsonObject.optString("filePath");
		String mediaTagName = jsonObject.optString("mediaTagName");
		String mediaAction = jsonObject.optString("mediaAction");
		String mediaExt = jsonObject.optString("mediaExt");
		SendToWeixinWithVideo(wechatScene, title, desc, filePath, mediaTagName,
				mediaAction, mediaExt);
	}

	// no1 Type_SendToWXWithMiniApp
	private static void SendToWXWithMiniApp(Context context, String wxAppid,
			String title, String description, byte[] thumbData) {
		LOG.e(TAG, "SendToWXWithMiniApp");
		WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
		miniProgramObj.webpageUrl = "https://tv.example/h5tv"; // 兼容低版本的网页链接
		miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
		miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";// 小程序原始id
		miniProgramObj.path = "/pages/match/index?from=pvp_tv";// 小程序页面路径

		// The mini-program object becomes the message's media object, while title, description and
		// cover bytes come from the caller.
		WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
		msg.title = title;
		msg.description = description;
		msg.thumbData = thumbData; // 小程序消息封面图片

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction string is returned with WeChat's response; both WeChat senders use the
		// same value, so responses cannot be told apart by it.
		req.transaction = "msdkwebpage";
		req.message = msg;
		// Always sent to a chat session; this path has no scene option.
		req.scene = SendMessageToWX.Req.WXSceneSession;

		// A new IWXAPI is created and registered with the JSON-supplied appid on every send, and
		// registerApp runs before sendReq so the request goes out under that appid.
		IWXAPI api = WXAPIFactory.createWXAPI(context, wxAppid, false);
		api.registerApp(wxAppid);
		api.sendReq(req);
	}

	// no2 Type_SendToWeixinWithPhoto
	private static void SendToWeixinWithPhoto(Context context, Bitmap image,
											  byte[] thumbData, String wxAppid, int scene, String openid) {
		LOG.e(TAG, "SendToWeixinWithPhoto");
		WXImageObject imgObj = new WXImageObject(image);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		msg.thumbData = thumbData;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "msdkwebpage";
		req.message = msg;
		// For example, scene 1 gives WXSceneTimeline, and 0 or 2 give WXSceneSession.
		scene = (1 == scene ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession);
		req.scene = scene;
		// Taken from the JSON "openid" key, so it is "" when the key is absent.
		req.userOpenId = openid;

		IWXAPI api = WXAPIFactory.createWXAPI(context, wxAppid, false);
		api.registerApp(wxAppid);
		api.sendReq(req);
	}

	// no3 Type_SendToQQWithPhoto
	private static void SendToQQWithPhoto(eQQScene scene, String imgFilePath) {
		LOG.e(TAG, "SendToQQWithPhoto");
		WGPlatform.WGSendToQQWithPhoto(scene, imgFilePath);
	}

	// no4 Type_SendToQQ
	private static void SendToQQ(eQQScene scene, String title, String desc,
								 String url, String imgUrl, int imgUrlLen) {
		LOG.e(TAG, "SendToQQ");
		WGPlatform.WGSendToQQ(scene, title, desc, url, imgUrl, imgUrlLen, "",
				"");
	}

	// no7 Type_SendToQQWithMiniApp
	private static void SendToQQWithMiniApp(eQQScene scene, String title,
											String desc, String url, String imgUrl, int imgUrlLen,
											String miniProgramAppid, String miniProgramPath) {
		LOG.e(TAG, "SendToQQWithMiniApp");
		WGPlatform.WGSendToQQWithMiniApp(scene, title, desc, url, imgUrl,
				imgUrlLen, miniProgramAppid, miniProgramPath, 0);
	}

	// no5 Type_SendToQQWithVideo
	private static void SendToQQWithVideo(String summary, String videoPath) {
		LOG.e(TAG, "SendToQQWithVideo");
		WGPlatform.WGSendToQQWithVideo(summary, videoPath);
	}

	// no6 Type_SendToWeixinWithVideo
	private static void SendToWeixinWithVideo(eWechatScene scene, String title,
											  String desc, String filePath, String mediaTagName,
											  String mediaAction, String mediaExt) {
		LOG.e(TAG, "SendToWeixinWithVideo");
		WGPlatform.WGSendToWeixinWithVideo(scene, title, desc, filePath,
				mediaTagName, mediaAction, mediaExt);
	}

}
