/*
 * Client for the account, promotion and in-app purchase HTTP endpoints under a base URL taken from
 * HamburgerMenu at construction. Every call is sent asynchronously with OkHttp, with JSON bodies
 * built and parsed by Gson. The outcome reaches a Callback2 on OkHttp's worker thread. It carries
 * code 300 with a failure message when the request cannot complete, and code 0 on status 200
 * except in saveInAppPurchase. Otherwise it is the server's JSON body parsed as a CallResult. The
 * three login calls store the token type, access token and refresh token in preferences, which
 * getPromotions and saveInAppPurchase later read to authorize their requests.
 */
package cz.talsator.massdkandroid;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import cz.talsator.massdkandroid.Rest.CallResult;
import cz.talsator.massdkandroid.Rest.GoogleFacebookRequest;
import cz.talsator.massdkandroid.Rest.LoginRequest;
import cz.talsator.massdkandroid.Rest.LoginResponse;
import cz.talsator.massdkandroid.Rest.Promotion;
import cz.talsator.massdkandroid.Rest.RegistrationRequest;
import cz.talsator.massdkandroid.Rest.SaveInApp;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RestClient {
    private static final String TAG = "RestClient";
    /**
     * One OkHttp client per RestClient, shared by every call it makes.
     */
    private final OkHttpClient httpClient = new OkHttpClient();
    private final Gson gson = new Gson();
    private final String appId;
    private final String language;
    private final Context context;
    /**
     * Copied once in the constructor, so later changes to HamburgerMenu.baseUrl do not reach an
     * existing client.
     */
    private String baseUrl;

    public RestClient(String appId, String language, Context context) {
        this.appId = appId;
        this.language = language;
        this.context = context;
        this.baseUrl = HamburgerMenu.baseUrl;
    }

    /**
     * name may be null, in which case the request leaves it unset.
     */
    public void register(String login, String email, String password, String name,
                         final Callback2 callback) {
        // Only the lowercase hex of the password's SHA-256 digest goes into the request, not the
        // password itself.
        String passwordHash = MassUtils.toHex(MassUtils.sha256(password)).toLowerCase();
        RegistrationRequest registrationRequest = new RegistrationRequest();
        registrationRequest.setLogin(login);
        registrationRequest.setEmail(email);
        registrationRequest.setPasswordHash(passwordHash);
        registrationRequest.setLanguage(language);
        registrationRequest.setApp(appId);
        if (name != null) {
            registrationRequest.setName(name);
        }

        Request request = MassUtils.buildPostRequest(baseUrl + "accounts/register",
                gson.toJson(registrationRequest));
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CallResult result = new CallResult();
                // 300 marks a call that produced no HTTP answer (no connection, timeout or
                // cancellation), as opposed to an error status from the server.
                result.setCode(300);
                result.setMessage(context.getString(R.string.rest_fail));
                callback.onResult(result);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only status 200 counts as success, and the success body is not read, only closed.
                if (response.code() == 200) {
                    response.close();
                    CallResult result = new CallResult();
                    result.setCode(0);
                    result.setMessage(context.getString(R.string.eok));
                    callback.onResult(result);
                } else {
                    // Any other status is parsed as a CallResult JSON body, so its code and
                    // message reach the caller as the server sent them.
                    callback.onResult(gson.fromJson(response.body().string(), CallResult.class));
                }
            }
        });
    }

    /**
     * Exchanges a Google token for this service's tokens; the token goes as is into the
     * Authorization header, and the body carries only the app id and language.
     */
    public void loginWithGoogle(String googleToken,
                                final Callback2 callback) {
        GoogleFacebookRequest request = new GoogleFacebookRequest(appId, language);
        Request httpRequest = MassUtils.buildPostRequest(baseUrl + "accounts/google",
                gson.toJson(request)).newBuilder().addHeader("Authorization", googleToken).build();
        Log.d(TAG, httpRequest.toString());
        httpClient.newCall(httpRequest).enqueue(new Callback() {
            // One result object per call, filled by whichever callback method runs.
            final CallResult result = new CallResult();

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    LoginResponse loginResponse = gson.fromJson(response.body().string(),
                            LoginResponse.class);
                    // All three values are stored before the callback runs, so the caller can make
                    // authorized calls as soon as it hears of success.
                    MassUtils.saveString(context,
                            context.getString(R.string.sp_token_type),
                            loginResponse.getTokenType());
                    MassUtils.saveString(context,
                            context.getString(R.string.sp_access_token),
                            loginResponse.getAccessToken());
                    MassUtils.saveString(context,
                            context.getString(R.string.sp_refresh_token),
                            loginResponse.getRefreshToken());

                    Log.d(TAG, "Hamburger Access token saved");
                    result.setCode(0);
                    result.setMessage(context.getString(R.string.eok));
                    callback.onResult(result);
                } else {
                    callback.onResult(gson.fromJson(response.body().string(), CallResult.class));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                result.setCode(300);
                result.setMessage(context.getString(R.string.rest_fail));
                callback.onResult(result);
            }
        });
    }

    /**
     * Same flow as loginWithGoogle, against the facebook endpoint and with the Facebook token in
     * the Authorization header.
     */
    public void loginWithFacebook(String facebookToken,
                                  final Callback2 callback) {
        GoogleFacebookRequest request = new GoogleFacebookRequest(appId, language);
        Request httpRequest = MassUtils.buildPostRequest(baseUrl + "accounts/facebook",
                gson.toJson(request)).newBuilder().addHeader("Authorization", facebookToken).build();
        Log.d(TAG, httpRequest.toString());
        httpClient.newCall(httpRequest).enqueue(new Callback() {
            final CallResult result = new CallResult();

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    LoginResponse loginResponse = gson.fromJson(response.body().string(),
                            LoginResponse.class);
                    MassUtils.saveString(context,
                            context.getString(R.string.sp_token_type),
                            loginResponse.getTokenType());
                    MassUtils.saveString(context,
                            context.getString(R.string.sp_access_token),
                            loginResponse.getAccessToken());
                    MassUtils.saveString(context,
                            context.getString(R.string.sp_refresh_token),
                            loginResponse.getRefreshToken());

                    Log.d(TAG, "Hamburger Access token saved");
                    result.setCode(0);
                    result.setMessage(context.getString(R.string.eok));
                    callback.onResult(result);
                } else {
                    callback.onResult(gson.fromJson(response.body().string(), CallResult.class));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                result.setCode(300);
                result.setMessage(context.getString(R.string.rest_fail));
                callback.onResult(result);
            }
        });
    }

    /**
     * With hashPassword false, password is taken to be the hex digest already, such as a stored
     * hash, and is sent unchanged; unlike register, no language is sent.
     */
    public void login(String login, String password, boolean hashPassword,
                      final Callback2 callback) {
        String passwordHash = hashPassword
                ? MassUtils.toHex(MassUtils.sha256(password)).toLowerCase() : password;
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setApp(appId);
        loginRequest.setLogin(login);
        loginRequest.setPasswordHash(passwordHash);

        Request request = MassUtils.buildPostRequest(baseUrl + "accounts/login", gson.toJson(loginRequest));
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CallResult result = new CallResult();
                result.setCode(300);
                result.setMessage(context.getString(R.string.rest_fail));
                callback.onResult(result);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    LoginResponse loginResponse = gson.fromJson(response.body().string(),
                            LoginResponse.class);
                    MassUtils.saveString(context,
                            context.getString(R.string.sp_token_type),
                            loginResponse.getTokenType());
                    MassUtils.saveString(context,
                            context.getString(R.string.sp_access_token),
                            loginResponse.getAccessToken());
                    MassUtils.saveString(context,
                            context.getString(R.string.sp_refresh_token),
                            loginResponse.getRefreshToken());

                    Log.d(TAG, "Hamburger Access token saved");
                    CallResult result = new CallResult();
                    result.setCode(0);
                    result.setMessage(context.getString(R.string.eok));
                    callback.onResult(result);
                } else {
                    callback.onResult(gson.fromJson(response.body().string(), CallResult.class));
                }
            }
        });
    }

    /**
     * Appends the downloaded promotions to the caller's list without clearing it, on OkHttp's
     * thread, before the success callback runs.
     */
    public void getPromotions(final List<Promotion> promotions,
                              final Callback2 callback) {
        String tokenType = MassUtils.loadString(context,
                context.getString(R.string.sp_token_type));
        String accessToken = MassUtils.loadString(context,
                context.getString(R.string.sp_access_token));
        Log.d(TAG, "Hamburger Getting promotions");
        Request request;
        // An empty stored access token selects the anonymous request; with language "cs" and appId
        // "demo", for example, the URL ends in v2/promotions/cs/demo either way.
        if (!accessToken.equals("")) {
            request = MassUtils.buildAuthorizedGetRequest(baseUrl + "v2/promotions/" + language + "/" + appId,
                    accessToken, tokenType);
        } else {
            request = MassUtils.buildGetRequest(baseUrl + "v2/promotions/" + language + "/" + appId);
        }
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CallResult result = new CallResult();
                result.setCode(300);
                result.setMessage(context.getString(R.string.rest_fail));
                callback.onResult(result);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read before the status check because both branches need the body, and an OkHttp
                // response body can be read only once.
                String json = response.body().string();
                if (response.code() == 200) {
                    Log.d(TAG, "Hamburger Promotions JSON: " + json);
                    Collections.addAll(promotions, gson.fromJson(json, Promotion[].class));
                    // Walks the whole list, including any entries the caller put there before this
                    // call.
                    for (Promotion promotion : promotions) {
                        Log.d(TAG, "Small banner: " + promotion.getSmallBanner().getUrl());
                        Log.d(TAG, "Big banner: " + promotion.getBigBanner().getUrl());
                    }
                    CallResult result = new CallResult();
                    result.setCode(0);
                    result.setMessage(context.getString(R.string.eok));
                    callback.onResult(result);
                } else {
                    callback.onResult(gson.fromJson(json, CallResult.class));
                }
            }
        });
    }

    /**
     * Sends the purchase JSON saved in preferences, authorized with the stored token type and
     * access token.
     */
    public void saveInAppPurchase(final Callback2 callback) {
        SaveInApp saveInApp = new SaveInApp();
        saveInApp.setPurchase(MassUtils.loadString(context,
                context.getString(R.string.sp_purchase_json)));

        String tokenType = MassUtils.loadString(context,
                context.getString(R.string.sp_token_type));
        String accessToken = MassUtils.loadString(context,
                context.getString(R.string.sp_access_token));
        Request request = MassUtils.buildAuthorizedPostRequest(baseUrl + "inapps/add_transaction",
                gson.toJson(saveInApp), accessToken, tokenType);
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CallResult result = new CallResult();
                result.setCode(300);
                result.setMessage(context.getString(R.string.rest_fail));
                callback.onResult(result);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Every status, 200 included, is parsed as a CallResult, so what counts as success
                // is decided by the body the server returns.
                callback.onResult(gson.fromJson(response.body().string(), CallResult.class));
            }
        });
    }

    /**
     * Receives the outcome of a request as a CallResult, called from OkHttp's callback thread
     * rather than the UI thread.
     */
    public interface Callback2 {
        void onResult(CallResult result);
    }
}
