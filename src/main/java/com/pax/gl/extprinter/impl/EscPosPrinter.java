/*
 * Drives an ESC/POS printer through an ICommListener. Each public operation is synchronized,
 * checks printer status, sends command bytes, then checks status again. getStatus sends the status
 * query and reads the reply, and checkPrinterStatus turns that reply into a PrintException code.
 * Lines become bytes through three helper printers that the constructor creates once and every
 * call reuses. This class sends text and barcode bytes itself, while bitmap lines are printed by
 * their helper over the same listener.
 */
package com.pax.gl.extprinter.impl;

import com.pax.gl.extprinter.entity.BarcodeLine;
import com.pax.gl.extprinter.entity.BitmapLine;
import com.pax.gl.extprinter.entity.TextLine;
import com.pax.gl.extprinter.exception.CommException;
import com.pax.gl.extprinter.exception.PrintException;
import com.pax.gl.extprinter.inf.ICommListener;
import com.pax.gl.extprinter.inf.IExtPrinter;
import com.pax.gl.extprinter.inf.ILine;

import java.util.List;

/*package*/ class EscPosPrinter implements IExtPrinter {

	private int dotWidth;
	private ICommListener listener;
	
	/**
	 * The helpers keep the last line they were given between a setter and the render call, and the
	 * synchronized methods here keep those two calls from interleaving across threads.
	 */
	private TextLinePrinter textPrinter = null;
	private BarcodeLinePrinter barcodePrinter = null;
	private BitmapLinePrinter bitmapPrinter = null;

	/*package*/ EscPosPrinter(ICommListener listener, int dotWidth) {
		this.listener = listener;
		this.dotWidth = dotWidth;

		textPrinter = new TextLinePrinter(dotWidth);
		barcodePrinter = new BarcodeLinePrinter();
		bitmapPrinter = new BitmapLinePrinter(this.listener);
	}
	
	/**
	 * Builds debug log text with two uppercase hex digits and a space for each byte, so {0x1B,
	 * 0x40} gives "1B 40 ".
	 */
	private String toHexString(byte[] bs) {
		char[] hexChars = new char[]{'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
		StringBuilder sb = new StringBuilder(bs.length*2);
		for (int i=0; i<bs.length; i++) {
			sb.append(hexChars[(bs[i] & 0xF0) >>> 4]);
			sb.append(hexChars[bs[i] & 0x0F]);
			sb.append(" ");
		}
		return sb.toString();
	}

	// 0-> 正常
	// 1-> 忙
	// 2-> 缺纸
	// 3-> 打印数据格式错误
	// 4-> 打印机故障
	// 8-> 过热
	// 9-> 电压过低
	// 240-> 打印不完整
	// 252-> 未装字库
	// 254-> 数据包太大
	private void checkPrinterStatus() throws PrintException, CommException {
		// Statuses 0 and 1 return normally, so a busy printer does not stop printing. Every other
		// value throws a negative code, including the 0xFF that getStatus returns on no reply,
		// which falls to the unknown-error case (-1).
		int status = getStatus();
		if (0 == status) {
			GLExtPrinterDebug.debug("GLEscPosPrint", "printer is ok");
		} else if (1 == status) {
			GLExtPrinterDebug.debug("GLEscPosPrint", "printer is busy");
		} else if (2 == status) {
			//代表没纸
			GLExtPrinterDebug.error("GLEscPosPrint", "printer is out of paper");
			throw new PrintException(-5);
		} else if (3 == status) {
			//打印数据格式错误
			GLExtPrinterDebug.error("GLEscPosPrint", "data format error");
			throw new PrintException(-6);
		} else if (4 == status) {
			GLExtPrinterDebug.error("GLEscPosPrint", "printer is fault");
			throw new PrintException(-8);
		} else if (8 == status) {
			//代表机器过热
			GLExtPrinterDebug.error("GLEscPosPrint", "printer is over heat");
			throw new PrintException(-7);
		} else if (9 == status) {
			GLExtPrinterDebug.error("GLEscPosPrint", "printer voltage is low");
			throw new PrintException(-9);
		} else if (240 == status) {
			GLExtPrinterDebug.error("GLEscPosPrint", "not print completely");
			throw new PrintException(-4);
		} else if (252 == status) {
			GLExtPrinterDebug.error("GLEscPosPrint", "printer is not load font library");
			throw new PrintException(-11);
		} else if (254 == status) {
			GLExtPrinterDebug.error("GLEscPosPrint", "proto package is too long");
			throw new PrintException(-3);
		} else {
			GLExtPrinterDebug.error("GLEscPosPrint", "unknown error");
			throw new PrintException(-1);
		}
	}
	
	@Override
	public synchronized void cutPaper(int mode) throws CommException, PrintException {
		checkPrinterStatus();
		// A mode other than 0 or 1 is logged and replaced by 0 rather than rejected.
		if ((mode < 0) || (mode > 1)) {
			GLExtPrinterDebug.error("GLEscPosPrint", "cut paper mode is "+mode+", should be 0 or 1");
			mode = 0;
		}
		listener.onSend(EscPosCommands.selectCutMode(mode));
		checkPrinterStatus();
	}

	@Override
	public synchronized void feedPaper(int dots) throws CommException, PrintException {
		checkPrinterStatus();
		if (dots < 1) {
			GLExtPrinterDebug.error("GLEscPosPrint", "dots:"+dots+", should be >= 1");
		} else {
			// Each command feeds at most 255 dots, and fed already counts the final command. So
			// dots=600 sends 255, 255 and then 600+255-765=90, while dots of 255 or less skip the
			// loop.
			int fed = 255;
			while (fed < dots) {
				GLExtPrinterDebug.debug("GLEscPosPrint", "feed paper cmd is "+toHexString(EscPosCommands.printAndFeedPaperDots(255)));
				listener.onSend(EscPosCommands.printAndFeedPaperDots(255));
				fed += 255;
			}
			GLExtPrinterDebug.debug("GLEscPosPrint", "feed paper cmd is "+toHexString(EscPosCommands.printAndFeedPaperDots(dots+255-fed)));
			listener.onSend(EscPosCommands.printAndFeedPaperDots(dots+255-fed));
		}
		checkPrinterStatus();
	}

	@Override
	public synchronized int getStatus() throws CommException {
		byte[] rcv;
		listener.onReset();
		listener.onSend(EscPosCommands.PRINTER_STATUS_COMMAND);
		while (true) {
			rcv = listener.onRecv(1);
			// A null or empty read ends the query with 0xFF.
			if (null == rcv) {
				GLExtPrinterDebug.debug("GLEscPosPrint", "no data received for status");
				return 0xFF;
			} 
			if (rcv.length <= 0) {
				GLExtPrinterDebug.debug("GLEscPosPrint", "no data received");
				return 0xFF;
			}
			if ((60 == rcv[0]) || (20 == rcv[0]) || (28 == rcv[0])) {
				// skip the 3 following bytes of this header, then read the status byte again
				GLExtPrinterDebug.debug("GLEscPosPrint", rcv[0]+"");
				rcv = listener.onRecv(3);
				if (null == rcv) {
					GLExtPrinterDebug.debug("GLEscPosPrint", "no data received for ASB");
					return 0xFF;
				}
				GLExtPrinterDebug.debug("GLEscPosPrint", rcv[0]+" "+rcv[1]+" "+rcv[2]);
				continue;
			} 
			GLExtPrinterDebug.debug("GLEscPosPrint", "result is " + rcv[0]);
			// Masks the signed byte to 0..255, so a byte read as -16 becomes status 240.
			int status = 0x00FF & rcv[0];
			return status;
		}
	}

	@Override
	public synchronized void print(List<ILine> lines) throws CommException, PrintException {
		checkPrinterStatus();
		// count starts at 1 and each text or barcode line adds one, so status is checked again
		// before the tenth line. A bitmap line resets count to 0, which makes the next line check
		// too. Lines of any other type, including null entries, are skipped uncounted.
		int count = 1;
		for (ILine line : lines) {
			// re-check the printer status every 10 lines
			if(count % 10 == 0) {
				checkPrinterStatus();
			}
			if (line instanceof TextLine) {
				listener.onSend(textPrinter.setTextLine((TextLine)line).toBytes());
				// Text lines get a line feed after them, while barcode bytes are sent as built.
				listener.onSend(EscPosCommands.LINE_FEED);
				++count;
			} else if (line instanceof BarcodeLine) {
				listener.onSend(barcodePrinter.setBarcodeLine((BarcodeLine)line).toBytes());
				++count;
			} else if (line instanceof BitmapLine) {	
				bitmapPrinter.setBitmapLine((BitmapLine)line).print();
				count = 0;
			}
		}
		checkPrinterStatus();
	}

	@Override
	public synchronized void reset() throws CommException, PrintException {
		listener.onReset();
		listener.onSend(EscPosCommands.initializePrinter());
		checkPrinterStatus();
	}

	@Override
	public synchronized void setGrayLevel(int level) throws CommException, PrintException {
		listener.onReset();
		// Sends two 0x1b bytes followed by the level's low 8 bits, so a level of 300 goes out as
		// 44.
		byte[] bs = new byte[]{0x1b,0x1b,0};
		bs[2] = (byte) (level&0xFF);
		listener.onSend(bs);
		checkPrinterStatus();
	}

	@Override
	public synchronized void print(ILine line) throws CommException, PrintException {
		checkPrinterStatus();
		// Null is rejected with code -2 only after the first status check has already queried the
		// printer.
		if (null ==line){
			throw new PrintException(-2);
		}
		if (line instanceof TextLine) {
			listener.onSend(textPrinter.setTextLine((TextLine)line).toBytes());
			listener.onSend(EscPosCommands.LINE_FEED);
		} else if (line instanceof BarcodeLine) {
			listener.onSend(barcodePrinter.setBarcodeLine((BarcodeLine)line).toBytes());
		} else if (line instanceof BitmapLine) {
			bitmapPrinter.setBitmapLine((BitmapLine)line).print();
		}
		checkPrinterStatus();
	}
}
