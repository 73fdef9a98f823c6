package com.tencent.igame.priority.sdk.common.model;

/**
 * A token as the server issues it: typeName is the token, typeCode its expiry in seconds and
 * stateName the auth (wash) url.
 */
public class ConfigInfo {

    private String typeName;

    private int typeCode;

    private String stateName;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }
}
