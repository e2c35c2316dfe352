/*
 * Builds the list of preset filters by scanning the subfolders of "light_room_filters" under a
 * fixed data directory. Each subfolder becomes one WLPresetFilter named after the folder. Its
 * WLProcessUnit list comes from which recognized file names the folder holds, and each unit names
 * a GPUImage filter class plus its texture paths or parameters. A separate helper decodes a bitmap
 * from the app's assets.
 */
package com.vellefen.lightroom.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.vellefen.lightroom.core.WLProcessUnit;
import com.vellefen.lightroom.core.util.FileUtil;
import com.vellefen.lightroom.core.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class WLPresetFilterStore {

    public static final String PATH_SHADER = "light_room_filters";//不依赖其他的类


    /**
     * 获取到功能风格滤镜的文件夹目录
     */
    public static String getFilterFolder(Context context) {
        // The context argument is not used. A missing folder is created with mkdir, which creates
        // only the last path level.
        String filePath = getDataFilterFolder();
        File folder = new File(filePath);
        if (!folder.exists())
            folder.mkdir();
        return filePath;
    }

    /**
     * 获得/data/之下的目录管理资源
     * @return
     */
    public static String getDataFilterFolder() {
        return "/data/data/com.vellefen.plus";
    }

    /*
    * 遍历滤镜目录下的所有文件夹
    * */
    public static List<WLPresetFilter> generateProcessFilters(Context ctx) {
        //得到列表
        List<WLPresetFilter> filters = new ArrayList<WLPresetFilter>();
        String result = getFilterFolder(ctx);

        // When the filter folder is missing or is not a directory, listFiles gives null and an
        // empty list is returned.
        File file = new File(result + "/" + PATH_SHADER);
        File[] files = file.listFiles();
        if (files == null)
            return filters;

        //NOTE 文件顺序不固定，需要重新排序.
        Arrays.sort(files);
        LogUtil.d(Arrays.toString(files));

        //按照特定的文件夹去读取特定的数据
        for (File path : files) {

            // Folders are visited in sorted path order, so the order of the filter list follows
            // the folder names. An entry whose list() is null, such as a plain file, is skipped.
            WLPresetFilter filter = new WLPresetFilter(ctx);
            filter.mFilterName = path.getName();

            if (path.list() == null)
                continue;

            List<String> paths = Arrays.asList(path.list());
            ArrayList<WLProcessUnit> units = new ArrayList<WLProcessUnit>();
            // Units are appended in a fixed order whatever the file order: lookup, color matrix,
            // light/dark mask, classic channel, then the blend layers.
            if (paths.contains("Lookup.png")) {
                WLProcessUnit unit = new WLProcessUnit(0);
                unit.setFilterName("jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter");
                unit.setTexturePath1(path.getPath() + "/Lookup.png");
                units.add(unit);
            }
            if (paths.contains("ColorMatrix.txt")) {
                WLProcessUnit unit = new WLProcessUnit(0);
                unit.setFilterName("jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter");
                HashMap<String, Object> map = new HashMap<String, Object>();

                // The file is read as comma-separated numbers. Float.parseFloat throws
                // NumberFormatException on a malformed entry, and nothing here catches it.
                String colorMatrix = FileUtil.readString(path.getPath() + "/ColorMatrix.txt");

                String[] colorMatrixArray = colorMatrix.split(",");

                // -------------数据重新调整开始-------------
                //调整颜色矩阵的数值。把读到的矩阵里面设置的颜色矩阵行与列互换
                float[] changeColorMatrix = new float[colorMatrixArray.length];
                for (int i = 0; i < colorMatrixArray.length; i++) {
                    // For 16 values read as a row-major 4x4 matrix, output i takes input (i%4)*4 +
                    // i/4, which is the transpose. For example, i=1 reads index 4, i=4 reads index
                    // 1, and i=5 reads index 5.
                    int index = (i % 4 * 4) + (i / 4);
                    changeColorMatrix[i] = Float.parseFloat(colorMatrixArray[index]);
                }
                map.put("setColorMatrix", changeColorMatrix);
                // -------------数据重新调整结束-------------

                unit.setFilterMap(map);
                units.add(unit);
            }

            // Only Classic.Dark.png decides whether this unit is added. The Classic.Light.png path
            // is built from the same folder without a check of its own.
            if (paths.contains("Classic.Dark.png")) {
                WLProcessUnit unit = new WLProcessUnit(0);
                unit.setFilterName("com.vellefen.lightroom.core.WLGPUImageLightDarkMaskFilter");
                unit.setTexturePath1(path.getPath() + "/Classic.Light.png");
                unit.setTexturePath2(path.getPath() + "/Classic.Dark.png");
                units.add(unit);
            }

            if (paths.contains("Classic.Channel.png")) {
                WLProcessUnit unit = new WLProcessUnit(0);
                unit.setFilterName("com.vellefen.lightroom.core.WLGPUImageClassicLookupFilter");
                unit.setTexturePath1(path.getPath() + "/Classic.Channel.png");
                units.add(unit);
            }

            // These names come in list() order, which is not sorted. Each name containing
            // "HardLight" or "Overlay" becomes its own blend unit, and a name containing both gets
            // the hard-light filter because that test comes first.
            for (String texturePath : paths) { //现在这里只支持叠加层混合
                if (!texturePath.contains("HardLight") && !texturePath.contains("Overlay"))
                    continue;

                WLProcessUnit unit = new WLProcessUnit(0);
                if (texturePath.contains("HardLight"))
                    unit.setFilterName("jp.co.cyberagent.android.gpuimage.GPUImageHardLightBlendFilter");
                else if (texturePath.contains("Overlay"))
                    unit.setFilterName("jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter");
                unit.setTexturePath1(path.getPath() + "/" + texturePath);
                units.add(unit);
            }

            // A folder with none of the recognized files is still added, with an empty unit list.
            filter.setProcessUnits(units);
            filters.add(filter);
        }

        return filters;
    }


    /**
     * Opens the path from the app's assets. It returns null when opening fails with IOException or
     * when decoding yields no bitmap, and the stream is closed in finally on both paths.
     */
    public static Bitmap getBitmapWithPath(String assetsPath, Context context) {
        InputStream inputStream = null;
        Bitmap bitMap = null;

        try {
            inputStream = context.getResources().getAssets().open(assetsPath);
            bitMap = BitmapFactory.decodeStream(inputStream);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitMap;
    }

}
