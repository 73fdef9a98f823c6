package com.tencent.tmgp.wksdk.ks;

import android.content.Intent;
import android.net.Uri;

import com.kwai.opensdk.sdk.model.base.BaseResp;
import com.kwai.opensdk.sdk.model.socialshare.ShowProfile;
import com.kwai.opensdk.sdk.openapi.IKwaiAPIEventListener;
import com.kwai.opensdk.sdk.openapi.IKwaiOpenAPI;
import com.kwai.opensdk.sdk.openapi.KwaiOpenAPI;
import com.tencent.tmgp.wksdk.core.WKPlatform;
import com.tencent.tmgp.wksdk.core.interfaces.IScheme;
import com.tencent.tmgp.wksdk.core.interfaces.WKSchemeManager;
import com.tencent.tmgp.wksdk.core.tools.WKErrors;
import com.tencent.tmgp.wksdk.core.tools.WKLog;
import com.tencent.tmgp.wksdk.core.tools.WKTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快手能力实现类，处理跳转用户主页、视频管理等功能
 */
public class KSAbility implements IScheme {

	/**
	 * Key under which this object registers with WKSchemeManager while a video-manager jump waits
	 * for its back-link intent.
	 */
	public static final int KS_ABILITY_CALLBACK = 1; // 调起快手回调的message

	private static final String KWAI_SCHEME = "kwai://";
	private static final String KSNEBULA_SCHEME = "ksnebula://";
	private static final int KWAI_DEFAULT_VIDEO_COUNT = 20;

	private static final String KWAI_ACTION = "videoselect";
	private static final String KWAI_OPEN_FROM = "callback_mixed_bm_ba_kfptzb_nset_shipinguanli_laqi";
	private static final String KWAI_BACK_LINK = "back_link";

	private static final String KWAI_SELECT_RESULT = "select_result";
	private static final String KWAI_SELECT_VIDEO_SUCCESS = "success";
	private static final String KWAI_SELECT_VIDEO_CANCEL = "cancel";
	private static final String KWAI_SELECT_VIDEO_FAILED = "failed";

	/**
	 * Holds the API instance of the latest jumpUserProfile call. Each jumpUserProfile call
	 * replaces it.
	 */
	private IKwaiOpenAPI mKwaiOpenAPI;

	/**
	 * 跳转用户主页
	 * @param ksOpenId 用户ID
	 * @param extraJson 额外参数，暂时没有用到
	 */
	public void jumpUserProfile(String ksOpenId, String extraJson) {
		WKLog.d("start jumpUserProfile with ksOpenId: " + ksOpenId + ", extraJson: " + extraJson);
		// Fails early with ERROR_INVALID_ARGUMENT in both code slots, because an activity is
		// needed both to build the API object and to send the request.
		if(null == WKPlatform.getActivityCur()) {
			WKLog.d("Activity is null, can't showUserProfile");
			WKTools.OnJumpUserProfileResult(WKErrors.ERROR_INVALID_ARGUMENT, "Activity is null", WKErrors.ERROR_INVALID_ARGUMENT, "Activity is null");
			return;
		}
		String mKSAppId = WKPlatform.getKsAppId();
		// A new API object is created for every call, so its session id and listener belong to
		// this request alone.
		mKwaiOpenAPI = new KwaiOpenAPI(WKPlatform.getActivityCur(), mKSAppId);
		ShowProfile.Req req = new ShowProfile.Req();
		req.sessionId = mKwaiOpenAPI.getOpenAPISessionId();
		req.transaction = "showProfile"; // 用于从快手回调结果时区分对应的请求
		req.setPlatformArray(new String[]{"kwai_app", "nebula_app"}); // 填写支持的平台列表
		req.targetOpenId = ksOpenId; // 填写要查看的用户的ksOpenId
		req.enableOpenStatistics = true; // 是否埋点
		// The listener captures this local rather than the field, so it unregisters from the same
		// API object it was added to even after a later call has replaced mKwaiOpenAPI.
		final IKwaiOpenAPI kwaiOpenAPI = mKwaiOpenAPI;
		mKwaiOpenAPI.addKwaiAPIEventListerer(new IKwaiAPIEventListener() {
			@Override
			public void onRespResult(BaseResp resp) {
				WKLog.d("onJumpUserProfile with errorCode: " + resp.errorCode + ", errorMsg: " + resp.errorMsg);
				// The SDK's response code 1 is treated as success and mapped to ERROR_SUCCESS. Any
				// other value is reported as ERROR_THIRD_ERROR, with the SDK's own code and
				// message in the third-party slots.
				if(resp.errorCode == 1) {
					WKLog.d("onJumpUserProfile with success");
					WKTools.OnJumpUserProfileResult(WKErrors.ERROR_SUCCESS, "success", WKErrors.ERROR_SUCCESS, "success");
				} else {
					WKLog.d("onJumpUserProfile with failed with code: " + resp.errorCode + ", msg: " + resp.errorMsg);
					WKTools.OnJumpUserProfileResult(WKErrors.ERROR_THIRD_ERROR, "third error", resp.errorCode, resp.errorMsg);
				}
				// Removing the listener after the first response keeps later responses on this API
				// object from being reported again.
				kwaiOpenAPI.removeKwaiAPIEventListerer();
			}
		});
		mKwaiOpenAPI.sendReq(req, WKPlatform.getActivityCur());
	}

