/*
 * Response body for the template list request. getData returns the TemplateListData payload, which
 * may be null, in which case toString prints "null".
 */
package com.tencent.weishi.gamesdk.core.net.response.template;

import com.tencent.weishi.gamesdk.core.net.response.BaseDataModel;

public class TemplateListDataModel extends BaseDataModel {
    public int ret;

    public String msg;

    public TemplateListData data;

    public TemplateListData getData() {
        return data;
    }

    @Override
    public String toString() {
        return " TemplateListDataModel " + " msg = " + msg + " ret =  " + ret + " data  = " + (data != null ? data.toString() : "null");
    }
}
