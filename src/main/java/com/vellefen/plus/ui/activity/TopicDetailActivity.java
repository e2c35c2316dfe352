/*
 * Shows the notes timeline for one topic, whose id and name come from the tag_id and tag_name
 * query parameters of the launch Intent's data URI. A TagNotesTimelIneProvider loads the pages and
 * reports back through the DataConsumer callbacks, which replace the adapter items and stop the
 * refresh spinner. Pull-to-refresh, load-more and the footer becoming visible all route into that
 * provider. The join button starts a new draft prefilled with the topic as a hashtag, then opens
 * either the album or the camera. A successful camera result passes the saved photo path on
 * through ActivityUrlMap.
 */
package com.vellefen.plus.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.core.utils.ActivityUtil;
import com.vellefen.core.utils.FileUtil;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.base.SwipePlusActivity;
import com.vellefen.plus.dataProvider.TagNotesTimelIneProvider;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.network.postDraft.NoteDraft;
import com.vellefen.plus.network.postDraft.PlusPosts;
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

public class TopicDetailActivity extends SwipePlusActivity implements DataConsumer, WPListView.FooterStateListener {

	@InjectView(R.id.back)
	ImageView mBack;
	@InjectView(R.id.share)
	ImageView mShare;
	@InjectView(R.id.join_tag)
	ImageView mJoin;
	@InjectView(R.id.title_name)
	TextView mTitleName;
	@InjectView(R.id.list_view)
	WPListView mListView;
	@InjectView(R.id.swip)
	SwipeRefreshLayout mSwip;

	private PhotosAdapter mAdapter;
	private TagNotesTimelIneProvider mProvider;
	private String mTopicId;
	private String mTopicName;
	/**
	 * Path the camera was told to write to. It is saved in onSaveInstanceState and restored in
	 * onCreate so onActivityResult can still find it after the activity is recreated. It starts as
	 * an empty string, not null.
	 */
	private String mPhotoFilePath = "";

	@OnClick(R.id.back)
	public void backClick() {
		finish();
	}

