/*
 * Stand-in for the Kuaishou open SDK's web-page card (com.kwai.opensdk.sdk.model.socialshare.KwaiWebpageObject).
 */
package com.kwai.opensdk.sdk.model.socialshare;

import android.os.Bundle;

public class KwaiWebpageObject implements KwaiMediaMessage.IMediaObject {
    public String webpageUrl;

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putString("kwai_sdk.webpage_url", webpageUrl);
    }
}
