/*
 * Draws an external OES texture through a shader onto a full-screen quad, either into the
 * framebuffer that is currently bound or, through renderExternelOESTexture, into an offscreen RGBA
 * texture attached to a framebuffer object. The constructor compiles the program, uploads the quad
 * to GPU buffers, creates both textures and the framebuffer, gets a native EGL image handle for
 * the 2D texture and turns on blending, so it must run on a thread with a current GL context. The
 * draw calls reuse that state, and release deletes it. Two helpers can also wrap the 2D texture as
 * an EGL image through EGL15 or through reflection on EGLExt.
 */
package com.tencent.glivetp.preview

import android.opengl.EGL14
import android.opengl.EGL15
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLImage
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.Matrix
import android.os.Build
import android.util.Log
import com.tencent.glivetp.utils.EglExt
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.IntBuffer

class TextureRenderer(width: Int, height: Int) {


    /**
     * texMatrix transforms the incoming uvs before sampling, and mvp places the quad; both are set
     * on every draw call.
     */
    private val vertexShaderCode = """
        precision highp float;
        attribute vec3 vertexPosition;
        attribute vec2 uvs;
        varying vec2 varUvs;
        uniform mat4 texMatrix;
        uniform mat4 mvp;
      
        void main()
        {
            varUvs = (texMatrix * vec4(uvs.x, uvs.y, 0, 1.0)).xy;
            gl_Position = mvp * vec4(vertexPosition, 1.0);
        }
        """
    /**
     * Samples through samplerExternalOES, so the texture bound at draw time must be an external
     * OES texture and not a plain 2D one.
     */
    private val fragmentShaderCode = """
        #extension GL_OES_EGL_image_external : require
        precision mediump float;
        
        varying vec2 varUvs;
        uniform samplerExternalOES texSampler;
        //uniform sampler2D texSampler;
        
        void main()
        {
            // Convert to greyscale here
            vec4 c = texture2D(texSampler, varUvs);
            float gs = 0.299*c.r + 0.587*c.g + 0.114*c.b;
            gl_FragColor = vec4(gs, gs, gs, c.a);
            gl_FragColor = c;
        }
        """

    /**
     * Each vertex is 5 floats (20 bytes), which gives the stride of 20 and the uv offset of 12
     * bytes used in draw. The bottom-left corner (-1,-1) takes v=1, so v runs opposite to y.
     */
    private val vertices = floatArrayOf( // x, y, z, u, v
        -1.0f, -1.0f, 0.0f, 0.0f, 1.0f,
        -1.0f, 1.0f, 0.0f, 0.0f, 0.0f,
        1.0f, 1.0f, 0.0f, 1.0f, 0.0f,
        1.0f, -1.0f, 0.0f, 1.0f, 1.0f
    )
    /**
     * Two triangles cover the quad: corners 2,1,0 are (1,1),(-1,1),(-1,-1), and corners 0,3,2 are
     * (-1,-1),(1,-1),(1,1).
     */
    private val indices = intArrayOf(2, 1, 0, 0, 3, 2)
    private val bufferHandles = IntArray(2)
    /**
     * The value -1 means not created or already released; release and renderExternelOESTexture
     * test for values above 0.
     */
    private var textureExternaleOES = -1
    private var texture2D = -1
    private var fbo_id = -1
    private var eglImage: EGLImage? = null
    /**
     * Used for the framebuffer texture storage and the offscreen viewport; these are set only at
     * construction.
     */
    private var output_width = width
    private var output_height = height


    // Create float buffer for vertices
    private val vertexBuffer: FloatBuffer = run {
        // GL reads client arrays from native memory, so the buffer is direct and in native byte
        // order; 20 floats take 80 bytes.
        val byteBuffer = ByteBuffer.allocateDirect(vertices.size * 4)
        byteBuffer.order(ByteOrder.nativeOrder())
        val temp = byteBuffer.asFloatBuffer()
        temp.put(vertices)
        // Rewinds to 0 so glBufferData reads from the first vertex rather than from the end of the
        // put.
        temp.position(0)
        temp
    }

