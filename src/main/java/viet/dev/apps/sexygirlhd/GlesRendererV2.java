/*
 * Renders video with GLES 2. The player decodes into a Surface whose SurfaceTexture feeds an
 * external OES texture, and that texture is drawn on a quad scaled to cover the screen.
 * onSurfaceCreated builds the program, texture and Surface on the GL thread and hands the Surface
 * to the player on the player's looper. onFrameAvailable only raises a flag, and onDrawFrame then
 * latches the frame and draws. The monitor of this object guards the fields shared by the GL
 * thread, the player thread and the frame callback.
 */
package viet.dev.apps.sexygirlhd;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer2.ExoPlayer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLES 2 video renderer: the player decodes into a Surface over a SurfaceTexture bound to an
 * external-OES texture, and each frame draws that texture on a full-screen quad scaled so the
 * video covers the screen (centre crop).
 */
public class GlesRendererV2 implements VideoRenderer, SurfaceTexture.OnFrameAvailableListener {
    /**
     * Tag used for the shader compile log.
     */
    private static final String TAG = "GlesRenderer";
    // x, y, u, v for a triangle strip covering the viewport.
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f};

    /**
     * A direct buffer in native byte order, as GL vertex arrays require. Each vertex takes four
     * floats (16 bytes): x and y begin at position 0, u and v at position 2.
     */
    private final FloatBuffer quad;
    /**
     * Written under the lock by updateMatrix and copied under the lock in onDrawFrame, so a draw
     * never sees a half-rebuilt matrix.
     */
    final float[] mvpMatrix = new float[16];
    /**
     * Identity until the first frame is latched. After that it holds the SurfaceTexture's
     * transform, and it is written and read only inside onDrawFrame.
     */
    private final float[] texMatrix = new float[16];
    private int program;
    private int textureId;
    private int aPosition;
    private int aTexCoord;
    private int uMvpMatrix;
    private int uTexMatrix;
    private int uTexture;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private ExoPlayer player;
    /**
     * Several frames that arrive between two draws collapse into one updateTexImage call, which
     * shows the newest of them.
     */
    private boolean frameAvailable;
    private int screenWidth;
    private int screenHeight;
    private int videoWidth;
    private int videoHeight;
    /**
     * Degrees, used by updateMatrix for the side swap and the quad rotation.
     */
    private int videoRotation;

    /**
     * No GL call is made here, so this can run before a GL context exists. GL work begins in
     * onSurfaceCreated.
     */
    public GlesRendererV2(Context context) {
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.setIdentityM(texMatrix, 0);
    }

    /**
     * A subclass may replace either shader. The replacement must keep the names aPosition,
     * aTexCoord, uMvpMatrix, uTexMatrix and sTexture, because onSurfaceCreated looks them up by
     * name.
     */
    protected String getVertexShader() {
        return "uniform mat4 uMvpMatrix;\n"
                + "uniform mat4 uTexMatrix;\n"
                + "attribute vec4 aPosition;\n"
                + "attribute vec4 aTexCoord;\n"
                + "varying vec2 vTexCoord;\n"
                + "void main() {\n"
                + "    gl_Position = uMvpMatrix * aPosition;\n"
                + "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
                + "}\n";
    }

    /**
     * The extension and samplerExternalOES are required to sample the GL_TEXTURE_EXTERNAL_OES
     * texture that the SurfaceTexture fills.
     */
    protected String getFragmentShader() {
        return "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + "uniform samplerExternalOES sTexture;\n"
                + "varying vec2 vTexCoord;\n"
                + "void main() {\n"
                + "    gl_FragColor = texture2D(sTexture, vTexCoord);\n"
                + "}\n";
    }

    @Override
    public synchronized void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        updateMatrix();
    }

    @Override
    public synchronized void setVideoSizeAndRotation(int width, int height, int rotation) {
        videoWidth = width;
        videoHeight = height;
        videoRotation = rotation;
        updateMatrix();
    }

    /**
     * Called on the player's thread. If the GL surface already exists the player draws into it at
     * once; otherwise onSurfaceCreated hands it over.
     */
    @Override
    public synchronized void setSourcePlayer(ExoPlayer player) {
        // Passing null only forgets the player, so no later onSurfaceCreated hands a surface to
        // it.
        this.player = player;
        if (player != null && surface != null) {
            player.setVideoSurface(surface);
        }
    }

    /**
     * Runs under the lock from the synchronized setters. Example: video 1920x1080 at rotation 0
     * gives aspect 1.778, and a 1080x1920 screen gives 0.5625. The video is wider, so x is scaled
     * by 1.778 / 0.5625, about 3.16, while y fits exactly, and the sides are cut off. At rotation
     * 90 the aspect becomes 1080 / 1920 = 0.5625, so the else branch scales y by 1 and the video
     * fills the screen uncropped.
     */
    private void updateMatrix() {
        Matrix.setIdentityM(mvpMatrix, 0);
        // Until both sizes are known the matrix stays identity, and the quad fills the viewport,
        // stretching the video.
        if (screenWidth <= 0 || screenHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        // A quarter turn swaps the video's sides on screen.
        boolean swap = videoRotation % 180 != 0;
        float videoAspect = swap ? (float) videoHeight / videoWidth : (float) videoWidth / videoHeight;
        float screenAspect = (float) screenWidth / screenHeight;
        // The quad grows past the viewport on one axis so the other axis fits exactly.
        if (videoAspect > screenAspect) {
            Matrix.scaleM(mvpMatrix, 0, videoAspect / screenAspect, 1f, 1f);
        } else {
            Matrix.scaleM(mvpMatrix, 0, 1f, screenAspect / videoAspect, 1f);
        }
        if (videoRotation != 0) {
            // rotateM multiplies after scaleM, so each vertex is turned first and then scaled
            // along the screen's axes. This is why the aspect above uses the swapped sides. The
            // negative angle turns the quad clockwise.
            Matrix.rotateM(mvpMatrix, 0, -videoRotation, 0f, 0f, 1f);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = createProgram(getVertexShader(), getFragmentShader());
        aPosition = GLES20.glGetAttribLocation(program, "aPosition");
        aTexCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        uMvpMatrix = GLES20.glGetUniformLocation(program, "uMvpMatrix");
        uTexMatrix = GLES20.glGetUniformLocation(program, "uTexMatrix");
        uTexture = GLES20.glGetUniformLocation(program, "sTexture");
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // External OES textures allow only CLAMP_TO_EDGE wrapping.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // The SurfaceTexture attaches to the GL context current on this thread, which is why the
        // texture has to be created here.
        SurfaceTexture newTexture = new SurfaceTexture(textureId);
        newTexture.setOnFrameAvailableListener(this);
        Surface newSurface = new Surface(newTexture);
        SurfaceTexture oldTexture;
        Surface oldSurface;
        final ExoPlayer target;
        // The old and new objects are swapped under the lock, so setSourcePlayer and the posted
        // task see the new surface and the current player together.
        synchronized (this) {
            oldTexture = surfaceTexture;
            oldSurface = surface;
            surfaceTexture = newTexture;
            surface = newSurface;
            frameAvailable = false;
            target = player;
        }
        // A new EGL context means a new texture: the player moves to the new surface on its own
        // thread.
        if (target != null) {
            // setVideoSurface is called on the player's application looper. The check inside skips
            // the call when the player has changed, or a later onSurfaceCreated has replaced the
            // surface, before the post runs.
            new Handler(target.getApplicationLooper()).post(() -> {
                synchronized (GlesRendererV2.this) {
                    if (player == target && surface == newSurface) {
                        target.setVideoSurface(newSurface);
                    }
                }
            });
        }
        // The old Surface and SurfaceTexture belong to the lost context and are released only
        // after the new pair is stored.
        if (oldSurface != null) {
            oldSurface.release();
        }
        if (oldTexture != null) {
            oldTexture.release();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Sets the GL viewport only. The size used for the crop matrix comes from setScreenSize.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        float[] mvp;
        synchronized (this) {
            // updateTexImage has to run on the thread whose context owns the texture, which is
            // this one. The lock keeps the frame flag and the texture consistent with
            // onFrameAvailable.
            if (frameAvailable && surfaceTexture != null) {
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(texMatrix);
                frameAvailable = false;
            }
            // A copy is taken so the matrix can be drawn outside the lock while the setters
            // rewrite mvpMatrix.
            mvp = mvpMatrix.clone();
        }
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(uTexture, 0);
        quad.position(0);
        // A stride of 16 bytes skips the four floats of a vertex. Moving the buffer to position 2
        // makes the second pointer start at u and v.
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(aPosition);
        quad.position(2);
        GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(aTexCoord);
        GLES20.glUniformMatrix4fv(uMvpMatrix, 1, false, mvp, 0);
        GLES20.glUniformMatrix4fv(uTexMatrix, 1, false, texMatrix, 0);
        // Four vertices in a triangle strip form two triangles covering the scaled quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aTexCoord);
    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture texture) {
        frameAvailable = true;
    }

    /**
     * A link failure deletes the program and throws, so onSurfaceCreated throws on the GL thread
     * and the renderer is left without a program.
     */
    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("Link failed: " + log);
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A zero status means compile failure. The log is written and an exception is thrown, so
        // createProgram never links a broken shader.
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            Logger.d(TAG, "Shader compile failed: " + log);
            throw new RuntimeException("Shader compile failed: " + log);
        }
        return shader;
    }
}
