package com.tencent.igame.priority.sdk.box.module.model;

/**
 * A box address from the lookup: IP and port.
 */
public class ServerAddress {

    private String ip;

    private int port;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public String toString() {
        return ip + ":" + port;
    }
}
