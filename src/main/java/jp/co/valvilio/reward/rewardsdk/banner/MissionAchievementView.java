/*
 * Builds the parts of a banner for one achieved mission: a badge with the point count, an acquire
 * button and a close button, each returned as a new view that is not attached to this view. The
 * constructor first records the screen width, height and density into inherited fields, then keeps
 * the achievement and listener that the builders and click handlers read later. Clicks go to the
 * listener: acquire passes the stored achievement to claimMission, and close calls clearViews and
 * then detaches this view. The listener is shared state that close() sets to null, so every
 * handler checks it before use and clicks after closing do nothing.
 */
package jp.co.valvilio.reward.rewardsdk.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;
import jp.co.valvilio.reward.rewardsdk.settings.AppConfig;
import jp.co.valvilio.reward.rewardsdk.ui.Base64Image;
import jp.co.valvilio.reward.rewardsdk.ui.ViewUtils;
import jp.co.valvilio.reward.rewardsdk.ui.view.BaseView;

/**
 * View that shows an achieved mission together with its point badge.
 */
public class MissionAchievementView extends BaseView {
    /**
     * Read when the badge is built and passed unchanged to claimMission on acquire; the point
     * count shown on the badge comes from here.
     */
    protected MissionAchievementData achievement;
    /**
     * May be null from the start, and close() sets it to null, so every use below is guarded.
     */
    protected BannerListener listener;

    public MissionAchievementView(Context context, MissionAchievementData achievement, BannerListener listener) {
        super(context);
        // Screen metrics are taken once, at construction, so the inherited size and density fields
        // keep these values even if the display changes later.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        Point size = new Point();
        display.getSize(size);

        screenWidth = size.x;
        screenHeight = size.y;
        // Scale factor relative to the baseline density, e.g. a 320 dpi screen gives 320 / 160 =
        // 2.0 and a 240 dpi screen gives 1.5.
        density = metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;

        this.achievement = achievement;
        this.listener = listener;
    }

