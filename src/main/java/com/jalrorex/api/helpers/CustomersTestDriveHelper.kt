/*
 * Keeps customers and their email addresses entirely in the local database through the helper's
 * DAOs. Addresses are stored AES-encrypted in DbEmail rows and linked to customers through
 * DbCustomerEmailRelation rows, so reads decrypt and writes encrypt through the injected
 * CryptoService. newCustomer creates the row, copies its generated pk into merchantCustomerId and
 * then relies on updateCustomer, which finds the row by that id, writes the phone number,
 * reconciles the email links and saves the names. Most methods catch SQLException and answer with
 * null, false, an empty list or an empty string instead of throwing.
 */
package com.jalrorex.api.helpers

import com.j256.ormlite.dao.Dao
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.interfaces.CustomerInterface
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.Customer
import com.jalrorex.api.model.DbCustomerEmailRelation
import com.jalrorex.api.model.DbEmail
import com.jalrorex.api.security.core.CryptoService
import com.jalrorex.core.log.NABLog
import org.json.JSONObject
import org.koin.java.KoinJavaComponent
import java.sql.SQLException
import java.util.ArrayList
import java.util.Locale
import java.util.Vector

class CustomersTestDriveHelper(private val generalApi: GeneralApi) : CustomerInterface
{
    companion object {
        private val TAG = CustomersTestDriveHelper::class.java.simpleName
    }

    // Resolved once from Koin when the helper is built; every encrypt and decrypt call in this
    // class passes null as its second argument.
    private val cryptoService = KoinJavaComponent.get<CryptoService>(CryptoService::class.java)

    // Returns null for null or empty input and on SQL failure; otherwise the first row whose
    // _email column equals the given string, or else a new row holding the AES-encrypted string,
    // which is created before it is returned.
    private fun getOrCreateEmailFromString(emailString: String?): DbEmail?
    {
        if (emailString.isNullOrEmpty()) return null

        try {
            val emailDao = generalApi.dbHelper.emailDao
            val emails: List<DbEmail> = emailDao.queryForEq("_email", emailString)
            if (emails.isEmpty()) {
                val email = DbEmail(cryptoService.aesEncrypt(emailString, null))
                emailDao.create(email)
                return email
            } else {
                return emails.first()
            }
        } catch (e: SQLException) {
            NABLog.e(TAG, e)
        }
        return null
    }


    // Matching is case-insensitive on first name, last name, phone number and then any email; an
    // empty search string matches every customer, since every string contains it. For the search
    // "ann", a customer named Joanne matches at the first check.
    private fun shouldAddCustomer(customer: Customer, searchString: String): Boolean
    {
        return (customer.firstName.contains(searchString, true)
            || customer.lastName.contains(searchString, true)
            || customer.phoneNumber.contains(searchString, true)
            || run {
            // Emails are only loaded when the name and phone number did not match
            customer.loadEmails()
            customer.emails.isNotEmpty() && customer.emails.any {
                it.contains(
                    searchString,
                    true
                )
            }
        })
    }

    private fun updatePhoneNumber(customer: Customer) {
        try
        {
            val customerDao = generalApi.dbHelper.customerDao
            // Only the stored customer whose pk is the merchant customer id (newCustomer sets it
            // to the pk; a parcel keeps only that id) is updated; with no match nothing happens.
            customerDao.queryForId(customer.merchantCustomerId)?.let { dbResult ->
                dbResult.phoneNumber = customer.phoneNumber
                customerDao.update(dbResult)
            }
        }
        catch (e: SQLException) {
            NABLog.e(TAG, e)
        }
    }

    // Deletes the row found by the customer's pk; returns true unless a SQLException is thrown,
    // which is swallowed and turned into false.
    override fun deleteCustomer(customer: Customer): Boolean
    {
        try {
            val customerDao = generalApi.dbHelper.customerDao
            customerDao.delete(customerDao.queryForId(customer.pk))
            return true
        }
        catch (e: SQLException) {
        }
        return false
    }

    override fun findCustomerAssociatedWithCard(creditCard: CreditCard): Customer?
    {
        // Always null: no card lookup happens here.
        return null
    }

    override fun getAllEmails(): ArrayList<String>?
    {
        try {
            val arrayList: ArrayList<String> = ArrayList<String>()
            // The distinct select works on the stored encrypted column, so repeated rows with the
            // same ciphertext come back once; addresses that decrypt to null are skipped.
            val listOfDbEmail = generalApi.dbHelper.emailDao.queryBuilder().distinct().selectColumns("_email").query()

            for(dbEmail in listOfDbEmail)
            {
               val decryptedString = cryptoService.aesDecrypt(dbEmail.email, null)

               if (decryptedString != null){
                   arrayList.add(decryptedString)
               }
            }
            return arrayList

        }catch (e: SQLException) {
            NABLog.e(TAG, e)
        }
        return null
    }

