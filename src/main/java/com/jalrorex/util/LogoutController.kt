/*
 * Logs the user out. It first shows a progress dialog on the calling activity, then launches a
 * coroutine in ApplicationScope on the given dispatcher. The coroutine resets the second screen,
 * cancels the report alarm, records the logout user action, saves settings to the cloud unless in
 * test drive, and resets the general API, printer, device monitor, firmware versions and reader.
 * It then waits, pauses Glide, finishes the activity and reinitialises the application. If any
 * step throws, the exception handler logs the error and still pauses Glide and reinitialises, so
 * both paths end in reinit. performLogout and logOut take their dependencies as parameters, while
 * logout resolves them from Koin.
 */
package com.jalrorex.util

import android.app.Activity
import android.content.Context
import android.os.Looper
import androidx.annotation.VisibleForTesting
import ban.card.payanywhere.R
import com.bumptech.glide.Glide
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.core.NabApplication
import com.jalrorex.core.log.NABLog
import com.jalrorex.core_ui.util.DialogCreator
import com.jalrorex.data.di.AppRunningModeScope
import com.jalrorex.devicemonitor.interfaces.IDeviceMonitorService
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.interfaces.ILogoutController
import com.jalrorex.domain.interfaces.ReportAlarmManager
import com.jalrorex.domain.util.ApplicationScope
import com.jalrorex.firmware.interfaces.ReaderFirmwareApi
import com.jalrorex.printer.interfaces.IPrinterApi
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.reader.utils.ReaderHelper
import kotlin.Lazy
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.get
import org.koin.java.KoinJavaComponent.inject

/**
 * Performs the logout procedure: resets APIs and services, then reinitialises the application.
 */
class LogoutController : ILogoutController {

	private val dialogCreatorLazy: Lazy<DialogCreator> = inject(DialogCreator::class.java)
	private fun getDialogCreator(): DialogCreator = dialogCreatorLazy.value

	/**
	 * Resolved from Koin on first access through resolveLoginApi rather than through inject.
	 */
	private val loginApiLazy: Lazy<LoginApi> = lazy { resolveLoginApi() }
	private fun getLoginApi(): LoginApi = loginApiLazy.value

	private val reportAlarmManagerLazy: Lazy<ReportAlarmManager> = inject(ReportAlarmManager::class.java)
	private fun getReportAlarmManager(): ReportAlarmManager = reportAlarmManagerLazy.value

	private val readerHelperLazy: Lazy<ReaderHelper> = inject(ReaderHelper::class.java)

	private fun resolveLoginApi(): LoginApi = get(LoginApi::class.java)

	private fun dismissAndFinish(context: Context) {
		// A non-activity or already finishing context is left alone, and reinitApplication still
		// proceeds.
		if (context !is Activity || context.isFinishing) return

		getDialogCreator().dismissDialog()
		context.finish()
	}

	/**
	 * Reinit the application
	 *
	 * @param context Base context.
	 */
	internal fun reinitApplication(context: Context) {
		dismissAndFinish(context)
		NabApplication.reInitApplication(context, false)
	}

	private fun stopReaderIfReady(reader: UniversalReaderFactory) {
		// Reader errors are logged and swallowed so that logout still reaches reinitialisation.
		try {
			if (reader.isReaderReady) {
				reader.stopReader()
			}
		} catch (e: Exception) {
			NABLog.e(e)
		}
	}

	/**
	 * Resets the general API, printer, device monitor and firmware state, then stops the reader.
	 */
	@VisibleForTesting
	suspend fun logOut(
		resetAll: Boolean,
		api: GeneralApi,
		readerFirmwareApi: ReaderFirmwareApi,
		deviceMonitorService: IDeviceMonitorService,
		printerApi: IPrinterApi
	) {
		NABLog.d("LogoutController","logOut")
		// The general API is reset first, then the printer, heartbeat, running-mode scope and
		// firmware versions. The reader is stopped last.
		api.reset(resetAll)
		printerApi.reset()
		deviceMonitorService.setHeartBeatSent(false)
		AppRunningModeScope.close()
		readerFirmwareApi.clearStoredFirmwareVersions()
		stopReaderIfReady(UniversalReaderFactory.getInstance())
	}

	override fun loginApiLogout(resetAll: Boolean, dispatcher: CoroutineDispatcher) {
		ApplicationScope.launch(dispatcher) {
			// Only delegates to LoginApi in the background and returns at once, with no dialog,
			// reset or reinit.
			getLoginApi().logOut(resetAll, dispatcher)
		}
	}

	override fun logout(
		context: Context,
		resetAll: Boolean,
		dispatcher: CoroutineDispatcher
	) {
		// Runs synchronously, before the coroutine starts, so the dialog is visible while the
		// logout work runs.
		showDialog(context)
		performLogout(
			context = context,
			resetAll = resetAll,
			dispatcher = dispatcher,
			generalApi = get(GeneralApi::class.java),
			loginApi = getLoginApi(),
			settingsApi = get(SettingsApi::class.java)
		)
	}

	@VisibleForTesting
	fun performLogout(
		context: Context,
		resetAll: Boolean,
		dispatcher: CoroutineDispatcher,
		generalApi: GeneralApi,
		loginApi: LoginApi,
		settingsApi: SettingsApi,
		useDelay: Boolean = true
	) {
		// Reached when any step in the coroutine throws, so a failed logout still ends in the same
		// Glide pause and reinit as a successful one.
		val logoutExceptionHandler = CoroutineExceptionHandler { _, throwable ->
			NABLog.e(TAG, "Failed Log Out", throwable, true)

			Glide.with(context).pauseAllRequests()

			reinitApplication(context)
		}

		ApplicationScope.launch(dispatcher + logoutExceptionHandler) {
			// Dispatcher threads usually have no Looper. prepare() throws if the thread already
			// has one, so the null check keeps it to a single call.
			if (Looper.myLooper() == null) {
				Looper.prepare()
			}

			if (readerHelperLazy.value.isSecondScreenAvailable()) {
				// If no second screen service is set, the safe call skips the reset.
				readerHelperLazy.value.readerFactory.secondScreenService?.reset()
			}

			getReportAlarmManager().cancelAlarm()

			loginApi.resetErrorCountDuringLogin()
			// The logout action becomes the value that GeneralApiBugsnagErrorCallback attaches to
			// any error report sent after this point.
			generalApi.mappedUserActions = UserActions.ACTION_LOGOUT.actionIdentifier
			BaseReaderActivity.mShouldCheckBBPOSUpgrade = true

			if (!generalApi.isTestDrive) {
				// Settings are saved while the session is intact, because logOut below resets the
				// APIs.
				settingsApi.saveToCloud(loginApi)
			}

			logOut(
				resetAll,
				generalApi,
				get(ReaderFirmwareApi::class.java),
				get(IDeviceMonitorService::class.java),
				get(IPrinterApi::class.java)
			)

			// A one-second pause before reinit; tests pass useDelay = false to skip it.
			if (useDelay) delay(1000)

			Glide.with(context).pauseAllRequests()

			reinitApplication(context)
		}
	}

	@VisibleForTesting
	fun showDialog(context: Context) {
		// The progress dialog is shown only for a live activity, matching the check in
		// dismissAndFinish that later dismisses it.
		if (context is Activity && !context.isFinishing) {
			getDialogCreator().showProgressDialog(
				context,
				context.getString(R.string.logging_out)
			)
		}
	}

	companion object {
		private const val TAG = "LogoutController"
	}
}
