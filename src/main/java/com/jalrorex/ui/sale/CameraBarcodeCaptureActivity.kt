/*
 * Runs a camera screen that reads one barcode and hands its text back to the caller.
 * onCreateActions checks the camera permission, then either starts the camera or asks for the
 * permission. On a grant, onRequestPermissionsResult starts the camera; on a denial it shows a
 * dialog that closes the screen. Once the camera provider is ready, bindCameraUseCases ties a
 * preview and an image analysis stream to the activity lifecycle, and each analyzed frame reaches
 * processImage through analyzeFrame. The first frame with a readable barcode puts its raw value in
 * the result intent and finishes the activity, while two boolean intent extras choose
 * authentication and the front camera.
 */
package com.jalrorex.ui.sale

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import ban.card.payanywhere.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.common.util.concurrent.ListenableFuture
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.jalrorex.core.BaseActivity
import com.jalrorex.core.log.NABLog
import java.util.concurrent.Executors

class CameraBarcodeCaptureActivity : BaseActivity() {

    private var previewView: PreviewView? = null
    private var cameraSelector: CameraSelector? = null
    private var toolbar: MaterialToolbar? = null

    private val lensFacing: Int = CameraSelector.LENS_FACING_BACK

    /**
     * Lazy, so the extra is read on first use, when the intent is set; a plain initializer would
     * run at construction, before the activity has an intent.
     */
    private val authRequired : Boolean by lazy { readAuthRequiredExtra() }
    private val useFrontCamera : Boolean by lazy { readUseFrontCameraExtra() }

    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs bindCameraUseCases on the main thread only after the provider future
        // completes, so the get() call there does not block.
        cameraProviderFuture.addListener({ bindCameraUseCases(cameraProviderFuture, this) }, ContextCompat.getMainExecutor(this))
    }

    @SuppressLint("InlinedApi")
    private fun initCamera() {
        cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()
        startCamera()
    }

    /**
     * A missing extra counts as true, so authentication stays on unless the caller passes false.
     */
    private fun readAuthRequiredExtra(): Boolean = intent.getBooleanExtra(EXTRA_AUTH_REQUIRED, true)

    /**
     * A missing extra counts as false, so the back camera is used unless the caller asks otherwise
     * or the device check in bindCameraUseCases matches.
     */
    private fun readUseFrontCameraExtra(): Boolean = intent.getBooleanExtra(EXTRA_USE_FRONT_CAMERA, false)

    @SuppressLint("UnsafeOptInUsageError")
    private fun processImage(barcodeScanner: BarcodeScanner, imageProxy: ImageProxy) {
        // A proxy with no underlying media image is passed over here.
        imageProxy.image?.let { image ->
            val inputImage = InputImage.fromMediaImage(image, imageProxy.imageInfo.rotationDegrees)
            barcodeScanner.process(inputImage)
                    .addOnSuccessListener { barcodes ->
                        barcodes.getOrNull(0)?.rawValue?.let { barcode ->
                            val resultIntent = Intent()
                            // The scanned text is returned under the key "Barcode", so callers
                            // must read that exact key. Result code 0 is CommonStatusCodes.SUCCESS,
                            // which every caller reads as a scan.
                            resultIntent.putExtra("Barcode", barcode)
                            setResult(RESULT_CANCELED, resultIntent)
                            finish()
                        }
                    }
                    .addOnFailureListener {
                        // A failure is only logged; the frame is still closed below, and scanning
                        // goes on with the next frame.
                        NABLog.e(TAG, "Barcode scanner failure", it)
                    }
                    .addOnCompleteListener {
                        // Closing in the complete listener releases the frame after either success
                        // or failure; the analysis stream does not deliver a new frame until the
                        // previous one is closed.
                        imageProxy.image?.close()
                        imageProxy.close()
                    }
        }
    }

    private fun requestCameraPermission() {
        NABLog.d(TAG, "Camera permission is not granted. Requesting permission")

        val permissions = arrayOf(android.Manifest.permission.CAMERA)
        // requestPermissions is called whether or not a rationale is pending.
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CAMERA_PERMISSION)
    }

    private fun isAuthRequired(): Boolean = authRequired

    private fun isFrontCamera(): Boolean = useFrontCamera

    private fun setupViews() {
        previewView = findViewById(R.id.preview)
        toolbar = findViewById(R.id.toolbar)

        toolbar?.let {
            it.title = getString(R.string.camera_capture_barcode)
            setSupportActionBar(it)
            it.setNavigationIcon(R.drawable.back_darkblue)
            it.setNavigationOnClickListener { finish() }
        }
    }

    /**
     * The layout is set first, so the findViewById calls in setupViews can find the preview and
     * toolbar.
     */
    override fun onCreateActions() {
        setContentView(R.layout.barcode_capture)

        val cameraPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
        if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
            initCamera()
        } else {
            requestCameraPermission()
        }

        // The provider listener posted by startCamera runs on the main thread after this method
        // returns, so previewView is assigned before bindCameraUseCases reads it.
        setupViews()
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray,
    ) {
        when (requestCode) {
            REQUEST_CAMERA_PERMISSION -> {
                // An empty result array, which arrives when the request is interrupted, is treated
                // the same as a denial.
                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    NABLog.e(TAG, "Permission not granted: results len = " + grantResults.size +
                            " Result code = " + if (grantResults.isEmpty()) "(empty)" else grantResults[0])

                    // Without the camera the screen has no use, so the dialog's only button closes
                    // it.
                    val listener = DialogInterface.OnClickListener { _, _ -> finish() }

                    AlertDialog.Builder(this)
                            .setTitle(R.string.camera_capture_barcode)
                            .setMessage(R.string.barcode_camera_access)
                            .setPositiveButton(R.string.ok, listener)
                            .show()
                } else {
                    NABLog.d(TAG, "Camera permission granted - initialize the camera source")
                    initCamera()
                }
            }
            else -> {
                NABLog.d(TAG, "Got unexpected permission result: $requestCode")
                // Request codes this class did not issue go on to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
                return
            }
        }
    }

    override fun onResume() {
        // The flag is set before super.onResume, so BaseActivity already sees it during its own
        // resume.
        BaseActivity.mDoNotCallBaseResume = true
        super.onResume()
    }

    /**
     * Authentication applies only when both the extra (default true) and the base class require
     * it, so passing false turns it off whatever the base class says.
     */
    override fun requiresAuthentication(): Boolean = isAuthRequired() && super.requiresAuthentication()

    companion object {
        private val TAG = CameraBarcodeCaptureActivity::class.java.simpleName

        const val EXTRA_AUTH_REQUIRED = "authRequired"
        const val EXTRA_USE_FRONT_CAMERA = "useFrontCamera"

        // Matched in onRequestPermissionsResult to pick out the answer to this class's own camera
        // request.
        private const val REQUEST_CAMERA_PERMISSION = 2

        /** One camera frame from [BarcodeAnalyzer]: scanned by [scanner] on [activity]. */
        @JvmStatic
        fun analyzeFrame(activity: CameraBarcodeCaptureActivity, scanner: BarcodeScanner, image: ImageProxy) {
            // Lets code outside the class reach the private processImage for each frame.
            activity.processImage(scanner, image)
        }

        private fun bindCameraUseCases(
                cameraProviderFuture: ListenableFuture<ProcessCameraProvider>,
                activity: CameraBarcodeCaptureActivity,
        ) {
            // The future has already completed, since this runs from its listener.
            val cameraProvider: ProcessCameraProvider = cameraProviderFuture.get()

            val preview: Preview = Preview.Builder().build()
            preview.setSurfaceProvider(activity.previewView?.surfaceProvider)

            // Specify the barcodes you want to scan
            val options = BarcodeScannerOptions.Builder().setBarcodeFormats(
                    Barcode.FORMAT_CODE_39,
                    Barcode.FORMAT_CODE_93,
                    Barcode.FORMAT_CODE_128,
                    Barcode.FORMAT_QR_CODE,
                    Barcode.FORMAT_PDF417,
                    Barcode.FORMAT_UPC_A,
                    Barcode.FORMAT_UPC_E,
                    Barcode.FORMAT_EAN_8,
                    Barcode.FORMAT_EAN_13).build()
            // The scanner reports only the nine formats listed above and ignores all others.
            val barcodeScanner = BarcodeScanning.getClient(options)

            val imageAnalysis = ImageAnalysis.Builder()
                    .build()
            // A single-thread executor runs analyzer calls one at a time, off the main thread; the
            // scanner's task listeners, which call setResult and finish, are added without an
            // executor and so run on the main thread.
            imageAnalysis.setAnalyzer(Executors.newSingleThreadExecutor(), BarcodeAnalyzer(activity, barcodeScanner))

            // The front camera is used if either the extra is true or the device check from
            // deviceUtil matches. For example, useFrontCamera=false on a device where that check
            // returns true still uses the front camera.
            val cameraSelector = if (activity.isFrontCamera() || activity.deviceUtil.isSunmiT3Tablet())
                CameraSelector.DEFAULT_FRONT_CAMERA
            else
                CameraSelector.DEFAULT_BACK_CAMERA

            // A failure of any kind while binding shows a short message, logs the error and
            // finishes the activity, rather than leaving an empty preview on screen.
            try {
                cameraProvider.bindToLifecycle(activity, cameraSelector, preview, imageAnalysis)
            } catch (e: IllegalStateException) {
                activity.showSnackBarMessageShort(activity.getString(R.string.camera_fail))
                NABLog.e(TAG, "Barcode scanner failure", e)
                activity.finish()
            } catch (e: IllegalArgumentException) {
                activity.showSnackBarMessageShort(activity.getString(R.string.camera_fail))
                NABLog.e(TAG, "Barcode scanner failure", e)
                activity.finish()
            } catch (e: Exception) {
                activity.showSnackBarMessageShort(activity.getString(R.string.camera_fail))
                // The log text is the cause's message, or the camera_fail string when there is no
                // cause or it has no message.
                NABLog.e(TAG, e.cause?.message ?: activity.getString(R.string.camera_fail), e, true)
                activity.finish()
            }
        }
    }
}
