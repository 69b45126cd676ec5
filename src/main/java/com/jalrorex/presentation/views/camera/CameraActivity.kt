/*
 * Runs a CameraX capture screen with a live preview, a zoom bar, centre-point autofocus and, on
 * devices with several cameras, a back/front switch in the toolbar. onCreate calls setUpViews,
 * which wires the menu and zoom listener, offers camera switching and binds the back camera unless
 * the device lists no camera. bindCamera refills the shared camera and imageCapture fields that
 * setZoom, autoFocus and takePicture read later. A capture writes to the file given by the
 * intent's "output" Uri and finishes with RESULT_OK or RESULT_CANCELED, while the gallery item
 * finishes with CAMERA_RESULT_SWITCH.
 */
package com.jalrorex.presentation.views.camera

import android.app.Activity
import android.content.pm.PackageManager
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.SeekBar
import android.widget.Spinner

import androidx.annotation.VisibleForTesting
import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.FocusMeteringResult
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceOrientedMeteringPointFactory
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.core.os.BundleCompat
import androidx.core.view.MenuProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope

import com.google.android.material.snackbar.Snackbar
import com.google.common.util.concurrent.ListenableFuture
import com.jalrorex.base.BaseViewBindingActivity
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.panywhere.presentation.databinding.ActivityCameraBinding
import com.jalrorex.presentation.model.SnackbarContent
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.presentation.util.showAlertDialog
import com.jalrorex.presentation.util.viewBinding

import java.io.File

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.android.ext.android.getDefaultScope

/**
 * Serves as its own zoom SeekBar listener and toolbar MenuProvider, so both kinds of callback land
 * in the override methods further down.
 */
