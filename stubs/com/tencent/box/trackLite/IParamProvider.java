/*
 * Stand-in for the maker's event reporting library (com.tencent.box.trackLite): the params that
 * the reporter adds to each event as it is sent.
 */
package com.tencent.box.trackLite;

import java.util.Map;

public interface IParamProvider {
    Map<String, String> getParams();
}
