/*
 * Unpacks the bundled light_room_filters.zip asset into the filter folder on the IntentService
 * worker. onHandleIntent does nothing when the extracted folder exists. Otherwise it copies the
 * asset to a temporary zip whose name ends in Filter_Version, decompresses it, and deletes that
 * zip. Both file copiers pass their streams to copyAndCloseStream, which closes them.
 */
package com.vellefen.plus.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.res.AssetManager;

import com.vellefen.core.utils.LogUtil;
import com.vellefen.lightroom.core.util.FileUtil;
import com.vellefen.lightroom.service.WLPresetFilterStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CopyAssetsToSDCard extends IntentService {

    /**
     * Used only in the temporary zip's name, for example "light_room_filters.zip.6"; the skip
     * check looks at the extracted folder alone.
     */
    String Filter_Version = "6";

    //必须实现父类的无参构造函数
    public CopyAssetsToSDCard(){
        // IntentService uses this name for its worker thread.
        super("CopyAssetsToSDCard");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String zipPath = WLPresetFilterStore.getFilterFolder(CopyAssetsToSDCard.this)+"/light_room_filters.zip."+Filter_Version;
        String zipFolderPath = WLPresetFilterStore.getFilterFolder(CopyAssetsToSDCard.this)+"/light_room_filters";
        final File mZipPath = new File(zipPath);
        final File mZipFolderPath = new File(zipFolderPath);
        LogUtil.d(zipPath);
        // The folder's existence alone decides whether to extract, so content already extracted is
        // kept as it is.
        if(!mZipFolderPath.exists()) {
            FileUtil.deleteFile(zipFolderPath);
            LogUtil.d("do copy");
            // A failed copy is only logged inside copyAssertFileToSDcard, so decompress still runs
            // on whatever is at zipPath.
            copyAssertFileToSDcard("light_room_filters.zip", zipPath);
            try {
                // The temporary zip is deleted only when decompress returns normally. If it
                // throws, the zip stays on disk, the partly extracted folder is removed so a
                // later run retries, and the error is logged.
                FileUtil.ZipUtil.decompress(zipPath);
                if(mZipPath.exists()){
                    mZipPath.delete();
                }
            } catch (Exception e) {
                FileUtil.deleteFile(zipFolderPath);
                e.printStackTrace();
            }
        }


    }

    /**
     * Writes a raw resource to file_path/<entry name><file_ffix>, creating file_path as a
     * directory first; a raw entry "x" with ".zip" becomes "x.zip". Any exception is logged and
     * the copy is dropped.
     */
    private void copyRawFileToSDcard(int mraw_id, String file_path, String file_ffix) {

        try {
            String filepath = getResources().getResourceEntryName(mraw_id)+ file_ffix;
            File filename=new File(file_path);
            if(!filename.exists()){
                filename.mkdirs();
            }
            filename=new File(filename, filepath);
            InputStream ins = getResources().openRawResource(mraw_id);
            copyAndCloseStream(ins, filename);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The destination's parent directories are created before the copy. An IOException from
     * opening the asset is logged, and nothing is written.
     */
    private void copyAssertFileToSDcard(String assert_file_path, String file_path) {

        try {
            AssetManager am = getResources().getAssets();
            InputStream is = am.open(assert_file_path);
            File file = new File(file_path);
            File dir = file.getParentFile();
            if (!dir.exists())  // 如果文件夹不存在
                dir.mkdirs(); // 创建文件夹
            copyAndCloseStream(is, file);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both streams are always closed here, including ins, which the caller opened. A copy error is
     * logged and the partial file is deleted.
     */
    private void copyAndCloseStream(InputStream ins, File filename) {
        FileOutputStream fos=null;
        try {
            fos = new FileOutputStream(filename);
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop; each pass writes up to 1024
            // bytes.
            while ((len = ins.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
        } catch (IOException e) {
            filename.delete();
            e.printStackTrace();
        }
        finally {
            try {
                if(ins != null) {
                    ins.close();
                }
                if(fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
