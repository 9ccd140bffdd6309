/*
 * Fetches the open-app configuration for one encoded app id from a fixed endpoint, and turns the
 * JSON reply into a MyOpenAppModel that it stores as the result's data.
 */
package com.ng.ad.request;

import android.content.Context;

import com.ng.ad.model.MyOpenAppModel;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class OpenAppConfRequest extends BaseRequest {

    private String encodedAppId;

    public OpenAppConfRequest(Context context, String encodedAppId) {
        this.context = context;
        this.encodedAppId = encodedAppId;
    }

    @Override
    public Result execute() {
        // The common parameters get an empty signing string, so the encoded app id is the only
        // value added for this request.
        ArrayList<BasicNameValuePair> postParams = buildPostParams("");
        postParams.add(new BasicNameValuePair("downAppidEncode", encodedAppId));

        return handleResponse(new HttpClient2().post("http://203.0.113.200:80/api/mopenappconf.bin", postParams));
    }

    @Override
    public void processResult(JSONObject json, Result result) {
        result.data = MyOpenAppModel.fromJSON(json);
    }

}
