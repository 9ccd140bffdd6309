/*
 * Keeps pending form log records in one in-memory list mirrored to the private file
 * MyFormLogs.dat. The singleton loads the file when first created, and each addLog or removeOldest
 * rewrites the whole file under the lock, so disk matches memory after every change. The file
 * holds an int count followed by that many serialized records, written by saveLogs and read back
 * in the same order by loadLogs. Records stay in insertion order, so index 0 is the oldest.
 */
package com.ng.ad.form;

import android.content.Context;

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

public class FormLogsCollector
{
    private static final String TAG = "Ttgg";

    /**
     * A load failure leaves the list empty or partly filled and does not stop construction.
     */
    private FormLogsCollector()
    {
        try
        {
            loadLogs();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so that concurrent first calls create one instance.
     */
    public static final synchronized FormLogsCollector getInstance()
    {
        if(instance == null)
        {
            instance = new FormLogsCollector();
        }

        return instance;
    }

    private final String getLogFileName()
    {
        return "MyFormLogs.dat";
    }

    public void removeOldest(int recordNumber)
    {
        synchronized (lock)
        {
            if(logs.size() > 0 && recordNumber > 0)
            {
                // Example: with 10 logs, 3 removes index 0 three times and leaves 7; 15 is capped
                // at 10 and clears the list.
                recordNumber = Math.min(logs.size(), recordNumber);
                TtggLog.logDebug(TAG, "[MyFormLogsCollector] remove(),recordNumber= "+recordNumber);
                if(recordNumber != logs.size())
                {
                    while(recordNumber > 0)
                    {
                        logs.remove(0);
                        recordNumber --;
                    }
                }else
                {
                    logs.clear();
                }


                //完成后重新进行存储
                try
                {
                    saveLogs();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                TtggLog.logDebug(TAG, "[MyFormLogsCollector] remove(),left number= "+logs.size());
            }
        }
    }

    public boolean addLog(FormLogRecord record)
    {
        boolean success = false;
        synchronized (lock)
        {
            // At 50 records (getMaxLogCount) new records are refused and false is returned until
            // removeOldest frees room.
            if(logs.size() < FormConfig.getMaxLogCount())
            {
                // record.startTime must be set, since this line reads its time; the report path
                // sets it through setStartTime.
                TtggLog.logDebug(TAG, "[MyFormLogsCollector] add() report id= " + record.formId + "startTime:" + record.startTime.getTime());
                if(logs.add(record))
                {
                    try
                    {
                        saveLogs();
                        TtggLog.logDebug(TAG, "[MyFormLogsCollector] add() success, number ="+logs.size());
                        success = true;
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        return success;
    }

    /**
     * Returns the live list, not a copy, and reads it without the lock.
     */
    public ArrayList<FormLogRecord> getLogs()
    {
        return logs;
    }

    public int getLogCount()
    {
        return logs.size();
    }

    public void loadLogs() throws ClassNotFoundException
    {
        // Clearing first means a missing file, silently ignored below, yields an empty list, and a
        // read that fails midway keeps only the records read before the error.
        logs.clear();
        try
        {
            String fileName = getLogFileName();
            FileInputStream fileInput = TtggConfig.getInstance().getAppContext().openFileInput(fileName);
            ObjectInputStream objectInput = new ObjectInputStream(fileInput);
            int count = objectInput.readInt();
            for(int i=0; i<count; i++)
            {
                logs.add((FormLogRecord) objectInput.readObject());
            }
            objectInput.close();
            fileInput.close();
        } catch (FileNotFoundException e) {
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the file on each call; callers in this class hold the lock, so the list does not
     * change while it is written.
     */
    public void saveLogs()
    {
        String fileName = getLogFileName();
        try{
            FileOutputStream fileOutput = TtggConfig.getInstance().getAppContext().openFileOutput(fileName , Context.MODE_PRIVATE);
            ObjectOutputStream objectOutput = new ObjectOutputStream(fileOutput);
            objectOutput.writeInt(logs.size());
            for(int i=0; i<logs.size(); i++)
            {
                if(logs.get(i) instanceof Serializable)
                {
                    objectOutput.writeObject(logs.get(i));
                }else
                {
                    objectOutput.writeObject(null);
                }
            }
            objectOutput.flush();
            objectOutput.close();
            fileOutput.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private static FormLogsCollector instance = null;

    private ArrayList<FormLogRecord> logs = new ArrayList<FormLogRecord>();

    private Object lock = new Object();
}
