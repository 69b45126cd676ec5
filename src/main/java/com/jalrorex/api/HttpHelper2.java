/*
 * Sends JSON HTTP requests through a Koin-provided OkHttp client and turns each reply into a
 * Response, replacing failed replies with a uniform error object. The public send overloads pick a
 * read timeout from the URL, go through the private send to okHttpSend, and report the status
 * code; sendRequest instead records thrown exceptions as response codes.
 * checkDecryptedResponseError reads flags and a message from a body and can broadcast a logout.
 * The protected JWT helpers choose a proxy session token or the login JWT for a URL, refreshing
 * through LoginApi when due or missing, and decide when a 401 or 403 calls for a new token.
 */
package com.jalrorex.api;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalrorex.api.connection.interfaces.IConnectionService;
import com.jalrorex.api.security.core.CryptoService;
import com.jalrorex.core.broadcast.BroadcastExtension;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.data.auth.PACredentialManager;
import com.jalrorex.data.di.AppRunningModeScope;
import com.jalrorex.data.interfaces.LocationProvider;
import com.jalrorex.data.util.JWTManager;
import com.jalrorex.domain.common.Verb;
import com.jalrorex.domain.login.LoginResult;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import static org.koin.java.KoinJavaComponent.get;

public class HttpHelper2 implements IConnectionService {
    private static final String TAG = HttpHelper2.class.getSimpleName();

    private final CryptoService cryptoService;
    private final LocationProvider locationProvider;
    private final JWTManager jwtManager;
    private final PACredentialManager credentialManager;
    /**
     * One-element scratch slot the four-argument send passes to the five-argument send; the status
     * written into it is discarded, and every call on this instance writes to the same slot.
     */
    private final int[] ignoreResponseCode = new int[] { 0 };
    /**
     * Null unless given to the constructor; getLoginApi resolves it from Koin on first use, and
     * forceRefreshToken reads the field directly, relying on checkAndRefreshJWTTokenIfNeeded
     * having called getLoginApi first.
     */
    private LoginApi loginApi;

    /**
     * Resolves every collaborator from Koin and leaves loginApi to be resolved lazily.
     */
    public HttpHelper2() {
        this.cryptoService = get(CryptoService.class);
        this.locationProvider = get(LocationProvider.class);
        this.jwtManager = get(JWTManager.class);
        this.credentialManager = get(PACredentialManager.class);
    }

    /**
     * Same as the default constructor but uses the given LoginApi instead of a lazily resolved
     * one.
     */
    public HttpHelper2(LoginApi loginApi) {
        this.cryptoService = get(CryptoService.class);
        this.locationProvider = get(LocationProvider.class);
        this.jwtManager = get(JWTManager.class);
        this.credentialManager = get(PACredentialManager.class);
        this.loginApi = loginApi;
    }

    /**
     * True only for 403 and 401, the two statuses shouldRequestForNewJWTToken reacts to.
     */
    public static boolean statusIsForbiddenOrUnauthorized(int responseStatusCode) {
        return (responseStatusCode == HttpURLConnection.HTTP_FORBIDDEN || responseStatusCode == HttpURLConnection.HTTP_UNAUTHORIZED);
    }

    /**
     * Builds the uniform failure JSON; errorMsg goes through JSONObject.quote so quotes or
     * backslashes in it stay valid JSON, while code is inserted unescaped, e.g. ("Bad", "400")
     * gives {"error_type":"Failure","error":"Bad","status_code":"400"}.
     */
    private String buildAndReturnErrorJson(String errorMsg, String code) {
        return "{\"error_type\":\"Failure\",\"error\":" + JSONObject.quote(errorMsg) + ",\"status_code\":\"" + code + "\"" + "}";
    }

