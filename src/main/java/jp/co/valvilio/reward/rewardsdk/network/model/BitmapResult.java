package jp.co.valvilio.reward.rewardsdk.network.model;

import android.graphics.Bitmap;

/**
 * A downloaded image and the name it was requested under.
 */
public class BitmapResult {

    private String imageName;
    private Bitmap bitmap;

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
