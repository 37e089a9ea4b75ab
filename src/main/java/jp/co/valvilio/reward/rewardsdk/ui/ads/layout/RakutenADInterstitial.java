/*
 * Shows a full-screen interstitial ad as an overlay. setUp builds a grey translucent backdrop
 * holding a close button above a fixed-size, scrolling WebView. loadAd runs only on a supported
 * Android version and with an Activity context that is valid and running; it stores that activity
 * and requests ad info, and otherwise it reports failure or does nothing. When the ad arrives,
 * notifyAdReceived attaches this view to the stored activity's decor view, and close detaches it
 * from whatever parent holds it. loadAd must succeed before an ad can be shown, because
 * notifyAdReceived attaches nothing while activity is null.
 */
package jp.co.valvilio.reward.rewardsdk.ui.ads.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.lang.ref.WeakReference;

import jp.co.valvilio.reward.rewardsdk.util.AndroidVersionCheck;
import jp.co.valvilio.reward.rewardsdk.ui.Base64Image;
import jp.co.valvilio.reward.rewardsdk.ui.ViewUtils;
import jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2.RAdSize;
import jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2.RakutenAdCommonView;
import jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2.RakutenAdViewListener;

public class RakutenADInterstitial extends RakutenAdCommonView {
    /**
     * Holds the web view so tall ad content can scroll inside the fixed 300 by 400 dp box.
     */
    private ScrollView scrollView;
    /**
     * Set only by loadAd, and only when its checks pass; while null, notifyAdReceived never
     * attaches the overlay.
     */
    private Activity activity;

    public RakutenADInterstitial(Context context) {
        super(context);
        setUp();
    }

