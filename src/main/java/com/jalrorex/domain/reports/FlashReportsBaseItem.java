/*
 * Empty base class for flash report items, with no state or behaviour.
 */
package com.jalrorex.domain.reports;

public class FlashReportsBaseItem {
}
