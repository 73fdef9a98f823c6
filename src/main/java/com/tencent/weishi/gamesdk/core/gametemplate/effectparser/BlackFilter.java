package com.tencent.weishi.gamesdk.core.gametemplate.effectparser;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.tencent.tav.coremedia.CGRect;
import com.tencent.tav.coremedia.TextureInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 渐黑滤镜：把输入纹理乘以 (1 - progress) 画到输出纹理上，progress 为 1 时全黑。
 * Runs on the render thread with a current GL context.
 */
class BlackFilter {
    private static final String VERTEX_SHADER = "uniform mat4 uMvp;\n"
            + "uniform mat4 uTex;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uMvp * aPosition;\n"
            + "  vTexCoord = (uTex * aTexCoord).xy;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform float uProgress;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  vec4 color = texture2D(uTexture, vTexCoord);\n"
            + "  gl_FragColor = vec4(color.rgb * (1.0 - uProgress), color.a);\n"
            + "}\n";
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f};
    private static final float[] IDENTITY = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY, 0);
    }

    private final FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD);
    private int program;
    private int frameBuffer;
    private int rendererWidth;
    private int rendererHeight;
    private TextureInfo outputTextureInfo;

    public void setRendererWidth(int rendererWidth) {
        this.rendererWidth = rendererWidth;
    }

    public void setRendererHeight(int rendererHeight) {
        this.rendererHeight = rendererHeight;
    }

    public void setOutputTextureInfo(TextureInfo outputTextureInfo) {
        this.outputTextureInfo = outputTextureInfo;
    }

    /**
     * Draws input darkened by progress (0..1) into the output texture. Null matrices are the
     * identity; a null viewport is the whole renderer size.
     */
    public void applyFilter(TextureInfo input, float[] vertexMatrix, float[] textureMatrix, float progress,
            CGRect viewport) {
        if (program == 0) {
            program = createProgram();
            int[] buffers = new int[1];
            GLES20.glGenFramebuffers(1, buffers, 0);
            frameBuffer = buffers[0];
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                outputTextureInfo.textureID, 0);
        if (viewport == null) {
            GLES20.glViewport(0, 0, rendererWidth, rendererHeight);
        } else {
            GLES20.glViewport((int) viewport.x, (int) viewport.y, (int) viewport.width, (int) viewport.height);
        }
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMvp"), 1, false,
                vertexMatrix != null ? vertexMatrix : IDENTITY, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTex"), 1, false,
                textureMatrix != null ? textureMatrix : IDENTITY, 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uProgress"), Math.max(0f, Math.min(1f, progress)));
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, input.textureID);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        quad.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        quad.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            GLES20.glDeleteFramebuffers(1, new int[] {frameBuffer}, 0);
            program = 0;
        }
    }

    private static int createProgram() {
        int program = GLES20.glCreateProgram();
        int vertexShader = compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
