/*
 * Builds the e-mail login screen. The sign-in button checks only that the e-mail matches Android's
 * e-mail pattern, then asks the host AccountActivity to log in and toasts the returned message.
 * Google and Facebook buttons are wired to the host activity when AccountActivity.autoLoginEnabled
 * is set. Otherwise they are hidden together with their separator views. The host must be an
 * AccountActivity, since it is cast without a check.
 */
package cz.talsator.massdkandroid;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.SignInButton;

import cz.talsator.massdkandroid.Rest.CallResult;

public class LoginFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_login, container, false);
        final EditText emailField = (EditText) v.findViewById(R.id.email);
        final EditText passwordField = (EditText) v.findViewById(R.id.password);

        View signIn = v.findViewById(R.id.sign_in);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The error goes on the TextInputLayout two levels above the field, which relies
                // on the layout nesting the EditText that way; the password is sent as typed, with
                // no check.
                if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()) {
                    //noinspection ConstantConditions
                    ((TextInputLayout) emailField.getParent().getParent()).setError(
                            getString(R.string.enter_valid_email));
                } else {
                    //noinspection ConstantConditions
                    ((TextInputLayout) emailField.getParent().getParent()).setError(null);
                    ((AccountActivity) getActivity()).loginWithCredentials(
                            emailField.getText().toString(),
                            passwordField.getText().toString(),
                            result -> {
                                // Once the user has left the screen, the fragment has no activity to show
                                // the answer on.
                                Activity activity = getActivity();
                                if (activity != null) {
                                    // The answer may arrive on a background thread, so the toast
                                    // is posted to the UI thread.
                                    activity.runOnUiThread(() ->
                                            Toast.makeText(activity, result.getMessage(), Toast.LENGTH_LONG).show());
                                }
                            });
                }
            }
        });

        SignInButton googleButton = (SignInButton) v.findViewById(R.id.google);
        LoginButton facebookButton = (LoginButton) v.findViewById(R.id.facebook);
        // The static flag is read only when the view is created, so changing it later does not
        // alter a screen that is already built.
        if (AccountActivity.autoLoginEnabled) {
            final AccountActivity activity = (AccountActivity) getActivity();
            googleButton.setScopes(activity.getGoogleSignInOptions().getScopeArray());
            googleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Started from the activity rather than the fragment, so the result with
                    // request code 4546 arrives in the activity's onActivityResult.
                    activity.startActivityForResult(
                            Auth.GoogleSignInApi.getSignInIntent(activity.getGoogleApiClient()), 4546);
                }
            });
            activity.setupFacebookLogin(facebookButton);
        } else {
            googleButton.setVisibility(View.GONE);
            v.findViewById(R.id.social_or1).setVisibility(View.GONE);
            v.findViewById(R.id.social_or2).setVisibility(View.GONE);
            facebookButton.setVisibility(View.GONE);
        }
        return v;
    }
}
