/*
 * Process-wide singleton cache of downloaded native ad forms, persisted to a private app file. The
 * file holds a count followed by one FormResult per form, carrying its type in code and its id in
 * message. On load, each form is rebuilt from its type, given its id, and then fills itself from
 * its own file. putElements merges new forms, removeExpired and removeInvalid prune them, and
 * countValid and decideBannerForm read them.
 */
package com.ng.ad.sdk.natives;

import android.content.Context;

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

public class FormBucket {
	private static final String TAG = "Ttgg";
	private ArrayList<FormElement> forms;
	/**
	 * Guards forms in putElements, removeExpired, removeInvalid and countValid.
	 */
	private Object lock;
	private static FormBucket instance = null;
	private FormBucket() {
		forms = new ArrayList<FormElement>();
		lock = new Object();
	}

	/**
	 * Returns null for null input or an unknown type; loadFromFile skips such entries.
	 */
	private FormElement toFormElement(FormResult formData) {
		if (formData != null) {
			FormElement element = FormElement.createFromCache(formData.code);
			if (element != null) {
				element.setId(formData.message);
				element.loadFromFile();
				return element;
			}
		}
		return null;
	}

	public final static synchronized FormBucket getInstance() {
		// A failed load is swallowed. The instance keeps whatever was read before the failure, or
		// nothing when the file does not exist.
		if (instance == null) {
			instance = new FormBucket();
			try {
				instance.loadFromFile();
			} catch (Exception e) {
				// do nothing
			}
		}
		return instance;
	}

	private boolean containsForm(FormElement aForm) {
		for (FormElement form : forms) {
			// Ids match case-insensitively, so "AB1" matches "ab1".
			if (form.id.equalsIgnoreCase(aForm.id)) {
				return true;
			}
		}
		return false;
	}
	private FormResult toFormData(FormElement form) {
		FormResult fd = new FormResult();
		fd.code = form.getType();
		fd.message = form.id;
		return fd;
	}
	private void replaceForm(FormElement aForm) {
		for (int i = 0; i < forms.size(); i++) {
			if (forms.get(i).id.equalsIgnoreCase(aForm.id)) {
				forms.set(i, aForm);
				aForm.saveToFile();
				break;
			}
		}
	}

