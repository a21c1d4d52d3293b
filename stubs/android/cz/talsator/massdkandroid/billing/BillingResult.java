/*
 * Stand-in for Google Play billing: the response code and message of a billing call (0 is success).
 */
package cz.talsator.massdkandroid.billing;

public class BillingResult {

    private final int responseCode;
    private final String message;

    public BillingResult(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return responseCode == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (" + responseCode + ")";
    }
}
