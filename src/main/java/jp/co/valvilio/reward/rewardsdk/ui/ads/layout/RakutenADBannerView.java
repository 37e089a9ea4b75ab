/*
 * Shows a banner ad in a WebView sized from an RAdSize, which comes from the adSize XML attribute
 * or from setSize. The constructors read attributes first and then call setUp. setUp clears the
 * view and, only when a size is known, builds a new web view at that size. Calling setSize later
 * stores the size, mirrors its API value into the inherited adSize field, and rebuilds the view.
 */
package jp.co.valvilio.reward.rewardsdk.ui.ads.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.LinearLayout;

import jp.co.valvilio.reward.rewardsdk.R;
import jp.co.valvilio.reward.rewardsdk.ui.ViewUtils;
import jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2.RAdSize;
import jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2.RakutenAdCommonView;

public class RakutenADBannerView extends RakutenAdCommonView {
    /**
     * Stays null until the adSize attribute or setSize supplies a value; while null, setUp adds no
     * web view and the banner is an empty white box.
     */
    private RAdSize size = null;

    public RakutenADBannerView(Context context) {
        super(context);
        setUp();
    }

    public RakutenADBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be read before setUp so that size and useAppContext are already set when
        // the web view is built.
        applyAttributes(attrs);
        setUp();
    }

    public RakutenADBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
        setUp();
    }


    /**
     * Creates the view; when appContext is set, the web view is built on the application context.
     */
    public RakutenADBannerView(Context context, boolean appContext) {
        super(context);
        // The appContext flag is kept in useAppContext; setUp reads it to pick the web view's
        // context.
        useAppContext = appContext;
        setUp();
    }

    /**
     * Apply Attributes
     */
    private void applyAttributes(AttributeSet attrs) {
        TypedArray attributesArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.RakutenAdCommonView);

        String adSize = attributesArray.getString(R.styleable.RakutenAdCommonView_adSize);
        if (adSize != null) {
            // The parsed size is kept both as an RAdSize for layout and, through toAPI, in the
            // inherited adSize field.
            size = RAdSize.fromValue(adSize);
            this.adSize = size.toAPI();
        }
        //Read the attribute for UI APP context
        useAppContext = attributesArray.getBoolean(R.styleable.RakutenAdCommonView_uiappcontext, false);
        // The TypedArray is recycled only after both attributes have been read.
        attributesArray.recycle();
    }

    /**
     * Set up view
     */
    @Override
    public final void setUp() {
        this.setBackgroundColor(Color.WHITE);
        // Clearing the children first means repeated calls, such as from setSize, replace the old
        // web view instead of stacking a second one.
        this.removeAllViews();

        if (size != null) {
            webView = new WebView(useAppContext ? getContext().getApplicationContext() : getContext());
            LinearLayout.LayoutParams webParam = new LinearLayout.LayoutParams(
                    ViewUtils.dpToPx(getResources(), size.getW()),
                    ViewUtils.dpToPx(getResources(), size.getH()));
            webView.setLayoutParams(webParam);
            // Runs after webView is assigned and before it is added to this layout.
            setupWebView(getContext());
            webView.setBackgroundColor(Color.WHITE);
            this.addView(webView);
        }
    }

    /**
     * Get size
     *
     * @return size
     */
    public RAdSize getSize() {
        return size;
    }

    /**
     * Set size
     */
    public void setSize(RAdSize size) {
        this.size = size;
        // size must be non-null here because toAPI is called on it before setUp rebuilds the view.
        adSize = size.toAPI();
        setUp();
    }

}
