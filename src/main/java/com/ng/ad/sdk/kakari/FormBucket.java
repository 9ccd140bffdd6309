/*
 * Keeps one process-wide list of corner ad forms and persists it. getInstance creates the instance
 * and fills it from the app's private index file. save writes the count, then one FormResult per
 * form carrying the form's type in code and its id in message; load rebuilds each form from its
 * type, sets the id and lets the form read its own file. putForms, removeExpired, removeUnusable
 * and countValid run under lock, and each form saves, loads and deletes its own data files.
 */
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

public class FormBucket
{
  private static final String TAG = "Ttgg";
  
  /**
   * Created lazily by getInstance; that method is synchronized, so only one instance is built.
   */
  private static FormBucket instance = null;
  
  private ArrayList<FormElement> forms = new ArrayList();
  
  /**
   * Guards forms in the mutating and counting methods.
   */
  private Object lock = new Object();
  
  private FormBucket() {}
  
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
      catch (Exception e) {}
    }
    return instance;
  }
  
  /**
   * Ids compare case-insensitively, so "A1" and "a1" count as the same form.
   */
  private boolean containsForm(FormElement form)
  {
    Iterator<FormElement> iterator = this.forms.iterator();
    while (iterator.hasNext()) {
      if (iterator.next().id.equalsIgnoreCase(form.id)) {
        return true;
      }
    }
    return false;
  }
  
  private FormResult toRecord(FormElement form)
  {
    FormResult record = new FormResult();
    record.code = form.getType();
    record.message = form.id;
    return record;
  }
  
  /**
   * Swaps the list entry with the same id for the new form, keeping its position, and saves the
   * new form's file.
   */
  private void replaceForm(FormElement form)
  {
    ListIterator<FormElement> iterator = this.forms.listIterator();
    while (iterator.hasNext()) {
      if (iterator.next().id.equalsIgnoreCase(form.id))
      {
        iterator.set(form);
        form.saveToFile();
        return;
      }
    }
  }
  
  private final String getFileName()
  {
    return "MyKakariFormBucket.dat";
  }
  
  /**
   * Only forms with local resources are taken: a known id replaces the old entry in place and a
   * new id is appended. Returns true when at least one form saved its file and the index save then
   * succeeded. Returns false for null input, when no form saved, or when the index save fails.
   */
  public boolean putForms(ArrayList<FormElement> newForms)
  {
    if (newForms == null) {
      return false;
    }
    TtggLog.logDebug(TAG, "[MyFormBucket] putElements(), size=" + newForms.size());
    synchronized (this.lock)
    {
      boolean bool1 = false;
      for (FormElement form : newForms)
      {
        if (form.hasLocalResource())
        {
          if (containsForm(form)) {
            replaceForm(form);
          } else {
            this.forms.add(form);
          }
          try
          {
            form.saveToFile();
            if (!bool1) {
              bool1 = true;
            }
          }
          catch (Exception e)
          {
            e.printStackTrace();
            // A form whose file cannot be written is dropped so that the index does not list it.
            this.forms.remove(form);
          }
        }
      }
      try
      {
        save();
        return bool1;
      }
      catch (Exception e)
      {
        e.printStackTrace();
        return false;
      }
    }
  }
  
  /**
   * Walks from the end so that removing index i never shifts entries still to be visited: with
   * three forms and index 2 expired, indices 0 and 1 stay put. The index is saved only when
   * something was removed, and a failing save is printed, not thrown.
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
          catch (Exception e)
          {
            e.printStackTrace();
            return;
          }
        }
        FormElement form = this.forms.get(i);
        if (form.isExpired())
        {
          TtggLog.logDebug(TAG, "挂角广告过期....移除广告资源...formId : " + form.id);
          // The form's resources are deleted before it is dropped from the list.
          form.deleteResources();
          bool = true;
          this.forms.remove(i);
        }
        i--;
      }
    }
  }
  
  /**
   * Uses the same backward walk as removeExpired but drops forms whose local resources are gone.
   * An empty list returns at once without saving.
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
              catch (Exception e)
              {
                e.printStackTrace();
                return;
              }
            }
            FormElement form = this.forms.get(i);
            if (!form.hasLocalResource())
            {
              form.deleteResources();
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
   * Counts only forms that are unexpired and backed by local resources; other forms still in the
   * list are skipped.
   */
  public int countValid()
  {
    int i = 0;
    synchronized (this.lock)
    {
      Iterator<FormElement> iterator = this.forms.iterator();
      for (;;)
      {
        if (!iterator.hasNext()) {
          return i;
        }
        FormElement form = iterator.next();
        if ((!form.isExpired()) && (form.hasLocalResource())) {
          i++;
        }
      }
    }
  }
  
  /**
   * Considers only forms with local resources. The first becomes the choice, and each later one
   * replaces it unless the current choice isPreferredOver it: with A, B, C where A is preferred
   * over B but not over C, the result is C. Returns null when no form has resources.
   */
  public FormElement decideBannerForm()
  {
    FormElement chosen = null;
    for (FormElement candidate : this.forms)
    {
      if (candidate.hasLocalResource())
      {
        if (chosen == null)
        {
          chosen = candidate;
          continue;
        }
        if (!chosen.isPreferredOver(candidate)) {
          chosen = candidate;
        }
      }
    }
    TtggLog.logDebug(TAG, "[MyFormBucket]FmsDecideBannerFormByPriorityL exit ! return form:" + (chosen == null ? "null" : chosen.id));
    return chosen;
  }
  
  /**
   * Clears the list, then reads the index file. A missing or broken file leaves the list empty or
   * holding the forms read so far, and its exception leaves unchecked through sneakyThrow.
   */
  public void load() {
      try
      {
        this.forms.clear();
        try
        {
          String str = getFileName();
          FileInputStream fileIn = TtggConfig.getInstance().getAppContext().openFileInput(str);
          ObjectInputStream in = new ObjectInputStream(fileIn);
          int k = in.readInt();
          for (int i = 0; i < k; i++)
          {
            // Null entries, which save writes for non-serializable records, are skipped.
            FormResult record = (FormResult)in.readObject();
            if (record != null)
            {
              // A record whose type cannot be restored yields null and is skipped.
              FormElement form = restoreForm(record);
              if (form != null) {
                this.forms.add(form);
              }
            }
          }
          in.close();
          fileIn.close();
          return;
        }
        catch (FileNotFoundException e)
        {
          throw e;
        }
        catch (StreamCorruptedException e)
        {
          e.printStackTrace();
          throw e;
        }
        catch (IOException e)
        {
          e.printStackTrace();
          throw e;
        }
      }
      catch (Throwable e)
      {
        throw sneakyThrow(e);
      }
    }
  
  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
  
  private FormElement restoreForm(FormResult fr) {
	  if(fr != null){
	      // Builds the form from the stored type, then sets the stored id and has the form load
	      // its own saved data.
	      FormElement form = FormElement.createFromCache(fr.code);
	      if (form != null)
	      {
	      	form.setId(fr.message);
	      	form.loadFromFile();
	      }
	      return form;
	  }
	return null;	  
}

/**
 * Overwrites the private index file with the form count, then one record per form in list order. A
 * failure is printed and rethrown.
 */
public void save()
    throws IOException
  {
    String	str = getFileName();
    try
    {
      FileOutputStream fileOut = TtggConfig.getInstance().getAppContext().openFileOutput(str, 0);
      ObjectOutputStream out = new ObjectOutputStream(fileOut);
      out.writeInt(this.forms.size());
      for (int i = 0;; i++)
      {
        if (i >= this.forms.size())
        {
          out.flush();
          out.close();
          fileOut.close();
          return;
        }
        FormResult aFormResult = toRecord(this.forms.get(i));
        // A non-serializable record is written as null so that the number of entries still matches
        // the count written first.
        if ((aFormResult instanceof Serializable)) {
          out.writeObject(aFormResult);
        } else {
          out.writeObject(null);
        }
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
      throw e;
    }
  }
}
