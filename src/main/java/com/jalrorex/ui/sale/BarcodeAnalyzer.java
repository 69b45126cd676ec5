/*
 * CameraX analyzer that forwards each frame, with the stored scanner and activity, to the
 * activity's static analyzeFrame.
 */
package com.jalrorex.ui.sale;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.google.mlkit.vision.barcode.BarcodeScanner;

public final class BarcodeAnalyzer implements ImageAnalysis.Analyzer {

    public final BarcodeScanner scanner;
    public final CameraBarcodeCaptureActivity activity;

    public BarcodeAnalyzer (CameraBarcodeCaptureActivity activity, BarcodeScanner scanner) {
        this.activity = activity;
        this.scanner = scanner;
    }

    @Override
    public final void analyze(ImageProxy image) {
        // Nothing here closes the ImageProxy; CameraX sends no further frames until it is closed,
        // so that falls to analyzeFrame.
        CameraBarcodeCaptureActivity.analyzeFrame(this.activity, this.scanner, image);
    }
}
