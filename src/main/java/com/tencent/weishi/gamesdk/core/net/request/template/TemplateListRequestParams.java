package com.tencent.weishi.gamesdk.core.net.request.template;

/** Body of the template-list request. */
public class TemplateListRequestParams {
    public String storyId;

    public TemplateListRequestParams(String storyId) {
        this.storyId = storyId;
    }

    @Override
    public String toString() {
        return "TemplateListRequestParams{storyId=" + storyId + "}";
    }
}
