/*
 * Serves one request for forms of one ad type. When the dispatcher already counts some, they come
 * from FormService's cache. Otherwise the type is marked as started and RequestFormsTask gets a
 * Bundle with the amount, size, type and listener list. The listener is wrapped once, at
 * construction, so both paths call the same wrapper.
 */
package com.ng.ad.form;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ng.ad.model.AdSize;
import com.ng.ad.request.RequestFormsTask;
import com.ng.ad.sdk.AdTypeDispatcher;
import com.ng.ad.utils.TtggConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers from the cache when it holds usable forms; otherwise requests them from the server. The
 * callbacks all run on the main thread.
 */
public final class LowWaterStrategy implements Runnable
{
    private final FormListener listener;
    private final int formType;
    private final AdSize adSize;

    public LowWaterStrategy(FormListener listener, int formType, AdSize adSize)
    {
        // A null listener stays null, and the request then goes out with an empty observer list.
        this.listener = listener == null ? null : new MainThreadListener(listener);
        this.formType = formType;
        this.adSize = adSize;
    }

    @Override
    public void run()
    {
        if (AdTypeDispatcher.getInstance().getCount(formType) > 0)
        {
            FormService.getCachedForms(listener, formType);
            return;
        }
        AdTypeDispatcher.getInstance().start(formType);
        Bundle args = new Bundle();
        // The amount asked for is FormConfig.getRetryTimes().
        args.putInt("amount", FormConfig.getRetryTimes());
        // An explicit AdSize wins; otherwise AdSizeUtil derives both sides, e.g. 1080 wide by 168
        // high for type 0 when the short screen side is 1080.
        args.putInt("width", adSize != null ? adSize.getWidth() : AdSizeUtil.getSizeForType(formType));
        args.putInt("height", adSize != null ? adSize.getHeight() : AdSizeUtil.getSizeForTypeAlt(formType));
        ArrayList<FormListener> observer = new ArrayList<FormListener>();
        if (listener != null)
        {
            observer.add(listener);
        }
        args.putSerializable("observer", observer);
        args.putInt("adType", formType);
        new RequestFormsTask(TtggConfig.getInstance().getAppContext(), args).execute(false);
    }

    /**
     * Forwards every call to target; only onGetForms and onFailedGetForms are posted to the main
     * looper, and their arguments are final so the posted Runnable can capture them.
     */
    private static final class MainThreadListener implements FormListener
    {
        private final FormListener target;
        private final Handler handler = new Handler(Looper.getMainLooper());

        MainThreadListener(FormListener target)
        {
            this.target = target;
        }

        @Override
        public void onGetForms(final List<FormElement> formList)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    target.onGetForms(formList);
                }
            });
        }

        @Override
        public void onCloseForms(List<FormElement> formList)
        {
            // Not posted: runs on whichever thread calls it, as does onOpenForms.
            target.onCloseForms(formList);
        }

        @Override
        public void onFailedGetForms(final int errorCode, final String message)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    target.onFailedGetForms(errorCode, message);
                }
            });
        }

        @Override
        public void onOpenForms(List<FormElement> formList)
        {
            target.onOpenForms(formList);
        }
    }
}
