/*
 * Lets the user pick one of several accounts handed over by the caller and completes the login for
 * the chosen one. show puts the list into the "accounts_list" extra, and initView reads it back
 * and binds it through UserSelectAdapter, which shows each account's avatar and name. Tapping a
 * row opens a progress dialog and calls AccountsManager.afterLogin with mHandler. A success
 * message then dismisses the dialog and finishes the screen, and a failure message dismisses it
 * and shows a toast.
 */
package com.vellefen.plus.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.vellefen.plus.R;
import com.vellefen.plus.manager.AccountsManager;
import com.vellefen.plus.model.Accounts;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.LogUtil;
import com.vellefen.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class LoginUserSelectActivity extends BaseActivity {

    ListView mListView;
    List<Accounts> mAccountsList;
    LayoutInflater mInflater;
    /**
     * Created on each row tap and dismissed by mHandler; it is null until the first tap.
     */
    ProgressDialog pd;
    
    String mUserId ,mOauthtoken,mOauthtokenSecret;
    
    /**登录成功**/
    public static final int SINA_LOGIN_SUCCESS = 1;
    /**登录失败**/
    public static final int SINA_LOGIN_FAILED  = 0;
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SINA_LOGIN_SUCCESS:
                	if(pd != null)
						pd.dismiss();
                    LoginUserSelectActivity.this.finish();
                    break;
                case SINA_LOGIN_FAILED:
                	if(pd != null)
						pd.dismiss();
					CommonUtil.showToast(LoginUserSelectActivity.this, "登录失败");
                    break;
                default:
                    break;
            }
        }
    };
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_user_select);
        initView();
    }
    
    @Override
    void clear() {
        
    }
    
    @Override
    protected void initView() {
        // The extra must be present, because the log line below calls size() on the result.
        mAccountsList = getIntent().getParcelableArrayListExtra("accounts_list");
        LogUtil.debugLog(this, "initView", "mAccountsList.size=="+mAccountsList.size());
        mListView = (ListView) findViewById(R.id.login_user_select_listview);        
        mListView.setAdapter(new UserSelectAdapter());
        // The adapter uses mInflater in getView, so it must be set before the list builds its
        // first rows.
        mInflater = LayoutInflater.from(this);
        initTitleBar();
    }
    
    /**
     * Starts the screen without a result, so a successful pick just finishes this screen.
     */
    public static void show(Activity activity, ArrayList<Accounts> accountsList) {
        Intent intent = new Intent(activity, LoginUserSelectActivity.class);
        intent.putParcelableArrayListExtra("accounts_list", accountsList);
        activity.startActivity(intent);
    }
    
    public void initTitleBar() {
        RelativeLayout titleBarLayout = (RelativeLayout) findViewById(R.id.login_user_select_titlebar);
        ImageView backIcon = (ImageView) titleBarLayout.findViewById(R.id.second_titlebar_back_icon);
        
        backIcon.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                LoginUserSelectActivity.this.finish();
            }
        });
    }

    public class UserSelectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list yields no rows.
            return mAccountsList != null 
                    ? mAccountsList.size():0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the account; setConvertView takes the account
            // straight from mAccountsList.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            ViewHolder holder;
            
            // A new row inflates the layout and caches its child views in the tag, while a
            // recycled row reuses the cached holder.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = mInflater.inflate(R.layout.users_fragment_item, null);
                holder.avatar = (ImageView) convertView.findViewById(R.id.users_fragment_item_avatar);
                holder.name = (TextView) convertView.findViewById(R.id.users_fragment_item_name);
                holder.followBtn = (Button) convertView.findViewById(R.id.users_fragment_item_follow);
                holder.profile = (ImageView) convertView.findViewById(R.id.users_fragment_item_profile);
                convertView.setTag(holder);
                
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Binding runs for new and recycled rows alike, so each row shows the account at its
            // current position.
            setConvertView(convertView, holder, position);

            return convertView;
        }

        public void setConvertView(View convertView , ViewHolder holder ,final int position) {

            final Accounts account = mAccountsList.get(position);
            // The follow button in the shared row layout is hidden on this screen.
            holder.followBtn.setVisibility(View.GONE);
            // A fresh listener on each bind captures this position's account, so a recycled row
            // never logs in with the account of a previous row.
            convertView.setOnClickListener(new OnClickListener(){

            	public void onClick(View v) {

					/*************登陆中******************/
					pd = ProgressDialog.show(LoginUserSelectActivity.this,"登录" , "登录中，请稍后……");
					AccountsManager.getInstance().afterLogin(mHandler, LoginUserSelectActivity.this , account , false , null , true);
            	}
            });
            String avatarUrl = CommonUtil.imageUrlAdapter(account.getAvatar() ,0);
            
            // A recycled row may still be loading the previous account's avatar; cancelling that
            // request keeps a late image from replacing this one.
            if(holder.tag != null) {
                holder.tag.cancelRequest();
            }
            
            holder.tag = RequestManager.loadImage(avatarUrl,
                    RequestManager.getImageListener(holder.avatar)); 
            holder.name.setText(account.getName());
        }

        class ViewHolder {
            ImageView avatar;
            ImageView profile;
            TextView name;
            Button followBtn;
            /**
             * This row's pending avatar request, kept so the next bind can cancel it.
             */
            ImageLoader.ImageContainer tag;

        }
    }
}
