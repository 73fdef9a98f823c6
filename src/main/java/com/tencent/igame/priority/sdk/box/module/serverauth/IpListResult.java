/*
 * Result of the server lookup: the TaskResult code and message plus the list of box addresses
 * parsed from the response, with a readable form for logs.
 */
package com.tencent.igame.priority.sdk.box.module.serverauth;

import com.tencent.igame.priority.sdk.box.module.model.ServerAddress;
import com.tencent.igame.priority.sdk.common.task.TaskResult;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 网吧鉴权时，服务器返回数据
 *
 */
public class IpListResult extends TaskResult {

    private List ipList;

    public IpListResult() {
        super();
    }

    /**
     * Creates an empty list on first access when none was set, so callers never receive null; that
     * list is then kept and returned on later calls.
     */
    public List getIpList() {
        if (ipList == null) {
            ipList = new ArrayList<ServerAddress>();
        }
        return ipList;
    }

    public void setIpList(List ipList) {
        this.ipList = ipList;
    }

    @Override
    public String toString() {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(super.toString());
        if (ipList != null && ipList.size() > 0) {
            sBuilder.append(" [IP List]=");
            // Entries are cast to ServerAddress, so the list must hold only that type; null
            // entries are skipped.
            for (Object item : ipList) {
                ServerAddress address = (ServerAddress) item;
                if (address != null) {
                    sBuilder.append(address.toString());
                    sBuilder.append(";");
                }
            }
        }
        return sBuilder.toString();
    }
}
