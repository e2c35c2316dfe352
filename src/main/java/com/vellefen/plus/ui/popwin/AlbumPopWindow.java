/*
 * Shows a full-screen popup with photo and album choices as soon as it is constructed. The
 * constructor inflates album_popup once and shows it anchored to the given view. Callers then
 * attach handlers with setOnPhotoClick and setOnAlbumClick, which rely on the content view that
 * initView has already created. A tap on the content background dismisses the popup.
 */
package com.vellefen.plus.ui.popwin;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.vellefen.plus.R;
import com.vellefen.plus.Utils;

public class AlbumPopWindow {

    View          contentView  = null;
    Context       context;
    View          view;
    public PopupWindow   popupWindow;

    public AlbumPopWindow(Context context,View view) {
        this.context = context;
        this.view = view;
        initView();
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void setOnPhotoClick(View.OnClickListener onClick){
        contentView.findViewById(R.id.photo_layout).setOnClickListener(onClick);
    }

    public void setOnAlbumClick(View.OnClickListener onClick){
        contentView.findViewById(R.id.album_layout).setOnClickListener(onClick);
    }

    private void initView() {
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.album_popup, null);
        }
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // A non-null background lets PopupWindow handle the back key and dismissal on older
        // Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        int height = view.getHeight();
        // The y offset is Utils.dpToPix(-100) minus the anchor's height, which moves the popup up
        // from the anchor's bottom edge. If the anchor has not been laid out yet, getHeight
        // returns 0 and only the dp offset applies.
        popupWindow.showAsDropDown(view ,0 , Utils.dpToPix(-100) - height);

    }


}
