/*
 * Process-wide store of focus ad forms, kept in memory and indexed in a private file. getInstance
 * creates the instance and loads the index once, keeping whatever was read if loading fails. The
 * index holds a count followed by one FormResult per form, with the type in code and the id in
 * message; each form's own data is saved and loaded by FormElement. putForms and the remove
 * methods change the list under lock and then rewrite the index.
 */
package com.ng.ad.sdk.focus;

import android.content.Context;

import com.ng.ad.form.FormElement;
import com.ng.ad.form.FormResult;
import com.ng.ad.utils.ListUtils;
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
import java.util.List;

import lombok.SneakyThrows;

public class FocusFormBucket {
    private static final String TAG = "Ttgg";
    private static FocusFormBucket instance = null;
    /**
     * Guards elements in the changing and counting methods; loadFromFile and saveToFile take no
     * lock of their own.
     */
    private Object lock = new Object();
    private ArrayList<FormElement> elements = new ArrayList<FormElement>();

    private FocusFormBucket() {
    }

    /**
     * Rebuilds a form from an index entry: the type creates a cached element, the id is set, then
     * the element's own file is loaded. Returns null for a null entry or when creation gives null.
     */
    private FormElement restoreForm(FormResult storedForm) {
        FormElement result = null;
        if (storedForm != null) {
            result = FormElement.createFromCache(storedForm.code);
            if (result != null) {
                result.setId(storedForm.message);
                result.loadFromFile();
            } else {
                result = null;
            }
        }
        return result;
    }

    public static final synchronized FocusFormBucket getInstance() {
        if (instance == null) {
            instance = new FocusFormBucket();
            try {
                instance.loadFromFile();
            } catch (Exception e) {
            }
        }
        return instance;
    }

    /**
     * Ids are compared ignoring case, so ab and AB count as one form.
     */
    private boolean containsForm(FormElement adForm) {
        boolean result = false;
        for (FormElement element : elements)
            if (element.id.equalsIgnoreCase(adForm.id)) {
                result = true;
                break;
            }
        return result;
    }

    /**
     * Inverse of restoreForm: only the type and id are indexed.
     */
    private FormResult toStoredForm(FormElement adForm) {
        FormResult storedForm = new FormResult();
        storedForm.code = adForm.getType();
        storedForm.message = adForm.id;
        return storedForm;
    }

    /**
     * For an id already present, the new form takes the existing element's place in the list and
     * its form file is rewritten.
     */
    private void replaceForm(FormElement newForm) {
        for (int i = 0; i < elements.size(); i++)
            if (elements.get(i).id.equalsIgnoreCase(newForm.id)) {
                elements.set(i, newForm);
                newForm.saveToFile();
                break;
            }
    }

    private final String getFileName() {
        return "MyFocusFormBucket.dat";
    }


    /**
     * Skips forms without local resources. Returns true when at least one form file was saved and
     * the index write succeeded; a failed form save drops that form from the list. A null list
     * returns false and changes nothing.
     */
    public boolean putForms(ArrayList<FormElement> adForms) {
        boolean result = false;
        if (adForms == null) return result;
        TtggLog.logDebug(TAG, "[MyFormBucket] putElements(), size=" + adForms.size());
        synchronized (lock) {
            for (FormElement adForm : adForms) {
                if (!adForm.hasLocalResource())
                    continue;
                if (containsForm(adForm))
                    replaceForm(adForm);
                else
                    elements.add(adForm);
                try {
                    adForm.saveToFile();
                    if (!result)
                        result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    elements.remove(adForm);
                    continue;
                }
            }
            // The index is rewritten even when every form was skipped.
            try {
                saveToFile();
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /**
     * Walks backwards so removing index i does not shift elements not yet visited. Expired forms
     * lose their resources, and the index is rewritten only if something was removed.
     */
    public void removeExpired() {
        synchronized (lock) {
            boolean result = false;
            for (int i = elements.size() - 1; i >= 0; i--) {
                FormElement element = elements.get(i);
                if (element.isExpired()) {
                    TtggLog.logDebug(TAG, "焦点图广告过期....移除广告资源...formId : " + element.id);
                    element.deleteResources();
                    elements.remove(i);
                    result = true;
                }
            }
            if (result)
                try {
                    saveToFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Uses the same backward walk as removeExpired, dropping forms whose local resources are gone.
     */
    public void removeInvalid() {
        synchronized (lock) {
            boolean result = false;
            if (elements != null && elements.size() > 0)
                for (int i = elements.size() - 1; i >= 0; i--) {
                    FormElement element = elements.get(i);
                    if (!element.hasLocalResource()) {
                        element.deleteResources();
                        elements.remove(i);
                        result = true;
                    }
                }
            if (result)
                try {
                    saveToFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Counts forms that are both unexpired and have local resources; nothing is removed.
     */
    public int countValid() {
        synchronized (lock) {
            int count = 0;
            for (FormElement element : elements)
                if (!element.isExpired() && element.hasLocalResource())
                    count++;
            return count;
        }
    }

    /**
     * Returns null for an empty store. Otherwise it drops forms lacking local resources, iterating
     * a copy so removal is safe, and returns the live list itself in stored order; that list can
     * be empty after pruning.
     */
    public List<FormElement> getFormsByPriority() {
        List<FormElement> forms;
        if (ListUtils.isEmpty(elements)) {
            forms = null;
        } else {
            synchronized (lock) {
                ArrayList<FormElement> adForms = new ArrayList<FormElement>();
                adForms.addAll(elements);
                FormElement adForm = null;
                for (int i = 0; i < adForms.size(); i++) {
                    adForm = adForms.get(i);
                    if (!adForm.hasLocalResource()) {
                        elements.remove(adForm);
                        //noinspection ContinueStatement
                        continue;
                    }
                    TtggLog.logDebug(TAG, "[MyFormBucket]FmsDecideFocusFormByPriorityL exit ! return form:" + (adForm == null ? "null" : adForm.id));
                }
            }
            forms = elements;
        }
        return forms;
    }

    /**
     * SneakyThrows lets the checked IO and class exceptions escape without a throws clause;
     * getInstance catches them.
     */
    @SneakyThrows
    public void loadFromFile() {
        // The list is cleared first, so a read that fails midway leaves only the forms read so
        // far.
        elements.clear();
        try {
            String fileName = getFileName();
            int size = 0;
            FormResult result = null;
            Context context = TtggConfig.getInstance().getAppContext();
            FileInputStream fis = context.openFileInput(fileName);
            ObjectInputStream ois = new ObjectInputStream(fis);
            // The leading int is the entry count written by saveToFile; null entries and forms
            // that cannot be restored are skipped.
            for (size = ois.readInt(); size > 0; size--) {
                result = (FormResult) ois.readObject();
                if (result != null) {
                    FormElement formElement = restoreForm(result);
                    if (formElement != null)
                        elements.add(formElement);
                }

            }
            ois.close();
            fis.close();
        } catch (FileNotFoundException e) {
            throw e;
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    public void saveToFile() throws IOException {
        String fileName = getFileName();
        try {
            Context context = TtggConfig.getInstance().getAppContext();
            // MODE_PRIVATE replaces the previous index rather than appending to it.
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            int n = elements.size();
            oos.writeInt(n);
            for (int i = 0; i < n; i++) {
                FormResult storedForm = toStoredForm(elements.get(i));
                if (storedForm instanceof Serializable) {
                    oos.writeObject(storedForm);
                } else {
                    oos.writeObject(null);
                }
            }
            oos.flush();
            oos.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }
}
