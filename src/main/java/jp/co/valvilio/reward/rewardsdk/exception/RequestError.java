package jp.co.valvilio.reward.rewardsdk.exception;

/**
 * A failed API request: the status code reported by HttpRequestTask and its message.
 */
public class RequestError extends Exception {

    private final int errorCode;

    public RequestError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
