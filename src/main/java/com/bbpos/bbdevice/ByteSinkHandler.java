/*
 * Registers itself with the given registry at construction and passes every written command
 * straight to the CommandContext's send; opening does nothing and closing only sets a flag.
 */
package com.bbpos.bbdevice;

final class ByteSinkHandler extends StreamSinkBase {

	private boolean closed = false;
	private int maxAttempts = 40;
	private CommandContext device;
	private SinkRegistry dispatcher;

	ByteSinkHandler(final CommandContext configuration,
			final SinkRegistry buffer) {
		this.device = configuration;
		this.dispatcher = buffer;

		buffer.register(this);
	}

	@Override
	void onOpen() {
	}

	@Override
	protected void onClose() {
		closed = true;
	}

	void write(final byte[] command) {
		device.send(command);
	}

}
