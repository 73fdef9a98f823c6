/*
 * Stand-in for the Douyin open SDK's web-page card for a contact
 * (com.bytedance.sdk.open.douyin.model.ContactHtmlObject). "Discription" is the SDK's spelling.
 */
package com.bytedance.sdk.open.douyin.model;

import android.os.Bundle;

public class ContactHtmlObject {
    private String html;
    private String title;
    private String discription;
    private String thumbUrl;

    public void setHtml(String html) {
        this.html = html;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDiscription(String discription) {
        this.discription = discription;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void serialize(Bundle bundle) {
        bundle.putString("douyin_sdk.html.url", html);
        bundle.putString("douyin_sdk.html.title", title);
        bundle.putString("douyin_sdk.html.description", discription);
        bundle.putString("douyin_sdk.html.thumb_url", thumbUrl);
    }
}