	/**
	 * 跳转视频管理
	 * @param extraJson 额外参数：select_count：选择的视频数量，ks_open_id：用户ID
	 */
	public void jumpVideoManager(String extraJson) {
		WKLog.d("start jumpVideoManager with extraJson: " + extraJson);
		if(null == WKPlatform.getActivityCur()) {
			WKLog.d("Activity is null, can't jumpVideoManager");
			WKTools.OnJumpVideoManagerResult(WKErrors.ERROR_INVALID_ARGUMENT, "Activity is null", WKErrors.ERROR_INVALID_ARGUMENT, "Activity is null");
			return;
		}

		// 注册视频管理回调消息
		WKSchemeManager.getInstance().addActivityMessage(KS_ABILITY_CALLBACK, this);

		// These defaults hold if parsing fails, so with malformed JSON the open id stays empty and
		// the call ends below with ERROR_INVALID_ARGUMENT. For example, {"ks_open_id":"abc"}
		// yields selectCount 20 and ksOpenId "abc".
		int selectCount = KWAI_DEFAULT_VIDEO_COUNT;
		String ksOpenId = "";
		try {
			JSONObject jsonObject = new JSONObject(extraJson);
			selectCount = jsonObject.optInt("select_count", KWAI_DEFAULT_VIDEO_COUNT);
			ksOpenId = jsonObject.optString("ks_open_id", "");
		} catch (JSONException e) {
			WKLog.e("Failed to parse extraJson: " + e.getMessage() + ", select_count use default value " + KWAI_DEFAULT_VIDEO_COUNT);
		}
		// The registration made above is withdrawn here and on the later failure branches, so no
		// handler is left waiting for a back link.
		if(WKTools.isEmpty(ksOpenId)) {
			WKLog.d("ksOpenId is empty, can't jumpVideoManager");
			WKSchemeManager.getInstance().removeActivityMessage(KS_ABILITY_CALLBACK);
			WKTools.OnJumpVideoManagerResult(WKErrors.ERROR_INVALID_ARGUMENT, "ksOpenId is empty", WKErrors.ERROR_INVALID_ARGUMENT, "ksOpenId is empty");
			return;
		}
		try {
			String mKSAppId = WKPlatform.getKsAppId();
			String nebulaAppId = mKSAppId;

			// 先尝试kwai协议
			Uri kwaiUri = generateUri(KWAI_SCHEME, KWAI_ACTION, mKSAppId, ksOpenId, selectCount);
			// Only a scheme that some installed app can resolve is launched. A successful launch
			// returns with the registration still in place, and the result arrives later through
			// handleIntent.
			if (isSchemeAvailable(kwaiUri)) {
				launchIntent(kwaiUri);
				return;
			}

			// 再尝试ksnebula协议
			Uri nebulaUri = generateUri(KSNEBULA_SCHEME, KWAI_ACTION, nebulaAppId, ksOpenId, selectCount);
			if (isSchemeAvailable(nebulaUri)) {
				launchIntent(nebulaUri);
				return;
			}

			// 都不可用
			WKLog.e("No available scheme found");
			WKSchemeManager.getInstance().removeActivityMessage(KS_ABILITY_CALLBACK);
			WKTools.OnJumpVideoManagerResult(WKErrors.ERROR_THIRD_ERROR, "No available scheme", WKErrors.ERROR_THIRD_ERROR, 
				"Neither kwai:// nor ksnebula:// scheme is available");
		} catch (Exception e) {
			WKLog.d("start jumpVideoManager with exception: " + e.getMessage());
			WKSchemeManager.getInstance().removeActivityMessage(KS_ABILITY_CALLBACK);
			WKTools.OnJumpVideoManagerResult(WKErrors.ERROR_SYSTEM_ERROR, "system error", WKErrors.ERROR_SYSTEM_ERROR, e.getMessage());
		}
	}

