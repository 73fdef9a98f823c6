/*
 * Stand-in for the maker's SuperPlayer SDK (com.tencent.superplayer): the view a player draws into.
 * The SDK's views are Views, so callers cast it to View.
 */
package com.tencent.superplayer.view;

public interface ISPlayerVideoView {
}
