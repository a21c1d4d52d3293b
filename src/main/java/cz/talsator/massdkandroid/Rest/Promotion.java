/*
 * A promotion from the API: a small and a big BigBanner plus a list of registrationUrls. The
 * getters return the held objects themselves, not copies.
 */
package cz.talsator.massdkandroid.Rest;

import java.util.List;

public class Promotion {

    private BigBanner smallBanner;
    private BigBanner bigBanner;
    private List<String> registrationUrls;

    public BigBanner getSmallBanner() {
        return smallBanner;
    }

    public BigBanner getBigBanner() {
        return bigBanner;
    }

    public List<String> getRegistrationUrls() {
        return registrationUrls;
    }
}
