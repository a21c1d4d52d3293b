/*
 * Stand-in for Facebook login: a failed log-in.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
