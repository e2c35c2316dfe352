/*
 * Binds each widget of the note compose screen to its field on a SendNoteComposeActivity and wires
 * the clickable ones to activity methods, and later clears those fields again. inject resolves one
 * id at a time through the ButterKnife Finder against source, throws IllegalStateException naming
 * the id and field when a lookup returns null, casts the view to the field's declared type and,
 * for buttons, attaches an OnClickListener that forwards the tap to a method on target. reset
 * nulls exactly the fields that inject filled but does not remove any listener from the views. The
 * activity reaches inject through ButterKnife.inject(this), which it calls right after
 * setContentView, so the layout must already be inflated.
 */
package com.vellefen.plus.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.plus.R;
import com.vellefen.plus.emotion.view.ExpressionView;

/**
 * Holds only static methods; target and source are passed in on every call, so nothing is kept
 * between inject and reset.
 */
public class SendNoteComposeActivity$$ViewInjector {
    /**
     * Fields are assigned in the order shown, so if a later id is missing the exception leaves the
     * earlier fields of target already set and the later ones untouched.
     */
    public static void inject(ButterKnife.Finder finder, final SendNoteComposeActivity target, Object source) {
        // One local is reused for every lookup; each step overwrites it before the next null
        // check.
        View view;
        view = finder.findById(source, R.id.send_note_title_bg);
        // A null result means the layout given to setContentView lacks this id, and the screen
        // fails at once instead of failing later with a NullPointerException in the activity.
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.send_note_title_bg + "' for field 'mBackground' was not found. If this view is optional add '@Optional' annotation.");
        }
        // The cast throws ClassCastException if the layout declares a different widget type for
        // this id, so the field type and the XML must be changed together.
        target.mBackground = (ImageView) view;
        view = finder.findById(source, R.id.send_note_input);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.send_note_input + "' for field 'mInput' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mInput = (EditText) view;
        view = finder.findById(source, R.id.send_note_action);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.send_note_action + "' for field 'mAction' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mAction = (LinearLayout) view;
        view = finder.findById(source, R.id.send_note_emotion_btn);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.send_note_emotion_btn + "' for field 'mEmotionBtn' and method 'hideKeyBoard' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mEmotionBtn = (ImageView) view;
        // The anonymous listener holds the final target, so the view keeps a reference to the
        // activity for as long as the listener stays attached.
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // hideKeyBoard toggles the soft keyboard based on the activity's measured
                    // keyboard height rather than always hiding it.
                    target.hideKeyBoard();
                }
            });
        view = finder.findById(source, R.id.send_note_location_btn);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.send_note_location_btn + "' for field 'mLocationBtn' and method 'selectLocation' was not found. If this view is optional add '@Optional' annotation.");
        }
        // The location row is declared as a LinearLayout; the whole row, not only its icon,
        // receives the click that starts location selection.
        target.mLocationBtn = (LinearLayout) view;
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override public void onClick(View v) {
                    target.selectLocation();
                }
            });
        view = finder.findById(source, R.id.send_note_location_icon);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.send_note_location_icon + "' for field 'mLocationIcon' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mLocationIcon = (ImageView) view;
        view = finder.findById(source, R.id.send_note_location);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.send_note_location + "' for field 'mLocation' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mLocation = (TextView) view;
        view = finder.findById(source, R.id.send_note_tag_btn);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.send_note_tag_btn + "' for field 'mTagBtn' and method 'addTopicTag' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mTagBtn = (ImageView) view;
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override public void onClick(View v) {
                    target.addTopicTag();
                }
            });
        view = finder.findById(source, R.id.send_note_friend_btn);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.send_note_friend_btn + "' for field 'mFriendBtn' and method 'selectFriend' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mFriendBtn = (ImageView) view;
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override public void onClick(View v) {
                    target.selectFriend();
                }
            });
        // mSend is both stored and made clickable here; whether a tap does anything also depends
        // on the enabled state that the activity sets after a delay.
        view = finder.findById(source, R.id.send_note_send);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.send_note_send + "' for field 'mSend' and method 'sendNote' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mSend = (TextView) view;
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override public void onClick(View v) {
                    target.sendNote();
                }
            });
        view = finder.findById(source, R.id.send_note_container);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.send_note_container + "' for field 'mContainer' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mContainer = (RelativeLayout) view;
        view = finder.findById(source, R.id.send_note_emotion_container);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.send_note_emotion_container + "' for field 'mEmotionContainer' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mEmotionContainer = (RelativeLayout) view;
        view = finder.findById(source, R.id.send_note_emotion);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.send_note_emotion + "' for field 'mEmotion' was not found. If this view is optional add '@Optional' annotation.");
        }
        // ExpressionView is a custom view, so this cast ties the layout to that exact class.
        target.mEmotion = (ExpressionView) view;
        view = finder.findById(source, R.id.send_note_share_sina);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.send_note_share_sina + "' for field 'mShareSina' and method 'enableShare2Sina' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mShareSina = (ImageView) view;
        // The three share buttons each forward to their own enable method, and each of those reads
        // the account's bind state before changing the selection.
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override public void onClick(View v) {
                    target.enableShare2Sina();
                }
            });
        view = finder.findById(source, R.id.send_note_share_weixin);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.send_note_share_weixin + "' for field 'mShareWeixin' and method 'enableShare2Weixin' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mShareWeixin = (ImageView) view;
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override public void onClick(View v) {
                    target.enableShare2Weixin();
                }
            });
        view = finder.findById(source, R.id.send_note_share_qzone);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.send_note_share_qzone + "' for field 'mShareQzone' and method 'enableShare2Qzone' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mShareQzone = (ImageView) view;
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override public void onClick(View v) {
                    target.enableShare2Qzone();
                }
            });
        view = finder.findById(source, R.id.send_note_board);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.send_note_board + "' for field 'mTxBoard' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mTxBoard = (TextView) view;
        view = finder.findById(source, R.id.send_note_board_join);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.send_note_board_join + "' for field 'mBoardJoinBtn' and method 'selectBoard' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mBoardJoinBtn = (TextView) view;
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override public void onClick(View v) {
                    target.selectBoard();
                }
            });
        // mBoardLayout is bound both as a field and to clickOnBoard, so a tap on the chosen board
        // row opens the rebind or delete dialog.
        view = finder.findById(source, R.id.send_note_board_layout);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.send_note_board_layout + "' for field 'mBoardLayout' and method 'clickOnBoard' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mBoardLayout = (LinearLayout) view;
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override public void onClick(View v) {
                    target.clickOnBoard();
                }
            });
        // A tap anywhere on the tips overlay calls clickOnTips, which hides it.
        view = finder.findById(source, R.id.send_note_tips_layout);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.send_note_tips_layout + "' for field 'mTipsLayout' and method 'clickOnTips' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mTipsLayout = (LinearLayout) view;
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override public void onClick(View v) {
                    target.clickOnTips();
                }
            });
        // title_back has no send_note prefix but is still required; a layout without it makes
        // inject throw.
        view = finder.findById(source, R.id.title_back);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.title_back + "' for field 'mBack' and method 'titleBack' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mBack = (ImageView) view;
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override public void onClick(View v) {
                    target.titleBack();
                }
            });
        view = finder.findById(source, R.id.send_note_title_container);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.send_note_title_container + "' for field 'mHeaderLayout' was not found. If this view is optional add '@Optional' annotation.");
        }
        // The header container is only stored here; the activity later sets its height from the
        // screen width.
        target.mHeaderLayout = (RelativeLayout) view;
    }

    /**
     * Call reset only after the views are no longer needed. Any later access to these fields on
     * target throws NullPointerException.
     */
    public static void reset(SendNoteComposeActivity target) {
        // Clearing the fields releases the activity's references to the views, but the listeners
        // that inject set still point at target.
        target.mBackground = null;
        target.mInput = null;
        target.mAction = null;
        target.mEmotionBtn = null;
        target.mLocationBtn = null;
        target.mLocationIcon = null;
        target.mLocation = null;
        target.mTagBtn = null;
        target.mFriendBtn = null;
        target.mSend = null;
        target.mContainer = null;
        target.mEmotionContainer = null;
        target.mEmotion = null;
        target.mShareSina = null;
        target.mShareWeixin = null;
        target.mShareQzone = null;
        target.mTxBoard = null;
        target.mBoardJoinBtn = null;
        target.mBoardLayout = null;
        target.mTipsLayout = null;
        target.mBack = null;
        target.mHeaderLayout = null;
    }
}