    /**
     * Test Drive needs no token. Otherwise a refresh runs when LoginApi says the token is due, and
     * then, for non-proxy URLs, a second forced refresh runs if no login JWT is stored even after
     * the first, so one call can request a token twice.
     */
    private void checkAndRefreshJWTTokenIfNeeded(String requestUrl) {
        if (AppRunningModeScope.isTestDrive()) {
            NABLog.d(TAG, "JWT Token not needed in Test Drive");
            return;
        }
        // Going through getLoginApi here also sets the loginApi field that forceRefreshToken
        // reads.
        if (getLoginApi().isJWTTokenReadyForRefresh()) {
            NABLog.d(TAG, "checkAndRefreshJWTTokenIfNeeded for url: " + requestUrl);
            NABLog.d(TAG, "checkAndRefreshJWTTokenIfNeeded token needs refresh based on expiration: " + true);
            forceRefreshToken(requestUrl);
        }

        if (!getIsPAProxyUrl(requestUrl) && !jwtManager.getLoginJWTAvailable()) {
            // Adding condition not to refresh JWT token for PAProxy for Now
            NABLog.d(TAG, "checkAndRefreshJWTTokenIfNeeded (blank token) for url: " + requestUrl);
            NABLog.d(TAG, "checkAndRefreshJWTTokenIfNeeded token still empty. Force refresh");
            forceRefreshToken(requestUrl);
        }
    }

    /**
     * Parses a response body into a CheckDecryptedResponseErrorResult and may broadcast a logout;
     * throws JSONException for a malformed body or an error value that is neither text nor an
     * object.
     */
    public static CheckDecryptedResponseErrorResult checkDecryptedResponseError(String response, int responseCode, GeneralApi generalApi) throws JSONException {
        CheckDecryptedResponseErrorResult result = new CheckDecryptedResponseErrorResult();
        result.errorOccurred = false;

        // Any status of 300 or more counts as an error whatever the body says; the body only
        // supplies flags and the message.
        if (responseCode >= 300) {
            result.errorOccurred = true;
        }

        result.statusCode = responseCode;

        // Only a body that starts with "{" and ends with "}" is parsed, so plain text or a JSON
        // array leaves the message empty; callers trim before calling, since surrounding
        // whitespace would fail this check.
        boolean couldBeJson = response.startsWith("{") && response.endsWith("}");

        if (!(response.isEmpty()) && couldBeJson) {
            JSONObject responseJSON = new JSONObject(response);

            if (!responseJSON.isNull("password_reset_needed")) {
                result.passwordResetNeeded = responseJSON.getBoolean("password_reset_needed");
            }

            if (!responseJSON.isNull("is_demo")) {
                result.isDemoAccount = responseJSON.getBoolean("is_demo");
            }

            // With none of the three error fields present, the message falls back to "reason",
            // e.g. "Bad Request: Missing amount" becomes "Missing amount".
            if (responseJSON.isNull("error_type") && responseJSON.isNull("error_message") && responseJSON.isNull("error")) {
                if (!responseJSON.isNull("reason")) {
                    String reason = responseJSON.getString("reason");
                    reason = reason.replace("Bad Request: ", "");
                    result.message = reason;
                }
            } else {
                String error_type = "";
                String error = "";
                if (!responseJSON.isNull("error_type")) {
                    error_type = responseJSON.getString("error_type");
                }

                // When "error" is present, "error_message" is ignored even if it is also set.
                if (!responseJSON.isNull("error")) {
                    // the error is either a plain message or an object carrying the message under "key"
                    Object errorObject = responseJSON.get("error");
                    if (errorObject instanceof String) {
                        error = (String) errorObject;
                        result.message = error;
                    } else if (errorObject instanceof JSONObject) {
                        JSONObject errorJSONObject = (JSONObject) errorObject;
                        error = errorJSONObject.getString("key");
                        result.message = error;

                        // An object error whose key begins "Invalid credentials" sets
                        // accountHasBeenArchived in addition to the message.
                        if (error.startsWith("Invalid credentials")) {
                            result.accountHasBeenArchived = true;
                        }
                    } else {
                        throw new JSONException("Unexpected error JSON");
                    }
                } else if (!responseJSON.isNull("error_message")) {
                    result.message = responseJSON.getString("error_message");
                }

                // These four error types end the session; the logout message is set only from an
                // "error" value, so a message taken from "error_message" leaves it unset.
                if (error_type.equals("UsernameNotFound") || error_type.equals("ChecksumFailed") || error_type.equals("SignatureMismatch") || error_type.equals("NonceInUse")) {
                    if (!TextUtils.isEmpty(error)) {
                        generalApi.setLogoutActionMessage(error);
                    }
                    NABLog.d(TAG, "sending LOGOUT_ACTION due to error response");
                    logout();
                }
            }
        }

        return result;
    }

