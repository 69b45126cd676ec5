/*
 * Models second-screen commands as values: each subclass stores the arguments for one
 * ISecondScreenService method, and its suspending invoke passes them in stored order to whichever
 * service the caller supplies. An event can be created in one place and run later, because no
 * instance holds a service reference or changes after construction.
 */
package com.jalrorex.paengine.core

import com.jalrorex.reader.interfaces.ISecondScreenService

/**
 * The base declares no invoke, so a handler must match the concrete subclass before running it;
 * being sealed lets a when over the subclasses be exhaustive.
 */
sealed class PACoreActivityEvent {
    internal class ShowProcessing(
        val titleRes: Int,
        val messageRes: Int
    ) : PACoreActivityEvent() {
        /**
         * Arguments are passed in the order the constructor declares them; swapping titleRes
         * and messageRes compiles but shows the wrong values.
         */
        suspend operator fun invoke(secondScreenService: ISecondScreenService) {
            secondScreenService.showProcessing(
                titleRes,
                messageRes
            )
        }
    }

    /**
     * All six values go to showInputOption by position, with timeoutSeconds last.
     */
    internal class ShowInputOption(
        val title: String,
        val message: String,
        val button1Text: String,
        val button2Text: String,
        val button3Text: String,
        val timeoutSeconds: Int

    ) : PACoreActivityEvent() {
        suspend operator fun invoke(secondScreenService: ISecondScreenService) {
            secondScreenService.showInputOption(
                title,
                message,
                button1Text,
                button2Text,
                button3Text,
                timeoutSeconds
            )
        }
    }

    /**
     * ShowApprovedView, ShowDeclineView and ShowThankYouView hold identical fields, so the
     * subclass chosen is the only thing deciding which service view is shown.
     */
    internal class ShowApprovedView(
        val secondTitle: String,
        val amount: String,
        val line3: String,
        val timeoutSeconds: Int

    ) : PACoreActivityEvent() {
        suspend operator fun invoke(secondScreenService: ISecondScreenService) {
            secondScreenService.showApprovedView(
                secondTitle,
                amount,
                line3,
                timeoutSeconds
            )
        }
    }

    internal class ShowDeclineView(
        val secondTitle: String,
        val amount: String,
        val line3: String,
        val timeoutSeconds: Int

    ) : PACoreActivityEvent() {
        suspend operator fun invoke(secondScreenService: ISecondScreenService) {
            secondScreenService.showDeclineView(
                secondTitle,
                amount,
                line3,
                timeoutSeconds
            )
        }
    }

    /**
     * Carries no data, so any two instances behave the same; invoke only asks the service to
     * cancel.
     */
    internal class SecondScreenCancel : PACoreActivityEvent() {
        suspend operator fun invoke(secondScreenService: ISecondScreenService) {
            secondScreenService.cancel()
        }
    }

    /**
     * Unlike the approved, decline and thank-you views, amount comes after line3 here, matching
     * the order passed to showTransactionSummary.
     */
    internal class ShowTransactionSummary(
        val secondTitle: String,
        val thankYouMessage: String,
        val line3: String,
        val amount: String,
        val timeoutSeconds: Int

    ) : PACoreActivityEvent() {
        suspend operator fun invoke(secondScreenService: ISecondScreenService) {
            secondScreenService.showTransactionSummary(
                secondTitle,
                thankYouMessage,
                line3,
                amount,
                timeoutSeconds
            )
        }
    }

    /**
     * Every value except timeoutSeconds is a String, so fields placed in the wrong order still
     * compile and are forwarded as given.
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
        val timeoutSeconds: Int

    ) : PACoreActivityEvent() {
        suspend operator fun invoke(secondScreenService: ISecondScreenService) {
            // Resolves to the nine-argument showTransactionSummary overload, not the five-argument
            // one called by ShowTransactionSummary.
            secondScreenService.showTransactionSummary(
                secondTitle,
                accountType,
                last4Digit,
                transactionType,
                authCode,
                rrnno,
                amount,
                tipAmount,
                timeoutSeconds
            )
        }
    }

    internal class ShowThankYouView(
        val secondTitle: String,
        val amount: String,
        val line3: String,
        val timeoutSeconds: Int

    ) : PACoreActivityEvent() {
        suspend operator fun invoke(secondScreenService: ISecondScreenService) {
            secondScreenService.showThankYouView(
                secondTitle,
                amount,
                line3,
                timeoutSeconds
            )
        }
    }

    /**
     * Like SecondScreenCancel it has no fields, but it calls reset rather than cancel on the
     * service.
     */
    internal class SecondScreenReset : PACoreActivityEvent() {
        suspend operator fun invoke(secondScreenService: ISecondScreenService) {
            secondScreenService.reset()
        }
    }
}
