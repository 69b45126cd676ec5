/*
 * Robolectric tests of receipt and report printing. They draw slips through PrinterFunctions and
 * read them back as view trees instead of bitmaps. KeepingInflater replaces the app's layout
 * inflater and keeps every view it inflates. print returns the kept views that contain a
 * transactionContainer, in print order, and lines flattens the visible TextViews of each into
 * strings. Printer actions come from inline IPrinterAction objects, Robolectric shadows or fields
 * set by reflection, so each test decides whether a printer connects, prints or fails.
 * demoMerchant runs before each test to install the inflater and log in the test drive merchant
 * whose store name the slips show.
 */
package com.jalrorex.printer

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.epson.epos2.printer.PrinterStatusInfo
import com.jalrorex.api.LoginApi
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.TransactionInfo
import com.jalrorex.api.model.Printer
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptCashTransaction
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.model.ReceiptItem
import com.jalrorex.di.sunmiPrinterModule
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.SimpleCreditCard
import com.jalrorex.domain.device.PrinterBrand
import com.jalrorex.domain.device.PrinterConnectionType
import com.jalrorex.domain.device.PrinterStatusCode
import com.jalrorex.domain.ebt.Balance
import com.jalrorex.domain.payments.CreditCardNetwork
import com.jalrorex.domain.payments.TransactionType
import com.jalrorex.paymentengine.R
import com.jalrorex.printer.epson.EpsonPrinterAction
import com.jalrorex.printer.interfaces.IPrinterAction
import com.jalrorex.printer.listeners.OnPrinterChangedListener
import com.jalrorex.printer.model.ReceiptOptionInfo
import com.jalrorex.printer.pos.POSPrinterHandler
import com.jalrorex.printer.star.StarPrinterAction
import com.jalrorex.printer.star.StarReceiptCommandBuilder
import com.jalrorex.printer.sunmi.SunmiPrinter
import com.jalrorex.printer.sunmi.SunmiPrinterAction
import com.jalrorex.utils.BatchInfo
import com.jalrorex.utils.BatchPrintModel
import com.jalrorex.utils.BatchRecord
import com.sunmi.peripheral.printer.InnerResultCallback
import com.sunmi.peripheral.printer.SunmiPrinterService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl

/**
 * Printing a card sale's receipt (Printer.print, as the print dialog and the print task call it):
 * what PrinterFunctions puts on the slip, the tip line, the copies and their cut line, and what the
 * decline and offline receipt options change; that a slip (card sale, cash sale, EBT balance) shows
 * only the lines it is filled with, and a batch report page with EBT and gift card sales prints, its
 * gift card fee apart from the card sales' fees; that a slip a Star kitchen printer never took is
 * not reported printed, and one it takes shows the printed sale's totals; that an Epson job's cleanup
 * leaves the next job's printer connected, and a job an offline Epson printer refuses, or a ready one
 * fails to take, leaves it disconnected; and that a Sunmi printer prints every copy asked for.
 */
@RunWith(RobolectricTestRunner::class)
class SaleReceiptPrintTest {

    /** The app's layout inflater, keeping what it inflates: a printed slip is read back from its views. */
    private class KeepingInflater(original: LayoutInflater) : LayoutInflater(original, original.context) {
        /**
         * Holds each view returned by inflate, in order. Tests clear it before drawing, so it
         * holds only the slip just drawn.
         */
        val views = mutableListOf<View>()
        /**
         * Returning itself means a clone requested for a wrapped context, as LayoutInflater.from
         * on such a context does, still records into this same list.
         */
        override fun cloneInContext(newContext: Context) = this
        /**
         * The base onCreateView tries only the android.view. prefix, so tags such as TextView are
         * tried under android.widget. first. A failure there gives null and falls back to the
         * default lookup.
         */
        override fun onCreateView(name: String, attrs: AttributeSet): View =
            runCatching { createView(name, "android.widget.", attrs) }.getOrNull() ?: super.onCreateView(name, attrs)
        /**
         * The view returned is recorded after inflation. When root is given and attachToRoot is
         * true, that view is root, not the new layout.
         */
        override fun inflate(resource: Int, root: ViewGroup?, attachToRoot: Boolean): View =
            super.inflate(resource, root, attachToRoot).also { views += it }
    }

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Built from the app's inflater, so its context and factories carry over.
     */
    private val inflater = KeepingInflater(LayoutInflater.from(app))

