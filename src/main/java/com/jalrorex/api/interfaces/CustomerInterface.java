/*
 * Declares customer operations: parsing one customer from JSON, searching by free text or by
 * separate name, email and phone fields, lookup by id, by card or by full name, email listing, and
 * create, update and delete. Several methods are overloaded with extra fields or flags.
 */
package com.jalrorex.api.interfaces;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalrorex.api.model.CreditCard;
import com.jalrorex.api.model.Customer;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public interface CustomerInterface {

    @NonNull Customer parseSingleCustomer(JSONObject json) throws JSONException;

    String updateCustomer(Customer customer);

    String updateCustomer(Customer customer, boolean enrolledInLoyaltyProgram);

    List<Customer> getCustomersBySearch(String query);

    List<Customer> getCustomersBySearch(String fullName, String emailAddress, String phoneNumber);

    List<Customer> getCustomersBySearch(String firstName, String lastName, String emailAddress, String phoneNumber);

    List<Customer> getCustomers();

    /**
     * May return null when no customer is linked to the card, and it can throw JSONException.
     */
    @Nullable Customer findCustomerAssociatedWithCard(CreditCard card) throws JSONException;

    /**
     * Returns an untyped Vector whose element layout this interface does not define; newCustomer
     * returns the same kind of Vector.
     */
    Vector<Object> getCustomerById(long id, boolean isPayAnywhereCustomer);

    List<String> getEmails(long id);

    ArrayList<String> getAllEmails();

    List<Customer> getCustomersByFullName(String firstName, String lastName);

    /**
     * The emails list must not be null, and the two flags choose between updating or returning a
     * conflicting existing customer.
     */
    Vector<Object> newCustomer(String firstName, String lastName, @NonNull List<String> emails, String phoneNumber, boolean enrolledInLoyaltyProgram, boolean updateCustomerOnConflict, boolean returnCustomerOnConflict);

    boolean deleteCustomer(Customer customer);
}
