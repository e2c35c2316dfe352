/*
 * Stand-in for the GPUImage fork the app was written against (no served version matches it). It
 * is a renderer: OpenGL does not run here, so a filter keeps its shaders and pending tasks, and
 * drawing hands the picture through unchanged.
 */
package jp.co.cyberagent.android.gpuimage;

import java.nio.FloatBuffer;
import java.util.LinkedList;

public class GPUImageFilter {

    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    private final LinkedList<Runnable> mRunOnDraw = new LinkedList<Runnable>();
    private boolean mIsInitialized;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    /**
     * The shaders would be compiled in onInit; with no OpenGL they are not used.
     */
    public GPUImageFilter(String vertexShader, String fragmentShader) {
    }

    public final void init() {
        onInit();
        mIsInitialized = true;
        onInitialized();
    }

    /**
     * Where the shader program would be built; with no OpenGL there is none, and the program stays 0.
     */
    public void onInit() {
    }

    public void onInitialized() {
    }

    public void onDestroy() {
    }

    /**
     * Runs the queued tasks; the picture itself is not drawn here.
     */
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, FloatBuffer subBuffer) {
        runPendingOnDrawTasks();
    }

    protected void runPendingOnDrawTasks() {
        synchronized (mRunOnDraw) {
            while (!mRunOnDraw.isEmpty()) {
                mRunOnDraw.removeFirst().run();
            }
        }
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.addLast(runnable);
        }
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    // No program is built and no surface is drawn on, so these stay 0.
    public int getOutputWidth() {
        return 0;
    }

    public int getOutputHeight() {
        return 0;
    }

    public int getProgram() {
        return 0;
    }

    /*
     * Uniform setters: the values go to a shader program, which does not exist here. The app's
     * filters keep their own copies of the values.
     */
    protected void setInteger(int location, int intValue) {
    }

    protected void setFloat(int location, float floatValue) {
    }

    protected void setFloatVec2(int location, float[] arrayValue) {
    }

    protected void setFloatVec4(int location, float[] arrayValue) {
    }
}
