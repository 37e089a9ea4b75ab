/*
 * Turns a JSON reply into a SuccessResult holding the reply's "success" flag, which the
 * JsonRequest base passes to the response listener once the HTTP task completes.
 */
package jp.co.valvilio.reward.rewardsdk.network.api.json;

import android.net.ParseException;

import jp.co.valvilio.reward.rewardsdk.model.result.SuccessResult;
import jp.co.valvilio.reward.rewardsdk.network.callback.listener.AdSdkCallback;
import jp.co.valvilio.reward.rewardsdk.network.callback.listener.AdSdkResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusRequest extends JsonRequest {

    public StatusRequest(String uuid, AdSdkResponseListener listener, AdSdkCallback errorListener) {
        super(uuid, listener, errorListener);
    }

    @Override
    public Object parseResponse(JSONObject jObj) {
        SuccessResult result = new SuccessResult();
        try {
            result.setSuccess(jObj.getBoolean("success"));
        } catch (ParseException | JSONException e) {
            // the result keeps its default value
        }
        // Never null, so onRequestCompleted hands it to any still-set response listener even when
        // the flag could not be read.
        return result;
    }
}
