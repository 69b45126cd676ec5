/*
 * Byte channel contract: send, readiness check, sized receive, and cancellation.
 */
package app.protocol.transport;

public interface Transport
{
	void send(byte[] data);

	boolean isReady();

	byte[] receive(int size);

	void cancel();
}
