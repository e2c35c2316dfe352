/*
 * Reads six EXIF tags from the picture file once, in the constructor, and hands them out unchanged
 * through the getters as the strings ExifInterface returns.
 */
package com.vellefen.lightroom.core;

import android.media.ExifInterface;

import com.vellefen.lightroom.core.util.LogUtil;

import java.io.IOException;
import java.io.Serializable;

/**
 * The camera data of the picture a document was made from, read from its EXIF tags once; a tag the
 * file lacks stays null.
 */
public class WLPhotoMetadata implements Serializable {

    /**
     * A fixed serialVersionUID keeps copies serialized earlier readable after the class is
     * rebuilt, as long as the fields stay compatible.
     */
    public static final long serialVersionUID = 8953832831202944608L;

    private String mExposureTime;
    private String mISO;
    private String mFocalLength;
    private String mFNumber;
    private String mCameraManufacturer;
    private String mCameraModel;

    public WLPhotoMetadata(String bitmapPath) {
        try {
            ExifInterface exif = new ExifInterface(bitmapPath);
            mExposureTime = exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
            mISO = exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);
            mFocalLength = exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
            // The f-number is read from TAG_APERTURE.
            mFNumber = exif.getAttribute(ExifInterface.TAG_APERTURE);
            mCameraManufacturer = exif.getAttribute(ExifInterface.TAG_MAKE);
            mCameraModel = exif.getAttribute(ExifInterface.TAG_MODEL);
        } catch (IOException e) {
            LogUtil.d(e);
        }
    }

    public String getExposureTime() {
        return mExposureTime;
    }

    public String getISO() {
        return mISO;
    }

    public String getFocalLength() {
        return mFocalLength;
    }

    public String getFNumber() {
        return mFNumber;
    }

    public String getCameraManufacturer() {
        return mCameraManufacturer;
    }

    public String getCameraModel() {
        return mCameraModel;
    }
}