    // Create int buffer for indices
    private val indexBuffer: IntBuffer = run {
        // 6 ints at 4 bytes each make 24 bytes; draw passes a matching 32-bit index type to
        // glDrawElements.
        val byteBuffer = ByteBuffer.allocateDirect(indices.size * 4)
        byteBuffer.order(ByteOrder.nativeOrder())
        val temp = byteBuffer.asIntBuffer()
        temp.put(indices)
        temp.position(0)
        temp
    }

    val texId: Int get() = textureExternaleOES
    /**
     * Set in init from EglExt.ConvertGLTextureToEGL and freed with EglExt.DestroyEGLImage in
     * release.
     */
    private var handleEglImage = 0L
    val texHandle: Long get() = handleEglImage

    private val identity = FloatArray(16).apply {
        Matrix.setIdentityM(this, 0)
    }
    /**
     * Bottom=1 and top=-1 flip the y axis, so y=1 maps to clip -1; renderExternelOESTexture uses
     * this matrix to draw into the framebuffer upside down.
     */
    private val mvpMatrix = FloatArray(16).apply {
        Matrix.orthoM(this, 0, -1f, 1f, 1f, -1f, -1f, 1f)
    }
    private var vertexHandle = 0
    private var uvsHandle = 0
    private var texMatrixHandle = 0
    private var mvpHandle = 0
    private var samplerHandle = 0
    private var program = 0

    /**
     * Creates one texture of the given target with clamped edges, then unbinds it so the caller's
     * binding state is left at 0.
     */
    private fun createTexture(glTextureType: Int): Int {
        val textures = IntArray(1)
        GLES20.glGenTextures(1, textures, 0)
        GLES20.glBindTexture(glTextureType, textures[0])
        GLES20.glTexParameteri(
            glTextureType,
            GLES20.GL_TEXTURE_MIN_FILTER,
            GLES20.GL_NEAREST
        )
        GLES20.glTexParameteri(
            glTextureType,
            GLES20.GL_TEXTURE_MAG_FILTER,
            GLES20.GL_LINEAR
        )
        GLES20.glTexParameteri(
            glTextureType,
            GLES20.GL_TEXTURE_WRAP_S,
            GLES20.GL_CLAMP_TO_EDGE
        )
        GLES20.glTexParameteri(
            glTextureType,
            GLES20.GL_TEXTURE_WRAP_T,
            GLES20.GL_CLAMP_TO_EDGE
        )
        GLES20.glBindTexture(glTextureType, 0)
        return textures[0]
    }

