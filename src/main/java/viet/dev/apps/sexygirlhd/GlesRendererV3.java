/*
 * Overrides only the two shader-source hooks of GlesRendererV2 with ESSL 3.00 text. Everything
 * else, from buffers to uniforms and drawing, is inherited unchanged.
 */
package viet.dev.apps.sexygirlhd;

import android.content.Context;

/**
 * GLES 3 video renderer: the same external-texture quad as GlesRendererV2 (GLES30 extends
 * GLES20), with ESSL 3.00 shaders.
 */
public class GlesRendererV3 extends GlesRendererV2 {

    public GlesRendererV3(Context context) {
        super(context);
    }

    @Override
    protected String getVertexShader() {
        // The #version line must be the very first line of the source, or the source is read as
        // ESSL 1.00, which has no in and out qualifiers. The texture matrix is applied to the
        // whole vec4 coordinate and only xy is passed on.
        return "#version 300 es\n"
                + "uniform mat4 uMvpMatrix;\n"
                + "uniform mat4 uTexMatrix;\n"
                + "in vec4 aPosition;\n"
                + "in vec4 aTexCoord;\n"
                + "out vec2 vTexCoord;\n"
                + "void main() {\n"
                + "    gl_Position = uMvpMatrix * aPosition;\n"
                + "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
                + "}\n";
    }

    @Override
    protected String getFragmentShader() {
        // Under #version 300 es, samplerExternalOES needs the essl3 form of the external-image
        // extension. texture() takes the place of texture2D, and fragColor is the declared output
        // in place of gl_FragColor.
        return "#version 300 es\n"
                + "#extension GL_OES_EGL_image_external_essl3 : require\n"
                + "precision mediump float;\n"
                + "uniform samplerExternalOES sTexture;\n"
                + "in vec2 vTexCoord;\n"
                + "out vec4 fragColor;\n"
                + "void main() {\n"
                + "    fragColor = texture(sTexture, vTexCoord);\n"
                + "}\n";
    }
}
