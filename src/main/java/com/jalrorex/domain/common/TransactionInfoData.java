/*
 * Declares an empty interface with no members, usable only as a shared type.
 */
package com.jalrorex.domain.common;

public interface TransactionInfoData {
}
