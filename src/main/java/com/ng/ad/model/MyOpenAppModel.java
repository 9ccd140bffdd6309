/*
 * Builds a model from a JSON object by reading id, appUid and runAppScore as strings. A null input
 * gives a null result, and optString does not throw for missing keys.
 */
package com.ng.ad.model;

import org.json.JSONObject;

public class MyOpenAppModel {

    public static MyOpenAppModel fromJSON(JSONObject jsonName) {
        MyOpenAppModel data = null;
        if (jsonName != null) {
            data = new MyOpenAppModel();
            try {
                data.id = jsonName.optString("id");
                data.appUid = jsonName.optString("appUid");
                data.runAppScore = jsonName.optString("runAppScore");

            } catch (Exception e) {
            }
        }
        return data;
    }

    public String id;
    public String appUid;
    public String runAppScore;
}
