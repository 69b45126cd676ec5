package com.jalrorex.paengine.core

import com.jalrorex.reader.interfaces.ISecondScreenService

/**
 * Each subclass captures the arguments for one second-screen call and replays them through invoke,
 * so the event can be built in one place and run later against whatever ISecondScreenService is at
 * hand.
 */
sealed class PACoreActivityEvent {
    internal class ShowProcessing(
        val secondProgress: Int,
        val secondProgress2: Int
    ) : PACoreActivityEvent() {
        /**
         * Arguments are passed in the order the constructor declares them; swapping secondProgress
         * and secondProgress2 compiles but shows the wrong values.
         */
        suspend operator fun invoke(secondScreenService: ISecondScreenService) {
            secondScreenService.showProcessing(
                secondProgress,
                secondProgress2
            )
        }
    }

    /**
     * All five String parameters share one type, so the positional order in invoke is the only
     * thing keeping each value in its slot.
     */
    internal class ShowInputOption(
        val secondArg: String,
        val secondProgress2: String,
        val secondProgress: String,
        val secondProgress3: String,
        val progress2: String,
        val secondListener: Int

    ) : PACoreActivityEvent() {
        suspend operator fun invoke(secondScreenService: ISecondScreenService) {
            secondScreenService.showInputOption(
                secondArg,
                secondProgress2,
                secondProgress,
                secondProgress3,
                progress2,
                secondListener
            )
        }
    }

    internal class ShowApprovedView(
        val secondTitle: String,
        val amount: String,
        val secondArg: String,
        val bitmapWidth: Int

    ) : PACoreActivityEvent() {
        suspend operator fun invoke(secondScreenService: ISecondScreenService) {
            secondScreenService.showApprovedView(
                secondTitle,
                amount,
                secondArg,
                bitmapWidth
            )
        }
    }

    internal class ShowDeclineView(
        val secondTitle: String,
        val amount: String,
        val secondArg: String,
        val bitmapWidth: Int

    ) : PACoreActivityEvent() {
        suspend operator fun invoke(secondScreenService: ISecondScreenService) {
            secondScreenService.showDeclineView(
                secondTitle,
                amount,
                secondArg,
                bitmapWidth
            )
        }
    }

    /**
     * Carries no data, so every instance behaves the same.
     */
    internal class SecondScreenCancel : PACoreActivityEvent() {
        suspend operator fun invoke(secondScreenService: ISecondScreenService) {
            secondScreenService.cancel()
        }
    }

    internal class ShowTransactionSummary(
        val secondTitle: String,
        val thankYouMessage: String,
        val secondArg: String,
        val amount: String,
        val bitmapWidth: Int

    ) : PACoreActivityEvent() {
        suspend operator fun invoke(secondScreenService: ISecondScreenService) {
            secondScreenService.showTransactionSummary(
                secondTitle,
                thankYouMessage,
                secondArg,
                amount,
                bitmapWidth
            )
        }
    }

    /**
     * Goes to the same showTransactionSummary name as ShowTransactionSummary but with nine
     * arguments, so the overload is chosen by argument count and types; dropping one can silently
     * select the other overload.
     */
    internal class ShowFullTransactionSummary(
        val secondTitle: String,
        val accountType: String,
        val last4Digit: String,
        val transactionType: String,
        val authCode: String,
        val rrnno: String,
        val amount: String,
        val tipAmount: String,
        val bitmapWidth: Int

    ) : PACoreActivityEvent() {
        suspend operator fun invoke(secondScreenService: ISecondScreenService) {
            secondScreenService.showTransactionSummary(
                secondTitle,
                accountType,
                last4Digit,
                transactionType,
                authCode,
                rrnno,
                amount,
                tipAmount,
                bitmapWidth
            )
        }
    }

    internal class ShowThankYouView(
        val secondTitle: String,
        val amount: String,
        val secondArg: String,
        val bitmapWidth: Int

    ) : PACoreActivityEvent() {
        suspend operator fun invoke(secondScreenService: ISecondScreenService) {
            secondScreenService.showThankYouView(
                secondTitle,
                amount,
                secondArg,
                bitmapWidth
            )
        }
    }

    /**
     * Like SecondScreenCancel, it only forwards to the service and holds no state.
     */
    internal class SecondScreenReset : PACoreActivityEvent() {
        suspend operator fun invoke(secondScreenService: ISecondScreenService) {
            secondScreenService.reset()
        }
    }
}
