package jp.co.valvilio.reward.rewardsdk.model.result;

/**
 * Result of an endpoint that answers with a "success" flag; false until a response sets it.
 */
public class SuccessResult {

    private boolean success = false;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
