/*
 * Stand-in for Google sign-in: what a sign-in asks for, as scopes.
 */
package com.google.android.gms.auth.api.signin;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new LinkedHashSet<>(Set.of("profile")));

    private final Set<String> scopes;

    private GoogleSignInOptions(Set<String> scopes) {
        this.scopes = scopes;
    }

    public String[] getScopeArray() {
        return scopes.toArray(new String[0]);
    }

    public static class Builder {

        private final Set<String> scopes;

        public Builder(GoogleSignInOptions options) {
            scopes = new LinkedHashSet<>(options.scopes);
        }

        public Builder requestEmail() {
            scopes.add("email");
            return this;
        }

        /**
         * The server client id is ignored here, while the real options ask for an id token issued
         * for that client.
         */
        public Builder requestIdToken(String serverClientId) {
            scopes.add("openid");
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes);
        }
    }
}
