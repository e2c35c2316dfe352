/*
 * Shows a small dialog with two choices, taking a new photo or importing one, and reports the
 * choice through TakePhotoCallBack. Each choice cancels the dialog first. Then, if a callback is
 * set, it calls the callback and logs one analytics event whose parameter names the chosen source.
 * The callback is read at tap time, so setCallBack may come after construction, but it must come
 * before a tap for anything to happen.
 */
package com.vellefen.plus.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.R;
import com.vellefen.plus.util.CONSTANT;
import com.vellefen.plus.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Description:相机对话框
 */
public class TakePhotographDialog {

    private Dialog mDialog;
    private TakePhotoCallBack mCallBack;


    public TakePhotographDialog(final Activity activity, LayoutInflater inflater) {
        // The layout is inflated with no parent, so its root size is not applied; the window size
        // is set explicitly below to 258 by 140 dp.
        View view = inflater.inflate(R.layout.index_take_photo_dialog, null);
        mDialog = new Dialog(activity, R.style.fullscreendialog);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(view);
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setLayout(CommonUtil.dpToPixels(258), CommonUtil.dpToPixels(140));
        // Color 0 is fully transparent, so only the inflated layout shows inside the window.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));

        TextView title = (TextView) view.findViewById(R.id.index_take_photo_dialog_title);
        title.setText(R.string.publish_photo);

        TextView takePhoto = (TextView) view.findViewById(R.id.index_take_photo_dialog_take);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling first closes the dialog even when no callback is set.
                mDialog.cancel();
                if (mCallBack != null) {
                    mCallBack.onTakeCallBack();
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("创建照片方法", "打开相机");
                    MobclickAgent.onEvent(activity, CONSTANT.addNewLabl("UMENG_EVENT_CREATE_PHOTO_METHOD"), params);
                }
            }
        });

        TextView library = (TextView) view.findViewById(R.id.index_take_photo_dialog_library);
        library.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.cancel();
                if (mCallBack != null) {
                    mCallBack.onLibraryCallBack();
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("创建照片方法", "相册");
                    MobclickAgent.onEvent(activity, CONSTANT.addNewLabl("UMENG_EVENT_CREATE_PHOTO_METHOD"), params);
                }
            }
        });
    }


    public void show() {
        if (mDialog != null)
            mDialog.show();
    }


    public void setCallBack(TakePhotoCallBack callBack) {
        mCallBack = callBack;
    }


    public interface TakePhotoCallBack {
        //拍摄新照片
        public void onTakeCallBack();

        //导入已有照片
        public void onLibraryCallBack();
    }
}
