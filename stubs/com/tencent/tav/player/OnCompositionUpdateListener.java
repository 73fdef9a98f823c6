/* Stand-in for TAV's composition-update callback (the maker's player is not rebuilt). */
package com.tencent.tav.player;

public interface OnCompositionUpdateListener {
    void onUpdated(Player player, boolean success);
}
