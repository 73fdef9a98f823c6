/*
 * Stand-in for TAVKit's image render context (the maker's renderer is not rebuilt): makes GL
 * textures; drawing an image into a texture is the renderer's work, which the stand-in skips.
 */
package com.tencent.tavkit.ciimage;

import android.opengl.GLES20;

import com.tencent.tav.coremedia.TextureInfo;
import com.tencent.tav.decoder.RenderContext;

public class CIContext {
    private final RenderContext renderContext;

    public CIContext(RenderContext renderContext) {
        this.renderContext = renderContext;
    }

    public static TextureInfo newTextureInfo(int width, int height) {
        int texture = RenderContext.createTexture(GLES20.GL_TEXTURE_2D);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        return new TextureInfo(texture, width, height);
    }

    public void convertImageToTexture(CIImage image, TextureInfo texture) {
    }

    public RenderContext getRenderContext() {
        return renderContext;
    }
}
