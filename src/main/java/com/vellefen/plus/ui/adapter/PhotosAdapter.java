/*
 * Feeds notes to a list shown either as a grid of three notes per row or as a list of one note per
 * row, and drops a note when a delete notice arrives. The constructor registers a note-delete
 * watcher; each notice carries a note id, and the matching note is removed and the cached user
 * timeline cleared. MODE is shared by getCount, getItemViewType, newView and bindView, so changing
 * it through setMode refreshes every row so that the layout and row count match again. The
 * selection listener is handed to each bound view and can be cleared with clearListener.
 */
package com.vellefen.plus.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellefen.core.baseUi.BindableAdapter;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.core.utils.StringUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.data.WPDataCache;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.network.watcher.WPWatcherManager;
import com.vellefen.plus.ui.itemView.WPNoteView;
import com.vellefen.plus.ui.itemView.WPNotesView;

import java.util.Observable;
import java.util.Observer;

public class PhotosAdapter extends BindableAdapter<WPNote> {
    public static final int TYPE_GRID = 0;
    public static final int TYPE_LIST = 1;
    /**
     * Selects both the row layout and how rows map to notes; it is also returned as the view type,
     * so it must stay 0 or 1.
     */
    public int MODE = TYPE_GRID;
    /**
     * Copied onto each bound note view, so clearing it only affects rows bound afterwards.
     */
    public WPNote.itemSelectListener mItemSelectListener;

    public PhotosAdapter(Context context) {
        super(context);
        bindObserver();
    }

    private void bindObserver() {
        WPWatcherManager.getInstance().addNoteDeleteWatcher(this, new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                LogUtil.d("接受到note删除通知" + data);
                // The notice payload is cast to String, so it must be a note id; an empty id or a
                // missing list is ignored.
                if (!StringUtil.isEmpty((String) data) && getItems() != null) {
                    for (WPNote wpNote : getItems()) {
                        if (((String) data).equals(wpNote.getNoteId())) {
                            // The loop breaks right after the removal, so the collection is not
                            // iterated again after it changes and at most one matching note is
                            // removed.
                            remove(wpNote);
                            // The refresh is posted to the main thread because the notice may
                            // arrive on another thread; the short delay defers it until after the
                            // removal.
                            new Handler(Looper.getMainLooper()).postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyDataSetChanged();
                                        }
                                    }
                                    , 100);
                            break;
                        }
                    }
                    // The cache is cleared for any non-empty id, even when no note in this list
                    // matched.
                    WPDataCache.getInstance().clearCacheByKey("CACHE_KEY_USER_TIME_LINE");
                }
            }
        });
    }

    public void setMode(int mode) {
        // Skips the refresh when the mode is unchanged.
        if (MODE != mode) {
            this.MODE = mode;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (MODE == TYPE_GRID && items != null) {
            // In grid mode, rows are the ceiling of the item count divided by three; for example 7
            // notes give 7/3 + 1 = 3 rows, the last holding one note.
            return items.size() % 3 == 0 ? items.size() / 3 : items.size() / 3 + 1;
        } else if (MODE == TYPE_LIST && items != null) {
            return items.size();
        } else
            return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two types so that grid and list rows are never recycled into each other.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return MODE;
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        View view;
        if (MODE == TYPE_LIST) {
            view = inflater.inflate(R.layout.item_note_large, container, false);
        } else {
            view = inflater.inflate(R.layout.item_notes_view, container, false);
        }
        return view;
    }

    @Override
    public void bindView(WPNote item, int position, View view) {
        // Called before binding, including in grid mode where the row shows other notes as well.
        item.firePropertyChange();
        if (MODE == TYPE_LIST) {
            ((WPNoteView) view).mListener = mItemSelectListener;
            ((WPNoteView) view)
                    .bindTo(item, position);
        } else {
            ((WPNotesView) view).mListener = mItemSelectListener;
            ((WPNotesView) view)
                    .bindTo(items, position * 3, position);
        }
    }

    public void clearListener() {
        mItemSelectListener = null;
    }
}
