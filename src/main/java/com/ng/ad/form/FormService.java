/*
 * Static entry point for forms and event reports. Requests first run an ExpiredStrategy for the
 * type and then a LowWaterStrategy that reports to the listener, both through StrategyRunner;
 * getCachedForms instead picks from the per-type form buckets. Events become FormLogRecords
 * through reportLog, which also starts a log commit. Clicks, impressions and closes first record
 * their end time through AppDataStore.
 */
package com.ng.ad.form;

import com.ng.ad.model.AdSize;
import com.ng.ad.sdk.focus.FocusFormBucket;
import com.ng.ad.sdk.privates.impl.CommiteLogListener;
import com.ng.ad.utils.AppDataStore;
import com.ng.ad.utils.ListUtils;
import com.ng.ad.utils.TtggConfig;
import com.ng.ad.utils.TtggLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class FormService
{
    public static void preloadForms(int formType)
    {
        StrategyRunner.run(new ExpiredStrategy(formType));
    }

    public static void commitLogs(int maxLogAge,  CommiteLogListener commiteLogListener)
    {
        StrategyRunner.run(new LogCommitStrategy(maxLogAge, commiteLogListener));
    }

    public static void getForms(FormListener formListener,int formType)
    {
        // Preloading runs before the request, for the same form type.
        preloadForms(formType);
        requestForms(formListener, formType, null);
    }

    public static void getFormsWithSize(FormListener formListener,int formType ,AdSize adSize)
    {
        preloadForms(formType);
        requestForms(formListener, formType, adSize);
    }

    //上报接口
    public static void reportEvent(String formId, int formType, String type, Date start, Date end, int opcode)
    {
        reportEventWithListener(formId, formType, type, start, end, opcode, null);
    }

    public static void reportEventWithListener(String formId, int formType, String type , Date start, Date end,  int opcode , CommiteLogListener commiteLogListener)
    {
        // Opcodes 0, 3, 5 and 6 only log; 9, 4 and 11 first store the end time for the form as
        // click, impression or close; any other opcode is ignored without logging.
        if(opcode == 0)
        {
            reportLog(formId, formType, type, start, end, commiteLogListener);
        }else if(opcode == 9)
        {
            recordClick(formId, formType, type, start, end, commiteLogListener);
        }else if(opcode == 4)
        {
            recordImpression(formId, formType, type, start, end, commiteLogListener);
        }else if(opcode == 6)
        {
            reportLog(formId, formType, type, start, end, commiteLogListener);
        }else if(opcode == 11)
        {
            recordClose(formId, formType, type, start, end, commiteLogListener);
        }else if(opcode == 3)
        {

            reportLog(formId, formType, type, start, end, commiteLogListener);
        }else if(opcode == 5)
        {
            reportLog(formId, formType, type, start, end, commiteLogListener);
        }
    }

    private static void reportLog(String formId, int formType, String type, Date start, Date end, CommiteLogListener commiteLogListener)
    {
        // 这里无论结果是否正常， 当前任务已经完成使命了
        FormLogRecord log = new FormLogRecord(formId, formType);
        log.setType(type);
        log.setStartTime(start);
        log.setEndTime(end);
        log.report();
        // Each report triggers a commit, using the client's cache duration as the maximum log age.
        commitLogs(FormConfig.getCacheDuration(), commiteLogListener);
    }

    public static void getCachedForms(FormListener formListener, int formType)
    {
        List<FormElement> forms = new ArrayList<>();
        // Types 0, 5 and 6 give at most one form from their bucket, type 3 a list by priority, and
        // other types give nothing.
        if(formType == 0) {
            FormElement form = com.ng.ad.sdk.banner.AdFormBucket.getInstance().decideBannerForm();
            if(form != null) {
                forms.add(form);
            }
        } else if(formType == 3) {
            forms.addAll(FocusFormBucket.getInstance().getFormsByPriority());
        } else if(formType == 6) {
            FormElement form = com.ng.ad.sdk.kakari.FormBucket.getInstance().decideBannerForm();
            if(form != null) {
                forms.add(form);
            }
        }else if(formType == 5) {
            FormElement form = com.ng.ad.sdk.natives.FormBucket.getInstance().decideBannerForm();
            if(form != null) {
                forms.add(form);
            }
        }

        if(!ListUtils.isEmpty(forms)){
            TtggLog.logDebug("MyFormService", "\u5e7f\u544a\u8d44\u6e90\u5b58\u5728\uff0c\u76f4\u63a5\u8fd4\u56de\u5e7f\u544a\u6570\u636e");
            synchronized(forms) {
                for (FormElement el : forms) {
                    // Each returned form is counted as shown and saved again before the listener
                    // sees it, so its stored showCount and sequence match the handout.
                    el.markShown();
                    el.saveToFile();
                }
                if(formListener != null) {
                    formListener.onGetForms(forms);
                }
            }
        }else{
            // An empty result only logs; the listener gets no callback, not even onFailedGetForms.
            TtggLog.logDebug("MyFormService", "\u5e7f\u544a\u8d44\u6e90\u4e0d\u5b58\u5728\uff01\uff01\uff01");
        }
    }

    public static void requestForms(FormListener formListener,int formType, AdSize adSize)
    {
        StrategyRunner.run(new LowWaterStrategy(formListener, formType, adSize));
    }

    private static void recordClick(String formId, int formType, String type, Date start, Date end, CommiteLogListener commiteLogListener)
    {
        // A null or empty id skips both the store and the log; end must not be null here, because
        // its time is read before reportLog.
        if((formId != null) && (formId.length() != 0))
        {
            AppDataStore.setCs(TtggConfig.getInstance().getAppContext(), formId, end.getTime());
            reportLog(formId, formType, type, start, end, commiteLogListener);
        }
    }

    private static void recordImpression(String formId, int formType, String type , Date start, Date end, CommiteLogListener commiteLogListener)
    {
        if((formId != null) && (formId.length() != 0))
        {
            AppDataStore.setOpenScreenCs(TtggConfig.getInstance().getAppContext(), formId, end.getTime());
            reportLog(formId, formType, type, start, end, commiteLogListener);
        }
    }

    private static void recordClose(String formId, int formType, String type , Date start, Date end, CommiteLogListener commiteLogListener)
    {
        if((formId != null) && (formId.length() != 0))
        {
            AppDataStore.setVideoCs(TtggConfig.getInstance().getAppContext(), formId, end.getTime());
            reportLog(formId, formType, type, start, end, commiteLogListener);
        }
    }


}
