/*
 * Empty final class with no fields, methods or constructors declared.
 */
package com.jalrorex.ui.receipts;

public final class ReceiptsPlaceholder {
}
