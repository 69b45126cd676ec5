/*
 * Builds the device-specific IPrinterAction for a printer brand, or for a Printer by first mapping
 * it to a brand. Each call returns a new action object. PAX devices go through POSLink printer
 * singletons, wrapped differently by model. The Printer overload funnels into the brand overload,
 * so adding a model means extending both.
 */
package com.jalrorex.printer.core

import android.content.Context
import com.jalrorex.api.model.Printer
import com.jalrorex.domain.device.PrinterBrand
import com.jalrorex.printer.Bixolon.BixolonPrinterAction
import com.jalrorex.printer.PrinterUtil
import com.jalrorex.printer.bbpos.BBPOSPrinterAction
import com.jalrorex.printer.epson.EpsonPrinterAction
import com.jalrorex.printer.interfaces.IPrinterAction
import com.jalrorex.printer.pax.core.BasicWrapper
import com.jalrorex.printer.pax.core.PaxPosLinkCashDrawerWrapper
import com.jalrorex.printer.pax.core.PaxPosLinkPrinterAction
import com.jalrorex.printer.pax.core.Q20EnquedWrapper
import com.jalrorex.printer.pos.POSPrinterAction
import com.jalrorex.printer.star.StarPrinterAction
import com.jalrorex.printer.sunmi.SunmiPrinterAction
import com.jalrorex.reader.core.UniversalReaderFactory
import com.pax.poslink.peripheries.POSLinkCashDrawer
import com.pax.poslink.peripheries.POSLinkPrinter
import org.koin.core.component.get

class PrinterActionFactoryImpl(
    private val context : Context,
    private val printerUtil: PrinterUtil,
    private val readerFactory: UniversalReaderFactory
): PrinterActionFactory {
    /**
     * Returns null for any brand without a branch here, including UNKNOWN.
     */
    override fun getPrinterAction(printerBrand: PrinterBrand): IPrinterAction? {
        return when (printerBrand) {
            // A920 and A80 use a plain BasicWrapper and pass null for the cash drawer.
            PrinterBrand.PAX_A920 -> PaxPosLinkPrinterAction(PrinterBrand.PAX_A920, BasicWrapper(POSLinkPrinter.getInstance(context)), null, printerUtil)
            PrinterBrand.PAX_A80 -> PaxPosLinkPrinterAction(PrinterBrand.PAX_A80, BasicWrapper(POSLinkPrinter.getInstance(context)), null, printerUtil)
            PrinterBrand.PAX_E500 -> {
                // curScope is read on every call, so the object scope.get() supplies to
                // Q20EnquedWrapper comes from whichever scope the reader factory holds at that
                // moment; its type is inferred from the wrapper's constructor.
                val scope = readerFactory.curScope
                // The E500, E600, E600M and E700 branches are built identically apart from the
                // brand: a Q20EnquedWrapper around the POSLink printer plus a POSLink cash drawer
                // wrapper.
                PaxPosLinkPrinterAction(
                    PrinterBrand.PAX_E500,
                    Q20EnquedWrapper(
                        scope.get(),
                        POSLinkPrinter.getInstance(context),
                    ),
                    PaxPosLinkCashDrawerWrapper(POSLinkCashDrawer.getInstance(context)),
                    printerUtil
                )
            }
            PrinterBrand.PAX_E600 -> {
                val scope = readerFactory.curScope
                PaxPosLinkPrinterAction(
                    PrinterBrand.PAX_E600,
                    Q20EnquedWrapper(
                        scope.get(),
                        POSLinkPrinter.getInstance(context),
                    ),
                    PaxPosLinkCashDrawerWrapper(POSLinkCashDrawer.getInstance(context)),
                    printerUtil
                )
            }
            PrinterBrand.PAX_E600M -> {
                val scope = readerFactory.curScope
                PaxPosLinkPrinterAction(
                    PrinterBrand.PAX_E600M,
                    Q20EnquedWrapper(
                        scope.get(),
                        POSLinkPrinter.getInstance(context),
                    ),
                    PaxPosLinkCashDrawerWrapper(POSLinkCashDrawer.getInstance(context)),
                    printerUtil
                )
            }
            PrinterBrand.PAX_E700 -> {
                val scope = readerFactory.curScope
                PaxPosLinkPrinterAction(
                    PrinterBrand.PAX_E700,
                    Q20EnquedWrapper(
                        scope.get(),
                        POSLinkPrinter.getInstance(context),
                    ),
                    PaxPosLinkCashDrawerWrapper(POSLinkCashDrawer.getInstance(context)),
                    printerUtil
                )
            }
            PrinterBrand.POS -> POSPrinterAction(context)
            PrinterBrand.STAR -> StarPrinterAction(context)
            PrinterBrand.EPSON -> EpsonPrinterAction(context)
            PrinterBrand.BIXOLON -> BixolonPrinterAction(context)
            // Uses the reader factory's current reader and a newly constructed PrinterUtil rather
            // than the injected printerUtil.
            PrinterBrand.BBPOS -> BBPOSPrinterAction(readerFactory.reader, PrinterUtil())
            PrinterBrand.SUNMI -> SunmiPrinterAction()
            else -> null
        }
    }

    /**
     * Predicates are tested top to bottom and the first match wins, so a printer matching several
     * checks takes the earliest brand; Star, for instance, is tried before POS.
     */
    override fun getPrinterAction(printer: Printer): IPrinterAction? {
        return when {
            printer.isPaxA920Printer() -> getPrinterAction(PrinterBrand.PAX_A920)
            printer.isPaxA80Printer() -> getPrinterAction(PrinterBrand.PAX_A80)
            printer.isPaxE500Printer() -> getPrinterAction(PrinterBrand.PAX_E500)
            printer.isPaxE600Printer() -> getPrinterAction(PrinterBrand.PAX_E600)
            printer.isPaxE600MPrinter() -> getPrinterAction(PrinterBrand.PAX_E600M)
            printer.isPaxE700Printer() -> getPrinterAction(PrinterBrand.PAX_E700)
            printer.isStarPrinter() -> getPrinterAction(PrinterBrand.STAR)
            printer.isPOS80Printer() -> getPrinterAction(PrinterBrand.POS)
            printer.isEPSONPrinter() -> getPrinterAction(PrinterBrand.EPSON)
            printer.isBixolonPrinter() -> getPrinterAction(PrinterBrand.BIXOLON)
            printer.isBBPOSPrinter() -> getPrinterAction(PrinterBrand.BBPOS)
            printer.isSunmiPrinter() -> getPrinterAction(PrinterBrand.SUNMI)
            else -> getPrinterAction(PrinterBrand.UNKNOWN)
        }
    }
}
