/*
 * Holder for identifiers (qimeiId, oaid, uid) and gameDiskSize, created only through the nested
 * Builder because the constructor is private, and exposing getters but no setters.
 * CampOpenAPI.setConfig stores it, openCamp refuses to run while it is null, and it is passed to
 * QueryParamsUtils when a link is rewritten.
 */
package com.tencent.gamehelper.open;

public class Config {

    private String qimeiId;
    private String oaid;
    private String uid;
    private String gameDiskSize;

    public String getQimeiId() {
        return qimeiId;
    }

    public String getGameDiskSize() {
        return gameDiskSize;
    }

    public String getOaid() {
        return oaid;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public String toString() {
        return "Config{" +
                "qimeiId='" + qimeiId + '\'' +
                ", oaid='" + oaid + '\'' +
                ", uid='" + uid + '\'' +
                ", gameDiskSize='" + gameDiskSize + '\'' +
                '}';
    }

    private Config(String qimeiId, String oaid, String uid, String gameDiskSize) {
        this.qimeiId = qimeiId;
        this.oaid = oaid;
        this.uid = uid;
        this.gameDiskSize = gameDiskSize;
    }

    /**
     * Each setter returns the builder for chaining; unset fields stay null, and build copies the
     * current values, so one builder can yield several Config objects.
     */
    public static class Builder{
        private String qimeiId;
        private String oaid;
        private String uid;
        private String gameDiskSize;

        public Builder(){

        }

        public Builder setQimeiId(String qimeiId){
            this.qimeiId = qimeiId;
            return this;
        }

        public Builder setOAID(String oaid){
            this.oaid = oaid;
            return this;
        }

        public Builder setUid(String uid){
            this.uid = uid;
            return this;
        }

        public Builder setGameDiskSize(String gameDiskSize){
            this.gameDiskSize = gameDiskSize;
            return this;
        }

        public Config build(){
            return new Config(qimeiId,oaid,uid,gameDiskSize);
        }
    }
}
