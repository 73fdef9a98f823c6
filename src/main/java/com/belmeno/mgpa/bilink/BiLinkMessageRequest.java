/*
 * Holds one message to send as plain public fields, and turns a request into a JSON object and
 * back. That JSON has four keys, with the bytes carried as Base64 without line wraps.
 * `contentLength` always comes from the byte array in the three-argument constructor, while retry
 * fields are left to the sending side.
 */
package com.belmeno.mgpa.bilink;

import android.util.Base64;

import org.json.JSONObject;

/**
 * 消息发送请求
 */
public class BiLinkMessageRequest {
    /**
     * 消息id,业务内部自定义,用于反馈标注是哪条消息发送结果
     */
    public int contentId;
    /**
     * messageRequest表示同一个消息的不同报文，需要设置相同的innerId
     */
    public int innerId;
    /**
     * 重发次数
     */
    public int resendCount;
    /**
     * 重试前的开始时刻(毫秒)，外部无需设置,内部逻辑处理
     */
    public long firstTimestamp;
    /**
     * 消息类型:0:str,1:bin
     */
    public int contentType;
    /**
     * 消息体
     */
    public byte[] contentBytes;
    /**
     * 消息长度，外部无需设置,内部逻辑处理
     */
    public int contentLength;

    /**
     * Json To MessageRequest
     *
     * @param jsonStr json
     * @return request request
     */
    public static BiLinkMessageRequest jsonToMessageRequest(String jsonStr) {
        // Returns null if the text is not valid JSON or decoding throws. A missing `contentBytes`
        // key decodes to an empty array, and missing numbers become 0.
        BiLinkMessageRequest request = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            int contentId = jsonObject.optInt("contentId", 0);
            int innerId = jsonObject.optInt("innerId", 0);
            int type = jsonObject.optInt("contentType", 0);
            String base64Bytes = jsonObject.optString("contentBytes", "");
            byte[] contentBytes = Base64.decode(base64Bytes, Base64.NO_WRAP);
            request = new BiLinkMessageRequest(contentId, type, contentBytes);
            // Only `innerId` is copied after construction; `resendCount` and `firstTimestamp` are
            // not in the JSON and stay 0.
            request.innerId = innerId;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * message request to json
     *
     * @param request request
     * @return json
     */
    public static String messageRequestToJson(BiLinkMessageRequest request) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Writes the same four keys that `jsonToMessageRequest` reads, so a round trip keeps
            // only `contentId`, `innerId`, `contentType` and the bytes.
            jsonObject.put("contentId", request.contentId);
            jsonObject.put("innerId", request.innerId);
            jsonObject.put("contentType", request.contentType);
            jsonObject.put("contentBytes", Base64.encodeToString(request.contentBytes, Base64.NO_WRAP));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public String toString() {
        // Prints the bytes decoded as text in the default charset, even for binary content.
        return "BiLinkMessageRequest{" +
                "contentId=" + contentId +
                ", contentBytes=" + (contentBytes == null ? "null" : new String(contentBytes)) +
                ", contentLength=" + contentLength +
                '}';
    }

    /**
     * The length is fixed from the array at construction and is not updated if the array field is
     * replaced later.
     */
    public BiLinkMessageRequest(int contentId, int type, byte[] contentBytes) {
        this.contentId = contentId;
        this.contentType = type;
        this.contentBytes = contentBytes;
        this.contentLength = contentBytes.length;
    }

    /**
     * Leaves every field at zero or null, including `contentLength`.
     */
    public BiLinkMessageRequest() {
    }
}
