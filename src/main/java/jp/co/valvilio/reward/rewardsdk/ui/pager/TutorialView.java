package jp.co.valvilio.reward.rewardsdk.ui.pager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import jp.co.valvilio.reward.rewardsdk.R;
import jp.co.valvilio.reward.rewardsdk.action.AppInfo;
import jp.co.valvilio.reward.rewardsdk.settings.AppConfig;
import jp.co.valvilio.reward.rewardsdk.ui.Base64Image;
import jp.co.valvilio.reward.rewardsdk.ui.ViewUtils;
import jp.co.valvilio.reward.rewardsdk.ui.view.BaseAdView;

/**
 * Full-screen overlay with a dimmed backdrop, holding a rounded card with two titles, a four-page
 * image pager, a page indicator, an optional sign-in button and a close button at the card's
 * top-right corner.
 */
public class TutorialView extends BaseAdView {
    private ViewPager pager;
    private PageIndicator pageIndicator;
    private ImageButton closeButton;
    private Button signInButton;
    private FloatingViewListener listener;

    /**
     * The whole layout is built here, so every size that depends on orientation is fixed at
     * construction time.
     */
    public TutorialView(Context context, FloatingViewListener floatingViewListener) {
        super(context);
        listener = floatingViewListener;

        buildLayout(context);
    }

