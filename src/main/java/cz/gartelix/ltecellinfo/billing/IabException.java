/*
 * An exception that carries a BillingResult. Every constructor funnels into the (result, cause)
 * one, which uses the result's message as the exception message and keeps the result for
 * getResult.
 */
package cz.gartelix.ltecellinfo.billing;

import cz.talsator.massdkandroid.billing.BillingResult;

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

	public BillingResult getResult() {
	    return result;
	}
}
