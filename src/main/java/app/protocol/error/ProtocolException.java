/*
 * Checked exception that carries only an integer error code, which callers read back through
 * getExceptionCode and branch on, rather than on message text.
 */
package app.protocol.error;

public class ProtocolException extends Exception
{
	private static final long serialVersionUID = 1046731546738105203L;

	/**
	 * Codes are all negative: -1 and -2 for general and argument errors, -100 through -110 for
	 * transport and framing failures.
	 */
	public static final int ERR_GENERAL = -1;
	public static final int ERR_ARG = -2;
	public static final int ERR_PROTO_CONN = -100;
	public static final int ERR_PROTO_SEND = -101;
	public static final int ERR_PROTO_RECV = -102;
	public static final int ERR_PROTO_PACKAGE_TOO_LONG = -103;
	public static final int ERR_PROTO_NO_ENOUGH_DATA = -104;
	public static final int ERR_PROTO_CHECKSUM = -105;
	public static final int ERR_PROTO_DATA_FORMAT = -106;
	public static final int ERR_PROTO_NAKED = -107;
	public static final int ERR_PROTO_SYNC = -108;
	public static final int ERR_PROTO_NOT_CONFIRM = -109;
	public static final int ERR_PROTO_CANCEL = -110;

	private int errorCode;

	/**
	 * Implicitly calls Exception(), so getMessage returns null and the code is the only detail
	 * kept.
	 */
	public ProtocolException(int errCode)
	{
		errorCode = errCode;
	}

	public int getExceptionCode()
	{
		return errorCode;
	}
}
