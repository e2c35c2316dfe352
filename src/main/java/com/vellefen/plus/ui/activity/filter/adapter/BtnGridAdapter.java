/*
 * Renders each string item as an image button whose icon drawable is looked up by name. Clicking
 * it calls a no-argument method on the host activity, chosen through reflection from the same
 * string. setContext has to run before getView, because both the drawable lookup and the click
 * dispatch read the stored activity.
 */
package com.vellefen.plus.ui.activity.filter.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vellefen.plus.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BtnGridAdapter extends VellefenBaseAdapter<String> {

    /**
     * Serves as the source of resources and package name, and as the object that receives the
     * reflective click calls.
     */
    private Activity mActivity;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String item = getItem(position);

        ImageView imageView;
        if (convertView != null) {
            imageView = (ImageView) convertView;
        } else {
            imageView = (ImageView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_action_btn, parent, false);
        }

        // The lowercased item forms the middle of the drawable name, except that "contrast" is
        // swapped for "vibrance". So "Contrast" loads wl_photo_edit_icon_vibrance_selector.
        String sign = item.toLowerCase();
        if ("contrast".equals(item.toLowerCase())) {
            sign = "vibrance";
        }

        // getIdentifier returns 0 when no drawable of that name exists in this package.
        int id = mActivity.getResources().getIdentifier("wl_photo_edit_icon_" + sign + "_selector", "drawable", mActivity.getPackageName());
        imageView.setImageResource(id);
        imageView.setBackgroundResource(R.drawable.icon_press_bg);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The method name uses the item exactly as given, not lowercased, so "Crop"
                    // invokes clickOnBtnCrop(). getDeclaredMethod sees only methods declared on
                    // the activity's own class, and setAccessible allows private ones to be
                    // called.
                    Method method = mActivity.getClass().getDeclaredMethod("clickOnBtn" + item);
                    method.setAccessible(true);
                    method.invoke(mActivity);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });

        return imageView;
    }

    public void setContext(Activity activity) {
        this.mActivity = activity;
    }

}
