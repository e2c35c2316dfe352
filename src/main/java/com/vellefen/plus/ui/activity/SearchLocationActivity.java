/*
 * Lets the user pick a place near the current position, or found by keyword, and returns the
 * choice to the caller as a "result" extra with RESULT_OK. onCreate injects views, wires listeners
 * and reads the preselected location_id from the intent data. It then builds the adapter and
 * provider before initLocationManager, which either reuses a fix cached in a static field for up
 * to five minutes or starts GPS and network updates. Each search runs through
 * LocationSearchProvider, whose answer returns through didFinishedLoadingData or didLoadDataFail.
 * Picking a row sends its JSON; picking none sends an empty string.
 */
package com.vellefen.plus.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.lightroom.core.util.StringUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.base.BasePlusActivity;
import com.vellefen.plus.dataProvider.LocationSearchProvider;
import com.vellefen.plus.model.WPLocation;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.theme.ThemeStore;
import com.vellefen.plus.ui.adapter.SearchLocationAdapter;
import com.vellefen.plus.ui.footView.WPNoticeFootView;
import com.vellefen.plus.ui.widget.WPListView;

import java.util.List;

public class SearchLocationActivity extends BasePlusActivity implements DataConsumer
{

	/**
	 * Shared across instances, so a fix obtained on one visit serves later visits and keyword
	 * searches; doSearch does nothing while it is null.
	 */
	private static Location lastLocation = null;
	/**
	 * Age limit for lastLocation in milliseconds: 5 * 60 * 1000 = 300000, which is five minutes.
	 * It is compared against System.currentTimeMillis() minus the fix time.
	 */
	private static long expireTime = 5 * 60 * 1000;
	private String mLocationId;
	private SearchLocationAdapter mAdapter;
	private LocationManager mLocationManager;
	private LocationListener locationListener;
	private LocationSearchProvider mProvider;
	private Dialog mLoading;


	/**
	 * Minimum interval in milliseconds and minimum distance in metres passed to
	 * requestLocationUpdates for both providers.
	 */
	private final int MIN_TIME = 1000;
	private final int MIN_DISTANCE = 20;

	@InjectView(R.id.search_location_input)
	EditText mInput;

	@InjectView(R.id.search_location_list)
	WPListView mList;

	@InjectView(R.id.search_location_none_btn)
	ImageView mNoneBtn;

