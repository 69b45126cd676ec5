/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.jalrorex.ui.transaction.report;

public final class EmptyReportMarker {
}
