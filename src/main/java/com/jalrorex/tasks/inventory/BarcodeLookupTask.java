package com.jalrorex.tasks.inventory;

import com.jalrorex.api.InventoryApi;
import com.jalrorex.api.model.BarcodeLookUpData;
import com.jalrorex.tasks.NabAsyncTask;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

import org.koin.java.KoinJavaComponent;

/**
 * Looks up product data for a barcode. The callback is static, so starting a second lookup
 * replaces the first one's callback for both tasks.
 */
public class BarcodeLookupTask extends NabAsyncTask<Void, Integer, BarcodeLookUpData> {

    private String barcode;
    private static TaskCallBackWithResponse callback;

    public BarcodeLookupTask(String barcode, TaskCallBackWithResponse callback) {
        this.barcode = barcode;
        // Assigning the static field means only the most recently created task's caller gets
        // notified.
        BarcodeLookupTask.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Null checks are needed because another instance's onPostExecute may already have cleared
        // the shared callback.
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
        // Cleared even when null, so an earlier lookup finishing can drop a later lookup's
        // callback.
        callback = null;
    }

}
