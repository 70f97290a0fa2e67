/*
 * Draws an external OES texture as a quad into the default framebuffer, using GLSL ES 1.00 shaders
 * or, when glesV3 is set, GLSL ES 3.00 shaders. The program and buffers are built lazily on the
 * first updateTexture, so that first call must run on a thread with a current GL context. Each
 * call then refreshes the base texture coordinates, binds the attributes and the transform matrix,
 * samples the texture on unit 0, draws a four-vertex triangle strip and unbinds the texture.
 */
package com.netease.cc.utils.texture;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ExternalTextureRender extends BaseTextureRender {

    private String vertexShader = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 textureTransform;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "\t   textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n" +
            "}";

    private String fragmentShader = "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    protected int positionLocation;
    protected int texCoordLocation;
    protected int textureLocation;
    private int transformLocation;
    private boolean initialized = false;
    private int program = 0;

    public ExternalTextureRender(int frameWidth, int frameHeight, int viewWidth, int viewHeight, boolean glesV3) {
        super(frameWidth, frameHeight, viewWidth, viewHeight, glesV3);
        // The 3.00 variants use in/out and texture() in place of attribute/varying and texture2D,
        // and need the essl3 form of the external-image extension.
        vertexShader = glesV3 ? "#version 300 es\nprecision mediump float;\n" +
                "in vec4 position;\n" +
                "in vec4 inputTextureCoordinate;\n" +
                "uniform mat4 textureTransform;\n" +
                "out vec2 textureCoordinate;\n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "\t   textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n" +
                "}" : vertexShader;
        fragmentShader = glesV3 ? "#version 300 es\n" + "#extension GL_OES_EGL_image_external_essl3 : require\n" +
                "precision mediump float;\n" +
                "in vec2 textureCoordinate;\n" +
                "uniform samplerExternalOES inputImageTexture;\n" +
                "out vec4 fragColor ;\n" +
                "void main()\n" +
                "{\n" +
                "     fragColor = texture(inputImageTexture, textureCoordinate);\n" +
                "}" : fragmentShader;
    }

    void initProgram() {
        if (initialized) {
            return;
        }
        // Each vertex has two floats (the attribute size passed at draw time), and four vertices
        // are drawn.
        vertexBuffer = ByteBuffer.allocateDirect(VertexData.vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(VertexData.vertices).position(0);
        textureBuffer = ByteBuffer.allocateDirect(VertexData.defaultTextureCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Seeded from the coordinates computed in the constructor; the base updateTexture replaces
        // this buffer after a rotation change.
        textureBuffer.put(textureCoords).position(0);
        program = GlUtil.createProgram(vertexShader, fragmentShader);
        // These names must match the identifiers in both shader variants, or the lookups return
        // -1.
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        transformLocation = GLES20.glGetUniformLocation(program, "textureTransform");
        textureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        initialized = true;
    }

    @Override
    public void updateTexture(int texture, float[] matrixArr) {
        if (!initialized) {
            initProgram();
        }
        // Runs after initProgram, so a pending rotation change replaces the buffer that
        // initProgram has just filled.
        super.updateTexture(texture, matrixArr);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(program);
        if (!initialized) {
            return;
        }

        // GL reads client-side arrays from the buffer's current position, so the position is reset
        // before each draw.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        // Reads 16 floats from matrixArr starting at offset 0, treated as column-major since
        // transpose is false; the vertex shader multiplies each texture coordinate by it.
        GLES20.glUniformMatrix4fv(transformLocation, 1, false, matrixArr, 0);

        // A texture of -1 skips binding, and the draw samples whatever texture is already bound to
        // the external target.
        if (texture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
            GLES20.glUniform1i(textureLocation, 0);
        }

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);

        // Unbinds the external target and the framebuffer so that later GL code starts from
        // default bindings; any error is then logged under the "ScreenFBO" tag.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GlUtil.checkGlError("ScreenFBO");
    }
}
