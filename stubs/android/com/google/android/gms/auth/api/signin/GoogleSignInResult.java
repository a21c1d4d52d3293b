/*
 * Stand-in for Google sign-in: the outcome of one sign-in, successful when it holds an account.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {

    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    public String getStatus() {
        return isSuccess() ? "SUCCESS" : "SIGN_IN_FAILED";
    }
}
