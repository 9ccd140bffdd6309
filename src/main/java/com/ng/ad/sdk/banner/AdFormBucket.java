/*
 * Keeps the process-wide list of cached banner forms and persists it as an index file of
 * type-and-id records, while each form stores its own data through saveToFile and loadFromFile.
 * getInstance creates the single instance and loads the index on first use. putForms,
 * removeExpired and removeUnavailable change the list under a shared lock and rewrite the index.
 * decideBannerForm and countAvailable choose from the list for display.
 */
package com.ng.ad.sdk.banner;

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
import java.util.Iterator;
import java.util.ListIterator;

public class AdFormBucket {
    private static final String TAG = "Ttgg";

    /**
     * Order matters here: decideBannerForm breaks preference ties by position, and save writes the
     * records in this order.
     */
    private ArrayList<FormElement> forms = new ArrayList<FormElement>();

    /**
     * Guards forms for the methods that change it and for countAvailable.
     */
    private Object lock = new Object();

    private static AdFormBucket instance = null;

    /**
     * 恢复form
     */
    private FormElement restoreForm(FormResult r) {
        // r.code holds the form type and r.message the id, matching what toRecord writes. A null
        // form from createFromCache drops the entry on load.
        if (r != null) {
            FormElement form = FormElement.createFromCache(r.code);
            if (form != null) {
                form.setId(r.message);
                form.loadFromFile();
                return form;
            }

        }
        return null;
    }

    public static final synchronized AdFormBucket getInstance() {
        if (instance == null) {
            instance = new AdFormBucket();

            // Load failures, including a missing file on first run, are swallowed, leaving forms
            // with whatever was read before the failure.
            try {
                instance.load();
            } catch (Exception e) {
            }
        }
        return instance;
    }

    private AdFormBucket() {
    }

    /**
     * 是否包含某个参数的广告
     */
    private boolean containsForm(FormElement form) {
        Iterator<FormElement> iterator = this.forms.iterator();
        FormElement current;
        // Ids match case-insensitively, so "A1" and "a1" count as the same form.
        do {
            if (!iterator.hasNext()) {
                return false;
            }
            current = iterator.next();
        } while (!current.id.equalsIgnoreCase(form.id));
        return true;
    }

    /**
     * form转成record
     */
    private FormResult toRecord(FormElement aForm) {
        FormResult record = new FormResult();
        record.code = aForm.getType();
        record.message = aForm.id;
        return record;
    }

    /**
     * Puts the incoming form in place of the earlier object with the same id and rewrites its file.
     */
    private void replaceForm(FormElement form) {
        ListIterator<FormElement> iterator = this.forms.listIterator();
        while (iterator.hasNext()) {
            FormElement current = iterator.next();
            if (current.id.equalsIgnoreCase(form.id)) {
                // Replacing through the iterator keeps the old entry's position in the list.
                iterator.set(form);
                form.saveToFile();
                break;
            }
        }
    }

    private final String getFileName() {
        return  "MyBannerFormBucket.dat";
    }

