/*
 * Screen for adding a note to a favour category. show() packs note_id, belong_id and belong_name
 * into arguments, and initArgs copies them into fields; onCreateView uses belong_name as a label.
 * The title bar gets a finish button that sends createFavour. Both the success and the error
 * response show a toast and then finish the host activity through createAction.
 */
package com.vellefen.plus.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.manager.FavourManager;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.util.CommonUtil;

/**
 * 新建收藏夹
 */
public class FavourCreateEditFragment extends BaseFragment {

    public static final String TAG = "FavourCreateListFragment";
    LinearLayout rootView;
    EditText mCalNameTxt;
    String mNoteId;
    String mBelongId;
    String mBelongName;
    /**
     * Both outcomes finish the activity, so the screen closes whether or not the request
     * succeeded.
     */
    ResponseWrapper createFavourResponse = new HttpResponseWrapper() {
        @Override
        public void onSuccess(String result) {
            createAction();
            CommonUtil.showToast(mActivity, VellefenPlusApplication.context.getResources().getString(R.string.favour_success));
        }

        @Override
        public void onError(String result) {
            createAction();
            CommonUtil.showToast(mActivity, VellefenPlusApplication.context.getResources().getString(R.string.favour_failed));
        }
    };

    /**
     * Only the three id and name strings are stored in the arguments.
     */
    public static void show(BaseFragmentActivity mActivity, String note_id, String belong_id, String belong_name, String title, int tabId) {
        final Bundle args = new Bundle();
        args.putString("note_id", note_id);
        args.putString("belong_id", belong_id);
        args.putString("belong_name", belong_name);
        mActivity.addFragment(new FavourCreateEditFragment(), args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        rootView = (LinearLayout) inflater.inflate(R.layout.favour_create_edit, null);
        mCalNameTxt = (EditText) rootView.findViewById(R.id.favour_create_edit_calname);
        TextView textView = (TextView) rootView.findViewById(R.id.favour_create_edit_belong_name);
        textView.setText(mBelongName);
        return rootView;
    }

    @Override
    protected void initArgs(Bundle arg) {
        if (arg != null) {
            mNoteId = arg.getString("note_id");
            mBelongId = arg.getString("belong_id");
            mBelongName = arg.getString("belong_name");
        }
    }



    @Override
    public void initTitleBar() {
        // The host must be a SecondActivity, or this cast throws ClassCastException.
        SecondActivity baseFragmentActivity = (SecondActivity) mActivity;
        TextView title = (TextView) baseFragmentActivity.findViewById(R.id.second_titlebar_title);
        title.setText(baseFragmentActivity.getResources().getString(R.string.title_new_lable));
        baseFragmentActivity.mSecondIndexRightLayout.removeAllViews();

        // The done button is 34 dp tall, pinned to the right with a 5 dp right margin, and added
        // after any earlier right-side views are removed.
        RelativeLayout.LayoutParams favourLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, CommonUtil.dpToPixels(34));
        favourLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        favourLp.setMargins(0, 0, CommonUtil.dpToPixels(5), 0);
        Button newLableBut = new Button(mActivity);
        newLableBut.setBackgroundResource(R.drawable.navbar_button_done);
        newLableBut.setPadding(CommonUtil.dpToPixels(5), 0, CommonUtil.dpToPixels(5), 0);
        newLableBut.setText(baseFragmentActivity.getResources().getString(R.string.finish));
        newLableBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty name, mBelongId goes in the third argument and the name slots stay
                // empty. With a name, mBelongId moves to the fifth argument and the typed name to
                // the fourth.
                if (TextUtils.isEmpty(mCalNameTxt.getText())) {
                    FavourManager.getInstance().createFavour(StaticCache.currentUserId, mNoteId, mBelongId, "", "", "", createFavourResponse);
                } else {
                    FavourManager.getInstance().createFavour(StaticCache.currentUserId, mNoteId, "", mCalNameTxt.getText().toString(), mBelongId, "", createFavourResponse);
                }
            }
        });
        baseFragmentActivity.mSecondIndexRightLayout.addView(newLableBut, favourLp);
    }

    @Override
    public void clear() {
        super.clear();
        rootView = null;
    }





    /**
     * runOnUiThread runs finish at once on the UI thread, or posts it there when called from
     * another thread.
     */
    public void createAction() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.finish();
            }
        });
    }

}
