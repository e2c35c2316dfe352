/*
 * Shows an image and its photo details for a note named by query parameters of the launching
 * intent's data Uri. onCreate adds an image header to the list, reads the parameters in initData,
 * and then loads the image into that header with Ion. The first appearance starts the refresh
 * layout, and its onRefresh is the only caller of loadData. loadData fetches EXIF JSON for the
 * note id and fills the adapter with pairs of label resource and value, skipping empty values.
 * Either outcome of the request stops the refresh indicator.
 */
package com.vellefen.plus.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.wpvolley.VolleyError;
import com.koushikdutta.ion.Ion;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.core.provider.UIRequestListener;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.lightroom.core.util.StringUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.base.SwipePlusActivity;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.ui.adapter.ImageInfoAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageInfoActivity extends SwipePlusActivity {

    @InjectView(R.id.image_info_back)
    ImageView mIconBack;

    @InjectView(R.id.image_info_list)
    ListView mList;

    @InjectView(R.id.image_info_swip)
    SwipeRefreshLayout mSwipeRefreshLayout;

    private String mImageUrl;
    private String mNoteId;
    private String mCreateTime;
    private String mAuthorName;
    private ImageInfoAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_info);
        ButterKnife.inject(this);
        // The header is built in code: full width, height from content, center crop. It is added
        // before initData calls setAdapter.
        ImageView imageHeader = new ImageView(this);

        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        imageHeader.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageHeader.setLayoutParams(lp);
        mList.addHeaderView(imageHeader);
        // The order matters: initData sets mImageUrl, which the load below needs, and initListener
        // installs the refresh listener before the first appearance starts refreshing.
        initView();
        initData();
        initListener();
        Ion.with(imageHeader).load(mImageUrl);
    }

    @Override
    public void onViewAppearedFirstTime() {
        super.onViewAppearedFirstTime();
        // Starts the refresh indicator once the view first shows. Rows are loaded only through the
        // OnRefreshListener's onRefresh.
        mSwipeRefreshLayout.startRefreshing(true);
    }

    /**
     * Drops empty values. optString returns an empty string for a missing key, so an absent field
     * adds no row.
     */
    private void addInfo(List<Pair<Integer, String>> imageInfos, int resId, String content) {
        if (!StringUtil.isEmpty(content)) {
            imageInfos.add(new Pair<>(resId, content));
        }
    }

    @Override
    public void initView() {
        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_dark,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light);
    }

    @Override
    public void initData() {
        // With no data Uri, the validation below is skipped and the four fields stay null.
        if (getIntent() != null && getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            mImageUrl = uri.getQueryParameter("image_url");
            mNoteId = uri.getQueryParameter("note_id");
            mCreateTime = uri.getQueryParameter("create_time");
            mAuthorName = uri.getQueryParameter("author_name");
            LogUtil.d(mImageUrl + " - " + mNoteId);
            // Only the image URL and the note id are required. A missing time or author just
            // yields no row.
            if (StringUtil.isAnyEmpty(mImageUrl, mNoteId)) {
                UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.info_lost), 0);
                finish();
                return;
            }
        }
        mAdapter = new ImageInfoAdapter(this);
        mList.setAdapter(mAdapter);
    }

    private void loadData() {
        VellefenPlusApi.getImageInfoExif(mNoteId, new UIRequestListener<String>() {
            @Override
            public void UIResponse(String response) {
                LogUtil.d(response);
                try {
                    // If the response is not a JSON object, a JSONException skips the list update,
                    // but the indicator still stops below.
                    JSONObject responseObj = new JSONObject(response);
                    List<Pair<Integer, String>> imageInfos = new ArrayList<>();
                    // Rows follow a fixed order: time and author from the Uri first, then the
                    // server fields.
                    addInfo(imageInfos, R.string.exif_datetime, mCreateTime);
                    addInfo(imageInfos, R.string.exif_author, mAuthorName);
                    // Each key, braces and dot included, is looked up as one literal top-level
                    // name rather than a nested path.
                    addInfo(imageInfos, R.string.exif_make, responseObj.optString("{TIFF}.Make"));
                    addInfo(imageInfos, R.string.exif_model, responseObj.optString("{TIFF}.Model"));
                    addInfo(imageInfos, R.string.exif_fliterType, responseObj.optString("FilterType"));
                    addInfo(imageInfos, R.string.exif_roatevalue, responseObj.optString("RoateValue"));
                    addInfo(imageInfos, R.string.exif_iso_film, responseObj.optString("{Exif}.ISOSpeedRatings"));
                    addInfo(imageInfos, R.string.exif_focal_length, responseObj.optString("{Exif}.FocalLength"));
                    addInfo(imageInfos, R.string.exif_fnumber, responseObj.optString("{Exif}.FNumber"));
                    addInfo(imageInfos, R.string.exif_software, responseObj.optString("{Exif}.Software"));
                    // Replaces the whole item list, then notifies so the list redraws.
                    mAdapter.setItems(imageInfos);
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sits outside the try so the indicator stops even when parsing fails.
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void UIErrorResponse(VolleyError error) {
                LogUtil.d(error.toString());
                // On failure the list keeps its previous rows; the user gets a toast and the
                // indicator stops.
                UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.get_image_info_fail), 0);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }


    @Override
    public void initListener() {

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            // Left empty, so only pull-to-refresh loads data.
            @Override
            public void onLoadMore() {
            }
        });
    }

    @Override
    public void initResourceAndColor() {

    }

    @OnClick(R.id.image_info_back)
    public void onBackClick() {
        // Logs a close by button, separate from the swipe close in onSlideClose.
        MobclickAgent.onEvent(me, "UMEDetailButtonClose", "image info");
        finish();
    }

    @Override
    protected void onSlideClose() {
        super.onSlideClose();
        // Logs a close by swipe gesture.
        MobclickAgent.onEvent(me, "UMEDetailGestureClose", "image info");
    }

    @Override
    public void finish() {
        // All closes use POP_OUT, including the early finish when required info is missing.
        finishWithAnim(TransactionUtil.Transaction.POP_OUT);
    }
}
