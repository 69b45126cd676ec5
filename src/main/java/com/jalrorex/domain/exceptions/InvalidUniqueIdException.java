/*
 * Checked exception that keeps the id whose lookup failed and puts it in the message. A null id is
 * kept as null and reads "error finding item with id null".
 */
package com.jalrorex.domain.exceptions;

import org.jetbrains.annotations.Nullable;

public final class InvalidUniqueIdException extends Exception {

    @Nullable
    private final Long uniqueId;

    public InvalidUniqueIdException(@Nullable Long uniqueId) {
        super("error finding item with id " + uniqueId);
        this.uniqueId = uniqueId;
    }

    @Nullable
    public final Long getUniqueId() {
        return this.uniqueId;
    }
}
