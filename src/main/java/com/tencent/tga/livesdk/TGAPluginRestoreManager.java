/*
 * Holds one pending plugin launch and replays it later. save keeps a token and position only when
 * the position equals Configs.UNITY_TO_POP; Integer.MIN_VALUE means nothing is pending.
 * restoreFromInstall and restoreFromRequest each set a flag, in either order. restore fires the
 * saved request through TGAPluginManagerUtil.firePlugin only once both flags are set.
 */
package com.tencent.tga.livesdk;

import com.loopj.android.tgahttp.Configs.Configs;
import com.ryg.utils.LOG;
import com.tencent.tga.livesdk.uitl.NoDoubleClickUtils;
import com.tencent.tga.livesdk.uitl.TGAPluginConstant;

/**
 * 插件恢复管理
 */
public final class TGAPluginRestoreManager {

    private TGAPluginRestoreManager() {
    }

    private static final String TAG = TGAPluginConstant.TGA_LOG_PREFIX + "TGAPluginRestoreManager";

    /**
     * Holder idiom: the class loader creates the instance on the first getInstance call.
     */
    private static class InstanceHolder {
        static TGAPluginRestoreManager INSTANCE = new TGAPluginRestoreManager();
    }

    public static TGAPluginRestoreManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private int mLastPosition = Integer.MIN_VALUE;

    private String mLastToken = null;
    /**
     * Set by restoreFromInstall and restoreFromRequest and never cleared in this class, so once
     * both are true, any later restore call fires whatever has been saved.
     */
    private boolean installAvailable;
    private boolean requestAvailable;

    public void save(Integer position, String token) {
        LOG.e(TAG, "save position: " + position);
        // Any other position is dropped without a report. The Integer is unboxed for this
        // comparison.
        if (position != com.loopj.android.tgahttp.Configs.Configs.UNITY_TO_POP) {
            return;
        }
        TGAPluginReportUtils.newBuilder()
                .setPosition(TGAPluginReportUtils.Position.fire_plugin_restore_save)
                .report();
        mLastPosition = position;
        mLastToken = token;
    }

    public void restoreFromInstall() {
        installAvailable = true;
        restore();
    }

    public void restoreFromRequest() {
        requestAvailable = true;
        restore();
    }

    private synchronized void restore() {
        if (mLastPosition == Integer.MIN_VALUE) {
            return;
        }
        if (!installAvailable) {
            LOG.e(TAG, "restore installAvailable is false");
            return;
        }
        if (!requestAvailable) {
            LOG.e(TAG, "restore requestAvailable is false");
            return;
        }
        TGAPluginReportUtils.newBuilder()
                .setPosition(TGAPluginReportUtils.Position.fire_plugin_restore_complete)
                .report();
        LOG.e(TAG, "restore completed");
        NoDoubleClickUtils.initLastClickTime();
        int position = mLastPosition;
        String token = mLastToken;
        // Cleared before firing so the same request is not replayed twice, and a replay that
        // finds the plugin not ready yet is saved again.
        reset();
        TGAPluginManagerUtil.firePlugin(token, position);
    }

    /**
     * Clears only the saved request; both availability flags keep their values.
     */
    public void reset() {
        if (mLastPosition == Integer.MIN_VALUE) {
            return;
        }
        mLastPosition = Integer.MIN_VALUE;
        mLastToken = null;
    }
}
