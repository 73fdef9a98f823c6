package com.tencent.weishi.gamesdk.core.gametemplate.effectparser;

/**
 * A filter whose time window is cut to the lengths of the video channel and of the movie.
 */
public interface ITimeFixFilter {
    void setVideoChannelDuration(float videoChannelDuration);

    void setMovieDuration(float movieDuration);
}
