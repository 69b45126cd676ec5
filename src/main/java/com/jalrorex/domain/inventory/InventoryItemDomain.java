/*
 * Empty interface with no members, usable only as a shared type.
 */
package com.jalrorex.domain.inventory;

public interface InventoryItemDomain {
}
