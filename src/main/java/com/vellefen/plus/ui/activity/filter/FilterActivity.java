/*
 * Photo filter editor screen that loads an image, either shared from another app or taken from the
 * current draft, into a shared WLDocument, and previews it through a GPUImageView whose filter
 * chain is rebuilt from the document's content after every change. A horizontal grid of preset
 * filters swaps the document's preset units, while the HDR, vibrance and preset-degree buttons
 * open one reusable slider panel whose OK and back callbacks keep or discard the value they wrote.
 * Crop runs in a separate activity that receives the document through the document store, and
 * rotate steps the stored rotation. The isCancel flag, set by finish, stops late document
 * callbacks from touching a closed screen.
 */
package com.vellefen.plus.ui.activity.filter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.core.BaseActivity;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.core.utils.ResUtil;
import com.vellefen.core.utils.StringUtil;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.lightroom.core.WLFilter;
import com.vellefen.lightroom.core.WLProcessUnit;
import com.vellefen.lightroom.core.util.BitmapUtil;
import com.vellefen.lightroom.service.WLDocument;
import com.vellefen.lightroom.service.WLDocumentStore;
import com.vellefen.lightroom.service.WLPresetFilter;
import com.vellefen.lightroom.service.WLPresetFilterStore;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.network.postDraft.NoteDraft;
import com.vellefen.plus.network.postDraft.PlusPosts;
import com.vellefen.plus.service.CopyAssetsToSDCard;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.ui.activity.CropActivity;
import com.vellefen.plus.ui.activity.filter.adapter.BtnGridAdapter;
import com.vellefen.plus.ui.activity.filter.adapter.FilterGridAdapter;
import com.vellefen.plus.ui.activity.filter.vender.RangeBar;
import com.vellefen.plus.ui.activity.filter.vender.ScreenSizeScale;
import com.vellefen.plus.ui.widget.DegreeProcessView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.Rotation;

public class FilterActivity extends BaseActivity {

    /**
     * Keys into the document's adjust-filter map; removing a key drops that adjustment from the
     * next render.
     */
    public static final String FILTER_Preset_Degress    = "FILTER_Preset_Degress";      //预设滤镜透明度
    public static final String FILTER_EXPOSURE          = "filter_exposure";            //曝光
    public static final String FILTER_Vibrance          = "filter_Vibrance";            //自然饱和度

    @InjectView(R.id.btn_vibrance)		    ImageView mBtnVibrance;	     //自然饱和度按钮
    @InjectView(R.id.btn_crop)		        ImageView mBtnCrop;			//裁剪按钮
    @InjectView(R.id.btn_rotate)		    ImageView mBtnRotate;		//旋转按钮
    @InjectView(R.id.btn_hdr)		        ImageView mBtnHDR;			//HDR按钮
    @InjectView(R.id.btn_filter)		    ImageView mBtnFilter;		//滤镜按钮
    @InjectView(R.id.filter_image_container)RelativeLayout mContainer;	//GPUImageView的容器布局
    @InjectView(R.id.filter_source_image)	GPUImageView mSourceImage;	//GPUImageView
    @InjectView(R.id.bottom_view)	        LinearLayout mBottomView;	//按钮的view
    @InjectView(R.id.top_view)	            RelativeLayout mTopView;	//顶部
    @InjectView(R.id.horizontal_filter_list)HorizontalScrollView mHorizontalFilterList;	//Horizontal滤镜列表
    @InjectView(R.id.export)	            TextView mBtnExport;		//导出按钮
    @InjectView(R.id.filter_grid)GridView    mFilterGrid;	//GridView
    @InjectView(R.id.content)RelativeLayout mContent;

    /**
     * True while the filter list and top bar are faded in; flipped only by toggleFilterList and
     * only while no slider panel is shown.
     */
    private boolean mFilterBtnShow = true;                          //filter界面是否显示 分控制滤镜界面是否显示 和处理 界面是否显示
    private FilterGridAdapter mFilterGridAdapter;                   //filter列表的adapter

    private WLDocument mDocument;                                   //编辑的文档
    private Dialog mProgressDialog;                                 //dialog


    private DegreeProcessView mProcessView;                         //处理界面的控制view
    private BtnGridAdapter mBtnGridAdapter;                         //处理界面的adapter

    private Animation animalUpShow;
    private Animation animalDownHide;
    private Animation animalDownShow;
    private Animation animalUpHide;


