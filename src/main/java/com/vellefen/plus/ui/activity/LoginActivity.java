/*
 * Shows a username and password login screen with a Sina single sign-on entry, and closes itself
 * with RESULT_OK once a login succeeds. Two text watchers keep the login button enabled only while
 * both fields are non-empty. Pressing the button shows the title-bar spinner, disables the button
 * and calls login, which asks HttpVellefenPlusService for an access token. A good response becomes
 * an Accounts object that is passed, together with mHandler, to AccountsManager.afterLogin.
 * Failures show a toast and post LOGIN_FAILED to mHandler, which restores the button; every
 * message it handles also hides the spinner.
 */
package com.vellefen.plus.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.R;
import com.vellefen.plus.manager.AccountsManager;
import com.vellefen.plus.model.Accounts;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微相册登录界面
 *
 */
public class LoginActivity extends BaseActivity {
    Accounts mAccounts;
    TextView mForgetPasspord;
    RelativeLayout mSinaLoginLayout;
    
    EditText mUserNameTxt;
    EditText mPasswordTxt;
    
    LayoutInflater mInflater;
    Button loginBut;
    /**
     * Filled from the token response in login's onSuccess and then wrapped into the new Accounts.
     */
    String mUserId ,mOauthtoken,mOauthtokenSecret;
    
    ProgressBar mRefreshProgress;
    ImageView mRefreshIcon;
    
