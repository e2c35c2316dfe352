/*
 * Shows a user's favour categories as a list under a summary header, and each row opens a photo
 * screen for its category. onCreate reads the user id, builds two HTTP callbacks, wires the views
 * and requests the list. The list callback parses the reply into mFavour, the aggregate entry, and
 * mFavours, then posts FAVOUR_RESPONSE to MyHandler. The handler fills the adapter and, on the
 * first non-empty result, attaches the header and the adapter. A long press lets the list's owner
 * delete a category; that reply removes the entry from mFavours and posts REMOVE_RESPONSE so the
 * adapter copies the list again.
 */
package com.vellefen.plus.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.manager.FavourManager;
import com.vellefen.plus.model.Favour;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.view.YesOrNoDialog;
import com.vellefen.volley.RequestManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavourListActivity extends BaseActivity1 implements
        View.OnClickListener, ListView.OnScrollListener {

    /**
     * Message codes posted from the HTTP callbacks to MyHandler. A removal reply that carries an
     * error leaves what at 0, which falls to the handler's default branch.
     */
    private final static int FAVOUR_RESPONSE = 1;
    private final static int REMOVE_RESPONSE = 2;

    private ImageView mBackIcon;
    private TextView mTitleLabel;

    private ListView mListView;
    private View mHeadView;
    private ImageView mHeadAvatar;
    private TextView mHeadName;
    private TextView mHeadNum;

    private View mFootView;
    /**
     * True until the first list reply or error arrives; it is read only by onScrollStateChanged.
     */
    private boolean loading = true;
    private LayoutInflater mInflater;
    private FavourListAdapter mAdapter;
    /**
     * Filled in reverse of the server array by the parse loop; the adapter reverses it back when
     * drawing and only ever receives copies through setData.
     */
    private List<Favour> mFavours;

    private View mProgress;

    private MyHandler handler;

    private String mUserId;

    /**
     * The aggregate entry (cat_id "0" or name "all") that fills the header; the removal callback
     * ignores replies while it is still null.
     */
    private Favour mFavour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favour_list_activity_layout);
        mInflater = LayoutInflater.from(this);
        handler = new MyHandler(this);
        mAdapter = new FavourListAdapter();
        mFavours = new ArrayList<Favour>();
        getIntentData();
        initResponse();
        initView();
        loadData();
    }

    private void getIntentData() {
        // With no extras mUserId stays null; with extras but no "user_id" key it becomes the empty
        // string.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mUserId = bundle.getString("user_id", "");
        }
    }

    private ResponseWrapper mFavourResponse;
    private ResponseWrapper mRemoveResponse;

    private void initResponse() {
        mFavourResponse = new HttpResponseWrapper() {
            @Override
            public void onSuccess(String successJson) {
                try {
                    JSONObject json = new JSONObject(successJson);
                    JSONArray array = json.optJSONArray("response");
                    // Walks the array from last to first, so mFavours ends up reversed. For a
                    // reply [all, X, Y] the loop sets mFavour from all and leaves mFavours as [Y,
                    // X], which getView draws as X then Y.
                    int size = array.length() - 1;
                    for (int i = size; i >= 0; i--) {
                        JSONObject object = array.optJSONObject(i);
                        Favour favour = new Favour(object);
                        // If several entries match, the one with the lowest index is assigned last
                        // and wins. Categories with no notes are dropped, so a reply holding only
                        // the aggregate and empty categories yields an empty list and hides the
                        // ListView.
                        if (favour.getCat_id().equals("0")
                                || favour.getCat_name().equals("all")) {
                            mFavour = new Favour(object);
                        } else {
                            if (favour.getNote_count() > 0) {
                                mFavours.add(favour);
                            }
                        }
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = FAVOUR_RESPONSE;
                    handler.sendMessage(msg);
                    // Cleared on both paths. After a parse failure the list is emptied and the
                    // same message is sent, so the progress view is hidden.
                    loading = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    mFavours.clear();
                    handler.sendEmptyMessage(FAVOUR_RESPONSE);
                    loading = false;
                }
            }

            @Override
            public void onError(String errorJson) {
                // An error only clears the flag; no message is posted, so the handler is not
                // reached and the progress and footer views are left as they are.
                loading = false;
            }
        };
        mRemoveResponse = new HttpResponseWrapper() {
            @Override
            public void onSuccess(String successJson) {
                try {
                    // Replies are ignored until the list load has set mFavour.
                    if (mFavour != null) {
                        JSONObject json = new JSONObject(successJson);
                        JSONObject jsonResponse = json.optJSONObject("response");
                        Message msg = handler.obtainMessage();
                        // A null or missing error_msg counts as success; only then is what set and
                        // the first row with the returned cat_id removed. On an error the message
                        // is still sent with what 0, and the handler does nothing with it.
                        if (jsonResponse.isNull("error_msg")) {
                            msg.what = REMOVE_RESPONSE;
                            String delete_favour_id = jsonResponse
                                    .optString("cat_id");
                            for (int i = 0; i < mFavours.size(); i++) {
                                if (mFavours.get(i).getCat_id()
                                        .equals(delete_favour_id)) {
                                    mFavours.remove(i);
                                    break;
                                }
                            }
                        }
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(String errorJson) {
            }
        };
    }

    private void initView() {
        mBackIcon = (ImageView) findViewById(R.id.favour_list_activity_title_back_icon);
        mBackIcon.setOnClickListener(this);
        mTitleLabel = (TextView) findViewById(R.id.favour_list_activity_title_label);
        mTitleLabel.setText(R.string.favour);

        // Inflated without a parent; MyHandler adds it to the list, before setAdapter, only on the
        // first non-empty result.
        mHeadView = mInflater.inflate(R.layout.favour_fragment_head, null);
        // The header stands for all categories, so it opens the photo screen with favour id "0",
        // the same id the parser treats as the aggregate entry.
        mHeadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FavourListActivity.this, PhotosActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("favour_id", "0");
                bundle.putString("favour_name", "全部");
                bundle.putString("user_id", mUserId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mHeadAvatar = (ImageView) mHeadView
                .findViewById(R.id.favour_fragment_head_avatar);
        mHeadName = (TextView) mHeadView
                .findViewById(R.id.favour_fragment_head_name);
        mHeadNum = (TextView) mHeadView
                .findViewById(R.id.favour_fragment_head_number);

        mListView = (ListView) findViewById(R.id.favour_list_activity_listview);
        mListView.setOnScrollListener(this);
        // Clicks on the footer reach onClick but match no case; the footer is made invisible once
        // the first reply is handled.
        mFootView = mInflater.inflate(R.layout.listview_foot_view, null);
        mFootView.setOnClickListener(this);
        mListView.addFooterView(mFootView);

        mProgress = findViewById(R.id.favour_list_activity_progress);

    }

    private void loadData() {
        // Asynchronous; the result arrives in mFavourResponse.
        FavourManager.getInstance().getFavourList(mUserId, mFavourResponse);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page tracking; each onPageStart here is paired with the onPageEnd in onPause under
        // the same page name.
        MobclickAgent.onPageStart("收藏列表页");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("收藏列表页");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.favour_list_activity_title_back_icon:
                this.finish();
                // Called right after finish so the closing animation replaces the default one.
                overridePendingTransition(R.anim.activity_finish_enter_ani,
                        R.anim.activity_finish_exit_ani);
                break;

            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Matches only an idle list scrolled to its last row after the first reply; the footer
        // view is counted in getCount, so the last row is the footer.
        if (!loading
                && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && view.getLastVisiblePosition() == (view.getCount() - 1)) {

        }
    }

    /**
     * Holds the activity weakly and drops messages once it is collected; as an inner class it
     * reads the activity's fields directly.
     */
    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {
        private WeakReference<Activity> reference;

        public MyHandler(Activity activity) {
            reference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            if (reference == null || reference.get() == null) {
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                case FAVOUR_RESPONSE:
                    if (mFavours != null && mFavours.size() > 0) {
                        mListView.setVisibility(View.VISIBLE);
                        mAdapter.setData(mFavours);
                        mAdapter.notifyDataSetChanged();
                        // A null adapter marks the first non-empty result. The header must be
                        // added before setAdapter, and setAdapter runs only once, so later results
                        // only refresh the data.
                        if (mListView.getAdapter() == null) {
                            mListView.addHeaderView(mHeadView);
                            // The header uses the aggregate entry's note photo and note count; it
                            // passes 1 to imageUrlAdapter where rows pass 0.
                            String url = CommonUtil.imageUrlAdapter(mFavour
                                    .getNote().getPhoto_url(), 1);
                            RequestManager.loadImage(url,
                                    RequestManager.getImageListener(mHeadAvatar));
                            mHeadName.setText(VellefenPlusApplication.context
                                    .getResources().getString(
                                            R.string.all_favour));
                            mHeadNum.setText(
                                    String.valueOf(mFavour.getNote_count())
                                            + " "
                                            + VellefenPlusApplication.context
                                            .getResources().getString(
                                                    R.string.moments));
                            mListView.setAdapter(mAdapter);
                        }
                    } else {
                        // With no rows the whole ListView, header included, is hidden.
                        mListView.setVisibility(View.GONE);
                    }
                    // Runs for both empty and non-empty results, so the loading views disappear
                    // once any list reply is handled.
                    mFootView.setVisibility(View.INVISIBLE);
                    mProgress.setVisibility(View.GONE);
                    break;
                case REMOVE_RESPONSE:
                    // mFavours has already lost the deleted row in the callback; setData copies it
                    // so the adapter sees the change.
                    mAdapter.setData(mFavours);
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws the categories in reverse of its stored order, which undoes the reversal made while
     * parsing.
     */
    class FavourListAdapter extends BaseAdapter {
        private List<Favour> favours;

        class ViewHolder {
            ImageView avatar;
            TextView number;
            TextView name;
            TextView sp;
            ImageLoader.ImageContainer tag;
        }

        public FavourListAdapter() {
            favours = new ArrayList<Favour>();
        }

        /**
         * Copies the caller's list instead of keeping it, so edits to mFavours show only after the
         * next setData.
         */
        public void setData(List<Favour> favours) {
            this.favours.clear();
            this.favours.addAll(favours);
        }

        @Override
        public int getCount() {
            return (favours != null) ? favours.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the Favour; callers that need the entry must index
            // the list directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.favour_fragment_item,
                        null);
                holder.avatar = (ImageView) convertView
                        .findViewById(R.id.favour_fragment_item_avatar);
                holder.name = (TextView) convertView
                        .findViewById(R.id.favour_fragment_item_name);
                holder.number = (TextView) convertView
                        .findViewById(R.id.favour_fragment_item_number);
                holder.sp = (TextView) convertView
                        .findViewById(R.id.favour_fragment_item_sp);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Items are shown in reverse order of the list
            final Favour favour = favours.get(favours.size() - 1 - position);

            // The bottom row hides its separator. With 3 rows, only position 2, which draws
            // favours[0], has sp invisible.
            if (position == favours.size() - 1) {
                holder.sp.setVisibility(View.INVISIBLE);
            } else {
                holder.sp.setVisibility(View.VISIBLE);
            }

            holder.name.setText(favour.getCat_name());
            holder.number.setText(String.valueOf(favour.getNote_count()) + " "
                    + VellefenPlusApplication.context.getResources().getString(R.string.moments));
            // A recycled row may still have an image request running for its old entry; cancelling
            // it keeps that image from landing on the new entry.
            if (holder.tag != null) {
                holder.tag.cancelRequest();
                holder.tag = null;
            }
            if (favour.getNote() != null) {
                String url = CommonUtil.imageUrlAdapter(favour.getNote()
                        .getPhoto_url(), 0);
                holder.tag = RequestManager.loadImage(url,
                        RequestManager.getImageListener(holder.avatar));
            } else {
                // Without a note the avatar is blanked and given a dark grey background, so a
                // recycled row shows no stale picture.
                holder.avatar.setImageBitmap(null);
                holder.avatar.setBackgroundColor(Color.rgb(34, 34, 34));
            }

            // Listeners are replaced on every bind so they capture the entry now shown in this
            // row.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FavourListActivity.this, PhotosActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("favour_id", favour.getCat_id());
                    bundle.putString("favour_name", favour.getCat_name());
                    bundle.putString("user_id", mUserId);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Only the signed-in user's own list allows deletion; for anyone else the long
                    // press does nothing but is still consumed.
                    if (StaticCache.currentUserId.equals(mUserId)) {
                        final YesOrNoDialog dialog = new YesOrNoDialog(
                                FavourListActivity.this, mInflater,
                                VellefenPlusApplication.context.getResources().getString(R.string.confirm_delete),
                                VellefenPlusApplication.context
                                        .getResources()
                                        .getString(
                                                R.string.delete_favour_and_photos_start)
                                        + favour.getCat_name()
                                        + VellefenPlusApplication.context
                                        .getResources()
                                        .getString(
                                                R.string.delete_favour_and_photos_end),
                                VellefenPlusApplication.context.getResources().getString(R.string.yes), VellefenPlusApplication.context
                                .getResources().getString(
                                        R.string.no), 160);
                        dialog.setYesOrNoListener(new YesOrNoDialog.YesOrNoListener() {
                            @Override
                            public void onYesListener() {
                                dialog.cancel();
                                // The row stays on screen until the reply is handled in
                                // mRemoveResponse.
                                FavourManager
                                        .getInstance()
                                        .deleteFavourNotes(
                                                StaticCache.currentUserId,
                                                favour.getCat_id(),
                                                mRemoveResponse);
                            }

                            @Override
                            public void onNoListener() {
                                dialog.cancel();
                            }
                        });
                        dialog.show();
                    }
                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire.
                    return true;
                }
            });
            return convertView;
        }

    }
}