    @Before
    fun demoMerchant() {
        // Registered as the layout inflater service of the app's base context, so code asking the
        // application for an inflater gets this one, and what it draws is kept.
        Shadow.extract<ShadowContextImpl>(app.baseContext).setSystemService(Context.LAYOUT_INFLATER_SERVICE, inflater)
        // The test drive login must succeed; the merchant details printed on the slips, such as
        // Sample Store, come from it.
        assertTrue(GlobalContext.get().get<LoginApi>().setUpGlobalTestDrive())
    }

    /** A $4.00 coffee paid by Visa 4242. */
    private fun sale(tip: String): ReceiptCreditCardTransaction {
        // One Coffee at 4.00, with subtotal and total 4.00. The tip is set only on the
        // transaction, so a 1.00 tip gives a printed total of 4.00 + 1.00 = 5.00.
        val receipt = Receipt().apply {
            addReceiptItem(ReceiptItem().apply { name = "Coffee"; unitPrice = Money("$4.00"); quantity = ItemQuantity.ONE })
            subtotal = Money("$4.00")
            receiptTotal = Money("$4.00")
        }
        return ReceiptCreditCardTransaction().apply {
            creditCardNetwork = CreditCardNetwork.VISA
            lastFour = "4242"
            authCode = "A1B2C3"
            requestedAmount = Money("$4.00")
            authorizedAmount = Money("$4.00")
            tipAmount = Money(tip)
            // The link is set both ways: the transaction points to the receipt, and the receipt
            // lists the transaction.
            this.receipt = receipt
            receipt.addTransaction(this)
        }
    }

    /** Prints the sale; the slips printed, in order. */
    private fun print(
        sale: ReceiptTransaction,
        brand: PrinterBrand = PrinterBrand.UNKNOWN,
        options: ReceiptOptionInfo = ReceiptOptionInfo(1, false, false, true),
    ): List<View> {
        // Cleared first, so views from an earlier print in the same test are not returned.
        inflater.views.clear()
        val printer = Printer(brand, PrinterStatusCode.ONLINE)
        // This action reports a connected printer and accepts every bitmap without sending it
        // anywhere, so print's result depends only on drawing the slip.
        printer.setPrinterAction(object : IPrinterAction {
            override fun printReceipt(printer: Printer, receiptBitmap: Bitmap, printOpenTab: Boolean, copies: Int) = true
            override fun openCashDrawer(printer: Printer) = false
            override fun isConnected(printer: Printer, printerHandler: POSPrinterHandler, onPrinterChangedListener: OnPrinterChangedListener?) = true
        })
        assertTrue(printer.print(app, sale, sale.receipt, options, null))
        // Only inflated views that contain transactionContainer count as slips; other layouts
        // inflated while drawing are dropped.
        return inflater.views.filter { it.findViewById<View>(R.id.transactionContainer) != null }
    }