    // On a match, returns a two-element vector: the customer with emails loaded, then an empty
    // string.
    override fun getCustomerById(localDbId: Long, isPayAnywhereCustomer: Boolean): Vector<Any>?
    {
        try {
            val customerDao = generalApi.dbHelper.customerDao
            // "_nab_pk" is queried, not "_pk"; with no match null is returned.
            var customer = customerDao.queryForFirst(customerDao.queryBuilder().where().eq("_nab_pk", localDbId).prepare()) ?: return null
            customer.loadEmails()
            val vector = Vector<Any>()
            vector.add(customer)
            vector.add("")
            return vector
        } catch (e: SQLException) {
        }
        return null
    }

    override fun getCustomers(): List<Customer?>?
    {
        try {
            val customers = generalApi.dbHelper.customerDao.queryForAll()
            if (customers != null) {
                // Sorted by lower-cased first name in the default locale, so Bob, alice, Carl come
                // out as alice, Bob, Carl.
                val sortedCustomers = customers.sortedBy { it.firstName.lowercase(Locale.getDefault()) }
                if (sortedCustomers != null) {
                    for (customer in sortedCustomers)
                    {
                        customer.loadEmails()
                        // A new TransactionTestDriveHelper is built for each customer to count
                        // that customer's transactions by pk, and the count is narrowed to Int.
                        customer.setTransactionCount(TransactionTestDriveHelper(generalApi).getTransactionCountByCustomer(customer.pk).toInt())
                    }
                    return sortedCustomers
                }
            }
        } catch (e: SQLException) {
        }
        return null
    }

    // Yields at most one customer, the first whose first and last names both equal the arguments
    // exactly; no match or a SQL failure gives an empty list.
    override fun getCustomersByFullName(firstName: String, lastName: String?): List<Customer>
    {
        var firstMatchingCustomer : ArrayList<Customer> =  ArrayList<Customer>()

        try {
            val customerDao = generalApi.dbHelper.customerDao
            var queryForFirstCustomer = customerDao.queryForFirst(customerDao.queryBuilder().where().eq(
                "_first_name", firstName).and().eq("_last_name", lastName).prepare())
            if (queryForFirstCustomer != null)
            {
                queryForFirstCustomer.loadEmails()
                firstMatchingCustomer.add(queryForFirstCustomer)
            }

        } catch (e: SQLException) {
        }

        return firstMatchingCustomer
    }

    override fun getCustomersBySearch(searchString: String): List<Customer?>?
    {
        try {
            val customers = generalApi.dbHelper.customerDao.queryForAll()
            if (customers != null)
            {
                var matchedCustomers = ArrayList<Customer>()

                // Every stored customer is scanned in memory; shouldAddCustomer loads emails for
                // those not already matched by name or phone.
                for (customer in customers) {
                    if (shouldAddCustomer(customer, searchString)) {
                        matchedCustomers.add(customer)
                    }
                }

                // Emails are loaded for every match, including those matched by name or phone
                // whose emails were not loaded during the filter.
                for (customer in matchedCustomers)
                {
                    customer.loadEmails()
                }
                return matchedCustomers
            }
        } catch (e: SQLException) {
        }
        return null
    }

    override fun getCustomersBySearch(name: String, emailAddress: String,
                                      phoneNumber: String): List<Customer?>? {
        // Searches with the name argument alone through the single-string search.
        return getCustomersBySearch(name)
    }

    override fun getCustomersBySearch(firstName: String, lastName: String,
                                      emailAddress: String, phoneNumber: String): List<Customer> {
        // Delegates to the exact full-name lookup, so at most one customer is returned.
        return getCustomersByFullName(firstName, lastName)
    }

    override fun newCustomer(firstName: String?, lastName: String?,
                             emailsList: List<String>, phoneNumber: String?,
                             enrolledInLoyaltyProgram: Boolean, updateCustomerOnConflict: Boolean, returnCustomerOnConflict: Boolean
    ): Vector<Any>? {
        // The row is created first so its generated pk can be copied into merchantCustomerId
        // before updateCustomer saves emails and phone by that id.
        var customer = Customer(firstName ?: "", lastName ?: "")

        try {
            val customerDao = generalApi.dbHelper.customerDao
            customerDao.create(customer)
            customer.merchantCustomerId = customer.pk
            customer.setEmails(emailsList)
            customer.setPhoneNumber(phoneNumber)
            // updateCustomer finds the row by the id just set, so the emails and phone number land
            // on this new row.
            updateCustomer(customer)
            // The result vector holds the customer, an empty string and the integer 0; a null
            // result means a SQL failure.
            val vector = Vector<Any>()
            vector.add(customer)
            vector.add("")
            vector.add(0)
            return vector

        } catch (e: SQLException) {
        }
        return null
    }

