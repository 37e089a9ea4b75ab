/*
 * Receives an image download's outcome: a BitmapResult on success, or an error message otherwise.
 */
package jp.co.valvilio.reward.rewardsdk.callback;

import jp.co.valvilio.reward.rewardsdk.network.model.BitmapResult;

public interface BitmapDownloadCallback {

    public void downloadBitmapImage(BitmapResult result);

    public void downloadBitmapImageFailed(String errorMsg);
}
