/*
 * Lists favour categories that CommonUtil.parseFavourXml puts into mAllFavours, shown through
 * FavourAdapter. The adapter's newFavour action opens FavourCreateEditFragment with this screen's
 * note id and the picked category's id and name. The createFavour and deleteFavour actions do
 * nothing here. initArgs supplies the note id, which is passed on unchanged.
 */
package com.vellefen.plus.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.R;
import com.vellefen.plus.adapter.FavourAdapter;
import com.vellefen.plus.model.Favour;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 新建收藏夹
 */
public class FavourCreateListFragment extends BaseFragment {

    public static final String TAG = "FavourCreateListFragment";

    RelativeLayout rootLayout;

    ListView mListView;

    FavourAdapter mAdapter;
    String mNoteId;
    private List<Favour> mAllFavours = new ArrayList<Favour>();

    /**
     * Only newFavour has behaviour; the other two adapter actions are empty.
     */
    FavourAdapter.FavourActionIntrerface favourAction = new FavourAdapter.FavourActionIntrerface() {
        @Override
        public void createFavour(Favour favour) {

        }

        @Override
        public void deleteFavour(Favour favour) {

        }

        @Override
        public void newFavour(Favour cat) {
            gotoFavourEdit(cat);
        }
    };

    /**
     * Wraps the note id in a Bundle under "note_id", the key initArgs reads.
     */
    public static void show(BaseFragmentActivity mActivity, String note_id) {
        final Bundle args = new Bundle();
        args.putString("note_id", note_id);
        show(mActivity, args);
    }

    public static void show(BaseFragmentActivity mActivity, Bundle arg) {
        mActivity.addFragment(new FavourCreateListFragment(), arg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.warnLog(this,"onCreateView","--execute "+this);
        mInflater = inflater;

        rootLayout = (RelativeLayout) mInflater.inflate(R.layout.favour_create_list, null);
        mListView = (ListView) rootLayout.findViewById(R.id.favout_create_list);

        // Emptied before loading so each view creation starts from a blank list for parseFavourXml
        // to fill.
        mAllFavours.clear();
        mAdapter = new FavourAdapter(inflater);
        mListView.setAdapter(mAdapter);
        mAdapter.setFavourAction(favourAction);

        // Data loads in onCreateView, so the list is rebuilt each time the view is recreated.
        loadRootFavourData();
        return rootLayout;
    }

    private void loadRootFavourData() {
        CommonUtil.parseFavourXml(mAllFavours);
        int length = mAllFavours.size();
        // Logs each parsed category name at debug level.
        for (int i = 0; i < length; i++) {
            LogUtil.debugLog(this, "loadRootFavourData", "" + mAllFavours.get(i).getCat_name());
        }
        mAdapter.setData(mAllFavours, false);
        mAdapter.notifyDataSetChanged();
    }

    public void gotoFavourEdit(Favour cat) {
        // Passes an empty title and tab 0 along with the category's id and name.
        FavourCreateEditFragment.show(mActivity, mNoteId, cat.getCat_id(), cat.getCat_name(), "", 0);
    }

    @Override
    public void clear() {
        super.clear();
        mListView = null;
        // The list is emptied before the reference is dropped, along with the view and adapter
        // references.
        mAllFavours.clear();
        mAdapter = null;
        mAllFavours = null;
    }

    @Override
    protected void initArgs(Bundle arg) {
        if (arg != null) {
            mNoteId = arg.getString("note_id");
        }
    }

    @Override
    public void initTitleBar() {
        SecondActivity baseFragmentActivity = (SecondActivity) mActivity;
        TextView title = (TextView) baseFragmentActivity.findViewById(R.id.second_titlebar_title);
        title.setText(baseFragmentActivity.getResources().getString(R.string.title_timeline_favour_create));
        // Removing the right-side views clears buttons added by an earlier screen, such as the
        // edit screen's done button. This screen adds none of its own.
        baseFragmentActivity.mSecondIndexRightLayout.removeAllViews();
    }

}
