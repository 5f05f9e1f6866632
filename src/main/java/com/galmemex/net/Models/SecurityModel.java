package com.galmemex.net.Models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** A security question from the backend's "data" list. */
public class SecurityModel {

    private String name;

    public SecurityModel(JSONObject object) throws JSONException {
        name = object.getString("name");
    }

    /** One model per object of the array. */
    public static ArrayList<SecurityModel> fromJson(JSONArray array) throws JSONException {
        ArrayList<SecurityModel> list = new ArrayList<SecurityModel>();
        for (int i = 0; i < array.length(); i++) {
            list.add(new SecurityModel(array.getJSONObject(i)));
        }
        return list;
    }

    /** The value under key of each object of the array. */
    public static ArrayList<String> keylist(JSONArray array, String key) throws JSONException {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i).getString(key));
        }
        return list;
    }
}
