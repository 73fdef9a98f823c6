package com.tencent.grobot.nb.model;

/**
 * One stored chat message: its time and its content as the page saved it.
 */
public class NBStoreModel {
    public long timestamp;
    public String value;
}
