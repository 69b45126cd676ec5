/*
 * Forwards log calls to a NABLogger and error reports to a BugTracker, both resolved through Koin
 * on every access, so both must be registered with Koin before the first call. Debug, info, error
 * and wtf messages always reach the logger. Errors and wtf messages go to the tracker only when
 * report is true. The @JvmStatic and @JvmOverloads annotations let Java callers use the default
 * arguments.
 */
package com.jalrorex.core.log

import java.util.HashMap

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

object NABLog : KoinComponent {
	/**
	 * Getter with no backing field, so each use performs a fresh Koin lookup instead of caching an
	 * instance.
	 */
	private val bugTracker: BugTracker
		get() = get<BugTracker>()

	private val logger: NABLogger
		get() = get<NABLogger>()

	@JvmStatic
	val logTrackerId: String?
		get() = bugTracker.getLogTrackerId()

	@JvmStatic
	fun breadcrumb(msg: String) = bugTracker.breadcrumb(msg)

	@JvmStatic
	fun setUser(id: String?, login: String?) = bugTracker.setUser(id, login)

	@JvmStatic
	fun clearUser() = bugTracker.clearUser()

	@JvmStatic
	fun d(message: String) {
		logger.d(null, message)
	}

	@JvmStatic
	fun d(tag: String?, message: String) {
		logger.d(tag, message)
	}

	@JvmStatic
	fun i(message: String) {
		logger.i(null, message)
	}

	@JvmStatic
	fun i(tag: String?, message: String) {
		logger.i(tag, message)
	}

	// Deferred messages are discarded without being evaluated.
	fun d(tag: String? = null, deferred: () -> String) {}

	// Deferred messages are discarded without being evaluated.
	fun i(tag: String? = null, deferred: () -> String) {}

	@JvmStatic
	@JvmOverloads
	fun e(
		message: String,
		e: Throwable? = null,
		report: Boolean = false,
		userData: HashMap<String, String>? = null,
	) {
		logger.e(null, message, e)
		if (report) {
			// The untagged overload reports with an empty tag.
			bugTracker.report("", message, e, userData)
		}
	}

	@JvmStatic
	@JvmOverloads
	fun e(error: Throwable, report: Boolean = false) {
		// Passing null as the first argument can only match the tagged overload, so the throwable
		// is logged with a null tag and an empty message.
		e(null, "", error, report)
	}

	@JvmStatic
	@JvmOverloads
	fun e(
		tag: String?,
		message: String,
		e: Throwable? = null,
		report: Boolean = false,
		userData: HashMap<String, String>? = null,
	) {
		logger.e(tag, message, e)
		if (report) {
			// The logger receives the null tag unchanged, while the tracker gets an empty string
			// instead.
			bugTracker.report(tag ?: "", message, e, userData)
		}
	}

	fun wtf(
		message: String,
		e: Throwable? = null,
		report: Boolean = false,
	) {
		logger.wtf(null, message, e)
		if (report) {
			// Unlike e, wtf never forwards user data to the tracker.
			bugTracker.report("", message, e, null)
		}
	}

	@JvmStatic
	@JvmOverloads
	fun wtf(
		tag: String,
		message: String,
		e: Throwable? = null,
		report: Boolean = false,
	) {
		logger.wtf(tag, message, e)
		if (report) {
			bugTracker.report(tag, message, e, null)
		}
	}
}
