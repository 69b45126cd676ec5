// Stand-in for the Star StarIO extension SDK (a device SDK not served by any registry): a receipt command builder.
package com.starmicronics.starioextension;

import android.graphics.Bitmap;

/** Builds the byte stream of one printed document. */
public interface ICommandBuilder {
    enum AlignmentPosition {
        Left, Center, Right
    }

    enum CutPaperAction {
        PartialCutWithFeed
    }

    enum FontStyleType {
        A, B
    }

    void beginDocument();

    void endDocument();

    byte[] getCommands();

    void append(byte[] data);

    void appendAlignment(AlignmentPosition position);

    void appendAlignment(byte[] data, AlignmentPosition position);

    void appendLineFeed();

    void appendLineFeed(int lines);

    void appendCutPaper(CutPaperAction action);

    void appendFontStyle(FontStyleType type);

    void appendHorizontalTabPosition(int[] positions);

    void appendBitmap(Bitmap bitmap, boolean diffusion, int width, boolean bothScale);
}
