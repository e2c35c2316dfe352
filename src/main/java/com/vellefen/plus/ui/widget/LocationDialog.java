/*
 * Shows a centered dialog with three linked wheels for country, state and city, and reports the
 * confirmed choice to an OnLocationClickListener. The constructor sets up the window and calls
 * initView. initView loads the country and state arrays from resources and fills city for the
 * first state from the city.json asset before any wheel is built. Turning the state wheel reloads
 * city and pushes it into the one shared city adapter. Turning the country wheel shows the state
 * and city columns only while the first country is selected, and confirm reports state and city
 * only in that case.
 */
package com.vellefen.plus.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellefen.core.utils.FileUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

import widget.OnWheelChangedListener;
import widget.WheelView;
import widget.adapters.AbstractWheelTextAdapter;

public class LocationDialog {
    private final Activity mActivity;
    private String[] countries;
    private String[] states;
    private Dialog mDialog;
    private WheelView countryView;
    private WheelView statesView;
    private WheelView citiesView;
    private String[]    city;
    private View view;
    private TextView sureButton;
    private TextView cancelButton;
    private CityAdapter    mCityAdapter;
    private LinearLayout mCityLinearLayout;
    private LinearLayout mStateLinearLayout;
    private OnLocationClickListener mListener;
    /**
     * Each wheel starts at index 0. currentNumberCity is never changed afterwards, so every state
     * change puts the city wheel back on its first entry.
     */
    private int                     currentNumberCountry;
    private int                     currentNumberState;
    private int                     currentNumberCity;


    /**
     * Holds the whole decoded text of city.json from the latest getWhichCityList call.
     */
    private String result;

