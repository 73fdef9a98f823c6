/*
 * Stand-in for the maker's Midas payment SDK (com.tencent.midas.api.request): buying goods through
 * the token url the game's server issued.
 */
package com.tencent.midas.api.request;

public class APMidasGoodsRequest extends APMidasBaseRequest {
    public int tokenType;
    public String goodsTokenUrl;

    @Override
    public String toString() {
        return super.toString() + "{tokenType=" + tokenType + ", goodsTokenUrl=" + goodsTokenUrl + "}";
    }
}
