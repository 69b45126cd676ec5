/*
 * Loads a merchant's tickets from the store-front server into an in-memory list, deletes tickets,
 * and holds a list of active tickets that callers supply. getAllTickets(Boolean) may set the
 * pagination request flag, then calls getAllTicketsFromServer, which builds a first-page or
 * next-page URL, sends a GET and parses the reply. That parse appends receipts and reads the next
 * page index from the same array. TicketsPagination is the state shared between calls: each fetch
 * resets it, and only an integer entry in a reply turns paging back on. Fetch and delete report
 * failure as a returned message, where an empty string means no error.
 */
package com.jalrorex.api.ticketstabs

import com.google.common.annotations.VisibleForTesting
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.HttpHelper2
import com.jalrorex.api.LoginApi
import com.jalrorex.api.Validator
import com.jalrorex.api.Vault
import com.jalrorex.api.connection.factory.ConnectionServiceFactory
import com.jalrorex.api.connection.interfaces.IConnectionLegacy
import com.jalrorex.api.model.Receipt
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.Verb
import org.json.JSONArray
import org.json.JSONObject
import org.koin.java.KoinJavaComponent

class TicketsAndTabsApi constructor( private val generalApi: GeneralApi,
                                     private val loginApi: LoginApi) {

    companion object{
        private val TAG = TicketsAndTabsApi::class.java.simpleName
    }

    private val connectionFactory: ConnectionServiceFactory = KoinJavaComponent.get(ConnectionServiceFactory::class.java)
    private val _activeTickets = mutableListOf<Receipt>()
    private val _allTickets = mutableListOf<Receipt>()

    @VisibleForTesting
    val ticketsPagination = TicketsPagination()

    /**
     * Returns an empty string on success or on an empty reply, a server-supplied error text, or
     * the generic message when the request or parsing fails.
     */
    private fun getAllTicketsFromServer(): String {
        var errorMessage = ""
        val errorReturnValue = "There was an error loading tickets."
        // A follow-up page keeps the tickets already loaded so the new ones are appended, while a
        // fresh load starts from an empty list.
        if (!ticketsPagination.isPaginationRequested)
            _allTickets.clear()
        val connection: IConnectionLegacy = connectionFactory.getConnectionService()
        try {
            val url: String = if (ticketsPagination.isPaginationRequested) {
                (Vault.getStoreFrontUri()
                        + Vault.getMoreTicketsUrl()
                        .replace("{account}", loginApi.loggedInMerchant?.nabPk.toString())
                        .replace("{index}", ticketsPagination.getIndex().toString()))
            } else {
                (Vault.getStoreFrontUri()
                        + Vault.getAllTicketsUrl()
                        .replace("{account}", loginApi.loggedInMerchant?.nabPk.toString()))
            }
            val result: String? = connection.send(
                    url,
                    Verb.Get,
                    "",
                    generalApi.isTestDrive)
            // Reset comes before parsing so no old index carries over: paging stays off unless
            // this reply holds a new integer entry.
            ticketsPagination.reset()
            if (!Validator.isEmpty(result)) {
                try {
                    val json = JSONArray(result)
                    val size = json.length()
                    for (i in 0 until size) {
                        // An integer entry holds the index of the next page
                        if (json[i] is Int) {
                            // For a reply such as [{...}, {...}, 40], the two objects become
                            // receipts and 40 becomes the next index, which makes
                            // paginationAvailable true.
                            ticketsPagination.setIndex(json[i] as Int)
                        } else {
                            val receiptJo = json.getJSONObject(i)
                            // Objects without an id are skipped silently. An object whose Receipt
                            // constructor throws is also skipped, but it sets the generic message,
                            // and parsing goes on with the next entry.
                            if (receiptJo != null && !receiptJo.isNull("id")) {
                                var ticket: Receipt? = null
                                try {
                                    ticket = Receipt(receiptJo, true)
                                } catch (ex: Exception) {
                                    NABLog.e(TAG, ex)
                                }
                                if (ticket != null) {
                                    _allTickets.add(ticket)
                                } else {
                                    errorMessage = errorReturnValue
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // A reply that is not an array is read as an error object, and error_type and
                    // error_message are joined with " - " when both exist. If this parse also
                    // throws, the outer catch returns the generic message, and receipts added
                    // before the failure stay in the list.
                    val errorJo = JSONObject(result)
                    if (!errorJo.isNull("error_type")) {
                        errorMessage = if (!errorJo.isNull("error_message")) {
                            errorJo.getString("error_type") + " - " + errorJo.getString("error_message")
                        } else {
                            errorJo.getString("error_type")
                        }
                    } else if (!errorJo.isNull("error_message")) {
                        errorMessage = errorJo.getString("error_message")
                    } else {
                        return errorReturnValue
                    }
                }
            }
        } catch (e: Exception) {
            // Resetting here clears any page request, so a failed page fetch does not leave paging
            // half-set.
            ticketsPagination.reset()
            NABLog.e(e)
            errorMessage = errorReturnValue
        }
        return errorMessage
    }

    /**
     * Sends a DELETE through a new HttpHelper2, with the ticket id and currentMerchant's nabPk
     * placed in the URL. Returns an empty string on success. Unlike the fetch, it concatenates
     * error_type and error_message with no separator. Neither ticket list is changed here.
     */
    fun deleteTicket(ticketId: Long): String {
        val errorReturnValue = "There was an error deleting ticket."
        var errorMessage = ""
        val connectionService = HttpHelper2()
        try {
            val url = (Vault.getStoreFrontUri()
                    + Vault.getDeleteTicketUrl().replace(
                    "{id}", ticketId.toString()).replace("{mea_pk}",
                    loginApi.currentMerchant?.nabPk.toString()))
            val result = connectionService.send(url, Verb.Delete, "", generalApi.isTestDrive)
            if (!Validator.isEmpty(result)) {
                val resultJsonObject = JSONObject(result)
                if (!resultJsonObject.isNull("error_type")) {
                    errorMessage = resultJsonObject.getString("error_type")
                }
                if (!resultJsonObject.isNull("error_message")) {
                    errorMessage = errorMessage + resultJsonObject.getString("error_message")
                }
            }
        } catch (ex: Exception) {
            NABLog.e(TAG, ex)
            errorMessage = errorReturnValue
        }
        return errorMessage
    }

    /**
     * Returns the backing list itself, so callers see later changes made by setActiveTickets.
     */
    val activeTickets: List<Receipt>
        get() = _activeTickets

    fun getAllTickets(): List<Receipt> = _allTickets

    /**
     * Copies the given entries into the backing list instead of keeping a reference to the
     * caller's list.
     */
    fun setActiveTickets(active: List<Receipt>) {
        _activeTickets.clear()
        _activeTickets.addAll(active)
    }

    fun isPaginationAvailable(): Boolean = ticketsPagination.paginationAvailable

    /**
     * A page request is honoured only when the last reply supplied an index. Otherwise this does a
     * full reload that clears the list. Calling getAllTickets() with no argument resolves to the
     * list-returning overload, so a fetch needs an explicit argument.
     */
    fun getAllTickets(isPaginationRequested: Boolean = false): String {
        if (isPaginationRequested && ticketsPagination.paginationAvailable)
            ticketsPagination.isPaginationRequested = true
        return getAllTicketsFromServer()
    }

    inner class TicketsPagination {
        /**
         * -1 means there is no next page, and any value of 0 or more is sent as {index}.
         */
        private var index: Int = -1
        var paginationAvailable = false
            private set
        var isPaginationRequested: Boolean = false

        fun getIndex(): Int {
            return index
        }

        fun setIndex(index: Int) {
            this.index = index
            // Availability is derived from the index, so setIndex(-1) also turns paging off.
            paginationAvailable = index >= 0
        }

        fun reset() {
            setIndex(-1)
            isPaginationRequested = false
        }
    }
}
