/*
 * Mutable holder that RestClient.Callback2 receives. TestSupport.call completes its future with
 * one of these.
 */
package cz.talsator.massdkandroid.Rest;

/**
 * Outcome of an API call: code 0 is success, any other code comes with the server's message.
 */
public class CallResult {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
