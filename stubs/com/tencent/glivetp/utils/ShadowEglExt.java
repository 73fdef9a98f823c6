/*
 * Stand-in for EglExt's natives in the push library libGLiveTP (not rebuilt), as a Robolectric
 * shadow. An EGLImage is a handle kept here with what it wraps: a conversion gives a new nonzero
 * handle, or 0 (no image) when there is no display, context or source; destroying gives true once
 * for each live handle of that display.
 */
package com.tencent.glivetp.utils;

import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(EglExt.class)
public class ShadowEglExt {
    private static final Map<Long, String> images = new HashMap<>();
    private static final Map<Long, Long> imageDisplays = new HashMap<>();
    private static long nextHandle = 0x1000;

    private static synchronized long create(long display, long context, boolean source, String what) {
        if (display == 0 || context == 0 || !source) {
            return 0;
        }
        long handle = nextHandle++;
        images.put(handle, what);
        imageDisplays.put(handle, display);
        return handle;
    }

    /** What a live EGLImage handle wraps ("GL_TEXTURE_2D 3" ...), or null. */
    public static synchronized String describe(long eglImage) {
        return images.get(eglImage);
    }

    @Implementation
    protected long _ConvertGLTextureToEGL(long display, long context, long textureId) {
        return create(display, context, textureId > 0, "GL_TEXTURE_2D " + textureId);
    }

    @Implementation
    protected long _ConvertOESTextureToEGL(long display, long context, long textureId) {
        return create(display, context, textureId > 0, "TEXTURE_EXTERNAL_OES " + textureId);
    }

    @Implementation
    protected long _ConvertSurfaceToEGL(long display, long context, Surface surface) {
        return create(display, context, surface != null && surface.isValid(), "Surface " + surface);
    }

    @Implementation
    protected long _ConvertVulkanTextureToEGL(long display, long vkImage) {
        return create(display, 1, vkImage != 0, "VkImage " + vkImage);
    }

    @Implementation
    protected boolean _DestroyEGLImage(long display, long eglImage) {
        return destroy(display, eglImage);
    }

    private static synchronized boolean destroy(long display, long eglImage) {
        Long owner = imageDisplays.get(eglImage);
        if (owner == null || owner != display) {
            return false;
        }
        imageDisplays.remove(eglImage);
        images.remove(eglImage);
        return true;
    }
}
