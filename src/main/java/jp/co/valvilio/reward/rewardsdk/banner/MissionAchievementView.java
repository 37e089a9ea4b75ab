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
    protected MissionAchievementData achievement;
    protected BannerListener listener;

    /**
     * Captures the screen size and density before storing the achievement and listener. The
     * achievement must be non-null, because buildBadgeLayout reads its point value without a
     * check.
     */
    public MissionAchievementView(Context context, MissionAchievementData achievement, BannerListener listener) {
        super(context);
        // The context must supply a WindowManager through getSystemService, or this line throws
        // before any field is set.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        Point size = new Point();
        // Fills size with the display's width and height in pixels.
        display.getSize(size);

        screenWidth = size.x;
        screenHeight = size.y;
        // 160 dpi is Android's baseline density, so 320 dpi gives 2.0 and 480 dpi gives 3.0.
        density = metrics.densityDpi / 160f;

        this.achievement = achievement;
        // The listener is cleared by close, so code using it must allow for null once the view has
        // been closed.
        this.listener = listener;
    }

    /**
     * Builds a square badge that shows the point count followed by a point icon. It reads
     * achievement on every call, so the badge reflects the point value at build time, not at
     * construction.
     */
    protected final LinearLayout buildBadgeLayout(Context context){
        // badge width and height
        LinearLayout badge = new LinearLayout(context);
        // 35 dp is converted to pixels for this device, so the badge keeps the same physical size
        // across screen densities.
        int badgeSize = ViewUtils.dpToPx(context.getResources(), 35);

        // Width and height share one value, so the badge is always square.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(badgeSize, badgeSize);
        badge.setLayoutParams(layoutParams);
        badge.setOrientation(LinearLayout.HORIZONTAL);
        // Horizontal orientation with centered gravity puts the text and icon side by side in the
        // middle of the square. Together they must fit within the 35 dp width.
        badge.setGravity(Gravity.CENTER);

        // point text view
        TextView pointTextView = ViewUtils.createTextView(context);
        // Only the number is shown here, with no unit. The icon added after it stands in for the
        // unit.
        pointTextView.setText(String.format("%d", achievement.getPoint()));

        // Only values of three or more digits are shrunk, for example 100 or 1500. Values up to
        // 99, and negative values, keep the default size from createTextView.
        if(achievement.getPoint() > 99) {
            // Uses dip rather than sp, so the smaller size does not grow with the user's font
            // scale and still fits the fixed 35 dp badge.
            pointTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
            // decrease text size if the point >= 100
        }

        // The text is added before the icon, so in the horizontal layout the number sits to the
        // left of the icon.
        badge.addView(pointTextView);

        // point icon
        ImageView pointIcon = new ImageView(context);

        // The icon box is 15 dp square, which leaves about 20 dp of the badge's width for the
        // number.
        int pointDimension = ViewUtils.dpToPx(context.getResources(), 15);
        LinearLayout.LayoutParams layoutParamsPointIcon =
                new LinearLayout.LayoutParams(pointDimension, pointDimension);
        // FIT_CENTER keeps the image's aspect ratio inside the 15 dp box instead of stretching it.
        pointIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The icon is decoded from embedded image data each time a badge is built, with no
        // caching.
        pointIcon.setImageDrawable(new Base64Image("iVBORw0KGgoAAAANSUhEUgAAACQAAAAkCAYAAADhAJiYAAADcklEQVRYR62Y4XHUQAyFpQogHZAKIBXAVQCpAFIBpAK4CggVECogqYCjAkIFpAPoQMy3o3V0e9q1nWRn8uPitfz2PelZssoDlpk9ExH+4rpR1X/3DatrbjSzpyLyTkReisgrEeF3tgC0E5FrEblaA3ARIGfio4NZc4a691JEtqp6O3fzLCAz+yQigGkXLNyIyM/mAuy96LAHKOJ1VxeQs/Ldg9cAgLgSkS+qCpjuMjNAvReRNw047tv0ZEwBebAfTaALp31VwnrefW7kJgagDg51AMiZ+RXAcPOpqpKk915mRhHAeC0E4h63TO0B8tPADHSzOAFgZpNxCdKEeSziJN7bAoLaD74hPQHXzIzSF1Wlevgdk/h2dIAE1IWqnldQEyDfiFR1nWQamxlJCvUs8orfrTkiLxWVyuzyoURdSFdUiIDYgM6sbnkObCBT7ayy2F40s6jGpaqeTYA8kf/MSeXyZL5EruHKrLcNY1TTAVOerzyzJnlhqTDUoB2aV8LQwX4z+xrKfKeqm4y+Jta5ql5UQOROraxJzwVB0of56YlZcktVe37H9apMqTj1m//6ww/KMNE+SjbKtZgjqWyuDoAm4AAikWvG75XgAoZGgKJsI0D7+9xT+Oewuiq4RveRZFPC9iRLimQDQ1GC7kk6gPj3VLL+AKomvrvoh04ztn0/JntHyCMAIi6m9k1EniRGmRpsOGA02i0M8argRKxSer3TDHyod0vXGDuMn7ZJPdtANYxuQzsbQWGEHG7YMyUeWHIoekHXxDonKjnXNPurmnwzi6+so2qM+FC18KNRU74252bk55nVA+kSjiug6AVD3R8ZUKywUq0VUMz0gnRQpqtsYoahyaW9pd3F9iNeHLUNjwKoMeSJhAgo0jfqFh8MKGk9aJOZZu4aNC/BmPG91wJdQe0sh6Y3kD12F3vPaXtqLCBOHHuvhVD6pVVZ4jMtqKZXQgkONQ0R2RgUE5x4mByUrprHEiCUeJxo2HLw7uw1TjGf6rsK5y06r10+GGAt8eNEWjijURqm2iCwxRi9CJgDYZyuwwNngWnApDGGHxt8NAJUbW8rOXXG/+3DZCSNvc+Tmb7KD5ju4Dn79cOrDwn5AtLOX0vVAwAv7jJYjtYiQKG6APbaTz8Xm+vIcr0ESA22ClBE4L149h2ofDe678eJ/wgs7j/GgSMsAAAAAElFTkSuQmCC")
                .toDrawable(context));

        // The layout params are applied before addView, so the LinearLayout measures the icon at
        // 15 dp from the first layout pass.
        pointIcon.setLayoutParams(layoutParamsPointIcon);
        // The icon must be added after the text to keep the number-then-icon order.
        badge.addView(pointIcon);

        // badge background, with a higher resolution image on dense screens
        ViewUtils.setBackground(
                badge,
                (ViewUtils.getDensity(getResources()) >= 2.0 ?
                        new Base64Image("iVBORw0KGgoAAAANSUhEUgAAAGMAAABjCAYAAACPO76VAAAXjklEQVR4Xu2dCXgUZZrH/9XdSSc0BAg5WBFBLtEwIzv6iLCPTLyQGWRwR4OuziiMswQdgY4gyqJyCGY4NA2I4oHgjIuO1466s+M6ogij4o6MOsolRzAQICQhB53QR3XVPv+uekMROkkn6YQAXc/zPZV0V3dXv7/6v8f3ffW1gvjWYSygdJgziZ8I4jA60EUQhxGH0YEs0IFO5YxShl5YmITi4lQ4HN2gqp2gqgnQNBscDsOkmqYhEAjCZqtFTU0l/P4yZfz4QAeyd6On0iFhXJSW1kXX9ZQEv79rSFG6duvSxfVabm567169MuD19oSqpiEU6gxVdSIUsgPQAShQ1RBU1Q9V9aK2tgxO58GiioqSW99882hlTU2NXVWrVKASwLGdwLGOBqmjwLDRmM9edplt0tixvXDRRZdDVYdAUYZC19n6QFWBYBAIhaiAE43/8zk2brpuHGM9jo+r6n6EQl9C179AYuI2+Hxbntu0qTh3yxbNhMn9ad06BIz/e+qpLFRXj7jI5bompXv3i+F0doamucJNVakABT7fyTDE2GJ47glCYBhuy2h2u/F4MOhFKHQs7MZU1VtdWbltR0XFet3h+OzKt9/edlpJhKV9mrY5t912ns1uH3bd4MGXjcjOzkJNzSD4fJegpgZhw9OIVILfb+zZRB3c83nuBQqNLcqo/7fNZsAQOAJNUQCb7Vsoyu5Pdu3asb64+O8a8Mm8nTsPng6ztCuMrKysxJyEhPNmDB8+wHXzzSORkHATqqp+gOpqw6iBgGF8ASB/c8/naHzuxV1Z3ZFYjwbmZt1TGfxfmhWaQDL2O6Gqr3mrqzcsKyzc80ph4aGtQLslAO0KY3N+/mWXDx062Xb06M2Kw5ESzoT8fiVsfBr5+HGjURnc83F5jM9LE9VYY4f1UqbxqQZp8j/3zLwIRfaiIr5XKKQzI9NttqOaw/HWFwcPPn/l559vaS+VtAuMj/LzByjB4MR/GTw429Gp02DU1KTWGba2FmHXJHuv1/ifEORxiRfcE4g1SIvLsVqMhraC4P9sCQlAYqLxt+xFNaKWE6opV32+nZ+Ul29QS0tXX1dSsretobQpjLuHD0+dkpPz40svv/znCAR+ioqK1LCBxR0RQFWV0Y4dMxpdFveiCO55PF0SlcK9GIxXc6SNIMQl8W9RBAHUb06nAUmUwuMlHhG03X4UFRV/+qqi4q2nqqo2rq6uPtpWUNoEBmNDuq5f8O6sWaM79+49DYcPD6gLxjSuGJ2GP3oUqKg48RiVIS5K4kT9IN0Sa9DINDjBEIioJCkJIBB5TFRlzcYM6Lu9Xu+ysYWF75X6/UVtEUvaBEbFq69eagsEHuqSlHStouup8PvtdW5IAAgEghBlCATJkiRraonxG3oNFUMgbAQijUCkEYy4L7kQgsGQHgwePaaq6zVd/233wsKvY3la4Zwj1m94+KWXxmVmZt4Hv/8K1NamhCGwUQ0EUFYGlJYaaqisNNwSXZcEcV6F1tQ01idozbpELXyMAEQhVIvEFMLj+UhhqevVCAY3l/n9T6WXlLwby9OLGYy8nJzkJ2+99Qa4XA+gsnJEXVywKoEQjhwxoFANhCRqiBSIY/lNG1MKP1sCvOwFCJUjdYoo1qh5NkHTlkwtK3t/BeCPxanGBMbcsWM7zbn33tGorl6EYNCID7za2aiEQ4cMNZSXGyCoEsmMeGxDgTgW3zDa9xD3JVmYNY4QCN2Wkf6eqHdUdReczgcfOHLk/aVATbQf1eB10do34Osr3njjpm6atgR+/wUIBhPDVzzdEA1/+DBQUmKAoFuiIggiUsEWi5Np7XtYY0r9dFjem1CMmieIYLC4KinpoW5VVX9o9Ue39g3KXnjhph4ZGbNQUXFF2K9SDYQgLklUQQh0SQRl7dRr7Qm0xeulepeYIpmW/G/0c53oLXA4tpRr2oK0QOCPrTmdFrupudnZjjm5uVcgKem3KC+/qu7kRA1UBIFIsBYIBCEBujVn3l6vFQDiqrjnRmUTSCCAUDAIO7AJwKzxwObXAbMYat5JtghGDmCfP27cJQPHjHna7nKNwLFjNrA+YLCmSyouNtyTZEx8ToJf886vYxwt3SdSPHLPzewrU1UVIV3Xau32v5YMHHjfozt2bGsJkBbBuHvEiD5P5+b+JtHvz4Wup4RdEw3PdvAgsH+/EbglbZWOvY5h2padhSjEujc7N0OqCr+uI6Ao1Z0TE5/7paKsfNXn29fcD2o2jLmA7Yb8/ElX9u8/G+Xl54djAI1O41MNjBFsBCMZU0fIlpprmUjHS4ejVOlm7BAYPgBJQPHHwMI1wHPNVUezYRx44olre/XtOx8HDowI+00rCKqCdQQzJ6qlLSroWBi1Ne8hypAgr2nQTWUwtz0OIAP4bAMw5wbgL835qObAUPSVK11ITl6D6upbwsGL2RHTVUIQEFQI64gzOUY0ZUFrTy+P1TT4NQ21AKgORu8y4I1vgAl3IvywOfLV+BtHDWNAamrKrrlzb4LT+TC83oFhF0SjM1sqKjJcEzMpwpGRuqa+1Jn8vBSHJgzVhEHLm9bfVQI8NhZ4+yhQHc1XjRrG6tzcS+/q33+V3eH4Z/j9zrB7ovEJgQGbUAhH3FM0n36mH0Mg3HQdmq6HXRRdFaedsArxAd98CEyaDnwZzVeNCsain/2sy8zc3F9h61ZPuPLklc8AzYBN98Q9FWHtZ4rm08+iY9jJzvFZgVEFo8MqC5gxH3hucRRTg6KCMe/66699dNy4/0BVVTYCAVudeyIE1hQM2syqZNLAmVTUxeiCYFAImi6KyqBfqgG0zsCGxcDjLwHrm/qopmDweb1w1qyH+qakzIbf3/kkVdBFsciju6IqZLpMU596lj5PGAzghBGeKcfYDnj3AY/fDuSbQxYNBvMmYWybOnXAxYMGPYEjR8bW9cYyPtA9EYRkTxyPOMc3ZlGEUQPohFEJKF4A3YB3Pgam3w/saSyzahQGuz0enTTpwSH9+uWiquqCsCoYuMU9EQRjBV3U2VLYteKCkrhRa8KoABS6Kwfw/XaHY9UHqrqksUKwURj7c3KS/6lPnzfsycmj4fPZ6ro9qArGCgZxGaU7B+NEfW70P1QHgziVUQGAgbwM0FLT0/88MDs7p/frrzPpirg1CCMLSPx2+vRLkZCwBqFQVlgV7PBjdS1FnnVsohVX1Nn0UsKgtQnCdFUoB5DgdG7NyMiYOHH//q8bmszQIIwhQOY3Dz00AZrmhs/XMxygpetD4oWo4myyZiu/C10VoydBcE4PobDVAoe9gOfXwFoAJZE+pkEYA4CsXW73EijKSPh8rrA7ohIYtJlFUSFUiwwUtfJLnC0vp6siDGZSVASBlBmuq6YW+Hg+MLMI2NosGL2AKw9MmfJfUJRM1NYq4dqCMYI1hXR9sK6Ib6dYgMUfAzdhUBWEUQ7ox4AiPTn5tqnHj29uFox3hw275cahQ1+DrhvT8akKwqAymE3RZcWDdsRLkZcoU1qCoDIOm0DYfZpot//b5FDojahh6K+91hnvvDMViYkLwykrawimsDKkypSW6WwcRkQY1oyKqhAYzKwOAg8Pnzlz+bjFi0+5cypizNBffXUI1q3LQ/fuvwrDkK5yxgkqgwohoHhtEREGgzh7bisBvQxQGK3ZqJJ9wJpReXkFYwoKvqn/4sgw1q27BuvWPYhu3UbVdQxSGVQEYwZdVjxeNBgtGcSZ3jKjYtw4ZDa6rUPAn7Pz8hb9tKDg4+hgrF07Hq+88ghSU4fUdYFQDVSGdJXLbPB4AI9oAXaLEAbdFG+DIhCCOQD849pp0xbcuGzZ69HBWL16Mn7/+/lIS0sPw5BJaQKDaW48XjR6GTKjIowjFhilAL4HSq/Py3t0XEHBquhgvPDCTLz44gKkpSXUDa/SNRGGBO+4Ihq1ADMqwmCsEGUQxl5AHeV2z/5Xj2dxdDCefXYu1q6dgx49jNhAJTBmyHQcKiW+NWoB3gjN7IkA9hvuKawSdtuOcrvn5Xg8c6ODsWrVEqxePQOpqUaFbZ07Sygc7YtvUcEgAMJgo0p2AfiJ2730Vo/ngehgPPOMB6tWTQvDYKCW1Fam8se7QJq8FEUZrDGKTGUQxg4AY9zuZbd7PO7oYCxfXoBVq9xITzfclHQSMm5QGXEYTcKQmEFlfG82uqztAG50uz2/8HjyooPh8RTgmWcMGDS8DCrJlP54WtskDCqDdQWDt8AgGMIY53Z77owaRkGBBytWTAvDkO4Q612pcRhNwhBlMHBz0i2B0E0Rxk1u97KJUbupJUuewLJl9yMjw6gnGLDZa0sgHGCKw2gSBrvRqYxiAIUmDBZ+hHGz2/3k3R7P9Ojc1KJFC1BQMDusDLm5kOkte2rjMJoEwQPYHWJW3GEYDOKHAG07YBvvdi/8tcfzcLQwZmPx4seQkWH0XTFuyIoFss5HVKd0bh7EvilWYoRBCFxaga7qEKBvB/Q73O6HJ3k8nLpz0ha5o3DhwimgOjIzU8JHM24wiLPeoDLinYSNXmWEwf5xyaQEBl3WDqDyLrf74Xs9npXRwViw4A4sXPgoevYcFH4BXVX9RVXifVMNAmEXOrtCGCOoCCuMXcDOiXl58lcUFa6LDsa8eT/BY4/NwnnnXVUHQ9b7kLU84jAahGFNaxkvdptBnAXgXmDjv+fl5f+moOC96GDMnn058vNnIDPz1roFUWQ9KFmIJQ6jQRjMpBgv6JbYF8UuECqEqW0h8Id78vKWTiko+CI6GDNmZGDp0qlIS5tdt1SQ3G4rM83jo3wRYdBFMZOyxovvTBgmoAVTJ09ecc+qVTyk6QDOIwLAhISuXV+EzabULddgXaou3iVyCgyZUegFdFbeewGFbmqnWWccA3QNuHMT8HIkkg3Om/rS5bp+qKa9DZstuW6FGb6Dee9zvH/qVHNSFdJByJSW7onBm8pgr60KVN+QlPTz2T5fxNsDGoQxISFh6Bpdfx422w9gtzvD6pDMStaBOjfLiEYDNwcXONQqELhnAD8C+O3AV4GEhMmfBoNfNUsZ5wG9i4H7AEyE3Z4ehmGsdnnyOrJxIMY1at65xGKPWRPVQPdEGOyXOg6U2oC1HwErTKGcYrkGlfFDwPW13X41NO1JVdcHOmSBE+5lQaw4iDoLyBxbju7RRbEPijCoCipFAXbpwIyPjDuYIq7A09gtATY9JycDH374R295+TAn7zNQFGO1sHhae9JlSFUwVlAVHLNg0OaKxQRCMJxdmAj8zQGM+18jw424uGKTdy5tdbk8A2pqfukDuidyajvARUvqNrknqqk3OptFxBmErC2oClbddFGcocYAznRWByp9wMufAdMaAkH7NGVD20cOx8hsYN5hVR1JdbARSnjxcouFm3qjsxkGgzb7oqgKFnqcYv6tGSv4XBKwqRSYswXY0OLbyOSGwFDnzssPeL1TCEGA8EcSqBAzxwrb+lwDQq9Af8MJa5y6ydqClTZVwXhBONycgOd9gMOs4RtWG7owo7Lfcrv9jrtCoUcqgEFOQEky1XGuA6F7kljBQEAQdFFc1pMZFFfWcgDfFQPzdgCvNOUdooIxBTh/OeDeDkynOjoZ0gvHD/5PhfCNpBk/ZnF2b3LfN90QR/RofILg7A82KoX26Q4s3Qp4vjM8WKNb1DbbAFzdFfjPRCCDq74mmy6LeyqE7kqgnO0uS7o9zNuMw0GbbonZE4FQJfxFDwU4mADc9YERK5rcooZxKdBrNTAlGZigApmmOvRkQGEc4VUgQKxxpMkzOMMOEBBUhNwQQ1UwYFMRTGWZ4iYCh1RgzVZgZZkRTprcooZBAbwLXJgJrNWBEQRAVXQCdJfx4Yo1hpytQBiwZVkKuiKqgIUdf0qAMAiJxyQBn9mA298zZnaaP3sTIzclb/MBkHsh8GAxcCFhuAC9swFFYfyQGCKpb3NoN3npnOYDpCOQ7olxglamEpjKsrFPnBdkMlBYCyzeBJwy07yxr9BsW80FUkYDs7zAVBvQiYG8CwACMZVSV4eI2zrNNozJxzNzoiLkTlb6HQ4cURUEQYWYOWuNDVh+EMhv7o9sNRsGE6XbgavuBWZVATckAApBsNFdsTGeSKXOK6UlHxITC8bgTWhgyZxkkRa6J3Z5MGDTNREMIdmMBRL+Zy+wqAj4NNoV2OQ0W2SnUZmZriVO5zX7DhzwhDStH9UhILqaSpEsi1DOVCCRQMj0G/Y9MYMiCI7sMSi4bLbvc84//76/aNr61w8caHBZilYVfZFePDcrK/GS7dvvtmmaWwUG0fhsnNvTzeK2pB6RGHKmBHaprsU1We9CIgTCIAgGbLOu2t3JZls5oF+/Z1bs3t2iJYZapAwrnN8Bs2zAdB3oweBNhRBId1Mh/F9SX+k+qd+vFQNvErO3EAiyQg4vb/Y7mZMJ6oo7VnB8zqytOFbhWQ883poTaTWMuUC3HwH3FwOP0CVRCYwfdFeiEgb4cBd8vXqkNSfeFq+VGkJAsI7gSgccj7AOo7LIY/yQ4tYFPF4MLPnKmC7V4q3VMPjJ04E+1wG5RcDUIOCiu5KgToWI2yIoPlc//W3x2cfwhQKCbomNaiAEKsKcCRjOnghHfJADqEoCnj4IPPeV0TXVqi0mMHgG+UD3FGCmCtwWAPrS6DQ+FUIY3BMQ1ULXJYFdgvvpiiVUAZuMSbB6piLY48o6gtU1rczsieMVdEs81gHssQMvVwEFW4ynWr3FDIaciQd4sAaYpgDp/FU8Gl5cFt0VwRCI9G0RmFTu1r6tVn+zRt5AsiQalY1BWGKDuVhXHQjO6qAyCMn8fQA1ATioGN3iBbE8z5jDmA6kXQGM2Q3cfxz4IQ0sLktgiEqkNpExEqlNeFJtpRQZ72QqSnfjA/RaQJEb6KkIxgROJCAEqsSSMfG8/nEj8MRe4E8rjYG8mG0xh8EzGwW4vMB12cCNScB4L5AimRaBUBncswkYArF2zUtPMKHEAox0ZdCwBEElmAGaizsq7Mqg8dn4N63MY2QkKBmoDABv7gHevRj44P0Y/KxPfYptAkM+ZAzQ7wLgHt5tmwj0swHJAsVaJIrbEgXRhVElkhJLj3D97pX6Jy+Gk/SULkggyDKnnJZBl8NALGt7yMo3stgKj+HrzLh23AHsDQD/XQQ8v9voBWmTrU1hmGdsux0Y3QmYqgPD6bWcgE0CPNVAMFSJAJLaRJRCgA5AZ9eLxJVIHZESiM3ZGrrpihRe4XRJVAJjAveybB0VYC7OVVc38Lz5s7s81A5s7gIsexvgrPE2/c3w9oCBTPYUABf8GBjhAu6qAK6iCqQuETCSEhOCKMiqDutkCJmhIl+Ae+nMIwQ21gJs1jXKqQgCIQTupSuDyhFl8bEuwMYA8NJ24DMHUFTSBm6pXd1U/Q/rCySN7dp1ZJ/ExKs+Ly390THgigQgjWAYIwiA2ZWMsScDugkjPFZSH4aM7sswr6SnjAtBQPcBiqzaz7qBiqBC2GhwCcxUmbnmQ2kP4G/D0tP//l0gsHFzVdXG3TH6Db5o/Fq7KCPSiQwDLuuXnHyLLRQaWRoIZCYA3RSgO384WrIqGWO39gDzb8m2uJc6gZ8haaoZpLUgoPiNFo4T9bIivo9mByo0oDLN6Tyk2e0bj9TWvvVXY6yo3bfTBoNJ0tzsbFuPPXsyXtm/f0QycLUGjNaBfnJSvOLpjqxDuvWnB1n7kqxuqr4lI82P0YG9NuC9WuCjX/Tu/Wl5//5H5m7YYOXbrkBOJ4y6L5oGdAkCaYOBzHSgXwC4RAcGAhiiABdTDOLTZQaK1UpSxJmB96SJSXRBJkwexiEIDlfvSgC2lQJ7dwAlCeaK7u1q+Qgf1iFg1D8vF9DTDlwAQyUXKkCPXkCKE+gaMru6FDPz1S1lCN2OZUCOmRBrg6pioDoElOtGr8beEFBUY0wW71Bbh4TRkIUmZGX1DKnq+Yqup+uK0hmK4oKi2BVN03XeYaXrIeh6jaLrXl1RSu0Ox4G1W7d2OKM39P3OKBi6rktBfmJIZN++E9+hb9/6dZ+mKEqb1gaxlNYZBSOWX7wjvlccRgeiEofRgWD8PylkOAmtmv2uAAAAAElFTkSuQmCC")
                        : new Base64Image("iVBORw0KGgoAAAANSUhEUgAAAEIAAABCCAYAAADjVADoAAAMZUlEQVR4Xu2bC3BU5RmGn7O5bEKCEkjEaa1iTFbQehnEERCQVBEsQx2HiYSBdsbRFtRyyVRAQUcorRURrdhRYabWW8Fip4PM1NHSQlpvlYqjKAQ2EMItZANhQy67CZvd03nP2QMhsMkmJJCd4Z/5ZzfLXs7/nPd7v++/YHCxWQSMixxsAhdBRJVwEcT5BnELpPiuuCJ5UUFB35mTJ+fh919DJHIZzc3pJ8OzuTlAIFBFerp3yUcflb+xa1egoqKiBVDv0dajirg2O7vvlsmTL08fPnw04XCByzBGGaZ5lSschlDIoKUFq4dC9qNp2s/DYTMSDptmKFROKFRCUlLJgYqKT4evX3/EB409QaRHQNw8ePCgTfPnj8rKybmfxsZJnDiB1Zub7e787UAQGHWBiETsR+e5AygcDgF/3V1V9beiTz/dstXv39+dQLoVxMo777xu1tSp48nLm4nP5yEYxOqBwOm9qekUFAHQYI3opehRPSkJXC77uboDRu+PRHbQ2PjSs17vpif27NndHUC6BcTDEydm3Tt06LTxEybMobIyj8ZGaGiAujo4fvxUr68HdcGRMuwwsFVg5TADkpNP9ZQUcLshNdV+FBw1fUYtLe3rNTt2/GFjaemf34CmcwFyziDWzps3umjixHnU10/i6FHQ3fb7obra7nrt2DEbhuA4anAkrzvdujkqEBABSE8/1fv00eBtIIImkHp/Tc1fVh879tyMysqvugrjnEBsWLBg1qRx4x6juvpKa5AacFUVVFbC4cM2iNpaOywEwBl8Z65WA3WUISgZGSAgei5YTmi1tHjfra7+3dSqqjc68/XOe7sEYvPixcljhw5dCTxATU2aFQICsH8/HDhgQ5AqFAYyxrZ3vUtXathApAaBcLpec7JNS0s9odDLxoEDizr7E50Gsa64OL1wzJg/EQxOsbygpsYGsHcvHDwIR46c8gEn9jt7Ve29XyGhwasrTAREIaRmZ6Yw4fAqo6bm0c78bKdArCssTCqcOnUNjY33W6EgFVRUnA6hqyHQmat2jFUABERh4ihD4RcIRCKG8UdXQ8MM5Zt4vjpuEOsKC1MLp0x5hfr6By0lSP5Swe7dthLkBcoEjqPH8+vd8R55iJQhKOr6fWWlpiYisHxpJLJwcRyVaVwgCiHp9SVLlmTm5y+ysoDPZwNQlzHKJLvLC7oCRzBknEqxet7SQiQYJByJhGsHDvzVZT6f/KxdZcQF4p3Zs++bdvvtqzl8ONsCUV4OXq/tDVKC0lh3GGJXIDifcbKLgJgmZlMTgUgENxx6FqY/BSXtWk9Hv7127txBRSNHbqCy8gbrzu/bBzt32hBklL0BQlsYuinhMMFwmOPAJfBZMdy7Go7GGm+7irgnL8/9wYoVy9i9e45VC8gLBGHPHrtQkidcaCW0HZmUoW6ahMJhaoEGIAQLr4XnVJeeDUa7IN6fM2fMT66++n0CgX6WL5SV2SGhbCHD7G0QWivDNImYpqWIY/Y8vvpDGDcXtnUKxPU5OZnfvfDCa1RUTLMKI4VEaamtCv2tkOjlTe6oObvi4QiQDStzYZ4qjraXHlMR386ePfKHAwduIhBwn1SDQkIF04XMEJ2EH4wqohqog8aP4danoDQuEN+DPoeWLVtp1Qwqn2WMCgmVz1JDAjXpthZMHxiC0QzP/RgWtvWKsypib1HRoEHXXFNKc3OaZYpOzeDUCwkEQhN83brD0X7cMI72u+OO/IKSEvnoyXZWEOHi4pkuw3jVyhQyRoGQR6is7q0GGePmOD5RBVRGveIQTJkD6zoCkRx69NEPkmGcFQYKB4EQkAQwyLPxkE8oLLS2JyD74d3HYGq7IB6+4Yasl0eMOJgUifQ5WUDJJFVBJmhTilDWEIgDgA/231lYmH/9e++dzB5nhIb5+ON34fNttO6+KkdNrGSWCpMEbaqgaoB9QIUNI5iamztmVnn5l86QzgTxyCOLqKv7jbWiJKMUCM00lTITtMkn/GDuA6Mc2AsnUvPz58wpK3stNoiHHnqH+vpplgJUM2i9QVVlgplk23umClNqKAP2QMSdn/9ycVnZ3Nggpk//mLq6UScVIRBKmwnelEKlBoFQT8rP37CgrOze2CCKiso4fjzPWtyQIlRSawU6wZscTiBUUu4CXB7PF4u83uGxQUyefBS/f4A1s3RAJLBROgMVCO0ECcQOvejx7Pq11zs4NohJk2qore1vhYZCQitQUkeCN03FpYhvozBMj8f7jNd7bWwQ48cfo7Y2y0qfAqGMIXUkeNMsdCf2HHy7xpKfX7airMwTG0RBQTW1tTnWNpxAKGMkcOp0BloXVYJAfKfdRY9n50te75DYIEaNKqWmZrCVLjW3kE8kuCKidYQF4JtoeKR4PJ+84vWOjg1i2LBN+P0F1t6ivEGqSHCP0AxUc42vo6Ghx3SP573Xvd77Y4O48cbV+P0/t9b9pARNvJQ1Erig0nGbQ4B2iNW3QfhSj2f5217vE7FBDBkyl5qaF619AvmEwkM9gZvOC6iq/B+w1U6fTQM9nhnveL1vxQZx1VUjqK39zNpCU5MqtFDbE/uY5wGu/KEezJ1gfAFolrUX6q/OzR32Vnm5NyaID2677ZIJ27aVGykpAyyfcLbQzvdWXjdBUlho8VYm+Xk0NIKwayMMab0vesbscywkb4Q1ySkphacdyNDmaoI1qUFhoTUIqUFdtUQ9rNoCM1sP56xLdWZmZlGooWFtsmFg6DyCwiIBQ0PZwqkfPgH+G13RboZ7PocPOwSxeezYy28pKdmeBP3TNEFJMCXocqUGraBo0VYG+e9oRRmG/Q0wZCucttIUa18j1UxLW1LV1PR4hnJuFIbeHNeucS8Ap1UpLS5qovUZ8HFUDamwYCM8Dzo1cKrFHNfbGRk33d3YuDkCWYIhZehMWyLA0AjlDVKD6oZN0al3BKoOwa060dH2XsUEcT2kboXn98KsS4HWMBQqvVkZCgmpQcaokJA3yCv6w1Mb4Jm2ahCUdsczD4Y+AusD8INLwOwLhpSR3CpUekEUnHYJym0q/7RiLQA6FKHbnwI7D8JErz0bP6N1dGOTtsB8E57pA/RrBUNh4oRKb4Ahc1RIaLqtvQvNMv8VNUgNsg888CG8GevkTEcg+BkMeBLWVsI4hUiWffBCX2wpI3oW9oKzkDnKF7R/oRUomaOyhV5Lg3Xb4YHKNpkiLrNs/aYZMOanhvFmwDQH9QMGAIIiGCrEBeRCNkHQGpoqSCdLbIn6QqZhbNtlmtPL7cWpmK1DRTif/HtW1oyg3/97N6QJxmVRdchE3RfQMwRBBYEg7GlVRmvdPQQNd+XkPLj0yJHT9jm74hGnfWYNPBGBpamQ1D8KIwfIjMJQmJyv4kt+4EBQOGiJXirQWoMgJEOzC4r/Ca/Go9a4FeF82dvwbBAWKCQE4/IoEIWKMorOwPa0bwiCUqSz3a/leU2x5Q16TRCApzfBsnggdJg+Y33JKvhtHcx3Q7IDQ8qQd8hIFSpOio33QuJ5nzKD0qP8wB9Ni1p+kylKEVJIGOrd8ORm0NnKuFunFeF88yqY7YenT0B/AcgGBgICIg9xSvPuACIAOvnSBOZxMHz2moK1BikV6G+1TDg0GOa/CGviJhB9Y5dB6PNjYcLdsPQYDOsbDRUBURcQvdY2ZDrjIbrD0rgUoL02eYGKI62maKNGJbTSo74zHTZ74em9dubsdDsnEPq1WyH3ZvhlGhQrdhUaUoRCRkrRo2DIUJVu3WCmgCGl6McdME5BpMHrHG8TGCqOVCorI+iuq1qUEnTyRXD0mTRozoTlX8JrB+2lyS61cwYR/VX3bTDyOngyCD+SaUoNGrzACIT+duYrms22nsTpO5xps6MAmZ58QOcaBEHVolQhk3SmjW5YvxuWVdgrcOe0ctRdICwev8jKujQjHB5RWle3MAVuTwGXjFOD1uD7gOkGQ6+1zi5SgUAIgtbLJfc6MARCqtC/O4N3gf673z8KsrOXfQNfbTh6tFuO+XUrCEeTs/Ly3Af27bupOhSa5ob7DDtC3DpDr7Tbdp7iDFR3W6bY5qJ0p8XI1wTr8jMy1uYOGrRz8fbt3XpypUdAtA5STeddMMKEAhNGp8KVqk5NWyji0to/deNDSRDU/wILQbkB/zFg87d2vXTWc9RdMoU2H+pxEGe7yOIRI77fkpqaa4TD2abLJQ+VCkwikSAul8/tcpUvLymRLZy3dkFAnLfRdeKHLoKIwvo/+1lYjgW6zn4AAAAASUVORK5CYII=")).toDrawable(context)
        );

        // The badge is returned unattached, so the caller decides where it goes in the view tree.
        return badge;
    }

    /**
     * Builds the acquire control, which hands the achievement to the listener's claimMission.
     */
    protected final Button buildAcquireButton(Context context) {
        Button button = new Button(context);
        button.setText(AppConfig.getInstance().getValue("rewarduiacquire"));
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.RED);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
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
        Button button = new Button(context);
        button.setText(AppConfig.getInstance().getValue("rewarduiclose"));
        button.setTextColor(Color.DKGRAY);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.clearViews();
                }
                close();
            }
        });
        return button;
    }

    /**
     * Drops the listener first, then detaches this view from its parent if it has one. A second
     * call finds no parent and only clears the listener again.
     */
    public void close() {
        // Cleared before removal, so the view keeps no reference to the listener after closing.
        listener = null;
        // The instanceof test also fails for null, so a view that was never attached is left as it
        // is.
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
