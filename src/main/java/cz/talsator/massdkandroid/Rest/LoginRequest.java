/*
 * Write-only body that is filled through setters with app, login and passwordHash. Any field that
 * is never set stays null.
 */
package cz.talsator.massdkandroid.Rest;

public class LoginRequest {

    private String app;
    private String login;
    private String passwordHash;

    public void setApp(String app) {
        this.app = app;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setPasswordHash(String passwordHash) {
        this.passwordHash = passwordHash;
    }
}
