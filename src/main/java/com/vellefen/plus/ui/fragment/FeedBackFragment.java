/*
 * Collects free-text feedback, appends a device summary, uploads it and plays a send animation.
 * onCreateView inflates the form and adds a watcher that turns the send button on or off, while
 * initTitleBar builds that button in the host activity's title bar. A click hides the keyboard,
 * starts fly(), hides the button and passes the text to UserManager. Either upload outcome posts
 * to the handler, which clears the input and shows a thank-you toast. The watcher uses
 * mSendButton, which only initTitleBar assigns, so initTitleBar needs to have run before any text
 * is entered.
 */
package com.vellefen.plus.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.R;
import com.vellefen.plus.manager.UserManager;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.util.CommonUtil;

@TargetApi(11)
public class FeedBackFragment extends BaseFragment {

    /**
     * Views from the inflated layout, looked up once in onCreateView and reused by the watcher,
     * the handler and fly().
     */
    private TextView mLabel;
    private EditText mInput;
    /**
     * Created in code by initTitleBar rather than inflated, and placed in the activity's title
     * bar, not in mRootView.
     */
    private Button mSendButton;
    private View mRootView;
    private ImageView mAnimationBottom;
    private ImageView mAnimationTop;
    private RelativeLayout mAnimationContainer;
    private TextView mThanks;


