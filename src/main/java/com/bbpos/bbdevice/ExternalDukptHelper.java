/*
 * Collects the values of the four tags DF8560 to DF8563 from a parsed entry list, turns each into
 * text through ByteUtil.asText and joins them in that fixed order, then passes the result to
 * saveTable on the transport's Dukpt commands. buildDukptTable collects and saves in one call;
 * concatTagValues only collects and saveExternalDukptTable only saves, so calling those two in
 * turn gives the same result. An empty string or a transport that is not ready yields a default
 * BBResult without sending anything.
 */
package com.bbpos.bbdevice;

import java.util.List;

class ExternalDukptHelper {

	// logging is disabled in this build
	private static void logMessage(final String message) {
	}

	/**
	 * Returns the result of saveTable, or a default BBResult when no tag produced text or the
	 * transport is not ready.
	 */
	static BBResult buildDukptTable(final List<TlvEntry> migrationEntries,
			final BbDeviceController context) {
		final TlvEntry entryKeyStart = TlvParser.find(migrationEntries,
				"DF8560");
		final TlvEntry entryKsn = TlvParser.find(migrationEntries, "DF8561");
		final TlvEntry entryKeyBdk = TlvParser.find(migrationEntries,
				"DF8562");
		final TlvEntry entryKeyRime = TlvParser.find(migrationEntries,
				"DF8563");

		// A tag whose value is null, or whose text is null, is skipped with no separator; e.g. if
		// only DF8561 and DF8563 give text, the table is those two strings back to back.
		String tlvTable = "";
		if (entryKeyStart.value != null) {
			final String hexStr = ByteUtil.asText((Object) entryKeyStart.value,
					"DF8560");
			if (hexStr != null) {
				tlvTable += hexStr;
			}
		}
		if (entryKsn.value != null) {
			final String hexStr = ByteUtil.asText((Object) entryKsn.value, "DF8561");
			if (hexStr != null) {
				tlvTable += hexStr;
			}
		}
		if (entryKeyBdk.value != null) {
			final String hexStr = ByteUtil.asText((Object) entryKeyBdk.value,
					"DF8562");
			if (hexStr != null) {
				tlvTable += hexStr;
			}
		}
		if (entryKeyRime.value != null) {
			final String hexStr = ByteUtil.asText((Object) entryKeyRime.value,
					"DF8563");
			if (hexStr != null) {
				tlvTable += hexStr;
			}
		}

		// Emptiness is checked before readiness, so an empty table returns without consulting the
		// transport.
		if (tlvTable.equalsIgnoreCase("")) {
			return new BBResult();
		}

		if (!context.transport.isReady()) {
			return new BBResult();
		}

		logMessage("[saveExternalDukptTable] begin");
		final BBResult bbResult = context.transport.getCommands().getDukpt()
				.saveTable(tlvTable);
		logMessage("[saveExternalDukptTable] end");

		return bbResult;
	}

	/**
	 * Same collection as buildDukptTable but without sending; returns an empty string when no tag
	 * gives text.
	 */
	static String concatTagValues(final List<TlvEntry> migrationEntries,
			final BbDeviceController context) {
		final TlvEntry entryKeyStart = TlvParser.find(migrationEntries,
				"DF8560");
		final TlvEntry entryKsn = TlvParser.find(migrationEntries, "DF8561");
		final TlvEntry entryKeyBdk = TlvParser.find(migrationEntries,
				"DF8562");
		final TlvEntry entryKeyRime = TlvParser.find(migrationEntries,
				"DF8563");

		String result = "";
		if (entryKeyStart.value != null) {
			final String hexStr = ByteUtil.asText((Object) entryKeyStart.value,
					"DF8560");
			if (hexStr != null) {
				result += hexStr;
			}
		}
		if (entryKsn.value != null) {
			final String hexStr = ByteUtil.asText((Object) entryKsn.value, "DF8561");
			if (hexStr != null) {
				result += hexStr;
			}
		}
		if (entryKeyBdk.value != null) {
			final String hexStr = ByteUtil.asText((Object) entryKeyBdk.value,
					"DF8562");
			if (hexStr != null) {
				result += hexStr;
			}
		}
		if (entryKeyRime.value != null) {
			final String hexStr = ByteUtil.asText((Object) entryKeyRime.value,
					"DF8563");
			if (hexStr != null) {
				result += hexStr;
			}
		}
		return result;
	}

	/**
	 * data must not be null; an empty string returns a default BBResult before the transport is
	 * checked.
	 */
	static BBResult saveExternalDukptTable(final String data,
			final BbDeviceController context) {
		if (data.equalsIgnoreCase("")) {
			return new BBResult();
		}

		if (!context.transport.isReady()) {
			return new BBResult();
		}

		logMessage("[saveExternalDukptTable] begin");
		final BBResult bbResult = context.transport.getCommands().getDukpt()
				.saveTable(data);
		logMessage("[saveExternalDukptTable] end");

		return bbResult;
	}

}
