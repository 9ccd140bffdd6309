/*
 * Base type for one ad form. parseJson fills the shared fields from a server JSON object,
 * subclasses add their own URLs and files, and downloadIcon stores images in app-private files
 * whose names come from the form id. Each form is also serialized whole to the subclass file name
 * by saveToFile and read back by loadFromFile through copyFrom. Selection code uses isExpired,
 * hasLocalResource and isPreferredOver to rank forms, while markShown changes the counters that
 * ranking reads. The two factories map numeric type codes to subclasses.
 */
package com.ng.ad.form;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ng.ad.utils.BitmapUtils;
import com.ng.ad.utils.TtggConfig;
import com.ng.ad.utils.TtggLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.Date;

import org.json.JSONObject;

public abstract class FormElement implements Serializable
{
    /**
     * Server type codes 0, 3 and 4 all give an image form, 5 a banner-with-icon form and 6 a text
     * form; any other code, including 1 and 2, returns null.
     */
    public static FormElement createByType(int type)
    {
        FormElement formElement = null;
        switch (type)
        {
            case 0:
                formElement = new ImageFormElement();
                break;
            case 3:
                formElement = new ImageFormElement();
                break;
            case 4:
                formElement = new ImageFormElement();
                break;
            case 5:
                formElement = new BannerIconFormElement();
                break;
            case 6:
                formElement = new TextFormElement();
                break;
            default:
                break;
        }
        return formElement;
    }

