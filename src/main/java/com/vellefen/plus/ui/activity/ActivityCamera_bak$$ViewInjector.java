/*
 * Binds the five annotated views of an ActivityCamera_bak to its fields and connects four of them
 * to click handlers. inject looks up each view through the ButterKnife Finder by resource id,
 * stops with an IllegalStateException as soon as one is missing, and casts the view to the field's
 * declared type. For the camera, close, album and flash views it then installs a listener that
 * calls the matching method on the target. reset nulls the same five fields afterwards.
 */
package com.vellefen.plus.ui.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.plus.R;

public class ActivityCamera_bak$$ViewInjector {
    public static void inject(final ButterKnife.Finder finder, final com.vellefen.plus.ui.activity.ActivityCamera_bak target, Object source) {
        View view;
        view = finder.findById(source, R.id.surfaceView);
        // Every lookup is required, so a missing id aborts inject; fields bound before that point
        // stay set and later ones are left untouched.
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.surfaceView + "' for field 'mSurfaceView' was not found. If this view is optional add '@Optional' annotation.");
        }
        // The cast is checked only here, so a view of another class under this id throws
        // ClassCastException instead of the IllegalStateException above.
        target.mSurfaceView = (SurfaceView) view;
        view = finder.findById(source, R.id.camera);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.camera + "' for field 'mBtnCamera' and method 'takePhoto' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mBtnCamera = (ImageView) view;
        // The listener captures target directly, so clicks reach takePhoto without going through
        // the injected field.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p0) {
                target.takePhoto();
            }
        });
        view = finder.findById(source, R.id.close);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.close + "' for field 'mBtnClose' and method 'close' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mBtnClose = (TextView) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p0) {
                target.close();
            }
        });
        view = finder.findById(source, R.id.album);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.album + "' for field 'mBtnAlbum' and method 'openAlbums' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mBtnAlbum = (TextView) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p0) {
                target.openAlbums();
            }
        });
        view = finder.findById(source, R.id.img_flash_mode);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.img_flash_mode + "' for field 'mBtnFlash' and method 'switchFlashMode' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mBtnFlash = (TextView) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p0) {
                target.switchFlashMode();
            }
        });
    }

    /**
     * Clears references in the same order inject set them; the click listeners installed on the
     * views are not removed.
     */
    public static void reset(ActivityCamera_bak target) {
        target.mSurfaceView = null;
        target.mBtnCamera = null;
        target.mBtnClose = null;
        target.mBtnAlbum = null;
        target.mBtnFlash = null;
    }

}
