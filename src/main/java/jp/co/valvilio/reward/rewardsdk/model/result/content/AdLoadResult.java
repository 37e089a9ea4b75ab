package jp.co.valvilio.reward.rewardsdk.model.result.content;

import java.util.Map;

import jp.co.valvilio.reward.rewardsdk.data.model.ads.base.AdLoadInfo;
import jp.co.valvilio.reward.rewardsdk.model.result.SuccessResult;

/**
 * Layout of an ad from the ad info API: content type id (-1 for none), size, page URL and the
 * parameters to load the page with.
 */
public class AdLoadResult extends SuccessResult implements AdLoadInfo {

    private int typeId = -1;
    private String size;
    private String url;
    private Map<String, String> params;

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public int getAdType() {
        return typeId;
    }

    @Override
    public String getAdUrl() {
        return url;
    }

    @Override
    public Map<String, String> getAdParameter() {
        return params;
    }
}