    /**
     * Hands a fresh instance and the caller's bundle to the activity, which decides how the
     * fragment is added.
     */
    public static void show(BaseFragmentActivity activity, Bundle bundle) {
        activity.addFragment(new FeedBackFragment(), bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // Inflated with a null parent, so it is not attached to the container here.
        mRootView = mInflater.inflate(R.layout.feedback_fragment, null);

        mLabel = (TextView) mRootView.findViewById(R.id.feedback_fragment_label);
        mInput = (EditText) mRootView.findViewById(R.id.feedback_fragment_input);
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // An empty box gives a half-transparent white (alpha 128 of 255), non-clickable
                // button, and any text gives a solid white, clickable one; deleting back to empty
                // turns it off again.
                if (s.toString().length() <= 0) {
                    mSendButton.setTextColor(Color.argb(128, 255, 255, 255));
                    mSendButton.setClickable(false);
                } else {
                    mSendButton.setTextColor(Color.WHITE);
                    mSendButton.setClickable(true);
                }
            }
        });

        mAnimationContainer = (RelativeLayout) mRootView.findViewById(R.id.feedback_send_animation_container);
        mAnimationTop = (ImageView) mRootView.findViewById(R.id.feedback_send_animation_top);
        mAnimationBottom = (ImageView) mRootView.findViewById(R.id.feedback_send_animation_bottom);
        mThanks = (TextView) mRootView.findViewById(R.id.feedback_send_animtion_thank);

        return mRootView;
    }

    /**
     * Builds a "||"-separated suffix from the app label, the app_version string, Build.BRAND,
     * Build.MODEL and Build.VERSION.RELEASE; the click handler relies on its length being the same
     * on every call.
     */
    private String getDeviceInformation() {
        return "||" + "微可拍" + " 版本:" + getResources().getString(R.string.app_version) + "||" + "厂家: " + Build.BRAND + "||"
                + "产品型号: " + Build.MODEL + "||" + "系统版本: " + Build.VERSION.RELEASE;
    }

    @Override
    protected void initArgs(Bundle bundle) {
    }

    /**
     * Assumes the host is a SecondActivity, since it casts mActivity and uses that activity's
     * title view and right-hand layout.
     */
    @Override
    public void initTitleBar() {
        SecondActivity activity = (SecondActivity) this.mActivity;
        TextView title = (TextView) activity.findViewById(R.id.second_titlebar_title);
        title.setText(activity.getResources().getString(R.string.feedback));

        // Clears whatever the right slot held before, so only this fragment's button is shown
        // there.
        activity.mSecondIndexRightLayout.removeAllViews();
        this.mSendButton = new Button(activity);
        mSendButton.setText(getResources().getString(R.string.send));
        // Starts disabled and dimmed to match the empty input, until the watcher sees text.
        mSendButton.setClickable(false);
        mSendButton.setGravity(Gravity.CENTER);
        mSendButton.setTextColor(Color.argb(128, 255, 255, 255));
        mSendButton.setTextSize(14);
        mSendButton.setShadowLayer(2, 0, 2, Color.argb(128, 0, 0, 0));
        mSendButton.setBackgroundResource(R.drawable.navbar_button_done_selector);
        mSendButton.setPadding(CommonUtil.dpToPixels(8), 0, CommonUtil.dpToPixels(8), 0);
        // Fixed 60dp width, full height of the slot, pinned right and centred vertically.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(CommonUtil.dpToPixels(60), RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(0, 0, 0, 0);
        activity.mSecondIndexRightLayout.addView(mSendButton, params);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The suffix length is the baseline: content is longer only when the user typed
                // something, e.g. a 60-char suffix plus "ok" gives 62 > 60 and is sent, while an
                // empty box gives 60 and the click does nothing.
                int length = getDeviceInformation().length();
                String content = mInput.getText().toString() + getDeviceInformation();

                if (content.length() > length) {
                    if (mActivity != null) {
                        // The keyboard is hidden through the focused view's window token, and each
                        // null check simply skips hiding.
                        View view = mActivity.getCurrentFocus();
                        if (view != null) {
                            IBinder ib = view.getWindowToken();
                            if (ib != null) {
                                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(ib, InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                    }
                    // The animation starts before the upload is queued and runs on its own, so it
                    // does not wait for the server's reply.
                    FeedBackFragment.this.fly();
                    // Disabling and hiding the button blocks a second send while this one is in
                    // flight.
                    mSendButton.setClickable(false);
                    mSendButton.setVisibility(View.INVISIBLE);
                    UserManager.getInstance().uploadFeedBack(content, new HttpResponseWrapper() {

                        @Override
                        public void onSuccess(String successJson) {
                            // Success and error are handled the same way; both send an empty
                            // message so the UI work runs on the handler's thread.
                            handler.sendMessage(handler.obtainMessage());
                        }

                        @Override
                        public void onError(String errorJson) {
                            handler.sendMessage(handler.obtainMessage());
                        }

                    });
                }
            }
        });
    }

    /**
     * A no-argument Handler is bound to the looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Clearing the text fires the watcher, which greys out and disables the send button
            // again.
            if (!mInput.getText().toString().equals("")) {
                mInput.setText("");
            }
            Toast.makeText(mActivity, "感谢您的反馈,我们会及时处理。", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Chains the slide-in, pause, fly-off and "thanks" reveal into one AnimatorSet, using the
     * views' current sizes and positions.
     */
    public void fly() {
        ObjectAnimator topAnimator;
        ObjectAnimator bottomAnimator;
        ObjectAnimator waitAnimator;
        ObjectAnimator flyAnimator;
        ObjectAnimator thankAnimatorWidthLeft;
        ObjectAnimator thankAnimatorHeightTop;
        ObjectAnimator thankAnimatorScaleX;
        ObjectAnimator thankAnimatorScaleY;
        ObjectAnimator thankAnimatorAlpha;

        // To Top
        float topStartY = 0 - mAnimationTop.getHeight();
        // The top image starts its own height above the parent's top edge (fully off view) and
        // settles 10dp down; a view not yet laid out has height 0.
        float topEndY = CommonUtil.dpToPixels(10);
        topAnimator = ObjectAnimator.ofFloat(mAnimationTop, "y", topStartY, topEndY);
        topAnimator.setDuration(400);
        topAnimator.setInterpolator(new DecelerateInterpolator());

        topAnimator.addListener(new Animator.AnimatorListener() {
            @TargetApi(11)
            @Override
            public void onAnimationStart(Animator animation) {
                // Both images are shown only once the set actually starts, so they are not seen at
                // their old positions first.
                mAnimationTop.setVisibility(View.VISIBLE);
                mAnimationBottom.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @TargetApi(11)
            @Override
            public void onAnimationEnd(Animator animation) {
                // The form is hidden only after the top image has covered it.
                mLabel.setVisibility(View.INVISIBLE);
                mInput.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        // To Bottom
        float bottomStartY = VellefenPlusApplication.screenHeight;
        // The bottom image rises from the screen height to the same 10dp line, 100 ms faster than
        // the top one.
        float bottomEndY = CommonUtil.dpToPixels(10);
        bottomAnimator = ObjectAnimator.ofFloat(mAnimationBottom, "y", bottomStartY, bottomEndY);
        bottomAnimator.setDuration(300);
        bottomAnimator.setInterpolator(new DecelerateInterpolator());

        // Wait
        waitAnimator = ObjectAnimator.ofFloat(mAnimationBottom, "aplha", 1.0f, 1.0f);
        // Animates a value from 1.0 to 1.0, so its 300 ms duration only holds the sequence between
        // the slide-in and the fly-off.
        waitAnimator.setDuration(300);

        //And Fly
        float flyStartY = 0;
        // Moves the whole container up by the bottom image's height plus 10dp, e.g. height 100px
        // and 10dp = 20px at density 2 give an end y of -120.
        float flyEndY = -(mAnimationBottom.getHeight() + CommonUtil.dpToPixels(10));
        flyAnimator = ObjectAnimator.ofFloat(mAnimationContainer, "y", flyStartY, flyEndY);
        flyAnimator.setDuration(200);
        flyAnimator.setInterpolator(new LinearInterpolator());

        flyAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @TargetApi(11)
            @Override
            public void onAnimationEnd(Animator animation) {
                // The thanks text is made visible only after the container has flown off, just as
                // its own animators start.
                mThanks.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        //And Fly Thank
        thankAnimatorWidthLeft = ObjectAnimator.ofFloat(mThanks, "x", mThanks.getX() + 200, mThanks.getX());
        // Slides in from 200px to the right of where it sits now, e.g. from x 250 to 50.
        thankAnimatorWidthLeft.setDuration(200);
        thankAnimatorWidthLeft.setInterpolator(new DecelerateInterpolator());

        //And Top
        thankAnimatorHeightTop = ObjectAnimator.ofFloat(mThanks, "y", mThanks.getY() - 100, mThanks.getY());
        // Drops from 100px above its current y into place, in step with the horizontal slide.
        thankAnimatorHeightTop.setDuration(200);
        thankAnimatorHeightTop.setInterpolator(new DecelerateInterpolator());

        //And Scale
        thankAnimatorScaleX = ObjectAnimator.ofFloat(mThanks, "scaleX", 1.0f, 1.5f);
        // Grows to 1.5 times its size in both axes over the same 200 ms.
        thankAnimatorScaleX.setDuration(200);
        thankAnimatorScaleX.setInterpolator(new DecelerateInterpolator());

        thankAnimatorScaleY = ObjectAnimator.ofFloat(mThanks, "scaleY", 1.0f, 1.5f);
        thankAnimatorScaleY.setDuration(200);
        thankAnimatorScaleY.setInterpolator(new DecelerateInterpolator());

        //And Alpha
        thankAnimatorAlpha = ObjectAnimator.ofFloat(mThanks, "alpha", 0.0f, 1.0f);
        // Fades in from fully transparent, with AccelerateInterpolator making most of the change
        // near the end.
        thankAnimatorAlpha.setDuration(200);
        thankAnimatorAlpha.setInterpolator(new AccelerateInterpolator());

        AnimatorSet bouncer = new AnimatorSet();
        // Bottom and top start together; the pause then waits for the longer top animator (400 ms)
        // to end, not the bottom one.
        bouncer.play(bottomAnimator).with(topAnimator);
        bouncer.play(topAnimator).before(waitAnimator);
        bouncer.play(waitAnimator).before(flyAnimator);

        // The five "thanks" animators are tied to thankAnimatorWidthLeft, so all of them start
        // when the fly-off ends.
        bouncer.play(thankAnimatorWidthLeft).after(flyAnimator);
        bouncer.play(thankAnimatorWidthLeft).with(thankAnimatorHeightTop);
        bouncer.play(thankAnimatorWidthLeft).with(thankAnimatorScaleX);
        bouncer.play(thankAnimatorWidthLeft).with(thankAnimatorScaleY);
        bouncer.play(thankAnimatorWidthLeft).with(thankAnimatorAlpha);

        // Total time: 400 ms slide-in, 300 ms pause, 200 ms fly-off and 200 ms thanks, 1100 ms in
        // all.
        bouncer.start();
    }
}
