/*
 * Creates, updates, deletes and reads CreditCard rows through the credit card DAO of the given
 * CoreDbHelper. Writes pack the card before the DAO call and unpack it afterwards, and reads
 * unpack the card they find. Each method logs SQLException and reports failure as null or false
 * instead of throwing.
 */
package com.jalrorex.api.helpers;

import androidx.annotation.Nullable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.jalrorex.api.interfaces.ICreditCardHelper;
import com.jalrorex.api.model.CreditCard;
import com.jalrorex.core.log.NABLog;

import java.sql.SQLException;
import java.util.List;

public class CreditCardHelperDB implements ICreditCardHelper {
    private static final String TAG = CreditCardHelperDB.class.getSimpleName();

    private final CoreDbHelper dbHelper;

    public CreditCardHelperDB(CoreDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    void performPack(List<CreditCard> creditCards) {
        for (CreditCard creditCard : creditCards) {
            creditCard.pack();
        }
    }

    void performPack(CreditCard creditCard) {
        creditCard.pack();
    }

    void performUnpack(List<CreditCard> cards) {
        for (CreditCard card : cards) {
            card.unpack();
        }
    }

    void performUnpack(CreditCard creditCard) {
        creditCard.unpack();
    }


    @Override
    public @Nullable CreditCard newCreditCard(CreditCard creditCard) {
        try {
            Dao<CreditCard, Long> creditCardDao = dbHelper.getCreditCardDao();
            // Packing before create makes the stored row hold the packed form; unpacking
            // afterwards restores the caller's object.
            performPack(creditCard);
            int result = creditCardDao.create(creditCard);
            performUnpack(creditCard);
            // create returns the number of rows inserted; any count other than exactly 1 gives
            // null.
            if (result == 1) {
                return creditCard;
            }
        } catch (SQLException e) {
            NABLog.e(TAG, e);
        }
        return null;
    }

    @Override
    public @Nullable CreditCard updateCreditCard(CreditCard creditCard) {
        try {
            Dao<CreditCard, Long> creditCardDao = dbHelper.getCreditCardDao();
            // Same pack, update, unpack order as creation. A card with no matching row updates 0
            // rows and gives null.
            performPack(creditCard);
            int result = creditCardDao.update(creditCard);
            performUnpack(creditCard);
            if (result == 1) {
                return creditCard;
            }
        } catch (SQLException e) {
            NABLog.e(TAG, e);
        }
        return null;
    }

    @Override
    public boolean deleteCreditCard(CreditCard creditCard) {
        try {
            // Delete needs no packing; it returns true only when exactly one row was removed.
            int result = dbHelper.getCreditCardDao().delete(creditCard);
            if (result == 1) {
                return true;
            }
        } catch (SQLException e) {
            NABLog.e(TAG, e);
        }
        return false;
    }

    @Override
    public @Nullable CreditCard getCreditCard(long creditCardPk) {
        try {
            Dao<CreditCard, Long> creditCardDao = dbHelper.getCreditCardDao();

            // Looks the card up by the _pk column and takes the first match; a query error also
            // gives null.
            PreparedQuery<CreditCard> preparedQuery = creditCardDao.queryBuilder().where().eq("_pk", creditCardPk).prepare();

            CreditCard foundCreditCard = creditCardDao.queryForFirst(preparedQuery);
            // No card with this key yields null
            if (foundCreditCard != null) {
                performUnpack(foundCreditCard);
            }
            return foundCreditCard;
        } catch (SQLException e) {
            NABLog.e(TAG, e);
        }

        return null;
    }
}
