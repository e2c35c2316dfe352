/*
 * Stand-in for JavaCV's OpenCV core (com.googlecode.javacv.cpp, not served under that name; the
 * served org.bytedeco builds take Mat/Size where this code passes IplImage/CvSize and bring no
 * native library for every platform). Plain Java over the image bytes: 8-bit pictures with the
 * channels of each pixel side by side and the rows packed without padding.
 */
package com.googlecode.javacv.cpp;

import java.nio.ByteBuffer;

public class opencv_core {

    public static final int IPL_DEPTH_8U = 8;

    public static class CvSize {
        private final int mWidth;
        private final int mHeight;

        public CvSize(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        public int width() {
            return mWidth;
        }

        public int height() {
            return mHeight;
        }
    }

    public static class IplImage {
        final int width;
        final int height;
        final int depth;
        final int nChannels;
        byte[] data;

        IplImage(int width, int height, int depth, int nChannels) {
            this.width = width;
            this.height = height;
            this.depth = depth;
            this.nChannels = nChannels;
            this.data = new byte[width * height * nChannels];
        }

        public int depth() {
            return depth;
        }

        public CvSize cvSize() {
            return new CvSize(width, height);
        }

        public ByteBuffer getByteBuffer() {
            return ByteBuffer.wrap(data);
        }
    }

    public static IplImage cvCreateImage(CvSize size, int depth, int channels) {
        return new IplImage(size.width(), size.height(), depth, channels);
    }

    public static CvSize cvGetSize(IplImage image) {
        return image.cvSize();
    }

    public static void cvReleaseImage(IplImage image) {
        image.data = null;
    }

    /**
     * Copies each channel of src into its own one-channel picture.
     */
    public static void cvSplit(IplImage src, IplImage dst0, IplImage dst1, IplImage dst2, IplImage dst3) {
        IplImage[] planes = {dst0, dst1, dst2, dst3};
        int pixels = src.width * src.height;
        for (int c = 0; c < src.nChannels; c++) {
            byte[] plane = planes[c].data;
            for (int i = 0; i < pixels; i++) {
                plane[i] = src.data[i * src.nChannels + c];
            }
        }
    }

    /**
     * Puts the one-channel pictures back as the channels of dst.
     */
    public static void cvMerge(IplImage src0, IplImage src1, IplImage src2, IplImage src3, IplImage dst) {
        IplImage[] planes = {src0, src1, src2, src3};
        int pixels = dst.width * dst.height;
        for (int c = 0; c < dst.nChannels; c++) {
            byte[] plane = planes[c].data;
            for (int i = 0; i < pixels; i++) {
                dst.data[i * dst.nChannels + c] = plane[i];
            }
        }
    }
}
