package com.tencent.weishi.gamesdk.core.net.response;

/** Base of the server's response models. */
public class BaseDataModel {
}
