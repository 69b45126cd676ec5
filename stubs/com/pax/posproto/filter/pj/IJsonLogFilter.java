// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): a filter for JSON protocol log lines.
package com.pax.posproto.filter.pj;

/** Filters what the JSON protocol writes to the log. */
public interface IJsonLogFilter {
}