    public LocationDialog(Activity context) {
        mActivity = context;
        mDialog = new Dialog(mActivity, R.style.fullscreendialog);

        Window window = mDialog.getWindow();

        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.show_avatar_dialog_animation);
        // The window has a fixed size in dp rather than wrap-content, so the three wheels fill a
        // 300 by 244 dp box.
        window.setLayout(Utils.dpToPix(300), Utils.dpToPix(244));
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Tapping outside closes the dialog without calling the listener.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(initView(mActivity));
    }


    private View initView(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.cities_holo_layout, null);
        mStateLinearLayout = (LinearLayout) view.findViewById(R.id.state_layout);
        mCityLinearLayout = (LinearLayout) view.findViewById(R.id.city_layout);

        countries = context.getResources().getStringArray(R.array.country_value);
        // Each entry of this array is also used as a key into city.json, so the names here must
        // match the keys in that asset.
        states = context.getResources().getStringArray(R.array.city_value);
        // Must run before initCity, because the city adapter is built from the city array this
        // fills.
        getWhichCityList(states[0]);
        // initCity runs before initState because the state wheel's change listener uses citiesView
        // and mCityAdapter.
        initCountry();
        initCity();
        initState();

        sureButton = (TextView) view.findViewById(R.id.send_button);
        cancelButton = (TextView) view.findViewById(R.id.cancel_button);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Index 0 is the only country with state and city columns. With the country
                    // wheel on index 2, the callback gets countries[2] with two empty strings.
                    if (countryView.getCurrentItem() == 0) {
                        mListener.onSure(countries[countryView.getCurrentItem()], states[statesView
                                .getCurrentItem()], city[citiesView.getCurrentItem()]);
                    } else {
                        mListener.onSure(countries[countryView.getCurrentItem()], "", "");
                    }

                    // Dismissal happens after the callback so the listener reads the wheels' final
                    // values.
                    mDialog.dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });


        return view;
    }

    private void initCity() {
        // The adapter keeps the array reference, and the state listener later swaps in a new array
        // through setContentStrings.
        mCityAdapter = new CityAdapter(mActivity, city);
        currentNumberCity = 0;

        citiesView = (WheelView) view.findViewById(R.id.city);
        citiesView.setVisibleItems(5);
        citiesView.setWheelBackground(R.drawable.wheel_bg_holo);
        citiesView.setWheelForeground(R.drawable.wheel_val_holo);
        citiesView.setShadowColor(0xFF2E2E2E, 0xCC2E2E2E, 0x002E2E2E);
        citiesView.setViewAdapter(mCityAdapter);
        citiesView.setCurrentItem(currentNumberCity);
    }

    private void initState() {
        currentNumberState = 0;
        statesView = (WheelView) view.findViewById(R.id.state);
        statesView.setVisibleItems(5);
        statesView.setWheelBackground(R.drawable.wheel_bg_holo);
        statesView.setWheelForeground(R.drawable.wheel_val_holo);
        statesView.setShadowColor(0xFF2E2E2E, 0xCC2E2E2E, 0x002E2E2E);
        statesView.setViewAdapter(new CityAdapter(mActivity, states));
        statesView.setCurrentItem(currentNumberState);
        statesView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Each state change reopens and reparses the asset for the new state name. Setting
                // the adapter again makes the wheel re-read the item count, which changes from
                // state to state.
                getWhichCityList(states[newValue]);
                mCityAdapter.setContentStrings(city);
                citiesView.setViewAdapter(mCityAdapter);
                citiesView.setCurrentItem(currentNumberCity);
            }
        });
    }

    private void initCountry() {

        currentNumberCountry = 0;

        countryView = (WheelView) view.findViewById(R.id.country);
        countryView.setVisibleItems(5);
        countryView.setWheelBackground(R.drawable.wheel_bg_holo);
        countryView.setWheelForeground(R.drawable.wheel_val_holo);
        countryView.setShadowColor(0xFF2E2E2E, 0xCC2E2E2E, 0x002E2E2E);
        countryView.setViewAdapter(new CityAdapter(mActivity, countries));
        countryView.setCurrentItem(currentNumberCountry);
        countryView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The match is by name against the first entry. INVISIBLE rather than GONE keeps
                // the columns' space, so the country wheel does not move.
                if (countries[newValue].equals(countries[0])) {
                    mStateLinearLayout.setVisibility(View.VISIBLE);
                    mCityLinearLayout.setVisibility(View.VISIBLE);
                } else {
                    mStateLinearLayout.setVisibility(View.INVISIBLE);
                    mCityLinearLayout.setVisibility(View.INVISIBLE);
                }
            }
        });


    }

    /**
     * Reads the whole asset into a buffer sized by available(), decodes it as UTF-8 and parses it
     * as a JSON object. It then takes the string under stateName and splits it on commas, so a
     * value "A,B,C" yields three cities. On an IOException or JSONException, such as a missing
     * key, city keeps its previous array.
     */
    private void getWhichCityList(String stateName) {
        InputStream resultInputStream = null;
        try {
            resultInputStream = mActivity.getResources().getAssets().open("city.json");
            int lenght = resultInputStream.available();
            byte[] buffer = new byte[lenght];
            resultInputStream.read(buffer);
            result = EncodingUtils.getString(buffer, "UTF-8");
            try {
                JSONObject resultObject = new JSONObject(result);
                city = resultObject.getString(stateName).split(",");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path, including parse and read failures.
            FileUtil.StreamUtil.close(resultInputStream);
        }
    }


    public void show() {
        if (mDialog != null) mDialog.show();
    }

    public void setLocationClickListener(OnLocationClickListener listener) {
        mListener = listener;
    }

    public static interface OnLocationClickListener {
        void onSure(String country, String state, String city);
    }


    /**
     * Wheel adapter over a plain String array. Each row is inflated from city_holo_layout, and the
     * text goes into its city_name view.
     */
    private class CityAdapter extends AbstractWheelTextAdapter {
        private String[] contentStrings;

        public void setContentStrings(String[] contentStrings) {
            this.contentStrings = contentStrings;
        }

        protected CityAdapter(Context context, String[] content) {
            super(context, R.layout.city_holo_layout, NO_RESOURCE);

            setItemTextResource(R.id.city_name);

            contentStrings = content;

        }


        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }


        @Override
        public int getItemsCount() {
            // A null array gives zero rows, so the wheel shows empty instead of failing.
            return contentStrings != null ? contentStrings.length : 0;
        }

        @Override
        protected CharSequence getItemText(int index) {
            // index must be below getItemsCount; the wheel asks only for positions in that range.
            return contentStrings[index];
        }


    }
}
