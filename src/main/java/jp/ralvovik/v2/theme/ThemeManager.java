/*
 * Supplies the app's theme colours from a fixed key table and its images from drawable resources
 * named by key, and applies those colours to given views. Colour lookups never fail and fall back
 * to black, while image lookups throw for a name with no drawable. The format and setup methods
 * all go through getColorFromKey.
 */
package jp.ralvovik.v2.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Colours and images of the app's theme. Images are drawables named by their key.
 */
public class ThemeManager {

    /**
     * Shared by all instances and filled once by the static block; its keys are the names
     * getColorFromKey accepts.
     */
    private static final Map<String, Integer> COLORS = new HashMap<>();

    static {
        COLORS.put("RECT_BACKGROUND_COLOR", Color.rgb(0x22, 0x3a, 0x5e));
        COLORS.put("TABLE_BACKGROUND_COLOR", Color.rgb(0xf2, 0xf4, 0xf7));
        COLORS.put("ORDER_BUTTON_COLOR", Color.rgb(0xe0, 0x6c, 0x00));
        COLORS.put("TEXT_COLOR", Color.rgb(0x20, 0x20, 0x20));
        COLORS.put("BUY_COLOR", Color.rgb(0xd0, 0x10, 0x10));
        COLORS.put("SELL_COLOR", Color.rgb(0x10, 0x40, 0xd0));
        COLORS.put("ORDER_RECT_COLOR", Color.WHITE);
    }

    private final Context context;

    public ThemeManager(Context context) {
        this.context = context;
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /** Black for an unknown key. */
    public int getColorFromKey(String key) {
        Integer color = COLORS.get(key);
        return color == null ? Color.BLACK : color;
    }

    /** The theme image of this key; throws Resources.NotFoundException for an unknown one. */
    public Drawable getImageFromKey(String key) {
        // getIdentifier returns 0 when no drawable resource has this name in the app's package,
        // which the next line turns into an exception.
        int id = context.getResources().getIdentifier(key, "drawable", context.getPackageName());
        if (id == 0) throw new Resources.NotFoundException("theme image " + key);
        return context.getResources().getDrawable(id, context.getTheme());
    }

    /** The theme image drawn at its own size. */
    public Bitmap getBitmapFromKey(String key) {
        Drawable drawable = getImageFromKey(key);
        // A drawable without an intrinsic size reports -1, and createBitmap rejects sizes below 1,
        // so each side is at least 1 pixel; such a drawable comes out as a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, or the drawable paints into empty default bounds; here
        // it fills the whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public void setBgTable(View table) {
        table.setBackgroundColor(getColorFromKey("TABLE_BACKGROUND_COLOR"));
    }

    public void formatOrderExecutionButton(Button button) {
        button.setBackgroundColor(getColorFromKey("ORDER_BUTTON_COLOR"));
        button.setTextColor(Color.WHITE);
    }

    public void formatTextLabel(TextView label) {
        label.setTextColor(getColorFromKey("TEXT_COLOR"));
    }

    public Drawable formatOrderRectBackground() {
        return new ColorDrawable(getColorFromKey("ORDER_RECT_COLOR"));
    }

    public void setupBuyLabel(TextView label) {
        label.setTextColor(getColorFromKey("BUY_COLOR"));
    }

    public void setupSellLabel(TextView label) {
        label.setTextColor(getColorFromKey("SELL_COLOR"));
    }
}
