/*
 * Lists the device's contacts as users in a list without pull-to-refresh or paging. onAttach
 * creates the adapter so that onCreateView can bind and configure the list before a worker thread
 * reads phone contacts into mUsers, then SIM contacts when a SIM is ready. The thread then posts
 * to the UI thread to give that list to the adapter and pass its size to the footer. The swipe
 * layout is disabled, and the refresh, load-more and footer-visible callbacks do nothing.
 */
package com.vellefen.plus.ui.fragment.addfriends;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.ui.adapter.UsersAdapter;
import com.vellefen.plus.ui.footView.WPNoticeFootView;
import com.vellefen.plus.ui.fragment.BaseFragment;
import com.vellefen.plus.ui.widget.WPListView;

import java.io.InputStream;
import java.util.ArrayList;

public class AddressFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, WPListView.FooterStateListener {

	@InjectView(R.id.list_view)
	WPListView mListView;
	@InjectView(R.id.swip)
	SwipeRefreshLayout mSwip;
	private UsersAdapter mAdapter;
	/**
	 * Column order must match the *_INDEX constants below, since getPhoneContacts reads columns by
	 * position.
	 */
	private static final String[] PHONES_PROJECTION = new String[]{
			ContactsContract.Contacts.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER,
			ContactsContract.Contacts.Photo.PHOTO_ID,
			ContactsContract.CommonDataKinds.Phone.CONTACT_ID}; // 获取字段

	private static final int PHONES_DISPLAY_NAME_INDEX = 0; // 联系人显示名称

	private static final int PHONES_NUMBER_INDEX = 1; // 电话号码
	private static final int PHONES_PHOTO_ID_INDEX = 2; // 头像id

	private static final int PHONES_CONTACT_ID_INDEX = 3; // 联系人的id

	private TelephonyManager manager;