    /**登录成功**/
    public static final int LOGIN_SUCCESS = 1;
    /**登录失败**/
    public static final int LOGIN_FAILED  = 0;
    /**
     * Receives the login outcome on the main thread; login's error callbacks post LOGIN_FAILED
     * here, and the same handler is passed to AccountsManager.afterLogin after a successful token
     * request.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN_SUCCESS:
                    setResult(RESULT_OK);
                	LoginActivity.this.finish();
                    break;
                case LOGIN_FAILED:
                	// Restores the idle label, full white color and enabled state that the click
                	// handler changed when the request started.
                	loginBut.setText(VellefenPlusApplication.context.getResources().getString(R.string.login));
                	loginBut.setTextColor(getResources().getColor(R.color.white));
                	loginBut.setEnabled(true);
                    break;
                default:
                    break;
            }
            // Runs for every message, including unknown ones, so the spinner shown on click is
            // hidden whatever the outcome.
            mRefreshProgress.setVisibility(View.GONE);
        }
        
    };
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        initView();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Page and session tracking are paired: onPageStart and onResume here, with onPageEnd and
        // onPause in onPause.
        MobclickAgent.onPageStart("登陆页");
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("登陆页");
        MobclickAgent.onPause(this); 
    }
    
    @Override
    void clear() {
        // Drops view and handler references; login's onSuccess checks mHandler for null, so a
        // token response that arrives after this skips account setup.
        mHandler = null;
        mUserNameTxt = null;
        mPasswordTxt = null;
        mSinaLoginLayout = null;
        loginBut = null;
        mInflater = null;
        mAccounts = null;
        mForgetPasspord = null;
        mRefreshProgress = null;
        mRefreshIcon = null;
    }
    
    @Override
    protected void initView() {
        
        mUserNameTxt = (EditText) findViewById(R.id.login_username_ext);
        mPasswordTxt = (EditText) findViewById(R.id.login_password_ext);
        
        mUserNameTxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                LogUtil.debugLog(this, "onTextChanged", "onTextChanged ,s=="+s);
                // An empty username always disables the button, while a non-empty one enables it
                // only if the password is also filled; for example, typing "a" with an empty
                // password leaves it disabled.
                if(TextUtils.isEmpty(s.toString())) {
                    loginBut.setTextColor(getResources().getColor(R.color.white_50));
                    loginBut.setEnabled(false);
                } else if(!TextUtils.isEmpty(mPasswordTxt.getText())) {
                    loginBut.setTextColor(getResources().getColor(R.color.white));
                    loginBut.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s,int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
        mPasswordTxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // the password itself is never written to the log
                LogUtil.debugLog(this, "onTextChanged", "onTextChanged ,length=="+s.length());
                // Mirrors the username watcher with the roles swapped, so after any edit the
                // button is enabled exactly when both fields are non-empty.
                if(TextUtils.isEmpty(s.toString())) {
                	loginBut.setTextColor(getResources().getColor(R.color.white_50));
                	loginBut.setEnabled(false);
                } else if(!TextUtils.isEmpty(mUserNameTxt.getText())) {
                	loginBut.setTextColor(getResources().getColor(R.color.white));
                	loginBut.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s,int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mSinaLoginLayout = (RelativeLayout) findViewById(R.id.login_but_sina2_layout);
        loginBut = (Button) findViewById(R.id.login_but_login);
        
        mSinaLoginLayout.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Hands the whole single sign-on flow to AccountsManager, with this activity as
                // its context.
                AccountsManager.getInstance().ssoLogin(LoginActivity.this);
            }
        });

        loginBut.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Both fields are checked again at click time; the empty case only shows a toast
                // and leaves the button and spinner as they are.
                if(!TextUtils.isEmpty(mUserNameTxt.getText())
                        &&!TextUtils.isEmpty(mPasswordTxt.getText())) {
                    
                    // The spinner, the "logging in" label, the dimmed color and the disabled
                    // button block a second request; the LOGIN_FAILED branch of mHandler undoes
                    // the last three, and every message hides the spinner.
                    mRefreshProgress.setVisibility(View.VISIBLE);
                    loginBut.setText(VellefenPlusApplication.context.getResources().getString(R.string.login_ing));
                    loginBut.setTextColor(getResources().getColor(R.color.white_50));
                    loginBut.setEnabled(false);
                    login(mUserNameTxt.getText().toString(), mPasswordTxt.getText().toString());
                }else {
                    CommonUtil.showToast(LoginActivity.this, getResources().getString(R.string.login_name_password_empty));
                }
            }
        });
        
        mForgetPasspord = (TextView) findViewById(R.id.login_password_forget);
        mForgetPasspord.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ForgetPasswordActivity.show(LoginActivity.this);
            }
        });
        initTitleBar();
    }
    
    /**
     * Plain launch without a result; this slide-in animation pair is the reverse of the pair used
     * when this screen closes.
     */
    public static void show(BaseActivity activity){
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fragment_rightin, R.anim.fragment_leftout);
    }
    
    /**
     * Launch for a result; the caller gets RESULT_OK for this requestCode through the
     * LOGIN_SUCCESS branch of mHandler.
     */
    public static void show(BaseActivity activity, int requestCode){
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.fragment_rightin, R.anim.fragment_leftout);
    }

    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the slide-out animation and then still passes the event on to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	LoginActivity.this.finish();
            overridePendingTransition(R.anim.fragment_leftin, R.anim.fragment_rightout);
        }
        return super.onKeyDown(keyCode, event);
    }
    
    public void initTitleBar() {
        RelativeLayout titleBarLayout = (RelativeLayout) findViewById(R.id.login_titlebar);
        RelativeLayout rightLayout = (RelativeLayout) titleBarLayout
                .findViewById(R.id.second_titlebar_right_layout);
        
        ImageView backIcon = (ImageView) titleBarLayout.findViewById(R.id.second_titlebar_back_icon);
        
        backIcon.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                LoginActivity.this.finish();
                LoginActivity.this.overridePendingTransition(R.anim.fragment_leftin, R.anim.fragment_rightout);
            }
        });
        
        // The logo goes into the title bar's right-side container but is aligned to that
        // container's left edge.
        LayoutParams nextLp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nextLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        ImageView nextImg = new ImageView(this);
        nextImg.setPadding(0, 0, 0, 0);
        nextImg.setId(111);
        nextImg.setImageResource(R.drawable.logo);
        rightLayout.addView(nextImg, nextLp);
        
        // The loading indicator comes from a shared layout; its progress bar becomes
        // mRefreshProgress, which the login click shows and mHandler hides, so this method must
        // run before any login starts.
        View view = LayoutInflater.from(this).inflate(R.layout.hot_notes_nav_loading_icon, null);
        mRefreshProgress = (ProgressBar) view.findViewById(R.id.hot_note_refresh_progress);
        mRefreshIcon = (ImageView) view.findViewById(R.id.hot_note_refresh_icon);
        
        mRefreshIcon.setVisibility(View.GONE);
        mRefreshProgress.setVisibility(View.GONE);
        // A fixed 49dp square at the right edge with a 5dp right margin, converted to pixels for
        // the screen density.
        LayoutParams params = new LayoutParams(CommonUtil.dpToPixels(49), CommonUtil.dpToPixels(49));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, 0, CommonUtil.dpToPixels(5), 0);
        rightLayout.addView(view, params);
    }
    
    /**
     * Starts an asynchronous token request; results come back through the callbacks of the
     * anonymous HttpResponseWrapper, and each failure path reports by posting LOGIN_FAILED to
     * mHandler.
     */
    public void login(String userName,String password){
    	ResponseWrapper loginResponse = new HttpResponseWrapper(){
    		@Override
    		public void onSuccess(String successJson) {
    			// Skipped once clear has nulled the handler; in that case no account is created
    			// and no message is sent.
    			if(mHandler != null){
    				try {
    					// Expects a top-level "response" object; optString returns an empty string
    					// for a missing field, so the Accounts can be built with empty values
    					// instead of failing.
    					JSONObject resp = new JSONObject(successJson).optJSONObject("response");
						mOauthtoken = resp.optString("oauth_token");
						mOauthtokenSecret = resp.optString("oauth_token_secret");
						mUserId = resp.optString("user_id");
						// AccountsManager takes over completing the login, using mHandler to
						// report back.
						AccountsManager.getInstance().afterLogin(mHandler, LoginActivity.this, new Accounts(mUserId, mOauthtoken, mOauthtokenSecret),false, null, false);
					} catch (JSONException e) {
						// Malformed success JSON is routed into the failure path so the button is
						// restored.
						onError(e.getMessage());
						e.printStackTrace();
					}
    			};
    		}


    		@Override
    		public void onError(String errorJson) {
    			// The message is created first and sent only after the toast, so each path through
    			// this method both shows a toast and posts LOGIN_FAILED.
    			Message msg = mHandler.obtainMessage(LOGIN_FAILED);
    			String failStr = getResources().getString(R.string.login_failed);

    			// Only bodies that mention error_code are parsed, reading response.error_code;
    			// codes 1 to 4 get a specific reason, while any other value, including a missing
    			// one that optInt reads as 0, gets the generic username-or-password message.
    			if(errorJson != null && errorJson.indexOf("error_code")>-1){
    				try{
    					int errorCode = new JSONObject(errorJson)
        							.getJSONObject("response").optInt("error_code");
    					switch (errorCode) {
    						// 密码错误
    					case 1:
    						CommonUtil.showToast(LoginActivity.this,failStr+"，"+"密码无效");
    						break;
    						// 不支持的请求
    					case 2:
    						CommonUtil.showToast(LoginActivity.this,failStr+"，"+"不支持的请求");
    						break;
    						// 无效的key
    					case 3:
    						CommonUtil.showToast(LoginActivity.this,failStr+"，"+"无效的key");
    						break;
    						// 验证失败
    					case 4:
    						CommonUtil.showToast(LoginActivity.this,failStr+"，"+"验证失败");
    						break;
    		
    					default:
    						CommonUtil.showToast(LoginActivity.this,failStr+",用户名或密码错误");
    						break;
    					}
    				}catch(JSONException e){
    					e.printStackTrace();
    					// When the body mentions error_code but is not valid JSON, a "403"
    					// substring selects the wrong-password hint that points to the
    					// forgot-password link.
    					if(errorJson.indexOf("403") >-1){
    						CommonUtil.showToast(LoginActivity.this,failStr+",密码错误，如多次登陆失败，请点击“忘记密码”进行密码重置");
    					}else{
    						CommonUtil.showToast(LoginActivity.this,failStr+",用户名或密码错误");
    					}
    					
    				}
    			}else{
    				CommonUtil.showToast(LoginActivity.this,failStr+",用户名或密码错误");
    			}

    			mHandler.sendMessage(msg);
    		}
    
    
	    	public void onConnectedError(String exception){
		    	// A network failure gets a no-connection toast, posts LOGIN_FAILED and then falls
		    	// through to the superclass handling.
		    	CommonUtil.showToast(LoginActivity.this,getResources().getString(R.string.login_failed)+"，"+
						getResources().getString(R.string.no_network_connection_toast));
	
				Message msg = mHandler.obtainMessage(LOGIN_FAILED);
				mHandler.sendMessage(msg);
				super.onConnectedError(exception);
			}
    	};
    	HttpVellefenPlusService.getInstance().getAccessToken(userName, password, loginResponse);
    }
    
    /**
     * Opens the apply page in an outside app through an implicit ACTION_VIEW intent.
     */
    public void gotoWebUrl(){
    	String url = "http://app.example/android_apply";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
}
