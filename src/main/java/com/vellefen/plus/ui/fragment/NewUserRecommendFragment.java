/*
 * Shows new users a grid of recommended topics, lets them tick topics, and on confirm follows the
 * users tied to the ticked topics in one batch request. onCreateView fills topicList, builds the
 * tile grid (ticking the first tile), then calls loadData, which fetches hot users per topic. The
 * callbacks store comma-terminated user-id strings in downloadTopicMap, keyed by topic id.
 * selectedTopicMap holds the strings for ticked topics and is shared by the tile click handlers
 * and the network callbacks. The title-bar confirm button calls buildSelectedUserStr, which joins
 * those strings, closes the fragment and sends followBatch.
 */
package com.vellefen.plus.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.lightroom.service.WLPresetFilterStore;
import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.manager.TopicManager;
import com.vellefen.plus.manager.UserManager;
import com.vellefen.plus.model.Topic;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.Request;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewUserRecommendFragment extends BaseFragment {

    public static final String TAG = NewUserRecommendFragment.class.getSimpleName();

    private View mRootView;
    private ImageView mFinish;
    /**
     * Passed as the count, with start offset 0, to each per-topic hot-user request in loadData.
     */
    public static final int DM_COUNT_PER_PAGE = 20;

    private RelativeLayout layout;

    /**
     * Filled by CommonUtil.parseRecommendUser in onCreateView; list order decides each tile's grid
     * position, and index 0 is the tile ticked at start.
     */
    List<Topic> topicList = new ArrayList<Topic>();

    /**
     * Topic id to comma-terminated user-id string for every ticked topic; buildSelectedUserStr
     * joins its values, and changeFinishBg uses its size.
     */
    Map<String, String> selectedTopicMap = new HashMap<String, String>();
    /**
     * Topic id to user ids fetched from the server; key "0" comes from recommendHotUserList. When
     * a tile is ticked, a non-empty entry here wins over the topic's own getTopicHotUsers value.
     */
    Map<String, String> downloadTopicMap = new HashMap<String, String>();

    public static final int SINA_RESPONSE = 10;
    /**
     * Filled once by getRecommendSinaFriends; SINA_RESPONSE is posted to handler after parsing.
     */
    private List<User> mSinaUsers = new ArrayList<User>();

    /**
     * Receives SINA_RESPONSE from the Sina callback on the thread whose looper the handler was
     * built with.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SINA_RESPONSE:
                    break;
            }
        }
    };

    public static void show(BaseFragmentActivity activity) {
        // The no-args variant just passes an empty Bundle on.
        final Bundle args = new Bundle();
        show(activity, args);
    }

    public static void show(BaseFragmentActivity activity, Bundle args) {
        activity.addFragment(new NewUserRecommendFragment(), args);
    }

    @Override
    protected void initArgs(Bundle args) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mRootView = mInflater.inflate(R.layout.new_user_recommend, null);
        layout = (RelativeLayout) mRootView.findViewById(R.id.new_user_recommend_layout);
        // topicList must be filled before the next two calls, which both walk it by size.
        CommonUtil.parseRecommendUser(topicList);
        addRecommendTopicView(layout, topicList.size());
        // Runs after the grid is built, so the first tile's entry is already in selectedTopicMap;
        // topic responses that arrive later can replace it.
        loadData();
        return mRootView;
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
        // The host must be a SecondActivity, or this cast throws ClassCastException.
        final SecondActivity mActivity = (SecondActivity) this.mActivity;
        TextView mTitleText = (TextView) mActivity.findViewById(R.id.second_titlebar_title);
        mTitleText.setText(mActivity.getResources().getString(R.string.title_new_user_recommend));
        ImageView backIcon = (ImageView) mActivity.findViewById(R.id.second_titlebar_back_icon);
        ImageView backSp = (ImageView) mActivity.findViewById(R.id.second_titlebar_back_title_sp);
        backIcon.setVisibility(View.GONE);
        backSp.setVisibility(View.GONE);

        // Clears earlier right-side views so repeated calls do not stack duplicate buttons.
        mActivity.mSecondIndexRightLayout.removeAllViews();
        RelativeLayout.LayoutParams  mFinishLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mFinishLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        mFinish = new ImageView(mActivity);
        // The button needs an id so the separator below can be placed LEFT_OF it.
        mFinish.setId(mFinish.hashCode());
        mFinish.setImageResource(R.drawable.navbar_icon_ok_selector);
        mFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildSelectedUserStr();
            }
        });
        mActivity.mSecondIndexRightLayout.addView(mFinish, mFinishLayoutParams);

        TextView mTitleBar_sp = new TextView(mActivity);
        mTitleBar_sp.setId(mTitleBar_sp.hashCode());
        // A 2dp-wide, full-height separator placed just left of the confirm button.
        RelativeLayout.LayoutParams mTitleBar_sp_layoutParams = new RelativeLayout.LayoutParams(
                CommonUtil.dpToPixels(2),
                RelativeLayout.LayoutParams.FILL_PARENT);
        mTitleBar_sp_layoutParams.addRule(RelativeLayout.LEFT_OF, mFinish.getId());
        mTitleBar_sp.setBackgroundResource(R.drawable.navbar_icon_sp);
        mActivity.mSecondIndexRightLayout.addView(mTitleBar_sp, mTitleBar_sp_layoutParams);
    }

    /**
     * Requests only while mSinaUsers is empty. Each object in the "response" array becomes a User
     * appended to the list, and SINA_RESPONSE is posted afterwards. A JSONException is printed and
     * no message is posted.
     */
    public void getRecommendSinaFriends() {
        if (mSinaUsers.size() <= 0) {
            UserManager.getInstance().recommendSinaUser(StaticCache.currentUserId,
                    new HttpResponseWrapper() {
                        @Override
                        public void onSuccess(String responseJson) {
                            try {
                                JSONArray array = new JSONObject(responseJson).optJSONArray("response");
                                int length = array.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject json = array.optJSONObject(i);
                                    User u = new User(json);
                                    mSinaUsers.add(u);
                                }
                                Message msg = handler.obtainMessage();
                                msg.what = SINA_RESPONSE;
                                handler.sendMessage(msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String e) {

                        }
                    });
        }
    }

    /**
     * Sends one request per topic. Topic id "0" goes to the general hot-user list, and any other
     * id to that topic's hot users. Example: ids "0", "5", "7" give one recommendHotUserList call
     * and two getTopicHotUser calls, all running at once.
     */
    public void loadData() {
        String topicId;
        int size = topicList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                topicId = topicList.get(i).getTopicId();
                if ("0".equals(topicId)) {
                    UserManager.getInstance().recommendHotUserList(mRecommendHotUsersResponse);
                } else {
                    TopicManager.getInstance().getTopicHotUser(topicId, DM_COUNT_PER_PAGE, 0, mNewUserRecommendResponse);
                }
            }
        }
    }

    /**
     * Shared by every per-topic request, so the topic is recovered from the request rather than
     * from the callback.
     */
    ResponseWrapper mNewUserRecommendResponse = new ResponseWrapper() {

        @Override
        public void response(String msg) {

        }

        @Override
        public void response(String msg, Request request) {
            try {
                LogUtil.debugLog(NewUserRecommendFragment.this, "mNewUserRecommendResponse", "--successjson==" + msg);
                JSONObject json = new JSONObject(msg);
                JSONArray array = json.optJSONArray("response");

                // The "topic_id" request parameter tells which topic this reply belongs to.
                String topicId = request.getParams().getValue("topic_id");

                // Builds ids with a trailing comma each. Example: users 12 and 34 give "12,34,".
                StringBuffer usersStr = new StringBuffer();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    User us = new User(object);
                    usersStr.append(us.getUser_id()).append(",");
                }
                downloadTopicMap.put(topicId, usersStr.toString());
                // Only a currently ticked topic is overwritten, and only with a non-empty result;
                // unticked topics pick up the downloaded string when their tile is clicked. Any
                // exception while parsing is printed and both maps are left unchanged.
                if (!TextUtils.isEmpty(selectedTopicMap.get(topicId))) {
                    if (!TextUtils.isEmpty(usersStr.toString())) {
                        selectedTopicMap.put(topicId, usersStr.toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSuccess(String responseJson) {

        }

        @Override
        public void onError(String errorJson) {

        }

        @Override
        public void onConnectedError(String exceptionJson) {

        }
    };


    /**
     * Handles the reply for topic "0". It stores the ids in downloadTopicMap only and never
     * touches selectedTopicMap. So if "0" is the first, pre-ticked tile, its ticked value stays
     * the one set at build time unless the user toggles it again.
     */
    HttpResponseWrapper mRecommendHotUsersResponse = new HttpResponseWrapper() {

        @Override
        public void onError(String errorJson) {


        }

        @Override
        public void onSuccess(String successJson) {
            try {
                LogUtil.debugLog(NewUserRecommendFragment.this, "mRecommendHotUsersResponse", "--successjson==" + successJson);
                JSONObject json = new JSONObject(successJson);
                JSONArray array = json.optJSONArray("response");
                StringBuffer usersStr = new StringBuffer();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    User us = new User(object);
                    usersStr.append(us.getUser_id()).append(",");
                }
                downloadTopicMap.put("0", usersStr.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sets the timeline refresh flag even when nothing is ticked. Values are joined in HashMap
     * order, which is unspecified, and users shared by two topics stay duplicated. Example:
     * {"5":"1,2,", "7":"3,"} gives "1,2,3,", trimmed to "1,2,3", split to ["1","2","3"]. With
     * nothing ticked, the fragment stays open and no request is made.
     */
    public void buildSelectedUserStr() {
        StaticCache.updateTimeline = true;
        StringBuffer usersStr = new StringBuffer();
        int size = selectedTopicMap.size();
        for (Map.Entry<String, String> e : selectedTopicMap.entrySet()) {
            usersStr.append(e.getValue());
        }
        if (!TextUtils.isEmpty(usersStr)) {
            // strip the trailing separator
            if (usersStr.charAt(usersStr.length() - 1) == ',') {
                usersStr.deleteCharAt(usersStr.length() - 1);
            }
            LogUtil.debugLog(this, "buildSelectedUserStr", "size==" + size + ",--usersStr==" + usersStr);
            // The fragment is removed before the request is sent; the reply is only logged.
            mActivity.removeFragment();
            UserManager.getInstance().followBatch(usersStr.toString().split(","),
                    followBatchResponse);
        }
    }

    /**
     * Success is only logged, and errors are not reported to the user.
     */
    ResponseWrapper followBatchResponse = new HttpResponseWrapper() {

        @Override
        public void onError(String errorJson) {

        }

        @Override
        public void onSuccess(String successJson) {
            LogUtil.debugLog(NewUserRecommendFragment.this, "followBatchResponse", "--successjson==" + successJson);
        }
    };

    /**
     * Enables the confirm button only while at least one topic is ticked; mFinish must already
     * exist from initTitleBar.
     */
    public void changeFinishBg() {
        if (selectedTopicMap.size() > 0) {
            mFinish.setImageResource(R.drawable.navbar_icon_ok_selector);
            mFinish.setEnabled(true);
        } else {
            mFinish.setImageResource(R.drawable.navbar_icon_done_unable);
            mFinish.setEnabled(false);
        }
    }


    /**
     * List adapter over topicList that repeats the grid's tick behaviour, keeping state in the
     * same two maps.
     */
    private class TopicAdapter extends BaseAdapter {

        public TopicAdapter() {

        }

        @Override
        public int getCount() {
            return topicList.size();
        }

        @Override
        public Object getItem(int position) {
            return topicList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Topic t = topicList.get(position);
            ViewHolder holder;
            // Inflates a row once and caches its child lookups in the tag for recycled rows.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.new_user_recommend_item, null);
                holder.topicImg = (ImageView) convertView.findViewById(R.id.new_user_recommend_topic_img);
                holder.topicSelectedImg = (ImageView) convertView.findViewById(R.id.new_user_recommend_topic_selected);
                holder.name = (TextView) convertView.findViewById(R.id.new_user_recommend_topic_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Row 0 is shown ticked, and its selectedTopicMap entry is rewritten each time that
            // row is bound.
            if (position == 0) {
                holder.topicSelectedImg.setVisibility(View.VISIBLE);
                String downloadUsersStr = downloadTopicMap.get(t.getTopicId());
                if (!TextUtils.isEmpty(downloadUsersStr)) {
                    selectedTopicMap.put(t.getTopicId(), downloadUsersStr);
                } else {
                    selectedTopicMap.put(t.getTopicId(), t.getTopicHotUsers());
                }

            }
            final ViewHolder h = holder;
            // Re-registered on every bind so the listener captures the current topic and holder
            // rather than a recycled one.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The overlay's visibility is the tick state: GONE means not ticked.
                    if (h.topicSelectedImg.getVisibility() == View.GONE) {
                        String downloadUsersStr = downloadTopicMap.get(t.getTopicId());
                        h.topicSelectedImg.setVisibility(View.VISIBLE);

                        if (!TextUtils.isEmpty(downloadUsersStr)) {
                            selectedTopicMap.put(t.getTopicId(), downloadUsersStr);
                        } else {
                            selectedTopicMap.put(t.getTopicId(), t.getTopicHotUsers());
                        }
                    } else {
                        selectedTopicMap.remove(t.getTopicId());
                        h.topicSelectedImg.setVisibility(View.GONE);
                    }
                }
            });
            holder.name.setText(t.getTopicName());
            try {
                // The image is looked up by the name "<topicId>.png"; on failure the exception is
                // printed and the image view keeps its previous bitmap.
                Bitmap bm = WLPresetFilterStore.getBitmapWithPath(t.getTopicId() + ".png",
                        VellefenPlusApplication.context);
                holder.topicImg.setImageBitmap(bm);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        class ViewHolder {
            ImageView topicImg;
            ImageView topicSelectedImg;
            TextView name;
        }
    }


    /**
     * Lays the tiles out in three columns using RelativeLayout rules. Tile 0 aligns to the
     * parent's left, and tiles 1 and 2 go RIGHT_OF the previous tile. Later tiles go BELOW the
     * tile three earlier, plus RIGHT_OF the previous one unless they start a row. Example: tile 4
     * is right of 3 and below 1. list keeps the created tiles so their ids can be referenced.
     */
    public void addRecommendTopicView(final RelativeLayout recGridLayout, final int size) {
        LogUtil.debugLog(this, "addRecommendTopicView", "--size==" + size);
        int photoSize = mPhotoSize;
        int photoMargin = mPhotoMargin;
        List<RelativeLayout> list = new ArrayList<RelativeLayout>();
        for (int i = 0; i < size; i++) {
            final Topic t = topicList.get(i);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(photoSize, photoSize);
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Every branch below overwrites these default margins.
            params.setMargins(photoMargin, photoMargin, 0, 0);

            RelativeLayout item = new RelativeLayout(VellefenPlusApplication.context);
            final ImageView topicImg = new ImageView(VellefenPlusApplication.context);
            topicImg.setBackgroundResource(R.drawable.intro_sort_mask);
            final ImageView topicSelectedImg = new ImageView(VellefenPlusApplication.context);
            topicSelectedImg.setBackgroundResource(R.drawable.intro_sort_selected);
            topicSelectedImg.setVisibility(View.GONE);
            TextView name = new TextView(VellefenPlusApplication.context);
            name.setText(t.getTopicName());
            // Tiles need ids for the RIGHT_OF and BELOW rules of later tiles.
            item.setId(item.hashCode());
            if (i == 0) {
                params.setMargins(photoMargin, photoMargin, photoMargin, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else if (i < 3) {
                params.setMargins(0, photoMargin, photoMargin, 0);
                params.addRule(RelativeLayout.RIGHT_OF, list.get(i - 1).getId());
            } else {
                if (i % 3 == 0) {
                    params.setMargins(photoMargin, photoMargin, photoMargin, 0);
                    params.addRule(RelativeLayout.BELOW, list.get(i - 3).getId());
                } else {
                    params.setMargins(0, photoMargin, photoMargin, 0);
                    params.addRule(RelativeLayout.RIGHT_OF, list.get(i - 1).getId());
                    params.addRule(RelativeLayout.BELOW, list.get(i - 3).getId());
                }
            }
            textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The name is pushed under the image by a top margin of photoSize plus photoMargin.
            textParams.setMargins(0, photoMargin + photoSize, 0, 0);
            textParams.addRule(RelativeLayout.BELOW, topicImg.getId());
            item.addView(topicImg, imgParams);
            // The tick overlay reuses imgParams, so it sits exactly over the topic image.
            item.addView(topicSelectedImg, imgParams);
            item.addView(name, textParams);
            recGridLayout.addView(item, params);
            list.add(item);
            // The first tile starts ticked. downloadTopicMap is still empty here when called from
            // onCreateView, because loadData runs afterwards, so the topic's own getTopicHotUsers
            // value is stored.
            if (i == 0) {
                topicSelectedImg.setVisibility(View.VISIBLE);
                String downloadUsersStr = downloadTopicMap.get(t.getTopicId());
                if (!TextUtils.isEmpty(downloadUsersStr)) {
                    selectedTopicMap.put(t.getTopicId(), downloadUsersStr);
                } else {
                    selectedTopicMap.put(t.getTopicId(), t.getTopicHotUsers());
                }
            }
            item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Ticking stores the downloaded ids if present, else the topic's built-in
                    // list; unticking removes the entry.
                    if (topicSelectedImg.getVisibility() == View.GONE) {
                        String downloadUsersStr = downloadTopicMap.get(t.getTopicId());
                        topicSelectedImg.setVisibility(View.VISIBLE);

                        if (!TextUtils.isEmpty(downloadUsersStr)) {
                            selectedTopicMap.put(t.getTopicId(), downloadUsersStr);
                        } else {
                            selectedTopicMap.put(t.getTopicId(), t.getTopicHotUsers());
                        }
                    } else {
                        selectedTopicMap.remove(t.getTopicId());
                        topicSelectedImg.setVisibility(View.GONE);
                    }
                }
            });

            try {
                Bitmap bm = WLPresetFilterStore.getBitmapWithPath(t.getTopicId() + ".png",
                        VellefenPlusApplication.context);
                topicImg.setImageBitmap(bm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The 15dp gap used for every tile margin.
     */
    int mPhotoMargin = CommonUtil.dpToPixels(15);
    /**
     * Subtracts four 15dp margins: both sides of column one plus the right side of columns two and
     * three. Example: a 1080px screen where 60dp is 180px gives (1080 - 180) / 3 = 300px tiles.
     * This initializer runs at construction, so screenWidth must be set before then.
     */
    int mPhotoSize = (VellefenPlusApplication.screenWidth - CommonUtil.dpToPixels(60)) / 3;
}
