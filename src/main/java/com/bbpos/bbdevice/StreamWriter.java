/*
 * Writes each command to an output stream and flushes it at once; for one device model outside
 * fast mode it also runs finalization and garbage collection. An IOException counts as a dropped
 * connection: it is reported through the transport and the controller disconnects.
 */
package com.bbpos.bbdevice;

import java.io.IOException;
import java.io.OutputStream;

final class StreamWriter extends ByteSink {

	private CommandContext device;
	private OutputStream outputStream;

	StreamWriter(final CommandContext configuration,
			final OutputStream stream) {
		this.device = configuration;
		this.outputStream = stream;
	}

	@Override
	void stop() {
	}

	@Override
	void write(final byte[] command) {
		try {
			outputStream.write(command, 0, command.length);
			outputStream.flush();
			if ((BbDeviceController.model == BbDeviceController.DeviceModel.Payfun)
					&& !CommandContext.fastMode) {
				Runtime.getRuntime().runFinalization();
				Runtime.getRuntime().gc();
			}
		} catch (final IOException ex) {
			// If reporting or disconnecting throws, only the original IOException's stack trace is
			// printed.
			try {
				device.controller.transport.reportError(
						"Connection drop (3061)", false);
				device.controller.disconnect();
			} catch (final Exception e) {
				ex.printStackTrace();
			}
		}
	}

}
