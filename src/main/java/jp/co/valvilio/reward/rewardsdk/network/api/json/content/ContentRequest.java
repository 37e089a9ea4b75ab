/*
 * Parses an ad-content JSON reply into an AdLoadResult. The success flag is read first, and only
 * when it is true is the optional "content" object read for type id, size, URL and a string map of
 * params. A result object is always returned, so the JsonRequest base delivers it to the response
 * listener even when the reply is malformed.
 */
package jp.co.valvilio.reward.rewardsdk.network.api.json.content;

import android.net.ParseException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.valvilio.reward.rewardsdk.model.result.content.AdLoadResult;
import jp.co.valvilio.reward.rewardsdk.network.api.json.JsonRequest;
import jp.co.valvilio.reward.rewardsdk.network.callback.listener.AdSdkCallback;
import jp.co.valvilio.reward.rewardsdk.network.callback.listener.AdSdkResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentRequest extends JsonRequest {

    public ContentRequest(String uuid, AdSdkResponseListener listener, AdSdkCallback errorListener) {
        super(uuid, listener, errorListener);
    }

    @Override
    public Object parseResponse(JSONObject jObj) {
        AdLoadResult result = new AdLoadResult();
        try {
            result.setSuccess(jObj.getBoolean("success"));
            if (result.isSuccess()) {
                // -1 means no type. It stays when content or its typeId is null or absent, because
                // isNull is also true for missing keys.
                result.setTypeId(-1);

                if (!jObj.isNull("content")) {
                    JSONObject content = jObj.getJSONObject("content");

                    Map<String, String> params = new HashMap<>();

                    if (!content.isNull("typeId")) {
                        result.setTypeId(content.getInt("typeId"));
                    }

                    if (!content.isNull("size")) {
                        result.setSize(content.getString("size"));
                    }

                    if (!content.isNull("url")) {
                        result.setUrl(content.getString("url"));
                    }

                    if (!content.isNull("params")) {
                        JSONObject jObjParams = content.getJSONObject("params");

                        Iterator<String> keys = jObjParams.keys();

                        while (keys.hasNext()) {
                            String key = keys.next();
                            // getString turns non-string values into text, so {"n":5} gives "5",
                            // and the map holds only strings.
                            String val = jObjParams.getString(key);

                            params.put(key, val);
                        }
                    }

                    result.setParams(params);
                }
            }
        } catch (ParseException | JSONException e) {
            // Fields already set, such as success, size or url, are kept, but typeId goes back to
            // -1, and params stays unset if the failure came before setParams.
            result.setTypeId(-1);
        }

        return result;


    }
}
