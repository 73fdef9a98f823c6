/*
 * Serializable holder for a peer device's identity, versions, free space, connection details and
 * two bit-flag fields. enableContentFun and isEnableContentFun read and write only bit 0 of
 * funEnableFlag. toString prints every field except msgDataVersion.
 */
package com.belmeno.mgpa.bilink;

import java.io.Serializable;

public class PeerDeviceVersionInfo implements Serializable {
    /**
     * 设备nickname
     */
    public String nickName;
    /**
     * 设备名称
     */
    public String deviceName;
    /**
     * 大版本号
     */
    public String programVersion;
    /**
     * 小版本号
     */
    public String sourceVersion;
    /**
     * 扩展数据
     */
    public String extraData;
    /**
     * 剩余空间
     */
    public long remainingSpace;
    /**
     * uuid
     */
    public String uuid;
    /**
     * 消息数据版本
     */
    public int msgDataVersion;

    /**
     * 连接Id
     */
    public String connectionID;

    /**
     * 上次的传输信息
     */
    public String lastTransferInfo;

    public String deviceSign;

    /**
     * 功能开关，按位表示
     * [0] - 是否开启内容相关的功能
     */
    public int funEnableFlag = 0;

    /**
     * 内容消息传递支持标记，按位表示
     */
    public int contentSupport = 0;

    /**
     * Every field keeps its Java default, so both flag fields start at 0 and the content functions
     * start disabled.
     */
    public PeerDeviceVersionInfo() {
    }

    /**
     * 开启（关闭）内容相关的功能
     *
     * @param enable 是否开启（关闭）
     */
    public void enableContentFun(boolean enable) {
        if (enable) {
            // OR sets bit 0 and keeps the other bits, so flags 0b110 become 0b111.
            this.funEnableFlag = this.funEnableFlag | 1;
        } else {
            // Clears bit 0 and leaves every other flag bit as it was.
            this.funEnableFlag = this.funEnableFlag & ~1;
        }
    }

    /**
     * 是否开启内容相关的功能
     *
     * @return 是否开启（关闭）
     */
    public boolean isEnableContentFun() {
        // Masks bit 0 alone, so 0b111 and 0b001 both report enabled and 0b110 reports disabled.
        return (this.funEnableFlag & 1) == 1;
    }

    @Override
    public String toString() {
        // Null string fields print as null inside the quotes, for example nickName='null'.
        return "PeerDeviceVersionInfo"
                + "{"
                + "nickName='"
                + nickName
                + '\''
                + ", deviceName='"
                + deviceName
                + '\''
                + ", programVersion='"
                + programVersion
                + '\''
                + ", sourceVersion='"
                + sourceVersion
                + '\''
                + ", extraData='"
                + extraData
                + '\''
                + ", remainingSpace="
                + remainingSpace
                + ", uuid='"
                + uuid
                + '\''
                + ", connectionID='"
                + connectionID
                + '\''
                + ", lastTransferInfo='"
                + lastTransferInfo
                + '\''
                + ", deviceSign='"
                + deviceSign
                + '\''
                + ", funEnableFlag="
                + funEnableFlag
                + ", contentSupport="
                + contentSupport
                + '}';
    }
}
