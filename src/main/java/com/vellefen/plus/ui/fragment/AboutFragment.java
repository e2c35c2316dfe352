/*
 * Shows the about screen as a fragment inside a host activity. It has a button that opens the
 * more-products page and a title-bar button that opens the user agreement. show adds a new
 * instance through the host, and onCreateView inflates the layout and routes both buttons to this
 * fragment's onClick. initTitleBar rebuilds the right side of the host's shared title bar.
 */
package com.vellefen.plus.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.R;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.util.CommonUtil;

public class AboutFragment extends BaseFragment implements OnClickListener
{
	private View mRootView;
	private Button mMoreButton;
	private Button mWebButton;


	/**
	 * Adds a fresh instance through the host activity and passes args unchanged; initArgs ignores
	 * them.
	 */
	public static void show(BaseFragmentActivity mActivity, Bundle args)
	{
		mActivity.addFragment(new AboutFragment(), args);
	}

	@Override
	protected void initArgs(Bundle bundle)
	{
		
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mInflater = inflater;
		// Inflating with a null parent means the layout root's layout attributes are not applied;
		// the returned view is attached by the fragment framework instead.
		mRootView = mInflater.inflate(R.layout.about_fragment, null);
		mMoreButton = (Button) mRootView.findViewById(R.id.about_fragment_more_button);
		mMoreButton.setOnClickListener(this);
		mWebButton = (Button) mRootView.findViewById(R.id.about_fragment_web_button);
		mWebButton.setOnClickListener(this);
		return mRootView;
	}


	@Override
	public void initTitleBar()
	{
		// The cast requires the host to be a SecondActivity, because the title view and the
		// right-hand layout live there; any other host throws ClassCastException.
		final SecondActivity mActivity = (SecondActivity) this.mActivity;
		TextView mSecondTitle = (TextView) mActivity.findViewById(R.id.second_titlebar_title);
		mSecondTitle.setText(mActivity.getResources().getString(R.string.about));
		// The right-hand title layout is shared between fragments, so it is emptied before this
		// fragment adds its own views.
		mActivity.mSecondIndexRightLayout.removeAllViews();
		TextView userButton = new TextView(mActivity);
		// The button needs an id so the separator below can position itself with LEFT_OF; hashCode
		// only supplies a number to use as that id.
		userButton.setId(userButton.hashCode());
		userButton.setBackgroundResource(R.drawable.list_press_selected_selector);
		userButton.setPadding(0, 0, 0, 0);
		userButton.setTextColor(Color.WHITE);
		userButton.setGravity(Gravity.CENTER);
		userButton.setTextSize(14);
		userButton.setText(R.string.user_agreement);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(CommonUtil.dpToPixels(80), LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		mActivity.mSecondIndexRightLayout.addView(userButton, params);
		userButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				String url = "http://plus.vellefen.com/protocol.html";
				String title = getResources().getString(R.string.user_agreement);
				SecondActivity.addWebViewFragment(mActivity, url, title);
			}
		});
		TextView mSpTextView = new TextView(mActivity);
		RelativeLayout.LayoutParams spParams = new RelativeLayout.LayoutParams(CommonUtil.dpToPixels(2), LayoutParams.MATCH_PARENT);
		spParams.addRule(RelativeLayout.LEFT_OF, userButton.getId());
		// With a 2dp width and a -1dp right margin, the separator overlaps the button's left edge
		// by 1dp, so it sits flush against it.
		spParams.setMargins(0, 0, CommonUtil.dpToPixels(-1), 0);
		mSpTextView.setBackgroundResource(R.drawable.navbar_icon_sp);
		mActivity.mSecondIndexRightLayout.addView(mSpTextView, spParams);
		// Making the button the last child draws it over the overlapping separator edge.
		userButton.bringToFront();
	}
	
	@Override
	public void onClick(View v)
	{
		// Ids come from the inflated layout; the more button opens the product page in a web view
		// fragment titled with the more_product string.
		switch (v.getId())
		{
			case R.id.about_fragment_more_button:
				SecondActivity.addWebViewFragment(mActivity, "http://vellefen.com/index", getResources().getString(R.string.more_product));
				break;
			case R.id.about_fragment_web_button:
				break;
		}
	}
}
