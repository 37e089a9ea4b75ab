package jp.co.valvilio.reward.rewardsdk.exception;

/**
 * A failed API request, with the message reported by HttpRequestTask.
 */
public class RequestError extends Exception {

    public RequestError(String message) {
        super(message);
    }
}