    public RakutenADInterstitial(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public RakutenADInterstitial(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp();
    }

    /**
     * Reads the platform's status_bar_height dimension, falling back to 10 dp when the resource id
     * is missing or the size it gives is zero or less.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        if (result <= 0) {
            result = ViewUtils.dpToPx(getResources(), 10);
        }
        return result;
    }

    /**
     * Wired to the close button in setUp; a tap removes the overlay through close.
     */
    class CloseButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            close();
        }
    }

    /**
     * Adds this view on top of the activity's window.
     */
    @Override
    public final void notifyAdReceived() {
        // The parent's handling runs first, and only then is the overlay attached.
        super.notifyAdReceived();

        // The overlay is added to the decor view with MATCH_PARENT in both directions so the
        // backdrop covers the whole window.
        LinearLayout.LayoutParams locp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        locp.setMargins(0, 0, 0, 0);

        // The overlay is attached only if loadAd stored an activity that is still valid and
        // running; otherwise the ad is received but never shown. A later page finishing inside the
        // ad leaves the attached overlay as it is.
        if (activity != null && getParent() == null && ViewUtils.isActivityValid(activity) && ViewUtils.isActivityRunning(activity)) {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(this, locp);
        }
    }

    @Override
    public final void setUp() {
        // The ad request size is always full screen, whatever the constructor received; none of
        // the constructors read attributes.
        adSize = RAdSize.FULLSCREEN.toAPI();
        setPadding(0, 0, 0, 0);
        // Alpha 204 out of 255 makes the grey backdrop about 80 percent opaque, so the activity
        // stays faintly visible.
        setBackgroundColor(Color.argb(204, 124, 124, 124));
        OrientationEventListener orientationEventListener = new OrientationEventListener(getContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation != 0) {
                    close();
                }
            }
        };

        // Builds this hierarchy: a centring RelativeLayout holding a vertical LinearLayout, with a
        // button row on top and the content row below it, and the scroll view with the web view
        // inside the content row.
        RelativeLayout rr = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams rrlpp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rr.setGravity(Gravity.CENTER);
        rr.setLayoutParams(rrlpp);

        LinearLayout ll = new LinearLayout(getContext());
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);
        ll.setLayoutParams(llp);


        LinearLayout btnLayout = new LinearLayout(getContext());

        // The button row is a fixed 75 dp tall and fills the width.
        llp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewUtils.dpToPx(getResources(), 75));
        llp.weight = 1;
        btnLayout.setLayoutParams(llp);
        btnLayout.setGravity(Gravity.CENTER);


        ImageButton btn = new ImageButton(getContext());
        llp = new LinearLayout.LayoutParams(
                ViewUtils.dpToPx(getResources(), 30),
                ViewUtils.dpToPx(getResources(), 30));

        // The 30 dp button gets a 270 dp left margin, giving a 300 dp span (270 + 30). The centred
        // row therefore puts the button at the right edge of the centred 300 dp content box.
        llp.setMargins(ViewUtils.dpToPx(getResources(), 270), 0, 0, 0);
        btn.setPadding(0, 0, 0, 0);

        btn.setOnClickListener(new CloseButtonClickListener());
        // The close icon is decoded from an embedded Base64 image.
        btn.setImageDrawable(new Base64Image("iVBORw0KGgoAAAANSUhEUgAAAFoAAABaCAYAAAA4qEECAAAIv0lEQVR4Xu2dUXLUOBCG3R5IXsMj46GKnGDDCUhOkOQEkBNATsDmBIETkD0BwwlgT7CzJ0i2GA+PO68xGYvqKXnLo1FLLVmWnCyuShWFPbb0ufWr1W5JkP06ohCAKE/59ZDsF+hIRjBo0N+/f39+d3f3HFmMRqMDIcRemwsAzFar1RL/79mzZ18jMfN6zGBAz+fzgzzPD4UQv2VZdiD/XCu1RPh1Xc/yPP8T//306dMb15v0cX1S0IvF4kQIcZxl2UmWZRvWGrCyMyEEWvsfk8lkFvC+TreKDhotFwDe9AyXgnADAB9ub2+v9vf315IT64gG+tu3b4ej0eidEOIwVuUMz0HI0zzPL2JJS++gPQFjE8e/f+q6XndyALBsN/3r6+u9R48eoZbjuef4l2VZo+/rDpR5XFVVdd63hfcGGj2Guq4vpUTY6nwjhJgKIT6H8B7w2avV6hAAXjIlCi38Q1EUv9sK6nu+F9CLxeKtEOKdpYNbCiGuYnRSstN9xXjp2HGe9dFpBgWNzXl3d/eTRYfRei8mkwlCjnpIS38DAK8tRnAR2rqDgUYtzvP8k6ECyQCrbxMN4vHjx+8A4C31pgHg6+3t7Wko7Q4Cej6fvwaAj0She9c/32aBFi6E+GhogcGkpDPo+Xx+SVkGWgUAnMVyoXyBSw1HQ9ENmrAvOeqq251Al2WJhUO90x3Bdc4XJOd30ktC6Vu7jMrRGbY3aANkjDecjcfjKaeCQ7vGVK8ulu0FuixL9DfRfQv+5ocA3tDneFu2M2hDIWZVVR2F6qVTAzfBrqpq37WeTqBlQOgvDYQHBbmpn8moiqJ44WIMbNDoe+7s7CBkNY6wzPP8xdA9Cxco7Wsp2EKI95PJ5Jx7XzbosiyxR8a4cfvw1ixuAYdwHdUnAcApt9NngZZ+JoLeOGRcIPpQOgV8ytC4em0FLSXjWnXmXZtOCjghn2mQzquiKM5sz7KCJkZ+M9fOoN3BpAgotUHI4Ncht9k3v5XxnC8q1Lquj2zhXSNoOVpCa1Yl44XPkLQ1GGBZgc1KfM5Ly0RY+FUdQ6JO0qczPAw1jMfjI1N5jKB1oyRfydDcKzrsNuQGiitsSkptVk2CJqx5yRX/9ts1DGujwdZB9oWtc/lsVk2CJuA4B4osIVSsa++wTZAl7GVRFE9cpKgsS5TUjTGFyaq1oGXB/lV9Zh9rxntYony9wuZA9gkWEQZEGo0WtPzmhx9W24ezNTPlo7ksuGX3BbkpsM6qq6p6oouDaEGXZYlD7Y24bJ7n+12H2TEtu2/IsqVuRTEB4Hw8Hr9XZWgLNNEJTouiOHXRMOraGLBjQMb6Eay0Y4wt0DrZcHWBbC+kT9ixILfkYysGpJMPHegv6sdKSndsQE3n+4AdGzLWT9cp6gxzC3RZlkIBFEw2VPAhYaeAbJCPrY59A7RuLE+JexdrDu2NpILckg/VebgpimK/Xc8N0Dp9tg0tQwDvYtmpIUv52Eq5UOV2A7SuwkVRWCN8qWAPATKl06qBqhatdoTe4VAf+C6WPRTIWE+O5KoWjcPudrZObx1hFz8b85l3dnbWoU7iPtE/sWmciI2RtApa9Tg6Dbt9rFqOuEwZUHgJ5vNRc16iQ5ZlVtlteB6DBM2ErXuPSSBjQRaLxYbsqmHT/0DrdCb0iNDVwhma3b5lMsidQcdw7WzwmbCTQn4QoKlPR7FGrzZDaM53ko7UFs1w4docgsezuZA7W3RKjXaE3DBJBptt0YSLksS984ScFPa9A82AjD40TvJU8wCTykhZlsbB3qBGhhzIzYdUhjcSVUacRoY283fpHFyvdYHc3HsosHV542p4eRDROx/IQ4Kt+8pijN7p8oCFEF55dlyL7gJ5KLB1+XjGeDQn3McFyLkuBOQhwNakZ5i/sBAuXi+h0pCQU8ImsrrM3wwlaPX7l3Nems2a+4CcCnaXr+C67Bv2XI2UkFPA1k250GV1bX0PJKa4BfFJ+7Rk9QXHcP0I2eBlKkn52EpJ7ZpEExNyLMsm8qR5uXcStG4KsnfcIwXkGLB12aRUMqg2lYBI3ttyWWx6jOdTQu4TNjFxiPTQnDL+fcKm1BxFCSHalxGLZjunVajhCqyPaYInCZp4Y15zWIjs+GiQLZbtPI+dMB5jizdmIeneWpZlXlqtwI4OmYDtDJlyFmyt3QiamsDom/0vYV/6zBnh9Afca6SMHPgse0HMC7f2X9a8Op222aZ6cSt8366jltHgfFu1gpYeCA7L1cwgLwm5b3Cb8hq8J1YsyAoaH0TM0so4b/K+gmWONNlrlbBAS9hbUy4wB+4hL4rSwDYsjsKeS84GbZAQr577vli6YRzAkoymnmzQ0qpxBfOtBVJwCWKfHnzosGXnh+nBav/kXF8n0Ca9fmiwDZC9xgDOoKXDTuUvO7/pIVp14+/rcrB9HQAv0BbYuKruqc/CKUOATnlYWDbb6M9Ufm/QFtjYvM5dV3dJCVr6ydhStRlQXSCvA05dK2eJik2rqjpzXfWwa5lcfy9DDQhZuzdAV8hBQONNTEsbo689VOtGK7Ys2O3V8eledGeLVpx6XONDO4kH4yOr1erCtpqWqzX6Xs/YhwB3JzrtunSGlx9tq5R0ibAJUtPSMDieDLi04BMAwJWCyS1EcIGuHz9+XISUvGAW3Q6+2NbPl9dG2+UHDSDLsleMTRR6W/s6OOgGuOxgUEpI6261kCkA4CZi01BNFZ8PAMcAgF6EdQOcPqy4rQC9gVa029hUFUnC3dpwV6G/m2307u7uZlQzbrbia3YWyvMcFw5kbxOFUlbXNbqivW5Y1jvoDsBtXUKn87H7imigGyoOu/x0Akn8eL2b0Wg0+hBKoriFjA66KZjcAwX189ilqXMr1rpuvdMbAHx2XfTV41nkT5KBbpcI3a7d3d3Duq5fumqspmZrjcfOFXeO61t7uS9jEKB1hW06udFotCeEMHouzVZ8QxkM9Toy5L7Z/+t1g7Xoh/ZCfgK/SizEOVEzxwAAAABJRU5ErkJggg==")
                .toDrawable(getContext()));
        // FIT_XY stretches the icon to exactly 30 by 30 dp on a transparent background.
        btn.setScaleType(ImageView.ScaleType.FIT_XY);
        btn.setBackgroundColor(Color.TRANSPARENT);
        btn.setLayoutParams(llp);
        btnLayout.addView(btn);
        ll.addView(btnLayout);


        LinearLayout contentLayout = new LinearLayout(getContext());


        llp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        llp.weight = 1;
        llp.setMargins(0, 0, 0, 0);
        // The bottom padding is 75 dp minus the status bar height, which offsets the 75 dp button
        // row above. For example, if 75 dp is 150 px and the status bar is 48 px, the padding is
        // 102 px.
        contentLayout.setPadding(0, 0, 0, ViewUtils.dpToPx(getResources(), 75) - getStatusBarHeight());
        contentLayout.setLayoutParams(llp);
        contentLayout.setGravity(Gravity.CENTER);

        scrollView = new ScrollView(getContext());
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setVerticalScrollBarEnabled(false);

        // Unlike the banner, this web view always uses the view's own context.
        webView = new WebView(getContext());
        setupWebView(getContext());
        webView.setBackgroundColor(Color.WHITE);
        scrollView.addView(webView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.setBackgroundColor(Color.WHITE);


        // The content box is fixed at 300 by 400 dp and centred in its row.
        llp = new LinearLayout.LayoutParams(
                ViewUtils.dpToPx(getResources(), 300),
                ViewUtils.dpToPx(getResources(), 400));
        llp.gravity = Gravity.CENTER;
        scrollView.setLayoutParams(llp);

        contentLayout.addView(scrollView);
        ll.addView(contentLayout);

        rr.addView(ll);
        addView(rr);
    }

    /**
     * Close
     */
    public void close() {
        // Does nothing when the view is not attached, so calling it twice is harmless.
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) getParent();
            vg.removeView(this);
        }
    }

    /**
     * Load ad
     *
     */
    public void loadAd() {
        // On unsupported Android versions no request is made, and the listener is told of the
        // failure instead.
        if(!AndroidVersionCheck.isUnsupported()) {
            // With a non-Activity context, or an activity that is no longer valid or running,
            // loadAd returns silently: there is no request and no listener callback.
            if (getContext() instanceof Activity) {
                Activity act = (Activity) getContext();
                if (act != null &&
                        ViewUtils.isActivityValid(act) &&
                        ViewUtils.isActivityRunning(act)) {
                    // The activity is stored before requestAdInfo so notifyAdReceived can find it
                    // when the ad arrives.
                    this.activity = new WeakReference<Activity>(act).get();
                    requestAdInfo();
                }
            }
        }else{
            Log.i("Reward Ad SDK","Not Support");
            //Load ad failed
            RakutenAdViewListener listener = this.listener;
            if (listener != null) {
                listener.didFailedToReceiveAd("Not Support", 1007);
            }
        }

    }

}
