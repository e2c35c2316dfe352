/*
 * Builds a single-choice list dialog for one integer preference. Callers chain setItem, setKey and
 * related setters, then call show. show builds a CustomDialog listing the items. Picking an item
 * stores its index under the key in PreferencesGlobal and tells the settings adapter to refresh so
 * the rows show the new value.
 */
package com.vellefen.plus.ui.widget;

import android.content.Context;
import android.content.DialogInterface;

import com.vellefen.core.utils.LogUtil;
import com.vellefen.plus.preferences.PreferencesGlobal;
import com.vellefen.plus.ui.adapter.SettingAdapter;

import java.util.Arrays;

public class SettingDialog {
    private final PreferencesGlobal sharedPreferences;
    private       boolean           multiplySelected;
    private       CustomDialog.Builder dialogBuilder;
    private String[]             itemStrings;
    private int                  currentSelected;
    private final Context mContext;
    private final SettingAdapter mAdapter;
    private       String         key;

    public SettingDialog(Context context, SettingAdapter adapter, final PreferencesGlobal sharedPreferences) {
        mContext = context;
        this.sharedPreferences = sharedPreferences;
        mAdapter = adapter;
    }

    public SettingDialog singleSelected() {
        multiplySelected = false;
        return this;
    }

    public SettingDialog setItem(String[] items) {
        itemStrings = items;
        return this;
    }

    public SettingDialog setCurrent(int current) {
        currentSelected = current;
        return this;
    }

    public SettingDialog setKey(String key) {
        this.key = key;
        return this;
    }

    public void show() {
        LogUtil.d(Arrays.toString(itemStrings));
        // A new builder and dialog are made on every show call.
        dialogBuilder = new CustomDialog.Builder(mContext);
        dialogBuilder.setItems(itemStrings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.d(itemStrings[which]);
                        // The stored value is the position, not the text, so picking the third
                        // item saves 2.
                        sharedPreferences.setIntValue(key, which);
                        mAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                })
                .create().show();
    }
}