	/**
	 * Filled on the worker thread and read on the UI thread only after the fill is posted back.
	 */
	private ArrayList<WPUser> mUsers = new ArrayList<>();

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recomment, container, false);
		ButterKnife.inject(this, view);
		initView();
		// Each new view starts from an empty list, so recreating the view does not repeat earlier
		// contacts.
		mUsers = new ArrayList<>();

		// Contact queries and bitmap decoding run off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getPhoneContacts();
				// SIM contacts are appended after phone contacts with no merging, so a number
				// stored in both places appears twice.
				if (isHasSIMCard())
					getSimContacts();
				final Activity activity = AddressFragment.this.getActivity();
				// If the fragment has been detached by the time loading ends, the results are
				// never shown.
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
								// The adapter gets this same list object.
								mAdapter.setmUsers(mUsers);
								mAdapter.notifyDataSetChanged();
								mListView.changeFooterView(mUsers.size());
							}
					});
				}
			}
		}).start();
		return view;
	}

	/**
	 * 得到手机SIM卡联系人人信息
	 **/
	private void getSimContacts() {
		// Reads the SIM's contact table and skips rows with an empty number. Contact and photo ids
		// are fixed at 0, so the default-drawable branch runs for every row.
		ContentResolver resolver = getActivity().getContentResolver();

		// 获取Sims卡联系人
		Uri uri = Uri.parse("content://icc/adn");
		// The SIM provider has its own columns ("name", "number", ...), read by name, and its rows
		// have no contact or photo id. A null cursor adds nothing.
		Cursor phoneCursor = resolver.query(uri, null, null, null, null);

		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				if (AddressFragment.this.getResources() != null) {
					// 得到手机号码
					String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex("number"));
					// 当手机号码为空的或者为空字段 跳过当前循环
					if (TextUtils.isEmpty(phoneNumber))
						continue;

					// 得到联系人名称
					String contactName = phoneCursor.getString(phoneCursor.getColumnIndex("name"));

					//得到联系人ID
					Long contactid = 0L;

					//得到联系人头像ID
					Long photoid = 0L;

					//得到联系人头像Bitamp
					Bitmap contactPhoto = null;

					//photoid 大于0 表示联系人有头像 如果没有给此人设置头像则给他一个默认的
					if (photoid > 0) {
						Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid);
						InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contactUri);
						contactPhoto = BitmapFactory.decodeStream(input);
					} else {
						contactPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
					}

					WPUser user = new WPUser();
					user.setName(contactName);
					// The avatar is the contact URI built from the contact id, not the decoded
					// bitmap. Id 0 matches no contact, so a SIM row shows the default avatar.
					user.setAvatar(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid).toString());
					mUsers.add(user);
				}
			}

			phoneCursor.close();
		}
	}

	/**
	 * Resolves a content URI to the file path in the DATA column of its first row; returns null
	 * when the query gives no cursor and otherwise closes the cursor in the finally block.
	 */
	public String getRealPathFromURI(Activity act, Uri contentUri) {
		String[] proj = {MediaStore.Images.Media.DATA};
		ContentResolver resolver = act.getContentResolver();

		Cursor cursor = resolver.query(contentUri, proj, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			cursor.close();
		}
	}


	/**
	 * Queries the phone-number table, so a contact with two numbers becomes two users with the
	 * same name and avatar; rows with empty numbers are skipped.
	 */
	private void getPhoneContacts() {
		ContentResolver resolver = getActivity().getContentResolver();

		// 获取手机联系人
		Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);

		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				//得到手机号码
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				//当手机号码为空的或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;

				//得到联系人名称
				String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

				//得到联系人ID
				Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);

				//得到联系人头像ID
				Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);

				//得到联系人头像Bitamp
				Bitmap contactPhoto = null;

				//photoid 大于0 表示联系人有头像 如果没有给此人设置头像则给他一个默认的
				if (photoid > 0) {
					// With a photo id above 0 the contact's photo stream is decoded; otherwise the
					// launcher icon is decoded.
					Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid);
					InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
					contactPhoto = BitmapFactory.decodeStream(input);
				} else {
					contactPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				}

				WPUser user = new WPUser();
				user.setName(contactName);
				user.setAvatar(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid).toString());
				mUsers.add(user);
			}

			phoneCursor.close();
		}
	}

	/**
	 * 判断手机是否有SIM卡
	 */
	private boolean isHasSIMCard() {
		// Only SIM_STATE_READY counts; absent, PIN-locked or unknown states all give false.
		manager = (TelephonyManager) this.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		boolean result = false;
		switch (manager.getSimState()) {
			case TelephonyManager.SIM_STATE_ABSENT:
				result = false; // 没有SIM卡
				break;
			case TelephonyManager.SIM_STATE_READY:
				result = true;
				break;
			default:
				break;
		}
		return result;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Built here so it exists before onCreateView hands it to the list.
		mAdapter = new UsersAdapter(getActivity(), 3);
	}

	/**
	 * A tab reselect does nothing on this screen.
	 */
	@Override
	public void tabToRefresh() {

	}

	private void initView() {
		mListView.setBottomMargin(Utils.dpToPix(56));
		mListView.setAdapter(mAdapter);
		// The fragment is its own footer listener, so getEmptyContentFooter decides what an empty
		// result shows.
		mListView.mFooterListener = this;
		// Footer loading is off, and footViewVisible below is empty.
		mListView.setDisableFooterLoading();
		mSwip.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_dark,
				android.R.color.holo_blue_light,
				android.R.color.holo_green_light);
		mSwip.setProgressBottomMargin(Utils.dpToPix(56));
		mSwip.setOnRefreshListener(this);
		// The swipe layout is disabled, and its refresh and load-more handlers here are empty.
		mSwip.setEnabled(false);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public WPNoticeFootView getEmptyContentFooter() {
		// The empty notice has no icon, first line or button, only the no-contact text on its
		// second line.
		WPNoticeFootView wpNoticeFootView = WPNoticeFootView.newInstance(getActivity());
		wpNoticeFootView.setIcon(null);
		wpNoticeFootView.setMsgLine1Text(null);
		wpNoticeFootView.setMsgLine2Text(WApplication.getContext().getString(R.string.no_contact));
		wpNoticeFootView.setActionBtnText(null, null);
		return wpNoticeFootView;
	}

	@Override
	public void footViewVisible() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
