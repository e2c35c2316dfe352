/*
 * A RelativeLayout row that shows one album: a thumbnail loaded from a file path, a title and an
 * item count. The three child views are bound once inflation finishes, so bindItem only works on
 * an instance inflated from a layout that contains those ids.
 */
package com.vellefen.plus.ui.activity.filter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;
import com.vellefen.album.model.ImageEntities;
import com.vellefen.plus.R;

import java.io.File;

public class AlbumItemView extends RelativeLayout {

    @InjectView(R.id.albums_adapter_image)
    ImageView albumImage;
    @InjectView(R.id.albums_adapter_name)
    TextView albumName;
    @InjectView(R.id.albums_adapter_number)
    TextView albumImagesCount;


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs the injector here because the child views exist only once inflation has finished.
        ButterKnife.inject(this);
    }


    public AlbumItemView(Context context) {
        super(context);
    }

    public AlbumItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Picasso loads the file asynchronously as a 100x100 center-cropped thumbnail. The count is
     * turned into a String by concatenation, so setText gets text rather than an int, which it
     * would treat as a resource id.
     */
    public void bindItem(ImageEntities item,Picasso picasso) {
        picasso
                .load(new File(item.getImagePathDirectory()))
                .centerCrop().resize(100,100)
                .into(albumImage)
        ;
        albumName.setText(item.getTitle());
        albumImagesCount.setText(item.getCount() + "");
    }
}
