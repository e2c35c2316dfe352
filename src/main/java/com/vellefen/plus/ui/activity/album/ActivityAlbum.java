/*
 * Lists the device's photo albums, reading them through AssetsManager into a BindableAdapter whose
 * rows are AlbumItemView items loaded with Picasso. Tapping a row passes that album's title and
 * bucket id to ActivityAlbumDetail and waits for its result. Only a RESULT_OK answer is passed up
 * to this screen's own caller, and then this screen closes too. The back button or a cancelled
 * detail screen leaves the albums as they were.
 */
package com.vellefen.plus.ui.activity.album;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.squareup.picasso.Picasso;
import com.vellefen.album.AssetsManager;
import com.vellefen.album.model.ImageEntities;
import com.vellefen.core.BaseActivity;
import com.vellefen.core.baseUi.BindableAdapter;
import com.vellefen.plus.R;
import com.vellefen.plus.ui.activity.filter.view.AlbumItemView;

/**
 * The device's albums, one row each. A row opens that album's pictures in ActivityAlbumDetail;
 * when the picture flow ends there (RESULT_OK), this screen closes too.
 */
public class ActivityAlbum extends BaseActivity {

    /**
     * Lets onActivityResult tell the detail screen's answer apart from any other result.
     */
    private static final int REQUEST_ALBUM_DETAIL = 100;

    private ListView mListView;
    private AlbumAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        // initView must run first, because the listener and the data both use mListView and
        // mAdapter, which it creates.
        initView();
        initListener();
        initData();
    }

    @Override
    public void initView() {
        mListView = (ListView) findViewById(R.id.list_view);
        mAdapter = new AlbumAdapter(this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void initListener() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes straight into the adapter's album list.
                ImageEntities album = mAdapter.getItem(position);
                Intent intent = new Intent(ActivityAlbum.this, ActivityAlbumDetail.class);
                intent.putExtra(ActivityAlbumDetail.KEY_ALBUM_NAME, album.getTitle());
                intent.putExtra(ActivityAlbumDetail.KEY_ALBUM_ID, album.getBucketId());
                // The detail screen finds its album by the bucket id; the title is only shown.
                startActivityForResult(intent, REQUEST_ALBUM_DETAIL);
            }
        });
    }

    @Override
    public void initData() {
        // Replaces the adapter's items with the albums found now, then refreshes the list.
        mAdapter.setItems(AssetsManager.queryGallery(this));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void initResourceAndColor() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled detail screen returns the user to the album list. Success closes this screen
        // and passes RESULT_OK upward.
        if (requestCode == REQUEST_ALBUM_DETAIL && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Static so it holds no reference to the activity beyond the context it is given.
     */
    private static class AlbumAdapter extends BindableAdapter<ImageEntities> {

        AlbumAdapter(Context context) {
            super(context);
        }

        @Override
        public View newView(LayoutInflater inflater, int position, ViewGroup container) {
            // The row layout's root must be an AlbumItemView, because bindView casts the view to
            // that type.
            return inflater.inflate(R.layout.item_album, container, false);
        }

        /**
         * Hands each album and a Picasso instance to the row view, which does its own binding.
         */
        @Override
        public void bindView(ImageEntities item, int position, View view) {
            ((AlbumItemView) view).bindItem(item, Picasso.with(context));
        }
    }
}