    public void buildLayout(Context context) {
        // A clickable view consumes its touches, so taps on the dimmed area never reach the views
        // underneath the overlay.
        setClickable(true);
        // Alpha 180 of 255 makes the black backdrop about 71% opaque.
        setBackgroundColor(Color.argb(180, 0, 0, 0));
        FrameLayout frameLayout = new FrameLayout(context);
        LinearLayout.LayoutParams paramFrame = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        frameLayout.setLayoutParams(paramFrame);
        // Width is a fraction of the shorter screen side
        float widthRatio = ViewUtils.isTablet(context) ? 0.5f : 0.9f;
        // For example, a 1080x1920 phone gives 1080 * 0.9 = 972 px. In landscape the height is
        // used instead, so the card never grows past the shorter side.
        paramFrame.width = (int) ((screenWidth > screenHeight ? (float) screenHeight : screenWidth) * widthRatio);
        frameLayout.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout linearLayout = new LinearLayout(context);
        FrameLayout.LayoutParams paramLayout = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramLayout.gravity = Gravity.TOP;
        int padd = ViewUtils.dpToPx(getResources(), 26);
        // This pushes the card down by half the close button size. The button sits at the
        // top-right of the same frame, so it straddles the card's upper edge instead of floating
        // above it.
        paramLayout.setMargins(padd, getCloseButtonSize(context) / 2, padd, 0);
        linearLayout.setLayoutParams(paramLayout);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setCornerRadius(10);
        gradientDrawable2.setColor(Color.argb(0xD2, 0xD2, 0xD2, 0xD2));
        ViewUtils.setBackground(linearLayout, gradientDrawable2);
        TextView title = createTitleView(context, AppConfig.getInstance().getValue("rewarduitutorialwelcome"));
        LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParam.setMargins(0,ViewUtils.dpToPx(getResources(), 21), 0, 10);
        title.setLayoutParams(titleParam);
        linearLayout.addView(title);
        TextView subTitle = createTitleView(context, AppConfig.getInstance().getValue("rewarduitutorialrakutenpoint"));
        subTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        linearLayout.addView(subTitle);
        ViewPager tutorialPager = new ViewPager(context);
        tutorialPager.addOnPageChangeListener(new PageChangeListener());
        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // getPageHeight() is in dp and is converted here. Portrait gives 200 dp and landscape
        // gives 150 dp.
        param2.height = ViewUtils.dpToPx(context.getResources(), getPageHeight());
        int pagePadd = ViewUtils.dpToPx(getResources(), getPagerMargin());
        param2.setMargins(pagePadd, ViewUtils.dpToPx(getResources(), 20), pagePadd, 10);
        tutorialPager.setLayoutParams(param2);
        tutorialPager.setAdapter(null);
        List<TutorialImage> tutorialImages = new ArrayList<>();
        tutorialImages.add(new TutorialImage(R.drawable.tutorial_1, context));
        tutorialImages.add(new TutorialImage(R.drawable.tutorial_2, context));
        tutorialImages.add(new TutorialImage(R.drawable.tutorial_3, context));
        tutorialImages.add(new TutorialImage(R.drawable.tutorial_4, context));
        // Pages appear in the order the images were added to the list.
        tutorialPager.setAdapter(new ImagePagerAdapter(context, tutorialImages));
        pager = tutorialPager;
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(10);
        gradientDrawable.setColor(Color.WHITE);
        ViewUtils.setBackground(pager, gradientDrawable);
        linearLayout.addView(pager);
        // This count must equal the number of tutorial images added above. Adding or removing a
        // page without changing it puts the indicator out of step with the pager.
        int points = 4;
        PageIndicator pageIndicator = new PageIndicator(context, points, getPageControlCircleMargin());
        // The indicator has a fixed 60x20 dp box, whatever the number of dots.
        LinearLayout.LayoutParams indicatorParam = new LinearLayout.LayoutParams(ViewUtils.dpToPx(context.getResources(), 60), ViewUtils.dpToPx(context.getResources(), 20));
        indicatorParam.setMargins(0, getPageControlMargin(), 0, 0);
        indicatorParam.gravity = Gravity.CENTER;
        pageIndicator.setLayoutParams(indicatorParam);
        this.pageIndicator = pageIndicator;
        linearLayout.addView(pageIndicator);
        // Marketplace apps get no sign-in button. For them signInButton stays null and nothing can
        // trigger destroy.
        if (!AppInfo.isIchibaApp(AppInfo.getInstance(getContext()).getAppCode())) {
            Button signInBtn = new Button(context);
            signInBtn.setText(AppConfig.getInstance().getValue("rewarduitutorialsignin"));
            // Text sized in dip ignores the user's font scale, so the button keeps the same size
            // as the titles.
            signInBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTitleTextSize());
            signInBtn.setBackgroundColor(Color.RED);
            signInBtn.setTextColor(Color.WHITE);
            LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            int paddBtn = ViewUtils.dpToPx(getResources(), 30);
            buttonParam.setMargins(paddBtn, ViewUtils.dpToPx(getResources(), 22), paddBtn, ViewUtils.dpToPx(getResources(), 21));
            signInBtn.setLayoutParams(buttonParam);
            signInBtn.setOnClickListener(new SignInClickListener());
            signInButton = signInBtn;
            linearLayout.addView(signInBtn);
        }
        frameLayout.addView(linearLayout);
        ImageButton imageButton = new ImageButton(context);
        imageButton.setOnClickListener(new CloseClickListener());
        // A transparent background leaves only the icon visible over the card corner.
        imageButton.setBackgroundColor(0);
        imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Close icon as a Base64-encoded PNG
        String bitmap = "iVBORw0KGgoAAAANSUhEUgAAAJQAAACUCAYAAAB1PADUAAASHUlEQVR4Xu2djXXVuhJG5Q6ggkAFgQpyqSChgkAFuVRAqACoAKgAUgGkAkgFQAU3Hfit7XjO07H1a8u2ZFtrZR1IfGxZ2vpmNPqr1J72EkhYAlXCe63iVnVd/9N5kUdKqWfa734ppe61/99XVcXv9qSU2hxQdV0LIEBy0sLShWYoHAIbn3+VUnz+qqpKB3DovYv43uqBqusacFCdsxaeJwvUzB+l1A+l1B2fa1a01QHVKtBFCxCfqE9uSQC7aQFbjYKtAigNonOlFBCVlr4ppYDrW+nmsWigWgf6Uin1qjSCLPlFqYDrS1VVmMjiUnFAaWr0Vik12h+6v79Xv379Un/+/FF//+JHq+b//N6XHj16pJ49e+gAnpycqCdPnjT/5/cJEmbxXWmqVQxQLUj/KqWuhvpFgMLP3d1d8/njx7EI/PPPQ8QAMPjxJR08072A6/T0tIFMwPPd0/B3yP6olPpQgjnMHqgxIKE63759U7e3tw08ojqAI5UNOALSgMo++oqudl1oUS2ec35+3nyGANvJTxFgZQvUUJBQjS9fvjQA8W+pyLOzs6YiRyjFYN5EDXWwycfl5aW6uLiIhasBq6qq68EZmvCLWQJV1zU9tfehPhLK8Pnz5wYkKo/WT0UBEZ+5JVTz5uamUU/yLnC9evUqxv/Cx3pTVRVOfDYpK6DqusZx+dQGIr2FhAoBETChRMBDq09lwrwZSHBBFy6gurq6ilFSHMHXVVUB2OIpG6DqukbC6bl5EyC9e/euMWuo0du3bxuYEvWuvM+f4gKUCrh4L3w/GgXvFdg4MIPvqqr6MEXeYu65OFDt0AiqpA/AGt8BgF6/fj2kwGPKZPFr9QYTCdbiarUoUHVdE5DEV3IGbkYU8OJwjMnAwPdGrfCtPo959tDvLgJU24MDJGeEG+nHBOAjRbbUoeWR5fcA682bN02HAx/r/fv3IeYdoADLH6FN+NazA9U63l99Ju7Dhw8NTCQKkILceqJhARYJ/+rff4nzOhPTZ17O6bDPClQ79gZMVhOHKuEn0SopMAquZGfbV+Oxf8d5p6HR4FDtT58++eJYKNSLuabMzAZU6y/hfFuTqBIAUVCBPZzYOlnF9dJBAbBABSe0MLlfNQtQdV2jzfhMxkShoEp0m3dVCuedcsMEYgoDfavJoZocqLquUSWrA4Sj+fLlyyZijCrlGNkOr+JlrqQh0iCJyVGGnuElBpkfHLEJ0qRA+WASJ5OC+Pr1q88XmOD113PLfE8aJp8BDfNzVVWvp3j7yYDywYS/hFwHSvUU7766e+omEKg8PeNJoJoEKB9MyDPqdH193fTi9pS2BGioNFiAAixHYrgm6ayF5ED5enMCU0ALSlvKG7sbDZayDoAqqaOeFKgdpryoXQKqZEC1g7w/bUW6K9MysAVClSz4mQSodjgFmIwR8B2mZWCSp0ZA9XTs2F8qoIDJOP1kh2lZmLpQETgmsm5JLJt/PibHo4Fy9eikZewO+JgqSvfdwPoYFfgcBVQ795vB3l4iekugzdMi0pXWfqegEhCL8f37d9dYKTMUBs1VHwyUy29iOOXFixfNMIonDhJUCPtFaUuAhs7g8s+fP22jEzjpg/ypMUB9Ny0mIFoLTCRawT71JC0MKe6m1xFQWRL7LLyMfd4goFyzB2TWADAtsQYutgC2er1YERn6spRDtOmLBspl6sRv2p3wMjAVJ52Becssj2jTNwQonPDe6klGuZ8/f777TWWwdMil+FO/f/+2uSdRg8hRQLVTePGdegm/CaiwybvfVA5V+FNPnz5tenwolSUxhThoe6FYoH6bloeLqfN0Rcsp5Y3lVOrPYfqCA57BQNkGfgMJT1pFKCEquHYlxHGeq2OD6eN5DgsTNCshCKh2HR39y96mSTKn2WGDk8IkvRNmea45LDH3kJX4wDKn31Bpf6qqeuqrzFCgjPsOkAnsL2NDAWvEfHnx/l1gkn2eaL1rhEpgkgKZq9fM8iwmPSIOlv2rvCoVCtR/ppkEIpNkYOrUhUmetzaoujDNDZU46JYRDq9KeYGy+U6E7unZzdF6bDCtDSobTHNCJbGpoSoVApSxZ6cPr0ytTjyru4dl95mlK5UPJt6XTsh//2Espk1jVMoJlG02gaiTo5uZ9I1l7AmlcqVSoQqFaa7hrACVssalfEAZB4Bl74E5fCcBaK1Q5QaTlLdHpawDx1ag2jG7nrctPbs5fKeuGoVCRdSX1px7yhUmyi1ApZje0tuG0QUU80R7+8VI3GkOW24CIhSqgOVDi/KWM0wUjASsHXEp45o+F1BGZ/zx48eHDS2WqpHSocodJqlXxINhGYtrYwwhGIGyDQIHyOBsjJUKVSkwUZHi3jg6X8+7+07ZgDLumCK7pOTin5QGVUkwiTIwJYnesyXQ2VvQYAOqZ+6oPMzdEs64S/ZKgapEmHTnHJ/ZMBjfM3s9oGwrgMXcWW48m6kr0VEvFSZxzj1CcmT2TEAZB4IxdyTHJKwdKkMJlAyTvA4jFbKZmeEV2Wn4sOG+CShjMLOqquzM3dA41VwhhTXARBnL3qeWUBFnKD8sc+qeit7Oe+oNFsmMPseA4aLqpD88F59qLTDpvT3bjNwKtbEAxQmEvRAz8QhZGJgNOY6MLA3VmmCSYmYoBmW3bBB3GNs7Mnm2A3zoOjKc4dhkITvOloJqjTBRuXLGjiVkdIiad4Gy+k9zzSxISebcUK0VJj18UNe1qYoOg8VdoHozM2WqSgn+05IhhTXDpPtRLGIwLJw4xKMOQNkcco+Hn1JQJrvX1Eq1dpikYohH2U5tEMdcB8rokHts52QQpL7xVFBtBSbqg3gU6mTxpRvHXAfKeHwGN5GjxVJX8tz3Sw3VlmCiruSINYtj3qyI0YEyRshLCGjGgJkKqq3BFBDgbHp6OlDWHt7alpiPhWqLMAGUdNBcPT0nUHKDHAeEY1QpZe9vqzBRhiwSISZp6ek1QzA6UNaQgYXIsXW6+PdjlWrLMB2GVqqqma9vOMuw2VBDB6oXsVpDyMBHbShUjLYzg9GVmC8011In33tN9Xd8aluQm9CBEyjWumP2cpmhOVUhhUK1dZh4f9lUzjSmdwDKFtTcClAU1BiotqBM0phcYSQdKGNQc0tADYVqSzBJcNMRl3zcmDzbKpetARUL1dZgCgDqoZdnA2otwy6xvldIb457lrqXQmx56Nd7Rk7cQHnGbsbkK9vvhsIkL7A1qEYBtTWTFwvTFqHagQrUwqEwbQ0qD1APgU3bWrytKNRYmLYEVVDYoIWqFynfAlAhMOEnER2WPUVdord2n2o0UCyhcpxYFGhQ8rwsFCbZaTg0+LlmqFj9cnV1Zdz12Tv0Iuvx1jg4HAuTNImtQ8VonWt9nj6W1zs32DP/JU/ZCcjVUJh2qJRyANWbvtKbYOeZ/xJQdfldMhamLUPlmR/XA8q4J5RL4vLDxZ2jEJhihlO2Zv48LlCzV5R3TrlnCXIxTKWGaYtKRa/f0UnrzSl/pZRCpY6SZyuXIoCaCqatQeXZ0qm3jGqVU1imhmlLULkm1zH3jv02u0vRe8FN2bmuxNDBXDBtBSrf9F/KoQtUL3QgO8FaVjpka/LmhmntUHn2uDhsOtYFytjTY007c4jnOBMvBaFLwbRmqHDIsVaWPcsPuwF3gTIuR899f00dwqVhWitUns7Z4WDGLlDPlFKYvaNUynKqXGBaI1SeLQkO576YNm3tLfgswY/KDaY1QeXZY/Vor3ITUF+VUhddlSLAeXFxkeW2iLnCtBaoPHusfq6q6rW8qwkoY4DTc5BMCl960D1yh2kNUHnE5OhgaxNQj5RSva2lcxwoLgWmkqEKqPfHVVXdWxWKP9R13YtH8fuczF5pMJUKlccy9U72tB0eZAwf5GL2SoWpRKg85yMembtepFxe2Hc87JJbTJcOU0lQBZygcWTurEC1Zs+4ox0BLuYMLXGI0FpgKgUq6ppk2X3HeJC10eS1QBl7e0ud6rk2mHKHKuA0z565cypUC1UvyLmEc75WmIZANdcKJMqcAWHL2N19VVWPTXEeq0K1QBlPRmegkOEYHmY45XFQPMn1JVFF2zUx03aTZy7RDUOmE891LJuoE/uRWyYEGE9ED1GoJ0opjos9SgFHsCcq5v/fxgbVGmAKUaq5YCIvAYJxGLvrVrRToVqVMg7FBDx0cqjWBJMLqjlhEnW6vr62HWV2NNQyBCjj1GBRKV52zmPPRKnWCJMJqjlh4vn4ToQLHO6MVZ28Jk9esK5rYwgBlYLkuU+qAiqWextORUquikvdkAb78eNHm0pMki1RJ8fJ90fHwUY75RpQRpWSHp9sJjHJW+43na0EiDsBlaVnRz4OJ3faMuX1oXwqJdHUtR3fMVstZvKggHp0+k7yGjFAGXt8DbYt2cRI5ggjZFIHq8kG5pUlUh5L4/SdooFqe3zGRQzIJBma20FfTY0u/CIM+uOXIgicGGFIh0UIvqwGK1QLFHOliEvxeZQIdJKx3fT5ijyvv8vyKEcQk7lOqNNhzpPrDaKAaqEyTm3ZTV9eoITkRkI/skGa5TvGMbvRTrl+A1sYQUwfO+0vMRshpBD3a/5fAiyPk/E6i+/rDRN0yzNaoVqVMi634m/SW3BI6F6nGZRAgIuCiWO/AvcRXJ13GQSUz/ThS5Hh0pavZ1DPs2RB/CbH8Ar5eFNV1YfYDA0GqoXKGEEXf4oJ7o6eQ2xe9+sTlAB1Ijv5OtwS4+S5kMePBcra65PpGGRCdtENydB+zXQlEFgnUb26JD5Ux0G3DstIayC2sUM1HSghdxaY6Dh5rIZ3eMX1vFEKJTeu6/paKfXW9CCBilXHDDruaZkSwMxRF54jbAf5TfobJQGq9aeMUXT+Jk7g3FMxlqm6/J4qU1I8MAWN1fneLiVQ+FM46YQUeknmMe1Q+aok7d8DYfrVziQIioZPbvI00wdUrDo2DggJVGL+9oHktPDod9N9Jo8yJYOJ5ydTKA0qFAql6o33cc3uqE8Hkdw5AiYUCSccqJKk5EC1/lQwVDjqa555maSWIm5Cg2VIBag8ypQcpkkUKlSp6L7y4nwSYGP8b0/jSoBhL3ymgDDNJDBNClSIUtGKxGn0DAOMK+kNfFvm9wf4p5PBNDlQIVBxjRSGzFLYnfXwFkCjlFkDAQPyk8I0C1AaVMSpjCEFriFWJbsN41fR0vbkLgExcTRAyszjNuB4v4ydPRBbB5M45aZM1HXtjFPxHd0EBkh37Luu5voB5ZQ0NOAqyNmAapUKqNgvgZ1drElaHhcg4wRD9/RQArLFN/8OVPIkEfDQ8p8VKMlUXdfWacRyDa1QJs8j5ZzksOWeIC4B5UFYgA0sKI8AXzNq+m4oNNkolJ6Ruq7xp9g3wRhVl2spSDmdHaWiIC0rM1KUR3b3IKwiW1FGNCxmWeIvJQtYhhbMIgqlKRUmEGfd64EzbANYFPAWwOI95XwVGhANKdD0f2OLgtBVKqGghF63KFAaWDhJ+FbG4Rr9ZXSwcNw58n1NplBX5EiQCAkAEkAtlrIAqnXYMX1A5VUrrgcsNpPAp6DgAYsWHOBXLFbYtgfjL8r7oEw0kMvLy1BF4raLqpL+XtkApakVQAGW07fSfawvX740FUJCtaiM3ONYQERv9ubmpvmkIYjiRoxt4iuhSj9yaSXZAdWqFaaPnuBViBnkO1JBwIXZELjOz8+bFp+DI4/6kDeBSM8jMEWoK+btY1VVzJTNKmUJlKZWqBRTi6MCUaaKAyjAOjs7m21vKcwxP7e3tw1I5GsERFIsSDFTdUdPhpuCxKyBGguWbhalUkW9+JsoF7Cdnp42CsFPhMlpgEEdgeXv37/NpwAtz+c5AvOIDgQgsVlq1MLLKaBx3bMIoDpgYQZRLG+P0PbiQECl393dHYDQQet+T4fAd50ACaCAGgOnIb+NaaMPkjtIkveigNLAAiagAq4g5z20pYriyPWiPPL/k5OTI38sVtEC80FAEpBYcJmlabO9R5FA6S/TRtwBi97hYNUKrOgpLwMcuv8427NHuFO9WPFAdeACqvOC4BKIbpYOSO5AeUqgVS4AO8P/TlVgCe5DTOO2NWfFKtFqTV5oBdd1DVQMSJ+2n9bJfqH3DLgOYPi54zOnAGRA3gddsiqTF1sCrYrhd4mCAZv4YXy6oAMUcZj5BBoSCsThOqtTn5Dy3TRQIQW0XxNXAv8D0UFphpCivXAAAAAASUVORK5CYII=";
        imageButton.setImageDrawable(new Base64Image(bitmap).toDrawable(context));
        int closebtnSpace = ViewUtils.dpToPx(getResources(), 10);
        int closebtnSize = getCloseButtonSize(context);
        // The hit area is 10 dp larger than the icon, so a 40 dp icon gets a 50 dp square, and the
        // right margin is also 10 dp.
        FrameLayout.LayoutParams closePramas = new FrameLayout.LayoutParams(closebtnSize + closebtnSpace, closebtnSize + closebtnSpace);
        closePramas.gravity = Gravity.RIGHT;
        closePramas.setMargins(0, 0, closebtnSpace, 0);
        imageButton.setLayoutParams(closePramas);
        closeButton = imageButton;
        frameLayout.addView(imageButton);
        setGravity(Gravity.CENTER);
        addView(frameLayout);
    }

    private TextView createTitleView(Context context, String title) {
        TextView titleView = new TextView(context);
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTitleTextSize());
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(title);
        titleView.setBackgroundColor(Color.TRANSPARENT);
        titleView.setTextColor(Color.BLACK);
        return titleView;
    }

    /**
     * This and the helpers below read the orientation only while buildLayout runs. Rotating later
     * does not resize views that are already built.
     */
    private float getTitleTextSize() {
        if (isLandscape()) {
            return 13f;
        }
        return 18f;
    }

    /**
     * The value is in dp and is converted where it is used. The pager is inset 30 dp per side in
     * landscape and 60 dp in portrait.
     */
    private int getPagerMargin() {
        if (isLandscape()) {
            return 30;
        }
        return 60;
    }

    private int getPageHeight() {
        if (isLandscape()) {
            return 150;
        }
        return 200;
    }

    private int getPageControlMargin() {
        if (isLandscape()) {
            return 5;
        }
        return 25;
    }

    private int getPageControlCircleMargin() {
        if (isLandscape())
            return 5;
        return 15;
    }

    private static int getCloseButtonSize(Context context) {
        return ViewUtils.dpToPx(context.getResources(), 40);
    }

    /**
     * Dropping the listener first makes any click that arrives after closing do nothing. A second
     * call finds no parent and only clears the already null listener.
     */
    public void close() {
        listener = null;
        if (this.getParent() != null && this.getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * position is the leftmost visible page. The indicator therefore moves back as soon as a
         * backward drag starts, but moves forward only once the next page fully settles at offset
         * 0.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            pageIndicator.setCurrent(position);
        }

        @Override
        public void onPageSelected(int position) {}

        @Override
        public void onPageScrollStateChanged(int state) {}
    }

    /**
     * This only forwards the click. Removing the view is up to the listener, for example by
     * calling close().
     */
    class CloseClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if(listener != null) {
                listener.closeFloatingView();
            }
        }
    }

    class SignInClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if(listener != null) {
                listener.destroy();
            }
        }
    }
}
