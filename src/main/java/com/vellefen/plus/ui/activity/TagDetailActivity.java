/*
 * Shows the photo timeline for one tag named by the query parameters of the launching Intent's
 * data URI, and lets the user post into it or open it in a map app. onCreate restores any pending
 * camera file path and injects views. It then calls initData, which picks a TimeLineProvider and
 * builds the adapter, before initView, which needs both, wires the list and pull-to-refresh. The
 * provider reports back through the DataConsumer callbacks, and the list's footer listener asks it
 * for further pages. A tag_type of 10 switches the screen to a location view with a map header and
 * share button in place of the join button.
 */
package com.vellefen.plus.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.koushikdutta.ion.Ion;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.core.utils.ActivityUtil;
import com.vellefen.core.utils.FileUtil;
import com.vellefen.core.utils.StringUtil;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.base.SwipePlusActivity;
import com.vellefen.plus.dataProvider.TagNotesTimelIneProvider;
import com.vellefen.plus.dataProvider.TimeLineProvider;
import com.vellefen.plus.dataProvider.UserTagsTimeLineProvider;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.network.postDraft.NoteDraft;
import com.vellefen.plus.network.postDraft.PlusPosts;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.ui.activity.album.ActivityAlbum;
import com.vellefen.plus.ui.adapter.PhotosAdapter;
import com.vellefen.plus.ui.footView.WPNoticeFootView;
import com.vellefen.plus.ui.widget.CustomDialog;
import com.vellefen.plus.ui.widget.WPListView;

import java.io.File;
import java.util.Date;
import java.util.List;

