/*
 * Maps a card reader brand and connection type to a sealed scope object that owns a Koin scope,
 * from which reader components such as IReader are resolved. Callers get an instance from
 * scopeForBrand, resolve dependencies through getReader or getOrNull, and call close when done.
 * NotSet stands for an unrecognised brand and never touches Koin: its lookups return null and its
 * close does nothing. Each other subclass gets its own scope through Koin's newScope for this
 * component, so a Koin module must declare a scope for that class before lookups succeed.
 */
package com.jalrorex.di

import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.device.ReaderBrand
import com.jalrorex.reader.enums.ReaderConnectionType
import com.jalrorex.reader.interfaces.IReader
import org.koin.core.Koin
import org.koin.core.component.KoinScopeComponent
import org.koin.core.component.newScope
import org.koin.core.error.NoScopeDefFoundException
import org.koin.core.qualifier.StringQualifier
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

sealed class ReaderScope(
    val brand: ReaderBrand,
    private val connectionType: ReaderConnectionType,
) : KoinScopeComponent {
    companion object {
        fun scopeForBrand(
            brand: ReaderBrand,
            type: ReaderConnectionType
        ): ReaderScope {
            // Only the BBPOS-family brands and PAX_D135 keep the brand and type passed in. Every
            // other branch builds a subclass with its own fixed brand and BUILT_IN, ignoring type.
            // For example, PAX_A920 and PAX both give an A920 whose brand is PAX, and an unlisted
            // brand gives NotSet.
            return when (brand) {
                ReaderBrand.BBPOS,
                ReaderBrand.CHIPPER2X,
                ReaderBrand.CHIPPER2XBT,
                ReaderBrand.CHIPPER2XBT2F,
                ReaderBrand.CHIPPER2XBT2A,
                ReaderBrand.CHIPPER2XBT29,
                ReaderBrand.WISEPAD,
                ReaderBrand.CHIPPERBT,
                ReaderBrand.CHIPPERBT106,
                ReaderBrand.WISEPAD2PLUS -> BBPOS(brand, type)
                ReaderBrand.PAX_E600 -> Pax.ESeries.E600()
                ReaderBrand.PAX_E600M -> Pax.ESeries.E600M()
                ReaderBrand.PAX_E500 -> Pax.ESeries.E500()
                ReaderBrand.PAX_E700 -> Pax.ESeries.E700()
                ReaderBrand.PAX_A920, ReaderBrand.PAX -> Pax.PosLinkSeries.A920()
                ReaderBrand.PAX_A60 -> Pax.PosLinkSeries.A60()
                ReaderBrand.PAX_A77 -> Pax.PosLinkSeries.A77()
                ReaderBrand.PAX_A80, ReaderBrand.PAX_A80_SP30 -> Pax.PosLinkSeries.A80()
                ReaderBrand.PAX_D135 -> D135(brand, type)
                ReaderBrand.SUNMI_PAYPAD3 -> Sunmi.PAYPAD3()
                ReaderBrand.SUNMI_P2 -> Sunmi.P2()
                ReaderBrand.SUNMI_P2_LITE -> Sunmi.P2_LITE()
                ReaderBrand.SUNMI_P3 -> Sunmi.P3()

                else -> NotSet
            }
        }


    }

    object NotSet : ReaderScope(ReaderBrand.NOT_SET, ReaderConnectionType.NOT_SET)

    class BBPOS(brand: ReaderBrand, type: ReaderConnectionType) : ReaderScope(brand, type)

    class D135(
        brand: ReaderBrand,
        type: ReaderConnectionType
    ) : ReaderScope(brand, type)

    sealed class Pax(brand: ReaderBrand, type: ReaderConnectionType) :
        ReaderScope(brand, type) {

        sealed class PosLinkSeries(brand: ReaderBrand, type: ReaderConnectionType) :
            Pax(brand, type) {
            class A920 : PosLinkSeries(ReaderBrand.PAX, ReaderConnectionType.BUILT_IN)
            class A77 : PosLinkSeries(ReaderBrand.PAX_A77, ReaderConnectionType.BUILT_IN)
            class A60 : PosLinkSeries(ReaderBrand.PAX_A60, ReaderConnectionType.BUILT_IN)
            class A80 : PosLinkSeries(ReaderBrand.PAX_A80, ReaderConnectionType.BUILT_IN)
        }

        sealed class ESeries(
            brand: ReaderBrand,
            type: ReaderConnectionType
        ) : Pax(brand, type) {
            class E500 : ESeries(ReaderBrand.PAX_E500, ReaderConnectionType.BUILT_IN)
            class E600 : ESeries(ReaderBrand.PAX_E600, ReaderConnectionType.BUILT_IN)
            class E600M : ESeries(ReaderBrand.PAX_E600, ReaderConnectionType.BUILT_IN)
            class E700 : ESeries(ReaderBrand.PAX_E700, ReaderConnectionType.BUILT_IN)
        }

        companion object {
            /**
             * Builds a new qualifier on each read. StringQualifier compares by value, so lookups
             * with the same name still match.
             */
            val paxReaderScopeName: StringQualifier
                get() = named("paxReaderScope")
            val singleThreadDispatcherName: StringQualifier
                get() = named("singleThreadDispatcher")
        }
    }

    sealed class Sunmi(
        brand: ReaderBrand,
        type: ReaderConnectionType
    ) : ReaderScope(brand, type) {
        class PAYPAD3 : Sunmi(ReaderBrand.SUNMI_PAYPAD3, ReaderConnectionType.BUILT_IN)
        class P2 : Sunmi(ReaderBrand.SUNMI_P2, ReaderConnectionType.BUILT_IN)
        class P2_LITE : Sunmi(ReaderBrand.SUNMI_P2_LITE, ReaderConnectionType.BUILT_IN)
        class P3 : Sunmi(ReaderBrand.SUNMI_P3, ReaderConnectionType.BUILT_IN)

        companion object {
            private val sunmiScopeName = named("sunmiReaderScope")
            val sunmiReaderScopeName: StringQualifier
                get() = sunmiScopeName
        }
    }

    /**
     * Created on first access through newScope, so scopeForBrand can build the object cheaply. The
     * Koin scope only comes into being once something is resolved or closed.
     */
    override val scope: Scope by newScope()

    override fun getKoin(): Koin {
        return super.getKoin()
    }

    override fun closeScope() {
        super.closeScope()
    }

    val type: ReaderConnectionType
        get() = this.connectionType

    /**
     * Unlike getReader, this returns null when no definition of T can be resolved instead of
     * throwing.
     */
    inline fun <reified T : Any> getOrNull(): T? = if(this is NotSet) null else scope.getOrNull<T>()
    /**
     * get throws if the scope has no IReader definition; only NotSet yields null.
     */
    fun getReader(): IReader? = if(this is NotSet) null else scope.get<IReader>()

    fun close() {
        if(this is NotSet) return
        // Reading scope here creates it if it was never used, which fails with
        // NoScopeDefFoundException when no scope is declared for this class. That case is logged
        // and ignored so close can be called unconditionally.
        try {
            scope.close()
        } catch (e: NoScopeDefFoundException) {
            NABLog.d("No scope to close")
        }
    }
}
