package jp.co.valvilio.reward.rewardsdk.exception.model;

/**
 * Failure of an ad API request, with the message of the failed request.
 */
public class AdSdkError {

    private final String message;

    public AdSdkError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
