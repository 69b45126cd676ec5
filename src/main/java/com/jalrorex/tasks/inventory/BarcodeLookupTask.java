package com.jalrorex.tasks.inventory;

import com.jalrorex.api.InventoryApi;
import com.jalrorex.api.model.BarcodeLookUpData;
import com.jalrorex.tasks.NabAsyncTask;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

import org.koin.java.KoinJavaComponent;

/**
 * Looks up product data for a barcode. Each task holds its own callback, so concurrent lookups
 * notify their own callers.
 */
public class BarcodeLookupTask extends NabAsyncTask<Void, Integer, BarcodeLookUpData> {

    private String barcode;
    private TaskCallBackWithResponse callback;

    public BarcodeLookupTask(String barcode, TaskCallBackWithResponse callback) {
        this.barcode = barcode;
        // Each task keeps its own caller to notify.
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Null check guards against a caller passing no callback.
        if(callback != null) {
            callback.taskStart();
        }
    }

    @Override
    protected BarcodeLookUpData doInNabAppBackground() throws Exception {
        InventoryApi api = KoinJavaComponent.get(InventoryApi.class);
        return api.getBarcodeLookUpData(barcode);
    }

    @Override
    protected void onPostExecute(BarcodeLookUpData barcodeLookUpData) {
        if(callback != null){
            callback.handleResponse(barcodeLookUpData);
            callback.taskComplete();
        }
        // Cleared once this task has finished, releasing its caller.
        callback = null;
    }

}
