/*
 * A dialog with two linked wheels for choosing a region and then a city. onCreate fills a list of
 * Region objects from JSON through loadCityData. It turns that list into an array of region names
 * for the first wheel and a map from each region's index to its city names. On every region change
 * it rebuilds the city wheel from that map.
 */
package com.yixia.videoeditor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.views.ArrayWheelAdapter;
import com.yixia.videoeditor.views.OnWheelChangedListener;
import com.yixia.videoeditor.views.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectCityDialog extends Dialog {

    /**
     * Keys are positions in regions, which are also the item indices of the region wheel.
     */
    private Map<Integer, String[]> regionsMap;
    private ArrayList<Region> regions;

    public SelectCityDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public SelectCityDialog(Context context, int theme) {
        super(context, theme);
    }

    public SelectCityDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_ctiy_dialog);

        regions = new ArrayList<SelectCityDialog.Region>();
        regionsMap = new HashMap<Integer, String[]>();

        loadCityData(regions);

        String[] regionsArray = new String[regions.size()];
        // Region names and city arrays share index i, so the wheel index received in onChanged
        // maps directly to that region's cities.
        for (int i = 0; i < regions.size(); i++) {
            regionsArray[i] = regions.get(i).name;

            String[] cityArray = new String[regions.get(i).cities.size()];

            for (int j = 0; j < regions.get(i).cities.size(); j++) {
                cityArray[j] = regions.get(i).cities.get(j).name;
            }
            regionsMap.put(i, cityArray);

        }
        final WheelView regionsView = (WheelView) findViewById(R.id.country);
        final WheelView cityView = (WheelView) findViewById(R.id.city);
        regionsView.setVisibleItems(3);
        regionsView.setAdapter(new ArrayWheelAdapter<String>(regionsArray));
        regionsView.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				
				 // The city wheel is centred on its middle entry: 7 cities give index 3, and 4
				 // give index 2.
				 String[] cities = regionsMap.get(newValue);
	                cityView.setAdapter(new ArrayWheelAdapter<String>(cities));
	                cityView.setCurrentItem(cities.length / 2);
			}
		});
        // Set after the listener is attached so that, if this selection raises a change, the city
        // wheel is filled for it.
        regionsView.setCurrentItem(2);
    }

    /**
     * Expects an object with a region array whose entries may hold a name and a cities array of
     * objects with a name; absent names stay null. Any exception ends parsing and is swallowed,
     * keeping the regions already added.
     */
    private void loadCityData(ArrayList<Region> list) {
        try {

            String locaJsonString = "";
            JSONObject jsonObject = new JSONObject(locaJsonString);
            if (jsonObject.has("region")) {
                JSONArray jsonArray = jsonObject.getJSONArray("region");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    Region region = new Region();
                    if (jsonObject2.has("name")) {
                        region.name = jsonObject2.getString("name");
                    }
                    if (jsonObject2.has("cities")) {

                        JSONArray jsonArray2 = jsonObject2.getJSONArray("cities");
                        for (int j = 0; j < jsonArray2.length(); j++) {
                            JSONObject jsonObject3 = jsonArray2.getJSONObject(j);
                            City city = new City();
                            if (jsonObject3.has("name")) {
                                city.name = jsonObject3.getString("name");

                            }
                            region.cities.add(city);

                        }

                    }
                    list.add(region);
                }

            }

        } catch (Exception e) {

        }

    }

    /**
     * Non-static inner classes holding parsed data; onCreate reads their fields directly.
     */
    class Region {

        String name = null;

        ArrayList<City> cities = new ArrayList<City>();
    }

    class City {

        String name = null;

    }

}
