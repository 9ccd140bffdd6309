package com.ng.ad.sdk.kakari;

import com.ng.ad.form.FormElement;
import com.ng.ad.form.FormResult;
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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * Process-wide cache of forms that have local resources. It is persisted to a private file as
 * (type, id) pairs, while each form saves its own data.
 */
public class FormBucket
{
  private static final String TAG = "Ttgg";
  
  private static FormBucket instance = null;
  
  private ArrayList<FormElement> forms = new ArrayList();
  
  private Object lock = new Object();
  
  private FormBucket() {}
  
  /**
   * Loads the file only on first access; later calls return the same instance.
   */
  public static final synchronized FormBucket getInstance()
  {
    if (instance == null)
    {
      instance = new FormBucket();
      try
      {
        instance.load();
      }
      // a missing or unreadable cache leaves the bucket empty
      catch (Exception localException) {}
    }
    return instance;
  }
  
  /**
   * Ids compare case-insensitively.
   */
  private boolean containsForm(FormElement paramFormElement)
  {
    Iterator localIterator = this.forms.iterator();
    while (localIterator.hasNext()) {
      if (((FormElement)localIterator.next()).id.equalsIgnoreCase(paramFormElement.id)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Only type and id go into the index. restoreForm rebuilds the rest from the form's own file.
   */
  private FormResult toRecord(FormElement paramFormElement)
  {
    FormResult localFormResult = new FormResult();
    localFormResult.code = paramFormElement.getType();
    localFormResult.message = paramFormElement.id;
    return localFormResult;
  }
  
  /**
   * Swaps the list entry with the same id for the new form, keeping its position, and saves the
   * new form's file.
   */
  private void replaceForm(FormElement paramFormElement)
  {
    ListIterator localIterator = this.forms.listIterator();
    while (localIterator.hasNext()) {
      if (((FormElement)localIterator.next()).id.equalsIgnoreCase(paramFormElement.id))
      {
        localIterator.set(paramFormElement);
        paramFormElement.saveToFile();
        return;
      }
    }
  }
  
  private final String getFileName()
  {
    return "MyKakariFormBucket.dat";
  }
  
  /**
   * Accepts only forms with local resources. Returns true when at least one form file saved and
   * the index saved. Returns false for null input or a failed index save. A newly added form whose
   * save fails is removed again.
   */
  public boolean putForms(ArrayList<FormElement> paramArrayList)
  {
    if (paramArrayList == null) {
      return false;
    }
    TtggLog.logDebug(TAG, "[MyFormBucket] putElements(), size=" + paramArrayList.size());
    synchronized (this.lock)
    {
      boolean bool1 = false;
      for (FormElement localFormElement : paramArrayList)
      {
        if (localFormElement.hasLocalResource())
        {
          if (containsForm(localFormElement)) {
            replaceForm(localFormElement);
          } else {
            this.forms.add(localFormElement);
          }
          try
          {
            localFormElement.saveToFile();
            if (!bool1) {
              bool1 = true;
            }
          }
          catch (Exception localException)
          {
            localException.printStackTrace();
            this.forms.remove(localFormElement);
          }
        }
      }
      try
      {
        save();
        return bool1;
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
        return false;
      }
    }
  }
  
  /**
   * Walks backwards so remove(i) never shifts entries not yet visited. The index is rewritten only
   * when something was removed, and save errors are swallowed.
   */
  public void removeExpired()
  {
    synchronized (this.lock)
    {
      boolean bool = false;
      int i = this.forms.size() - 1;
      for (;;)
      {
        if (i < 0)
        {
          if (!bool) {
            break;
          }
          try
          {
            save();
            return;
          }
          catch (Exception localException)
          {
            localException.printStackTrace();
            return;
          }
        }
        FormElement localFormElement = (FormElement)this.forms.get(i);
        if (localFormElement.isExpired())
        {
          TtggLog.logDebug(TAG, "挂角广告过期....移除广告资源...formId : " + localFormElement.id);
          localFormElement.deleteResources();
          bool = true;
          this.forms.remove(i);
        }
        i--;
      }
    }
  }
  
  /**
   * Same backward walk, dropping forms whose local resource is gone and deleting their files.
   */
  public void removeUnusable()
  {
    synchronized (this.lock)
    {
      boolean bool = false;
      if (this.forms != null)
      {
        int i = this.forms.size();
        if (i > 0)
        {
          i = this.forms.size() - 1;
          for (;;)
          {
            if (i < 0)
            {
              if (!bool) {
                break;
              }
              try
              {
                save();
                return;
              }
              catch (Exception localException)
              {
                localException.printStackTrace();
                return;
              }
            }
            FormElement localFormElement = (FormElement)this.forms.get(i);
            if (!localFormElement.hasLocalResource())
            {
              localFormElement.deleteResources();
              bool = true;
              this.forms.remove(i);
            }
            i--;
          }
        }
      }
    }
  }
  
  /**
   * Counts forms that are both unexpired and backed by a local resource.
   */
  public int countValid()
  {
    int i = 0;
    synchronized (this.lock)
    {
      Iterator localIterator = this.forms.iterator();
      for (;;)
      {
        if (!localIterator.hasNext()) {
          return i;
        }
        FormElement localFormElement = (FormElement)localIterator.next();
        if ((!localFormElement.isExpired()) && (localFormElement.hasLocalResource())) {
          i++;
        }
      }
    }
  }
  
  /**
   * Picks among forms with local resources and ignores expiry. A later form replaces the pick
   * whenever the pick is not preferred over it. Returns null when none qualifies.
   */
  public FormElement decideBannerForm()
  {
    FormElement localFormElement = null;
    for (FormElement localFormElement1 : this.forms)
    {
      if (localFormElement1.hasLocalResource())
      {
        if (localFormElement == null)
        {
          localFormElement = localFormElement1;
          continue;
        }
        if (!localFormElement.isPreferredOver(localFormElement1)) {
          localFormElement = localFormElement1;
        }
      }
    }
    TtggLog.logDebug(TAG, "[MyFormBucket]FmsDecideBannerFormByPriorityL exit ! return form:" + (localFormElement == null ? "null" : localFormElement.id));
    return localFormElement;
  }
  
  /**
   * Replaces the list with the file's entries, skipping null records and forms that cannot be
   * recreated. Any failure, including a missing file, is rethrown unchecked; getInstance ignores
   * it.
   */
  public void load() {
      try
      {
        this.forms.clear();
        try
        {
          String str = getFileName();
          FileInputStream localFileInputStream = TtggConfig.getInstance().getAppContext().openFileInput(str);
          ObjectInputStream localObjectInputStream = new ObjectInputStream(localFileInputStream);
          int k = localObjectInputStream.readInt();
          for (int i = 0; i < k; i++)
          {
            FormResult localFormResult = (FormResult)localObjectInputStream.readObject();
            if (localFormResult != null)
            {
              FormElement localFormElement = restoreForm(localFormResult);
              if (localFormElement != null) {
                this.forms.add(localFormElement);
              }
            }
          }
          localObjectInputStream.close();
          localFileInputStream.close();
          return;
        }
        catch (FileNotFoundException localFileNotFoundException)
        {
          throw localFileNotFoundException;
        }
        catch (StreamCorruptedException localStreamCorruptedException)
        {
          localStreamCorruptedException.printStackTrace();
          throw localStreamCorruptedException;
        }
        catch (IOException localIOException)
        {
          localIOException.printStackTrace();
          throw localIOException;
        }
      }
      catch (Throwable localThrowable)
      {
        throw sneakyThrow(localThrowable);
      }
    }
  
  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
  
  /**
   * code holds the form type and message holds the id, as written by toRecord.
   */
  private FormElement restoreForm(FormResult fr) {
	  if(fr != null){
	      FormElement localObject2 = FormElement.createFromCache(fr.code);
	      if (localObject2 != null)
	      {
	      	localObject2.setId(fr.message);
	      	localObject2.loadFromFile();
	      }
	      return localObject2;
	  }
	return null;	  
}

/**
 * Writes the count, then one record per form, or null when a record is not Serializable. load
 * reads the same layout. Mode 0 (MODE_PRIVATE) overwrites the file.
 */
public void save()
    throws IOException
  {
    String	str = getFileName();
    try
    {
      FileOutputStream localFileOutputStream = TtggConfig.getInstance().getAppContext().openFileOutput(str, 0);
      ObjectOutputStream localObjectOutputStream = new ObjectOutputStream(localFileOutputStream);
      localObjectOutputStream.writeInt(this.forms.size());
      for (int i = 0;; i++)
      {
        if (i >= this.forms.size())
        {
          localObjectOutputStream.flush();
          localObjectOutputStream.close();
          localFileOutputStream.close();
          return;
        }
        FormResult aFormResult = toRecord(this.forms.get(i));
        if ((aFormResult instanceof Serializable)) {
          localObjectOutputStream.writeObject(aFormResult);
        } else {
          localObjectOutputStream.writeObject(null);
        }
      }
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      throw localIOException;
    }
  }
}