	/**
	 * 将下载的广告资源信息存放在卡片广告数据实体中
	 * @param aFormList
	 * @return
	 */
	public boolean putElements(ArrayList<FormElement> aFormList) {
		if (aFormList != null) {
			TtggLog.logDebug(TAG, "[MyFormBucket] putElements(), size=" + aFormList.size());
			boolean changed = false;
			synchronized (lock) {
				// 将下载的广告资源信息存放在卡片广告数据实体存到缓存
				for (FormElement form : aFormList) {
					// Forms without local resources are skipped and never stored.
					if(!form.hasLocalResource()){
						continue;
					}
					if (containsForm(form)) {
						replaceForm(form);
					} else {
						forms.add(form);
					}
					try {
						form.saveToFile();
						if(changed != true){
							changed = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A form whose save fails is removed again, even if it replaced an
						// existing entry.
						forms.remove(form);
					}
				}
				try {
					// The index file is rewritten even when nothing changed. A write failure
					// returns false regardless of which forms were stored.
					saveToFile();
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				return changed;
			}
		}
		return false;
	}
	
	/**
	 * 检查广告是否失效
	 */
	public void removeExpired() {
		synchronized (lock) {
			boolean needSave = false;
			// Walking backwards means that removing index i does not shift entries not yet
			// visited.
			for (int i = forms.size() - 1; i >= 0; i--) {
				FormElement form = forms.get(i);
				if (form.isExpired()) {
					TtggLog.logDebug(TAG, "原生广告过期...." + "移除广告资源..." + "formId : " + form.id);
					form.deleteResources();
					forms.remove(i);
					needSave = true;
				}
			}
			if (needSave) {
				try {
					saveToFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 清除无效的卡片广告缓存资源
	 */
	public void removeInvalid() {
		synchronized (lock) {
			boolean needSave = false;
			// Same pruning as removeExpired, keyed on missing local resources; resources are
			// deleted before the entry is dropped.
			if (forms != null && forms.size() > 0) {
				for (int i = forms.size() - 1; i >= 0; i--) {
					FormElement aFormElement;
					aFormElement = forms.get(i);
					if (!aFormElement.hasLocalResource()) {
						aFormElement.deleteResources();
						forms.remove(i);
						needSave = true;
					}
				}
			}
			if (needSave) {
				try {
					saveToFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public int countValid() {
		int count = 0;
		synchronized (lock) {
			for (FormElement aForm : forms) {
				// A form counts only if it is both unexpired and backed by local resources.
				if (!aForm.isExpired() && aForm.hasLocalResource()) {
					count++;
				}
			}
		}
		return count;
	}
	
	/**
	 * 获取有效的可展示的卡片广告数据实体
	 * @return
	 */
	public FormElement decideBannerForm() {
		FormElement decidedBanner = null;
		// The first form with local resources becomes the candidate. Each later one replaces it
		// unless the candidate isPreferredOver it. Expiry is not checked, and an empty or
		// resource-less list returns null.
		for (FormElement aForm : forms) {
			if (aForm.hasLocalResource()) {
				if (decidedBanner == null) {
					decidedBanner = aForm;
					continue;
				}
				if (!decidedBanner.isPreferredOver(aForm))
					decidedBanner = aForm;
			}
		}
		TtggLog.logDebug(TAG, "[MyFormBucket]FmsDecideBannerFormByPriorityL exit ! return form:"
						+ (decidedBanner == null ? "null" : decidedBanner.id));
		return decidedBanner;
	}
	
	/**
	 * The cast to T is erased at runtime, so any Throwable, checked ones included, escapes without
	 * a throws clause; the return type lets callers write throw.
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable exception) throws T {
		throw (T)exception;
	}
	
	public void loadFromFile() {
		try {
			forms.clear();
			try {
				String fileName = getFileName();
				final FileInputStream fin = TtggConfig.getInstance().getAppContext().openFileInput(fileName);
				final ObjectInputStream ois = new ObjectInputStream(fin);
				// The count written by saveToFile says how many objects follow. Null entries are
				// read but skipped, so the loaded list can be shorter than the count.
				int size = ois.readInt();
				FormResult fd = null;
				for (int i = 0; i < size; i++) {
					fd = (FormResult) ois.readObject();
					if (fd != null) {
						FormElement form = toFormElement(fd);
						if (form != null) {
							forms.add(form);
						}
					}
				}
				ois.close();
				fin.close();
			} catch (final FileNotFoundException e) {
				throw e;
			} catch (final StreamCorruptedException e) {
				e.printStackTrace();
				throw e;
			} catch (final IOException e) {
				e.printStackTrace();
				throw e;
			}
		} catch (Throwable t) {
			// checked exceptions are passed on to the caller unchanged
			throw rethrowUnchecked(t);
		}
	}

	public void saveToFile() throws IOException{
		String fileName = getFileName();
		try {
			// MODE_PRIVATE replaces the previous file contents.
			final FileOutputStream fout = TtggConfig.getInstance().getAppContext().openFileOutput(fileName, Context.MODE_PRIVATE);
			final ObjectOutputStream oos = new ObjectOutputStream(fout);
			oos.writeInt(forms.size());
			for (int i = 0; i < forms.size(); i++) {
				FormResult fd = toFormData(forms.get(i));
				// Writing null for an entry keeps the object count equal to the size written
				// first, which loadFromFile relies on.
				if (fd instanceof Serializable) {
					oos.writeObject(fd);
				} else {
					oos.writeObject(null);
				}
			}
			oos.flush();
			oos.close();
			fout.close();
		} catch (final IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	private final String getFileName() {
		return "MyNativeFormBucket.dat";
	}
	
}
