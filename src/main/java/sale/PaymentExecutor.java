/*
 * Static sale entry points taking a sale helper and payment request; both bodies are empty, so
 * neither runs any part of a sale.
 */
package sale;

import com.jalrorex.api.interfaces.ISaleService;
import com.jalrorex.api.model.PaymentRequest;
import com.jalrorex.paengine.sale.interfaces.IPASaleHelper;
import com.jalrorex.paengine.sale.interfaces.ITransactionResponseCallback;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

// No-op default implementations.
public final class PaymentExecutor {

    public static void prepareSale(IPASaleHelper saleHelper, PaymentRequest paymentRequest) {
    }

    /**
     * Callers must not wait on either callback, since this returns without calling them or the
     * sale service.
     */
    public static void executeSale(IPASaleHelper saleHelper, PaymentRequest paymentRequest, ISaleService saleService, TaskCallBackWithResponse saleTaskCallback, ITransactionResponseCallback transactionResponseCallback) {
    }

}
