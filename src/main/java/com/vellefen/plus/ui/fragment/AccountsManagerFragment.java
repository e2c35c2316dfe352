/*
 * Lists the saved accounts, marks the logged-in one, and lets the user switch accounts by tapping
 * a row or delete an account after a long press and a confirmation. onCreateView loads every
 * stored account from AccountsManager into mAccountsList, which AccountSelectAdapter reads for
 * each row. Deleting the current user's account leaves for the welcome screen and closes
 * activities, while deleting another account only drops its row. initTitleBar puts an add-account
 * button into the host's shared title bar.
 */
package com.vellefen.plus.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.manager.AccountsManager;
import com.vellefen.plus.model.Accounts;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.ui.activity.WelcomeActivity;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.view.YesOrNoDialog;
import com.vellefen.plus.view.YesOrNoDialog.YesOrNoListener;
import com.vellefen.volley.RequestManager;

import java.util.List;

public class AccountsManagerFragment extends BaseFragment
{
	public static final String TAG = "AccountsManagerFragment";
	List<Accounts> mAccountsList;
	RelativeLayout mRootLayout;
	AccountSelectAdapter mAdapter;
	ListView mListView;
	ImageView mAddIcon;
	RelativeLayout mLoginLayout;
	LayoutInflater mInflater;

	/**
	 * Convenience overload that passes an empty Bundle.
	 */
	public static void show(BaseFragmentActivity mActivity)
	{
		Bundle args = new Bundle();
		AccountsManagerFragment.show(mActivity, args);
	}

	public static void show(BaseFragmentActivity mActivity, Bundle args)
	{
		mActivity.addFragment(new AccountsManagerFragment(), args);
	}