public class TagDetailActivity extends SwipePlusActivity
        implements DataConsumer, WPListView.FooterStateListener {

    @InjectView(R.id.title_name)
    TextView mTitleName;
    @InjectView(R.id.back)
    ImageView mBack;
    @InjectView(R.id.swip)
    SwipeRefreshLayout mSwip;
    @InjectView(R.id.list_view)
    WPListView mListView;
    @InjectView(R.id.share)
    ImageView mShare;
    @InjectView(R.id.join_tag)
    ImageView mJoin;
    private String mTagName;
    private String mTagId;
    private String mTagType;
    /**
     * Path of the file the camera is asked to write to. It is kept in the saved instance state so
     * onActivityResult can still find it if the activity is recreated while the camera is open.
     */
    private String mPhotoFilePath = "";
    private LinearLayout mHeaderView;
    private PhotosAdapter mAdapter;
    /**
     * Stays null when the URI carries neither tag_id, tag_name nor tag_type "1". Every use below
     * checks for null first.
     */
    private TimeLineProvider mProvider;

    private ImageView mLocationImage;
    private TextView mLocationName;
    private TextView mLocationDetail;
    /**
     * lat, lon and locationDetail come from the Intent extras. Without an extras bundle, lat and
     * lon stay 0.
     */
    private float lat;
    private float lon;
    private String locationDetail;


    @OnClick(R.id.back)
    public void backClick() {
        finish();
    }

    /**
     * Builds a geo URI from the stored coordinates and the raw tag name, for example lat 31.2, lon
     * 121.5 and tag "Park" give "geo:31.2,121.5?q=Park". Any map app that handles ACTION_VIEW can
     * then be picked.
     */
    @OnClick(R.id.share)
    public void shareOnclick() {
        String url = "geo:" + lat + "," + lon + "?q=" + mTagName;
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), "请选择以下地图查看"));
    }

    /**
     * The editing draft is cleared first, so dismissing the chooser without picking an item leaves
     * no stale draft behind.
     */
    @OnClick(R.id.join_tag)
    public void joinOnclick() {
        PlusPosts.getInstance().setEditingDraft(null);
        new CustomDialog.Builder(this)
                .setItems(new String[]{getResources().getString(R.string.album), getResources().getString(R.string.camera)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Item 0 is the album, anything else is the camera. Both branches seed a
                        // new draft whose description is the tag wrapped in hashes, e.g. "#Park#".
                        if (which == 0) {
                            NoteDraft draft = new NoteDraft(new Date().getTime());
                            WPNote note = new WPNote();
                            note.setDescription("#" + mTagName + "#");
                            draft.setWPNote(note);
                            PlusPosts.getInstance().setEditingDraft(draft);
                            // The album is started from whichever activity is on top, not from
                            // this one.
                            ActivityUtil.getTopActivity().startActivity(new Intent(ActivityUtil.getTopActivity(), ActivityAlbum.class));
                            MobclickAgent.onEvent(TagDetailActivity.this, "UMFPhotoSelect", "相册");
                        } else {
                            NoteDraft draft = new NoteDraft(new Date().getTime());
                            WPNote note = new WPNote();
                            note.setDescription("#" + mTagName + "#");
                            draft.setWPNote(note);
                            PlusPosts.getInstance().setEditingDraft(draft);
                            File photoFile = new File(Utils.getPlusDir(), FileUtil.getPhotoFileName());
                            // The path is remembered before launching the camera, because the
                            // capture result only reports success and the file location must come
                            // from here.
                            mPhotoFilePath = photoFile.getPath();
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                            // This request code must match the case in onActivityResult, or the
                            // captured photo is ignored.
                            int requestCode = 10001;
                            startActivityForResult(intent, requestCode);
                            MobclickAgent.onEvent(TagDetailActivity.this, "UMFPhotoSelect", "相机");
                        }
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onViewAppearedFirstTime() {
        super.onViewAppearedFirstTime();
        mSwip.startRefreshing(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera output path saved in onSaveInstanceState. The default of "" matches
        // the field's initial value.
        if (savedInstanceState != null) {
            mPhotoFilePath = savedInstanceState.getString("photo_file_path", "");
        }
        setContentView(R.layout.activity_tag_detail);
        ButterKnife.inject(this);
        // initData must run after inject because it sets mTitleName, and before initView, which
        // uses mAdapter, mTagType and the coordinates it fills.
        initData();
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        mHeaderView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_tag_detail_header, null);

        mLocationImage = (ImageView) mHeaderView.findViewById(R.id.location_image);
        mLocationName = (TextView) mHeaderView.findViewById(R.id.location_name);
        mLocationDetail = (TextView) mHeaderView.findViewById(R.id.location_detail);

        // Only a numeric tag_type equal to 10 selects the location layout. A non-empty value that
        // is not a number makes parseInt throw NumberFormatException.
        if (!StringUtil.isEmpty(mTagType) && Integer.parseInt(mTagType) == 10) {
            mTitleName.setText(getResources().getString(R.string.location_title));
            mLocationName.setText(mTagName);
            mLocationDetail.setText(locationDetail);
            // An empty address hides the detail line instead of showing a blank row.
            if (StringUtil.isEmpty(locationDetail))
                mLocationDetail.setVisibility(View.GONE);
            else
                mLocationDetail.setVisibility(View.VISIBLE);
            mShare.setVisibility(View.VISIBLE);
            mJoin.setVisibility(View.GONE);
            findViewById(R.id.addPhoto).setVisibility(View.GONE);
            findViewById(R.id.btn_join).setVisibility(View.GONE);
            mLocationImage.setVisibility(View.VISIBLE);
            // The map image is requested at screen width by 128 dp, centred on the tag's
            // coordinates.
            Ion.with(mLocationImage)
                    .load(Utils.getMapUrl(WApplication.requestScreenWidth(), Utils.dpToPix(128), lat, lon));
            // The header is added only for location tags, so other tags show the list directly.
            mListView.addHeaderView(mHeaderView);
        } else {
            mShare.setVisibility(View.GONE);
            mJoin.setVisibility(View.VISIBLE);
        }

        mListView.setAdapter(mAdapter);
        // Registering this activity as footer listener makes the list call footViewVisible and
        // getEmptyContentFooter.
        mListView.mFooterListener = this;

        mSwip.setColorScheme(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_dark,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light
        );
        mSwip.setProgressTopMargin(Utils.dpToPix(0));
        mSwip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh and load-more do nothing when no provider could be chosen in initData.
                if (mProvider != null) {
                    mProvider.loadNew();
                }
            }

            @Override
            public void onLoadMore() {
                if (mProvider != null) {
                    mProvider.loadMore();
                }

            }
        });
    }

    @Override
    public void initData() {
        if (getIntent() != null && getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            mTagId = uri.getQueryParameter("tag_id");
            mTagName = uri.getQueryParameter("tag_name");
            mTagType = uri.getQueryParameter("tag_type");
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                lat = bundle.getFloat("lat");
                lon = bundle.getFloat("lon");
                locationDetail = bundle.getString("location_detail", "");
            }
        }


        // tag_type "1" selects the current user's tag timeline by id. Otherwise a tag-notes
        // provider is built from the name, and a present tag_id replaces it with one that also
        // carries the id.
        if (mTagType != null && mTagType.equals("1"))
            mProvider = new UserTagsTimeLineProvider(this, mTagId, AccountStore.getCurUid(this));
        else {
            if (mTagName != null)
                mProvider = new TagNotesTimelIneProvider(this, mTagName, "");
            if (mTagId != null)
                mProvider = new TagNotesTimelIneProvider(this, mTagName, mTagId);
        }
        // An empty tag_type shows the name wrapped in hashes, e.g. "cat" becomes "# cat #". For
        // tag_type 10, initView later overwrites this title with the location title.
        if (StringUtil.isEmpty(mTagType))
            mTitleName.setText("# " + mTagName + " #");
        else
            mTitleName.setText(mTagName);
        mAdapter = new PhotosAdapter(this);
        mAdapter.mItemSelectListener = new WPNote.itemSelectListener() {
            @Override
            public void onItemSelect(int index) {
                // The provider is handed over through a static field so NoteDetailActivity can
                // page the same list starting at that index.
                UIManager.mTimeLineProvider = mProvider;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("KEY_PARAM_INDEX", index);
                intent.setClass(TagDetailActivity.this, NoteDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                TransactionUtil.doAnimationWith(TagDetailActivity.this, TransactionUtil.Transaction.GROW_FADE);
            }
        };
    }

    @Override
    public void didFinishedLoadingData(DataProvider provider, Object objects, LoadingType type) {
        // Each load replaces the adapter's whole item list with the provider's list. Its size
        // drives the footer state.
        mAdapter.setItems((List) objects);
        mAdapter.notifyDataSetChanged();
        mSwip.setRefreshing(false);
        mListView.changeFooterView(((List) objects).size());

    }

    @Override
    public void didLoadDataFail(DataProvider provider, String failMsg, LoadingType type) {
        mSwip.setRefreshing(false);
        UIManager.getInstance().showNoticeToast(failMsg, Toast.LENGTH_LONG);
        // The failure message is shown twice, as a long toast and as the list footer text.
        mListView.setNoticeFooter(failMsg, "", null, "", null);
    }

    @Override
    public WPNoticeFootView getEmptyContentFooter() {
        WPNoticeFootView wpNoticeFootView = WPNoticeFootView.newInstance(this);
        wpNoticeFootView.setMsgLine1Text(WApplication.getContext().getString(R.string.no_data_return));
        wpNoticeFootView.setMsgLine2Text(WApplication.getContext().getString(R.string.no_images));
        return wpNoticeFootView;
    }

    @Override
    public void footViewVisible() {
        if (mProvider != null) {
            mProvider.loadMore();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photo_file_path", mPhotoFilePath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProvider != null) {
            // Detaches this activity from the provider so later load callbacks do not reach a
            // destroyed screen.
            mProvider.clearConsumer();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so a cancelled camera capture opens nothing.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 10001:
                // The captured file path is turned into a filter-screen URL and opened through the
                // URL map.
                ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getUrlFilterByFilterPath(mPhotoFilePath));
                break;
        }

    }
}
