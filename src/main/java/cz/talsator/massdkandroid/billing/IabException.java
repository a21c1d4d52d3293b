package cz.talsator.massdkandroid.billing;

/**
 * Checked exception carrying a BillingResult; every constructor funnels into the (BillingResult,
 * Exception) one, which uses the result's message as the exception message and keeps the result
 * for getResult.
 */
public class IabException extends Exception {

    BillingResult result;

    public IabException(BillingResult r) {
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new BillingResult(response, message));
    }

    public IabException(BillingResult r, Exception cause) {
        super(r.getMessage(), cause);
        result = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }

    public BillingResult getResult() { return result; }
}