    /**
     * Returns false without any request when the URL is the JWT fetch or login URL itself.
     * Otherwise it decrypts the stored username and password and requests a token, or requests
     * with empty strings when none are stored; true only for LOGIN_SUCCESSFUL, though the callers
     * in this class ignore the result.
     */
    private boolean forceRefreshToken(String requestURL) {
        boolean isFetchJwtOrLoginUrl = false;

        if (requestURL.contains(Vault.getJWTFetchTokenUrl()) || (requestURL.contains(getLoginUrl()))) {
            isFetchJwtOrLoginUrl = true;
        }

        NABLog.d(TAG, "forceRefreshToken: isFetchJwtOrLoginUrl: " + isFetchJwtOrLoginUrl);

        if (isFetchJwtOrLoginUrl) {
            return false;
        }

        LoginResult loginResult;

        if (loginApi.isUserCredentialsAvailable()) {
            String username = cryptoService.aesDecrypt(loginApi.getStoredUserName(), null);
            String password = cryptoService.aesDecrypt(loginApi.getStoredPassword(), null);

            NABLog.d(TAG, "forceRefreshToken called with user credentials");
            loginResult = loginApi.requestJWTToken(username, password);
        } else {
            NABLog.d(TAG, "forceRefreshToken called without user credentials");
            loginResult = loginApi.requestJWTToken("", "");
        }

        return loginResult == LoginResult.LOGIN_SUCCESSFUL;
    }

    /**
     * Resolves LoginApi from Koin the first time it is needed and keeps it in the field.
     */
    private LoginApi getLoginApi() {
        if (loginApi == null) {
            this.loginApi = get(LoginApi.class);
        }

        return loginApi;
    }

    /**
     * Fills {lat} and {long} from the current location when one is known, otherwise uses the plain
     * login URL, then sets {by_pass_token} to false in both cases; the result is used only to
     * recognise login URLs in forceRefreshToken.
     */
    private String getLoginUrl() {
        Location location = locationProvider.currentLocation();
        String url = location != null
                ? Vault.getLoginUrlWithLoc()
                .replace("{lat}", Double.toString(location.getLatitude()))
                .replace("{long}", Double.toString(location.getLongitude()))
                : Vault.getLoginUrl();
        url = url.replace("{by_pass_token}", "false");
        return url;
    }

    /**
     * Alternative sender that sets no per-request timeout, attaches a body only for verbs other
     * than GET and DELETE, reads the body only from successful replies, and replaces any error
     * reply with the uniform error JSON regardless of the demo or password reset flags.
     */
    @NonNull
    private Response httpUrlConnectionSend(Request request) throws Exception {
        GeneralApi generalApi = get(GeneralApi.class);

        Response result = null;
        String requestUrl = request.getRequestUrl();

        OkHttpClient client = get(OkHttpClient.class);

        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder()
                .url(requestUrl);

        RequestBody body = null;

        // When no body is built the method is never set on the builder, and OkHttp's builder
        // defaults to GET.
        if (request.getRequestBody() != null && !(request.getRequestMethod() == Verb.Get || request.getRequestMethod() == Verb.Delete)) {
            body = RequestBody.create(request.getRequestBody(), MediaType.get("application/json; charset=utf-8"));
        }

        if (body != null) {
            requestBuilder.method(request.getRequestMethod().toString().toUpperCase(), body);
        }

        Call call = client.newCall(requestBuilder.build());

        try (okhttp3.Response okResponse = call.execute()) {
            int responseCode = okResponse.code();

            if (!(okResponse.isSuccessful())) {
                Util.logJson("HTTP Response: " + responseCode + " - " + okResponse.message());
            }

            // Error replies are not read, so json is empty and the error JSON built below carries
            // an empty message with the status code.
            String json = (okResponse.isSuccessful() && okResponse.body() != null) ? okResponse.body().string().trim() : "";

            CheckDecryptedResponseErrorResult decryptHelperResult = checkDecryptedResponseError(json, responseCode, generalApi);

            if (decryptHelperResult.errorOccurred) {

                if (generalApi.isDebuggable()) {
                    Util.logJson("Response before error formatting: " + json);
                }

                json = buildAndReturnErrorJson(decryptHelperResult.message, Integer.toString(decryptHelperResult.statusCode));
            }

            if (generalApi.isDebuggable()) {
                Util.logJson("Response: " + json);
            }

            result = new Response();
            result.responseText = json.trim();
            // An empty body becomes "{}" so callers get JSON object text rather than an empty
            // string.
            if (result.responseText.isEmpty()) {
                result.responseText = "{}";
            }

            result.responseStatusCode = responseCode;
            result.mResponseCode = Response.getResponseCodeFromStatusCode(responseCode);
        }

        return result;
    }

