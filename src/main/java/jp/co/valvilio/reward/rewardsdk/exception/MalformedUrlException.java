package jp.co.valvilio.reward.rewardsdk.exception;

/**
 * Thrown when a URL cannot be built from the configured host and path.
 */
public class MalformedUrlException extends Exception {

    public MalformedUrlException(String message) {
        super(message);
    }
}
