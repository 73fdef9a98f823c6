/*
 * Bundles a string return code, a message and a TemplateListData; the constructor sets all three
 * with no checks.
 */
package com.tencent.weishi.gamesdk.core.net.response.template;

public class TemplateWrapper {

    public String retCode;

    public String message;

    public TemplateListData data;

    public TemplateWrapper(String retCode, String message, TemplateListData data) {
        this.retCode = retCode;
        this.message = message;
        this.data = data;
    }
}
