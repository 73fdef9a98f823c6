/*
 * Shows or hides a live traffic tile layer on the map and keeps it fresh through a
 * self-rescheduling Handler task. Enabling adds a traffic tile overlay without disk caching and
 * posts a task that asks the map to refresh, then reposts itself every 60 seconds. Disabling
 * removes the overlay and stops that loop.
 */
package com.tencent.mapsdk.rastercore.tile;

import android.os.Handler;

import com.tencent.mapsdk.raster.model.TileOverlayOptions;
import com.tencent.mapsdk.rastercore.map.TileLogBuffers;
import com.tencent.mapsdk.rastercore.overlay.tile.TileOverlay;
import com.tencent.mapsdk.rastercore.tile.provider.TileProviderFactory;

/**
 * 实时路况图层
 */
public final class TrafficOverlay {
    private Handler handler;

    /**
     * 实时线程类
     */
    private RefreshTask refreshTask;

    private TileLogBuffers map;

    /**
     * TileOverlay
     */
    private TileOverlay tileOverlay;
    /**
     * 路况图层z-index
     */
    private float zIndex;

    private boolean enabled;

    public TrafficOverlay(TileLogBuffers NewQmap) {
        this.enabled = false;
        this.zIndex = 0;
        // The Handler binds to the constructing thread's Looper, so refresh runs happen on that
        // thread.
        this.handler = new Handler();
        this.map = NewQmap;
    }

    /**
     * 设置当前地图显示实时路况
     *
     * @param enabled - true：显示；false：不显示
     */
    public final void setTrafficEnabled(boolean enabled) {
        // Enabling twice is a no-op, so a second overlay and a duplicate refresh loop are never
        // created.
        if (enabled && this.enabled && this.tileOverlay != null) {
            return;
        }
        if (enabled) {
            final TileOverlayOptions tileOverlayOptions = (new TileOverlayOptions()).tileProvider(TileProviderFactory.create(this.map, MapTile.MapSource.TRAFFIC)).diskCacheEnabled(false).visible(true).zIndex(this.zIndex);
            this.tileOverlay = this.map.getOverlayManager().addTileOverlay(tileOverlayOptions);

            this.refreshTask = new RefreshTask(60000);
            // The first refresh runs as soon as the handler processes it, and later runs follow
            // every 60 seconds.
            this.handler.post(this.refreshTask);
        } else {
            if (this.tileOverlay == null) {
                // Disabling when nothing was shown returns early and leaves the enabled flag
                // unchanged.
                return;
            }
            this.tileOverlay.remove();
            this.tileOverlay = null;
            // Both steps are needed: cancel stops a run already in progress from rescheduling, and
            // removeCallbacks drops a pending delayed run.
            this.refreshTask.cancel(false);
            this.handler.removeCallbacks(this.refreshTask);
            this.refreshTask = null;
        }

        this.enabled = enabled;
    }

    /**
     * 判断当前是否显示实时路况
     */
    public final boolean isTrafficEnabled() {
        return this.enabled;
    }

    /**
     * 实时请求
     */
    final class RefreshTask implements Runnable {
        private TrafficOverlay outer = TrafficOverlay.this;
        private boolean enabled;
        /**
         * Delay in milliseconds before the next refresh; the constructor sets it to 60000.
         */
        private int refreshTime;

        public RefreshTask(int refreshTime) {
            this.enabled = true;
            this.refreshTime = 60000;
        }

        public final void cancel(boolean value) {
            this.enabled = false;
        }

        @Override
        public final void run() {
            this.outer.map.refresh(false, false);
            // The flag is checked after refreshing, so a run already executing during cancel still
            // refreshes once but does not repost.
            if (this.enabled) {
                this.outer.handler.postDelayed(this, (long) this.refreshTime);
            }
        }
    }
}
