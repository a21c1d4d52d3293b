/*
 * Immutable body: app and language are fixed in the constructor and have no getters.
 */
package cz.talsator.massdkandroid.Rest;

/**
 * Body of a Google or Facebook log-in; the provider's token goes in the Authorization header.
 */
public class GoogleFacebookRequest {

    private final String app;
    private final String language;

    public GoogleFacebookRequest(String app, String language) {
        this.app = app;
        this.language = language;
    }
}
