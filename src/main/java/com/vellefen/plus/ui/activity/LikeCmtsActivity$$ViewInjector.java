/*
 * Binds the comment screen's views to the activity's fields and wires their click handlers,
 * looking each id up through the ButterKnife Finder against the given source. inject resolves the
 * ids one after another. Any lookup that returns null throws IllegalStateException naming the
 * field or handler, so a layout lacking one of these ids fails here rather than at first use.
 * Views that have a handler get an anonymous listener calling back into the target, which is
 * captured as final for that purpose. reset nulls the bound fields again.
 */
package com.vellefen.plus.ui.activity;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.plus.R;
import com.vellefen.plus.emotion.view.ExpressionView;
import com.vellefen.plus.ui.widget.WPListView;

public class LikeCmtsActivity$$ViewInjector {
  /**
   * The one local view is reused for every lookup. Each cast relies on the layout declaring that
   * id with a matching widget class; a mismatch raises ClassCastException at this point instead of
   * the null check firing.
   */
  public static void inject(ButterKnife.Finder finder, final LikeCmtsActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.like_cmt_title);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296400' for field 'mTitle' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTitle = (TextView) view;
    view = finder.findById(source, R.id.like_cmt_close);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296401' for field 'mClose' and method 'onClickCloseBtn' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The close button is both stored in a field and given a listener, so it must exist even if
    // the field were never read.
    target.mClose = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.onClickCloseBtn();
        }
      });
    view = finder.findById(source, R.id.comment_list);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296404' for field 'mCommentList' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mCommentList = (WPListView) view;
    view = finder.findById(source, R.id.like_cmt_bottom);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296403' for field 'mBottom' and method 'onClickBottom' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The bottom bar is kept as a plain View with no cast, so any widget type under this id is
    // accepted.
    target.mBottom = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.onClickBottom();
        }
      });
    view = finder.findById(source, R.id.like_cmt_container);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296398' for field 'mContainer' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mContainer = (RelativeLayout) view;
    view = finder.findById(source, R.id.like_cmt_input);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296408' for field 'mAutoCompleteInput' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mAutoCompleteInput = (AutoCompleteTextView) view;
    view = finder.findById(source, R.id.like_cmt_input_disable);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296407' for field 'mDisabledInput' and method 'clickOnDisabledInput' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mDisabledInput = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.clickOnDisabledInput();
        }
      });
    view = finder.findById(source, R.id.blur_bg);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296399' for field 'mImageView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mImageView = (ImageView) view;
    view = finder.findById(source, R.id.emotion_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296405' for field 'mEmotionView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mEmotionView = (ExpressionView) view;
    view = finder.findById(source, R.id.list_cmt_swip);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296402' for field 'mSwipeRefreshLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) view;
    // The emotion and send buttons only receive listeners and are held by no field, which is why
    // reset has nothing to clear for them.
    view = finder.findById(source, R.id.like_cmt_btn_emotion);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296409' for method 'clickOnEmotion' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.clickOnEmotion();
        }
      });
    view = finder.findById(source, R.id.like_cmt_btn_send);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296406' for method 'clickOnSend' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.clickOnSend();
        }
      });
  }

  /**
   * Nulls all ten bound fields but leaves the click listeners on the views, so those views still
   * hold the target through the anonymous listeners.
   */
  public static void reset(LikeCmtsActivity target) {
    target.mTitle = null;
    target.mClose = null;
    target.mCommentList = null;
    target.mBottom = null;
    target.mContainer = null;
    target.mAutoCompleteInput = null;
    target.mDisabledInput = null;
    target.mImageView = null;
    target.mEmotionView = null;
    target.mSwipeRefreshLayout = null;
  }
}
