/*
 * Web page form: parseJson reads webviewUrl, and getUrlWithParams builds the address to open. It
 * needs no downloaded file, so hasLocalResource is true, and with type 2 the base class does no
 * icon work. createFromCache builds it for type 2; createByType never does.
 */
package com.ng.ad.form;

import com.ng.ad.request.BaseRequest;
import com.ng.ad.utils.TtggConfig;

import org.json.JSONObject;

public class WebViewFormElement extends FormElement
{
    @Override
    protected void copyFrom(FormElement formElement)
    {
        super.copyFrom(formElement);
        WebViewFormElement myd = (WebViewFormElement)formElement;
        webUrl = myd.webUrl;
    }

    @Override
    public boolean parseJson(JSONObject object)
    {
        boolean succ = true;

        if(!super.parseJson(object))
        {
            succ = false;
        }else
        {
            webUrl = object.optString("webviewUrl");
            succ = true;
        }

        return succ;
    }

    @Override
    public int getType()
    {
        return 2;
    }

    @Override
    public String getFileName()
    {
        return "form_" + getId() + ".dat";
    }

    @Override
    public boolean hasLocalResource()
    {
        return true;
    }

    @Override
    public void deleteResources()
    {
        super.deleteResources();
        TtggConfig.getInstance().getAppContext().deleteFile(getFileName());
    }

    @Override
    public boolean downloadIcon()
    {
        return super.downloadIcon();
    }

    public String getUrlWithParams()
    {
        String fullUrl = this.webUrl;
        // The result is webUrl, then "?", then the query from BaseRequest.buildParams; e.g. "page"
        // becomes "page?" followed by those parameters.
        fullUrl = fullUrl + "?";
        String param = BaseRequest.buildParams(TtggConfig.getInstance().getAppContext(),null);
        fullUrl = fullUrl + param;
        return fullUrl;
    }

    private String webUrl = "";
}