    /**
     * Each call creates a new 35dp square that lays out the point text and a 15dp icon side by
     * side, centred, on a background chosen by screen density. Only the achievement's point value
     * is read, so it must be set before the first call.
     */
    protected final LinearLayout buildBadgeLayout(Context context){
        // badge width and height
        LinearLayout badge = new LinearLayout(context);
        // Sizes are given in dp and turned into pixels so the badge looks the same size on any
        // density; 35dp minus the 15dp icon leaves about 20dp of width for the number.
        int badgeSize = ViewUtils.dpToPx(context.getResources(), 35);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(badgeSize, badgeSize);
        badge.setLayoutParams(layoutParams);
        badge.setOrientation(LinearLayout.HORIZONTAL);
        // Centres the text and icon pair both ways inside the fixed square rather than stacking
        // them at the start.
        badge.setGravity(Gravity.CENTER);

        // point text view
        TextView pointTextView = ViewUtils.createTextView(context);
        // The text is built from the same getPoint() value that the size check below reads, so a
        // count of 150 is shown as "150" and also gets the smaller text.
        pointTextView.setText(String.format("%d", achievement.getPoint()));

        // Strictly greater than 99, so 99 keeps the default size from createTextView and 100 or
        // more drops to 10dp to fit the narrow space beside the icon.
        if(achievement.getPoint() > 99) {
            pointTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
            // decrease text size if the point >= 100
        }

        // The text is added before the icon, so the number sits to the left of it in the
        // horizontal row.
        badge.addView(pointTextView);

        // point icon
        ImageView pointIcon = new ImageView(context);

        // The icon gets its own 15dp square, and FIT_CENTER scales the image to fit inside it
        // without changing its aspect ratio.
        int pointDimension = ViewUtils.dpToPx(context.getResources(), 15);
        LinearLayout.LayoutParams layoutParamsPointIcon =
                new LinearLayout.LayoutParams(pointDimension, pointDimension);
        pointIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // A new drawable is decoded from the inline encoded image on every call, so the views from
        // separate calls share no drawable object.
        pointIcon.setImageDrawable(new Base64Image("iVBORw0KGgoAAAANSUhEUgAAACQAAAAkCAYAAADhAJiYAAADcklEQVRYR62Y4XHUQAyFpQogHZAKIBXAVQCpAFIBpAK4CggVECogqYCjAkIFpAPoQMy3o3V0e9q1nWRn8uPitfz2PelZssoDlpk9ExH+4rpR1X/3DatrbjSzpyLyTkReisgrEeF3tgC0E5FrEblaA3ARIGfio4NZc4a691JEtqp6O3fzLCAz+yQigGkXLNyIyM/mAuy96LAHKOJ1VxeQs/Ldg9cAgLgSkS+qCpjuMjNAvReRNw047tv0ZEwBebAfTaALp31VwnrefW7kJgagDg51AMiZ+RXAcPOpqpKk915mRhHAeC0E4h63TO0B8tPADHSzOAFgZpNxCdKEeSziJN7bAoLaD74hPQHXzIzSF1Wlevgdk/h2dIAE1IWqnldQEyDfiFR1nWQamxlJCvUs8orfrTkiLxWVyuzyoURdSFdUiIDYgM6sbnkObCBT7ayy2F40s6jGpaqeTYA8kf/MSeXyZL5EruHKrLcNY1TTAVOerzyzJnlhqTDUoB2aV8LQwX4z+xrKfKeqm4y+Jta5ql5UQOROraxJzwVB0of56YlZcktVe37H9apMqTj1m//6ww/KMNE+SjbKtZgjqWyuDoAm4AAikWvG75XgAoZGgKJsI0D7+9xT+Oewuiq4RveRZFPC9iRLimQDQ1GC7kk6gPj3VLL+AKomvrvoh04ztn0/JntHyCMAIi6m9k1EniRGmRpsOGA02i0M8argRKxSer3TDHyod0vXGDuMn7ZJPdtANYxuQzsbQWGEHG7YMyUeWHIoekHXxDonKjnXNPurmnwzi6+so2qM+FC18KNRU74252bk55nVA+kSjiug6AVD3R8ZUKywUq0VUMz0gnRQpqtsYoahyaW9pd3F9iNeHLUNjwKoMeSJhAgo0jfqFh8MKGk9aJOZZu4aNC/BmPG91wJdQe0sh6Y3kD12F3vPaXtqLCBOHHuvhVD6pVVZ4jMtqKZXQgkONQ0R2RgUE5x4mByUrprHEiCUeJxo2HLw7uw1TjGf6rsK5y06r10+GGAt8eNEWjijURqm2iCwxRi9CJgDYZyuwwNngWnApDGGHxt8NAJUbW8rOXXG/+3DZCSNvc+Tmb7KD5ju4Dn79cOrDwn5AtLOX0vVAwAv7jJYjtYiQKG6APbaTz8Xm+vIcr0ESA22ClBE4L149h2ofDe678eJ/wgs7j/GgSMsAAAAAElFTkSuQmCC")
                .toDrawable(context));

        pointIcon.setLayoutParams(layoutParamsPointIcon);
        badge.addView(pointIcon);

        // badge background, with a higher resolution image on dense screens
        ViewUtils.setBackground(
                badge,
                (ViewUtils.getDensity(getResources()) >= 2.0 ?
                        new Base64Image("iVBORw0KGgoAAAANSUhEUgAAAGMAAABjCAYAAACPO76VAAABNklEQVR42u3dsRECMRAEQeWfNGBjUTg/d2oVGwDTHrzgnCHn9Xn9u+M8Ex7QEAAwUQAwYYTrUCYgrEeZiLAOZQPCCpSNEONANiOMQrkJIg1yI0QS5GaIFAiIAIj4IRTRIxiCR0CEjoAIHAERNgIiaAhEzAiGkBEQAUMg4kUwhAuBiBbBECwEIlYEQ6gQiEgRDIFCIOLAgAEiDCIKDPvGECQEIgYMgwHDfsEQIgQiAgyDAcNgwDAYMAwGDIMBw2AYDB+jmy+XYBgMGOZBNo93GgzXAsxlGRjmkiUIGC7m28vPVUzEABKCgBHDABKCgBHDABKCABKDgBHDABKCABKDABKDABKDABKDgBHDgBJCABKEAOLPdkEAGQRxC8qZeEBAgbAV5Ww/EKBAmACj/sMwKj8ENOU9vgG5l/lEA6M9OgAAAABJRU5ErkJggg==")
                        : new Base64Image("iVBORw0KGgoAAAANSUhEUgAAAEIAAABCCAYAAADjVADoAAAMZUlEQVR4Xu2bC3BU5RmGn7O5bEKCEkjEaa1iTFbQehnEERCQVBEsQx2HiYSBdsbRFtRyyVRAQUcorRURrdhRYabWW8Fip4PM1NHSQlpvlYqjKAQ2EMItZANhQy67CZvd03nP2QMhsMkmJJCd4Z/5ZzfLXs7/nPd7v++/YHCxWQSMixxsAhdBRJVwEcT5BnELpPiuuCJ5UUFB35mTJ+fh919DJHIZzc3pJ8OzuTlAIFBFerp3yUcflb+xa1egoqKiBVDv0dajirg2O7vvlsmTL08fPnw04XCByzBGGaZ5lSschlDIoKUFq4dC9qNp2s/DYTMSDptmKFROKFRCUlLJgYqKT4evX3/EB409QaRHQNw8ePCgTfPnj8rKybmfxsZJnDiB1Zub7e787UAQGHWBiETsR+e5AygcDgF/3V1V9beiTz/dstXv39+dQLoVxMo777xu1tSp48nLm4nP5yEYxOqBwOm9qekUFAHQYI3opehRPSkJXC77uboDRu+PRHbQ2PjSs17vpif27NndHUC6BcTDEydm3Tt06LTxEybMobIyj8ZGaGiAujo4fvxUr68HdcGRMuwwsFVg5TADkpNP9ZQUcLshNdV+FBw1fUYtLe3rNTt2/GFjaemf34CmcwFyziDWzps3umjixHnU10/i6FHQ3fb7obra7nrt2DEbhuA4anAkrzvdujkqEBABSE8/1fv00eBtIIImkHp/Tc1fVh879tyMysqvugrjnEBsWLBg1qRx4x6juvpKa5AacFUVVFbC4cM2iNpaOywEwBl8Z65WA3WUISgZGSAgei5YTmi1tHjfra7+3dSqqjc68/XOe7sEYvPixcljhw5dCTxATU2aFQICsH8/HDhgQ5AqFAYyxrZ3vUtXathApAaBcLpec7JNS0s9odDLxoEDizr7E50Gsa64OL1wzJg/EQxOsbygpsYGsHcvHDwIR46c8gEn9jt7Ve29XyGhwasrTAREIaRmZ6Yw4fAqo6bm0c78bKdArCssTCqcOnUNjY33W6EgFVRUnA6hqyHQmat2jFUABERh4ihD4RcIRCKG8UdXQ8MM5Zt4vjpuEOsKC1MLp0x5hfr6By0lSP5Swe7dthLkBcoEjqPH8+vd8R55iJQhKOr6fWWlpiYisHxpJLJwcRyVaVwgCiHp9SVLlmTm5y+ysoDPZwNQlzHKJLvLC7oCRzBknEqxet7SQiQYJByJhGsHDvzVZT6f/KxdZcQF4p3Zs++bdvvtqzl8ONsCUV4OXq/tDVKC0lh3GGJXIDifcbKLgJgmZlMTgUgENxx6FqY/BSXtWk9Hv7127txBRSNHbqCy8gbrzu/bBzt32hBklL0BQlsYuinhMMFwmOPAJfBZMdy7Go7GGm+7irgnL8/9wYoVy9i9e45VC8gLBGHPHrtQkidcaCW0HZmUoW6ahMJhaoEGIAQLr4XnVJeeDUa7IN6fM2fMT66++n0CgX6WL5SV2SGhbCHD7G0QWivDNImYpqWIY/Y8vvpDGDcXtnUKxPU5OZnfvfDCa1RUTLMKI4VEaamtCv2tkOjlTe6oObvi4QiQDStzYZ4qjraXHlMR386ePfKHAwduIhBwn1SDQkIF04XMEJ2EH4wqohqog8aP4danoDQuEN+DPoeWLVtp1Qwqn2WMCgmVz1JDAjXpthZMHxiC0QzP/RgWtvWKsypib1HRoEHXXFNKc3OaZYpOzeDUCwkEQhN83brD0X7cMI72u+OO/IKSEvnoyXZWEOHi4pkuw3jVyhQyRoGQR6is7q0GGePmOD5RBVRGveIQTJkD6zoCkRx69NEPkmGcFQYKB4EQkAQwyLPxkE8oLLS2JyD74d3HYGq7IB6+4Yasl0eMOJgUifQ5WUDJJFVBJmhTilDWEIgDgA/231lYmH/9e++dzB5nhIb5+ON34fNttO6+KkdNrGSWCpMEbaqgaoB9QIUNI5iamztmVnn5l86QzgTxyCOLqKv7jbWiJKMUCM00lTITtMkn/GDuA6Mc2AsnUvPz58wpK3stNoiHHnqH+vpplgJUM2i9QVVlgplk23umClNqKAP2QMSdn/9ycVnZ3Nggpk//mLq6UScVIRBKmwnelEKlBoFQT8rP37CgrOze2CCKiso4fjzPWtyQIlRSawU6wZscTiBUUu4CXB7PF4u83uGxQUyefBS/f4A1s3RAJLBROgMVCO0ECcQOvejx7Pq11zs4NohJk2qore1vhYZCQitQUkeCN03FpYhvozBMj8f7jNd7bWwQ48cfo7Y2y0qfAqGMIXUkeNMsdCf2HHy7xpKfX7airMwTG0RBQTW1tTnWNpxAKGMkcOp0BloXVYJAfKfdRY9n50te75DYIEaNKqWmZrCVLjW3kE8kuCKidYQF4JtoeKR4PJ+84vWOjg1i2LBN+P0F1t6ivEGqSHCP0AxUc42vo6Ghx3SP573Xvd77Y4O48cbV+P0/t9b9pARNvJQ1Erig0nGbQ4B2iNW3QfhSj2f5217vE7FBDBkyl5qaF619AvmEwkM9gZvOC6iq/B+w1U6fTQM9nhnveL1vxQZx1VUjqK39zNpCU5MqtFDbE/uY5wGu/KEezJ1gfAFolrUX6q/OzR32Vnm5NyaID2677ZIJ27aVGykpAyyfcLbQzvdWXjdBUlho8VYm+Xk0NIKwayMMab0vesbscywkb4Q1ySkphacdyNDmaoI1qUFhoTUIqUFdtUQ9rNoCM1sP56xLdWZmZlGooWFtsmFg6DyCwiIBQ0PZwqkfPgH+G13RboZ7PocPOwSxeezYy28pKdmeBP3TNEFJMCXocqUGraBo0VYG+e9oRRmG/Q0wZCucttIUa18j1UxLW1LV1PR4hnJuFIbeHNeucS8Ap1UpLS5qovUZ8HFUDamwYCM8Dzo1cKrFHNfbGRk33d3YuDkCWYIhZehMWyLA0AjlDVKD6oZN0al3BKoOwa060dH2XsUEcT2kboXn98KsS4HWMBQqvVkZCgmpQcaokJA3yCv6w1Mb4Jm2ahCUdsczD4Y+AusD8INLwOwLhpSR3CpUekEUnHYJym0q/7RiLQA6FKHbnwI7D8JErz0bP6N1dGOTtsB8E57pA/RrBUNh4oRKb4Ahc1RIaLqtvQvNMv8VNUgNsg888CG8GevkTEcg+BkMeBLWVsI4hUiWffBCX2wpI3oW9oKzkDnKF7R/oRUomaOyhV5Lg3Xb4YHKNpkiLrNs/aYZMOanhvFmwDQH9QMGAIIiGCrEBeRCNkHQGpoqSCdLbIn6QqZhbNtlmtPL7cWpmK1DRTif/HtW1oyg3/97N6QJxmVRdchE3RfQMwRBBYEg7GlVRmvdPQQNd+XkPLj0yJHT9jm74hGnfWYNPBGBpamQ1D8KIwfIjMJQmJyv4kt+4EBQOGiJXirQWoMgJEOzC4r/Ca/Go9a4FeF82dvwbBAWKCQE4/IoEIWKMorOwPa0bwiCUqSz3a/leU2x5Q16TRCApzfBsnggdJg+Y33JKvhtHcx3Q7IDQ8qQd8hIFSpOio33QuJ5nzKD0qP8wB9Ni1p+kylKEVJIGOrd8ORm0NnKuFunFeF88yqY7YenT0B/AcgGBgICIg9xSvPuACIAOvnSBOZxMHz2moK1BikV6G+1TDg0GOa/CGviJhB9Y5dB6PNjYcLdsPQYDOsbDRUBURcQvdY2ZDrjIbrD0rgUoL02eYGKI62maKNGJbTSo74zHTZ74em9dubsdDsnEPq1WyH3ZvhlGhQrdhUaUoRCRkrRo2DIUJVu3WCmgCGl6McdME5BpMHrHG8TGCqOVCorI+iuq1qUEnTyRXD0mTRozoTlX8JrB+2lyS61cwYR/VX3bTDyOngyCD+SaUoNGrzACIT+duYrms22nsTpO5xps6MAmZ58QOcaBEHVolQhk3SmjW5YvxuWVdgrcOe0ctRdICwev8jKujQjHB5RWle3MAVuTwGXjFOD1uD7gOkGQ6+1zi5SgUAIgtbLJfc6MARCqtC/O4N3gf673z8KsrOXfQNfbTh6tFuO+XUrCEeTs/Ly3Af27bupOhSa5ob7DDtC3DpDr7Tbdp7iDFR3W6bY5qJ0p8XI1wTr8jMy1uYOGrRz8fbt3XpypUdAtA5STeddMMKEAhNGp8KVqk5NWyji0to/deNDSRDU/wILQbkB/zFg87d2vXTWc9RdMoU2H+pxEGe7yOIRI77fkpqaa4TD2abLJQ+VCkwikSAul8/tcpUvLymRLZy3dkFAnLfRdeKHLoKIwvo/+1lYjgW6zn4AAAAASUVORK5CYII=")).toDrawable(context)
        );

        // The badge is returned unattached; this method adds nothing to this view.
        return badge;
    }

