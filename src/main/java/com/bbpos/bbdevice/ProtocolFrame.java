/*
 * Abstract base for protocol frames identified by a first and a second byte, with a shared
 * four-byte header constant. Subclasses supply the byte encoding and the copying, and the second
 * byte can still change after construction.
 */
package com.bbpos.bbdevice;

abstract class ProtocolFrame {
	protected static final byte HEADER[] = { (byte) 0xC5, (byte) 0xF7, (byte) 0x2A, (byte) 0x6C };
	private byte firstByte;
	private byte secondByte;
	
	protected ProtocolFrame(byte firstByte, byte secondByte) {
		this.firstByte = firstByte;
		this.secondByte = secondByte;
	}
	
	protected void setSecondByte(byte secondByte) {
		this.secondByte = secondByte;
	}
	protected byte getFirstByte() {
		return this.firstByte;
	}
	protected byte getSecondByte() {
		return this.secondByte;
	}
	
	abstract protected byte[] toBytes();
	@Override
	abstract protected ProtocolFrame clone();
}
