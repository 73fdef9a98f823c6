/*
 * Stand-in for the maker's Midas payment SDK (com.tencent.midas.api.request): what a payment asks
 * for. toString names the fields that say what is bought and by whom (no keys).
 */
package com.tencent.midas.api.request;

public class APMidasBaseRequest {
    public String openId;
    public String openKey;
    public String offerId;
    public String zoneId;
    public String sessionType;
    public String sessionId;
    public String pf;
    public String pfKey;
    public String acctType;
    public String saveValue;
    public boolean isCanChange;
    public String reserv;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{openId=" + openId + ", offerId=" + offerId + ", zoneId=" + zoneId
                + ", pf=" + pf + ", sessionType=" + sessionType + ", sessionId=" + sessionId + ", acctType=" + acctType
                + ", saveValue=" + saveValue + ", isCanChange=" + isCanChange + ", reserv=" + reserv + "}";
    }
}
