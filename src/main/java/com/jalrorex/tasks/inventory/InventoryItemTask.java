/*
 * Uploads one inventory item with its prices and option sets through InventoryApi, then re-sorts
 * the inventory and, unless told not to, repopulates it. If the upload fails, the work step
 * records an error message and returns false. onPostExecute packs the Boolean and that message
 * into a two-element Vector for handleResponse. The callback gets taskStart before the upload and
 * taskComplete after the response.
 */
package com.jalrorex.tasks.inventory;

import android.content.Context;

import androidx.annotation.NonNull;

import ban.card.payanywhere.R;

import com.jalrorex.api.InventoryApi;
import com.jalrorex.api.model.DbOptionSets;
import com.jalrorex.api.model.DbPrices;
import com.jalrorex.api.model.InventoryItem;
import com.jalrorex.domain.inventory.InventoryResponse;
import com.jalrorex.tasks.NabAsyncTask;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.koin.java.KoinJavaComponent;

public class InventoryItemTask extends NabAsyncTask<Void, Integer, Boolean> {
    private ArrayList<DbOptionSets> secondaryOptionSets;
    private InventoryItem item;
    private List<DbPrices> prices;
    private ArrayList<DbOptionSets> optionSets;
    private TaskCallBackWithResponse callback;
    /**
     * The five-argument constructor sets this to true. The six-argument one takes it from the
     * caller, and a null there would throw when it is unboxed in the work step.
     */
    private Boolean populateAfterUpload;
    /**
     * Stays empty when the upload succeeds, so the second element of the response is then an empty
     * string.
     */
    private String errorMessage = "";

    public InventoryItemTask(@NonNull InventoryItem item, @NonNull List<DbPrices> prices, @NonNull ArrayList<DbOptionSets> optionSets,
                             @NonNull ArrayList<DbOptionSets> secondaryOptionSets, @NonNull TaskCallBackWithResponse callback) {
        this.item = item;
        this.prices = prices;
        this.optionSets = optionSets;
        this.secondaryOptionSets = secondaryOptionSets;
        this.callback = callback;
        this.populateAfterUpload = true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.taskStart();
    }

    @Override
    protected Boolean doInNabAppBackground() throws Exception {
        InventoryApi api = KoinJavaComponent.get(InventoryApi.class);
        InventoryResponse status = api.uploadInventoryItem(item, prices, optionSets, secondaryOptionSets);
        if (status != InventoryResponse.OK) {
            // A duplicate barcode gets a localized message from the app's resources instead of the
            // API's own error text.
            if(status == InventoryResponse.BARCODEUNIQUECONSTRAINT){
                Context ctx = KoinJavaComponent.get(Context.class);
                errorMessage = ctx.getString(R.string.barcode_constraint_error);
            }
            else {
                errorMessage = api.getInventoryErrorMessage();
            }
            // Any status other than OK returns here, so the re-sort and the repopulation are
            // skipped.
            return false;
        }
        // Reached only after a successful upload. The inventory is always re-sorted, but
        // repopulated only when the flag is true.
        api.resortInventory();
        if (populateAfterUpload) {
            api.populateInventory();
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // Index 0 holds the Boolean outcome and index 1 the error message. For example, a
        // duplicate barcode gives [false, barcode error text] and a success gives [true, ""].
        Vector<Object> response = new Vector<Object>();
        response.add(aBoolean);
        response.add(errorMessage);
        callback.handleResponse(response);
        callback.taskComplete();
        super.onPostExecute(aBoolean);
        callback = null;
    }

    public InventoryItemTask(@NonNull InventoryItem item, @NonNull List<DbPrices> prices, @NonNull ArrayList<DbOptionSets> optionSets,
                             @NonNull ArrayList<DbOptionSets> secondaryOptionSets, Boolean populateAfterUpload, @NonNull TaskCallBackWithResponse callback) {
        this.item = item;
        this.prices = prices;
        this.optionSets = optionSets;
        this.secondaryOptionSets = secondaryOptionSets;
        this.callback = callback;
        this.populateAfterUpload = populateAfterUpload;
    }
}