    /**
     * Maps the values subclasses return from getType (0 image, 1 text, 2 web view, 5 banner with
     * icon), so a stored type can be turned back into an empty instance before loadFromFile; other
     * codes return null.
     */
    public static FormElement createFromCache(int type)
    {
        FormElement formElement = null;
        switch (type)
        {
            case 0:
                formElement = new ImageFormElement();
                break;
            case 1:
                formElement = new TextFormElement();
                break;
            case 2:
                formElement = new WebViewFormElement();
                break;
            case 5:
                formElement = new BannerIconFormElement();
                break;
            default:
                break;
        }
        return formElement;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public boolean parseJson(JSONObject object)
    {
        boolean succ = true;
        // A null object fails here; otherwise parsing reports success whatever fields are missing.
        if(null == object)
        {
            succ = false;
        }else
        {
            id = object.optString("id");
            // name, title and subtitle keep their defaults when the key is absent, while id and
            // clickEffect become an empty string through optString.
            if(object.has("name"))
            {
                name = object.optString("name");
            }
            if(object.has("title"))
            {
                title = object.optString("title");
            }
            if(object.has("subtitle"))
            {
                // summary and subtitle both take the subtitle value.
                summary = object.optString("subtitle");
                subtitle = object.optString("subtitle");
            }
            clickEffect = object.optString("clickEffect");
            try
            {
                packageName = object.optString("mcpaPackageName");
            }catch (Exception e)
            {

            }

            try
            {
                iconUrl = object.optString("iconUrl");
            }catch (Exception e)
            {

            }

            // Expiry counts from loadTime, which is set when the object is constructed; e.g. 3600
            // gives loadTime plus 3,600,000 ms. Zero, negative or missing keeps the default of 30
            // minutes after construction.
            int seconds = object.optInt("expireTime");
            if(seconds > 0)
            {
                expireTime = new Date(loadTime.getTime() + (seconds* 1000));
            }

            succ = true;
        }

        return succ;
    }

    protected void copyFrom(FormElement formElement)
    {
        id = formElement.id;
        name = formElement.name;
        title = formElement.title;
        summary = formElement.summary;
        subtitle = formElement.subtitle;
        clickEffect = formElement.clickEffect;
        packageName = formElement.packageName;
        iconUrl = formElement.iconUrl;
        startTime = formElement.startTime;
        loadTime = formElement.loadTime;
        expireTime = formElement.expireTime;
        showCount = formElement.showCount;
        sequence = formElement.sequence;
    }

    public abstract int getType();

    /**
     * Returns null for a null or empty name, a missing file or any read error, since all
     * exceptions are swallowed.
     */
    protected Bitmap loadBitmap(String fileName)
    {
        Bitmap bitmap = null;
        if((fileName != null) && (fileName.length() != 0))
        {
            try{
                FileInputStream fis = TtggConfig.getInstance().getAppContext().openFileInput(fileName);
                bitmap = BitmapFactory.decodeStream(fis);
                fis.close();
            }catch (Exception e)
            {

            }
        }
        return bitmap;
    }

    // Lower sequence, then earlier expiry day, then fewer shows wins; an unusable other element always loses.
    public boolean isPreferredOver(FormElement formElement)
    {
        boolean isPreferred = false;
        // The other element is ranked only if it has its files and has not expired; otherwise this
        // one wins at once.
        if(formElement.hasLocalResource() && (!formElement.isExpired()))
        {
            if(sequence < formElement.sequence)
            {
                isPreferred = true;
            }else if(sequence > formElement.sequence)
            {
                isPreferred = false;
            }else
            {
                // getDay() yields the day of the week, 0 for Sunday to 6 for Saturday, so two
                // expiries on the same weekday tie here even if they are days apart.
                if(expireTime.getDay() < formElement.expireTime.getDay())
                {
                    isPreferred = true;
                }else if(expireTime.getDay() > formElement.expireTime.getDay())
                {
                    isPreferred = false;
                }else
                {
                    if(showCount < formElement.showCount)
                    {
                        isPreferred = true;
                    }else if(showCount > formElement.showCount)
                    {
                        isPreferred = false;
                    }else
                    {
                        // A full tie also counts as preferred, so a.isPreferredOver(b) and
                        // b.isPreferredOver(a) can both be true.
                        isPreferred = true;
                    }
                }
            }
        }else
        {
            isPreferred = true;
        }

        return isPreferred;
    }

    public abstract String getFileName();

    public abstract boolean hasLocalResource();

    public void deleteResources()
    {
        // Only text forms (type 1) have their icon removed here; subclasses with other types
        // delete their own files.
        if(getType() == 1 && iconUrl != null && iconUrl.length() > 0 && iconUrl.compareTo("null") != 0)
        {
            TtggConfig.getInstance().getAppContext().deleteFile(getIconFileName());
        }
    }

    public boolean downloadIcon()
    {
        boolean succ = true;
        // For every type but 1 nothing is fetched and true is returned.
        if(getType() == 1 && iconUrl != null && iconUrl.length() > 0 && iconUrl.compareTo("null") != 0)
        {
            Bitmap bitmap = BitmapUtils.fromUrl(iconUrl);
            // A null bitmap is logged but leaves the result true; only an exception while writing
            // makes it false.
            if(bitmap == null)
            {
                TtggLog.logError("MyFormElement", "\u6302\u89d2\u5e7f\u544aicon\u56fe\u7247\u53d6\u5f97\u5931\u8d25");
            }else
            {
                try{
                    FileOutputStream fout = TtggConfig.getInstance().getAppContext().openFileOutput(getIconFileName(), Context.MODE_PRIVATE);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                    fout.flush();
                    fout.close();
                    TtggLog.logError("MyFormElement", "\u6302\u89d2\u5e7f\u544aicon\u56fe\u7247\u4e0b\u8f7d\u6210\u529f url \uff1a " + iconUrl);
                }catch (Exception e)
                {
                    e.printStackTrace();
                    TtggLog.logError("MyFormElement", "\u6302\u89d2\u5e7f\u544aicon\u56fe\u7247\u4e0b\u8f7d\u5931\u8d25 url \uff1a " + iconUrl);
                    succ = false;
                }
            }
        }

        return succ;
    }

    /**
     * Writes the whole object with Java serialization to getFileName(), replacing any earlier
     * file; failures are printed and otherwise ignored.
     */
    public void saveToFile()
    {
        String fileName = getFileName();
        try{
            FileOutputStream fileOutput = TtggConfig.getInstance().getAppContext().openFileOutput(fileName , Context.MODE_PRIVATE);
            ObjectOutputStream objectOutput = new ObjectOutputStream(fileOutput);
            objectOutput.writeObject(this);
            objectOutput.flush();
            objectOutput.close();
            fileOutput.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void loadFromFile()
    {
        String fileName = getFileName();

        Context context = TtggConfig.getInstance().getAppContext();
        try
        {
            FileInputStream fileInput = context.openFileInput(fileName);
            ObjectInputStream objectInput = new ObjectInputStream(fileInput);
            // The stored object must be the same subclass as this one, because each subclass
            // copyFrom casts to its own type; on a missing or damaged file the fields keep their
            // current values.
            copyFrom((FormElement)objectInput.readObject());
            objectInput.close();
            fileInput.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
    public void markShown()
    {
        // Called each time a form is handed out, so showCount and the new sequence feed the next
        // isPreferredOver ranking.
        showCount++;
        sequence = PersistentCounter.nextNumber();
    }

    public boolean isExpired()
    {
        Date curTime = new Date(System.currentTimeMillis());
        // A form whose expiry equals the current millisecond is not yet expired.
        return (curTime.getTime() > expireTime.getTime());
    }

    public String id = "";
    public String name = "";
    public String title;
    public String summary;
    public String subtitle = "";
    public String clickEffect = "";
    public String packageName = "";
    public String iconUrl = "";
    /**
     * These three dates are taken at construction; copyFrom replaces them with the stored ones.
     */
    public Date startTime = new Date(System.currentTimeMillis());
    public Date loadTime =  new Date(System.currentTimeMillis());
    public Date expireTime = new Date(System.currentTimeMillis() + 30*60*1000);
    public int showCount = 0;
    /**
     * Stays -1 until markShown first assigns a counter value.
     */
    public int sequence = -1;

    protected final String getIconFileName()
    {
        // Shared by the base icon logic and by the banner and text subclasses, so every icon uses
        // one name pattern per id.
        return "resource_icon_"+getId()+".dat";
    }

    public Bitmap loadIcon()
    {
        return loadBitmap(getIconFileName());
    }

    public int priority;
}
