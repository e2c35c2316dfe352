/*
 * Turns the chat-user search into a multi-select picker. The search and the list stay the same,
 * but tapping a row adds or removes that user in selectedFriends, a map keyed by user id. A
 * horizontal strip at the bottom shows the users picked so far. Preselected users can arrive as
 * JSON in the intent's friend_name query parameter, and OK returns the selection in the result
 * extra.
 */
package com.vellefen.plus.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.vellefen.core.utils.JsonUtil;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.lightroom.core.util.StringUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.model.UserSearchVo;
import com.vellefen.plus.ui.adapter.SearchFriendAdapter;
import com.vellefen.plus.ui.adapter.SearchFriendSelectedAdapter;
import com.vellefen.plus.ui.itemView.UserSearchView;
import com.vellefen.plus.ui.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class SearchFriendActivity extends SearchChatUserActivity {

    @SuppressWarnings("unused")
    public Map<String, UserSearchVo> getSelectedFriends() {
        return selectedFriends;
    }

    /**
     * Keyed by user id, so each user can be selected only once. By default it is a LinkedHashMap,
     * which keeps the strip in selection order. It is replaced by the map the JSON parser returns
     * when a friend_name parameter is present.
     */
    private Map<String, UserSearchVo> selectedFriends;
    @InjectView(R.id.search_selected)
    HorizontalListView mSelected;
    private SearchFriendSelectedAdapter mSelectedAdapter;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_search_friend);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate has already injected the views and built the adapter and listeners
        // through the overridden hooks. selectedFriends is created only after it, which works
        // because those listeners read the map only when tapped.
        super.onCreate(savedInstanceState);
        selectedFriends = new LinkedHashMap<>();
        initData();
        mSelectedAdapter = new SearchFriendSelectedAdapter(this);
        // mSelectedAdapter must exist before this first refresh, which shows the strip only when
        // preselected friends were parsed.
        refreshSelectedOnBottom();
    }

    @Override
    public void initData() {
        super.initData();
        if (getIntent() != null && getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            String param = uri.getQueryParameter("friend_name");
            LogUtil.d("param:" + param);
            // An empty or absent parameter keeps the empty map; otherwise the parsed map replaces
            // it entirely.
            if (!StringUtil.isEmpty(param)) {
                //noinspection all
                selectedFriends = (Map<String, UserSearchVo>) JsonUtil.getInstance().fromJson(param, new TypeToken<Map<String, UserSearchVo>>() {
                }.getType());
            }
        }
    }

    @Override
    protected void initAdapter() {
        mUserAdapter = new SearchFriendAdapter(this);
        mListView.setAdapter(mUserAdapter);
    }

    @Override
    public void initListener() {
        super.initListener();
        // Replaces the parent's item listener, so on this screen a tap selects a user instead of
        // opening a chat.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row view is cast to UserSearchView so its selected state can be flipped
                // directly, without refreshing the whole adapter.
                UserSearchView userSearchView = (UserSearchView) view;
                UserSearchVo friend = mUserAdapter.getItem(position);
                if (selectedFriends.containsKey(friend.getUserId())) {
                    selectedFriends.remove(friend.getUserId());
                    userSearchView.setSelect(false);
                } else {
                    selectedFriends.put(friend.getUserId(), friend);
                    userSearchView.setSelect(true);
                }
                refreshSelectedOnBottom();
                LogUtil.d("searchFriend " + friend.getName() + " all " + String.valueOf(selectedFriends.keySet()));
            }
        });

        //底部被选中的好友列表
        mSelected.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a chip in the strip deselects that user, and the main list is notified
                // so its rows redraw.
                UserSearchVo friend = mSelectedAdapter.getItem(position);
                selectedFriends.remove(friend.getUserId());
                refreshSelectedOnBottom();
                mUserAdapter.notifyDataSetChanged();
            }
        });
    }

    private void refreshSelectedOnBottom() {
        // With nothing selected, the strip is made INVISIBLE rather than GONE, so it keeps its
        // space in the layout.
        if (selectedFriends.size() == 0) {
            mSelected.setVisibility(View.INVISIBLE);
        } else {
            mSelected.setVisibility(View.VISIBLE);
            mSelectedAdapter.setItems(new ArrayList<>(selectedFriends.values()));
            // Each refresh copies the map's values into a new list and sets the adapter again,
            // passing 46 dp converted to pixels.
            mSelected.setAdapter(mSelectedAdapter, Utils.dpToPix(46));
        }
    }

    @OnClick(R.id.search_chatuser_ok)
    public void clickOnOK() {
        Intent intent = new Intent();
        // The result extra holds the map's toString form, keyed by user id.
        intent.putExtra("result", selectedFriends.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void finish() {
        finishWithAnim(TransactionUtil.Transaction.PRESENT_DOWN);
    }
}
