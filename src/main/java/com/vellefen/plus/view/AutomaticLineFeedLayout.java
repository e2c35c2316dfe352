/*
 * Arranges CustomTextView chips in wrapping rows inside a RelativeLayout. The public builders
 * (addTag, timelineTags, timelineLikers, timelineLocation) create the views and fill mTextViews. A
 * layout routine then walks the views, keeping the running row width in instance. When the next
 * view's width fits in ContainerWidth minus that total, the view goes right of its predecessor.
 * Otherwise it starts a new row aligned to the parent's left. Whenever children are removed,
 * instance must go back to 0. Clicks are forwarded to whichever of the four callback interfaces
 * has been registered.
 */
package com.vellefen.plus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.vellefen.plus.R;
import com.vellefen.plus.model.Tag;
import com.vellefen.plus.model.User;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class AutomaticLineFeedLayout extends RelativeLayout {

    private OnTimeLineTagCallBcak mTimeLineTagCallBcak;
    /**
     * Row width in pixels that the layout routines test against. It must be set through
     * setContainserWidth before tag layouts run. The liker and location layouts overwrite it with
     * the screen width minus 60dp.
     */
    private int ContainerWidth;
    private OnTagClickCallBack mTagCallBack;
    private OnUploadTagCallBack mUploadTagCallBack;
    private OnLocationClickCallBack mLocationCallBack;

    public AutomaticLineFeedLayout(Context context) {
        super(context);
    }

    /**
     * Width already used on the current row. The layout routines add to it, so callers reset it to
     * 0 together with removeAllViews, or rows would appear full too early.
     */
    private int instance = 0;
    /**
     * Views in display order. The layout routines index into this list and anchor view i to view
     * i-1, so it must match the order of the children.
     */
    private List<CustomTextView> mTextViews = new ArrayList<>();

    public AutomaticLineFeedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutomaticLineFeedLayout(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds a 26dp-high chip whose view tag is id; a click reports both id and name. Because
     * computerAllTagLayoutPosition starts at getChildCount(), only this new view is placed and
     * earlier chips keep their positions.
     */
    public void addTag(final String id, final String name) {
        CustomTextView tagView = new CustomTextView(getContext());
        // The id is what sibling RIGHT_OF, ALIGN_TOP and BELOW rules refer to.
        tagView.setId(tagView.hashCode());
        tagView.setTag(id);
        tagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUploadTagCallBack != null)
                    mUploadTagCallBack.onUploadTagCallBak(id, name);
            }
        });
        tagView.setCustomText(name);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, CommonUtil.dpToPixels(26));
        tagView.setLayoutParams(params);
        tagView.setBackgroundResource(R.drawable.detail_text_button_tag_selector);
        tagView.setPadding(CommonUtil.dpToPixels(10), 0, CommonUtil.dpToPixels(10), 0);
        mTextViews.add(tagView);
        computerAllTagLayoutPosition(mTextViews);
    }

    /**
     * Drops all children and the row width so that the incremental layout re-places every view
     * from index 0, for example after ContainerWidth has changed.
     */
    public void refreshTags() {
        removeAllViews();
        instance = 0;
        computerAllTagLayoutPosition(mTextViews);
    }

    /**
     * If no child carries this id, findViewWithTag yields null and indexOf returns -1, so nothing
     * changes. Otherwise a full relayout is needed because later views were anchored to the
     * removed one.
     */
    public void removeTag(String id) {
        CustomTextView tagview = (CustomTextView) findViewWithTag(id);
        int index = mTextViews.indexOf(tagview);
        if (index != -1) {
            mTextViews.remove(index);
            instance = 0;
            removeAllViews();
            computerAllTagLayoutPosition(mTextViews);
        }
    }

    public void setContainserWidth(int width) {
        this.ContainerWidth = width;
    }

    /**
     * Replaces all views with one chip per Tag; the view tag is the tag id and a click reports
     * name and id. isDetail picks the routine that anchors new rows below the last added child;
     * otherwise new rows go below the previous list entry.
     */
    public void timelineTags(List<Tag> tags, boolean isDetail) {
        mTextViews.clear();
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            final Tag tag = tags.get(i);
            CustomTextView tagView = new CustomTextView(getContext());
            tagView.setHeight(CommonUtil.dpToPixels(30));
            tagView.setCustomText(tag.getTagName());
            // The maximum width is read here, so ContainerWidth must already be set; for example,
            // 800 gives chips at most 600 pixels wide.
            tagView.setMaxWidth(ContainerWidth * 3 / 4);
            tagView.setId(tagView.hashCode());
            tagView.setBackgroundResource(R.drawable.detail_text_button_tag_selector);
            tagView.setTextColor(getResources().getColor(R.color.white));
            tagView.setPadding(CommonUtil.dpToPixels(10), 0, CommonUtil.dpToPixels(10), CommonUtil.dpToPixels(1));
            tagView.setGravity(Gravity.CENTER);
            tagView.setTag(tag.getTagId());
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTimeLineTagCallBcak != null) {
                        mTimeLineTagCallBcak.onTimeLineTagClick(tag.getTagName(), tag.getTagId());
                    }
                }
            });
            mTextViews.add(tagView);
        }
        if (mTextViews.size() > 0) {
            if (isDetail) {
                instance = 0;
                computerAllTagLayoutPosition(mTextViews);
            } else {
                instance = 0;
                computerTagLayoutPosition(mTextViews);
            }
        }

    }


    /**
     * Replaces mTextViews with one text view per liker and then lays out the whole list.
     */
    public void timelineLikers(List<User> users) {
        mTextViews.clear();
        removeAllViews();
        for (int i = 0; i < users.size(); i++) {
            CustomTextView tagView = new CustomTextView(getContext());
            tagView.setId(tagView.hashCode());
            // Users without an id get no view tag, and the click listener added in
            // computerLikerLayoutPosition ignores such views.
            if (users.get(i).getUser_id() != null) {
                tagView.setTag(users.get(i).getUser_id());
            }
            tagView.setTextColor(getResources().getColor(R.color.white));
            // Every name but the last gets a separator, so A, B and C become "A , ", "B , " and
            // "C".
            if (i == users.size() - 1) {
                tagView.setLikeText(users.get(i).getName());
            } else {
                tagView.setLikeText(users.get(i).getName() + " , ");
            }
            mTextViews.add(tagView);
        }

        if (mTextViews.size() > 0)
            computerLikerLayoutPosition(mTextViews);
    }

    /**
     * Builds three views for place, city and country, each using res as its background. City and
     * country text comes from name's getLocationCity and getLocationCountry. The city and country
     * Tag arguments only decide visibility and what a click reports. Each view's own tag is the
     * view itself, and the Tag it stands for is kept through setLocationTag.
     */
    public void timelineLocation(Tag name, Tag city, Tag country, int res) {
        CustomTextView nameView = new CustomTextView(getContext());
        nameView.setCustomText(name.getTagName());
        nameView.setLocationTag(name);
        nameView.setId(nameView.hashCode());
        nameView.setTag(nameView);
        nameView.setTextColor(getResources().getColor(R.color.white));
        nameView.setBackgroundResource(res);
        nameView.setPadding(CommonUtil.dpToPixels(10), 0, CommonUtil.dpToPixels(10), CommonUtil.dpToPixels(1));
        nameView.setGravity(Gravity.CENTER_VERTICAL);
        CustomTextView cityView = new CustomTextView(getContext());
        // Background and padding are applied only when there is text, so an empty city shows no
        // chip.
        if (name.getLocationCity() != null && name.getLocationCity().length() > 0) {
            cityView.setCustomText(name.getLocationCity());
            cityView.setBackgroundResource(res);
            cityView.setPadding(CommonUtil.dpToPixels(10), 0, CommonUtil.dpToPixels(10), 0);
        } else {
            cityView.setCustomText("");
        }
        if (city != null) {
            cityView.setLocationTag(city);
            cityView.setId(cityView.hashCode());
            cityView.setTag(cityView);
            cityView.setTextColor(getResources().getColor(R.color.white));
            cityView.setGravity(Gravity.CENTER_VERTICAL);
            cityView.setVisibility(VISIBLE);
        } else {
            cityView.setLocationTag(null);
            cityView.setViewWidth(CommonUtil.dpToPixels(20));
            cityView.setId(cityView.hashCode());
            cityView.setTag(cityView);
            cityView.setTextColor(getResources().getColor(R.color.white));
            cityView.setGravity(Gravity.CENTER_VERTICAL);
            cityView.setVisibility(View.GONE);
        }
        CustomTextView countryView = new CustomTextView(getContext());
        if (name.getLocationCountry() != null && name.getLocationCountry().length() > 0) {
            countryView.setCustomText(name.getLocationCountry());
            countryView.setBackgroundResource(res);
            countryView.setPadding(CommonUtil.dpToPixels(10), 0, CommonUtil.dpToPixels(10), 0);
        } else {
            countryView.setCustomText("");
        }
        if (country != null) {
            countryView.setLocationTag(country);
            countryView.setId(countryView.hashCode());
            countryView.setTag(countryView);
            countryView.setTextColor(getResources().getColor(R.color.white));
            countryView.setGravity(Gravity.CENTER_VERTICAL);
            countryView.setVisibility(VISIBLE);
        } else {
            countryView.setLocationTag(country);
            countryView.setViewWidth(CommonUtil.dpToPixels(20));
            countryView.setId(countryView.hashCode());
            countryView.setTag(countryView);
            countryView.setTextColor(getResources().getColor(R.color.white));
            countryView.setGravity(Gravity.CENTER_VERTICAL);
            countryView.setVisibility(View.GONE);
        }

        computerLocationLayoutPosition(nameView, cityView, countryView);
    }

    /**
     * Places every view from index 0 and assumes no children are attached yet. The first view sits
     * top-left and sets instance to its width. The test is strict: with ContainerWidth 600,
     * instance 450 and a next width of 150, 150 > 150 fails, so the view wraps and instance
     * becomes 150. Wrapped views get a 4dp top margin and sit below the previous list entry.
     */
    private void computerTagLayoutPosition(List<CustomTextView> views) {
        int size = views.size();
        for (int i = 0; i < size; i++) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, CommonUtil.dpToPixels(26));
            CustomTextView customtextview = views.get(i);
            if (getChildCount() <= 0) {
                instance = instance + customtextview.getViewWidth();

            } else {
                if ((ContainerWidth - instance) > customtextview.getViewWidth()) {
                    instance = instance + customtextview.getViewWidth();
                    params.setMargins(0, 0, 0, 0);
                    params.addRule(RelativeLayout.RIGHT_OF, views.get(i - 1).getId());
                    params.addRule(RelativeLayout.ALIGN_TOP, views.get(i - 1).getId());
                } else {
                    instance = customtextview.getViewWidth();
                    params.setMargins(0, CommonUtil.dpToPixels(4), 0, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.addRule(RelativeLayout.BELOW, views.get(i - 1).getId());
                }
            }
            addView(customtextview, params);
        }
    }

    /**
     * Appends the views not yet added as children, wrapping to a new line when the current one is full.
     */
    private void computerAllTagLayoutPosition(List<CustomTextView> views) {
        if (views == null || views.size() <= 0) {
            return;
        }
        // Views below this index are already attached and keep their rules, so only newly appended
        // ones are placed.
        int startpos = getChildCount();
        int size = views.size();
        for (int i = startpos; i < size; i++) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, CommonUtil.dpToPixels(26));
            CustomTextView customtextview = views.get(i);
            // The first child starts a row at the top left. Because callers reset instance
            // beforehand, it becomes this view's width.
            if (getChildCount() <= 0) {
                instance = instance + customtextview.getViewWidth();
                params.setMargins(0, 0, 0, 0);
            } else {
                if ((ContainerWidth - instance) > customtextview.getViewWidth()) { //当前行还能容纳
                    instance = instance + customtextview.getViewWidth();
                    params.setMargins(0, 0, 0, 0);
                    params.addRule(RelativeLayout.ALIGN_TOP, views.get(i - 1).getId());
                    params.addRule(RelativeLayout.RIGHT_OF, views.get(i - 1).getId());

                } else { //当前行容纳不下
                    instance = customtextview.getViewWidth();
                    params.setMargins(0, CommonUtil.dpToPixels(4), 0, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    // A new row is anchored below the most recently added child rather than to a
                    // list entry.
                    params.addRule(RelativeLayout.BELOW, getChildAt(getChildCount() - 1).getId());
                }

            }
            addView(customtextview, params);

        }

    }

    /**
     * Rebuilds all children for liker names, using the same wrap rule without a top margin. It
     * also attaches the click listeners that report the user id stored as the view tag.
     */
    private void computerLikerLayoutPosition(List<CustomTextView> views) {
        // ContainerWidth keeps this value, so tag layouts run afterwards use it unless
        // setContainserWidth is called again.
        ContainerWidth = VellefenPlusApplication.screenWidth - CommonUtil.dpToPixels(60);
        removeAllViews();
        instance = 0;
        int size = views.size();
        for (int i = 0; i < size; i++) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, CommonUtil.dpToPixels(26));
            final CustomTextView customtextview = views.get(i);
            if (getChildCount() <= 0) {
                instance = instance + customtextview.getViewWidth();
            } else {
                if ((ContainerWidth - instance) > customtextview.getViewWidth()) {
                    instance = instance + customtextview.getViewWidth();
                    params.addRule(RelativeLayout.ALIGN_TOP, views.get(i - 1).getId());
                    params.addRule(RelativeLayout.RIGHT_OF, views.get(i - 1).getId());
                } else {
                    instance = customtextview.getViewWidth();
                    params.addRule(RelativeLayout.BELOW, views.get(i - 1).getId());
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
            }
            customtextview.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTagCallBack != null && v.getTag() != null) {
                        mTagCallBack.onClick((String) v.getTag());
                    }
                }
            });
            addView(customtextview, params);
        }
    }

    /**
     * A single test decides the whole arrangement: the room left after name must exceed the city
     * and country widths plus 40dp. With a ContainerWidth of 1000, a name of 500 and city and
     * country of 200 each, 500 must exceed 400 plus 40dp. If it does, the three views form one
     * row. Otherwise city goes below name and country sits to its right.
     */
    private void computerLocationLayoutPosition(CustomTextView name, CustomTextView city, CustomTextView country) {
        ContainerWidth = VellefenPlusApplication.screenWidth - CommonUtil.dpToPixels(60);
        removeAllViews();
        instance = 0;
        LayoutParams nparams = new LayoutParams(LayoutParams.WRAP_CONTENT, CommonUtil.dpToPixels(28));
        LayoutParams cparams = new LayoutParams(LayoutParams.WRAP_CONTENT, CommonUtil.dpToPixels(28));
        LayoutParams ccparams = new LayoutParams(LayoutParams.WRAP_CONTENT, CommonUtil.dpToPixels(28));
        boolean isSingle = false;
        instance = name.getViewWidth();
        if ((ContainerWidth - instance) > (city.getViewWidth() + country.getViewWidth() + CommonUtil.dpToPixels(40))) { //一行放得下的情况
            isSingle = false;
            cparams.setMargins(CommonUtil.dpToPixels(1), 0, 0, 0);
            cparams.addRule(RelativeLayout.RIGHT_OF, name.getId());
            ccparams.addRule(RelativeLayout.RIGHT_OF, city.getId());
            ccparams.setMargins(CommonUtil.dpToPixels(1), 0, 0, 0);

        } else {//一行放不下的情况
            isSingle = true;
            cparams.addRule(RelativeLayout.BELOW, name.getId());
            ccparams.addRule(RelativeLayout.ALIGN_TOP, city.getId());
            ccparams.addRule(RelativeLayout.RIGHT_OF, city.getId());
            ccparams.setMargins(CommonUtil.dpToPixels(1), 0, 0, 0);
        }
        addView(name, nparams);
        // GONE views are never added as children, which is why country is re-anchored below.
        if (city.getVisibility() != View.GONE) {
            addView(city, cparams);
        }
        if (country.getVisibility() != View.GONE && city.getVisibility() != View.GONE) {
            addView(country, ccparams);
        } else if (country.getVisibility() != View.GONE && city.getVisibility() == View.GONE) {
            if (isSingle) {
                ccparams.addRule(RelativeLayout.BELOW, name.getId());
            } else {

                ccparams.addRule(RelativeLayout.RIGHT_OF, name.getId());
            }
            addView(country, ccparams);
        }
        // Each click reports the view's location Tag with a fixed index: 10 for name, 11 for city
        // and 12 for country.
        name.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLocationCallBack != null)
                    mLocationCallBack.onLocationCallBack(((CustomTextView) v).getLocationTag(), 10);
            }
        });
        city.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLocationCallBack != null)
                    mLocationCallBack.onLocationCallBack(((CustomTextView) v).getLocationTag(), 11);
            }
        });
        country.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLocationCallBack != null)
                    mLocationCallBack.onLocationCallBack(((CustomTextView) v).getLocationTag(), 12);
            }
        });
    }

    /**
     * Returns the internal list itself, so changes made by callers affect later layouts.
     */
    public List<CustomTextView> getTextViews() {
        return mTextViews;
    }

    /**
     * Resets children, views and row width, so later addTag calls start a fresh first row.
     */
    public void destory() {
        removeAllViews();
        if (mTextViews != null)
            mTextViews.clear();
        instance = 0;
    }

    public interface OnTimeLineTagCallBcak {
        void onTimeLineTagClick(String name, String id);
    }

    public void setTimeLineTagCallBcak(OnTimeLineTagCallBcak callbcak) {
        mTimeLineTagCallBcak = callbcak;
    }

    /**
     * Receives the id stored as a liker view's tag; views without a tag never trigger it.
     */
    public interface OnTagClickCallBack {
        void onClick(String id);
    }

    public void setClickCallBack(OnTagClickCallBack callback) {
        mTagCallBack = callback;
    }

    public interface OnUploadTagCallBack {
        void onUploadTagCallBak(String id, String name);
    }

    public void setOnUploadTagCallBack(OnUploadTagCallBack callback) {
        mUploadTagCallBack = callback;
    }

    /**
     * index is 10, 11 or 12, depending on whether the name, city or country view was tapped.
     */
    public interface OnLocationClickCallBack {
        void onLocationCallBack(Tag tag, int index);
    }

    public void setLocationClickCallBack(OnLocationClickCallBack callback) {
        mLocationCallBack = callback;
    }
}