    /**
     *  缓存有本地资源的广告
     */
    public boolean putForms(ArrayList<FormElement> aForms) {
        boolean flag = false;
        if (aForms != null) {
            TtggLog.logDebug(TAG, new StringBuilder().append("[MyFormBucket] putElements(), size=").append(aForms.size()).toString());
            synchronized (this.lock) {
                Iterator<FormElement> iterator = aForms.iterator();
                while (iterator.hasNext()) {
                    FormElement form = iterator.next();
                    // Forms without a local resource are ignored entirely.
                    if (form.hasLocalResource()) {
                        if (containsForm(form))
                            replaceForm(form);
                        else
                            this.forms.add(form);
                        // flag becomes true once any form saves, and a form whose save throws is
                        // removed from the list again. For example, three forms, one without a
                        // resource and one that fails to save, leave one form added and return
                        // true.
                        try {
                            form.saveToFile();
                            if (!flag)
                                flag = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            this.forms.remove(form);
                        }
                    }
                }

                try {
                    // The index is rewritten even when nothing was added. A failed write makes the
                    // method return false, as does a null list.
                    save();
                    return flag;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public void removeExpired() {
        synchronized (this.lock) {
            boolean bNeedSave = false;
            if (!ListUtils.isEmpty(this.forms)) {
                ArrayList<FormElement> form_list = new ArrayList<FormElement>();
                form_list.addAll(this.forms);
                int size = form_list.size();
                // Walking backwards over a snapshot keeps index i valid in forms, because each
                // removal only shifts later entries, which have already been visited.
                for (int i = size - 1; i >= 0; i--) {
                    FormElement form = form_list.get(i);
                    if (form.isExpired()) {
                    	TtggLog.logDebug(TAG, "banner广告过期....移除广告资源...formId : "+ form.id);
                        // deleteResources runs before removal, so the form's files go with its
                        // entry.
                        form.deleteResources();
                        this.forms.remove(i);
                        bNeedSave = true;
                    }

                }
                form_list.clear();
            }

            if (bNeedSave)
                try {
                    save();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

    }

    public void removeUnavailable() {
        synchronized (this.lock) {
            boolean bNeedSave = false;
            if (!ListUtils.isEmpty(this.forms)) {
                ArrayList<FormElement> arrayList = new ArrayList<FormElement>();
                arrayList.addAll(this.forms);
                int i = arrayList.size();
                // Uses the same backward removal as removeExpired, here dropping forms whose local
                // resource is gone.
                for (int j = i - 1; j >= 0; j--) {
                    FormElement form = arrayList.get(j);
                    if (!(form.hasLocalResource())) {
                        form.deleteResources();
                        this.forms.remove(j);
                        bNeedSave = true;
                    }
                }
                arrayList.clear();
            }

            if (bNeedSave)
                try {
                    save();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    public int countAvailable() {
        synchronized (this.lock) {
            int i = 0;
            Iterator<FormElement> iterator = this.forms.iterator();
            while (true) {
                if (!iterator.hasNext())
                    return i;
                FormElement form = iterator
                        .next();
                // Expired forms are skipped even when their resources are still present.
                if (form.isExpired())
                    continue;
                if (form.hasLocalResource()) {
                    i++;
                }
            }
        }
    }

    /**
     * 获取优先级最高的广告
     */
    public FormElement decideBannerForm() {
        // Only forms with local resources compete, and expired ones are included. A candidate
        // replaces the current choice whenever chosen.isPreferredOver(candidate) is false, so
        // between two forms the later one wins unless the earlier is reported as preferred.
        // Returns null when no form qualifies.
        FormElement chosen = null;
        Iterator<FormElement> iterator = this.forms.iterator();
        while (iterator.hasNext()) {
            FormElement candidate = iterator.next();
            if (candidate.hasLocalResource()) {
                if (chosen == null) {
                    chosen = candidate;
                } else if (!chosen.isPreferredOver(candidate))
                    chosen = candidate;
            }
        }
        TtggLog.logDebug(TAG, new StringBuilder().append("[MyFormBucket]FmsDecideBannerFormByPriorityL exit ! return form:").append(chosen == null ? "null" : chosen.id).toString());
        return chosen;
    }

    /**
     * 加载广告数据
     */
    public void load() {
        try {
            // The list is cleared first, so a load never mixes old entries with new ones.
            this.forms.clear();

            try {
                String filename = getFileName();
                FileInputStream file = TtggConfig.getInstance().getAppContext()
                        .openFileInput(filename);
                ObjectInputStream in = new ObjectInputStream(file);
                // The count written by save comes first, followed by that many records. Null
                // records, which save writes for non-serializable entries, are skipped.
                int i = in.readInt();
                for (int j = 0; j < i; j++) {
                    FormResult r = (FormResult) in.readObject();
                    if (r != null) {
                        FormElement form = restoreForm(r);
                        if (form != null)
                            this.forms.add(form);
                    }
                }
                in.close();
                file.close();
            } catch (FileNotFoundException e) {
                // A missing file, as before the first save, is rethrown without logging, while
                // corrupt or unreadable data is logged and then rethrown.
                throw e;
            } catch (StreamCorruptedException exception) {
                exception.printStackTrace();
                throw exception;
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        } catch (Throwable t) {
            // Rethrowing here leaves it to getInstance to ignore failures, while direct callers of
            // load see the original exception.
            throw sneakyThrow(t);
        }
    }

    /**
     * 保存缓存广告
     * @throws IOException
     */
    public void save() throws IOException {

        String filename = getFileName();
        try {
            int index;
            // MODE_PRIVATE overwrites any earlier index file in the app's private storage.
            FileOutputStream file = TtggConfig.getInstance().getAppContext()
                    .openFileOutput(filename, Context.MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(file);

            out.writeInt(this.forms.size());
            for (index = 0; index < this.forms.size(); ++index) {
                FormResult fr = toRecord(this.forms.get(index));
                if (fr instanceof Serializable)
                    out.writeObject(fr);
                else {
                    out.writeObject(null);
                }
            }
            out.flush();
            out.close();
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * 原样抛出异常，无需声明受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast to T is erased, so nothing is checked at runtime and t is thrown as it is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) t;
    }
}
