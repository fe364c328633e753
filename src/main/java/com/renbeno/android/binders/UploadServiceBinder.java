/*
 * Binder handed to clients of the upload service, exposing that service and a settable adapter
 * slot so list views can be refreshed through one shared object.
 */
package com.renbeno.android.binders;

import android.os.Binder;
import android.util.Log;

import com.renbeno.android.McdUploadService;
import com.renbeno.android.adapter.UploadAdapter;

public class UploadServiceBinder extends Binder {

    private McdUploadService service;
    private UploadAdapter adapter;

    public UploadServiceBinder(McdUploadService service)
    {
        this.service = service;
    }

    @SuppressWarnings("PMD")
    public McdUploadService getService() {
        return service;
    }

    @SuppressWarnings("PMD")
    public UploadAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(UploadAdapter adapter) {
        this.adapter = adapter;
    }

    public void notifyAdapterChange()
    {
        // The adapter is attached later through setAdapter and may be missing, so a null one only
        // logs an error.
        if(adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
        else
        {
            Log.e("MCD - UploadServiceBinder", "Adapter is null and can not be notified");
        }
    }
}
