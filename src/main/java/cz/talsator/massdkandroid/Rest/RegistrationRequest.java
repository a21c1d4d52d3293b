/*
 * Write-only body of an account registration, with one setter each for login, email, passwordHash,
 * language, app and name. A field whose setter is never called stays null, and calling a setter
 * twice keeps the last value.
 */
package cz.talsator.massdkandroid.Rest;

public class RegistrationRequest {

    private String login;
    private String email;
    private String passwordHash;
    private String language;
    private String app;
    private String name;

    public void setLogin(String login) {
        this.login = login;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPasswordHash(String passwordHash) {
        this.passwordHash = passwordHash;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setName(String name) {
        this.name = name;
    }
}