	@Override
	protected void initArgs(Bundle bundle)
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mInflater = inflater;
		mRootLayout = (RelativeLayout) mInflater.inflate(R.layout.accounts_manager_layout, null);
		mListView = (ListView) mRootLayout.findViewById(R.id.account_manager_listview);
		// The list must be loaded before the adapter is attached, since getCount and getView read
		// mAccountsList directly.
		getAccouontList();
		mAdapter = new AccountSelectAdapter();
		mListView.setAdapter(mAdapter);
		return mRootLayout;
	}

	public void getAccouontList()
	{
		// The query result is cast without a check; each row later calls Accounts getters on its
		// items.
		mAccountsList = (List<Accounts>) AccountsManager.getInstance().queryAll();
	}

	/**
	 * position is the row index captured when the row was bound, and the same index is removed
	 * from mAccountsList when the deleted account is not the current one.
	 */
	public void deleteAccount(final String accountUserId, final int position)
	{
		String message = getResources().getString(R.string.dialog_delete_account_message);
		YesOrNoDialog mYesOrNoDialog = new YesOrNoDialog(mActivity, mInflater, message, getResources().getString(R.string.yes), getResources().getString(R.string.no), false);
		mYesOrNoDialog.setYesOrNoListener(new YesOrNoListener()
		{
			@Override
			public void onYesListener()
			{
				// The account's cache is cleared first, so this happens whether or not the account
				// is the current user.
				mActivity.clearCurrentUserCache(accountUserId, true);
				if (accountUserId.equals(StaticCache.currentUserId))
				{
					mActivity.removeFragment();
					// 退出程序 并非删除全部账号
					WelcomeActivity.show(mActivity, false);

					mActivity.finish();
					// Passes the index two below the tracked activity count, for example 1 when
					// three activities are tracked.
					CommonUtil.finishActivityInStack(CommonUtil.getActivitySize() - 2);
				}
				else
				{
					// Removing by index and then notifying makes the list rebind, so each visible
					// row recaptures its new position for later long presses.
					mAccountsList.remove(position);
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onNoListener()
			{
			}
		});
		mYesOrNoDialog.show();
	}

	@Override
	public void clear()
	{
		mListView = null;
		mAccountsList.clear();
		mAccountsList = null;
		mAddIcon = null;
		mRootLayout = null;
		mLoginLayout = null;
	}

	public class AccountSelectAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			// A null list, as after clear, counts as empty instead of failing.
			return mAccountsList != null ? mAccountsList.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position itself, not the account; rows read their accounts from
			// mAccountsList directly.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// A new row looks up its child views once and stores them as a ViewHolder tag;
			// recycled rows reuse that holder.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.account_manager_item, null);
				holder.avatar = (ImageView) convertView.findViewById(R.id.account_manager_item_avatar);
				holder.name = (TextView) convertView.findViewById(R.id.account_manager_item_name);
				holder.selectIcon = (ImageView) convertView.findViewById(R.id.account_manager_item_icon_select);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			setConvertView(convertView, holder, position);
			return convertView;
		}

		public void setConvertView(View convertView, ViewHolder holder, final int position)
		{

			final Accounts account = mAccountsList.get(position);
			String avatarUrl = CommonUtil.imageUrlAdapter(account.getAvatar(), 0);
			// The default avatar is set first, so a recycled row never keeps the previous
			// account's image while the new one loads.
			holder.avatar.setImageResource(R.drawable.avatar_default);
			if (holder.tag != null)
			{
				// Cancelling the row's earlier request stops a late response for another account
				// from landing in this reused ImageView.
				holder.tag.cancelRequest();
			}
			holder.tag = RequestManager.loadImage(avatarUrl, RequestManager.getImageListener(holder.avatar));
			holder.name.setText(account.getName());
			// A login status of 1 marks the active account, which gets the check icon and no
			// switch action; any other status makes a tap switch to that account.
			if (account.getLoginStatus() == 1)
			{
				holder.selectIcon.setVisibility(View.VISIBLE);
				// a recycled row may still carry another account's switch listener
				convertView.setOnClickListener(null);
			}
			else
			{
				holder.selectIcon.setVisibility(View.GONE);
				convertView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						mActivity.switchAccount(account.getUserId());
					}
				});
			}
			// This is set on every bind so it always captures this row's account and position.
			// Returning true consumes the long press, so no tap is delivered on release.
			convertView.setOnLongClickListener(new OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					deleteAccount(account.getUserId(), position);
					return true;
				}
			});

		}

		/**
		 * Holds the row's views plus its pending image request, so the next bind can cancel that
		 * request.
		 */
		class ViewHolder
		{
			ImageView avatar;
			TextView name;
			ImageView selectIcon;
			ImageLoader.ImageContainer tag;
		}
	}

	@Override
	public void initTitleBar()
	{
		// As in the other title bars, this cast requires a SecondActivity host.
		final SecondActivity mActivity = (SecondActivity) this.mActivity;
		TextView mSecondTitle = (TextView) mActivity.findViewById(R.id.second_titlebar_title);
		mSecondTitle.setText(getResources().getString(R.string.account_manager));
		// The shared right-hand title layout is emptied first so views from the previous fragment
		// do not stack up.
		mActivity.mSecondIndexRightLayout.removeAllViews();

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		mAddIcon = new ImageView(mActivity);
		mAddIcon.setScaleType(ScaleType.FIT_CENTER);
		// The id lets the 2dp separator added below be placed LEFT_OF the icon.
		mAddIcon.setId(mAddIcon.hashCode());
		mAddIcon.setImageResource(R.drawable.navbar_icon_addaccount);
		mAddIcon.setBackgroundResource(R.drawable.navbar_icon_selector);
		mAddIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Adding an account is handed to the host activity.
				mActivity.newUserLogin(true);
			}
		});
		mActivity.mSecondIndexRightLayout.addView(mAddIcon, params);
		TextView mSpTextView = new TextView(mActivity);
		params = new RelativeLayout.LayoutParams(CommonUtil.dpToPixels(2), LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.LEFT_OF, mAddIcon.getId());
		mSpTextView.setBackgroundResource(R.drawable.navbar_icon_sp);
		mActivity.mSecondIndexRightLayout.addView(mSpTextView, params);
	}
}
