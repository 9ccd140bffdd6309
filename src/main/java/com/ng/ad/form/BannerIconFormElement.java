/*
 * Holds a form with two images, a banner and an icon, read from JSON by parseJson and fetched by
 * downloadIcon. downloadIcon writes the banner as JPEG to resource_<id>.dat and the icon as PNG to
 * resource_icon_<id>.dat in app-private storage. hasLocalResource counts the form usable only when
 * both URLs are set and both files exist. deleteResources removes both files together with the
 * serialized form file. Its type code 5 is the one both FormElement factories map back to this
 * class.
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

public class BannerIconFormElement extends FormElement
{
    /**
     * The condition compares a string literal with null, so TAG is "Ttgg".
     */
    private static final String TAG = ("Ttgg" != null) ? "Ttgg" : "MyFormElementImage";

    @Override
    protected void copyFrom(FormElement formElement)
    {
        super.copyFrom(formElement);
        // The cast requires the source to be a BannerIconFormElement; loadFromFile passes the
        // deserialized object, which must come from a file this class wrote.
        BannerIconFormElement imageFormElement = (BannerIconFormElement)formElement;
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
            // optString gives an empty string when bannerPicUrl is absent, which hasLocalResource
            // and saveBannerFile then treat as no banner.
            bannerUrl = object.optString("bannerPicUrl");
            succ = true;
        }

        return succ;
    }

    @Override
    public int getType()
    {
        return 5;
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
        if (bannerUrl != null && bannerUrl.length() > 0 && iconUrl != null && iconUrl.length() > 0) {
            File file = TtggConfig.getInstance().getAppContext().getFileStreamPath(getBannerFileName());
            boolean bannerIsFile = file.isFile();
            File file2 = TtggConfig.getInstance().getAppContext().getFileStreamPath(getIconFileName());
            boolean iconIsFile = file2.isFile();
            // True only when both files are present; one missing file makes the whole form
            // unusable.
            hasResource = !bannerIsFile || !iconIsFile?false:true;
        } else {
            hasResource = false;
        }
        return hasResource;
    }

    @Override
    public void deleteResources()
    {
        super.deleteResources();
        TtggConfig.getInstance().getAppContext().deleteFile(getFileName());
        TtggConfig.getInstance().getAppContext().deleteFile(getBannerFileName());
        TtggConfig.getInstance().getAppContext().deleteFile(getIconFileName());
    }

    @Override
    public boolean downloadIcon()
    {
        boolean suc = false;
        // With type 5 the base method skips its type-1 icon branch and returns true, so the result
        // comes from the two saves below.
        if (!super.downloadIcon()) {
            suc = false;
        } else {
            // Both saves run before the check, so the icon is still fetched when the banner fails;
            // the result is true only if both files were written.
            boolean isBannerOk = this.saveBannerFile();
            boolean isIconOk = this.saveIconFile();
            if (isBannerOk && isIconOk) {
                suc = true;
            } else {
                suc = false;
            }
        }
        return suc;
    }

    public final String getBannerFileName()
    {
        return "resource_"+getId()+".dat";
    }

    public String bannerUrl = "";

    private boolean saveBannerFile() {
        boolean suc = false;
        if(this.bannerUrl != null && this.bannerUrl.length() > 0) {
            TtggLog.logDebug(TAG, "[MyFormElementImage]loadResourceL() formId=" + this.getId() + " imageUrl=" + this.bannerUrl);
            Bitmap bitmap = BitmapUtils.fromUrl(this.bannerUrl);
            // A failed fetch or decode returns false without touching any earlier banner file.
            if(bitmap == null) {
                TtggLog.logDebug(TAG, "[MyFormElementImage]loadResourceL()  formId=" + this.getId() + " bitmap=null");
            } else {
                try {
                    FileOutputStream fout = TtggConfig.getInstance().getAppContext().openFileOutput(this.getBannerFileName(), Context.MODE_PRIVATE);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                    fout.flush();
                    fout.close();
                    suc = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    TtggLog.logError(TAG, "[MyFormElementImage]loadResourceL() formId=" + this.getId() + " failed:" + e);
                    suc = false;
                }
            }
        }
        return suc;
    }

    private boolean saveIconFile() {
        boolean suc = false;
        // A URL equal to the text "null" is skipped like an empty one and leaves the result false.
        if(this.iconUrl != null && this.iconUrl.length() > 0 && this.iconUrl.compareTo("null") != 0) {
            Bitmap bitmap = BitmapUtils.fromUrl(this.iconUrl);
            if(bitmap == null) {
                suc = false;
            } else {
                try {
                    FileOutputStream fout = TtggConfig.getInstance().getAppContext().openFileOutput(this.getIconFileName(), Context.MODE_PRIVATE);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                    fout.flush();
                    fout.close();
                    suc = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    suc = false;
                }
            }
        }
        return suc;
    }


}
