/*
 * Stand-in for the Douyin open SDK's profile card (com.bytedance.sdk.open.aweme.openprofile.openmodel.OpenProfileModel).
 */
package com.bytedance.sdk.open.aweme.openprofile.openmodel;

import java.util.ArrayList;
import java.util.List;

public class OpenProfileModel {
    public int errCode;
    public String errMsg;
    public int subErrCode;
    public String subErrMsg;
    public BaseInfo baseInfo = new BaseInfo();
    public List<OpenVideoInfo> openVideoInfos = new ArrayList<>();

    public static class BaseInfo {
        public String nickName;
        public String avatar;
        public String uniqueId;
        public String signature;
        public long fanCount;
        public long videoDiggCount;
        public boolean isSecret;
        public boolean hasSetCustomVideo;
        /** How the card shows, as the host set it. */
        public String showType;
        public int customVideoCount;
        /** The id of the card's cover video, as the host set it. */
        public String authCardVideo;
        /** Whether the card holds more videos than it shows. */
        public boolean isViewMore;
    }
}
