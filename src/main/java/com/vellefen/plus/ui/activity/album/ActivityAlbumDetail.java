/*
 * Shows the images of one album in a three-column grid and reports the user's choice back to the
 * caller. onCreate reads the album name and id from the intent extras, loads the images through
 * AssetsManager and binds them to the grid with AlbumContentAdapter. Tapping an image opens a
 * screen picked from the image path with request code 100. An OK result from that screen, or the
 * close button, ends this screen with RESULT_OK. The back button ends it with RESULT_CANCELED.
 */
package com.vellefen.plus.ui.activity.album;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.vellefen.album.AssetsManager;
import com.vellefen.album.model.ImageEntity;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.core.utils.StringUtil;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.core.vender.sliderback.SwipeActivity;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.ui.adapter.AlbumContentAdapter;

import java.util.ArrayList;

public class ActivityAlbumDetail extends SwipeActivity {
    public static final String KEY_ALBUM_NAME = "KEY_ALBUM_NAME";
    public static final String KEY_ALBUM_ID = "KEY_ALBUM_ID";

    @InjectView(R.id.title)
    TextView mTitle;
    @InjectView(R.id.grid_view)
    GridView mGridView;

    private ArrayList<ImageEntity> imageEntities = new ArrayList<>();
    private AlbumContentAdapter mAdapter;

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void initResourceAndColor() {

    }

    /**
     * Cancels the flow, so the caller receives RESULT_CANCELED.
     */
    @OnClick(R.id.back)
    public void backClick() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick(R.id.album_detail_close)
    public void close() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_album_detail);
        // Must come after setContentView, because injection looks up mTitle, mGridView and the
        // click views in the layout just set.
        ButterKnife.inject(this);


        Bundle extras = getIntent().getExtras();
        // This id is used when the intent has no extras. When extras exist but lack KEY_ALBUM_ID,
        // Bundle.getInt returns 0 instead.
        int albumId = -20000;
        if (extras != null) {
            String album_name = extras.getString(KEY_ALBUM_NAME);
            // A missing or empty name leaves the title text from the layout unchanged.
            if (!StringUtil.isEmpty(album_name)) {
                mTitle.setText(album_name);
            }
            albumId = extras.getInt(KEY_ALBUM_ID);
        }

        // The cast requires queryImg to return an ArrayList; any other List type throws
        // ClassCastException.
        imageEntities = (ArrayList<ImageEntity>) AssetsManager.queryImg(this, albumId);
        mAdapter = new AlbumContentAdapter(this);
        mAdapter.setData(imageEntities);
        mGridView.setAdapter(mAdapter);
        mGridView.setNumColumns(3);
        mGridView.setHorizontalSpacing(Utils.dpToPix(2));
        mGridView.setVerticalSpacing(Utils.dpToPix(2));

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageEntity item = mAdapter.getItem(position);
                final String imagePath = item.getPath();
                LogUtil.d("imagePath " + imagePath);
                // onActivityResult checks request code 100 to recognise the reply from the image
                // screen.
                ActivityUrlMap.startActivityForResultWithUrl(ActivityUrlMap.getUrlFilterByFilterPath(imagePath), 100, null, TransactionUtil.Transaction.PUSH_IN);
            }
        });
        // Scrolls to the last image, so with 10 images position 9 is shown. With an empty list the
        // selection requested is -1.
        mGridView.setSelection(imageEntities.size() - 1);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK reply to request 100 closes this screen. It forwards RESULT_OK, so the caller
        // sees the same outcome as pressing close. Any other result leaves the grid open.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