    /**
     * Broadcasts the logout action with the Koin-resolved Context through BroadcastExtension;
     * checkDecryptedResponseError calls it for the session-ending error types.
     */
    static void logout() {
        final Context context = get(Context.class);
        Intent logoutBroadcastIntent = new Intent("com.jalrorex.ui.LOGOUT");
        BroadcastExtension.sendSafeBroadcast(context, logoutBroadcastIntent);
    }

    /**
     * The sender used by send: applies the request's timeout as the read timeout, sets the method
     * for every verb, reads the body for every status, and keeps the server's own body for demo
     * accounts and password reset replies instead of replacing it with the error JSON.
     */
    @NonNull
    private Response okHttpSend(Request request) throws Exception {
        GeneralApi generalApi = get(GeneralApi.class);

        Response result = null;
        String requestUrl = request.getRequestUrl();

        OkHttpClient client = get(OkHttpClient.class);
        if (request.getTimeout() != null) {
            // newBuilder derives a client that shares the singleton's connection pool and
            // dispatcher, so the longer or shorter read timeout affects only this call; the
            // timeout is in milliseconds.
            client = client.newBuilder().readTimeout(request.getTimeout(), TimeUnit.MILLISECONDS).build();
        }
        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder().url(requestUrl);

        // Build a body for every method except GET
        if (request.getRequestMethod() != Verb.Get) {
            RequestBody body = null;
            // A null payload for POST, PUT or PATCH makes OkHttp's method() throw
            // IllegalArgumentException, which reaches the catch blocks of the public send methods.
            if (request.getRequestBody() != null) {
                body = RequestBody.create(request.getRequestBody(), MediaType.get("application/json; charset=utf-8"));
            }

            requestBuilder.method(request.getRequestMethod().toString().toUpperCase(), body);
        } else {
            requestBuilder.method(request.getRequestMethod().toString().toUpperCase(), null);
        }

        Call call = client.newCall(requestBuilder.build());

        try (okhttp3.Response okResponse = call.execute() ) {
            int responseCode = okResponse.code();

            if (!(okResponse.isSuccessful())) {
                Util.logJson("HTTP Response: " + responseCode + " - " + okResponse.message());
            }

            // The body is read for error statuses too, so the server's error fields reach
            // checkDecryptedResponseError.
            String json = (okResponse.body() != null) ? okResponse.body().string().trim() : "";

            CheckDecryptedResponseErrorResult decryptHelperResult = checkDecryptedResponseError(json, responseCode, generalApi);

            // For example a 401 whose body has is_demo true keeps its original body, while a plain
            // 401 body becomes {"error_type":"Failure",...,"status_code":"401"}.
            if (!decryptHelperResult.isDemoAccount && decryptHelperResult.errorOccurred && !decryptHelperResult.passwordResetNeeded) {
                json = buildAndReturnErrorJson(decryptHelperResult.message, Integer.toString(decryptHelperResult.statusCode));
            }

            result = new Response();
            result.responseText = json.trim();
            if (result.responseText.isEmpty()) {
                result.responseText = "{}";
            }
            result.responseStatusCode = responseCode;
            result.mResponseCode = Response.getResponseCodeFromStatusCode(responseCode);
        }

        return result;
    }

    /**
     * Single path every request takes, currently to okHttpSend.
     */
    @NonNull
    private Response send(Request request) throws Exception {
        return okHttpSend(request);
    }

