/*
 * Fetches a CPA app configuration for one encoded app id from a fixed endpoint, and turns the JSON
 * reply into a MyCpaAppModel that it stores as the result's data.
 */
package com.ng.ad.request;

import android.content.Context;

import com.ng.ad.model.MyCpaAppModel;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CpaAppConfRequest extends BaseRequest {

    private String encodedAppId;

    public CpaAppConfRequest(Context context, String encodedAppId) {
        this.context = context;
        this.encodedAppId = encodedAppId;
    }

    @Override
    public Result execute() {
        // The common parameters are built with an empty signing string, and only the encoded app
        // id is added on top.
        ArrayList<BasicNameValuePair> postParams = buildPostParams("");
        postParams.add(new BasicNameValuePair("downAppidEncode", encodedAppId));

        return handleResponse(new HttpClient2().post("http://203.0.113.200:80/api/cpaappconf.bin", postParams));
    }

    @Override
    public void processResult(JSONObject json, Result result) {
        result.data = MyCpaAppModel.fromJSON(json);
    }

}
