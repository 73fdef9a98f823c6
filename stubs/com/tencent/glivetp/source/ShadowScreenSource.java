/*
 * Stand-in for ScreenSource's natives in the push library libGLiveTP (not rebuilt), as a Robolectric
 * shadow: it records the open result and latches each new screen frame at once
 * (onScreenUpdateFrame), keeping the frames it is handed.
 */
package com.tencent.glivetp.source;

import android.util.Log;

import com.tencent.glivetp.MediaFrame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;

@Implements(ScreenSource.class)
public class ShadowScreenSource {
    private static final String TAG = "GLiveTP";

    @RealObject
    private ScreenSource source;

    private final List<Integer> openResults = new ArrayList<>();
    private final List<Long> frameTextures = new ArrayList<>();
    private MediaFrame lastFrame;

    @Implementation
    protected void _notifyScreenOpenCallback(int errorCode, String errorMsg) {
        Log.i(TAG, "screen open " + errorCode + " " + errorMsg);
        openResults.add(errorCode);
    }

    @Implementation
    protected void _notifyScreenFrameUpdate() {
        source.onScreenUpdateFrame();
    }

    @Implementation
    protected void _onScreenTextureUpdate(MediaFrame frame) {
        frameTextures.add(frame.getTextureId());
        lastFrame = frame;
    }

    /** Each open result, 0 for success or the error code, in order. */
    public List<Integer> getOpenResults() {
        return openResults;
    }

    /** The texture of each frame handed over. */
    public List<Long> getFrameTextures() {
        return frameTextures;
    }

    public MediaFrame getLastFrame() {
        return lastFrame;
    }
}
