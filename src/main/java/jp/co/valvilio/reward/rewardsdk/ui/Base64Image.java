package jp.co.valvilio.reward.rewardsdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

/**
 * An image kept in the code as Base64-encoded PNG data.
 */
public class Base64Image {
    private final String data;

    public Base64Image(String data) {
        this.data = data;
    }

    /**
     * Decodes the data on every call; data that is no image gives null, as BitmapFactory does on a
     * device (some decoders throw instead).
     */
    public Drawable toDrawable(Context context) {
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (RuntimeException e) {
            bitmap = null;
        }
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }
}
