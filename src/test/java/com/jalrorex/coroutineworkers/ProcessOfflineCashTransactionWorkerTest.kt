package com.jalrorex.coroutineworkers

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.text.format.DateUtils
import androidx.test.core.app.ApplicationProvider
import com.jalrorex.api.CartApi
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.OfflineSaleServiceFactory
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.helpers.OfflineTransactionHelper.OFFLINE_DEFAULT_SALE_STATUS
import com.jalrorex.api.model.CreditCard
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.PayMode
import com.jalrorex.paengine.sale.services.PAOfflineSaleHelper
import com.jalrorex.paengine.tasks.payment.ProcessOfflineTransactionTask
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import com.jalrorex.ui.login.OwnerSession
import com.jalrorex.ui.login.waitUntil
import java.math.BigDecimal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * A cash sale kept on the device while offline is uploaded to the backend by the app's background worker; offline
 * card sales handed to the batch (as the transactions list's "process all" does) are uploaded too.
 */
@RunWith(RobolectricTestRunner::class)
class ProcessOfflineCashTransactionWorkerTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own session, which is
     * stopped after it.
     */
    private val session = OwnerSession()

    @After
    fun stop() = session.stop()

    @Test
    fun anOfflineCashSaleIsUploadedByTheWorker() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val offline = OfflineSaleServiceFactory.getOfflineSaleService()
        // $8.50 in cash stored by the app's offline sale task. No screen starts that task in this tree, and under
        // Robolectric store-and-forward is off (FeaturesApi.isStoreForwardSupported), so the test stores the sale.
        CartApi.destroyCart()
        // Starts from an empty cart so the stored sale carries only this amount.
        CartApi.addAmountToCart(Money("8.50"), false)
        var answer: TransactionResponse? = null
        // Only handleResponse matters here; a response that is not a TransactionResponse leaves
        // answer null.
        ProcessOfflineTransactionTask(app, object : TaskCallBackWithResponse {
            override fun taskStart() {}
            override fun taskComplete() {}
            override fun taskCancelled() {}
            override fun handleResponse(response: Any?) { answer = response as? TransactionResponse }
        }, PayMode.CASH, offline).apply { setTenderedAmount(Money("10.00")) }.execute()
        // The task runs in the background, and its response arrives on the callback.
        waitUntil { answer != null }
        assertEquals(TransactionResponse.ResponseCode.Approved, answer!!.responseCode)
        // Exactly one cash sale waits in the default offline status before the upload.
        assertEquals(1, offline.getOfflineCashSales(OFFLINE_DEFAULT_SALE_STATUS)!!.size)

        // The device's network is up (validated, as the worker's constraint asks), the backend is
        // reachable, and the offline prompt's "later" hands the sales to the worker.
        val network = app.getSystemService(ConnectivityManager::class.java)
        // The shadow reports these two capabilities for the active network.
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        startProcessOfflineCashTransaction(app)
        // Polls until the upload has removed the stored sale; the assertion after it fails if the
        // wait ended without that.
        waitUntil { offline.getOfflineCashSales(OFFLINE_DEFAULT_SALE_STATUS)!!.isEmpty() }
        assertTrue(offline.getOfflineCashSales(OFFLINE_DEFAULT_SALE_STATUS)!!.isEmpty())
        // single() also fails if the backend received more or fewer than one transaction.
        val sale = session.backend.store.txns.values.single()
        assertEquals("CASH", sale.type)
        // BigDecimal equality counts scale, so the stored amount must be 8.50 with two decimals;
        // 8.5 would not match.
        assertEquals(BigDecimal("8.50"), sale.amount)
    }

    @Test
    fun offlineCardSalesHandedToTheBatchAreUploaded() {
        val offline = OfflineSaleServiceFactory.getOfflineSaleService()
        CartApi.destroyCart()
        CartApi.addAmountToCart(Money("12.00"), false)
        var answer: TransactionResponse? = null
        // The same task stores a card sale when it is given PayMode.CREDIT and a card.
        ProcessOfflineTransactionTask(ApplicationProvider.getApplicationContext(), object : TaskCallBackWithResponse {
            override fun taskStart() {}
            override fun taskComplete() {}
            override fun taskCancelled() {}
            override fun handleResponse(response: Any?) { answer = response as? TransactionResponse }
        }, PayMode.CREDIT, offline).apply { setCreditCard(CreditCard("4111111111111111", "1230", "62701", "", "123")) }.execute()
        // Waits until the card sale is stored before it is handed to the batch.
        waitUntil { answer != null }

        // Both helper constructor arguments are null; the batch receives the credit sales still in
        // the default offline status.
        PAOfflineSaleHelper(null, null).processAllOfflineCreditTxnInBatch(offline.getOfflineCreditSales(OFFLINE_DEFAULT_SALE_STATUS))
        // Polls the backend store, not the offline list, for the upload.
        waitUntil { session.backend.store.txns.isNotEmpty() }
        val sale = session.backend.store.txns.values.single()
        // The uploaded card sale is recorded as CC_SALE.
        assertEquals("CC_SALE", sale.type)
        assertEquals(BigDecimal("12.00"), sale.amount)
    }

    @Test
    fun anUnsignedOfflineCardSaleWithTipsOnIsCaptured() {
        // Tips are switched on through the SettingsApi from Koin before the sale is stored.
        GlobalContext.get().get<SettingsApi>().setTipEnabled(true)
        val offline = OfflineSaleServiceFactory.getOfflineSaleService()
        CartApi.destroyCart()
        CartApi.addAmountToCart(Money("12.00"), false)
        // The sale is stored directly, without the task: the cart becomes a receipt, and a credit
        // sale is made from it with the current time.
        val receipt = offline.saveCartToCurrentReceipt(null, false)
        offline.newOfflineCreditSale(receipt, offline.newCreditCard(CreditCard("4111111111111111", "1230", "62701", "", "123")), System.currentTimeMillis(), null, null)

        // With tips on the sale goes up as a card-sale pre-authorization, which is then completed.
        PAOfflineSaleHelper(null, null).processAllOfflineCreditTxnInBatch(offline.getOfflineCreditSales(OFFLINE_DEFAULT_SALE_STATUS))
        // Polls until the batch has taken the sale off the offline list.
        waitUntil { offline.getOfflineCreditSales(OFFLINE_DEFAULT_SALE_STATUS)!!.isEmpty() }
        // The one stored sale yields exactly two backend transactions, in this order.
        assertEquals(listOf("PREAUTH", "PREAUTH_COMPLETE"), session.backend.store.txns.values.map { it.type })
    }

    @Test
    fun offlineSalesKeepTheSaleDateTheyAreStoredWith() {
        val offline = OfflineSaleServiceFactory.getOfflineSaleService()
        CartApi.destroyCart()
        CartApi.addAmountToCart(Money("5.00"), false)
        val receipt = offline.saveCartToCurrentReceipt(null, false)
        // An hour in the past, so a date stamped at store time instead of taken from the argument
        // would not match.
        val saleDate = System.currentTimeMillis() - DateUtils.HOUR_IN_MILLIS
        // The !! makes the test fail at once if storing returns null.
        val cash = offline.newOfflineCashSale(receipt, saleDate, null)!!
        val card = offline.newOfflineCreditSale(receipt, offline.newCreditCard(CreditCard("4111111111111111", "1230", "62701", "", "123")), saleDate, null, null)!!
        // Each sale is read back by its key, so the dates come from the stored rows.
        assertEquals(saleDate, offline.getOfflineCashSale(cash.pk)!!.date)
        assertEquals(saleDate, offline.getOfflineCreditSale(card.pk)!!.date)
    }

    @Test
    fun aReceiptTheDatabaseRefusesIsNotReturnedAsSaved() {
        val offline = OfflineSaleServiceFactory.getOfflineSaleService()
        CartApi.destroyCart()
        CartApi.addAmountToCart(Money("5.00"), false)
        // The database refuses the receipt row, as a full disk would.
        GlobalContext.get().get<GeneralApi>().dbHelper.writableDatabase.execSQL("CREATE TRIGGER full BEFORE INSERT ON " +
            "sale_transaction_receipts BEGIN SELECT RAISE(ABORT, 'database or disk is full'); END")
        // The trigger aborts every insert into sale_transaction_receipts, so
        // saveCartToCurrentReceipt must return null instead of a receipt.
        assertNull(offline.saveCartToCurrentReceipt(null, false))
    }
}