	@OnClick(R.id.join_tag)
	public void joinOnclick() {
		// Clears any earlier draft before the dialog appears, so closing the dialog without
		// choosing leaves no editing draft set.
		PlusPosts.getInstance().setEditingDraft(null);
		new CustomDialog.Builder(this).setItems(new String[]
                		{getResources().getString(R.string.album),
                		getResources().getString(R.string.camera)},
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						// Index 0 is the album entry, matching the order of the items array; any
						// other index takes the camera branch.
						if (which == 0) {
							// The draft is keyed by the current time in milliseconds, and its
							// description wraps the topic name in #, e.g. a topic named Cats gives
							// #Cats#.
							NoteDraft draft = new NoteDraft(new Date().getTime());
							WPNote note = new WPNote();
							note.setDescription("#" + mTopicName + "#");
							draft.setWPNote(note);
							PlusPosts.getInstance().setEditingDraft(draft);
							// The album is started from whatever activity ActivityUtil reports as
							// on top, which is not necessarily this one.
							ActivityUtil.getTopActivity().startActivity(
									new Intent(ActivityUtil.getTopActivity(), ActivityAlbum.class));
							MobclickAgent.onEvent(TopicDetailActivity.this, "UMFPhotoSelect", "相册");
						} else {
							NoteDraft draft = new NoteDraft(new Date().getTime());
							WPNote note = new WPNote();
							note.setDescription("#" + mTopicName + "#");
							draft.setWPNote(note);
							PlusPosts.getInstance().setEditingDraft(draft);
							// The path is stored before the camera launches so the result handler
							// knows which file to use.
							File photoFile = new File(Utils.getPlusDir(), FileUtil.getPhotoFileName());
							mPhotoFilePath = photoFile.getPath();
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
							intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
							// Request code 10001 is the only one onActivityResult acts on.
							startActivityForResult(intent, 10001);
							MobclickAgent.onEvent(TopicDetailActivity.this, "UMFPhotoSelect", "相机");
						}
					}
				}).create().show();
	}

	@Override
	public void onViewAppearedFirstTime() {
		super.onViewAppearedFirstTime();
		mSwip.startRefreshing(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null bundle means a fresh start, so the path keeps its empty default.
		if (savedInstanceState != null) {
			mPhotoFilePath = savedInstanceState.getString("photo_file_path", "");
		}
		setContentView(R.layout.activity_tag_detail);
		ButterKnife.inject(this);

		// initData must run first. It creates mAdapter and mProvider, which initView then
		// attaches, and it sets the title, which needs the views injected just above.
		initData();
		initView();
	}

	@Override
	public void initView() {
		super.initView();
		mListView.setAdapter(mAdapter);
		mListView.mFooterListener = this;
		mSwip.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_dark,
				android.R.color.holo_blue_light,
				android.R.color.holo_green_light);
		mSwip.setProgressTopMargin(Utils.dpToPix(0));
		mSwip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The null check guards against a refresh arriving before initData has built the
				// provider.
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
		mShare.setVisibility(View.GONE);
		mJoin.setVisibility(View.VISIBLE);
	}

	@Override
	public void initData() {
		super.initData();
		// Without a data URI, the id and name stay null and the provider is still built with those
		// nulls.
		if(getIntent() != null && getIntent().getData() != null) {
			Uri uri = getIntent().getData();
			mTopicId = uri.getQueryParameter("tag_id");
			mTopicName = uri.getQueryParameter("tag_name");
		}
		mProvider = new TagNotesTimelIneProvider(this, mTopicName, mTopicId);
		mTitleName.setText(mTopicName);
		mAdapter = new PhotosAdapter(this);
		mAdapter.mItemSelectListener = new WPNote.itemSelectListener() {
			@Override
			public void onItemSelect(int index) {
				// The provider is shared through a static UIManager field so NoteDetailActivity
				// can use the same timeline; the index is the selected position within it.
				UIManager.mTimeLineProvider = mProvider;
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("KEY_PARAM_INDEX", index);
				intent.setClass(TopicDetailActivity.this, NoteDetailActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				TransactionUtil.doAnimationWith(TopicDetailActivity.this, TransactionUtil.Transaction.GROW_FADE);
			}
		};

	}

	@Override
	public void didFinishedLoadingData(DataProvider provider, Object objects, DataConsumer.LoadingType type) {
		// The loading type is not checked: the adapter's items are replaced by whatever list the
		// provider passes, whether from a refresh or a load-more. objects must be a List, or the
		// cast throws ClassCastException.
		mAdapter.setItems((List) objects);
		mAdapter.notifyDataSetChanged();
		mSwip.setRefreshing(false);
		mListView.changeFooterView(((List) objects).size());
	}

	@Override
	public void didLoadDataFail(DataProvider provider, String failMsg, DataConsumer.LoadingType type) {
		mSwip.setRefreshing(false);
		UIManager.getInstance().showNoticeToast(failMsg, 1);
		// The failure message is also placed in the list footer, so it stays visible after the
		// toast goes away.
		mListView.setNoticeFooter(failMsg, "", null, "", null);
	}

    @Override
    public WPNoticeFootView getEmptyContentFooter() {
        // Built fresh on every call, with both text lines taken from string resources via the
        // application context.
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
	protected void onDestroy() {
		super.onDestroy();
		if (mProvider != null)
			mProvider.clearConsumer();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photo_file_path", mPhotoFilePath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed captures are ignored, and mPhotoFilePath keeps its value.
		if (resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {
		case 10001:
			// The saved photo path is turned into a filter URL, which ActivityUrlMap then opens.
			String url = ActivityUrlMap.getUrlFilterByFilterPath(mPhotoFilePath);
			ActivityUrlMap.startActivityWithUrl(url);
			break;
		}
	}

}
