package com.tencent.estv.shadow.common.whitelist;

import java.util.Map;

/**
 * The auth reply: the config values asked for, the user's auth token and the API hosts to use.
 */
public class AuthBean {
    public Map<String, String> config_key;
    public String auth_token;
    public String[] api_ap_list;

    @Override public String toString() {
        return "AuthBean{config_key=" + config_key + ", api_ap_list=" + java.util.Arrays.toString(api_ap_list) + '}';
    }
}
