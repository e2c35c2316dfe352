/*
 * Shows one note's image at full screen width with a list of its EXIF details beneath it. Launch
 * arguments give the note id, image url, author and creation time; onCreateView starts the image
 * load and the EXIF request, then a one-shot layout listener sizes the image. A successful
 * response is parsed on the UI thread into "title::value" strings in exifList, which addExifView
 * splits into inflated rows appended to mLinearLayout. clear() nulls mRootLayout, so a response
 * arriving after that is dropped.
 */
package com.vellefen.plus.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.R;
import com.vellefen.plus.manager.NoteManager;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.LogUtil;
import com.vellefen.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageDetailFragment extends BaseFragment {
	public static final String TAG = ImageDetailFragment.class.getSimpleName();
	ScrollView mRootLayout;
	LinearLayout mLinearLayout;
	ImageView mImage;
	/**
	 * Margin in dp, converted to pixels in the layout listener, applied on all four sides and
	 * subtracted twice from the screen width.
	 */
	private static final int MARGIN = 5;
	LayoutInflater mInflater;
	String fliterType;
	int roateValue;
	int exifFocalLength;
	String exifFNumber;
	String tiffSoftware;
	String tiffMake;
	String tiffModel;
	String tiffDateTime;
	JSONArray isoArray;

	/**
	 * Row titles are resolved when the fragment is constructed, so VellefenPlusApplication.context
	 * must already be set by then.
	 */
	String mMakeTitleStr = VellefenPlusApplication.context.getResources().getString(R.string.exif_make);
	String mModelTitleStr = VellefenPlusApplication.context.getResources().getString(R.string.exif_model);
	String mDateTimeTitleStr = VellefenPlusApplication.context.getResources().getString(R.string.exif_datetime);
	String mFliterTypeTitleStr = VellefenPlusApplication.context.getResources().getString(R.string.exif_fliterType);
	String mRoateTitleStr = VellefenPlusApplication.context.getResources().getString(R.string.exif_roatevalue);
	String mIsoTitleStr = VellefenPlusApplication.context.getResources().getString(R.string.exif_iso_film);
	String mFocalLengthTitleStr = VellefenPlusApplication.context.getResources().getString(R.string.exif_focal_length);
	String mFNumberTitleStr = VellefenPlusApplication.context.getResources().getString(R.string.exif_fnumber);
	String mExposureTimeTitleStr = VellefenPlusApplication.context.getResources().getString(R.string.exif_exposureTime);
	String mSoftwareTitleStr = VellefenPlusApplication.context.getResources().getString(R.string.exif_software);
	String mLicenseTitleStr = VellefenPlusApplication.context.getResources().getString(R.string.exif_license);
	String mAuthorStr = VellefenPlusApplication.context.getResources().getString(R.string.exif_author);

	String mNoteId;
	String mUrl;
	String mAuthor;
	String mInitTime;

	/**
	 * Only note_id and url are packed here, so mAuthor stays null and the author row is never
	 * added for fragments opened this way.
	 */
	public static void show(BaseFragmentActivity activity, String noteId, String url) {
		Bundle args = new Bundle();
		args.putString("note_id", noteId);
		args.putString("url", url);
		show(activity, args);
	}

	public static void show(BaseFragmentActivity activity, Bundle args) {
		activity.addFragment(new ImageDetailFragment(), args);
	}

	@Override
	protected void initArgs(Bundle bundle) {
		if (bundle != null) {
			mNoteId = bundle.getString("note_id");
			mAuthor = bundle.getString("name");
			// Bundle.getLong returns 0 when "init_time" is absent, and that 0 is still passed to
			// parseDate.
			mInitTime = CommonUtil.parseDate(bundle.getLong("init_time"), true);
			LogUtil.debugLog(this, "getExifInfo", "--image width==" + mInitTime);
			mUrl = bundle.getString("url");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		// The layout's root must be a ScrollView, and it is inflated without a parent because the
		// host attaches the returned view.
		mRootLayout = (ScrollView) inflater.inflate(R.layout.image_detail, null);
		mLinearLayout = (LinearLayout) mRootLayout.findViewById(R.id.image_detail_layout);
		mImage = (ImageView) mRootLayout.findViewById(R.id.image_detail_img);
		RequestManager.loadImage(mUrl, RequestManager.getImageListener(mImage));
		// The image load and the EXIF request run independently; getExifInfo relies on mNoteId
		// having been set by initArgs.
		getExifInfo();
		mImage.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
		return mRootLayout;
	}

	/**
	 * Waits for the first layout, then sets the width to the screen width minus twice the padding
	 * (a 1080 px screen with 15 px padding gives 1050). The height comes from
	 * getTimeLineImageHeight for that url and width. The listener removes itself so later layouts
	 * do not reset the params again.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onGlobalLayout() {
			// The cast requires the image's parent to be a LinearLayout.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mImage.getLayoutParams();
			int padding = CommonUtil.dpToPixels(MARGIN);
			lp.width = VellefenPlusApplication.screenWidth - padding * 2;
			lp.setMargins(padding, padding, padding, padding);
			lp.height = CommonUtil.getTimeLineImageHeight(mUrl, lp.width);
			mImage.setLayoutParams(lp);
			mImage.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
		}
	};

	public void getExifInfo() {
		NoteManager.getInstance().getExifInformation(mNoteId, getExifInfoResponse);
	}

	ResponseWrapper getExifInfoResponse = new HttpResponseWrapper() {

		// Errors are ignored, so no EXIF rows appear.
		@Override
		public void onError(String errorJson) {
		}

		@Override
		public void onSuccess(final String successJson) {
			// mRootLayout is null after clear(), so a late response does not touch released views.
			if (mRootLayout != null) {
				setExifInfo(successJson);
			}
		}
	};
	/**
	 * Separator between title and value. addExifView reads only the first two split parts, so a
	 * value containing "::" is shown only up to that point.
	 */
	String splitStr = "::";
	/**
	 * Cleared before each successful response is parsed, so it holds only that response's rows.
	 */
	List<String> exifList = new ArrayList<String>();

	/**
	 * The response callback may run off the UI thread, so parsing and view building are posted to
	 * it. Rows are added in a fixed order: make, model, date, author, filter, rotation, ISO, focal
	 * length, f-number, software.
	 */
	public void setExifInfo(final String successJson) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				exifList.clear();
				try {
					JSONObject jsonObject = new JSONObject(successJson);
					JSONObject exif = jsonObject.optJSONObject("response");
					tiffMake = exif.optString("{TIFF}.Make");
					if (!TextUtils.isEmpty(tiffMake)) {
						exifList.add(mMakeTitleStr + splitStr + tiffMake);
					}
					tiffModel = exif.optString("{TIFF}.Model");
					if (!TextUtils.isEmpty(tiffModel)) {
						exifList.add(mModelTitleStr + splitStr + tiffModel);
					}

					if (!TextUtils.isEmpty(mInitTime)) {
						exifList.add(mDateTimeTitleStr + splitStr + mInitTime);
					}

					if (!TextUtils.isEmpty(mAuthor)) {
						exifList.add(mAuthorStr + splitStr + mAuthor);
					}
					fliterType = exif.optString("FilterType");
					if (!TextUtils.isEmpty(fliterType)) {
						exifList.add(mFliterTypeTitleStr + splitStr + fliterType.toString());
					}
					// optInt returns 0 for a missing or non-numeric value, so 0 counts as absent
					// and a real rotation of 0 is not listed.
					roateValue = exif.optInt("RoateValue");
					if (roateValue != 0) {
						exifList.add(mRoateTitleStr + splitStr + roateValue);
					}
					isoArray = exif.optJSONArray("{Exif}.ISOSpeedRatings");
					if (isoArray != null) {
						// The ISO row shows the raw JSON array text, for example [100].
						exifList.add(mIsoTitleStr + splitStr + isoArray.toString());
					}

					// optInt truncates a decimal, so a focal length of 4.15 is shown as 4.
					exifFocalLength = exif.optInt("{Exif}.FocalLength");
					if (exifFocalLength != 0) {
						exifList.add(mFocalLengthTitleStr + splitStr + exifFocalLength);
					}

					exifFNumber = exif.optString("{Exif}.FNumber");
					if (!TextUtils.isEmpty(exifFNumber)) {
						exifList.add(mFNumberTitleStr + splitStr + exifFNumber);
					}
					tiffSoftware = exif.optString("{TIFF}.Software");
					if (!TextUtils.isEmpty(tiffSoftware)) {
						exifList.add(mSoftwareTitleStr + splitStr + tiffSoftware);
					}
					// Called only after every field is read. A JSONException from an unparseable
					// response skips it, so no rows appear.
					addExifView();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Appends one inflated row per entry without removing earlier rows. The separator view is
	 * hidden on the last row, so three entries show separators under the first two only.
	 */
	public void addExifView() {
		int size = exifList.size();
		for (int i = 0; i < size; i++) {
			String each = exifList.get(i);
			String[] array = each.split(splitStr);
			RelativeLayout exifItemView = (RelativeLayout) mInflater.inflate(R.layout.exif_list_item, null);
			TextView exifItemTitle = (TextView) exifItemView.findViewById(R.id.exif_item_title);
			TextView exifItemValue = (TextView) exifItemView.findViewById(R.id.exif_item_value);
			TextView exifItemTextView = (TextView) exifItemView.findViewById(R.id.exif_item_sp);
			// 最后一栏不显示换行符
			if (i == (size - 1))
				exifItemTextView.setVisibility(View.GONE);

			exifItemTitle.setText(array[0]);
			exifItemValue.setText((array[1]));
			mLinearLayout.addView(exifItemView);
		}
	}

	@Override
	public void clear() {
		super.clear();
		// Nulling mRootLayout is what onSuccess checks to ignore later responses.
		mRootLayout = null;
		mLinearLayout = null;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initTitleBar() {
		// The cast requires the host to be a SecondActivity. Its right title-bar area is emptied
		// because this screen adds no actions there.
		SecondActivity curActivity = (SecondActivity) mActivity;
		TextView curTitleText = (TextView) curActivity.findViewById(R.id.second_titlebar_title);
		curTitleText.setText(curActivity.getResources().getString(R.string.title_image_detail));
		curActivity.mSecondIndexRightLayout.removeAllViews();

	}
}
