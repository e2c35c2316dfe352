/*
 * Stand-in for JavaCV's OpenCV imgproc (see opencv_core): the colour conversions and the
 * contrast-limited adaptive histogram equalisation (CLAHE) that the code calls, in plain Java.
 */
package com.googlecode.javacv.cpp;

public class opencv_imgproc {

    public static final int CV_BGR2RGBA = 2;
    public static final int CV_BGR2YCrCb = 36;
    public static final int CV_YCrCb2BGR = 38;

    /**
     * Converts src into dst pixel by pixel, so both may be the same picture.
     */
    public static void cvCvtColor(opencv_core.IplImage src, opencv_core.IplImage dst, int code) {
        int pixels = src.width * src.height;
        byte[] in = src.data;
        byte[] out = dst.data;
        for (int i = 0; i < pixels; i++) {
            int s = i * src.nChannels;
            int d = i * dst.nChannels;
            int c0 = in[s] & 0xff;
            int c1 = in[s + 1] & 0xff;
            int c2 = in[s + 2] & 0xff;
            switch (code) {
                case CV_BGR2YCrCb: {
                    double y = 0.299 * c2 + 0.587 * c1 + 0.114 * c0;
                    out[d] = clamp(y);
                    out[d + 1] = clamp((c2 - y) * 0.713 + 128);
                    out[d + 2] = clamp((c0 - y) * 0.564 + 128);
                    break;
                }
                case CV_YCrCb2BGR: {
                    double cr = c1 - 128;
                    double cb = c2 - 128;
                    out[d] = clamp(c0 + 1.773 * cb);
                    out[d + 1] = clamp(c0 - 0.714 * cr - 0.344 * cb);
                    out[d + 2] = clamp(c0 + 1.403 * cr);
                    break;
                }
                case CV_BGR2RGBA:
                    out[d] = (byte) c2;
                    out[d + 1] = (byte) c1;
                    out[d + 2] = (byte) c0;
                    out[d + 3] = (byte) 0xff;
                    break;
                // Any other code throws here, while OpenCV's cvCvtColor handles many more
                // conversions.
                default:
                    throw new UnsupportedOperationException("colour conversion " + code);
            }
        }
    }

    private static byte clamp(double value) {
        long v = Math.round(value);
        return (byte) (v < 0 ? 0 : v > 255 ? 255 : v);
    }

    public static CLAHE createCLAHE(double clipLimit, opencv_core.CvSize tileGridSize) {
        return new CLAHE(clipLimit, tileGridSize.width(), tileGridSize.height());
    }

    /**
     * Equalises the histogram of each tile of a grid, clipped at clipLimit times the mean bin
     * height, and blends the four nearest tiles' mappings for each pixel, so tile edges don't show.
     */
    public static class CLAHE {
        private final double mClipLimit;
        private final int mTilesX;
        private final int mTilesY;

        CLAHE(double clipLimit, int tilesX, int tilesY) {
            mClipLimit = clipLimit;
            mTilesX = tilesX;
            mTilesY = tilesY;
        }

        /**
         * src and dst are one-channel pictures of the same size; they may be the same picture.
         */
        public void apply(opencv_core.IplImage src, opencv_core.IplImage dst) {
            int width = src.width;
            int height = src.height;
            byte[] in = src.data;
            // Tiles are cut by integer division, so they differ by a pixel when the size isn't a
            // multiple of the grid. OpenCV instead pads the picture by reflection so that its
            // tiles are equal.
            int[][][] luts = new int[mTilesY][mTilesX][];
            for (int ty = 0; ty < mTilesY; ty++) {
                for (int tx = 0; tx < mTilesX; tx++) {
                    luts[ty][tx] = tileMapping(in, width,
                            tx * width / mTilesX, (tx + 1) * width / mTilesX,
                            ty * height / mTilesY, (ty + 1) * height / mTilesY);
                }
            }
            float tileWidth = (float) width / mTilesX;
            float tileHeight = (float) height / mTilesY;
            byte[] out = new byte[width * height];
            for (int y = 0; y < height; y++) {
                float fy = (y + 0.5f) / tileHeight - 0.5f;
                int ty0 = (int) Math.floor(fy);
                float ay = fy - ty0;
                int ty1 = Math.min(ty0 + 1, mTilesY - 1);
                ty0 = Math.max(ty0, 0);
                for (int x = 0; x < width; x++) {
                    float fx = (x + 0.5f) / tileWidth - 0.5f;
                    int tx0 = (int) Math.floor(fx);
                    float ax = fx - tx0;
                    int tx1 = Math.min(tx0 + 1, mTilesX - 1);
                    tx0 = Math.max(tx0, 0);
                    int v = in[y * width + x] & 0xff;
                    float top = (1 - ax) * luts[ty0][tx0][v] + ax * luts[ty0][tx1][v];
                    float bottom = (1 - ax) * luts[ty1][tx0][v] + ax * luts[ty1][tx1][v];
                    out[y * width + x] = (byte) Math.round((1 - ay) * top + ay * bottom);
                }
            }
            System.arraycopy(out, 0, dst.data, 0, out.length);
        }

        /**
         * Frees the native object in JavaCV; here there is nothing to free.
         */
        public void deallocate() {
        }

        private int[] tileMapping(byte[] in, int width, int x0, int x1, int y0, int y1) {
            int[] lut = new int[256];
            int area = (x1 - x0) * (y1 - y0);
            if (area <= 0) {
                for (int v = 0; v < 256; v++) {
                    lut[v] = v;
                }
                return lut;
            }
            int[] hist = new int[256];
            for (int y = y0; y < y1; y++) {
                for (int x = x0; x < x1; x++) {
                    hist[in[y * width + x] & 0xff]++;
                }
            }
            if (mClipLimit > 0) {
                int limit = Math.max(1, (int) (mClipLimit * area / 256));
                int excess = 0;
                for (int v = 0; v < 256; v++) {
                    if (hist[v] > limit) {
                        excess += hist[v] - limit;
                        hist[v] = limit;
                    }
                }
                for (int v = 0; v < 256; v++) {
                    // The remainder of the excess goes one each to the lowest bins. OpenCV spreads
                    // it at even steps across the bins instead.
                    hist[v] += excess / 256 + (v < excess % 256 ? 1 : 0);
                }
            }
            int sum = 0;
            for (int v = 0; v < 256; v++) {
                sum += hist[v];
                lut[v] = Math.min(255, Math.round(sum * 255f / area));
            }
            return lut;
        }
    }
}
