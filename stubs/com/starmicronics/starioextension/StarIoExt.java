// Stand-in for the Star StarIO extension SDK (a device SDK not served by any registry): makes command builders that keep the document's text and line feeds.
package com.starmicronics.starioextension;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Makes command builders. The printer's own command set is not part of this stand-in: a builder
 * keeps the document's text bytes and line feeds and leaves formatting, images and cuts out.
 */
public final class StarIoExt {
    private StarIoExt() {
    }

    public enum Emulation {
        StarDotImpact
    }

    /**
     * Ignores the emulation; StarIO's builders emit that printer's commands, while these drop
     * cuts, bitmaps, alignment and font changes.
     */
    public static ICommandBuilder createCommandBuilder(Emulation emulation) {
        return new TextCommandBuilder();
    }

    private static final class TextCommandBuilder implements ICommandBuilder {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        @Override
        public void beginDocument() {
        }

        @Override
        public void endDocument() {
        }

        @Override
        public byte[] getCommands() {
            return out.toByteArray();
        }

        @Override
        public void append(byte[] data) {
            out.write(data, 0, data.length);
        }

        @Override
        public void appendAlignment(AlignmentPosition position) {
        }

        @Override
        public void appendAlignment(byte[] data, AlignmentPosition position) {
            append(data);
        }

        @Override
        public void appendLineFeed() {
            out.write('\n');
        }

        @Override
        public void appendLineFeed(int lines) {
            for (int i = 0; i < lines; i++) {
                appendLineFeed();
            }
        }

        @Override
        public void appendCutPaper(CutPaperAction action) {
        }

        @Override
        public void appendFontStyle(FontStyleType type) {
        }

        @Override
        public void appendHorizontalTabPosition(int[] positions) {
        }

        @Override
        public void appendBitmap(Bitmap bitmap, boolean diffusion, int width, boolean bothScale) {
        }
    }
}
