/*
 * Turns one TextLine into ESC/POS bytes for a line of fixed dot width. toBytes shares that width
 * among the line's units in proportion to their weights. It trims each unit's text to its share
 * with measureAndTrimText, then emits the unit with buildUnitBytes at an absolute dot position set
 * by its alignment. The line is held in a field set by setTextLine. Several steps write corrected
 * values (weights, line spacing, scales, char spacing, trimmed text) back into the caller's line
 * and units.
 */
package com.pax.gl.extprinter.impl;

import com.pax.gl.extprinter.entity.EAlign;
import com.pax.gl.extprinter.entity.EAsciiFontSize;
import com.pax.gl.extprinter.entity.EChineseFontSize;
import com.pax.gl.extprinter.entity.TextLine;
import com.pax.gl.extprinter.entity.TextUnit;
import com.pax.gl.extprinter.exception.PrintException;
import com.pax.gl.extprinter.inf.ITextLine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/*package*/ class TextLinePrinter extends LinePrinter {
	private static final String TAG = "f";
	/**
	 * Base glyph widths in dots for each font size, multiplied by the horizontal scale when text
	 * is measured.
	 */
	private final int FONT_ASCII_NORMAL_WIDTH = 12;
	private final int FONT_ASCII_SMALL_WIDTH = 8;
	private final int FONT_CHINESE_NORMAL_WIDTH = 24;
	private final int FONT_CHINESE_SMALL_WIDTH = 16;
	private final char NEWLINE_CHAR = '\n';
	private final char CARRIAGE_RETURN_CHAR = '\r';
	/**
	 * Total printable width in dots that all units of a line share.
	 */
	private int dotWidth;
	
	private TextLine textLine;

	//Character Font Commands
	private byte[] asciiFontSizeCommand(EAsciiFontSize fontSize) {
		switch (fontSize) {
			case NORMAL:{
				return EscPosCommands.CHARACTER_FONT_A_COMMAND;
			}
			case SMALL:{
				return EscPosCommands.CHARACTER_FONT_B_COMMAND;
			}
			default:{
				return EscPosCommands.CHARACTER_FONT_A_COMMAND;
			}
		}
	}

	private byte[] chineseFontSizeCommand(EChineseFontSize fontSize) {
		switch (fontSize) {
			case NORMAL:{
				return EscPosCommands.CHARACTER_FONT_C_COMMAND;
			}
			case SMALL:{
				return EscPosCommands.CHARACTER_FONT_D_COMMAND;
			}
			default:{
				return EscPosCommands.CHARACTER_FONT_C_COMMAND;
			}
		}
	}

	//Justification Commands
	private byte[] alignCommand(EAlign align) {
		// buildUnitBytes only ever asks for LEFT, because unit alignment is done with absolute
		// positions instead.
		switch (align) {
			case LEFT:{
				return EscPosCommands.JUSTIFY_LEFT_COMMAND;
			}
			case CENTER:{
				return EscPosCommands.JUSTIFY_CENTER_COMMAND;
			}
			case RIGHT:{
				return EscPosCommands.JUSTIFY_RIGHT_COMMAND;
			}
			default:{
				return EscPosCommands.JUSTIFY_LEFT_COMMAND;
			}
		}
	}
	
	@Override
	byte[] toBytes() throws PrintException {
		if (null == textLine) {
			return new byte[0];
		}
		List<ITextLine.ITextUnit> unitList = textLine.getUnitList();
		// Negative weights are set to 0 in the unit itself and left out of the sum, so those units
		// get no width and are skipped below.
		int sumWeight = 0;
		for (int i = 0; i < unitList.size(); i++) {
			int unitWeight = unitList.get(i).getWeight();
			if(unitWeight < 0) {
				unitList.get(i).setWeight(0);
			} else {
				sumWeight += unitWeight;
			}
		}
			
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			//Line Spacing
			if (null != textLine.getLineSpacing()) {
				// An out-of-range spacing is replaced by 30 in the TextLine itself, and a null
				// spacing writes no command.
				if ((textLine.getLineSpacing() < 0) || (textLine.getLineSpacing() > 255)) {
					GLExtPrinterDebug.error(TAG, "lineSpacing:"+textLine.getLineSpacing()+" should be >=0 && <= 255");
					textLine.setLineSpacing(30);
				}
				baos.write(EscPosCommands.setLineSpacing(textLine.getLineSpacing()));
			}

			//Character Printing Commands
			baos.write(EscPosCommands.UPSIDE_DOWN_OFF_COMMAND);
			
			// dots is the left edge of the current unit and advances by the unit's full share,
			// whatever its text length.
			int dots = 0;
			for (int i = 0; i < unitList.size(); i++) {
				TextUnit tmpUnit = (TextUnit)unitList.get(i);
				// Integer share of the line: with dotWidth 384 and weights 1 and 2, the units get
				// 128 and 256 dots, starting at 0 and 128.
				int unitWidth = (dotWidth * tmpUnit.getWeight())/sumWeight;
				if (unitWidth == 0){
					continue;
				}
				int textLength = measureAndTrimText(tmpUnit,unitWidth);
				switch (tmpUnit.getAlign()) {
					case LEFT:{
						baos.write(buildUnitBytes(tmpUnit,dots));
						break;
					}
					case CENTER:{
						// Centering shifts the text by half the unused width, so 120 dots of text
						// in the 256-dot unit at 128 start at 68+128=196. RIGHT would start it at
						// 136+128=264.
						baos.write(buildUnitBytes(tmpUnit,((unitWidth - textLength)/2)+dots));
						break;
					}
					case RIGHT:{
						baos.write(buildUnitBytes(tmpUnit,(unitWidth-textLength)+dots));
						break;
					}
					default:{
						break;
					}
				}
				dots += unitWidth;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return baos.toByteArray();
	}
	
	public TextLinePrinter(int dotWidth) {
		this.dotWidth = dotWidth;
	}

	/**
	 * Trims the text of the unit to what fits into the given width
	 * @param unit
	 * @param maxTextLength width available, in dots
	 * @return The width of the kept text, in dots
	 */
	private int measureAndTrimText(ITextLine.ITextUnit unit, int maxTextLength) {
		if (("".equals(unit.getText())) || (unit.getText() == null)){
			return 0;
		}
		int mScaleHeight = unit.getScaleHeight();
		int mScaleWidth = unit.getScaleWidth();
		int mCharSpacing = unit.getCharSpacing();
		int textLength = unit.getText().length();
		char[] tempArray = unit.getText().toCharArray();
		int tempTextLength = 0;
		int ascWidth = 0;
		int chnWidth = 0;
		
		// A null font size leaves its width at 0, so those characters take no room in the measure.
		if(unit.getAsciiSize() != null){
			switch(unit.getAsciiSize()){
			    case SMALL:
					ascWidth = FONT_ASCII_SMALL_WIDTH;
					break;
				case NORMAL:
				default:
					ascWidth = this.FONT_ASCII_NORMAL_WIDTH;
					break;
			}
		}
		
		if (unit.getChineseSize() != null){
			switch(unit.getChineseSize()){
				case SMALL:
						chnWidth = FONT_CHINESE_SMALL_WIDTH;
						break;
				case NORMAL:
				default:
						chnWidth = FONT_CHINESE_NORMAL_WIDTH;
						break;
			}
		}
		
		// Each character costs its font width times the horizontal scale, plus its spacing times
		// the scale. A newline or carriage return ends the text, and it is cut there.
		int i = 0;
		for (; i < textLength; i++) {
			if ((tempArray[i] == NEWLINE_CHAR) || (tempArray[i] == CARRIAGE_RETURN_CHAR)){
				break;
			}
			int preTextLength = tempTextLength;
			if (ChineseCharUtil.isChinese(tempArray[i])) {
				preTextLength += chnWidth * mScaleWidth;
			} else {
				preTextLength += ascWidth * mScaleWidth;
			}
			
			// A character is kept only while the total stays below the limit, or hits it exactly
			// once spacing is added. If the glyph fits but its spacing overflows, the character is
			// dropped and the width rolls back. For example, NORMAL ASCII at scale 1 with no
			// spacing in 128 dots keeps 10 characters and returns 120, since an 11th would need
			// 132.
			if (preTextLength < maxTextLength) {
				int lastTextLength = tempTextLength;
				tempTextLength  = preTextLength + ( mCharSpacing * mScaleWidth);
				
				if (tempTextLength < maxTextLength){
					continue;
				}else if ( tempTextLength == maxTextLength){
					i++;
					break;
				}else{
					tempTextLength = lastTextLength;
					break;
				}
			} else {
				break;
			}
		}
		// i is the count of kept characters, and the trimmed text is stored back in the unit so
		// buildUnitBytes prints only what was measured.
		unit.setText(unit.getText().substring(0, i));
		return tempTextLength;
	}
	
	public TextLine getTextLine() {
		return textLine;
	}

	public TextLinePrinter setTextLine(TextLine line) {
		this.textLine = line;
		return this;
	}
	
	private byte[] buildUnitBytes(ITextLine.ITextUnit unit, int dots) {
		if (null == unit.getText()) {
			return new byte[0];
		}
		ByteArrayOutputStream bytePrinter = new ByteArrayOutputStream();
		try {
			int mScaleWidth = 0;
			int mScaleHeight = 0;
			int mCharSpacing = 0;
			if(unit.getAsciiSize() != null){
				bytePrinter.write(asciiFontSizeCommand(unit.getAsciiSize()));
			}
			if(unit.getChineseSize() != null){
				bytePrinter.write(chineseFontSizeCommand(unit.getChineseSize()));
			}
			if (unit.getAlign() != null){
				bytePrinter.write(alignCommand(EAlign.LEFT));
			}
			//Text Size
			int mFontSize = (mScaleHeight << 4) + (mScaleWidth);
			// Scales outside 1..8 are reset to 1 in the unit. Height minus one goes in the low
			// four bits and width minus one in the high four, so height 2 and width 3 give 1 +
			// (2<<4) = 33.
			if (unit.getScaleHeight() != null) {
				if ((unit.getScaleHeight() < 1) || (unit.getScaleHeight() > 8)) {
					GLExtPrinterDebug.error(TAG, "text is "+unit.getText()+", verticalScale:"+unit.getScaleHeight()+" should be >=1 && <=8");
					unit.setScaleHeight(1);
				}
				mScaleHeight = unit.getScaleHeight() -1;
				mFontSize = mScaleHeight;
			}
			if (unit.getScaleWidth() != null) {
				if ((unit.getScaleWidth() < 1) || (unit.getScaleWidth() > 8)) {
					GLExtPrinterDebug.error(TAG, "text is "+unit.getText()+", horizontalScale:"+unit.getScaleWidth()+" should be >=1 && <=8");
					unit.setScaleWidth(1);
				}
				mScaleWidth = unit.getScaleWidth() -1;
				mFontSize +=  (mScaleWidth << 4);
			}
			bytePrinter.write(EscPosCommands.setTextSize(mFontSize));

			// Style bit 1 is emphasis, 2 is reverse and 4 is underline. Each mode is written off
			// when its bit is clear, while a null style writes no style command.
			if (unit.getStyle() != null) {
				if ((1 & unit.getStyle()) != 0) {
					bytePrinter.write(EscPosCommands.EMPHASIZED_ON_COMMAND);
				} else {
					bytePrinter.write(EscPosCommands.EMPHASIZED_OFF_COMMAND);
				}
				
				if ((unit.getStyle() & 0x0002) != 0) {
					bytePrinter.write(EscPosCommands.WHITE_BLACK_REVERSE_ON_COMMAND);
				}else{
					bytePrinter.write(EscPosCommands.WHITE_BLACK_REVERSE_OFF_COMMAND);
				}
				
				if ((unit.getStyle() & 0x0004) != 0) {
					bytePrinter.write(EscPosCommands.UNDERLINE_ON_COMMAND);
				}else{
					bytePrinter.write(EscPosCommands.UNDERLINE_OFF_COMMAND);
				}				
			}

			if (unit.getCharSpacing() != null) {
				if (unit.getCharSpacing() < 0) {
					GLExtPrinterDebug.error(TAG, "text is "+unit.getText()+", charSpacing:"+unit.getCharSpacing()+" should be >=0");
					unit.setCharSpacing(0);
				}
				mCharSpacing = unit.getCharSpacing();
				bytePrinter.write(EscPosCommands.setRightSideCharacterSpacing(mCharSpacing));
			}
			
			// The text starts at the computed dot offset and is encoded as GBK. An unsupported
			// encoding is an IOException that is only logged, and the bytes written so far are
			// returned.
			bytePrinter.write(EscPosCommands.setAbsolutePrintPosition(dots));
			bytePrinter.write(unit.getText().getBytes("GBK"));
		} catch (IOException e) {
			GLExtPrinterDebug.error(TAG, "(printText) ByteArrayOutputStream write IOException: " + e.getMessage());
			e.printStackTrace();
		}

		return bytePrinter.toByteArray();
	}
}
