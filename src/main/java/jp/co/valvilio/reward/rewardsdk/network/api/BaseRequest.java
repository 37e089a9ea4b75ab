package jp.co.valvilio.reward.rewardsdk.network.api;

/**
 * Base of the ad API requests: each request has the id its answer is reported under.
 */
public abstract class BaseRequest {

    private final String uuid;

    public BaseRequest(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Reports a failed request to its error listener.
     */
    public abstract void notifyError(int errorCode, String errorMessage);
}
