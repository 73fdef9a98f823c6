/*
 * Single entry point for a load: a listener plus positional string arguments whose meaning each
 * implementation defines.
 */
package com.tencent.weishi.gamesdk.core.model;

import com.tencent.weishi.gamesdk.core.viewmodel.LoadListener;

/**
 * @FileName:IModel
 */

public interface IModel {
    void load(LoadListener listener, String... args);
}