    override fun parseSingleCustomer(jsonCustomer: JSONObject): Customer
    {
        // Always throws; JSON parsing is not offered by this helper.
        throw UnsupportedOperationException("parseSingleCustomer not implemented for TestDrive")
    }

    override fun updateCustomer(customer: Customer, enrolledInLoyaltyProgram: Boolean): String
    {
        // Delegates to the single-argument update, which always returns an empty string.
        return updateCustomer(customer)
    }

    override fun getEmails(customerId: Long): ArrayList<String?>?
    {
        try
        {
            val emailAddresses = ArrayList<String?>()
            // Relations are read by customer id; relations without an email row are skipped, and
            // addresses that decrypt to null or blank text are left out.
            val emails = generalApi.dbHelper.customerEmailRelationDao.queryForEq("_customer_id", customerId)

            for (email in emails)
            {
                val dbEmail = email?.email ?: continue
                val decryptedEmail = cryptoService.aesDecrypt(dbEmail.email, null)?.ifBlank { null }
                decryptedEmail?.let { emailAddresses.add(it) }
            }
            return emailAddresses
        } catch (e: SQLException) {
            NABLog.e(TAG, e)
        }
        return null
    }

    override fun updateCustomer(customer: Customer): String
    {
        val dbHelper = generalApi.dbHelper

        try {
            // The phone number is saved first in its own try block, so a failure there is logged
            // and the email and name updates still run.
            updatePhoneNumber(customer)

            val deletedEmailIds : ArrayList<Long> = ArrayList<Long>()

            val customerDao: Dao<Customer, Long> = dbHelper.customerDao
            val customerEmailRelationDao: Dao<DbCustomerEmailRelation, Long> = dbHelper.customerEmailRelationDao

            // The stored row is found by the merchant customer id, which is its pk; with no match
            // nothing is written, and the method still returns an empty string.
            val customerDbResult : Customer?  = customerDao.queryForId(customer.merchantCustomerId)

            if (customerDbResult != null) {
                val emailRelations : List<DbCustomerEmailRelation> = customerEmailRelationDao.queryForEq("_customer_id", customerDbResult.pk)

                // Stored links whose decrypted address is not in the customer's list are collected
                // and then removed in one deleteIds call. Example: stored a and b, customer list b
                // and c, so the link to a is deleted, b is kept and c is added below.
                for(emailRelation in emailRelations)
                {
                    val email = cryptoService.aesDecrypt(emailRelation.email.email, null)

                    if (!customer.emails.contains(email))
                    {
                        deletedEmailIds.add(emailRelation.pk)
                        customer.emails.remove(email)
                    }
                }

                if (deletedEmailIds.isNotEmpty())
                {
                    customerEmailRelationDao.deleteIds(deletedEmailIds)
                }


                for (newEmail in customer.emails)
                {
                    var encryptedNewEmail = cryptoService.aesEncrypt(newEmail, null)

                    var toAdd = true
                    // The check compares encrypted text, so a link counts as existing only when
                    // encrypting the new address gives exactly the stored ciphertext.
                    for (oldEmail in emailRelations){
                        if (oldEmail.email?.email == encryptedNewEmail)
                        {
                            toAdd = false
                            break
                        }
                    }

                    if (toAdd) {
                        // The address row is reused or created through getOrCreateEmailFromString
                        // before the link row is made.
                        val emailAsDbEmail = getOrCreateEmailFromString(newEmail)
                        val newCustomerEmailRelation = DbCustomerEmailRelation(customerDbResult, emailAsDbEmail)
                        customerEmailRelationDao.create(newCustomerEmailRelation)
                    }
                }

                // Names and merchant id are copied onto the stored row last; the phone number was
                // already written by updatePhoneNumber.
                customerDbResult.firstName = customer.firstName
                customerDbResult.lastName = customer.lastName
                customerDbResult.merchantCustomerId = customer.merchantCustomerId
                customerDao.update(customerDbResult)
            }

        }
        catch (e: SQLException) {
        }

        // The same empty string is returned on success, when no row matches and on a SQL failure.
        return ""
    }
}
