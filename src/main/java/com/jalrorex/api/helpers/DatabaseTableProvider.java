/*
 * Contract for supplying a non-null list of classes used as database tables.
 */
package com.jalrorex.api.helpers;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface DatabaseTableProvider {
    @NotNull
    List<Class<?>> getDatabaseTables();
}
