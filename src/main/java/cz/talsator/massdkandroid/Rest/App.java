/*
 * Holds one app from the API's lists: name, storeUrl, googleId and iconUrl. It has getters only
 * and no setters.
 */
package cz.talsator.massdkandroid.Rest;

public class App {

    private String name;
    private String storeUrl;
    private String googleId;
    private String iconUrl;

    public String getName() {
        return name;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public String getGoogleId() {
        return googleId;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
