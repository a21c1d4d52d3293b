/*
 * Holds a banner's url and googleAnalyticsId. Promotion uses this one type for both its small and
 * its big banner.
 */
package cz.talsator.massdkandroid.Rest;

/**
 * A banner of a promotion, the small one or the big one: where it is shown from and its analytics label.
 */
public class BigBanner {

    private String url;
    private String googleAnalyticsId;

    public String getUrl() {
        return url;
    }

    public String getGoogleAnalyticsId() {
        return googleAnalyticsId;
    }
}
