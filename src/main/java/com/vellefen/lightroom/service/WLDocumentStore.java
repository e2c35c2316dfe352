/*
 * Keeps one shared root folder for saved documents: the storage directory from FileUtil with the
 * folder name "light_room" appended. Each document lives in its own subfolder, serialized to a
 * fixed "document.data" file. Creation runs on a background thread that initializes and saves the
 * document, then reports through documentGenerateListener. Saving, loading by path, deleting a
 * folder and scanning all subfolders all depend on that same file-name convention.
 */
package com.vellefen.lightroom.service;

import android.content.Context;

import com.vellefen.lightroom.core.util.FileUtil;
import com.vellefen.lightroom.core.util.LogUtil;
import com.vellefen.lightroom.core.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WLDocumentStore {

    /**
     * 全局唯一，单例模式
     */
    private static WLDocumentStore ourInstance;

    private String mDocumentPath; //完整的路径
    private Context mContext;

    public static final String PATH_DEFAULT = "light_room";

    /**
     * 文档所在文件夹的名字
     */
    private String mDocumentFolderName = PATH_DEFAULT;

    /**
     * 最后一个去编辑的文档。
     */
    public WLDocument mCurrentDocument;

    //region 初始化
    public static WLDocumentStore getInstance(Context context) {
        // The first call with a non-null context builds the store, and later calls return that
        // instance whatever context they pass. Before any instance exists, a null context gives
        // null rather than an exception.
        if (ourInstance == null) {
            if (context == null)
                return null;
            ourInstance = new WLDocumentStore(context);
        }
        return ourInstance;
    }

    private WLDocumentStore(Context context) {
        mContext = context;

        if (mContext == null) {//未设定context，简单的错误抛出
            LogUtil.d("需要先初始化mContext");
            throw new IllegalArgumentException("需要先初始化mContext");
        }

        // The folder name is appended to the storage directory string as is; no separator is added
        // here.
        mDocumentPath = FileUtil.getStorageDirectory(context) + mDocumentFolderName;
        FileUtil.checkAndMakeFile(mDocumentPath);
    }
    //endregion

    //region 创建
    public void createDocumentWithImagePath(final Date date,final String filePath, final int screenScaleWidth, final  int screenScaleHeight, final documentGenerateListener listener) {
        // The arguments are checked before the thread starts, so bad input throws in the caller's
        // thread instead of reaching the listener.
        if (date == null || StringUtil.isEmpty(filePath)) {
            throw new IllegalArgumentException("参数异常");
        }
        // All the work, and both listener callbacks, run on this new thread rather than on the
        // caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                WLDocument document = new WLDocument(mContext, date, filePath);

                try {
                    document.initDocumentWithWidth(screenScaleWidth, screenScaleHeight);
                    // The document is saved right after it is initialized. An IOException from
                    // either step reports generateFail with its message and skips both
                    // copyOriginal and generateSuccess.
                    saveDocument(document);
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.generateFail(e.getLocalizedMessage());
                    return;
                }

                // copyOriginal runs only after a successful save, and success is reported after
                // it.
                document.copyOriginal();
                listener.generateSuccess(document);

            }
        }).start();
    }

    //endregion


    //region 文件的保存
    public String saveDocument(WLDocument document) throws IOException {
        String docPath = null;
        // A null document writes nothing and returns null.
        if (document == null) {
            return docPath;
        }
        // getDocumentByPath and getDocuments both expect exactly this file name inside the
        // document's folder.
        docPath = document.getFolderPath() + "/document.data";

        FileUtil.writeObject(docPath, document);
        return docPath;//返回是文件的路径
    }
    //endregion

    //region 外存文件的删除
    public void removeDocument(WLDocument document) {
        // The whole document folder is deleted, including document.data and any images saved
        // beside it. A null document is ignored.
        if (document != null)
            FileUtil.deleteFile(document.getFolderPath());
    }
    //endregion

    //region 获取document
    public WLDocument getDocumentByPath(String documentPath) {
        WLDocument getDocument = null;
        // The path must exist and end with "document.data". When a read fails with IOException,
        // the error is logged and null is returned.
        if (!FileUtil.exist(documentPath)) {
            return null;
        } else if (!documentPath.endsWith("document.data"))
            return null;

        try {
            getDocument = (WLDocument) FileUtil.readObject(documentPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return getDocument;
    }
    //endregion

    //region 回调
    public interface documentGenerateListener {
        void generateSuccess(WLDocument document);
        void generateFail(String reason);
    }
    //endregion

    //region get set.
    public ArrayList<WLDocument> getDocuments() {
        ArrayList<WLDocument> all = new ArrayList<>();

        // Each listed entry is used as a subfolder name under the root. Entries without a
        // document.data file, and files that read back as null, are left out of the result.
        List<String> filePathsByFile = FileUtil.getFilePathsByFile(getDocumentPath());
        // The try wraps each read, so an IOException skips only that document and the scan
        // continues.
        for (String eachFolderPath : filePathsByFile) {

            String documentPath = getDocumentPath() + "/" + eachFolderPath + "/document.data";
            if (!FileUtil.exist(documentPath))
                continue;

            try {
                WLDocument getDocument = (WLDocument) FileUtil.readObject(documentPath);
                if (getDocument == null)
                    continue;

                all.add(getDocument);
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return all;
    }

    public String getDocumentPath() {
        return mDocumentPath;
    }

    public String getDocumentFolderName() {
        return mDocumentFolderName;
    }
    //endregion
}