    /** The lines a slip shows, top to bottom. */
    private fun View.lines(): List<String> = when {
        // A hidden view adds nothing, and neither do its children, so GONE and INVISIBLE lines are
        // both left out of the list.
        visibility != View.VISIBLE -> emptyList()
        this is TextView -> listOf(text.toString())
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).lines() }
        else -> emptyList()
    }

    private fun View.total() = findViewById<TextView>(R.id.totalValue).text.toString()

    @Test
    fun aCardSaleReceiptShowsTheStoreTheItemTheAmountsAndTheCard() {
        val slip = print(sale(tip = "$1.00")).single()
        val lines = slip.lines()
        assertTrue(lines.any { it.startsWith("Coffee") })
        // Amounts show without a currency sign: the 4.00 price and the 1.00 tip. With one copy,
        // the slip is the customer's.
        assertTrue(lines.containsAll(listOf("Sample Store", "4.00", "1.00", "Visa", "4242", "A1B2C3", "Approved online", "Customer copy")))
        assertEquals("5.00", slip.total())
    }

    @Test
    fun readingTheTotalWithTipsLeavesTheReceiptTotalAsPrinted() {
        // receiptTotalWithTips is read twice and must be 5.00 both times, so reading it must not
        // add the tip onto the stored total again. The print must then still show 5.00.
        val sale = sale(tip = "$1.00").apply { receipt.tipTotal = Money("$1.00") }
        assertEquals(Money("$5.00"), sale.receipt.receiptTotalWithTips)
        assertEquals(Money("$5.00"), sale.receipt.receiptTotalWithTips)
        assertEquals("5.00", print(sale).single().total())
    }

    @Test
    fun theTipLineShowsOnlyWhenTheSaleWasTipped() {
        assertTrue("Total tip" in print(sale(tip = "$1.00")).single().lines())
        val untipped = print(sale(tip = "$0.00")).single()
        assertFalse("Total tip" in untipped.lines())
        // Without a tip, the total is just the 4.00 coffee.
        assertEquals("4.00", untipped.total())
    }

    @Test
    fun twoCopiesPrintTheMerchantCopyFirstWithACutLineOnlyWhereThePrinterCannotCut() {
        // The two copies are destructured in print order, merchant first.
        val (merchant, customer) = print(sale(tip = "$1.00"), PrinterBrand.PAX_A920, ReceiptOptionInfo(2, false, false, true))
        assertTrue("Merchant copy" in merchant.lines())
        assertTrue("Customer copy" in customer.lines())
        // The cut line marks where to tear off a copy that has another after it.
        assertEquals(View.VISIBLE, merchant.findViewById<View>(R.id.receipt_cutter_line).visibility)
        assertEquals(View.GONE, customer.findViewById<View>(R.id.receipt_cutter_line).visibility)

        // With the UNKNOWN brand, even the first of two copies hides the cut line, unlike PAX_A920
        // above.
        val (cutMerchant) = print(sale(tip = "$1.00"), PrinterBrand.UNKNOWN, ReceiptOptionInfo(2, false, false, true))
        assertEquals(View.GONE, cutMerchant.findViewById<View>(R.id.receipt_cutter_line).visibility)
    }

    @Test
    fun aDeclineReceiptDropsTheAuthCodeAndAnOfflineOneSaysItAwaitsApproval() {
        // Setting the second ReceiptOptionInfo flag must drop the auth code. Setting the third
        // must swap Approved online for the pending approval line.
        assertFalse("A1B2C3" in print(sale(tip = "$0.00"), options = ReceiptOptionInfo(1, true, false, true)).single().lines())
        val offline = print(sale(tip = "$0.00"), options = ReceiptOptionInfo(1, false, true, true)).single().lines()
        assertTrue("Offline transaction pending approval" in offline)
        assertFalse("Approved online" in offline)
    }

    @Test
    fun anApprovedCardSaleSlipShowsNoPlaceholderLines() {
        val lines = print(sale(tip = "$1.00")).single().lines()
        // Labels of optional lines. Any of them on an approved, tipped card sale means a line was
        // left visible with nothing to show.
        val placeholders = listOf(
            "Declined", "Decline reason", "Pin verified", "Ebt total", "Gift card available balance", "Loyalty status title",
            "Optional note", "Unpaid amount", "Adjust tip", "Amount", "Available balance", "Sale type", "Total with tip", "Item taxable",
        )
        assertEquals(emptyList<String>(), lines.filter { it in placeholders })
    }

    @Test
    fun aCashSaleSlipShowsTheCashLinesOnlyAndAnEbtBalanceSlipEachBalanceUnderItsLabel() {
        val receipt = Receipt().apply { subtotal = Money("$4.00"); receiptTotal = Money("$4.00") }
        val cash = ReceiptCashTransaction().apply {
            tenderedAmount = Money("$5.00"); changeAmount = Money("$1.00"); this.receipt = receipt; receipt.addTransaction(this)
        }
        // 5.00 tendered for a 4.00 total leaves 1.00 change, and each label must appear with its
        // amount.
        val cashLines = print(cash).single().lines()
        assertTrue(cashLines.containsAll(listOf("Tendered", "5.00", "Change due", "1.00")))
        assertEquals(emptyList<String>(), cashLines.filter { it in listOf("Sale type", "Split tender total", "Unpaid amount", "Optional note") })

        // The EBT balance slip, as PrintEbtBalance has it drawn.
        inflater.views.clear()
        val card = SimpleCreditCard(lastFour = "1111", cardNetwork = CreditCardNetwork.EBT)
        val printer = Printer(PrinterBrand.UNKNOWN, PrinterStatusCode.ONLINE)
        // Only the bitmap is built here, with no printer action set; the inflater still keeps the
        // views drawn for it.
        GlobalContext.get().get<PrinterFunctions>()
            .getEBTBalanceReceiptBitmap(Balance(Money("$6.00"), Money("$2.00"), Money("$3.00"), card), PrintRequest(printer = printer))
        val ebtLines = inflater.views.first().lines()
        // windowed(2) pairs each line with the next, so each balance must come right after its own
        // label: food 2.00, cash 3.00.
        assertTrue(ebtLines.windowed(2).containsAll(listOf(listOf("Ebt food balance", "$2.00"), listOf("Ebt cash balance", "$3.00"))))
        assertEquals(emptyList<String>(), ebtLines.filter { it in listOf("Tip", "Total with tip", "Auth code", "Ebt total", "Receipt highlight") })
    }

    @Test
    fun aBatchReportPageWithEbtAndGiftCardSalesPrintsWithTheirTotals() {
        // Both records share one batch number, so they land on the same page.
        fun record(index: Int, network: CreditCardNetwork, type: TransactionType, amount: String) =
            BatchRecord(index, TransactionInfo(saleType = type, saleNetwork = network, saleAmount = Money(amount), batchNumber = 7))
        val ebt = record(1, CreditCardNetwork.EBT, TransactionType.CC_SALE, "$3.00")
        val gift = record(2, CreditCardNetwork.GIFT_CARD, TransactionType.GIFT_CARD_SALE, "$2.00")
        // Each sale is listed among all records and again in its own BatchInfo: the EBT sale under
        // ebt, the gift card sale under giftCard.
        val model = BatchPrintModel(mutableListOf(ebt, gift), giftCard = BatchInfo(listOf(gift), 1, 1), ebt = BatchInfo(listOf(ebt), 1, 1))
        inflater.views.clear()
        // The page as BatchPrintingUtil.printBatchReport has it drawn.
        val page = GlobalContext.get().get<PrinterFunctions>().getBitmapFromClosedBatchesLayout(
            Printer(PrinterBrand.UNKNOWN, PrinterStatusCode.ONLINE), arrayOf(ebt, gift), 0, 1, false, model,
        )
        // The page must be built, and the EBT sale's 3.00 must appear on it.
        assertNotNull(page)
        assertTrue("$3.00" in inflater.views.first().lines())
    }

    @Test
    fun aSlipForAStarKitchenPrinterThatCannotBeReachedIsNotReportedPrinted() {
        // The real StarPrinterAction is used with a network address that nothing answers in the
        // test, so print must return false instead of reporting a printed slip.
        val printer = Printer(PrinterBrand.STAR, PrinterStatusCode.ONLINE).apply {
            starModel = "SP747"
            ipAddress = "10.0.0.9"
            connectionType = PrinterConnectionType.NETWORK
            setPrinterAction(StarPrinterAction(app))
        }
        val sale = sale(tip = "$0.00")
        assertFalse(printer.print(app, sale, sale.receipt, ReceiptOptionInfo(1, false, false, true), null))
    }

    @Test
    fun theGiftCardFeeOnABatchPageLeavesOutTheCardSalesFees() {
        // Only the card sale has a 0.50 service fee, so the gift card fee field must stay 0.00
        // rather than pick that fee up.
        val card = BatchRecord(1, TransactionInfo(saleType = TransactionType.CC_SALE, saleNetwork = CreditCardNetwork.VISA,
            saleAmount = Money("$4.00"), serviceFee = Money("$0.50"), batchNumber = 7))
        val gift = BatchRecord(2, TransactionInfo(saleType = TransactionType.GIFT_CARD_SALE, saleNetwork = CreditCardNetwork.GIFT_CARD,
            saleAmount = Money("$2.00"), batchNumber = 7))
        val model = BatchPrintModel(mutableListOf(card, gift), creditCard = BatchInfo(listOf(card), 1, 1), giftCard = BatchInfo(listOf(gift), 1, 1))
        inflater.views.clear()
        GlobalContext.get().get<PrinterFunctions>().getBitmapFromClosedBatchesLayout(
            Printer(PrinterBrand.UNKNOWN, PrinterStatusCode.ONLINE), arrayOf(card, gift), 0, 1, false, model,
        )
        assertEquals("$0.00", inflater.views.first().findViewById<TextView>(R.id.giftCardNonCashFeeTV).text.toString())
    }

    @Test
    fun anEpsonJobsResultLeavesTheNextJobsPrinterConnected() {
        // Records disconnect in a flag instead of closing any connection.
        class EpsonPrinter : com.epson.epos2.printer.Printer(12, 0, app) {
            var disconnected = false
            override fun disconnect() { disconnected = true }
        }
        val action = EpsonPrinterAction(app)
        val last = EpsonPrinter()
        val next = EpsonPrinter()
        // The next job has connected its printer (the stand-in connects none, so it is set as connect() sets it).
        EpsonPrinterAction::class.java.getDeclaredField("printer").apply { isAccessible = true }.set(action, next)
        // A result arrives for last while next is the current printer; the cleanup must close last
        // and leave next open.
        action.onPtrReceive(last, 0, PrinterStatusInfo(1, 1), null)
        // The assertions run only after this pause, so any disconnect the result sets off must
        // happen within it.
        Thread.sleep(3500)
        assertTrue(last.disconnected)
        assertFalse(next.disconnected)
    }

    @Test
    fun aSlipForAStarKitchenPrinterShowsThePrintedSalesTotalsNotTheCarts() {
        // Ticket tabs with prices make the kitchen slip carry the subtotal and total lines.
        GlobalContext.get().get<SettingsApi>().setPrintTicketTabWithPriceEnabled(true)
        var slip = ""
        val printer = Printer(PrinterBrand.STAR, PrinterStatusCode.ONLINE).apply {
            starModel = "SP747"
            ipAddress = "10.0.0.9"
            connectionType = PrinterConnectionType.NETWORK
            setPrinterAction(object : IPrinterAction {
                // With native commands, the slip is built by StarReceiptCommandBuilder and handed
                // to print as bytes, which are kept as text. printReceipt returns false, so taking
                // the bitmap path would fail the test.
                override fun useNativeCommands() = true
                override fun printCommandBuilder() = StarReceiptCommandBuilder()
                override fun print(printRequest: PrintRequest) = true.also { slip = String(printRequest.commandData!!) }
                override fun printReceipt(printer: Printer, receiptBitmap: Bitmap, printOpenTab: Boolean, copies: Int) = false
                override fun openCashDrawer(printer: Printer) = false
                override fun isConnected(printer: Printer, printerHandler: POSPrinterHandler, onPrinterChangedListener: OnPrinterChangedListener?) = true
            })
        }
        // The sale was paid earlier; the cart is empty now.
        val sale = sale(tip = "$0.00")
        assertTrue(printer.print(app, sale, sale.receipt, ReceiptOptionInfo(1, false, false, true), null))
        // The totals must be the receipt's 4.00, not the empty cart's.
        assertTrue(slip, "Subtotal: $4.00" in slip && "Total: $4.00" in slip)
    }

    /** An Epson printer that takes the connection (the stand-in has none to take it), counting its disconnects. */
    @Implements(com.epson.epos2.printer.Printer::class)
    class ReachableEpsonPrinter {
        /**
         * connect does nothing and so succeeds. The counter lives in the companion object, and
         * this test does not reset it.
         */
        @Implementation fun connect(target: String, timeout: Int) {}
        @Implementation fun disconnect() { disconnects++ }
        companion object { var disconnects = 0 }
    }

    @Test
    @Config(shadows = [ReachableEpsonPrinter::class], instrumentedPackages = ["com.epson.epos2"])
    fun aJobAnOfflineEpsonPrinterRefusesLeavesItDisconnected() {
        val printer = Printer(PrinterBrand.EPSON, PrinterStatusCode.ONLINE).apply {
            ipAddress = "10.0.0.8"
            connectionType = PrinterConnectionType.NETWORK
        }
        // The printer connects and reports itself offline, as the stand-in's status says.
        assertFalse(EpsonPrinterAction(app).printReceipt(printer, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), false, 1))
        // Exactly one disconnect: the refused job closes its connection once.
        assertEquals(1, ReachableEpsonPrinter.disconnects)
    }

    /** An Epson printer that connects and reports itself ready, logging how its job is closed (the stand-in's transaction fails). */
    @Implements(com.epson.epos2.printer.Printer::class)
    class ReadyEpsonPrinter {
        @Implementation fun connect(target: String, timeout: Int) {}
        @Implementation fun getStatus() = PrinterStatusInfo(1, 1)
        @Implementation fun endTransaction() { calls += "endTransaction" }
        @Implementation fun disconnect() { calls += "disconnect" }
        companion object { val calls = mutableListOf<String>() }
    }

    @Test
    @Config(shadows = [ReadyEpsonPrinter::class], instrumentedPackages = ["com.epson.epos2"])
    fun aJobAReadyEpsonPrinterFailsToTakeIsEndedAndLeavesItDisconnected() {
        val printer = Printer(PrinterBrand.EPSON, PrinterStatusCode.ONLINE).apply {
            ipAddress = "10.0.0.8"
            connectionType = PrinterConnectionType.NETWORK
        }
        assertFalse(EpsonPrinterAction(app).printReceipt(printer, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), false, 1))
        // The order is checked too: the transaction is ended before the printer is disconnected,
        // each exactly once.
        assertEquals(listOf("endTransaction", "disconnect"), ReadyEpsonPrinter.calls)
    }

    @Test
    fun aSunmiPrinterPrintsEveryCopyAskedFor() {
        var printed = 0
        // printBitmap counts each bitmap and reports success through its callback, as printerInit
        // does; printText prints nothing.
        val service = object : SunmiPrinterService {
            override fun printerInit(callback: InnerResultCallback) = callback.onRunResult(true)
            override fun printText(text: String, callback: InnerResultCallback?) {}
            override fun printBitmap(bitmap: Bitmap, callback: InnerResultCallback) { printed++; callback.onRunResult(true) }
        }
        // The built-in printer's module, as on a Sunmi device, and its service, handed over as binding it
        // does (the stand-in binds none).
        loadKoinModules(sunmiPrinterModule)
        // Reflection puts the service into the private printService field of the SunmiPrinter
        // instance the container hands out.
        SunmiPrinter::class.java.getDeclaredField("printService").apply { isAccessible = true }
            .set(GlobalContext.get().get<SunmiPrinter>(), service)
        val printer = Printer(PrinterBrand.SUNMI, PrinterStatusCode.ONLINE).apply { setPrinterAction(SunmiPrinterAction()) }
        // One bitmap asked for in two copies must give two printBitmap calls.
        assertTrue(printer.print(PrintRequest(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 2)))
        assertEquals(2, printed)
    }
}
