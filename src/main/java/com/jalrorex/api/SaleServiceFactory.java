/*
 * Chooses which sale service callers get, from an offline opt-in flag and the general API's
 * live-mode setting. The full overload takes every dependency explicitly and picks one of three
 * helpers. The deprecated overload pulls each dependency from the Koin container and passes them
 * to the full one, so both paths share one decision. Only the live helper receives the context and
 * the network, location, connectivity, JSON and loyalty collaborators, while the crypto service
 * reaches only the test-drive helper.
 */
package com.jalrorex.api;

import android.content.Context;

import com.jalrorex.api.connection.factory.ConnectionServiceFactory;
import com.jalrorex.api.helpers.OfflineSaleHelper;
import com.jalrorex.api.helpers.SaleHelper;
import com.jalrorex.api.helpers.SaleTestDriveHelper;
import com.jalrorex.api.interfaces.ISaleService;
import com.jalrorex.api.security.core.CryptoService;
import com.jalrorex.api.util.JsonUtil;
import com.jalrorex.data.interfaces.ConnectivityVerifier;
import com.jalrorex.data.interfaces.LocationProvider;
import com.jalrorex.data.loyalty.LoyaltyProgram;
import com.jalrorex.domain.common.AppSourceProvider;
import com.jalrorex.domain.device.FeaturesApi;
import com.squareup.moshi.Moshi;

import org.koin.java.KoinJavaComponent;

@SuppressWarnings("WeakerAccess")
public class SaleServiceFactory {

    // DECISION / BUSINESS LOGIC
    public static ISaleService getSaleService(Context context,
                                              GeneralApi generalApi,
                                              LoginApi loginApi,
                                              SettingsApi settingsApi,
                                              FeaturesApi featuresApi,
                                              ConnectionServiceFactory connectionServiceFactory,
                                              AppSourceProvider appSourceProvider,
                                              ConnectionServiceUtil connectionServiceUtil,
                                              JsonUtil jsonUtil,
                                              Moshi moshi,
                                              LocationProvider locationProvider,
                                              ConnectivityVerifier connectivityVerifier,
                                              InventoryApi inventoryApi,
                                              LoyaltyProgram loyaltyProgram,
                                              CryptoService cryptoService,
                                              boolean isOfflineOpted) {
        // The offline opt-in is checked first, so it wins even when live mode is on. The offline
        // helper takes only the general, login, settings and app-source dependencies; the other
        // arguments go unused in this case.
        if (isOfflineOpted) return new OfflineSaleHelper(generalApi, loginApi, settingsApi, appSourceProvider);
        // With offline off, live mode decides between the real sale helper and the test-drive one.
        // isLiveMode is queried on each call here rather than cached.
        if (generalApi.isLiveMode()) {
            // The argument order differs from this method's parameter list: the app source
            // provider comes before the connection service factory.
            return new SaleHelper(context,
                    generalApi,
                    loginApi,
                    settingsApi,
                    featuresApi,
                    appSourceProvider,
                    connectionServiceFactory,
                    connectionServiceUtil,
                    jsonUtil,
                    moshi,
                    locationProvider,
                    connectivityVerifier,
                    inventoryApi,
                    loyaltyProgram);
        } else {
            // Test drive
            return new SaleTestDriveHelper(loginApi, settingsApi, appSourceProvider, generalApi, cryptoService, inventoryApi);
        }
    }

    // SERVICE LOCATOR
    @Deprecated
    public static ISaleService getSaleService(boolean isOfflineOptedIn) {
        // Every dependency is resolved from Koin on each call and a new helper is built each time.
        // Koin throws if any of these types has no definition in the container.
        GeneralApi generalApi = KoinJavaComponent.get(GeneralApi.class);
        LoginApi loginApi = KoinJavaComponent.get(LoginApi.class);
        SettingsApi settingsApi = KoinJavaComponent.get(SettingsApi.class);
        FeaturesApi featuresApi = KoinJavaComponent.get(FeaturesApi.class);
        ConnectionServiceFactory connectionServiceFactory = KoinJavaComponent.get(ConnectionServiceFactory.class);
        AppSourceProvider appSourceProvider = KoinJavaComponent.get(AppSourceProvider.class);
        ConnectionServiceUtil connectionServiceUtil = KoinJavaComponent.get(ConnectionServiceUtil.class);
        JsonUtil jsonUtil = KoinJavaComponent.get(JsonUtil.class);
        Moshi moshi = KoinJavaComponent.get(Moshi.class);
        LocationProvider locationProvider = KoinJavaComponent.get(LocationProvider.class);
        ConnectivityVerifier connectivityVerifier = KoinJavaComponent.get(ConnectivityVerifier.class);
        InventoryApi inventoryApi = KoinJavaComponent.get(InventoryApi.class);
        LoyaltyProgram loyaltyProgram = KoinJavaComponent.get(LoyaltyProgram.class);
        CryptoService cryptoService = KoinJavaComponent.get(CryptoService.class);
        // Context comes from Koin as well, so an Android Context must be bound in the container
        // before this overload is used.
        Context context = KoinJavaComponent.get(Context.class);
        // Delegating keeps the offline, live and test-drive choice in one place.
        return getSaleService(context,
                generalApi,
                loginApi,
                settingsApi,
                featuresApi,
                connectionServiceFactory,
                appSourceProvider,
                connectionServiceUtil,
                jsonUtil,
                moshi,
                locationProvider,
                connectivityVerifier,
                inventoryApi,
                loyaltyProgram,
                cryptoService,
                isOfflineOptedIn);
    }

}
