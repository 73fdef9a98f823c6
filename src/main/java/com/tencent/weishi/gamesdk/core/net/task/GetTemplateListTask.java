/*
 * Serializes the template list parameters to JSON through createParams, then passes the body to
 * the HttpRequestManager singleton and returns its Call for a TemplateListDataModel. A null
 * argument sends a null body.
 */
package com.tencent.weishi.gamesdk.core.net.task;

import com.tencent.weishi.gamesdk.core.net.HttpRequestManager;
import com.tencent.weishi.gamesdk.core.net.request.template.TemplateListRequestParams;
import com.tencent.weishi.gamesdk.core.net.response.template.TemplateListDataModel;

import retrofit2.Call;

public class GetTemplateListTask extends BaseTask<TemplateListDataModel, TemplateListRequestParams> {

    @Override
    public Call<TemplateListDataModel> post(TemplateListRequestParams templateListRequestParams) {
        return HttpRequestManager.getInstance().getTemplateList(createParams(templateListRequestParams));
    }
}