    private String mOriginalFilePath;                               //图像路径
    private Bitmap mFilterBitmap;
    /**
     * Set when the scaled image's short side is under 0.55625 of its long side; the new document
     * is then marked not size-ok, and initWithDraft opens crop.
     */
    private boolean shouldCutToRightSize = false;                   //是否要切到合适的尺寸
    /**
     * Name of the last tapped preset, reported with the analytics event when export finishes.
     */
    private String mSelectedFilter = "Normal";                     //获得当先选中的滤镜的名字

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 让应用主窗口全屏,并且不显示系统状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_filter);
        animalUpShow = AnimationUtils.loadAnimation(this, R.anim.translate_up_show);
        animalDownHide = AnimationUtils.loadAnimation(this, R.anim.translate_down_hide);
        animalDownShow = AnimationUtils.loadAnimation(this, R.anim.translate_down_show);
        animalUpHide = AnimationUtils.loadAnimation(this, R.anim.translate_up_hide);
        // Injection must come after setContentView so the ids resolve, and before initData and
        // initListener, which use the injected views.
        ButterKnife.inject(this);
        initData();
        initListener();
        mBtnFilter.setSelected(true);
        MobclickAgent.onEvent(this, "UMFPhotoHandle");
    }

    @Override
    public void initData() {
        // Without image data or a shared image in the intent, the screen edits the existing draft.
        if (getIntent() == null || (getIntent().getData() == null && !Intent.ACTION_SEND.equals(getIntent().getAction()))) {
            initWithDraft();
        } else {
            // 从其他app获得图片
            String filePath = "";
            //获得Intent的action
            String action = getIntent().getAction();
            if (Intent.ACTION_SEND.equals(action)) {
                Bundle extras = getIntent().getExtras();
                if (extras != null && extras.getParcelable(Intent.EXTRA_STREAM) != null) {
                    // Only the file_path query parameter of the streamed Uri is read; a Uri
                    // without it leaves filePath empty and falls back to the draft.
                    filePath = ((Uri) extras.getParcelable(Intent.EXTRA_STREAM)).getQueryParameter("file_path");
                }
            } else {
                filePath = getIntent().getData().getQueryParameter("file_path");
            }
            if (StringUtil.isEmpty(filePath)) {
                initWithDraft();
            } else {
                mOriginalFilePath = filePath;
                //读取文件的尺寸
                int[] scaleSize = BitmapUtil.getScaleSizeOfBitMap(filePath);
                // Any result other than a width and height pair means the file could not be read,
                // so the screen shows an error and closes.
                if (scaleSize.length != 2) {
                    UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.image_read_failure), 0);
                    finish();
                } else {
                    //根据屏幕大小计算要显示的图像大小
                    ScreenSizeScale screenSizeScale = new ScreenSizeScale(scaleSize).invoke(Utils.dpToPix(96));
                    int screenSizeScaleWidth = screenSizeScale.getResultWidth();
                    int screenSizeScaleHeight = screenSizeScale.getResultHeight();

                    // Short side over long side, e.g. 1000 by 2000 gives 0.5, which is below
                    // 0.55625 and sets shouldCutToRightSize.
                    float imageRatio = (float) Math.min(screenSizeScaleWidth, screenSizeScaleHeight) / Math.max(screenSizeScaleWidth, screenSizeScaleHeight);
                    shouldCutToRightSize = imageRatio < 0.55625;

                    //显示进度dialog
                    mProgressDialog = Utils.createProgressDialog(me);
                    //创建文档
                    WLDocumentStore.getInstance(this).createDocumentWithImagePath(new Date(), filePath, screenSizeScaleWidth, screenSizeScaleHeight, new WLDocumentStore.documentGenerateListener() {
                        @Override
                        public void generateSuccess(WLDocument wlDocument) {
                            // isCancel is checked here, again before posting, and once more inside
                            // the posted task, because the user can leave at any of those points.
                            if (!isCancel) {
                                try {
                                    //需要在创建时做判断填入
                                    wlDocument.setSizeOk(!shouldCutToRightSize);
                                    // A new draft is created only when none exists, so an image
                                    // opened from another app still has a draft to hold its
                                    // document.
                                    if (PlusPosts.getInstance().getEditingDraft() == null) {
                                        NoteDraft noteDraft = new NoteDraft(new Date().getTime());
                                        PlusPosts.getInstance().setEditingDraft(noteDraft);
                                    }
                                    PlusPosts.getInstance().getEditingDraft().setFilterDocument(wlDocument);
                                    WLDocumentStore.getInstance(FilterActivity.this).saveDocument(wlDocument);
                                    // Read back from the draft so mDocument is the exact object
                                    // the draft holds.
                                    mDocument = PlusPosts.getInstance().getEditingDraft().getFilterDocument();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    showDocumentFailure();
                                    return;
                                }

                                if (!isCancel) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            initWithDraft();
                                            mProgressDialog.dismiss();
                                            if (!isCancel)
                                                setImage(mDocument.getScreenSizeBitmap());
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void generateFail(String reason) {
                            showDocumentFailure();
                        }
                    });
                }
            }
        }
    }


    /**
     * Always runs on the UI thread because it is called from document callbacks that may not be.
     */
    private void showDocumentFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
                UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.image_read_failure), 0);
                finish();
            }
        });
    }

    /**
     * 用之前保存的数据作初始化
     */
    public void initWithDraft() {
        // Without a draft there is no document to edit, so the activity stack is cleared instead
        // of showing an empty editor.
        if (PlusPosts.getInstance().getEditingDraft() == null) {
            //Draft不存在,则直接退出到主页
            UIManager.getInstance().clearActivity();
        } else {
            //有draft
            mDocument = PlusPosts.getInstance().getEditingDraft().getFilterDocument();
            initHorizontalListView();
            //初始化zeroFilter状态
            WLPresetFilter wlPresetFilter = mFilterGridAdapter.getItem(0);
            mFilterGridAdapter.setSelectIndex(0);
            mFilterGridAdapter.notifyDataSetChanged();

            mDocument.getContent().mAdjustFilterUnits.remove(FILTER_Preset_Degress);
            mDocument.getStep().mPresetFilter = true;
            renderView(wlPresetFilter);

            // A document marked not size-ok sends the user straight to crop.
            if (!mDocument.isSizeOk()) {
                clickOnBtnCrop();
            }
        }
    }

    @Override
    public void initView() {
    }



    @Override
    protected void onResume() {
        super.onResume();

        // Runs first, so a missing filter folder backs out of the screen before any rendering.
        checkFilterResources();
        //重新显示处理后的图片
        if (mDocument != null) {
            Bitmap bitmap = null;
            if (mDocument != null) {
                // Reloads the processed bitmap on return, for example after CropActivity changed
                // the document.
                bitmap = mDocument.getProcessBitMap(false);
            }
            if (bitmap != null) {
                setImage(bitmap);
            }
            // After 300 ms the crop button state is synced with the document's crop flag and the
            // filter chain is rebuilt on the new image.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBtnCrop.setSelected(mDocument.getContent().isCroped);
                    reRenderView();
                }
            }, 300);
        }
    }

    private void checkFilterResources() {
        // Filters load from a light_room_filters folder under the store's filter folder; if it is
        // gone, the copy service is started and the screen is left.
        String filterFolderPath = WLPresetFilterStore.getFilterFolder(this) + "/light_room_filters";

        if (!new File(filterFolderPath).exists()) {
            LogUtil.d("滤镜资源丢失,需要重新拷贝");
            startService(new Intent(me, CopyAssetsToSDCard.class));
            UIManager.getInstance().showNoticeToast("资源文件异常，正在努力为您恢复中...");
            onBackPressed();
        }

    }

    /**
     * 重载View参数.并重载mDocument中的几个参数
     */
    private void renderView(WLPresetFilter wlPresetFilter) {

        //移除Content中关于Preset参数
        mDocument.getContent().getPresetFilterUnits().clear();
        mDocument.getContent().getPresetFilterUnits().addAll(wlPresetFilter.getProcessUnits());

        reRenderView();
    }

    /**
     * Rebuilds the whole filter chain from the document on every change rather than editing the
     * live one, so the preview always matches the document's content.
     */
    private void reRenderView() {
        List<GPUImageFilter> gpuImageFilterGroup = mDocument.getFilterGroup(this);
        for (GPUImageFilter gpuImageFilter : gpuImageFilterGroup) {
            LogUtil.d("filter_name" + gpuImageFilter.getClass());
        }
        if (gpuImageFilterGroup != null && gpuImageFilterGroup.size() > 0) {
            // Several filters are wrapped in one group; an empty list falls back to a plain
            // GPUImageFilter, which shows the image unchanged.
            mSourceImage.setFilter(new GPUImageFilterGroup(gpuImageFilterGroup));
        } else {
            mSourceImage.setFilter(new GPUImageFilter());
        }
        mSourceImage.requestRender();
    }

    private void initHorizontalListView() {
        final List<WLPresetFilter> wlPresetFilters = WLPresetFilterStore.generateProcessFilters(this);
        // The thumbnail is decoded once and shared by all grid cells as the preview for each
        // preset.
        final Bitmap bitmap = BitmapUtil.decodeBitmap(mDocument.getProcessedThumbnailImagePath(), 100, false);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                int filterSpace = Utils.dpToPix(5);
                int filterSize = (int) getResources().getDimension(R.dimen.filter_horizontal_width);

                mFilterGridAdapter = new FilterGridAdapter();
                mFilterGridAdapter.setItems(wlPresetFilters);
                mFilterGridAdapter.setBitmap(bitmap);
                mFilterGrid = (GridView) findViewById(R.id.filter_grid);
                mFilterGrid.setNumColumns(mFilterGridAdapter.getCount());
                mFilterGrid.setColumnWidth(filterSize);
                // The grid is widened to fit every column in one row for the horizontal scroll
                // view, e.g. 10 presets of 80 px with 15 px gaps give 10*80 + 11*15 = 965 px.
                mFilterGrid.getLayoutParams().width = mFilterGridAdapter.getCount() * filterSize + (mFilterGridAdapter.getCount() + 1) * filterSpace;

                mFilterGrid.setAdapter(mFilterGridAdapter);
            }
        });


    }

    private boolean onLongClick;
    /**
     * Must be called again whenever mSourceImage is replaced, since setImage creates a new view
     * without listeners.
     */
    private void initGPUImageListener() {
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                toggleView();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // A long press previews the original by showing the image through a plain
                // GPUImageFilter until the finger lifts.
                onLongClick = true;
                mSourceImage.setFilter(new GPUImageFilter());
                mSourceImage.requestRender();
            }


        });

        mSourceImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch listener always consumes the event, so the gesture detector sees the
                // whole sequence.
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                int action = event.getAction();
                if (onLongClick && action == MotionEvent.ACTION_UP) {
                    // 长按松开后恢复滤镜效果
                    reRenderView();
                }
                return true;
            }
        });
    }

    /**
     * 获得GPUImageView当前显示的bitmap
     */
    public Bitmap getBitmapFromGPUImageView(){
        // Captures the view at its current on-screen size, so the result matches the preview's
        // layout size.
        return BitmapUtil.getBitmapFromView(mSourceImage, mSourceImage.getWidth(), mSourceImage.getHeight());
    }

    @Override
    public void initListener() {

        //进行导出
        mBtnExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled and greyed for one second to stop repeated taps; the
                // timer runs on its own, whether or not processing has finished.
                mBtnExport.setEnabled(false);
                mBtnExport.setTextColor(getResources().getColor(R.color.font_color_2_untheme));

                mDocument.generateApplyFilterBitmap(FilterActivity.this, false, new WLDocument.OnBitMapProcessedListener() {
                    @Override
                    public void onFinished(String savePath) {
                        // Analytics and navigation to the compose screen happen only once the
                        // filtered bitmap has been produced.
                        MobclickAgent.onEvent(FilterActivity.this, "UMEFilterUse", mSelectedFilter);
                        ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getSendNoteCompose(), TransactionUtil.Transaction.PUSH_IN);
                    }
                });

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBtnExport.setTextColor(getResources().getColor(R.color.font_color_3_untheme));
                        mBtnExport.setEnabled(true);
                    }
                }, 1000);
            }
        });

        mFilterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private WeakReference<FilterGridAdapter.ViewHolder> preViewHolder = new WeakReference<>(null);

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WLPresetFilter wlPresetFilter = mFilterGridAdapter.getItem(position);
                FilterGridAdapter.ViewHolder viewHolder = (FilterGridAdapter.ViewHolder) view.getTag();
                // A second tap on the already selected preset opens the degree slider instead of
                // re-applying it.
                if (viewHolder.imageChoose.getVisibility() == View.VISIBLE) {
                    clickFilterDegree();
                } else {
                    mFilterGridAdapter.setSelectIndex(position);
                    mFilterGridAdapter.notifyDataSetChanged();

                    //移除记录的透明度
                    mDocument.getContent().mAdjustFilterUnits.remove(FILTER_Preset_Degress);
                    preViewHolder = new WeakReference<FilterGridAdapter.ViewHolder>(viewHolder);
                    mDocument.getStep().mPresetFilter = true;
                    renderView(wlPresetFilter);
                }
                mSelectedFilter = wlPresetFilter.mFilterName;
            }
        });

        // When the adapter already exists, the first preset is applied again so the preview starts
        // from it.
        if (mFilterGridAdapter != null) {
            WLPresetFilter wlPresetFilter = mFilterGridAdapter.getItem(0);
            mDocument.getStep().mPresetFilter = true;
            renderView(wlPresetFilter);
        }
    }

    private void toggleView() {
        toggleFilterList();
    }

    private void toggleFilterList() {
        // While a slider panel is open, the list and top bar stay as they are; the panel callbacks
        // clear showDegreeProcess before calling this.
        if (!showDegreeProcess) {
            mFilterBtnShow = !mFilterBtnShow;
            mHorizontalFilterList.setVisibility(View.VISIBLE);
            float startAlpha = mFilterBtnShow ? 0 : 1;
            float endAlpha = mFilterBtnShow ? 1 : 0;
            AlphaAnimation alpha = new AlphaAnimation(startAlpha, endAlpha);
            alpha.setDuration(300);
            // fillAfter keeps the faded state until onAnimationEnd sets the real visibility and
            // clears the animation.
            alpha.setFillAfter(true);
            alpha.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mHorizontalFilterList.setVisibility(mFilterBtnShow ? View.VISIBLE : View.INVISIBLE);
                    mHorizontalFilterList.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mHorizontalFilterList.startAnimation(alpha);
            mTopView.startAnimation(alpha);

            mBtnFilter.setSelected(mFilterBtnShow);
        }
    }

    @Override
    public void initResourceAndColor() {
    }

    /**
     * 设置要显示的图片
     */
    private void setImage(Bitmap bitmap) {
        if (bitmap == null){
            UIManager.getInstance().showNoticeToast("滤镜处理被取消", 0);
            return;
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        int bgContainerWidth = WApplication.requestScreenWidth();
        int bgContainerHeight = WApplication.requestScreenHeight() - Utils.dpToPix(92);

        float imageRatio = ((float) bitmapWidth) / bitmapHeight;
        float containerRatio = ((float) bgContainerWidth) / bgContainerHeight;
        //计算出图像显示的bitmap的尺寸
        int newWidth;
        int newHeight;
        if (imageRatio >= containerRatio) {
            newWidth = bgContainerWidth;
            float sizeRatio = ((float) bgContainerWidth) / bitmapWidth;
            newHeight = (int) (bitmapHeight * sizeRatio);
        } else {
            newHeight = bgContainerHeight;
            float sizeRatio = ((float) bgContainerHeight) / bitmapHeight;
            newWidth = (int) (bitmapWidth * sizeRatio);
        }
        //防止mSourceImage的imageView重合
        mSourceImage.recycleBitmap();
        mSourceImage.setOnClickListener(null);
        mContainer.removeView(mSourceImage);
        mSourceImage = new GPUImageView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( newWidth, newHeight);

        mContainer.addView(mSourceImage, params);
        mSourceImage.setImage(bitmap);
        initGPUImageListener();
    }


    private void clickOnBtnBlur() {
    }

    @OnClick(R.id.btn_crop)
    public void clickOnBtnCrop() {
        // The request code 10004 marks the result as coming from crop.
        _startActivity(CropActivity.class, 10004);
    }

    private void clickOnBtnInfo() {
    }

    private boolean isCancel = false;//页面是否已关闭

    private void _startActivity(Class<? extends Activity> activityClazz, int requestCode) {
        // The store's current document is set before starting, making this document the one the
        // started activity can reach through the store.
        WLDocumentStore.getInstance(this).mCurrentDocument = mDocument;
        startActivityForResult(new Intent(this, activityClazz), requestCode);
    }

    /**
     * 获得目标Filter
     */
    private GPUImageFilter getFilterByKey(String filterKey) {
        Map<String, WLProcessUnit> adjustFilters = mDocument.getContent().getAdjustFilterUnits();


        GPUImageFilter gpuImageFilter = null;
        if (adjustFilters.containsKey(filterKey)) {
            WLProcessUnit wlProcessUnit = adjustFilters.get(FILTER_EXPOSURE);
            List<GPUImageFilter> gpuImageFilters = WLFilter.getFilterGroupByUnits(Arrays.asList(wlProcessUnit), this);
            if (gpuImageFilters != null && gpuImageFilters.size() != 0) {
                float degree = Float.parseFloat(wlProcessUnit.getBak());
                gpuImageFilter = gpuImageFilters.get(0);
            }
        }
        return gpuImageFilter;
    }

    /**
     * 获得目标Filter的处理单元
     */
    private WLProcessUnit getFilterUnitByKey(String filterKey) {
        // Returns null when the key is absent, which the button handlers use to create a default
        // unit.
        Map<String, WLProcessUnit> adjustFilters = mDocument.getContent().getAdjustFilterUnits();


        if (adjustFilters.containsKey(filterKey)) {
            return adjustFilters.get(filterKey);
        }
        return null;
    }



    private void clickOnBtnExposure() {
        WLProcessUnit wlProcessUnit = getFilterUnitByKey(FILTER_EXPOSURE);
        if (wlProcessUnit == null) {
            // A first use creates an exposure unit at 0.0 and registers it under FILTER_EXPOSURE,
            // so later calls reuse the stored value.
            wlProcessUnit = new WLProcessUnit(0);
            wlProcessUnit.setFilterName("jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter");
            wlProcessUnit.setTexturePath1(mDocument.getProcessImagePath(false));
            HashMap<String, Object> filterParams = new HashMap<String, Object>();
            filterParams.put("setExposure", 0.0f);
            wlProcessUnit.setFilterMap(filterParams);
            wlProcessUnit.setBak("0.0");
            mDocument.getContent().addAdjustFilterUnit(FILTER_EXPOSURE, wlProcessUnit);
        }

        Float exposure = (Float) wlProcessUnit.getFilterMap().get("setExposure");
        // Maps exposure -1..1 onto slider index 0..10, e.g. 0.4 gives (int)2.0 + 5 = 7.
        int leftDegree = real2LeftIndex(exposure);

        final WLProcessUnit finalWlProcessUnit = wlProcessUnit;

        initDegreeProcessView(leftDegree, "Exposure", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reRenderView();
                showDegreeProcess = false;
                toggleFilterList();
                mProcessView.startAnimation(animalDownHide);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back removes the exposure unit entirely, so the image renders as if exposure was
                // never set.
                mDocument.getContent().mAdjustFilterUnits.remove(FILTER_EXPOSURE);
                reRenderView();
                showDegreeProcess = false;
                toggleFilterList();
                mProcessView.startAnimation(animalDownHide);
            }
        },new RangeBar.OnRangeBarChangeListener() {

            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                LogUtil.d("leftThumbIndex" + leftThumbIndex);
                leftIndex2Real(leftThumbIndex);

                HashMap<String, Object> filterParams = new HashMap<String, Object>();
                // Index 7 gives (7 - 5) / 5 = 0.4 as the new exposure, stored both in the filter
                // map and as the bak string.
                filterParams.put("setExposure", leftIndex2Real(leftThumbIndex));
                finalWlProcessUnit.setFilterMap(filterParams);
                finalWlProcessUnit.setBak("" + leftIndex2Real(leftThumbIndex));
                reRenderView();

            }
        });

    }

    /**
     * Inverse of real2LeftIndex: index 0 maps to -1, 5 to 0, 10 to 1.
     */
    private float leftIndex2Real(int index) {
        return (index - 5)/5f;
    }

    /**
     * The cast truncates toward zero, so -0.3 gives (int)-1.5 + 5 = 4.
     */
    private int real2LeftIndex(float real) {
        return (int) (real * 5) + 5;
    }

    private void clickOnBtnContrast() {
    }

    @OnClick(R.id.btn_vibrance)
    public void clickOnBtnVibrance() {
        WLProcessUnit wlProcessUnit = getFilterUnitByKey(FILTER_Vibrance);
        if (wlProcessUnit == null) {
            wlProcessUnit = new WLProcessUnit(0);
            wlProcessUnit.setFilterName("com.vellefen.lightroom.core.WLGPUImageVibranceFilter");
            wlProcessUnit.setTexturePath1(mDocument.getProcessImagePath(false));
            HashMap<String, Object> filterParams = new HashMap<String, Object>();
            filterParams.put("setAmount", 0.0f);
            wlProcessUnit.setFilterMap(filterParams);
            mDocument.getContent().addAdjustFilterUnit(FILTER_Vibrance, wlProcessUnit);
        }

        Float amount = (Float) wlProcessUnit.getFilterMap().get("setAmount");
        LogUtil.d("clickOnBtnVibrance"  +  amount);
        // Maps amount -1..1 onto index 0..10, e.g. 0.4 gives 7.
        amount = (amount + 1) * 5;

        final WLProcessUnit finalWlProcessUnit = wlProcessUnit;

        initDegreeProcessView((int) amount.floatValue(), "Vibrance", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reRenderView();
                showDegreeProcess = false;
                toggleFilterList();
                mProcessView.startAnimation(animalDownHide);
                mBtnVibrance.setSelected(true);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back removes the vibrance unit and clears the button's selected state; OK keeps
                // the unit and marks the button selected.
                mDocument.getContent().mAdjustFilterUnits.remove(FILTER_Vibrance);
                reRenderView();
                showDegreeProcess = false;
                toggleFilterList();
                mProcessView.startAnimation(animalDownHide);
                mBtnVibrance.setSelected(false);
            }
        },new RangeBar.OnRangeBarChangeListener() {

            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                // Index 0 gives -1, 5 gives 0 and 10 gives 1, so the slider covers the same -1..1
                // range read back above.
                float resultedDelta = -2 * ((10 - leftThumbIndex) / 10f - 0.5f);
                HashMap<String, Object> filterParams = new HashMap<String, Object>();
                filterParams.put("setAmount", resultedDelta);
                finalWlProcessUnit.setFilterMap(filterParams);
                reRenderView();

            }
        });
    }

    @OnClick(R.id.back)
    public void onBackClick() {
        // finish sets isCancel, then the document is removed from the store.
        finish();
        removeDocument();
    }

    @Override
    public void finish() {
        // Set before the animated finish so pending document callbacks see the screen as closed.
        isCancel = true;
        finishWithAnim(TransactionUtil.Transaction.POP_OUT);
    }

    @OnClick(R.id.btn_filter)
    public void clickOnBtnFilter() {
        toggleFilterList();
    }

    @OnClick(R.id.btn_hdr)
    public void clickOnBtnHDR() {
        // The slider starts at the midpoint 5 unless HDR strength is already set; strength 1 maps
        // to index 5.
        int relative = 5;
        if (mDocument.getContent().getCLAHEStrength() > 0) {
            relative = (int) ((mDocument.getContent().getCLAHEStrength() * 10) / 2f);
        }

        initDegreeProcessView(relative, "HDR", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reRenderView();
                showDegreeProcess = false;
                toggleFilterList();
                mProcessView.startAnimation(animalDownHide);

                if (mDocument.getContent().mCLAHEEnabled == true) {
                    mBtnHDR.setSelected(true);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDocument.getContent().setCLAHEEnabled(false);
                // Turning HDR off puts back the plain processed bitmap before the chain is
                // rebuilt.
                mSourceImage.setImage(mDocument.getProcessBitMap(false));
                reRenderView();
                showDegreeProcess = false;
                toggleFilterList();
                mProcessView.startAnimation(animalDownHide);
                mBtnHDR.setSelected(false);

            }
        },new RangeBar.OnRangeBarChangeListener() {

            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                mDocument.getContent().setCLAHEEnabled(true);
                // Integer division: indexes 1 to 4 give strength 0, 5 to 9 give 1, and 10 gives 2.
                mDocument.getContent().setCLAHEStrength((leftThumbIndex *2)/10);
                if (leftThumbIndex >0) {
                    Bitmap rotateHDRBitmap = mDocument.getHDRRotateBitmap((leftThumbIndex * 2) / 10 , mDocument.getProcessImagePath(false));
                    mSourceImage.setImage(rotateHDRBitmap);
                } else {
                    mDocument.getContent().setCLAHEEnabled(false);
                    mSourceImage.setImage(mDocument.getProcessBitMap(false));
                }
                reRenderView();

            }
        });


    }

    private void clickOnBtnFocus() {

    }


    @OnClick(R.id.btn_rotate)
    public void clickOnBtnRotate() {
        // Each tap steps the rotation one quarter: NORMAL to 270, 270 to 180, 180 to 90, 90 back
        // to NORMAL.
        if (mDocument.getContent().rotation == Rotation.NORMAL) {
            mDocument.getContent().rotation = Rotation.ROTATION_270;
        } else if (mDocument.getContent().rotation == Rotation.ROTATION_90) {
            mDocument.getContent().rotation = Rotation.NORMAL;
        } else if (mDocument.getContent().rotation == Rotation.ROTATION_180) {
            mDocument.getContent().rotation = Rotation.ROTATION_90;
        } else if (mDocument.getContent().rotation == Rotation.ROTATION_270) {
            mDocument.getContent().rotation = Rotation.ROTATION_180;
        }
        mBtnRotate.setSelected(mDocument.getContent().rotation != Rotation.NORMAL);
        // The processed bitmap is reloaded for the new rotation; setImage rebuilds the view at the
        // new aspect ratio before the chain is reapplied.
        setImage(mDocument.getProcessBitMap(false));
        reRenderView();
    }


    private void clickFilterDegree() {
        Float mixDegree = mDocument.getContent().mixDegree;
        // The slider runs opposite to mixDegree: mixDegree 0.7 gives index 3, and index 3 sets
        // mixDegree back to 0.7.
        int progress = (int) (10 - mixDegree * 10);
        initDegreeProcessView(progress, "Degree", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reRenderView();
                showDegreeProcess = false;
                toggleFilterList();
                mProcessView.startAnimation(animalDownHide);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back turns mixing off and resets mixDegree to 0.
                mDocument.getContent().mixDegree = 0.0f;
                mDocument.getContent().isMix = false;
                reRenderView();
                showDegreeProcess = false;
                toggleFilterList();
                mProcessView.startAnimation(animalDownHide);
            }
        },new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                mDocument.getContent().mixDegree = (10 - leftThumbIndex) / 10f;
                mDocument.getContent().isMix = true;
                reRenderView();
            }
        });
    }

    /**
     * True while a slider panel is open; it decides which of the panel or the bottom bar each
     * animation shows.
     */
    boolean showDegreeProcess;

    /**
     * Reuses one DegreeProcessView, created on first call and pinned to the bottom of mContent,
     * and swaps its index, title and three listeners for each caller. The bottom bar slides down
     * first; when that ends, the panel slides up. The OK and back listeners clear
     * showDegreeProcess and slide the panel down, and the same down-end listener then slides the
     * bottom bar back up.
     */
    private void initDegreeProcessView(final int baseIndex, String title, View.OnClickListener listenerOK, View.OnClickListener listenerBack, RangeBar.OnRangeBarChangeListener rangeBarListener) {

        // Animations are reloaded on each call, so the listeners and fillAfter set below start
        // from fresh animation objects.
        animalUpShow = AnimationUtils.loadAnimation(this, R.anim.translate_up_show);
        animalDownHide = AnimationUtils.loadAnimation(this, R.anim.translate_down_hide);
        animalDownShow = AnimationUtils.loadAnimation(this, R.anim.translate_down_show);
        animalUpHide = AnimationUtils.loadAnimation(this, R.anim.translate_up_hide);

        if (mProcessView == null) {
            mProcessView = DegreeProcessView.newInstance(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mProcessView.setLayoutParams(layoutParams);
            mProcessView.setVisibility(View.INVISIBLE);
            mContent.addView(mProcessView);
        }

        mProcessView.setRangeBarIndex(baseIndex);
        mProcessView.setBackListener(listenerBack);
        mProcessView.setOkListener(listenerOK);
        mProcessView.setListener(rangeBarListener);
        mProcessView.setTitle(ResUtil.localizedString(title, this));
        // Called while showDegreeProcess is still false, so it can fade the filter list out; the
        // OK and back listeners call it again after clearing the flag to fade it back in.
        toggleFilterList();
        showDegreeProcess = true;
        animalUpShow.setFillAfter(true);
        animalDownHide.setFillAfter(true);

        animalUpShow.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mProcessView.setVisibility(showDegreeProcess ? View.VISIBLE : View.INVISIBLE);
                mProcessView.clearAnimation();

                mBottomView.setVisibility(!showDegreeProcess ? View.VISIBLE : View.INVISIBLE);
                mBottomView.clearAnimation();

                // The index is applied again once the panel is visible.
                mProcessView.setRangeBarIndex(baseIndex);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mBottomView.startAnimation(animalDownHide);


        animalDownHide.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }


            @Override
            public void onAnimationEnd(Animation animation) {
                mBottomView.setVisibility(showDegreeProcess ?  View.INVISIBLE : View.VISIBLE);

                mBottomView.clearAnimation();
                mProcessView.setVisibility(!showDegreeProcess ? View.INVISIBLE : View.VISIBLE);

                // The same down animation ends both the show path and the dismiss path, so this
                // flag decides whether the panel or the bottom bar slides up next.
                if (showDegreeProcess){
                    mProcessView.startAnimation(animalUpShow);
                } else {
                    mBottomView.startAnimation(animalUpShow);
                }
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving by the back key also removes the document from the store, matching the back
        // button.
        removeDocument();
    }

    private void removeDocument() {
        WLDocumentStore.getInstance(this).removeDocument(mDocument);
    }


}