    /*
    Clear old JWT token if any.
    And request new JWT token for sending further requests
     */
    protected void clearJWTTokenAndRequestNew(int responseCode, String requestURL) {
        // Test Drive has no login JWT, so nothing is cleared or requested.
        if (AppRunningModeScope.isTestDrive()) {
            return;
        }

        // The stored JWT is cleared before the new request, so a failed request leaves no token
        // behind.
        jwtManager.clearLoginJWT();

        LoginResult loginResult;

        // Uses getLoginApi rather than the field, so this works even before loginApi has been
        // resolved.
        if (getLoginApi().isUserCredentialsAvailable()) {
            String username = cryptoService.aesDecrypt(getLoginApi().getStoredUserName(), null);
            String password = cryptoService.aesDecrypt(getLoginApi().getStoredPassword(), null);

            loginResult = getLoginApi().requestJWTToken(username, password);
        } else {
            loginResult = getLoginApi().requestJWTToken("", "");
        }

        // Only a successful token request triggers the cloud messaging token update.
        if (loginResult == LoginResult.LOGIN_SUCCESSFUL) {
            UpdateCloudMessagingTokenKt.runAndUpdateCloudMessagingToken();
        }
    }

    // check whether it's a PAProxy Url or not.
    protected boolean getIsPAProxyUrl(String requestURL) {
        // Plain substring test, so any URL containing the proxy base URI counts as a proxy URL.
        final String paProxyURL = Vault.getPAApiForProxyUri();

        return requestURL.contains(paProxyURL);
    }

    /**
     * True only for a 401 or 403 that did not come from the JWT fetch URL or a proxy URL, and only
     * when stored credentials, a JWT or a passcode exist to obtain a new token with; e.g. a 401
     * from an ordinary API URL with a passcode stored gives true, a 401 from the JWT fetch URL
     * gives false.
     */
    protected boolean shouldRequestForNewJWTToken(int responseCode, String requestURL) {
        if (statusIsForbiddenOrUnauthorized(responseCode) &&
                !(requestURL.contains(Vault.getJWTFetchTokenUrl())) &&
                !(getIsPAProxyUrl(requestURL)) &&
                (getLoginApi().isUserCredentialsOrJWTTokenAvailable() || credentialManager.passcodeAvailable())) {
            return true;
        }

        return false;
    }

    /**
     * Same as the five-argument send, with the status written into the shared ignoreResponseCode
     * slot.
     */
    @NonNull
    @Override
    public String send(@NonNull String url, @NonNull Verb httpVerb, @Nullable String body, boolean throwSSLException) throws SSLPeerUnverifiedException {
        return send(url, httpVerb, body, throwSSLException, ignoreResponseCode);
    }

    /**
     * Returns the response text, or "{}" when any exception other than SSLPeerUnverifiedException
     * occurs; that one is rethrown when OkHttp raises it. responseCodeInOut[0] receives the status
     * only on a completed request and only when the array is not empty, and is left unchanged on
     * failure.
     */
    @NonNull
    @Override
    public String send(@NonNull String url, @NonNull Verb httpVerb, @Nullable String body, boolean throwSSLException,
                       @NonNull int[] responseCodeInOut) throws SSLPeerUnverifiedException {
        String result = "{}";
        try {
            Request req = new Request(url, body, httpVerb, throwSSLException);
            if ((req.getRequestUrl().contains(Vault.getCreditCardBatchTipUrl())) || (req.getRequestUrl().endsWith("/transactions?onlyLastClosed=true"))) {
                // Bump to 5 minutes for sending batch tip and for fetching the last closed transactions
                NABLog.d("Upping timeout to 5 minutes for " + req.getRequestUrl());
                // 300 * 1000 = 300000 ms; these values become the read timeout applied in
                // okHttpSend.
                req.setTimeout(300 * 1000);
            } else if (req.getRequestUrl().contains(Vault.getLavaMembershipUrlKeyword())) {
                // Bump timeout to 6 seconds when utilizing Lava URIs
                req.setTimeout(6000);
            } else {
                // Every other URL gets 60 * 1000 = 60000 ms.
                req.setTimeout(60 * 1000);
            }

            Response resp = send(req);
            if (responseCodeInOut.length > 0) {
                Integer status = resp.responseStatusCode;

                // A missing status is reported as -1.
                if (status != null) {
                    responseCodeInOut[0] = status;
                } else {
                    responseCodeInOut[0] = -1;
                }
            }

            result = resp.responseText;
        } catch (SSLPeerUnverifiedException e) {
            throw e;
        } catch (SocketTimeoutException e) {
            // A timeout is recorded only as a breadcrumb and returns "{}", unlike other errors,
            // which are logged as errors.
            NABLog.breadcrumb("Socket timed out.");
            return "{}";
        } catch (Exception e) {
            Util.logJson("Request Error " + e);
            NABLog.e(TAG, e);
        }
        return result.trim();
    }

