/*
 * One serializable report entry with form id, form type, event type string, and start and end
 * time; report() hands it to the FormLogsCollector singleton, which keeps it on disk.
 */
package com.ng.ad.form;

import java.io.Serializable;
import java.util.Date;

public class FormLogRecord implements Serializable
{
    public String formId;
    public Date startTime;
    public Date endTime;
    public int formType;
    public String type = "banner";
    public boolean reported;

    public FormLogRecord(String formId, int formType)
    {
        this.formId = formId;
        this.formType = formType;
    }

    public boolean report()
    {
        FormLogsCollector collector = FormLogsCollector.getInstance();
        // Returns false when the collector is full or the add fails.
        return collector.addLog(this);
    }

    /**
     * A null date stands for now; setEndTime follows the same rule.
     */
    public void setStartTime(Date date)
    {
        if(date != null)
        {
            this.startTime = date;
        }else
        {
            this.startTime = new Date(System.currentTimeMillis());
        }

    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setEndTime(Date date)
    {
        if(date != null)
        {
            this.endTime = date;
        }else
        {
            this.endTime = new Date(System.currentTimeMillis());
        }

    }

}