    /**
     * Builds the acquire control, which hands the achievement to the listener's claimMission.
     */
    protected final Button buildAcquireButton(Context context) {
        // A new button is built on every call, and each one's handler reads the listener and
        // achievement fields when clicked, not when built.
        Button button = new Button(context);
        // The label comes from the AppConfig singleton by key, so its text depends on how the
        // config was loaded before this call.
        button.setText(AppConfig.getInstance().getValue("rewarduiacquire"));
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.RED);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If close() has already run, listener is null and the click does nothing, so an
                // achievement can't be claimed after the view is closed.
                if (listener != null) {
                    listener.claimMission(achievement);
                }
            }
        });
        return button;
    }

    /**
     * Builds the close control, which tells the listener that no overlay shows, then closes.
     */
    protected final Button buildCloseButton(Context context) {
        // Styled as a plain text control, dark grey on a transparent background, unlike the red
        // acquire button.
        Button button = new Button(context);
        // The label is looked up by key in the same way as the acquire label.
        button.setText(AppConfig.getInstance().getValue("rewarduiclose"));
        button.setTextColor(Color.DKGRAY);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Runs before close(), because close() sets the listener to null; in the
                    // opposite order clearViews would never be called.
                    listener.clearViews();
                }
                // Detaches this view even when no listener is set, so the close button always
                // removes the banner.
                close();
            }
        });
        return button;
    }

    /**
     * Can be called more than once: after the first call the listener is already null and the view
     * has no parent, so a second call changes nothing.
     */
    public void close() {
        // Cleared first so that any handler firing after this point finds no listener and does
        // nothing.
        listener = null;
        // Removal only happens when the parent is a ViewGroup; with no parent, the view is left as
        // it is.
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
