/*
 * Activity that hosts the login, register or combined entry fragment and runs every sign-in path:
 * username and password, Google ID token and Facebook access token, each checked through
 * RestClient. A CallResult code of 0 means success and ends the activity with result 2 for a login
 * or 1 for a registration. Failures go back to the fragment's callback or are shown as a toast.
 * onActivityResult must pass results to both the Google sign-in handling and the shared Facebook
 * callback manager for the social flows to finish.
 */
package cz.talsator.massdkandroid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import cz.talsator.massdkandroid.Rest.CallResult;

public class AccountActivity extends AppCompatActivity implements
    com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener
{
    private static final String TAG = "AccountActivity";
    public static boolean autoLoginEnabled = true;

    private GoogleSignInOptions googleSignInOptions;
    private com.google.android.gms.common.api.GoogleApiClient googleApiClient;
    private RestClient authService;
    /**
     * Static, so one manager is shared by all instances; it receives login results only through
     * onActivityResult below.
     */
    static final com.facebook.CallbackManager facebookCallbackManager = com.facebook.CallbackManager.Factory.create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Requesting an ID token with the server client id makes the signed-in account carry the
        // token that loginWithGoogleToken sends to the backend.
        googleSignInOptions = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.google_server_client_id))
                .build();
        // enableAutoManage ties connecting and disconnecting to this activity's lifecycle and
        // sends connection errors to onConnectionFailed.
        googleApiClient = new com.google.android.gms.common.api.GoogleApiClient
                .Builder(this)
                .enableAutoManage(this, this)
                .addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                .build();

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle("");

        // The app hash and language come from extras whose keys are string resources, so callers
        // must use the same resources.
        authService = new RestClient(intent.getStringExtra(getString(R.string.key_apphash)), intent.getStringExtra(getString(R.string.key_language)), this);

        // 1 opens login and 2 opens registration; a missing extra or any other value falls through
        // to the combined entry fragment.
        int register_or_login_intent = intent.getIntExtra("register_or_login_intent", -545646);
        switch (register_or_login_intent) {
            case 1:
                getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new LoginFragment()).commit();
                break;

            case 2:
                getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new RegisterFragment()).commit();
                break;

            default:
                getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SignOrRegisterFragment()).commit();
                break;
        }
    }

    com.google.android.gms.common.api.GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    GoogleSignInOptions getGoogleSignInOptions() {
        return googleSignInOptions;
    }

    public interface LoginCallback {
        void onResult(CallResult result);
    }

    public interface RegisterCallback {
        void onResult(CallResult result);
    }

    public void loginWithCredentials(String username, String password, final LoginCallback callback) {
        authService.login(username, password, true, new RestClient.Callback2() {
            @Override
            public void onResult(CallResult callResult) {
                // Success ends the activity with result 2 without calling the callback; only
                // failures reach the caller's callback.
                if (callResult.getCode() == 0) {
                    setResult(2, new Intent());
                    finish();
                } else {
                    callback.onResult(callResult);
                }
            }
        });
    }

    public void registerAccount(final String username, final String email, final String password, String address, final RegisterCallback callback) {
        authService.register(username, email, password, address, new RestClient.Callback2() {
            @Override
            public void onResult(CallResult callResult) {
                // On success the new username and password go back to the caller with result 1,
                // under the sp_user_login and sp_user_password keys.
                if (callResult.getCode() == 0) {
                    Log.i(TAG, "Registration ok!!!!");

                    Intent intent = new Intent();
                    intent.putExtra(getString(R.string.sp_user_login), username);
                    intent.putExtra(getString(R.string.sp_user_password), password);

                    setResult(1, intent);
                    finish();
                } else {
                    callback.onResult(callResult);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow behaves like Back; super is still called for every item.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
        Log.e(TAG, connectionResult.getErrorMessage());
    }

    public void loginWithGoogleToken(final String idToken) {
        authService.loginWithGoogle(idToken, new RestClient.Callback2() {
            @Override
            public void onResult(final CallResult callResult) {
                // Posting to the UI thread makes finish and the Toast run on the main thread,
                // whichever thread delivers the result.
                AccountActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callResult.getCode() == 0) {
                            setResult(2, new Intent());
                            finish();
                        } else {
                            // A failure shows as code then message, e.g. code 401 with message
                            // Unauthorized gives "401 Unauthorized".
                            String text = callResult.getCode() + " " + callResult.getMessage();

                            Toast.makeText(AccountActivity.this, text, Toast.LENGTH_LONG).show();

                            Log.e(TAG, text);
                        }
                    }
                });
            }
        });
    }

    void setupFacebookLogin(LoginButton loginButton) {
        // Asks Facebook for the email and public profile permissions before the button starts a
        // login.
        loginButton.setReadPermissions("email", "public_profile");

        loginButton.registerCallback(facebookCallbackManager, new com.facebook.FacebookCallback<com.facebook.login.LoginResult>() {
            final String logTag = TAG + "Facebook";

            @Override
            public void onSuccess(com.facebook.login.LoginResult loginResult) {
                String accessToken = loginResult.getAccessToken().getToken();

                Log.d(logTag, "Access token received");

                // Only the token goes to the backend; cancel and error are just logged, and the
                // user stays on this screen.
                loginWithFacebookToken(accessToken);
            }

            @Override
            public void onCancel() {
                Log.d(logTag, "Cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.w(logTag, exception);
            }
        });
    }

    public void loginWithFacebookToken(String accessToken) {
        authService.loginWithFacebook(accessToken, new RestClient.Callback2() {
            @Override
            public void onResult(final CallResult callResult) {
                // Handled like the Google path: success returns result 2, and a failure shows and
                // logs the code and message.
                AccountActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callResult.getCode() == 0) {
                            setResult(2, new Intent());
                            finish();
                        } else {
                            String text = callResult.getCode() + " " + callResult.getMessage();

                            Toast.makeText(AccountActivity.this, text, Toast.LENGTH_LONG).show();

                            Log.e(TAG, text);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "Result from " + requestCode);

        // Only request code 4546 is read as a Google sign-in result; a failed sign-in is only
        // logged.
        if (requestCode == 4546) {
            com.google.android.gms.auth.api.signin.GoogleSignInResult result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                Log.d(TAG, "Email: " + acct.getEmail());
                Log.d(TAG, "IdToken received");

                loginWithGoogleToken(acct.getIdToken());
            } else {
                Log.e(TAG, "Google login failed: " + result.getStatus());
            }
        }

        // super passes the result on so fragments that started a request receive it, and the
        // Facebook manager then sees every result so the login button callback can fire.
        super.onActivityResult(requestCode, resultCode, data);

        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
