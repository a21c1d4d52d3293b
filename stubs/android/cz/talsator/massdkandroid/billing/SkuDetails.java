/*
 * Stand-in for Google Play billing: a listed product's price as the store shows it.
 */
package cz.talsator.massdkandroid.billing;

public class SkuDetails {

    private final String price;

    SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + price;
    }
}
