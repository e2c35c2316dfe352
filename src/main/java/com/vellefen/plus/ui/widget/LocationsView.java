/*
 * Lays out a list of WPNoteTag items as wrapping tags. ButterKnife fills mLocations in
 * onFinishInflate, so setTags works only on an inflated view. setTags sorts the tags by type and
 * adds them, and a tap on any tag opens that tag's notes URL through ActivityUrlMap.
 */
package com.vellefen.plus.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.vellefen.plus.R;
import com.vellefen.plus.model.WPNoteTag;
import com.vellefen.plus.system.ActivityUrlMap;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocationsView extends LinearLayout {

    @InjectView(R.id.locations)
    AutoWrapTagLayout mLocations;

    public LocationsView(Context context) {
        super(context);
    }

    public LocationsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTags(List<WPNoteTag> tags) {
        // A null or empty list hides the whole view with GONE, but the click callback is still
        // installed below.
        if (tags != null && tags.size() != 0) {
            // Sorts the caller's list in place. Collections.sort is stable, so tags of equal type
            // keep their order.
            Collections.sort(tags, new ComparatorTag());
            mLocations.add(tags);
        } else setVisibility(View.GONE);
        mLocations.setCallBack(new AutoWrapTagLayout.CallBack() {
            @Override
            public void onClick(WPNoteTag tag) {
                ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getTagNotesUrl(null, tag.getTagTitle(), "0"));
            }
        });
    }

    public class ComparatorTag implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            WPNoteTag tag1 = (WPNoteTag) o1;
            WPNoteTag tag2 = (WPNoteTag) o2;
            // Sorts ascending by tag type, so types 3, 1, 2 come out as 1, 2, 3. Equal types
            // return 0.
            return (tag1.getTagType() < tag2.getTagType()) ? -1 : ((tag1.getTagType() > tag2.getTagType()) ? 1 : 0);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
    }
}
