/*
 * Builds the entry screen that leads to login or registration. Its two buttons replace the
 * activity's content view with a LoginFragment or RegisterFragment and put the swap on the back
 * stack, so Back returns here. Google and Facebook sign-in are wired to the host AccountActivity
 * when AccountActivity.autoLoginEnabled is set. Otherwise the social buttons and their separators
 * are hidden.
 */
package cz.talsator.massdkandroid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.SignInButton;

public class SignOrRegisterFragment extends Fragment {
    @SuppressWarnings("UnusedDeclaration")
    private static final String TAG = "SignOrRegisterFragment";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sign_or_register, container, false);
        View signInButton = v.findViewById(R.id.sign_in);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replacing android.R.id.content swaps the whole content area, and
                // addToBackStack(null) lets Back undo the swap.
                getFragmentManager().beginTransaction().replace(android.R.id.content, new LoginFragment()).addToBackStack(null).commit();
            }
        });
        View registerButton = v.findViewById(R.id.register);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().beginTransaction().replace(android.R.id.content, new RegisterFragment()).addToBackStack(null).commit();
            }
        });

        SignInButton googleButton = (SignInButton) v.findViewById(R.id.google);
        LoginButton facebookButton = (LoginButton) v.findViewById(R.id.facebook);
        if (AccountActivity.autoLoginEnabled) {
            // The host must be an AccountActivity, since it is cast without a check.
            final AccountActivity activity = (AccountActivity) getActivity();
            googleButton.setScopes(activity.getGoogleSignInOptions().getScopeArray());
            googleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses request code 4546, the same as the login and registration screens, so
                    // the activity receives all three Google sign-in results under one code.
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