    private fun createTexture(): Int {
        return createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES)
    }

    /**
     * The texture gets output_width x output_height RGBA storage with no initial data, and that
     * storage is what the framebuffer renders into. Both bindings are reset to 0 before returning.
     */
    private fun createFrameBuffer(textureId: Int): Int {
        val frameBffer = IntArray(1)
        GLES20.glGenFramebuffers(1, frameBffer, 0)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBffer[0])
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0)
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, output_width, output_height, 0,
            GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        return frameBffer[0]
    }


    /**
     * The 2D texture is wrapped only on API 26 and above; below that, eglImage stays null and 0 is
     * returned.
     */
    private fun createEGLImage(): Long {
        // Create EGL image: EGL_GL_TEXTURE_LEVEL = 0, EGL_IMAGE_PRESERVED = 1, EGL_NONE
        val attrs = longArrayOf(
            12476L, 0L,
            12498L, 1L,
            EGL14.EGL_NONE.toLong()
        )
        val eglClientBufferPtr = texture2D.toLong()
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val temp_display = EGL14.eglGetCurrentDisplay()
                val temp_context = EGL14.eglGetCurrentContext()

                // 添加表验证逻辑
                require(temp_context != EGL14.EGL_NO_CONTEXT) { "No valid EGL context" }

                if(GLES20.glIsTexture(texture2D)){
                    eglImage = EGL15.eglCreateImage(temp_display, temp_context, EGL15.EGL_GL_TEXTURE_2D,
                        eglClientBufferPtr, attrs, 0)
                }else{
                    throw IllegalArgumentException("Invalid texture ID")
                }
            }
        } catch (e: NoClassDefFoundError) {
            // EGL15 unavailable: fall back to the native conversion
            return EglExt.ConvertGLTextureToEGL(eglClientBufferPtr)

        } catch (e: Exception) {
            throw RuntimeException("Failed to called eglCreateImage", e)
        }

        // On failure the EGL error is only logged, and the method still returns the handle of
        // whatever eglImage holds.
        if (eglImage == EGL15.EGL_NO_IMAGE) {
            val errCode = EGL14.eglGetError()
            Log.e("EGL", "eglCreateImage failed: 0x${Integer.toHexString(errCode)}")
        }
        return eglImage?.nativeHandle ?: 0
    }
    // 使用扩展版本
    private fun createImageKHR(textureId: Int): Any? {
        try {
            val eglExtClass = Class.forName("android.opengl.EGLExt")
            val eglCreateImageKHR = eglExtClass.getMethod(
                "eglCreateImageKHR",
                EGLDisplay::class.java, EGLContext::class.java, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, IntArray::class.java, Int::class.javaPrimitiveType
            )

            // 调用方法
            return eglCreateImageKHR.invoke(
                null,  // static method
                EGL14.eglGetDisplay(0),
                EGL14.eglGetCurrentContext(),
                12465,  // EGL_GL_TEXTURE_2D
                textureId,
                intArrayOf(12498, 1, EGL14.EGL_NONE),  // attrib_list: EGL_IMAGE_PRESERVED = 1
                0  // offset
            )
        } catch (e: Exception) {
            Log.e("EGL", "Failed to create EGLImage via KHR extension", e)
            return null
        }
    }

    /**
     * Must run with the same GL context current. Each resource is deleted only if its id shows it
     * was created, and the id is then reset, so a second call deletes nothing again.
     */
    fun release() {
        if (textureExternaleOES > 0) {
            GLES20.glDeleteTextures(1, intArrayOf(textureExternaleOES), 0)
            textureExternaleOES = -1
        }
        if (texture2D > 0) {
            GLES20.glDeleteTextures(1, intArrayOf(texture2D), 0)
            texture2D = -1
        }
        if (fbo_id > 0) {
            GLES20.glDeleteFramebuffers(1, intArrayOf(fbo_id), 0)
            fbo_id = -1
        }

        if (this.program != 0) {
            GLES20.glDeleteProgram(this.program)
            this.program = 0
        }

        // Both buffers go in one call; only the first slot is zeroed, and that slot alone guards
        // repeated calls.
        if (this.bufferHandles[0] != 0) {
            GLES20.glDeleteBuffers(2, this.bufferHandles, 0)
            this.bufferHandles[0] = 0
        }

        if(eglImage != null && eglImage != EGL15.EGL_NO_IMAGE) {
            EGL15.eglDestroyImage(EGL14.eglGetCurrentDisplay(), eglImage)
            eglImage = EGL15.EGL_NO_IMAGE
        }

        if (handleEglImage.toInt() != 0) {
            EglExt.DestroyEGLImage(handleEglImage)
            handleEglImage = 0
        }
    }

    /**
     * Compile status is not queried, so a shader that fails to compile shows up only later in
     * linking or drawing.
     */
    private fun loadShader(type: Int, shaderCode: String): Int {
        val result = GLES20.glCreateShader(type)
        GLES20.glShaderSource(result, shaderCode)
        GLES20.glCompileShader(result)
        return result
    }

    init {
        val vertexShader: Int = loadShader(GLES20.GL_VERTEX_SHADER, this.vertexShaderCode)
        val fragmentShader: Int = loadShader(GLES20.GL_FRAGMENT_SHADER, this.fragmentShaderCode)

        // 创建program
        val program = GLES20.glCreateProgram()
        // 把shader添加到program
        GLES20.glAttachShader(program, vertexShader)
        GLES20.glAttachShader(program, fragmentShader)
        // 开始链接
        GLES20.glLinkProgram(program)
        // Attached shaders stay alive until the program is deleted, so deleting them here only
        // marks them for later cleanup.
        GLES20.glDeleteShader(vertexShader)
        GLES20.glDeleteShader(fragmentShader)

        //根据shader的变量名称获取handle
        this.vertexHandle = GLES20.glGetAttribLocation(program, "vertexPosition")
        this.uvsHandle = GLES20.glGetAttribLocation(program, "uvs")
        this.texMatrixHandle = GLES20.glGetUniformLocation(program, "texMatrix")
        this.mvpHandle = GLES20.glGetUniformLocation(program, "mvp")
        this.samplerHandle = GLES20.glGetUniformLocation(program, "texSampler")

        this.program = program

        // The uniform and attribute handles are read once here and reused by every draw.
        checkGlError("init program")


        // Upload the interleaved vertex data and the index data
        GLES20.glGenBuffers(2, this.bufferHandles, 0)
        GLES20.glBindBuffer(34962, this.bufferHandles[0])
        GLES20.glBufferData(34962, this.vertices.size * 4, vertexBuffer, 35048)
        GLES20.glBindBuffer(34963, this.bufferHandles[1])
        GLES20.glBufferData(34963, this.indices.size * 4, this.indexBuffer, 35048)

        textureExternaleOES = createTexture()
        texture2D = createTexture(GLES20.GL_TEXTURE_2D)
        fbo_id = createFrameBuffer(texture2D)

        // The 2D texture must already have its storage from createFrameBuffer before it is passed
        // for conversion.
        handleEglImage = EglExt.ConvertGLTextureToEGL(texture2D.toLong())
        // Enable blending for alpha
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
    }

    /**
     * With identity for both matrices the quad fills the current viewport, with no flip and no uv
     * transform.
     */
    fun draw() {
        val identityMatrix = FloatArray(16)
        Matrix.setIdentityM(identityMatrix, 0)
        draw(identityMatrix, identityMatrix)
    }

    fun renderExternelOESTexture() {
        // After release both ids are -1, so this call does nothing.
        if(fbo_id > 0 && texture2D > 0) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo_id)
            // The viewport is switched to the offscreen size and is not restored when the default
            // framebuffer is bound again.
            GLES20.glViewport(0, 0, output_width, output_height)
            draw(identity, mvpMatrix)
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        }
    }

    /**
     * Draws into whatever framebuffer and viewport are current; with no current EGL context it
     * throws before issuing any GL call.
     */
    fun draw(texMatrix: FloatArray, mvpMatrix: FloatArray) {

        checkGlError("before draw")
        // 检查当前EGL上下文
        val currentContext = EGL14.eglGetCurrentContext()
        if (currentContext == EGL14.EGL_NO_CONTEXT) {
            throw RuntimeException("no egl context")
        }

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f)
        GLES20.glClear(16640)
        checkGlError("glClear")


        // 指定program
        GLES20.glUseProgram(this.program)

        // 激活0号纹理
        GLES20.glActiveTexture(33984)
        // 绑定纹理id
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureExternaleOES)
        // texSampler is never set; sampler uniforms start at 0 after linking, which matches the
        // unit activated just above.
        GLES20.glUniformMatrix4fv(this.texMatrixHandle, 1, false, texMatrix, 0)
        GLES20.glUniformMatrix4fv(this.mvpHandle, 1, false, mvpMatrix, 0)


        // 绑定顶点buffer
        GLES20.glBindBuffer(34962, this.bufferHandles[0])
        GLES20.glBindBuffer(34963, this.bufferHandles[1])
        GLES20.glEnableVertexAttribArray(this.vertexHandle)
        // Position takes the first 3 floats of each 20-byte vertex; the uv pointer below starts 12
        // bytes in, after those 3 floats.
        GLES20.glVertexAttribPointer(this.vertexHandle, 3, 5126, false, 20, 0)

        // 绑定纹理坐标buffer
        GLES20.glEnableVertexAttribArray(this.uvsHandle)
        GLES20.glVertexAttribPointer(this.uvsHandle, 2, 5126, false, 20, 12)

        // Draws the 6 indices from the bound index buffer starting at byte offset 0, which gives
        // the two triangles of the quad.
        GLES20.glDrawElements(4, 6, 5125, 0)

        // The texture, buffers and program are unbound afterwards, so later GL code does not
        // inherit them; the vertex attribute arrays stay enabled.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0)

        GLES20.glBindBuffer(34962, 0)
        GLES20.glBindBuffer(34963, 0)

        GLES20.glUseProgram(0)

        checkGlError("glDrawElements")
    }

    fun checkGlError(op: String) {
        // No-op: GL errors are not checked
    }
}
