package jp.co.valvilio.reward.rewardsdk.network.model;

import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A successful HTTP response: the request URL, its set-cookie values and the JSON body.
 */
public class ApiResponse {

    private URL url;
    private List<String> cookies;
    private JSONObject body;

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public List<String> getCookies() {
        return cookies;
    }

    public void setCookies(List<String> cookies) {
        this.cookies = cookies;
    }

    /**
     * The body parsed as a JSON object, or null when it is not one.
     */
    public JSONObject getBody() {
        return body;
    }

    public void setBody(String body) {
        try {
            this.body = new JSONObject(body);
        } catch (JSONException e) {
            this.body = null;
        }
    }
}
