/*
 * Answers feature questions from the mode bits held by BiLinkGameManager, reading the manager at
 * call time so that results follow later mode changes. isHonorEnabled and isLocalNetEnabled also
 * need permission from BiLinkConfig and a flag in the init info. decodeFlagBits splits an int into
 * single bits without touching the manager.
 */
package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.BiLinkInitInfo;
import com.belmeno.mgpa.bilink.game.BiLinkGameManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个单例类，集中管理和提供特定功能的启用状态检查。
 * 这些功能是通过 `BiLinkGameManager` 中的模式位进行控制的。
 */
public final class FeatureFlags {

    /**
     * 唯一的实例。
     */
    public static final FeatureFlags INSTANCE = new FeatureFlags();

    /**
     * 私有构造函数，以防止外部实例化。
     */
    private FeatureFlags() {}

    /**
     * 将一个整数值分解为其组成的标志位列表。
     * 若标志位 1 已设置，则只返回该标志。
     * @param flags 包含标志位的整数。
     * @return 一个包含已设置标志的列表。
     */
    public final List<Integer> decodeFlagBits(int flags) {
        List<Integer> result = new ArrayList<>();
        // Zero and negative values give an empty list, even when a negative int has low bits set.
        if (flags <= 0) return result;
        // Bit 0x01 wins alone: 0x13 returns [1], while 0x16 returns [2, 4, 16]. Bits above 0x10
        // are ignored.
        if ((flags & 0x01) != 0) {
            result.add(0x01);
            return result;
        }
        if ((flags & 0x02) != 0) {
            result.add(0x02);
        }
        if ((flags & 0x04) != 0) {
            result.add(0x04);
        }
        if ((flags & 0x08) != 0) {
            result.add(0x08);
        }
        if ((flags & 0x10) != 0) {
            result.add(0x10);
        }
        return result;
    }

    /**
     * 检查标志位 2 是否启用。
     * @return 如果启用则为 true。
     */
    public final boolean isFlagTwoEnabled() {
        return BiLinkGameManager.INSTANCE.isModeEnabled(2);
    }

    /**
     * 检查荣耀功能是否启用。
     * 此功能需要同时满足多个条件：模式标志启用、设备支持、配置允许、初始化信息允许。
     * @return 如果荣耀功能启用则为 true。
     */
    public final boolean isHonorEnabled() {
        BiLinkGameManager gameManager = BiLinkGameManager.INSTANCE;
        // The conditions are checked in order and stop at the first false, so the manufacturer and
        // the config are not queried when mode 8 is off.
        if (!gameManager.isModeEnabled(8) || !DeviceInfo.isHonorDevice() || !BiLinkConfig.isAllowExtendConnectMode()) {
            return false;
        }
        // Missing init info means disabled, even when every other condition holds.
        BiLinkInitInfo initInfo = gameManager.getInitInfo();
        return initInfo != null && initInfo.enableHonor;
    }

    /**
     * 检查局域网网络功能是否启用。
     * 此功能需要同时满足多个条件：模式标志启用、配置允许、初始化信息允许。
     * @return 如果局域网网络功能启用则为 true。
     */
    public final boolean isLocalNetEnabled() {
        BiLinkGameManager gameManager = BiLinkGameManager.INSTANCE;
        if (!gameManager.isModeEnabled(0x10) || !BiLinkConfig.isAllowLocalnetConnectMode()) {
            return false;
        }
        BiLinkInitInfo initInfo = gameManager.getInitInfo();
        return initInfo != null && initInfo.enableLocalNet;
    }

    /**
     * 检查标志位 4 是否启用。
     * @return 如果启用则为 true。
     */
    public final boolean isFlagFourEnabled() {
        return BiLinkGameManager.INSTANCE.isModeEnabled(4);
    }

    /**
     * 检查是否有任何主要功能标志（标志位 2、8 或 1）被启用。
     * @return 如果任何一个主要功能标志被启用则为 true。
     */
    public final boolean isAnyFlagEnabled() {
        BiLinkGameManager gameManager = BiLinkGameManager.INSTANCE;
        // Modes 4 and 0x10 do not count here.
        return gameManager.isModeEnabled(2) || gameManager.isModeEnabled(8) || gameManager.isModeEnabled(1);
    }

    /**
     * 检查标志位 1 是否启用。
     * @return 如果启用则为 true。
     */
    public final boolean isFlagOneEnabled() {
        return BiLinkGameManager.INSTANCE.isModeEnabled(1);
    }
}
