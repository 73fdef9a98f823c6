/*
 * Stand-in for the Kuaishou open SDK's message card (com.kwai.opensdk.sdk.model.socialshare.KwaiMediaMessage).
 */
package com.kwai.opensdk.sdk.model.socialshare;

import android.os.Bundle;

public class KwaiMediaMessage {
    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public interface IMediaObject {
        void toBundle(Bundle bundle);
    }

    public void toBundle(Bundle bundle) {
        if (mediaObject != null) {
            mediaObject.toBundle(bundle);
        }
        bundle.putString("kwai_sdk.title", title);
        bundle.putString("kwai_sdk.description", description);
        bundle.putByteArray("kwai_sdk.thumb", thumbData);
    }
}
