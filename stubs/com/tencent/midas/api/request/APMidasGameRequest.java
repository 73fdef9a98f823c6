/*
 * Stand-in for the maker's Midas payment SDK (com.tencent.midas.api.request): buying game currency.
 */
package com.tencent.midas.api.request;

public class APMidasGameRequest extends APMidasBaseRequest {
}
