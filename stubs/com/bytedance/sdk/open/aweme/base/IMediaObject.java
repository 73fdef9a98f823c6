/*
 * Stand-in for the Douyin open SDK's shared media (com.bytedance.sdk.open.aweme.base.IMediaObject):
 * each kind writes its paths into the request.
 */
package com.bytedance.sdk.open.aweme.base;

import android.os.Bundle;

public interface IMediaObject {
    String KEY_MEDIA_KIND = "douyin_sdk.media_kind";
    String KEY_MEDIA_PATHS = "douyin_sdk.media_paths";

    void serialize(Bundle bundle);

    /** Whether there is something to share. */
    boolean checkArgs();
}