    @NonNull
    @Override
    public Response sendRequest(Request request) {
        Response resp = new Response();
        try {
            resp = send(request);
        } catch (ConnectException ce) {
            Util.logJson("Request Error " + ce);
            NABLog.e(TAG, ce);
            resp.exception = ce;
            resp.mResponseCode = TransactionResponse.ResponseCode.UnableToConnect;
        } catch (UnknownHostException uke) {
            Util.logJson("Request Error " + uke);
            NABLog.e(TAG, uke);
            resp.exception = uke;
            resp.mResponseCode = TransactionResponse.ResponseCode.UnableToConnect;
        } catch (NoRouteToHostException nrhe) {
            Util.logJson("Request Error " + nrhe);
            NABLog.e(TAG, nrhe);
            resp.exception = nrhe;
            resp.mResponseCode = TransactionResponse.ResponseCode.UnableToConnect;
        }catch (SocketException se){
            Util.logJson("Request Error " + se);
            NABLog.e(TAG, se);
            resp.exception = se;
            resp.mResponseCode = TransactionResponse.ResponseCode.UnableToConnect;
        } catch (SocketTimeoutException ste){
            Util.logJson("Request Error " + ste);
            NABLog.e(TAG, ste);
            resp.exception = ste;
            resp.mResponseCode = TransactionResponse.ResponseCode.UnableToConnect;
        } catch (Exception e) {
            Util.logJson("Request Error " + e);
            NABLog.e(TAG, e);
            resp.exception = e;
            resp.mResponseCode = TransactionResponse.ResponseCode.Unknown;
        }
        return resp;
    }


    /**
     * Returns "" in Test Drive. For proxy URLs it returns the cached proxy token when one is
     * available, unexpired and not empty; when none is available or it has expired, it refreshes
     * the session and returns the new token, except for the session create, refresh and logout
     * URLs themselves, and otherwise returns "". An available but empty cached token gives ""
     * without a refresh. Other URLs get the login JWT after checkAndRefreshJWTTokenIfNeeded, or ""
     * when none is stored.
     */
    protected String getJWTForRequest(String requestURL) {

        if (AppRunningModeScope.isTestDrive())
            return "";

        PAProxyApi paProxyApi = get(PAProxyApi.class);

        if (getIsPAProxyUrl(requestURL)) {

            if (paProxyApi.isPAProxyTokenAvailable() && !paProxyApi.isProxyTokenExpired()) {
                String token = paProxyApi.getPaProxyToken();
                if (!TextUtils.isEmpty(token)) {
                    return token;
                }
            } else {
                if (!(requestURL.contains(Vault.getProxyCreateSessionUrl())) && !(requestURL.contains(Vault.getProxyRefreshSessionUrl())) && !(requestURL.contains(Vault.getProxyLogoutSessionUrl()))) {
                    String proxyToken = paProxyApi.refreshPAProxySession(null); // generate proxy token

                    if (!TextUtils.isEmpty(proxyToken)) {
                        return proxyToken;
                    }
                }
            }

            return "";
        }

        // Refresh the login token if needed before reading it.
        checkAndRefreshJWTTokenIfNeeded(requestURL);

        String token = jwtManager.getLoginJWT();
        return TextUtils.isEmpty(token) ? "" : token;
    }

    /**
     * Result of checkDecryptedResponseError; flags stay false and the message empty unless the
     * status or body sets them, and statusCode holds -1 only until the checker copies the response
     * code in.
     */
    public static class CheckDecryptedResponseErrorResult {
        public boolean errorOccurred = false;
        public boolean passwordResetNeeded = false;
        public boolean isDemoAccount = false;
        public boolean accountHasBeenArchived = false;

        public String message = "";
        public int statusCode = -1;
    }
}
