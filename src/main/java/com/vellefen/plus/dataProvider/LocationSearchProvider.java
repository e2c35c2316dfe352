/*
 * Searches for venues near given coordinates through the Foursquare-backed call in VellefenPlusApi
 * and turns the JSON reply into WPLocation objects. The inherited one-argument doSearch only
 * throws, so callers must use the form that takes a latitude and a longitude. A request error goes
 * to loadSearchFail. A reply that cannot be parsed still ends in loadFinished with whatever venues
 * were converted before the failure.
 */
package com.vellefen.plus.dataProvider;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.utils.JsonUtil;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.WPLocation;
import com.vellefen.plus.model.jsonModel.FourSquareLocation;
import com.vellefen.plus.network.VellefenPlusApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationSearchProvider extends AbsSearchProvider<String> {

    public LocationSearchProvider(DataConsumer dataConsumer) {
        super(dataConsumer);
    }

    @Override
    @Deprecated
    public void doSearch(String key) {
        // Searching without coordinates is refused at runtime with the search_need_location
        // message.
        throw new UnsupportedOperationException(WApplication.getContext().getString(R.string.search_need_location));
    }


    public void doSearch(String key, double mLat, double mLon) {
        // The query and coordinates are sent with 20 as the result count.
        VellefenPlusApi.getFourSquareLocations(mLat, mLon, key, 20, new RequestListener<String>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(error);
                loadSearchFail(WApplication.getContext().getString(R.string.get_location_fail));
            }

            @Override
            public void onResponse(String response) {
                LogUtil.d(response);
                List<WPLocation> result = new ArrayList<>();
                try {
                    // The reply must have the shape {"response":{"venues":[...]}}. If either level
                    // is missing, the opt call yields null, and the next dereference throws inside
                    // the try.
                    JSONArray array = new JSONObject(response).optJSONObject("response").optJSONArray("venues");
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        WPLocation wpLocation = new WPLocation();
                        JSONObject locationJson = array.optJSONObject(i);
                        wpLocation.setName(locationJson.optString("name"));
                        wpLocation.setFourSquareId(locationJson.optString("id"));
                        // The nested "location" object is parsed again through JsonUtil into
                        // FourSquareLocation. It supplies the coordinates, an address description,
                        // the city and the country.
                        FourSquareLocation FSLocation = JsonUtil.getInstance()
                                .fromJson(locationJson.optJSONObject("location").toString(), FourSquareLocation.class);
                        wpLocation.setLat(FSLocation.getLat());
                        wpLocation.setLon(FSLocation.getLng());
                        wpLocation.setDescription(FSLocation.buildAddressDesc());
                        wpLocation.setCity(FSLocation.getCity());
                        wpLocation.setCountry(FSLocation.getCountry());
                        result.add(wpLocation);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block runs on both success and failure, so this path always
                    // reports code 10001, with an empty list if parsing failed at the start.
                    loadFinished(result, 10001);
                }

            }
        });
    }
}
