/*
 * Text form whose only file besides the serialized form is the optional icon. Its type code 1
 * makes the base class download and delete that icon as resource_icon_<id>.dat, so this class only
 * adds the form file to deleteResources and the icon check to hasLocalResource.
 */
package com.ng.ad.form;

import com.ng.ad.utils.TtggConfig;
import com.ng.ad.utils.TtggLog;

import java.io.File;

import org.json.JSONObject;

public class TextFormElement extends FormElement
{
    private static final String TAG = ("Ttgg" != null) ? "Ttgg" : "MyFormElementText";

    @Override
    protected void copyFrom(FormElement formElement)
    {
        super.copyFrom(formElement);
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
            TtggLog.logDebug(TAG, "[MyFormElementText] parserL() ,formId:" + id + " name:" + name);
            TtggLog.logDebug(TAG, "[MyFormElementText] parserL() subtitle= " + subtitle + " iconUrl="+ iconUrl);
            succ = true;
        }

        return succ;
    }

    @Override
    public int getType()
    {
        return 1;
    }

    @Override
    public String getFileName()
    {
        return "form_" + getId() + ".dat";
    }

    @Override
    public boolean hasLocalResource()
    {
        boolean hasResource = true;
        // Without an iconUrl the form needs no file and counts as ready; with one, the icon file
        // must exist.
        if((iconUrl != null) && (iconUrl.length() > 0))
        {
            File file = TtggConfig.getInstance().getAppContext().getFileStreamPath(getResourceFileName());
            hasResource = file.isFile();
        }else
        {
            hasResource = true;
        }

        return hasResource;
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

    public final String getResourceFileName()
    {
        return getIconFileName();
    }
}
