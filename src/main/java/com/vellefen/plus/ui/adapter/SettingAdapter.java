/*
 * Builds a settings list from groups of Setting entries. The constructor flattens each group into
 * a header row followed by its setting rows, and getView renders them with two view types. A row's
 * behaviour follows its type string: checkbox toggles a boolean preference, singleSelect shows the
 * stored index's label and opens a SettingDialog, and func rows may embed a view built by a method
 * named in the setting and forward clicks to the listener. A setting's depend names a no-argument
 * method of this class whose boolean result greys out and disables the row.
 */
package com.vellefen.plus.ui.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.core.utils.StringUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.Setting;
import com.vellefen.plus.model.SettingGroup;
import com.vellefen.plus.preferences.PreferencesGlobal;
import com.vellefen.plus.preferences.WLPreferences;
import com.vellefen.plus.theme.ThemeStore;
import com.vellefen.plus.ui.activity.SettingActivity;
import com.vellefen.plus.ui.widget.SettingDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SettingAdapter extends BaseAdapter {

    private static final int DEPEND_ENABLE = 1;
    private static final int DEPEND_DISABLE = 0;



    /**
     * Preference key read by notifyDepend; while it is unset, the dependency counts as enabled.
     */
    public static final String KEY_NOTIFY_SETTINGS = "notify_settings";//设置页面 PushNotice 设置

        public static final int NOTIFY_SETTINGS_CLOSE = 2;//关闭

    public static final String SETTING_SHARED_PREFERENCES = "com.vellefen.brand.setting";

    private final List<SettingWrapper> items;
    private final PreferencesGlobal sharedPreferences;
    private final SettingActivity parentActivity;

    /**
     * Created once in the constructor and reused for every singleSelect click; it is given this
     * adapter and the same preference store.
     */
    private SettingDialog mDialog;

    private final SettingItemClickListener settingItemClickListener;

    private static final String TAG = SettingAdapter.class.getSimpleName();


    public SettingAdapter(SettingActivity activity, List<SettingGroup> data, SettingItemClickListener aListener) {
        this.parentActivity = activity;
        this.sharedPreferences = WLPreferences.getInstance().mGlobal;
        // transfer iterates data directly, so a null list fails here.
        items = SettingWrapper.transfer(data);
        this.settingItemClickListener = aListener;
        mDialog = new SettingDialog(activity, this, sharedPreferences);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public SettingWrapper getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * Header rows use type 0 and setting rows type 1; with getViewTypeCount at 2, ListView only
     * hands a row back for recycling to an item of the same kind.
     */
    private static final int TYPE_HEAD = 0;

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type == SettingWrapper.GROUP ? TYPE_HEAD : 1;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder _holder;
        // A new header holder fills only setting_name, while an item holder fills all four views;
        // a recycled row reuses the holder stored in its tag.
        if (convertView == null) {
            _holder = new ViewHolder();
            if (getItemViewType(position) == TYPE_HEAD) {
                convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_setting_head, viewGroup, false);
                _holder.setting_name = (TextView) convertView.findViewById(R.id.setting_head);
                convertView.setTag(_holder);
            } else {
                convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_setting_item, viewGroup, false);
                _holder.setting_name = (TextView) convertView.findViewById(R.id.setting_name);
                _holder.setting_desc = (TextView) convertView.findViewById(R.id.setting_desc);
                _holder.setting_checkbox = (ImageView) convertView.findViewById(R.id.setting_checkbox);
                _holder.setting_sp = convertView.findViewById(R.id.setting_sp);
                convertView.setTag(_holder);
            }
        } else {
            _holder = (ViewHolder) convertView.getTag();
        }

        final SettingWrapper item = getItem(position);

        if (getItemViewType(position) == TYPE_HEAD) {
            // An empty group name leaves the header text unchanged, so a recycled header keeps the
            // text it already had.
            if (!StringUtil.isEmpty(item.groupName)) {
                _holder.setting_name.setText(getLocalizedStringByStr(item.groupName));
            }
        } else {
            // The separator is hidden on the first setting of each group so none sits directly
            // under the header.
            _holder.setting_sp.setVisibility(item.groupFirst ? View.INVISIBLE : View.VISIBLE);
            _holder.setting_name.setText(getLocalizedStringByStr(item.setting.name));
            // Checkbox and description are hidden first and shown again per type below, since a
            // recycled row may still carry another item's state.
            _holder.setting_checkbox.setVisibility(View.GONE);
            _holder.setting_desc.setVisibility(View.GONE);

            // Removes the view embedded when this row last showed a func setting, so embedded
            // views don't pile up on recycled rows.
            if (_holder.setting_special != null) {
                ((RelativeLayout) convertView).removeView(_holder.setting_special);
            }

            final Setting setting = item.setting;

            if (setting.type.equals("checkbox")) {
                _holder.setting_checkbox.setVisibility(View.VISIBLE);
                // Boolean.parseBoolean gives false for anything but "true", so a missing default
                // means unchecked.
                boolean currentPrefer = sharedPreferences.getBoolValue(setting.key, Boolean.parseBoolean(setting.defaultValue));
                _holder.setting_checkbox.setSelected(currentPrefer);
            } else if (setting.type.equals("mutiSelect")) {
                _holder.setting_desc.setVisibility(View.VISIBLE);
                _holder.setting_desc.setText("mutiSelect");
            } else if (setting.type.equals("singleSelect")) {

                _holder.setting_desc.setVisibility(View.VISIBLE);


                // The stored int indexes the localized array found under the same key; for
                // example, a stored 2 shows arrays[2]. Integer.parseInt throws if defaultValue
                // isn't numeric, and the stored value must lie within the array.
                int currentSelected = sharedPreferences.getIntValue(setting.key, Integer.parseInt(setting.defaultValue));
                String[] arrays = StringUtil.localizedStringArray(setting.key, WApplication.getContext());
                if(arrays!=null&&arrays.length>0){
                    _holder.setting_desc.setText(arrays[currentSelected]);
                }
            } else if (setting.type.equals("func")){//特殊项

                // setting.view names a method of this class that takes the row's RelativeLayout
                // and returns a View, such as mVersion or mTheme. The result is added to the row
                // and kept in the holder for removal on the next bind; if the reflective call
                // fails, the stack trace is printed and the row gets no extra view.
                if(!TextUtils.isEmpty(setting.view)){

                    try {
                        Method _method = getClass().getDeclaredMethod(setting.view,RelativeLayout.class);

                         _holder.setting_special =   (View)_method.invoke(SettingAdapter.this,convertView);


                        ((RelativeLayout) convertView).addView(_holder.setting_special);

                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }

                }else{
                    _holder.setting_desc.setVisibility(View.VISIBLE);
                }

            }
            // The name colour is reset to the theme colour before the depend check, so a recycled
            // row that was greyed out looks normal again.
            _holder.setting_name.setTextColor(ThemeStore.getInstance().getColorByAttrId(R.attr.color_font_1));

            // Stays true when there is no depend or the reflective call fails.
            boolean enable = true;
            if(!TextUtils.isEmpty(setting.depend)){

                try {
                    // depend names a no-argument boolean method of this class, such as
                    // notifyDepend.
                    Method _method = getClass().getDeclaredMethod(setting.depend);
                    enable = (boolean) _method.invoke(SettingAdapter.this);

                    if(enable){
                        _holder.setting_name.setTextColor(ThemeStore.getInstance().getColorByAttrId(R.attr.color_font_1));
                    }else{
                        _holder.setting_name.setTextColor(Color.GRAY);
                    }

                    //需要重置状态
                    boolean currentPrefer = sharedPreferences.getBoolValue(setting.key, Boolean.parseBoolean(setting.defaultValue));
                    // Shows checked only when both the stored preference and the dependency are
                    // true; for example, a stored true with the dependency false shows unchecked,
                    // while the stored value stays as it was.
                    _holder.setting_checkbox.setSelected(currentPrefer&enable);

                    Log.i("depend",enable+"");

                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            }

            final ViewHolder finalViewHolder = _holder;

            // A disabled row takes touches without firing the click listener set below.
            convertView.setEnabled(enable);


            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (setting.type.equals("checkbox")) {

                        // The new value is the inverse of what the checkbox shows, not of the
                        // stored preference: a row shown unchecked because of its depend stores
                        // true when clicked.
                        boolean isChecked = finalViewHolder.setting_checkbox.isSelected();
                        finalViewHolder.setting_checkbox.setSelected(!isChecked);

                        sharedPreferences.setBoolValue(setting.key, isChecked?false:true);
                        // Reports the toggle to the analytics service under the setting's umkey.
                        MobclickAgent.onEvent(parentActivity,setting.umkey);
                    } else if (setting.type.equals("mutiSelect")) {
                        Log.d(TAG, "click mutiSelect");
                    } else if (setting.type.equals("singleSelect")) {
                        Log.d(TAG, "click singleSelect");


                        int currentSelected = sharedPreferences.getIntValue(setting.key, Integer.parseInt(setting.defaultValue));
                        String[] arrays = StringUtil.localizedStringArray(setting.key, WApplication.getContext());
                        // The dialog gets the labels, the current index and the preference key the
                        // selection belongs to.
                        mDialog.singleSelected().setItem(arrays).setCurrent(currentSelected).setKey(setting.key).show();

                    } else if (setting.type.equals("func")){
                        // func rows pass setting.func to the listener when one was given;
                        // otherwise the click only refreshes the list.
                        if(settingItemClickListener!=null)
                            settingItemClickListener.onClick(setting.func);
                    }
                    // Rebinding every row lets dependent rows follow the change; for example, if
                    // the toggled key is notify_settings, rows whose depend is notifyDepend turn
                    // grey when it is switched off.
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }


    /**
     * RelativeLayout TextView的基础对象
     */
    private TextView mCommonView(RelativeLayout pLayout,String pText) {
        // Builds a grey label pinned to the row's right edge and centred vertically, with a right
        // margin of Utils.dpToPix(12).
        TextView versionView = new TextView(pLayout.getContext());
        versionView.setText(pText);
        versionView.setTextColor(Color.rgb(128, 128, 128));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, Utils.dpToPix(12), 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        versionView.setLayoutParams(params);
        return versionView;
    }

    /**
     * Reflective target for a func row's view: shows the app's version name, or 1.0.0 if the
     * package lookup fails.
     */
    public View mVersion(RelativeLayout pLayout) {

        String version = "1.0.0";
        try {
            PackageInfo pi = parentActivity.getPackageManager().getPackageInfo(parentActivity.getPackageName(), 0);
            if(pi != null) {
                version = pi.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return mCommonView(pLayout,WApplication.getContext().getString(R.string.current_verison)+":"+version);
    }

    /**
     * Reflective target: inflates the theme switcher and marks the white option when the default
     * theme is active, and the black one otherwise.
     */
    public View mTheme(RelativeLayout pLayout){
        View themeView = LayoutInflater.from(pLayout.getContext()).inflate(R.layout.item_theme_change, pLayout, false);

        ImageView blackView = (ImageView) themeView.findViewById(R.id.theme_change_black);
        ImageView whiteView = (ImageView) themeView.findViewById(R.id.theme_change_white);

        blackView.setSelected(!ThemeStore.getInstance().isDefaultTheme());
        whiteView.setSelected(ThemeStore.getInstance().isDefaultTheme());

        return themeView;
    }

    /**
     * Finds a string resource whose name equals the given text. getIdentifier returns 0 for an
     * unknown name and getString(0) throws NotFoundException, so a name with no matching resource
     * is shown as is.
     */
    public String getLocalizedStringByStr(String name) {
        Context context = WApplication.getContext();
        try {
            int resId = context.getResources().getIdentifier(
                    name, "string", context.getPackageName());
            return context.getResources().getString(resId);
        } catch (Resources.NotFoundException e) {
            return name;
        }
    }

    /**
     * Dependency method for settings whose depend is notifyDepend; it is true until the
     * notify_settings preference is stored as false.
     */
    public boolean notifyDepend(){
        return sharedPreferences.getBoolValue(KEY_NOTIFY_SETTINGS, true);
    }

    /**
     * One list row, told apart by type: a group header carrying groupName, or a setting row
     * carrying its Setting.
     */
    private static class SettingWrapper {

        public static final String GROUP = "group";
        public static final String SETTING = "setting";

        /**
         * Keeps the given order, with each group's header first and then its settings; only the
         * first setting of a group gets groupFirst. For example, groups A with x and y, then B
         * with none, give A, x (first), y, B. A group with a null or empty list still yields its
         * header.
         */
        public static List<SettingWrapper> transfer(List<SettingGroup> data) {

            List<SettingWrapper> result = new ArrayList<SettingWrapper>();

            for (SettingGroup settingGroup : data) {


                SettingWrapper groupWrapper = new SettingWrapper();
                groupWrapper.groupName = settingGroup.getGroupName();
                groupWrapper.type = GROUP;

                result.add(groupWrapper);


                if (settingGroup.getSettingGroup() != null && settingGroup.getSettingGroup().size() > 0) {

                    boolean isFirst = true;

                    for (Setting setting : settingGroup.getSettingGroup()) {

                        SettingWrapper settingWrapper = new SettingWrapper();

                        if (isFirst) {
                            settingWrapper.groupFirst = isFirst;
                            isFirst = false;
                        }

                        settingWrapper.type = SETTING;
                        settingWrapper.setting = setting;
                        result.add(settingWrapper);
                    }

                }

            }

            return result;

        }

        String groupName;
        String type;

        boolean groupFirst;


        Setting setting;

    }


    /**
     * setting_special holds the view embedded for a func row so the next bind of that row can
     * remove it.
     */
    private static class ViewHolder {
        public TextView setting_name;
        public TextView setting_desc;
        public ImageView setting_checkbox;
        public View setting_sp;

        public View setting_special;

    }

    /**
     * Receives the func string of a clicked func row.
     */
    public static interface SettingItemClickListener{

        public void onClick(String func);

    }

}
