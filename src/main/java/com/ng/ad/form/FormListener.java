/*
 * Callback for form requests: forms delivered, opened or closed, or a failure with a code and
 * message.
 */
package com.ng.ad.form;

import java.util.List;

public interface FormListener
{
    void onGetForms(List<FormElement> formList);

    void onCloseForms(List<FormElement> formList);

    void onFailedGetForms(int errorCode, String message);

    void onOpenForms(List<FormElement> formList);
}
