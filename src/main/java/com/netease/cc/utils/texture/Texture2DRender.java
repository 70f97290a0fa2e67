/*
 * Draws a GL_TEXTURE_2D texture as a quad into the default framebuffer, always with GLSL ES 1.00
 * shaders. It follows the same sequence as the external-texture renderer: lazy program and buffer
 * setup on the first updateTexture (which needs a current GL context), a refresh of the base
 * coordinates, then attribute and matrix binding, sampling on unit 0, a four-vertex triangle-strip
 * draw and unbinding.
 */
package com.netease.cc.utils.texture;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Renders a GL_TEXTURE_2D texture to the default framebuffer.
 */
public class Texture2DRender extends BaseTextureRender {
    protected int positionLocation;
    protected int texCoordLocation;
    protected int textureLocation;
    private int transformLocation;
    private boolean initialized = false;
    private int program = 0;

    public Texture2DRender(int frameWidth, int frameHeight, int viewWidth, int viewHeight) {
        // Passes false for glesV3, because only the 1.00 shaders below exist for this renderer.
        super(frameWidth, frameHeight, viewWidth, viewHeight, false);
    }

    void initProgram() {
        if (initialized) {
            return;
        }
        // Two floats per vertex in native order, matching the attribute size given to
        // glVertexAttribPointer.
        vertexBuffer = ByteBuffer.allocateDirect(VertexData.vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(VertexData.vertices).position(0);
        textureBuffer = ByteBuffer.allocateDirect(VertexData.defaultTextureCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(textureCoords).position(0);
        // The shaders are fixed, so they are built here as locals; the attribute and uniform names
        // must match the lookups below.
        String vertexShader =
                "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        "uniform mat4 textureTransform;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "\t   textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n" +
                        "}";
        String fragmentShader =
                "precision mediump float;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "void main()\n" +
                        "{\n" +
                        "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}";
        program = GlUtil.createProgram(vertexShader, fragmentShader);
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
        // Called after initProgram, so a pending rotation change overwrites the freshly filled
        // textureBuffer.
        super.updateTexture(texture, matrixArr);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(program);
        if (!initialized) {
            return;
        }
        // Both buffers are rewound, because GL reads from the current position of each buffer.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        // matrixArr must hold at least 16 floats; it is read as column-major and transforms every
        // texture coordinate in the vertex shader.
        GLES20.glUniformMatrix4fv(transformLocation, 1, false, matrixArr, 0);
        // With -1 no texture is bound, and the draw samples whatever is already on GL_TEXTURE_2D.
        if (texture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glUniform1i(textureLocation, 0);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        // Resets the texture and framebuffer bindings so that later GL code starts from defaults.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GlUtil.checkGlError("ScreenFBO");
    }
}
