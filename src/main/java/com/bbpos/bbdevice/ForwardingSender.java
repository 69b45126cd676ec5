/*
 * Hands each written command to the registry's dispatch method instead of sending it itself; stop
 * does nothing.
 */
package com.bbpos.bbdevice;

final class ForwardingSender extends ByteSink {

	private static final String className = SignalSink.class.getName();
	private CommandContext device;
	private SinkRegistry dispatcher;

	ForwardingSender(final CommandContext configuration,
			final SinkRegistry buffer) {
		this.device = configuration;
		this.dispatcher = buffer;
	}

	@Override
	void stop() {
	}

	@Override
	void write(final byte[] command) {
		dispatcher.dispatch(command);
	}

}
