/*
 * Lays out the top three notes as one full-width square tile above a row of two half-width tiles,
 * each with its own medal. The tiles are built once when inflation finishes. bindItems then fills
 * them from the first three list entries and routes a tile click to mListener with that entry's
 * position.
 */
package com.vellefen.plus.ui.itemView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.WPNote;

import java.util.List;

public class WPHotNotesView extends RelativeLayout {

    /**
     * The casts assume item_hot_note_view has a WPHotNoteView root.
     */
    WPHotNoteView view1,view2,view3;
    @InjectView(R.id.line_view)
    LinearLayout lineView;
    @InjectView(R.id.content1)
    FrameLayout contentView;

    /**
     * Read at click time, so it can be set before or after binding; with none set, clicks do
     * nothing.
     */
    public  WPNote.itemSelectListener mListener;

    public WPHotNotesView(Context context) {
        super(context);
    }

    public WPHotNotesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WPHotNotesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
        view1 = (WPHotNoteView) WPHotNotesView.this.inflate(getContext(), R.layout.item_hot_note_view, null);
        view2 = (WPHotNoteView) WPHotNotesView.this.inflate(getContext(), R.layout.item_hot_note_view, null);
        view3 = (WPHotNoteView) WPHotNotesView.this.inflate(getContext(), R.layout.item_hot_note_view, null);
        // With a 1080 pixel screen the first tile is 1080 by 1080 and the other two 540 by 540.
        int width = WApplication.requestScreenWidth();
        view1.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
        view2.setLayoutParams(new RelativeLayout.LayoutParams(width / 2, width / 2));
        view3.setLayoutParams(new RelativeLayout.LayoutParams(width / 2, width / 2));
        contentView.addView(view1);
        lineView.addView(view2);
        lineView.addView(view3);

        view1.setMedalDrawable(getResources().getDrawable(R.drawable.wp_discover_events_medals_1));
        view2.setMedalDrawable(getResources().getDrawable(R.drawable.wp_discover_events_medals_2));
        view3.setMedalDrawable(getResources().getDrawable(R.drawable.wp_discover_events_medals_3));
    }


    /**
     * Binds entries 0, 1 and 2 to the first, second and third tile.
     */
    public void bindItems(List<WPNote> photo, int index1, int index2) {
        setNoteToItem(photo,0,view1);
        setNoteToItem(photo,1,view2);
        setNoteToItem(photo,2,view3);
    }

    public void setNoteToItem(List<WPNote> notes,final int index,WPHotNoteView view){
        // An index past the end empties the tile and removes its click. For a list of two, 2 > 1
        // so the third tile is cleared, and an empty list clears all three.
        if(index > notes.size() - 1){
            view.bindItem(null);
            view.setOnClickListener(null);
        }else {
            view.bindItem(notes.get(index));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemSelect(index);
                    }
                }
            });
        }
    }

}
