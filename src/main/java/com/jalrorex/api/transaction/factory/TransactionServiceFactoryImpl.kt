/*
 * Chooses which transaction helper to build from the live-mode and offline-mode flags. The
 * overloads without a live-mode flag read generalApi.isLiveMode at call time and delegate to the
 * flagged versions. Every call constructs a new helper instance rather than reusing one.
 */
package com.jalrorex.api.transaction.factory

import com.jalrorex.api.GeneralApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.connection.interfaces.IConnectionService
import com.jalrorex.api.helpers.OfflineTransactionHelper
import com.jalrorex.api.helpers.TransactionHelper
import com.jalrorex.api.helpers.TransactionTestDriveHelper
import com.jalrorex.api.interfaces.ITransactionService
import com.jalrorex.api.interfaces.ITransactionServiceCore
import com.jalrorex.data.util.JWTManager
import com.jalrorex.domain.common.AppSourceProvider

class TransactionServiceFactoryImpl constructor(
        private val generalApi: GeneralApi,
        private val loginApi: LoginApi,
        private val settingsApi: SettingsApi,
        private val connectionService: IConnectionService,
        private val appSourceProvider: AppSourceProvider,
        private val jwtHelper: JWTManager
) : TransactionServiceFactory {

    override fun getTransactionService(): ITransactionService = getTransactionService(generalApi.isLiveMode)

    override fun getTransactionServiceCore(isOfflineMode: Boolean): ITransactionServiceCore = getTransactionServiceCore(isOfflineMode, generalApi.isLiveMode)

    /**
     * Live mode gets TransactionHelper, which is given the connection service and JWT manager.
     * Otherwise the test-drive helper is built from generalApi alone.
     */
    override fun getTransactionService(isLiveMode: Boolean): ITransactionService =
        if (isLiveMode)
            TransactionHelper(generalApi, loginApi, connectionService, jwtHelper)
        else
            TransactionTestDriveHelper(generalApi)

    /**
     * Offline mode takes precedence over live mode: offline with either live setting gives
     * OfflineTransactionHelper, online and live gives TransactionHelper, and online and not live
     * gives TransactionTestDriveHelper.
     */
    override fun getTransactionServiceCore(isOfflineMode: Boolean, isLiveMode: Boolean): ITransactionServiceCore =
        if (isOfflineMode)
            OfflineTransactionHelper(generalApi, loginApi, settingsApi, appSourceProvider)
        else if (isLiveMode)
            TransactionHelper(generalApi, loginApi, connectionService, jwtHelper)
        else
            TransactionTestDriveHelper(generalApi)
}
