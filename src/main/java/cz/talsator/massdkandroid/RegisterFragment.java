/*
 * Builds the registration screen and validates its fields. E-mail format and password length are
 * checked live as the user types. The register button reruns the checks in order: password length,
 * matching confirmation, e-mail format and a non-blank name, stopping at the first failure. Each
 * check shows or clears an error on the TextInputLayout two levels above its EditText. When all
 * checks pass, the host AccountActivity is asked to register and the server's message is shown as
 * a toast on the UI thread. Social sign-in buttons are set up or hidden exactly as on the login
 * screen.
 */
package cz.talsator.massdkandroid;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.SignInButton;

import cz.talsator.massdkandroid.Rest.CallResult;

public class RegisterFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mai_activity_register, container, false);
        final EditText nameField = (EditText) v.findViewById(R.id.name);
        final EditText emailField = (EditText) v.findViewById(R.id.email);
        final EditText passwordField = (EditText) v.findViewById(R.id.password1);
        final EditText confirmField = (EditText) v.findViewById(R.id.password2);
        LinearLayout registerButton = (LinearLayout) v.findViewById(R.id.register);

        // Each keystroke revalidates, so these errors appear and clear while typing; the name and
        // confirmation fields have no watcher and are checked only on click.
        emailField.addTextChangedListener(new EmailWatcher(emailField));
        passwordField.addTextChangedListener(new PasswordLengthWatcher(passwordField));
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks return early, so a later field is not rechecked on click when an earlier
                // one fails; a 4-character password, for example, stops before the confirmation is
                // compared.
                if (!checkPasswordLength(passwordField)) {
                    return;
                }
                if (!passwordsMatch(passwordField, confirmField)) {
                    return;
                }
                if (!validateEmail(emailField)) {
                    return;
                }
                // A name made only of spaces counts as empty because of trim; this error text is a
                // literal, not a string resource.
                if (TextUtils.isEmpty(nameField.getText().toString().trim())) {
                    ((TextInputLayout) nameField.getParent().getParent()).setError("Please enter a valid name");
                    return;
                }
                ((TextInputLayout) nameField.getParent().getParent()).setError(null);
                // The name is sent untrimmed; only the emptiness test trims it.
                String name = nameField.getText().toString();
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();
                // The e-mail address doubles as the login
                ((AccountActivity) getActivity()).registerAccount(email, email, password, name,
                        result -> {
                            // Once the user has left the screen, the fragment has no activity to show
                            // the answer on.
                            Activity activity = getActivity();
                            // The answer may arrive off the UI thread, hence runOnUiThread for the
                            // toast.
                            if (activity != null) {
                                activity.runOnUiThread(() ->
                                        Toast.makeText(activity, result.getMessage(), Toast.LENGTH_LONG).show());
                            }
                        });
            }
        });

        SignInButton googleButton = (SignInButton) v.findViewById(R.id.google);
        LoginButton facebookButton = (LoginButton) v.findViewById(R.id.facebook);
        if (AccountActivity.autoLoginEnabled) {
            final AccountActivity activity = (AccountActivity) getActivity();
            googleButton.setScopes(activity.getGoogleSignInOptions().getScopeArray());
            googleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Started from the activity, so the result with request code 4546 is delivered
                    // to the activity's onActivityResult.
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

    /**
     * Compares the two texts exactly, case and spaces included, and marks both fields on a
     * mismatch; on a match it changes neither field's error.
     */
    private boolean passwordsMatch(EditText passwordField, EditText confirmField) {
        boolean result = true;
        if (!passwordField.getText().toString().equals(confirmField.getText().toString())) {
            //noinspection ConstantConditions
            ((TextInputLayout) passwordField.getParent().getParent()).setError(
                    getString(R.string.password_error));
            //noinspection ConstantConditions
            ((TextInputLayout) confirmField.getParent().getParent()).setError(
                    getString(R.string.password_error));
            result = false;
        }
        return result;
    }

    /**
     * Counts the characters of the editable text, spaces included, so 5 characters fail and 6
     * pass.
     */
    private boolean checkPasswordLength(EditText passwordField) {
        boolean result = true;
        if (passwordField.getText().length() < 6) {
            //noinspection ConstantConditions
            ((TextInputLayout) passwordField.getParent().getParent()).setError(getString(R.string.password_too_short));
            result = false;
        } else {
            //noinspection ConstantConditions
            ((TextInputLayout) passwordField.getParent().getParent()).setError(null);
        }
        return result;
    }

    /**
     * Patterns.EMAIL_ADDRESS must match the whole text, so leading or trailing spaces make an
     * otherwise valid address fail.
     */
    private boolean validateEmail(EditText emailField) {
        boolean result = true;
        if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()) {
            //noinspection ConstantConditions
            ((TextInputLayout) emailField.getParent().getParent()).setError(
                    getString(R.string.enter_valid_email));
            result = false;
        } else {
            //noinspection ConstantConditions
            ((TextInputLayout) emailField.getParent().getParent()).setError(null);
        }
        return result;
    }

    /**
     * Reruns the length check on every change, reading the field given at construction rather than
     * the changed text s.
     */
    private class PasswordLengthWatcher implements TextWatcher {

        private final EditText passwordField;

        public PasswordLengthWatcher(EditText passwordField) {
            this.passwordField = passwordField;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkPasswordLength(passwordField);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Reruns the e-mail check on every change, reading the field given at construction.
     */
    private class EmailWatcher implements TextWatcher {

        private final EditText emailField;

        public EmailWatcher(EditText emailField) {
            this.emailField = emailField;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            validateEmail(emailField);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
