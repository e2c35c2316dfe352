/*
 * Paints an animated background that slowly pans and zooms one picture, then crossfades to a
 * second picture, and repeats. A background thread asks the host view to redraw about every 16 ms,
 * and each draw call advances the animation by exactly one frame. The counters mScaleTimes,
 * mReplaceTimes and alpha pick the phase, and two Holder objects carry each picture's scale,
 * offset and direction. setNoteData must run first: it builds the first picture and starts the
 * thread, and pause, reStart and destory then control that thread. It also stores the first
 * supplied note as "hot_cache", so a later instance opens with that note's disk-cached picture.
 */
package com.vellefen.plus.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.manager.NoteManager;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CommonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomDrawable extends Drawable implements Runnable {

    /**
     * Chooses how a picture is fitted. If its height is at least 9/16 of its width it is fitted to
     * the container width; a wider picture is fitted to the container height.
     */
    private static final float ASPECT_RATIO = 9f / 16f;

    /**
     * Number of frames in one pan-and-zoom segment; draw advances one frame per call.
     */
    private static final int SCALE_TIMES = 100 * 3;

    /**
     * Number of frames in one crossfade. With the alphas below, 128 + 126 = 254 and 254 - 126 =
     * 128, so over a full crossfade the outgoing and incoming pictures exactly trade their two
     * opacities.
     */
    private static final int REPLACE_TIMES = 42 * 3;

    private static final int CURRENT_ALPHA = 254;

    private static final int NEXT_ALPHA = 128;

    /**
     * Extra pixels beyond the container edge that a picture still covers when its zoom ends.
     */
    private static final int OUTLINE_DELTA = CommonUtil.dpToPixels(60);

    /**
     * Extra pixels when the zoom starts. It is larger than OUTLINE_DELTA, so the scale shrinks a
     * little every frame, which is a slow zoom out.
     */
    private static final int START_SCALE_DELTA = CommonUtil.dpToPixels(75);

    /**
     * Per-frame pan step: over SCALE_TIMES frames a picture moves OUTLINE_DELTA / 4 along its main
     * axis. If dpToPixels(60) returned 180, the step is 180 / 4 / 300 = 0.15 px, or 45 px per
     * segment.
     */
    private static final float MOVE_DELTA = OUTLINE_DELTA / 2f / 2f / SCALE_TIMES;

    /**
     * Frames left in the current pan-and-zoom phase. draw counts it down and resets it to
     * SCALE_TIMES when a cycle ends.
     */
    private int mScaleTimes = SCALE_TIMES;

    /**
     * Frames left in the crossfade phase; draw counts it down only after mScaleTimes reaches zero.
     */
    private int mReplaceTimes = REPLACE_TIMES;

    /**
     * Crossfade step. It is 1 on the first crossfade frame and grows by one each crossfade frame,
     * moving opacity from the current picture to the next. It is separate from any value passed to
     * setAlpha.
     */
    private int alpha = 1;

    /**
     * Pan direction of a picture. LEFT and RIGHT go to width-fitted pictures, TOP and BOTTOM to
     * height-fitted ones.
     */
    private enum State {LEFT, RIGHT, TOP, BOTTOM}

    /**
     * Holds one picture and its animation state: updataTranslateAndScale moves its offset and
     * scale every frame, and alpha is the base opacity the crossfade adds to or subtracts from.
     * The constructor calls scaleBitmap, which reads mContainerWidth and mContainerHeight, so a
     * Holder must only be built after those are set.
     */
    private class Holder {
        public Bitmap bitmap;
        public int width;
        public int height;
        public float startX;
        public float startY;
        public State state;
        public float startScale;
        public float scaleDelta;
        int alpha;

        public Holder(Bitmap bitmap, int alpha) {
            this.bitmap = bitmap;
            this.alpha = alpha;
            // If the bitmap is null or recycled, scaleBitmap does nothing and every layout field
            // keeps its default value.
            scaleBitmap(this.bitmap);
        }

        public void setContent(int width, int height, float startX, float startY, float startScale,
                               float scaleDelta, State state) {
            this.width = width;
            this.height = height;
            this.startX = startX;
            this.startY = startY;
            this.state = state;
            this.startScale = startScale;
            this.scaleDelta = scaleDelta;
        }

        /**
         * Copies everything except alpha, so the current holder keeps CURRENT_ALPHA after taking
         * over the next holder's picture and position. The bitmap reference is shared between the
         * two holders.
         */
        public void replace(Holder cache) {
            this.bitmap = cache.bitmap;
            this.width = cache.width;
            this.height = cache.height;
            this.startX = cache.startX;
            this.startY = cache.startY;
            this.state = cache.state;
            this.startScale = cache.startScale;
            this.scaleDelta = cache.scaleDelta;
        }

        /**
         * Resets only opacity and layout; the bitmap, state and scale values stay as they were.
         */
        public void clear() {
            alpha = 0;
            width = 0;
            height = 0;
            startX = 0;
            startY = 0;
        }

        /**
         * Works out the start scale, the per-frame scale step, the start offset and the direction.
         * The scaled bitmap is created only to measure its size at the end scale; the holder keeps
         * the unscaled bitmap and scales it through a matrix when drawing.
         */
        private void scaleBitmap(Bitmap bitmap) {
            if (bitmap != null && !bitmap.isRecycled()) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // random value picks the pan direction (even or odd)
                float ranDom = (float) Math.random() * 100;

                Matrix matrix = new Matrix();
                // Example: a 1000x600 picture gives 562.5 <= 600, so it is fitted to width; a
                // 1000x500 picture gives 562.5 > 500, so it is fitted to height.
                if (width * ASPECT_RATIO <= height) {
                    // Over SCALE_TIMES frames the scale runs from startScale down to endScale.
                    // Example with a 1080 px container, a 540 px wide picture and 60/75 dp as
                    // 180/225 px: endScale = 1260 / 540 ≈ 2.33, startScale = 1305 / 540 ≈ 2.42,
                    // and the step is about 0.00028 per frame.
                    float endScale = (float) (mContainerWidth + OUTLINE_DELTA) / width;
                    float startScale = (float) (mContainerWidth + START_SCALE_DELTA) / width;
                    float scaleDelta = (startScale - endScale) / SCALE_TIMES;
                    matrix.postScale(endScale, endScale);
                    Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
                            height, matrix, true);
                    // LEFT starts at the left edge, centred vertically, and drifts left and up.
                    // RIGHT starts centred on the horizontal overflow and drifts right and down.
                    if ((int) ranDom % 2 == 0) {
                        setContent(scaledBitmap.getWidth(), scaledBitmap.getHeight(), 0,
                                -(scaledBitmap.getHeight() - mContainerHeight) / 2f, startScale,
                                scaleDelta, State.LEFT);
                    } else {
                        setContent(scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                                -(scaledBitmap.getWidth() - mContainerWidth) / 2, -(scaledBitmap.getHeight()
                                        - mContainerHeight) / 2f,
                                startScale, scaleDelta, State.RIGHT);
                    }
                } else {
                    float endScale = (float) (mContainerHeight + OUTLINE_DELTA) / height;
                    float startScale = (float) (mContainerHeight + START_SCALE_DELTA) / height;
                    float scaleDelta = (startScale - endScale) / SCALE_TIMES;
                    matrix.postScale(endScale, endScale);
                    Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
                            height, matrix, true);
                    // TOP starts at the top edge, centred horizontally, and drifts up and left.
                    // BOTTOM starts centred on the vertical overflow and drifts down and right.
                    if ((int) ranDom % 2 == 0) {
                        setContent(scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                                -(scaledBitmap.getWidth() - mContainerWidth) / 2f, 0, startScale,
                                scaleDelta, State.TOP);
                    } else {
                        setContent(scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                                -(scaledBitmap.getWidth() - mContainerWidth) / 2f, -(scaledBitmap
                                        .getHeight() - mContainerHeight) / 2,
                                startScale, scaleDelta, State.BOTTOM);
                    }
                }
            }
        }
    }

    /**
     * The picture currently panning. It is null until setNoteData runs and again after destory,
     * and while it is null draw paints nothing.
     */
    private Holder mCurrentHolder;
    /**
     * The picture faded in during a crossfade. It is created on the first crossfade and kept for
     * every later one.
     */
    private Holder mNextHolder;

    private Context mContext;
    /**
     * Container size in pixels; every Holder uses it to fit its picture.
     */
    private int mContainerWidth;
    private int mContainerHeight;
    /**
     * setNoteData accepts new data only while this list is empty; once it is filled, later calls
     * are ignored.
     */
    private List<String> mNoteUrls;
    /**
     * The animation ticker thread; reStart replaces it with a new one after it ends.
     */
    private Thread mThread;
    private List<Note> mNotes;
    /**
     * The first stored "hot_cache" note found at construction, or null if there is none.
     */
    private Note mCacheNote;
    /**
     * The view invalidated on each tick so that draw runs.
     */
    private View mView;
    /**
     * Incremented at the start of each crossfade that reuses an existing next holder.
     */
    private int position = 0;
    private boolean first = true;
    /**
     * Set once real note data arrives; reStart restarts the thread only when this is true.
     */
    private boolean haveData = false;
    /**
     * Volatile because destory sets it on the calling thread while run reads it on the animation
     * thread.
     */
    private volatile boolean closeThread = false;
    /**
     * File names of startup pictures in the welcomeimage assets folder. setNoteData picks one at
     * random when no cached picture is found on disk.
     */
    private String[] imagePath = new String[]{
            "0f0b9759a461e5346e60c0b24884d0a2_2842677459995560005_1365387523_164556_593x593-square_208.jpeg",
            "0f0c8e73b4898542052fbd5ee9e8f014_1676271520381661304_1366260674_168003_1136x757-square_208.jpeg",
            "2b73081aabce08b0e77661460fd8d7d7_2495110676940308615_1366474923_49445_612x612-square_208.jpeg",
            "2cf6933701a44debed5727b16fb13312_2675520791401896108_1358596219_306609_1136x1136-square_208.jpeg",
            "2ebc1bcbcbe97067d305223385a0cbcb_2789002047653784467_1357699223_56959_426x640-square_208.jpeg",
            "3b6ff072f949d582a61c2e25a755a699_3614478472877932798_1341477717_256760_859x1440-square_208.jpeg",
            "3d27b570e44b76ac7e6e3edd745dbe7f_2354388546509174240_1365521966_103052_800x579-square_208.jpeg",
            "4f59e11fdcd3c01b8aeed4afe9060149_1906088870556641648_1366555397_399344_848x1136-square_208.jpeg",
            "5fc73e185aec991814e72fe8093dc546_4267182101801109725_1366550583_84765_756x756-square_208.jpeg",
            "6addc557aac1587f7ec65132e3f344ac_3164076611241919419_1364884356_175903_1136x757-square_208.jpeg",
            "6f45982d710434165b79f624d96ab60e_895919930660430419_1333120461_506314_1270x1270-square_208.jpeg",
            "7ac8c4c62a9e45fb66ce1ce0448c55f6_1322699243757753566_1333761701_301093_1067x1067-square_208.jpeg",
            "7ae9cc8cca41ec2fb290328a1fb03096_1510036462106647357_1366629173_310848_800x800-square_208.jpeg",
            "7d73b45b5f746899d547ad3c9ff08a3b_2669033097945953510_1341575227_668767_1131x1131-square_208.jpeg",
            "8bb73b82e49159b0d440c72422b77a76_4196571425130498513_1350261640_132213_1200x797-square_208.jpeg",
            "8d85e4a6930622dc5807500c5245bef1_1196436033811128402_1345001128_106489_960x635-square_208.jpeg",
            "9b964aabd4a8adab422d494ccac327b9_4096581029679526045_1366380143_329796_1136x852-square_208.jpeg",
            "9c12ef61729b901884079325d5f32fc7_1564991538016845674_1366535642_165085_852x1136-square_208.jpeg",
            "9f54746062ea25905a0cff55dfadb3f9_2669033097945953510_1349705957_214610_1200x799-square_208.jpeg",
            "26a80e37ad68b6bcd892e9307ef98938_184601309899255093_1365737555_139307_1136x639-square_208.jpeg",
            "26ff2bb937249450e0e9306ec7dfb1d5_266198051308238668_1363340487_298225_852x1136-square_208.jpeg",
            "29da92f25f45253623d7e6135f5a8ad2_1535303548846642364_1365148372_71975_900x600-square_208.jpeg",
            "35cc3a79b1200319e6714c00e18634f7_3123722099609332392_1365676331_269234_1136x754-square_208.jpeg",
            "37a0145e083548ba6b18390a2567ceb7_2905665283275057192_1365048649_90696_640x421-square_208.jpeg",
            "38b147f1bd430d7e363adf81eee2e176_2108355164231265391_1359547650_45317_573x573-square_208.jpeg",
            "43fc207ec778b0dd7898a08a4875fcc9_4248041809311975931_1336405375_190549_700x933-square_208.jpeg",
            "56fe028378aa556079e30e16c0c41b4e_776383776721947710_1365216245_180910_639x1136-square_208.jpeg",
            "57c857db46fa723c5254beb45feb26af_2202366606299123151_1360390424_64509_640x640-square_208.jpeg",
            "59beba82256c094e877e2b0de6d067ee_1458992168470070214_1365668611_457198_1117x1136-square_208.jpeg",
            "77d77f44b73305d5bff7039cdba052bf_1527889884627548359_1365941811_228967_1136x1136-square_208.jpeg",
            "84fd9511e20fd0d1625becad520212a4_1676271520381661304_1366347948_151787_1136x757-square_208.jpeg",
            "92c74b26a347f2618c56ce348e051398_82216029275245438_1366538985_316371_1136x1136-square_208.jpeg",
            "0254c701c7664cf5d6bb2808f6b8e854_1196436033811128402_1350452051_66276_737x491-square_208.jpeg",
            "302e38cb3b788107a289e9c61bcc291d_1322699243757753566_1333965517_320485_1249x1249-square_208.jpeg",
            "675f1412f54b6a35a58a2012642f2c17_2669033097945953510_1366331049_57615_757x757-square_208.jpeg",
            "1945f709a16b39df709d16e9ac4ea806_877164927282757417_1364847828_150001_1136x757-square_208.jpeg",
            "5180a8431e2526235de5635e9700d4ef_790894974407517218_1358413368_126227_1136x662-square_208.jpeg",
            "5834b091135d319b7e639fcf9f219d2c_3870753126516947788_1366681891_185089_757x1136-square_208.jpeg",
            "61125e2820dd532cb3286555e33fb848_3689434731470671878_1366385553_187126_1008x667-square_208.jpeg",
            "080123e7db09791e1d55fe06b3993d47_2757807946590301823_1334784041_160216_961x1440-square_208.jpeg",
            "92993c1d469fc40c69570162190d1091_2565589362798889125_1365401158_241713_1136x757-square_208.jpeg",
            "681216ba995d9c70eb324145781dd5b6_1322699243757753566_1341667928_204187_855x855-square_208.jpeg",
            "585172736003f5f1fe3ee68ec54cd3a2_1322699243757753566_1335578260_438553_1280x1280-square_208.jpeg",
            "a71f9ed6e041d1d85e80935ac486891e_772789216582489986_1366456550_102095_800x533-square_208.jpeg",
            "a882475da6e3cc4fca5de57f9c407ce9_2044303189215040532_1366196003_120382_539x800-square_208.jpeg",
            "aa52afd7e74abe9d6e1d99ce81bc30c9_1798131931468069117_1366297938_88130_640x640-square_208.jpeg",
            "b01d37dfa17ceec8debd41991196d1e5_895919930660430419_1333124669_490357_1280x1280-square_208.jpeg",
            "b2fe28a38db3eec1c97886c6eec38f50_2074785061574052502_1364389249_336006_1136x753-square_208.jpeg",
            "ba93eff92ea3845d27805f8abcb1ff83_2047942619189750495_1362325255_158846_640x848-square_208.jpeg",
            "bfa01de04656a876cba6067a80ef2a03_2466241882312670007_1364870942_257233_1136x757-square_208.jpeg",
            "c23a7cf15c715d5549a6dfd710809331_3923712565009794086_1365489110_218908_960x960-square_208.jpeg",
            "c468cd83fe995e82c403adfba1f6a7b9_2745997947247387975_1357534514_669289_1136x1136-square_208.jpeg",
            "c919129dbeaa081b87fcdb90c168864c_2757807946590301823_1359107333_579023_1136x1136-square_208.jpeg",
            "d2bf83a0588d1f63241f6894e1406229_2564337154281082414_1357975207_130993_1024x683-square_208.jpeg",
            "d23c348b6288c7c6f0b31db9c5d54be5_546708969678008213_1365313526_110587_1136x753-square_208.jpeg",
            "d46bd8d4d4bdf0a7d0c7697b60802a07_2823058719893088100_1331275294_146734_1440x960-square_208.jpeg",
            "d308b902b3ffc3dd62158fede96012ce_1165244141460635508_1366647119_53175_800x532-square_208.jpeg",
            "d473e8a789b051b69de9d510805f123e_2564337154281082414_1366067941_217963_1024x684-square_208.jpeg",
            "db7b67b600343fc038abcef3e7fe85e9_3298354071433963825_1357912761_92567_640x960-square_208.jpeg",
            "dd2d0c7ea6c7bb25b5bacfab0c7b2685_2469436830397044585_1365645356_276578_1136x1136-square_208.jpeg",
            "ded8017aeafb533d604ed5933e66d4df_1314990431813154935_1364515619_37080_500x333-square_208.jpeg",
            "deecb310aefb31ac02c4b5e96494f4c9_2675520791401896108_1366643444_59339_960x548-square_208.jpeg",
            "e9c254e992aa758bb7a83d05a27b25c2_1669149116604107733_1352041270_65732_750x500-square_208.jpeg",
            "e652bc6d967c3f2dc8e8e63689d2cc96_1368255274893189263_1366165477_371328_1136x1136-square_208.jpeg",
            "e7327f664d96d63c5ec39af5b11560de_877164927282757417_1366439268_334027_1136x757-square_208.jpeg",
            "ec8d4ce441e7b8d09e8f8136a1c846fb_3990088498781073444_1366424646_205119_1136x1136-square_208.jpeg",
            "ecb78c504f3b2837a1dfa73c04a8c109_1541210173891820286_1350887788_265705_668x1000-square_208.jpeg",
            "ed6a9a536bca736802b72ef9d6d217b8_2325508769136538541_1365689976_278908_1136x1136-square_208.jpeg",
            "ed51229ab67258d20f363e4ef469feec_2757807946590301823_1330583371_630256_1075x1440-square_208.jpeg",
            "f58f7f331a649e37a5711e34bd7dd715_2757807946590301823_1330623054_282067_960x1440-square_208.jpeg",
            "fc56ec29cac5760e280a9b1fe509c5bc_3441078103096381156_1341492509_206367_960x1440-square_208.jpeg",
            "ffc730220cf94429da55c484c7b3c186_3164076611241919419_1365223187_190304_852x1136-square_208.jpeg"
    };

    /**
     * Returns the list this drawable holds, which is null after destory.
     */
    public List<Note> getNotes() {
        return mNotes != null ? mNotes : null;
    }

    /**
     * Reads the stored "hot_cache" note for the current user. If one exists and the image loader
     * holds its picture on disk, setNoteData opens with that picture instead of a built-in startup
     * image. The thread is created here but not started.
     */
    public CustomDrawable(Context context, View view, int containerWidth, int containerHeight) {
        mContext = context;
        mView = view;
        mContainerWidth = containerWidth;
        mContainerHeight = containerHeight;
        mNoteUrls = new ArrayList<>();
        mThread = new Thread(this);
        mNotes = new ArrayList<Note>();
        HashMap<String, Object> params = new HashMap<>();
        params.put("currentUserId", StaticCache.currentUserId);
        params.put("type", "hot_cache");
        List<Note> noteList = NoteManager.getInstance().queryByFields(params);
        if (noteList != null && noteList.size() > 0) {
            mCacheNote = noteList.get(0);
        }
    }

    /**
     * Starts the ticker only if it is not already running.
     */
    private void starRunnable() {
        if (!mThread.isAlive()) {
            mThread.start();
        }
    }

    /**
     * Acts only while no URLs are stored. With non-empty noteUrls it copies the URLs and notes,
     * and replaces the stored hot_cache notes with the first of nodes, so nodes must then be
     * non-empty. Whether or not data arrived, the first call builds the current picture and starts
     * the ticker. Empty URLs leave haveData false, so reStart cannot undo a later pause.
     */
    public void setNoteData(List<String> noteUrls, List<Note> nodes, ImageLoader fetcher) {
        if (mNoteUrls == null || mNoteUrls.size() <= 0) {
            if (noteUrls != null && noteUrls.size() > 0) {
                mNoteUrls.clear();
                mNoteUrls.addAll(noteUrls);
                mNotes.clear();
                mNotes.addAll(nodes);
                NoteManager.getInstance().clearByType(Note.class, "hot_cache");
                Note note = nodes.get(0);
                note.setType("hot_cache");
                NoteManager.getInstance().insert(note);
                haveData = true;
            }
            if (mCurrentHolder == null) {
                // Math.random() * 100 lies in [0, 100), and taking the remainder by the array
                // length keeps the index in range. With 72 names, 0.83 gives 83 and then index 11.
                int positon = (int) (Math.random() * 100 % imagePath.length);
                Bitmap decodeFile = null;
                try {
                    // Looks up the cached note's picture in the image loader's disk cache by its
                    // adapted URL; with no cache note this is null.
                    File cached = mCacheNote == null ? null : fetcher.getDiskCache().get(CommonUtil.imageUrlAdapter(mCacheNote.getPhoto_url(), 4));
                    // Uses the disk-cached picture when there is one, otherwise the randomly
                    // chosen startup picture.
                    InputStream open = cached != null ? new FileInputStream(cached) : VellefenPlusApplication.context.getAssets().open("welcomeimage/" + imagePath[positon]);
                    decodeFile = BitmapFactory.decodeStream(open);
                    open.close();
                } catch (Exception e) {
                    // Any failure leaves decodeFile null, so the holder gets no layout.
                    e.printStackTrace();
                }
                // The first picture starts at full CURRENT_ALPHA.
                mCurrentHolder = new Holder(decodeFile, CURRENT_ALPHA);
                downloadImage();
                starRunnable();
                first = false;
            }
        }
    }

    private void downloadImage() {
    }

    /**
     * Draws one pan-and-zoom frame. The picture is scaled about the origin and then shifted, so
     * startX and startY are in canvas pixels; afterwards it is moved one step.
     */
    private void drawTranslateAndScale(Canvas canvas) {
        Paint bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        Matrix matrix = new Matrix();
        matrix.postScale(mCurrentHolder.startScale, mCurrentHolder.startScale);
        matrix.postTranslate(mCurrentHolder.startX, mCurrentHolder.startY);
        canvas.drawBitmap(mCurrentHolder.bitmap, matrix, bitmapPaint);
        updataTranslateAndScale(true);
    }

    /**
     * Moves the current picture one frame: the scale drops by scaleDelta, and the offset moves by
     * MOVE_DELTA on the main axis and by 0.3 or 0.4 of it on the other. The next picture moves
     * only when isCurrent is false, which is during a crossfade, so both pictures keep moving
     * while they fade.
     */
    private void updataTranslateAndScale(boolean isCurrent) {
        mCurrentHolder.startScale -= mCurrentHolder.scaleDelta;
        switch (mCurrentHolder.state) {
            case LEFT:
                mCurrentHolder.startX -= MOVE_DELTA;
                mCurrentHolder.startY -= MOVE_DELTA * 0.3f;
                break;
            case RIGHT:
                mCurrentHolder.startX += MOVE_DELTA;
                mCurrentHolder.startY += MOVE_DELTA * 0.4f;
                break;
            case TOP:
                mCurrentHolder.startX -= MOVE_DELTA * 0.3f;
                mCurrentHolder.startY -= MOVE_DELTA;
                break;
            case BOTTOM:
                mCurrentHolder.startX += MOVE_DELTA * 0.4f;
                mCurrentHolder.startY += MOVE_DELTA;
                break;
            default:
                break;
        }
        if (mNextHolder != null && !isCurrent) {
            mNextHolder.startScale -= mNextHolder.scaleDelta;
            switch (mNextHolder.state) {
                case LEFT:
                    mNextHolder.startX -= MOVE_DELTA;
                    mNextHolder.startY -= MOVE_DELTA * 0.3f;
                    break;
                case RIGHT:
                    mNextHolder.startX += MOVE_DELTA;
                    mNextHolder.startY += MOVE_DELTA * 0.4f;
                    break;
                case TOP:
                    mNextHolder.startX -= MOVE_DELTA * 0.3f;
                    mNextHolder.startY -= MOVE_DELTA;
                    break;
                case BOTTOM:
                    mNextHolder.startX += MOVE_DELTA * 0.4f;
                    mNextHolder.startY += MOVE_DELTA;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws one crossfade frame. The first call decodes R.drawable.test with inSampleSize 2, which
     * halves its width and height, and uses it as the next picture. The current picture is painted
     * at its alpha minus the step and the next at its alpha plus the step: step 1 gives 253 and
     * 129, step 126 gives 128 and 254. It always returns true.
     */
    private boolean drawReplace(Canvas canvas) {
        boolean hadNextHolder = false;
        if (mNextHolder == null) {
            BitmapFactory.Options ops = new BitmapFactory.Options();
            ops.inSampleSize = 2;
            Bitmap bitmapTemp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.test, ops);
            mNextHolder = new Holder(bitmapTemp, NEXT_ALPHA);
        } else {
            // hadNextHolder is true only when a next holder already existed before this call.
            hadNextHolder = true;
        }
        // Runs on the first frame of each crossfade only.
        if (alpha == 1) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (hadNextHolder) {
                position++;
            }
        }
        Matrix currentMatrix = new Matrix();
        currentMatrix.postScale(mCurrentHolder.startScale, mCurrentHolder.startScale);
        currentMatrix.postTranslate(mCurrentHolder.startX, mCurrentHolder.startY);
        Paint currentPaint = new Paint();
        currentPaint.setAntiAlias(true);
        currentPaint.setAlpha((mCurrentHolder.alpha - alpha));
        canvas.drawBitmap(mCurrentHolder.bitmap, currentMatrix, currentPaint);
        Matrix nextMatrix = new Matrix();
        nextMatrix.postScale(mNextHolder.startScale, mNextHolder.startScale);
        nextMatrix.postTranslate(mNextHolder.startX, mNextHolder.startY);
        Paint nextPaint = new Paint();
        nextPaint.setAntiAlias(true);
        nextPaint.setAlpha((mNextHolder.alpha + alpha));
        canvas.drawBitmap(mNextHolder.bitmap, nextMatrix, nextPaint);
        alpha++;
        updataTranslateAndScale(false);
        return true;
    }

    /**
     * Each call draws one frame of a repeating cycle: SCALE_TIMES pan frames of the current
     * picture, then REPLACE_TIMES crossfade frames, then the next picture is copied into the
     * current one and the counters are reset.
     */
    @Override
    public void draw(Canvas canvas) {
        if (mCurrentHolder != null) {
            // Bitmap filtering and anti-aliasing smooth the sub-pixel movement of each scaled
            // frame.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
            // The canvas is cleared every frame because each frame is painted in full.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (mScaleTimes > 0) {
                if (mScaleTimes == SCALE_TIMES) {
                }
                drawTranslateAndScale(canvas);
                mScaleTimes--;
            } else if (mReplaceTimes > 0) {
                boolean enable = drawReplace(canvas);
                if (!enable) {
                    mReplaceTimes = 0;
                } else {
                    mReplaceTimes--;
                }
            } else {
                // At the end of a cycle the next picture takes over as current and keeps the
                // current holder's opacity.
                if (mNextHolder != null) {
                    mCurrentHolder.replace(mNextHolder);
                    downloadImage();
                }
                drawTranslateAndScale(canvas);
                mScaleTimes = SCALE_TIMES;
                mReplaceTimes = REPLACE_TIMES;
                alpha = 1;
                // The frame drawn above counts as the first of the new segment, so the counter
                // drops right after the reset.
                mScaleTimes--;
            }
        }
    }

    @Override
    public int getOpacity() {
        // The pictures fade and the canvas is cleared to transparent, so no fixed opacity is
        // reported.
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public void run() {
        // The ticker sleeps 1000 / 60 = 16 ms in integer arithmetic, then calls postInvalidate,
        // which is allowed from this background thread. The frame itself is drawn later by draw.
        while (!mThread.isInterrupted() && !closeThread) {
            try {
                Thread.sleep(1000 / 60);
            } catch (Exception e) {
                e.printStackTrace();
                // sleep clears the interrupt flag, so pause() and destory() end the loop here.
                break;
            }
            mView.postInvalidate();
        }
    }

    /**
     * Stops the ticker for good, since closeThread is never reset, and drops both pictures and
     * both data lists. Afterwards draw paints nothing and getNotes returns null.
     */
    public void destory() {
        if (!mThread.isInterrupted()) {
            mThread.interrupt();
            closeThread = true;
        }
        if (mCurrentHolder != null) {
            mCurrentHolder.clear();
            mCurrentHolder = null;
        }
        if (mNextHolder != null) {
            mNextHolder.clear();
            mNextHolder = null;
        }
        mNotes = null;
        mNoteUrls = null;
    }

    /**
     * Interrupts the ticker so it ends. The counters and pictures stay as they are, so the
     * animation freezes on its last frame until reStart.
     */
    public void pause() {
        if (mThread.isAlive()) {
            mThread.interrupt();
        }
    }

    public void reStart() {
        // A paused thread has ended, and a Thread cannot be started twice, so a new one runs.
        if (mThread.getState() == Thread.State.TERMINATED && haveData) {
            mThread = new Thread(this);
            mThread.start();
        }
    }
}