class CameraActivity : BaseViewBindingActivity<ActivityCameraBinding, CameraActivity.Companion.NabCameraViwModel>(),
    SeekBar.OnSeekBarChangeListener, MenuProvider {

    companion object {
        /**
         * Result code sent back when the user picks the gallery item; it is kept apart from
         * RESULT_OK and RESULT_CANCELED so the caller can tell a switch from a capture.
         */
        const val CAMERA_RESULT_SWITCH = 500

        private const val INITIAL_STATE = 0
        private const val ACTIVE_STATE = 1

        private const val bindErrorMessage = "Unable to bind Camera to Lifecycle owner"
        private const val saveErrorMessage = "Unable to save an Image file"

        internal val TAG: String = CameraActivity::class.java.simpleName

        /**
         * Empty ViewModel that only fills the base class's type parameter; the screen keeps no
         * state in it.
         */
        class NabCameraViwModel : ViewModel()
    }

    /*
     * Public properties
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    var imageCapture: ImageCapture? = null

    /**
     * The binding is built on demand by inflating the layout through createBinding.
     */
    private val viewBindingProperty = viewBinding { createBinding() }

    override val binding: ActivityCameraBinding by viewBindingProperty

    /**
     * Resolved from Koin's default scope the first time it is read, which happens in autoFocus.
     */
    private val dispatchers by lazy { getDefaultScope().get<CoroutineDispatchers>() }
    /**
     * Lazy, so the camera system service is fetched only when a camera list is first needed.
     */
    private val cameraManagerLazy = lazy { createCameraManager() }
    private val cameraManager: CameraManager get() = cameraManagerLazy.value
    /**
     * Shared by every capture; both outcomes end the activity, so one saved or failed image closes
     * the screen with the matching result code.
     */
    private val saveCallback = object: ImageCapture.OnImageSavedCallback {
        override fun onError(exc: ImageCaptureException) {
            NABLog.e(TAG, saveErrorMessage, exc)
            SnackbarContent(
                message = R.string.image_capture_error.stringRes(),
                duration = Snackbar.LENGTH_LONG
            ).display(binding)
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        override fun onImageSaved(output: ImageCapture.OutputFileResults) {
            SnackbarContent(
                message = R.string.image_capture_success.stringRes(),
                duration = Snackbar.LENGTH_LONG
            ).display(binding)
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Set by each successful bind; setZoom and autoFocus do nothing while it is null.
     */
    private var camera: Camera? = null

    /**
     * Keeps the latest focus request so a newer request or onDestroy can cancel it.
     */
    private var focusFuture: ListenableFuture<FocusMeteringResult>? = null

    override val viewModel: NabCameraViwModel get() = NabCameraViwModel()

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun setUpCameraSelectionOptionIfEligible() {
        // If listing cameras fails with MAX_CAMERAS_IN_USE, the check itself shows a blocking
        // dialog and returns false, so no spinner is added.
        if (doesDeviceHaveMultipleCameras()) {
            addCameraSelectionOption()
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun addCameraSelectionOption() {
        binding.run {
            // Inflated with attachToRoot false and then added with MATCH_PARENT ActionBar params,
            // so the dropdown fills the toolbar.
            LayoutInflater.from(baseContext).inflate(R.layout.camera_dropdown, toolbar, false).also {
                val layoutParams = androidx.appcompat.app.ActionBar.LayoutParams(
                    androidx.appcompat.app.ActionBar.LayoutParams.MATCH_PARENT,
                    androidx.appcompat.app.ActionBar.LayoutParams.MATCH_PARENT
                )
                toolbar.addView(it, layoutParams)

                val adapter = ArrayAdapter.createFromResource(
                    baseContext, R.array.camera_selector, android.R.layout.simple_list_item_1
                )
                it.findViewById<Spinner>(R.id.toolbar_spinner).apply {
                    this.adapter = adapter
                    setSelection(0, false)
                    onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            // Positions follow the entries of R.array.camera_selector: 0 rebinds
                            // the default back camera, 1 the front camera, and any other position
                            // is ignored.
                            when (position) {
                                0 -> bindCamera()
                                1 -> bindCamera(CameraSelector.DEFAULT_FRONT_CAMERA)
                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {
                        }
                    }
                }
            }
        }
    }

    private fun finishOnNoCamera(activity: CameraActivity) {
        activity.finish()
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun doesDeviceHaveMultipleCameras() = try {
        // The switch is offered only when more than one id exists; for example, two ids give true
        // and one gives false.
        cameraManager.cameraIdList.size > 1
    } catch (cae: CameraAccessException) {
        // Only MAX_CAMERAS_IN_USE gets a non-cancelable dialog whose Close button finishes the
        // screen; other access errors simply return false.
        if (cae.reason == CameraAccessException.MAX_CAMERAS_IN_USE) {
            this@CameraActivity.showAlertDialog(
                titleRes = R.string.error,
                messageRes = R.string.too_many_cameras_open,
                cancelable = false,
                negativeButtonRes = R.string.close,
                onNegativeClick = {
                    finishOnTooManyCameras(this@CameraActivity)
                }
            )
        }

        false
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun takePicture(menuItem: MenuItem) {
        // Captures only when a use case has been bound and the intent carried an output Uri with a
        // path; otherwise nothing happens and the item stays enabled.
        imageCapture?.let {
            imagePath?.let { file ->
                val outputOptions = ImageCapture.OutputFileOptions.Builder(file).build()

                // Disabled so further taps or key presses cannot queue more captures before
                // saveCallback finishes the activity.
                menuItem.isEnabled = false

                // The main executor lets saveCallback show a snackbar and call finish on the UI
                // thread.
                it.takePicture(
                    outputOptions,
                    ContextCompat.getMainExecutor(this),
                    saveCallback
                )
            }
        }
    }

    private fun autoFocus(menuItem: MenuItem) {
        menuItem.isEnabled = false
        // With a 1x1 factory, coordinates are normalised, so the point (0.5, 0.5) is the centre of
        // the frame.
        val factory = SurfaceOrientedMeteringPointFactory(1f, 1f)
        val afPoint = factory.createPoint(.5f, .5f)
        // Passing the CoroutineExceptionHandler companion, which is its Key, makes this element
        // the coroutine's exception handler, so failures in the focus job are logged.
        val autoFocusExceptionHandler = AutoFocusExceptionHandler(CoroutineExceptionHandler)

        FocusMeteringAction.Builder(afPoint, FocusMeteringAction.FLAG_AF)
            .build()
            .takeIf { it.meteringPointsAf.isNotEmpty() }
            ?.let { action->
                lifecycleScope.launch(dispatchers.io + autoFocusExceptionHandler) {
                    // Cancels any earlier request so two focus operations do not overlap.
                    focusFuture?.cancel(true)
                    focusFuture = camera?.cameraControl?.startFocusAndMetering(action)

                    // Blocks the thread until the future has returned
                    focusFuture?.get()

                    // Switches back to the main thread because menu items must be changed on the
                    // UI thread; the item is re-enabled only after focusing finishes.
                    withContext(Dispatchers.Main) {
                        menuItem.isEnabled = true
                    }
                }
            }
    }

    private fun setZoom(percent: Int) {
        // setLinearZoom expects a value from 0 to 1, so a progress of 50 becomes 0.5 and 100
        // becomes 1.
        camera?.cameraControl?.setLinearZoom(percent.toFloat() / 100)
    }

    private fun finishOnTooManyCameras(activity: CameraActivity) {
        activity.finish()
    }

    private fun bindCamera(
        cameraSelector: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
    ) {
        // The provider arrives asynchronously; the listener below runs on the main executor once
        // it is ready.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        cameraProviderFuture.addListener({
            val cameraProvider = cameraProviderFuture.get()

            val preview = createPreview()
                .also {
                    it.setSurfaceProvider(findViewById<PreviewView>(R.id.viewFinder).surfaceProvider)
                }

            // A new ImageCapture is made on every bind, so takePicture always uses the one
            // attached to the current camera.
            imageCapture = createImageCapture()

            try {
                // Unbinding first means that switching cameras through the spinner releases the
                // previous use cases before the new selector is bound.
                cameraProvider.unbindAll()

                camera = cameraProvider.bindToLifecycle(
                    this,
                    cameraSelector,
                    preview,
                    imageCapture
                )
            } catch(ex: Exception) {
                // Bind failures are only logged; the screen stays open without a working camera.
                NABLog.e(TAG, bindErrorMessage, ex)
            }
        },
        ContextCompat.getMainExecutor(this)
        )
    }

    private fun setUpListeners() {
        binding.run {
            zoomSeekBar.isEnabled = true
            // Only user drags change the zoom, because onProgressChanged checks fromUser.
            findViewById<SeekBar>(R.id.zoomSeekBar).setOnSeekBarChangeListener(this@CameraActivity)
        }
    }

    private fun setUpViews() {
        binding.run {
            toolbar.run {
                addMenuProvider(this@CameraActivity)
                // An empty title leaves the toolbar free for the camera dropdown.
                setTitle("")
            }

            setUpListeners()
            setUpCameraSelectionOptionIfEligible()

            // Null here means too many cameras are in use; any other access error is rethrown out
            // of onCreate.
            val cameraIds = try {
                cameraManager.cameraIdList
            } catch (cae: CameraAccessException) {
                if (cae.reason != CameraAccessException.MAX_CAMERAS_IN_USE) throw cae
                null
            }
            // An empty list shows a blocking dialog that finishes the screen, and a non-empty list
            // binds the back camera. Null binds nothing, because the eligibility check above has
            // already shown the too-many-cameras dialog.
            if (cameraIds?.isEmpty() == true) {
                showAlertDialog(
                    titleRes = R.string.title_no_camera,
                    messageRes = R.string.message_no_camera,
                    cancelable = false,
                    negativeButtonRes = R.string.close,
                    onNegativeClick = {
                        finishOnNoCamera(this@CameraActivity)
                    }
                )
            } else if (cameraIds != null) {
                bindCamera()
            }
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    val imagePath: File?
        get() = intent.extras
            ?.let { BundleCompat.getParcelable(it, "output", Uri::class.java) }
            ?.path
            ?.let { File(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setUpViews()
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.camera_menu, menu)
    }

    override fun onDestroy() {
        // Cancelling the future ends the blocking get in any pending focus coroutine.
        focusFuture?.cancel(true)
        focusFuture = null

        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            // The hardware camera key acts like the toolbar camera item and passes that item in,
            // so the item is disabled in the same way.
            takePicture(binding.toolbar.menu.findItem(R.id.camera))

            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return when(menuItem.itemId) {
            // let { true } turns the Unit result into the true that marks the click as handled.
            R.id.camera -> takePicture(menuItem).let { true }
            R.id.gallery -> {
                setResult(CAMERA_RESULT_SWITCH)
                finish()
                true
            }
            R.id.autofocus -> autoFocus(menuItem).let { true }
            else -> false
        }
    }

    override fun onPrepareMenu(menu: Menu) {
        // Autofocus is enabled only on devices that declare the autofocus camera feature.
        menu.findItem(R.id.autofocus).isEnabled =
            packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            setZoom(findViewById<SeekBar>(R.id.zoomSeekBar).progress)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) { }

    override fun onStopTrackingTouch(seekBar: SeekBar) { }

    private inline fun createBinding() = ActivityCameraBinding.inflate(layoutInflater)

    /**
     * Installed as the exception handler of each autofocus coroutine, so a failed or cancelled
     * focus request is logged.
     */
    private class AutoFocusExceptionHandler(key: CoroutineExceptionHandler.Key):
        AbstractCoroutineContextElement(key),
        CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Cancellation by CameraControl, for example when a newer focus request or unbind
            // replaces this one, is logged apart from other failures.
            if (exception is CameraControl.OperationCanceledException) {
                NABLog.e(TAG, "Auto-Focus Canceled by Camera Control: ${exception.message ?: exception.localizedMessage}")
            } else {
                NABLog.e(TAG, "Auto-Focus unknown failure: ${exception.message ?: exception.localizedMessage}")
            }
        }
    }

    private fun createCameraManager() = getSystemService(CAMERA_SERVICE) as CameraManager

    /**
     * Uses CameraX defaults; bindCamera builds a new instance on each bind.
     */
    private fun createImageCapture() = ImageCapture.Builder().build()

    private fun createPreview() = Preview.Builder().build()


}
