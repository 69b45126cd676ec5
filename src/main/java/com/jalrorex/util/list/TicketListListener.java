/*
 * Callbacks the ticket list uses to drive its host: empty-state toggles, a progress indicator,
 * closing or deleting a ticket, replacing the shown active tickets and snack bar messages.
 */
package com.jalrorex.util.list;

import com.jalrorex.api.model.Receipt;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface TicketListListener {
    boolean isNotValidForDialog();

    void showNoActiveTickets(boolean show);

    void showNoOpenTickets(boolean show);

    void showProgress();

    void hideProgress();

    void postDelete();

    void closeTicket(@NotNull Receipt ticket);

    void updateActiveTickets(@NotNull List<? extends Receipt> activeTickets);

    void deleteTicket(@NotNull Receipt ticket);

    void showSnackBar(@NotNull String text);
}
