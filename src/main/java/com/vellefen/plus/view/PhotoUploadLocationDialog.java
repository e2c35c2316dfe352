/*
 * Shows a full-screen dialog for choosing a place to attach to a note. The dialog lists places
 * near the device under a map image, and a search list replaces that list while the text box is
 * non-empty. Each location fix from LocationUtil can send a nearby-place request, and typing sends
 * a keyword request. Both replies are parsed into shared lists and posted to the handler, which
 * fills the adapters. Tapping a row stores the place in the shared SendNote, looks up its country,
 * uploads it and closes the dialog, and the upload reply stores the returned location id in
 * SendNote.
 */
package com.vellefen.plus.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.R;
import com.vellefen.plus.manager.NoteManager;
import com.vellefen.plus.model.JiePang;
import com.vellefen.plus.model.SendNote;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.net.ThirdHttpResponseWrapper;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.LocationUtil;
import com.vellefen.plus.util.LocationUtil.onLocationUtilListener;
import com.vellefen.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoUploadLocationDialog {

	/**
	 * Message codes posted to handler after a nearby reply or a search reply has been parsed into
	 * mNearbyPos or mSearchPos.
	 */
	private static final int NEARBY_POS = 1;
	private static final int SEARCH_POS = 2;
	
	private EditText mInput;
	private ListView mListView;
	private LocationAdapter mAdapter;

	private Button mCancel;
	private Button mFinish;
	/**
	 * Shared note state: a tapped row writes its coordinates and name here, the first used fix
	 * writes the original coordinates, and the upload reply writes the location id.
	 */
	private SendNote mSendNote = SendNote.getInstance();
	
	private Activity mActivity;
	private View mView;
	private View mHeadView;
	private View mFootView; 
	private Dialog mDialog;
	private LayoutInflater mInflater;
	private Window window;
	private OnShowListener showListener; 
	private OnCancelListener cancelListener;
	

	/**
	 * True from the moment a search request is sent until its reply is handled or the input is
	 * emptied; while true, typing sends no further request.
	 */
	private boolean searching = false;
	/** The keyword of the search that is running. */
	private String mSearchKeyword = "";
	
	/**
	 * 接口列表
	 */
	private ResponseWrapper searchResponse;
	private ResponseWrapper getJiePangLocationResponse;
	private ResponseWrapper uploadLocationResponse;
	
	/**
	 * 定位服务
	 */
	private LocationUtil mLocationUtil;
	
	private ListView mSearchListView;
	private TextView mSearchProgressLabel;
	/**
	 * Filled by the reply parsers. Once one of these lists is passed to setData with entries, the
	 * adapter holds that same list, so clearing it here also empties the rows shown.
	 */
	private List<JiePang> mSearchPos;
	private LocationAdapter mSearchAdapter;
	private List<JiePang> mNearbyPos;
	
	private ImageView mHeadImage;
	/**
	 * Both 0.0 means no fix has been used yet; see onSuccess in initData.
	 */
	private double mLatitude = 0.0;
	private double mLongitude = 0.0;
	
	/**
	 * The default Handler constructor binds to the looper of the thread that builds the dialog, so
	 * handleMessage runs there, and that is where the adapters get new data.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NEARBY_POS:
				// setData ignores an empty list, so a nearby reply with no items leaves the rows
				// as they were; the footer is hidden either way.
				mAdapter.setData(mNearbyPos);
				if (mFootView != null)
					mFootView.setVisibility(View.INVISIBLE);
				break;
			case SEARCH_POS:
				// Text typed while the request ran is searched now, and these results, which no
				// longer match it, are dropped.
				if (searching && mSearchAdapter != null && !mSearchKeyword.equals(mInput.getText().toString())) {
					mSearchKeyword = mInput.getText().toString();
					HttpVellefenPlusService.getInstance().getJiepangLocation("", "", mSearchKeyword, 30, 1, searchResponse);
					break;
				}
				// If the input was cleared while the request ran, searching is already false and
				// these results are not shown; after destory() there is no adapter to show them
				// in. The label is still updated.
				if (searching && mSearchAdapter != null) {
					mSearchAdapter.setData(mSearchPos);
				}
				if (mSearchPos.size() > 0)
					mSearchProgressLabel.setText("");
				else
					mSearchProgressLabel.setText(R.string.search_no_result);
				// Resetting here lets the next text change start a new request. Text typed while a
				// request is pending does not start one; it is searched when the reply comes.
				searching = false;
				break;
			}
		}
	};
	
	/**
	 * Builds the dialog without showing it; call show() to display it.
	 */
	public PhotoUploadLocationDialog(Activity activity, LayoutInflater inflater) {
		mActivity = activity;
		mInflater = inflater;
		mView = mInflater.inflate(R.layout.send_note_addlocation_pop, null);
		if (mView != null) {
			mDialog = new Dialog(mActivity, R.style.fullscreendialog);
			mDialog.setContentView(mView);
			window = mDialog.getWindow();
			// Full screen with a transparent background; the keyboard starts hidden and the window
			// pans rather than resizes when it opens.
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setBackgroundDrawable(new ColorDrawable(
					android.graphics.Color.TRANSPARENT));
			window.setWindowAnimations(R.style.fullscreendialog_animation);
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			
			// Show and cancel events are forwarded to the listeners given through
			// setOnShowListener and setOnCancelListener; those are read when the event fires, so
			// they may be set after construction.
			mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				
				@Override
				public void onShow(DialogInterface dialogInterface) {
					if(showListener != null)
						showListener.onShow(mDialog);
				}
			});
			
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					if(cancelListener != null)
						cancelListener.onCancel(mDialog);
				}
			});
			
			// Order matters: the listeners attach to views found by initView, and the location
			// callback created by initData sends its request with the wrapper built by
			// initResponse.
			initView();
			initListener();
			initResponse();
			initData();
		}
	}

	public void show() {
		// destory() detaches mAdapter; this puts it back before showing. Its list is null by then,
		// so it shows no rows until nearby data is set again.
		if (mListView.getAdapter() == null) {
			mListView.setAdapter(mAdapter);
		}
		mDialog.show();
	}

	private void initView() {
		mInput 							= (EditText) mView.findViewById(R.id.send_note_addlocation_search_input);
		mListView 						= (ListView) mView.findViewById(R.id.send_note_addlocation_list);
		mSearchListView 				= (ListView) mView.findViewById(R.id.send_note_addlocation_search_list);
		mSearchProgressLabel 			= (TextView) mView.findViewById(R.id.send_note_addlocation_search_progress_label);
		mCancel 						= (Button) mView.findViewById(R.id.send_note_addlocation_cancle);
		mFinish 						= (Button) mView.findViewById(R.id.send_note_addlocation_finish);
		
		// Nearby places and search hits use separate adapters, and each keeps its own selection.
		mAdapter = new LocationAdapter();
		mSearchAdapter = new LocationAdapter();
		
		mHeadView = mInflater.inflate(R.layout.send_note_addlocation_listview_head, null);
		
		// 拦截headView点击事件
		mHeadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		mHeadImage						= (ImageView) mHeadView.findViewById(R.id.send_note_addlocation_list_head_view);
		
		// The footer stays visible until the first nearby reply reaches the handler and hides it.
		mListView.addHeaderView(mHeadView);
		mFootView = LayoutInflater.from(mActivity).inflate(R.layout.listview_foot_view, null);
		mListView.addFooterView(mFootView);
		mListView.setAdapter(mAdapter);
		mSearchListView.setAdapter(mSearchAdapter);

	}

	private void hiddenKeyboard() {
		// Uses the window token of whichever view has focus in the dialog; with no focused view
		// nothing is hidden.
		if (window != null) {
			View v = window.getCurrentFocus();
			if (v != null) {
				IBinder token = v.getWindowToken();
				if (token != null) {
					InputMethodManager imm = (InputMethodManager) window.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(token,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}

	private void initListener() {
		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The keyboard is hidden when the user starts dragging or flinging the list, not
				// when scrolling stops.
				if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || 
						scrollState == OnScrollListener.SCROLL_STATE_FLING) {
					hiddenKeyboard();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});

		/**
		 * 返回键
		 */
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Clearing the text fires afterTextChanged, which shows the nearby list again;
				// returning false lets the dialog's own back handling run.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& mDialog.isShowing()) {
					mInput.setText("");
				}
				return false;
			}
		});

		/**
		 * 搜索栏上文本框
		 */
		mInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text clears the searching flag so a pending reply is not shown (see
				// handleMessage), then swaps back to the nearby list.
				if (s.length() <= 0) {
					searching = false;
					mSearchProgressLabel.setText("");
					if (mListView.getVisibility() != View.VISIBLE) {
						mSearchListView.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					}
				} else {
					// Every non-empty change empties the search rows and shows the searching
					// label, but a request goes out only when none is flagged as running. For
					// example, typing "ca" then "caf" quickly sends "ca", and its reply handler
					// then sends "caf".
					mSearchAdapter.clearData();
					mSearchProgressLabel.setText(R.string.searching);
					if (!searching) {
						searching = true;
						mSearchKeyword = mInput.getText().toString();
						HttpVellefenPlusService.getInstance().getJiepangLocation("", "", mSearchKeyword, 30, 1, searchResponse);
					}
					if (mSearchListView.getVisibility() != View.VISIBLE) {
						mListView.setVisibility(View.GONE);
						mSearchListView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false lets the keyboard action's usual handling run after the keyboard
				// is hidden.
				hiddenKeyboard();
				return false;
			}
		});	
		/**
		 * 取消键
		 */
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel() is used so the cancel listener is told; clearing the text afterwards
				// resets the search view for the next show.
				mDialog.cancel();
				mInput.setText("");
			}
		});
		
		/**
		 * 完成键
		 */
		mFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Works the same as the cancel button, since a choice is already stored when its
				// row is tapped.
				mDialog.cancel();
				mInput.setText("");
			}
		});
	}

	public void clearInput() {
		mInput.setText("");
	}
	/**
	 * Has effect only before destory(), which drops mLocationUtil.
	 */
	public void removeLocationListener() {
		if (mLocationUtil != null) {
			mLocationUtil.removeLocationListener();
		}
	}
	private void initData() {
		// mNearbyPos is null only on the first call, so the location listener is created once.
		if (mNearbyPos == null) {
			mNearbyPos = new ArrayList<JiePang>();
			mLocationUtil = new LocationUtil(mActivity, new onLocationUtilListener() {
				
				@Override
				public void onSuccess(double lat, double lon) {
					// && binds before ||, so a fix is used when none has been used yet or the
					// nearby list is still empty. A first fix at (31.2, 121.5) passes; a later fix
					// after 20 places have loaded fails both tests and is ignored.
					if (mLatitude == 0.0 && mLongitude == 0.0
							|| mNearbyPos != null && (mNearbyPos.size() <= 0)) {
						mLatitude = lat;
						mLongitude = lon;
						// Map image spans the screen width and is 128 dp tall; it is loaded into
						// the list header.
						RequestManager.loadImage(CommonUtil.getMapUrl(VellefenPlusApplication.screenWidth, CommonUtil.dpToPixels(128), lat, lon), RequestManager.getImageListener(mHeadImage));
						mSendNote.mOriginalLat = lat;
						mSendNote.mOriginalLon = lon;
						// The nearby request sends coordinates and no keyword, while the search
						// request sends empty coordinates and a keyword.
						HttpVellefenPlusService.getInstance().getJiepangLocation(String.valueOf(lat),
								String.valueOf(lon),
								"",
								30,
								1,
								getJiePangLocationResponse);
					}
				}
				
				@Override
				public void onFailed() {
				}
			});
		}
		// initData runs only from the constructor, so this list is created once.
		mSearchPos = new ArrayList<JiePang>();
	}

	private void initResponse() {
		
		getJiePangLocationResponse = new ThirdHttpResponseWrapper() {
			
			@Override
			public void onSuccess(String successJson) {
			}
			
			@Override
			public void onError(String errorJson) {
			}
			
			@Override
			public void onConnectedError(String exception) {
			}
			
			@Override
			public void response(String json) {
				try {
					JSONObject object = new JSONObject(json);
					// optJSONArray gives null when "items" is missing; the exception that follows
					// is caught and nothing is posted, so the nearby rows and footer stay as they
					// were.
					JSONArray itemArray = object.optJSONArray("items");
						mNearbyPos.clear();
						for (int i = 0; i < itemArray.length(); i++) {
							JSONObject each = itemArray.getJSONObject(i);
							JiePang jiePang = new JiePang(each);
							mNearbyPos.add(jiePang);
						}
						Message message = handler.obtainMessage();
						message.what = NEARBY_POS;
						handler.sendMessage(message);
				} catch (JSONException e) {
				} catch(Exception e) {
				}
			}
		};
		
		// Handles the upload sent by uploadLocation: it stores response.location_id in SendNote
		// when present, and any parse error leaves the id unchanged.
		uploadLocationResponse = new HttpResponseWrapper() {
			@Override
			public void onError(String errorJson) {
			}

			@Override
			public void onSuccess(String successJson) {
				try {
					JSONObject json = new JSONObject(successJson);
					json = json.optJSONObject("response");
					if (!json.isNull("location_id")) {
						mSendNote.setLocationId(json.optString("location_id"));
					}
				} catch (Exception e) {
				}
			}
		};
		
		searchResponse = new ThirdHttpResponseWrapper() {
			
			@Override
			public void onSuccess(String successJson) {
			}
			
			@Override
			public void onError(String errorJson) {
			}
			
			// A connection error is handled like an empty reply.
			@Override
			public void onConnectedError(String exception) {
				mSearchPos.clear();
				handler.sendEmptyMessage(SEARCH_POS);
			}
			
			@Override
			public void response(String json) {
				JSONObject object;
				try {
					object = new JSONObject(json);
					JSONArray itemArray = object.optJSONArray("items");
					mSearchPos.clear();
					for (int i = 0; i < itemArray.length(); i++) {
						JSONObject each = itemArray.getJSONObject(i);
						JiePang jiePang = new JiePang(each);
						mSearchPos.add(jiePang);
					}
					Message message = handler.obtainMessage();
					message.what = SEARCH_POS;
					handler.sendMessage(message);
				} catch (JSONException e) {
					// Each failure path still posts SEARCH_POS with an empty list, so the handler
					// either resends for newer text or clears the searching flag.
					e.printStackTrace();
					mSearchPos.clear();
					handler.sendEmptyMessage(SEARCH_POS);
				} catch(Exception e) {
					mSearchPos.clear();
					handler.sendEmptyMessage(SEARCH_POS);
				}
			}
		};
	}

	private class LocationAdapter extends BaseAdapter {
		/**
		 * Row index last tapped and a place name set from outside; a row is checked when either
		 * matches, and -1 matches no row.
		 */
		private int selected = -1;
		private String selectedName = "";
		private List<JiePang> pangs;
		
		public LocationAdapter() {
			super();
			pangs = new ArrayList<JiePang>();
		}
		
		/**
		 * A null or empty list is ignored and the current rows stay. A non-empty list is kept by
		 * reference, not copied.
		 */
		public void setData(List<JiePang> pangs) {
			if (pangs != null && pangs.size() > 0) {
				this.pangs = pangs;
				notifyDataSetChanged();
			}
		}
		
		public void clearData() {
			if (pangs != null) {
				pangs.clear();
				notifyDataSetChanged();
			}
		}
		
		/**
		 * With pangs null, getCount reports 0 and clearData does nothing until setData supplies a
		 * list.
		 */
		public void destory() {
			pangs = null;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return (pangs != null && pangs.size() > 0) ? pangs.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.send_note_addlocation_pop_item, null);
				holder.name 						= (TextView) convertView.findViewById(R.id.addlocation_item_name);
				holder.location 					= (TextView) convertView.findViewById(R.id.addlocation_item_location);
				holder.checkBox 					= (ImageView) convertView.findViewById(R.id.addlocation_item_checkbox);
				holder.sp							= (TextView) convertView.findViewById(R.id.addlocation_item_sp);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final JiePang pang = pangs.get(position);
			// Only the last row hides its bottom separator. Rows are recycled, so each view's
			// state is set on every bind.
			if (position == pangs.size() - 1) {
				holder.sp.setVisibility(View.INVISIBLE);
			} else {
				holder.sp.setVisibility(View.VISIBLE);
			}
			holder.name.setText(pang.getName());
			holder.location.setText(pang.getDesc() + ","
					+ pang.getCity());

			// position is the adapter's own index, which does not count the list header.
			if (position == selected
					|| (selectedName.equals(pang.getName()))) {
				holder.checkBox.setImageResource(R.drawable.compose_icon_selected);
			} else {
				holder.checkBox.setImageResource(R.drawable.compose_icon_select);
			}

			// Tapping stores the place in SendNote at once, starts the upload and closes the
			// dialog. selected is set without notifyDataSetChanged, so the check mark moves when
			// rows are next bound.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSendNote.setLocation(pang.getLat(), pang.getLon(),
							pang.getName());
					uploadLocation(pang.getLat(), 
							pang.getLon(), pang.getName(), 
							0, pang.getDesc(), 
							pang.getDesc(), pang.getCity());
					mDialog.cancel();
					selected = position;
				}
			});

			return convertView;
		}
		
		private class ViewHolder {
			ImageView checkBox;
			TextView name;
			TextView location;
			TextView sp;
		}
	}

	/**
	 * Looks up the address of lat/lon, takes the country from the first result, then uploads the
	 * place with it; if the lookup fails or cannot be parsed, nothing is uploaded.
	 */
	private void uploadLocation(final double lat, final double lon, final String name,
			final int type, final String desc, final String address, final String city) {
		HttpVellefenPlusService.getInstance().getGoogleAddress(lat, lon, new ThirdHttpResponseWrapper() {
			
			@Override
			public void onSuccess(String successJson) {
			}
			
			@Override
			public void onError(String errorJson) {
			}
			
			@Override
			public void response(String json) {
				try {
					JSONObject addressObject = new JSONObject(json);
					JSONArray array = addressObject.optJSONArray("results").optJSONObject(0)
							.optJSONArray("address_components");
					// The country is the long_name of a component whose first type is "country"; a
					// later match overwrites an earlier one, and with no match an empty string is
					// sent.
					String country = "";
					for (int i = 0; i < array.length(); i++) {
						if (array.optJSONObject(i).optJSONArray("types").opt(0).equals("country")) {
							country = array.optJSONObject(i).optString("long_name");
						}
					}
					// desc is sent both as description and as address; the only caller passes type
					// 0.
					NoteManager.getInstance().uploadLocation(lat, lon, name, type, desc, address, city, country, uploadLocationResponse);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch(Exception e) {
				}
			}
			
			@Override
			public void onConnectedError(String exception) {
			}
		});
	}
	
	public void clearLocationBox() {
		// Resets only the nearby list's marks, without notifyDataSetChanged, so rows already drawn
		// keep their mark until rebound.
		mAdapter.selected = -1;
		mAdapter.selectedName = "";
	}
	
	public void setSelectedName(String name) {
		mAdapter.selectedName = name;
	}
	
	/**
	 * Empties and detaches both lists and drops the reply wrappers. mAdapter and mListView are
	 * kept, so show() can reattach them, but the search adapter and list are gone. Call
	 * removeLocationListener() first, because mLocationUtil is dropped here without removing its
	 * listener.
	 */
	public void destory() {
		if (mSearchAdapter != null)
			mSearchAdapter.destory();
		mSearchAdapter = null;

		if (mSearchListView != null)
			mSearchListView.setAdapter(null);
		mSearchListView = null;
		
		if (mAdapter != null)
			mAdapter.destory();

		if (mListView != null)
			mListView.setAdapter(null);
		
		if (mLocationUtil != null)
			mLocationUtil = null;
		
		getJiePangLocationResponse = null;
		uploadLocationResponse = null;
		searchResponse = null;
	}
	
	public interface OnShowListener{
		public void onShow(Dialog dialog);
	}
	
	public interface OnCancelListener{
		public void onCancel(Dialog dialog);
	}
	
	public void setOnShowListener(OnShowListener showListener) {
		this.showListener = showListener;
	}
	
	public void setOnCancelListener(OnCancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}
}
