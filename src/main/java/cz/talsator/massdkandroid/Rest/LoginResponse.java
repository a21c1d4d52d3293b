/*
 * Read-only result of a log-in, holding tokenType, accessToken and refreshToken. It has getters
 * only and no setters.
 */
package cz.talsator.massdkandroid.Rest;

public class LoginResponse {

    private String tokenType;
    private String accessToken;
    private String refreshToken;

    public String getTokenType() {
        return tokenType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
