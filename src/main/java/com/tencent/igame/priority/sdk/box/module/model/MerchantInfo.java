package com.tencent.igame.priority.sdk.box.module.model;

/**
 * The venue (merchant) a box belongs to.
 */
public class MerchantInfo {

    private String merchantId;

    private String netBarAccount;

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getNetBarAccount() {
        return netBarAccount;
    }

    public void setNetBarAccount(String netBarAccount) {
        this.netBarAccount = netBarAccount;
    }
}
