package com.jalrorex.reader.interfaces

/**
 * A step of the card reader's work, run as a suspending call.
 */
interface IReaderCommand {
	/**
	 * Suspending, so a command can only be run from a coroutine.
	 */
	suspend fun execute()
}
