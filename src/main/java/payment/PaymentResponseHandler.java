/*
 * Static handlers for a card-processing activity and its transaction response; each has an empty
 * body, so nothing on the activity is called and no response is read.
 */
package payment;

import androidx.annotation.Nullable;

import com.jalrorex.api.TransactionResponse;
import com.jalrorex.paengine.interfaces.ICreditCardProcessingActivity;

// No-op default implementations.
public final class PaymentResponseHandler {

    public static void handleResponse(ICreditCardProcessingActivity activity, TransactionResponse response) {
    }

    /**
     * Either response or userType may be null; the empty body never checks or dereferences them.
     */
    public static void handleResponseOfType(ICreditCardProcessingActivity activity, @Nullable TransactionResponse response, @Nullable Class userType) {
    }

    public static void dismiss(ICreditCardProcessingActivity activity) {
    }
}