	/**
	 * 检查scheme是否可用
	 */
	private boolean isSchemeAvailable(Uri uri) {
		// Returns false when there is no current activity to get a package manager from; otherwise
		// true only if some activity resolves ACTION_VIEW for the URI.
		if (uri == null || WKPlatform.getActivityCur() == null) {
			return false;
		}
		Intent testIntent = new Intent(Intent.ACTION_VIEW, uri);
		return testIntent.resolveActivity(WKPlatform.getActivityCur().getPackageManager()) != null;
	}

	/**
	 * 启动Intent
	 */
	private void launchIntent(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(uri);
		WKLog.d("start jumpVideoManager with intent: " + intent);
		WKPlatform.getActivityCur().startActivity(intent);
	}

	/**
	 * 生成Uri
	 */
	private Uri generateUri(String scheme, String action, String appId, String openId, int selectCount) {
		WKLog.d("generateUri with scheme: " + scheme + 
			", action: " + action + 
			", appId: " + appId + 
			", ksOpenId: " + openId + 
			", selectCount: " + selectCount);

		Uri.Builder builder = Uri.parse(scheme + action).buildUpon();
		builder.appendQueryParameter("appId", appId);
		builder.appendQueryParameter("openId", openId);
		builder.appendQueryParameter("openFrom", KWAI_OPEN_FROM);
		builder.appendQueryParameter(KWAI_BACK_LINK, getJumpVideoCallbackBackLink(appId));
		builder.appendQueryParameter("select_count", String.valueOf(selectCount));
		return builder.build();
	}

	private String getJumpVideoCallbackBackLink(String appId) {
		// The back link embeds the app id, so handleIntent recognises the return only when
		// WKPlatform.getKsAppId() gives the same id as at launch.
		return "tencentwksdk" + appId + "://" + "jump_video_callback"; 
	}

	@Override
	public void handleIntent(Intent intent) {
		// The registration is cleared before any checks, so an intent without data or with an
		// unrelated URI still ends the wait for this jump.
		WKSchemeManager.getInstance().removeActivityMessage(KS_ABILITY_CALLBACK);
		if (intent == null) {
			WKLog.d("handleIntent with null intent");
			return;
		}
		WKLog.d("handleIntent with intent: " + intent);
		Uri data = intent.getData();
		if (data == null) {
			WKLog.d("handleIntent with null scheme");
			return;
		}
		String mKSAppId = WKPlatform.getKsAppId();
		String callbackLink = getJumpVideoCallbackBackLink(mKSAppId);
		// The back link is matched as a substring of the whole URI, so text before or after it
		// does not prevent a match.
		if (data.toString().contains(callbackLink)) {
			handleJumpVideoManagerResult(intent);
		} else {
			WKLog.d("handleIntent with unknown scheme: " + data.toString());
		}
	}

	private void handleJumpVideoManagerResult(Intent intent) {
		if (intent == null) {
			WKLog.d("handleJumpVideoManagerResult with null intent");
			return;
		}
		// The outcome is read from an intent extra, not from the URI query. "success" maps to
		// ERROR_SUCCESS and "cancel" to ERROR_CANCEL. A missing or empty value gives
		// ERROR_INVALID_ARGUMENT, and any other value gives ERROR_THIRD_ERROR with the raw value
		// as the third-party message.
		String selectResult = intent.getStringExtra(KWAI_SELECT_RESULT);
		if(WKTools.isEmpty(selectResult)) {
			WKLog.d("handleJumpVideoManagerResult with null selectResult");
			WKTools.OnJumpVideoManagerResult(WKErrors.ERROR_INVALID_ARGUMENT, "selectResult is null", WKErrors.ERROR_INVALID_ARGUMENT, "selectResult is null");
			return;
		}
		if (selectResult.equals(KWAI_SELECT_VIDEO_SUCCESS)) {
			WKLog.d("handleJumpVideoManagerResult with success");
			WKTools.OnJumpVideoManagerResult(WKErrors.ERROR_SUCCESS, "success", WKErrors.ERROR_SUCCESS, "success");
		} else if (selectResult.equals(KWAI_SELECT_VIDEO_CANCEL)) {
			WKLog.d("handleJumpVideoManagerResult with cancel");
			WKTools.OnJumpVideoManagerResult(WKErrors.ERROR_CANCEL, "cancel", WKErrors.ERROR_CANCEL, "cancel");
		} else {
			WKLog.d("handleJumpVideoManagerResult with failed");
			WKTools.OnJumpVideoManagerResult(WKErrors.ERROR_THIRD_ERROR, "third error", WKErrors.ERROR_THIRD_ERROR, selectResult);
		}
	}
}