	@InjectView(R.id.search_location_cancel)
	TextView mCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_location);
		ButterKnife.inject(this);
		initView();
		initListener();
		// initView must run before initLocationManager because it fetches mLocationManager.
		// initData must run before the selection state below because it sets mLocationId.
		initData();

		mAdapter = new SearchLocationAdapter(this);
		mProvider = new LocationSearchProvider(this);
		mList.setAdapter(mAdapter);
		mList.setDisableFooterLoading();
		// The none option shows as selected when the incoming location_id is empty.
		mNoneBtn.setSelected(StringUtil.isEmpty(mLocationId));

		mAdapter.setSelected(mLocationId);
		// Created before initLocationManager because loadLocation and doSearch both show this
		// dialog.
		mLoading = Utils.createProgressDialog(this, R.string.searching, false);
		initLocationManager();
	}


	@OnClick(R.id.search_location_cancel)
	public void clickOnCancel()
	{
		finish();
	}

	@OnClick(R.id.search_location_none)
	public void noneLocation()
	{

		mNoneBtn.setSelected(true);
		// Clearing the adapter selection and returning an empty string tells the caller that no
		// place is attached.
		mAdapter.setSelected("");
		setResult("");
	}

	private String mSearchKey;

	@Override
	public void initData()
	{
		super.initData();

		// location_id comes from the query of the intent's data URI; with no data URI, mLocationId
		// stays null.
		if (getIntent() != null && getIntent().getData() != null)
		{
			mLocationId = getIntent().getData().getQueryParameter("location_id");
			LogUtil.d("param:" + mLocationId);
		}
	}

	/**
	 * Runs a keyword search around the cached fix. Any request still in flight is cancelled first,
	 * so a stale answer does not replace the new one. An empty key, set when the input is cleared,
	 * searches with "" just as loadLocation does.
	 */
	public void doSearch()
	{
		LogUtil.d("doSearch " + mSearchKey);
		if (lastLocation != null)
		{
			mProvider.cancelRequest();
			mLoading.show();
			mProvider.doSearch(mSearchKey, lastLocation.getLatitude(), lastLocation.getLongitude());
		}
	}


	private void initLocationManager()
	{

		// Example: a fix taken 120000 ms ago is under 300000, so it is reused and no updates are
		// requested; a fix 400000 ms old is fetched again.
		if (lastLocation != null && (System.currentTimeMillis() - lastLocation.getTime() < expireTime))
		{
			LogUtil.d("使用之前的地理坐标");
			loadLocation(lastLocation.getLatitude(), lastLocation.getLongitude());
		} else if (mLocationManager != null)
		{
			LogUtil.d("重新获取当前地理坐标");
			// GPS is always requested, and network only when enabled. Both feed the same listener,
			// so every update from either one reruns loadLocation while no keyword is searched.
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, locationListener);
			if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			{
				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, locationListener);
			}
			// GPS's last known fix is preferred and the network's is the fallback. Either one is
			// cached and searched at once, so the list fills before a fresh update arrives.
			Location known = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (known == null)
			{
				known = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (known != null)
			{
				lastLocation = known;
				loadLocation(known.getLatitude(), known.getLongitude());
			}
		}
	}


	/**
	 * Searches with an empty key, which means places near lat/lon. The show call is posted to the
	 * list view, so it runs later on the UI thread rather than inside the current call.
	 */
	private void loadLocation(final double lat, final double lon)
	{
		mProvider.doSearch("", lat, lon);
		mList.post(new Runnable()
		{
			@Override
			public void run()
			{
				mLoading.show();
			}
		});
	}

	@Override
	public void initView()
	{

		// The icon is looked up once from the current theme and reused by every empty footer
		// created below.
		final Drawable searchDrawable = ThemeStore.getInstance().getDrawableByAttrId(R.attr.wp_empty_icon_search);
		mList.setFooterListener(new WPListView.FooterStateListener()
		{
			@Override
			public void footViewVisible()
			{
			}

			@Override
			public WPNoticeFootView getEmptyContentFooter()
			{
				// A new footer is built each time the list has no content: one message line and
				// the search icon, with no action button and no second line.
				WPNoticeFootView result = WPNoticeFootView.newInstance(SearchLocationActivity.this);
				result.setActionBtnText(null, null);
				result.setMsgLine1Text(WApplication.getContext().getString(R.string.no_result_find));
				result.setIcon(searchDrawable);
				result.setMsgLine2Text(null);
				return result;
			}
		});
		// Kept for initLocationManager and onDestroy.
		mLocationManager = (LocationManager) getBaseContext().getSystemService(LOCATION_SERVICE);

	}

	@Override
	public void initListener()
	{
		locationListener = new LocationListener()
		{
			@Override
			public void onLocationChanged(Location location)
			{
				if (LocationManager.GPS_PROVIDER.equals(location.getProvider()) || LocationManager.NETWORK_PROVIDER.equals(location.getProvider()))
				{
				}
				// Every fix replaces the shared cache and restarts the nearby search unless a keyword is searched.
				lastLocation = location;
				if (StringUtil.isEmpty(mSearchKey))
				{
					loadLocation(location.getLatitude(), location.getLongitude());
				}
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras)
			{

			}

			@Override
			public void onProviderEnabled(String provider)
			{

			}

			@Override
			public void onProviderDisabled(String provider)
			{
				UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.user_forbid_get_location), 0);
			}
		};
		mInput.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable editable)
			{
				// Clearing the field (blank after trim) resets mSearchKey and reruns the search
				// with an empty key; typed text is searched only on Enter, below.
				if (StringUtil.isEmpty(editable.toString().trim()))
				{
					mSearchKey = "";
					doSearch();
				}
			}
		});
		mInput.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
			{
				// Returning false passes every key on to the EditText's normal handling, Enter
				// included.
				if (keyCode == KeyEvent.KEYCODE_ENTER)
				{
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
					mSearchKey = mInput.getText().toString().trim();
					doSearch();
				}
				return false;
			}
		});

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				// The tapped row's location is returned as JSON and the screen closes.
				WPLocation wpLocation = mAdapter.getItem(position);
				setResult(wpLocation.toJson());
			}
		});
	}

	@Override
	public void initResourceAndColor()
	{

	}

	@Override
	public void didFinishedLoadingData(DataProvider dataProvider, Object objects, LoadingType loadingType)
	{
		// The result size is passed to the list before the items are set, so the footer is chosen
		// from the new count.
		mLoading.dismiss();
		mList.changeFooterView(((List) objects).size());
		mAdapter.setItems((List<WPLocation>) objects);
		mAdapter.notifyDataSetChanged();
		mList.removeFooterLoadingView();
	}

	@Override
	public void didLoadDataFail(DataProvider dataProvider, String failMsg, LoadingType loadingType)
	{
		// On failure the message appears both as a toast and in the list footer, and the previous
		// items are kept.
		mLoading.dismiss();
		UIManager.getInstance().showNoticeToast(failMsg, 0);
		mList.setNoticeFooter(null, failMsg, null, null, null);
		mList.removeFooterLoadingView();
	}


	/**
	 * Shared exit path for both choices: the string goes into the "result" extra, RESULT_OK is
	 * set, and finish closes the screen with the slide-down transition.
	 */
	private void setResult(String result)
	{
		Intent intent = new Intent();
		intent.putExtra("result", result);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy()
	{
		// Detaching the consumer and removing location updates keeps callbacks from reaching this
		// destroyed screen.
		mProvider.clearConsumer();
		mLocationManager.removeUpdates(locationListener);
		locationListener = null;
		super.onDestroy();
	}

	@Override
	public void finish()
	{
		// Every close, including cancel and a picked result, uses the PRESENT_DOWN transition.
		finishWithAnim(TransactionUtil.Transaction.PRESENT_DOWN);
	}
}
