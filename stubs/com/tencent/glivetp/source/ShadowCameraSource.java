/*
 * Stand-in for CameraSource's natives in the push library libGLiveTP (not rebuilt), as a Robolectric
 * shadow: each passes what the camera reports on to the pusher that opened the source
 * (ShadowIPusherImpl), which latches each new frame at once and takes the frame it is handed.
 */
package com.tencent.glivetp.source;

import com.tencent.glivetp.MediaFrame;
import com.tencent.glivetp.ShadowIPusherImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(CameraSource.class)
public class ShadowCameraSource {
    @RealObject
    private CameraSource source;

    private ShadowIPusherImpl owner() {
        ShadowIPusherImpl owner = ShadowIPusherImpl.owners.get(source);
        if (owner == null) {
            throw new IllegalStateException("camera source without a pusher");
        }
        return owner;
    }

    @Implementation
    protected void _onTextureUpdate(MediaFrame frame) {
        owner().onVideoFrame(frame);
    }

    @Implementation
    protected void _notifyCameraOpenCallback(int errorCode, String errorMsg) {
        owner().onCameraOpened(errorCode, errorMsg);
    }

    @Implementation
    protected void _notifyCameraRealPreviewSize(int width, int height) {
        owner().onCameraPreviewSize(width, height);
    }

    @Implementation
    protected void _notifyFrameUpdate() {
        owner().onCameraFrameAvailable(source);
    }
}
