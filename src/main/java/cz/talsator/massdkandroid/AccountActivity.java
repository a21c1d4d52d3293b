package cz.talsator.massdkandroid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.e;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import cz.talsator.massdkandroid.Rest.CallResult;

public class AccountActivity extends e implements
    com.google.android.gms.common.api.d.c
{
    private static final String TAG = "AccountActivity";
    public static boolean autoLoginEnabled = true;

    private GoogleSignInOptions googleSignInOptions;
    private com.google.android.gms.common.api.d googleApiClient;
    private RestClient authService;
    static final com.facebook.e facebookCallbackManager = com.facebook.e.a_2.a();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        googleSignInOptions = new GoogleSignInOptions
                .a_2(GoogleSignInOptions.f)
                .b()
                .a(getString(R.ResourceString.google_server_client_id))
                .d();
        googleApiClient = new com.google.android.gms.common.api.d
                .a_2(this)
                .a(this, this)
                .a(com.google.android.gms.auth.api.a_2.e_3, googleSignInOptions)
                .b();

        this.i().a(true);
        this.setTitle("");

        authService = new RestClient(intent.getStringExtra(getString(R.ResourceString.key_apphash)), intent.getStringExtra(getString(R.ResourceString.key_language)), this);

        int register_or_login_intent = intent.getIntExtra("register_or_login_intent", -545646);
        switch (register_or_login_intent) {
            case 1:
                g().a().a(android.R.id.content, new RegisterFragment()).b();
                break;

            case 2:
                g().a().a(android.R.id.content, new LoginFragment()).b();
                break;

            default:
                g().a().a(android.R.id.content, new SignOrRegisterFragment()).b();
                break;
        }
    }

    com.google.android.gms.common.api.d getGoogleApiClient() {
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
                if (callResult.getCode() == 0) {
                    Log.i(TAG, "Registration ok!!!!");

                    Intent intent = new Intent();
                    intent.putExtra(getString(R.ResourceString.sp_user_login), username);
                    intent.putExtra(getString(R.ResourceString.sp_user_password), password);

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
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void a(com.google.android.gms.common.a_2 connectionResult) {
        Log.e(TAG, connectionResult.e());
    }

    public void loginWithGoogleToken(final String idToken) {
        authService.loginWithGoogle(idToken, new RestClient.Callback2() {
            @Override
            public void onResult(final CallResult callResult) {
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

    void setupFacebookLogin(LoginButton loginButton) {
        loginButton.setReadPermissions("email", "public_profile");

        loginButton.a(facebookCallbackManager, new com.facebook.g<com.facebook.login.l>() {
            final String logTag = TAG + "Facebook";

            @Override
            public void a(com.facebook.login.l loginResult) {
                String accessToken = loginResult.a().b();

                Log.d(logTag, "Access token received");

                loginWithFacebookToken(accessToken);
            }

            @Override
            public void a() {
                Log.d(logTag, "Cancel");
            }

            @Override
            public void a(FacebookException exception) {
                Log.w(logTag, exception);
            }
        });
    }

    public void loginWithFacebookToken(String accessToken) {
        authService.loginWithFacebook(accessToken, new RestClient.Callback2() {
            @Override
            public void onResult(final CallResult callResult) {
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

        if (requestCode == 4546) {
            com.google.android.gms.auth.api.signin.b result = com.google.android.gms.auth.api.a_2.h.a(data);

            if (result.c()) {
                GoogleSignInAccount acct = result.a();
                Log.d(TAG, "Email: " + acct.c());
                Log.d(TAG, "IdToken received");

                loginWithGoogleToken(acct.b());
            } else {
                Log.e(TAG, "Google login failed: " + result.b());
            }
        }

        super.onActivityResult(requestCode, resultCode, data);

        facebookCallbackManager.a(requestCode, resultCode, data);
    }
}
