/*
 * Wraps a checksum check of one file as an action: perform logs, then returns the security
 * service's verification result, while setData passes the action and any data to the action
 * bridge.
 */
package com.jalrorex.actions

import ui.actions.ActionBridge
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.security.SecurityService
import com.jalrorex.interfaces.IAction
import java.io.File

class ChecksumAction(
	private val checksum: String,
	private val file: File,
	private val securityService: SecurityService,
) : IAction {
	override fun perform(): Boolean {
		NABLog.d(tag, "perform")
		return securityService.verifyChecksum(checksum, file)
	}

	override fun setData(data: Any?) {
		ActionBridge.dispatch(this, data)
	}

	companion object {
		private val tag = ChecksumAction::class.java.simpleName
	}
}
