/*
 * Image form with one banner picture. parseJson adds bannerPicUrl, downloadIcon saves the picture
 * as JPEG to resource_<id>.dat, and hasLocalResource reports whether that file exists.
 * deleteResources removes the picture and the serialized form file. Its type code is 0, although
 * createByType also builds it for server types 3 and 4.
 */
package com.ng.ad.form;

import android.content.Context;
import android.graphics.Bitmap;

import com.ng.ad.utils.BitmapUtils;
import com.ng.ad.utils.TtggConfig;
import com.ng.ad.utils.TtggLog;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class ImageFormElement extends FormElement
{
    private static final String TAG = ("Ttgg" != null) ? "Ttgg" : "MyFormElementImage";

    @Override
    protected void copyFrom(FormElement formElement)
    {
        super.copyFrom(formElement);
        // Requires the stored object to be an ImageFormElement.
        ImageFormElement imageFormElement = (ImageFormElement)formElement;
        bannerUrl = imageFormElement.bannerUrl;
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
            bannerUrl = object.optString("bannerPicUrl");
            succ = true;
        }

        return succ;
    }

    @Override
    public int getType()
    {
        return 0;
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
        // An empty or null bannerUrl counts as no resource.
        if(bannerUrl != null && bannerUrl.length() > 0)
        {
            File file = TtggConfig.getInstance().getAppContext().getFileStreamPath(getImageFileName());
            hasResource = file.isFile();
        }else
        {
            hasResource = false;
        }

        return hasResource;
    }

    @Override
    public void deleteResources()
    {
        super.deleteResources();
        TtggConfig.getInstance().getAppContext().deleteFile(getFileName());
        TtggConfig.getInstance().getAppContext().deleteFile(getImageFileName());
    }

    @Override
    public boolean downloadIcon()
    {
        boolean succ = false;
        // The base call does no icon work for type 0 and returns true, so success depends on the
        // banner; an empty bannerUrl or a null bitmap returns false.
        if(super.downloadIcon() && bannerUrl != null && bannerUrl.length() > 0)
        {
            TtggLog.logDebug(TAG, "[MyFormElementImage]loadResourceL() formId=" + getId() + " imageUrl=" + bannerUrl);
            Bitmap bitmap = BitmapUtils.fromUrl(bannerUrl);
            if(bitmap == null)
            {
                TtggLog.logDebug(TAG, "[MyFormElementImage]loadResourceL()  formId="+getId() + " bitmap=null");
            }else
            {
                try{
                    FileOutputStream fout = TtggConfig.getInstance().getAppContext().openFileOutput(getImageFileName(), Context.MODE_PRIVATE);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                    fout.flush();
                    fout.close();
                    succ = true;
                }catch (Exception e)
                {
                    e.printStackTrace();
                    TtggLog.logError(TAG, "[MyFormElementImage]loadResourceL() formId="+getId() + " failed:" + e);
                    succ = false;
                }
            }
        }

        return succ;
    }

    public final String getImageFileName()
    {
        // Same name pattern as the banner file in BannerIconFormElement, so image and banner forms
        // with the same id use the same file.
        return "resource_"+getId()+".dat";
    }

    public String bannerUrl = "";
}
