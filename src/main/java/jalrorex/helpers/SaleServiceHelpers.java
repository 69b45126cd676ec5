/*
 * Static payment entry points over an ISaleService that ignore every argument. The
 * PaymentRequest-based authorize, sale, processPayment and preAuthorize calls return null. So do
 * the deprecated eight-argument sale overload and the four receipt send, reprint and resend calls.
 * The sale overloads taking a SignRequest, TipsSignRequest or TipsRequest return a new default
 * TransactionResponse. The deprecated sale overload with flag arguments returns one built with
 * ResponseCode.Unknown. So only those four sale overloads give callers a non-null response.
 */
package jalrorex.helpers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalrorex.api.NabException;
import com.jalrorex.api.ReceiptResponse;
import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.interfaces.ISaleService;
import com.jalrorex.api.model.CreditCard;
import com.jalrorex.api.model.PaymentInfo;
import com.jalrorex.api.model.PaymentRequest;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.model.RecurringPayment;
import com.jalrorex.api.model.SignRequest;
import com.jalrorex.api.model.TipsRequest;
import com.jalrorex.api.model.TipsSignRequest;
import com.jalrorex.api.ticketstabs.TicketTab;
import com.jalrorex.domain.common.Money;

import org.json.JSONArray;

public final class SaleServiceHelpers {
    @Nullable
    public static TransactionResponse authorize(ISaleService service, PaymentRequest paymentRequest) throws NabException {
        return null;
    }

    @Nullable
    public static TransactionResponse sale(ISaleService service, PaymentRequest paymentRequest) throws NabException {
        return null;
    }

    @Deprecated
    @Nullable
    public static TransactionResponse sale(ISaleService service, Receipt receipt, CreditCard creditCard, Money money, Money money2, RecurringPayment recurringPayment, TicketTab ticketTab, PaymentInfo paymentInfo) throws NabException {
        return null;
    }

    @Nullable
    public static TransactionResponse processPayment(ISaleService service, PaymentRequest paymentRequest) throws NabException {
        return null;
    }

    @Deprecated
    public static TransactionResponse sale(ISaleService service, Receipt receipt, CreditCard creditCard, Money money, String str, boolean z, boolean z2, String str2, String str3, TicketTab ticketTab, PaymentInfo paymentInfo) throws NabException {
        // Yields a response whose code is Unknown rather than null, so callers reading the code
        // can branch on it.
        return new TransactionResponse(TransactionResponse.ResponseCode.Unknown);
    }

    public static TransactionResponse sale(ISaleService service, @NonNull SignRequest signRequest) {
        // The @NonNull annotation is not enforced here; a null request still yields a fresh
        // default response.
        return new TransactionResponse();
    }

    public static TransactionResponse sale(ISaleService service, TipsSignRequest tipsSignRequest) {
        return new TransactionResponse();
    }

    public static TransactionResponse sale(ISaleService service, @NonNull TipsRequest tipsRequest) {
        return new TransactionResponse();
    }

    @Nullable
    public static TransactionResponse preAuthorize(ISaleService service, final PaymentRequest request) throws NabException {
        return null;
    }

    @Deprecated
    @Nullable
    public static ReceiptResponse sendReceipt(ISaleService service, ReceiptTransaction target, PaymentRequest request) {
        return null;
    }

    @Deprecated
    @Nullable
    public static ReceiptResponse sendReceipt(ISaleService service, Receipt receipt, JSONArray content) {
        return null;
    }

    @Deprecated
    @Nullable
    public static ReceiptResponse reprintReceipt(ISaleService service, Receipt receipt) {
        return null;
    }

    @Deprecated
    @Nullable
    public static ReceiptResponse resendReceipt(ISaleService service, Receipt receipt) {
        return null;
    }
}
