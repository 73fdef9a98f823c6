package com.tencent.igame.priority.sdk.common.transport;

import com.tencent.igame.priority.sdk.common.g.crypto.DigestUtil;
import com.tencent.igame.priority.sdk.common.logging.PrivilegeLog;
import com.tencent.igame.priority.sdk.common.task.TaskResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the venue box over TCP. One line of JSON goes out,
 * {"name":keyName,"type":requestType,"data":request,"sign":md5(request + signKey)}, and the box
 * answers with one line that parseResponse reads. A box that cannot be reached gives 34, an
 * empty answer 33 and a JSON error 36.
 */
public abstract class BaseTcpRequest {

    private final String keyName;

    private final String signKey;

    private int requestType;

    private int timeout = 2000;

    public BaseTcpRequest(String keyName, String signKey) {
        this.keyName = keyName;
        this.signKey = signKey;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * The port a subclass connects to.
     */
    protected abstract int getServerPort();

    protected abstract TaskResult parseResponse(String response) throws JSONException;

    protected abstract String buildRequest() throws JSONException;

    /**
     * Tries the address up to tries times and returns the first answer or the last failure.
     */
    public TaskResult request(int tries, InetSocketAddress address) {
        TaskResult result = new TaskResult(34, "");
        for (int i = 0; i < tries; i++) {
            try (Socket socket = new Socket()) {
                socket.connect(address, timeout);
                socket.setSoTimeout(timeout);
                String data = buildRequest();
                JSONObject frame = new JSONObject();
                frame.put("name", keyName);
                frame.put("type", requestType);
                frame.put("data", data);
                frame.put("sign", DigestUtil.hexDigest(data + signKey));
                OutputStream out = socket.getOutputStream();
                out.write((frame.toString() + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
                return line == null ? new TaskResult(33, "") : parseResponse(line);
            } catch (IOException e) {
                PrivilegeLog.logException(e);
                result = new TaskResult(34, "");
            } catch (JSONException e) {
                PrivilegeLog.logException(e);
                return new TaskResult(36, "");
            }
        }
        return result;
    }
}
