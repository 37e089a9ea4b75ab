/*
 * Builds, entirely in code, a dimmed full-screen overlay holding a tutorial card. The card has two
 * title lines from AppConfig, a four-page image pager with a dot indicator and an optional sign-in
 * button, and a close button overlaps its top-right corner. The constructor stores the listener
 * and then calls buildLayout, which reads isLandscape and the screen size to pick sizes and
 * margins. Swiping the pager moves the indicator through PageChangeListener, while the close and
 * sign-in buttons forward clicks to the FloatingViewListener. close() clears that listener before
 * detaching the view, so late clicks are dropped.
 */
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

public class TutorialView extends BaseAdView {
    private ViewPager pager;
    private PageIndicator pageIndicator;
    private ImageButton closeButton;
    /**
     * Stays null when the app code is an Ichiba app, because buildLayout then skips creating the
     * button.
     */
    private Button signInButton;
    /**
     * Cleared by close(); both click listeners check it for null, so clicks after closing do
     * nothing.
     */
    private FloatingViewListener listener;

    public TutorialView(Context context, FloatingViewListener floatingViewListener) {
        super(context);
        listener = floatingViewListener;

        buildLayout(context);
    }

    /**
     * Assembles the view tree from the inside out. The vertical card is filled top to bottom, then
     * placed in a FrameLayout together with the close button, and that frame is added to this
     * view. Each call adds a new frame.
     */
    public void buildLayout(Context context) {
        // Being clickable makes this view consume touches on the dimmed backdrop, so they do not
        // reach views underneath.
        setClickable(true);
        // An alpha of 180 out of 255 gives a roughly 70% black scrim behind the card.
        setBackgroundColor(Color.argb(180, 0, 0, 0));
        FrameLayout frameLayout = new FrameLayout(context);
        LinearLayout.LayoutParams paramFrame = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        frameLayout.setLayoutParams(paramFrame);
        // Width is a fraction of the shorter screen side
        float widthRatio = ViewUtils.isTablet(context) ? 0.5f : 0.9f;
        // For example, a 1080x1920 px phone gives 1080 * 0.9 = 972 px, and a tablet with a 1600 px
        // short side gives 800 px. The params object is already attached, so changing its width
        // here still takes effect.
        paramFrame.width = (int) ((screenWidth > screenHeight ? screenHeight : screenWidth) * widthRatio);
        frameLayout.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout linearLayout = new LinearLayout(context);
        FrameLayout.LayoutParams paramLayout = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramLayout.gravity = Gravity.TOP;
        int padd = ViewUtils.dpToPx(getResources(), 26);
        // The top margin is half the close button size, so the button at the frame's top edge
        // hangs half above the card and half over it.
        paramLayout.setMargins(padd, getCloseButtonSize(context) / 2, padd, 0);
        linearLayout.setLayoutParams(paramLayout);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable cardBackground = new GradientDrawable();
        cardBackground.setCornerRadius(10);
        // Light grey at 0xD2 of 0xFF alpha, about 82% opacity.
        cardBackground.setColor(Color.argb(0xD2, 0xD2, 0xD2, 0xD2));
        ViewUtils.setBackground(linearLayout, cardBackground);
        // Both title texts are read from AppConfig keys when the layout is built.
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
        LinearLayout.LayoutParams pagerParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Height is 200 dp in portrait and 150 dp in landscape, converted to pixels here. The side
        // margin from getPagerMargin is also in dp and is converted on the next line.
        pagerParam.height = ViewUtils.dpToPx(context.getResources(), getPageHeight());
        int pagePadd = ViewUtils.dpToPx(getResources(), getPagerMargin());
        pagerParam.setMargins(pagePadd, ViewUtils.dpToPx(getResources(), 20), pagePadd, 10);
        tutorialPager.setLayoutParams(pagerParam);
        tutorialPager.setAdapter(null);
        List<TutorialImage> tutorialImages = new ArrayList<>();
        tutorialImages.add(new TutorialImage(R.drawable.tutorial_1, context));
        tutorialImages.add(new TutorialImage(R.drawable.tutorial_2, context));
        tutorialImages.add(new TutorialImage(R.drawable.tutorial_3, context));
        tutorialImages.add(new TutorialImage(R.drawable.tutorial_4, context));
        // All four drawables are resolved through TutorialImage before the adapter is set.
        tutorialPager.setAdapter(new ImagePagerAdapter(context, tutorialImages));
        pager = tutorialPager;
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(10);
        gradientDrawable.setColor(Color.WHITE);
        // Gives the pager a white rounded background that contrasts with the grey card.
        ViewUtils.setBackground(pager, gradientDrawable);
        linearLayout.addView(pager);
        // Must match the number of images added to the adapter above, because the indicator is
        // given its count independently of the pager.
        int points = 4;
        PageIndicator pageIndicator = new PageIndicator(context, points, getPageControlCircleMargin());
        // The indicator has a fixed size of 60x20 dp, whatever the number of dots.
        LinearLayout.LayoutParams indicatorParam = new LinearLayout.LayoutParams(ViewUtils.dpToPx(context.getResources(), 60), ViewUtils.dpToPx(context.getResources(), 20));
        // The value from getPageControlMargin is used as a raw pixel margin, without the dp
        // conversion applied to the pager margins.
        indicatorParam.setMargins(0, getPageControlMargin(), 0, 0);
        indicatorParam.gravity = Gravity.CENTER;
        pageIndicator.setLayoutParams(indicatorParam);
        this.pageIndicator = pageIndicator;
        linearLayout.addView(pageIndicator);
        // The sign-in button is added only when AppInfo reports the current app code as not an
        // Ichiba app.
        if (!AppInfo.isIchibaApp(AppInfo.getInstance(getContext()).getAppCode())) {
            Button signInBtn = new Button(context);
            signInBtn.setText(AppConfig.getInstance().getValue("rewarduitutorialsignin"));
            // Shares the title text size, so the button text is 18 dp in portrait and 13 dp in
            // landscape.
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
        imageButton.setBackgroundColor(Color.TRANSPARENT);
        imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Close icon as a Base64-encoded PNG
        String bitmap = "iVBORw0KGgoAAAANSUhEUgAAAJQAAACUCAYAAAB1PADUAAAB70lEQVR42u3d0Y0CQQxEwQlt808KgsA7tO0qiQC2/aRD98GeAwAAAAAAAAAAAAAAAADEeJ7n88vHgvYsHUBUtiwfQVR2LB9ic1Q2fGmMjVHZ7+VBNkVlu0ujbIjKbpeHmRyVzf40zsSo7PXngSZFZauQkSYMZaewoTqPZaPQsToOZp/wwTqNZpsmo3UYzi7NhksezyYGtIUh84a0gUE9u6jyhhWTgT2rqPKGFpOoPJuo8oYXk6g8i6jyDiEmUZUdREyiKjuMmERVdiAxiarsUGISVdnBxCSqssOJSVRlBxSTqMoOKSZRjfi4vKjEJCoxiUpMiEpMohKTqMTE6qhcUFRiEpWYGByVS4lKTKISE4OjchFRiYm8qFxAUILCnzx8KUdMohKTqJgak6jEJCoxiYqFMYlKTKISk6hYGJOoxCQqMYmKhTGJSkyiEpMfHBOTn0RkSkyiEpOflabPwUQlJq/mEJOXB4lq4WFEJSYvYBSTV8SKauEBRCUmzyam/MFFZWjPKqb8gUVlWM8upvxBbWBIWxgwf0CbNBzPLoJaN5ptGoxmH0GtH8tGgWPZSVBGslXeSP4BLCjj2CxvnDOc3S4Oc5aw3YVRzjL2e3GQs5QNXxjjLGfHwiEOtqwaQUb2BAAAAAAAAAAAAAAAAICpvsyRv5a2IeVZAAAAAElFTkSuQmCC";
        // Base64Image turns the embedded string into a drawable for this context each time the
        // layout is built.
        imageButton.setImageDrawable(new Base64Image(bitmap).toDrawable(context));
        int closebtnSpace = ViewUtils.dpToPx(getResources(), 10);
        int closebtnSize = getCloseButtonSize(context);
        // The touch area is the icon size plus the 10 dp spacing, for example 40 + 10 = 50 dp
        // square. FIT_CENTER keeps the icon inside that area.
        FrameLayout.LayoutParams closePramas = new FrameLayout.LayoutParams(closebtnSize + closebtnSpace, closebtnSize + closebtnSpace);
        // Right gravity with the default top placement puts the button at the frame's top-right,
        // inset 10 dp. Because the card is inset 26 dp, the 50 dp button overlaps the card's
        // corner.
        closePramas.gravity = Gravity.RIGHT;
        closePramas.setMargins(0, 0, closebtnSpace, 0);
        imageButton.setLayoutParams(closePramas);
        closeButton = imageButton;
        frameLayout.addView(imageButton);
        // Centers the frame within this full-screen view.
        setGravity(Gravity.CENTER);
        addView(frameLayout);
    }

    /**
     * Gives both title lines the same style: bold, centered, black text on a transparent
     * background.
     */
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
     * This and the other size helpers return a smaller value in landscape. They are read only
     * while buildLayout runs, so the sizes are fixed at construction.
     */
    private float getTitleTextSize() {
        if (isLandscape()) {
            return 13f;
        }
        return 18f;
    }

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

    /**
     * Passed to PageIndicator without unit conversion: 5 in landscape, 15 in portrait.
     */
    private int getPageControlCircleMargin() {
        if (isLandscape())
            return 5;
        return 15;
    }

    /**
     * Used for both the card's top offset and the button's size, which keeps the two in step.
     */
    private static int getCloseButtonSize(Context context) {
        return ViewUtils.dpToPx(context.getResources(), 40);
    }

    /**
     * Nulling the listener first means any click delivered during or after removal is ignored. The
     * view is removed only when its parent is a ViewGroup, and a view with no parent is left as it
     * is.
     */
    public void close() {
        listener = null;
        if (this.getParent() != null && this.getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the leftmost visible page. Dragging forward from page 0 keeps the
            // indicator on 0 until page 1 fully arrives, while dragging back from page 2 reports 1
            // at once.
            pageIndicator.setCurrent(position);
        }

        @Override
        public void onPageSelected(int position) {}

        @Override
        public void onPageScrollStateChanged(int state) {}
    }

    class CloseClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // listener is null after close(), so this guard drops close clicks that arrive later.
            if(listener != null) {
                listener.closeFloatingView();
            }
        }
    }

    class SignInClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Uses the same null guard as the close listener, so sign-in clicks after close() are
            // dropped.
            if(listener != null) {
                listener.onSignInClick();
            }
        }
    }
}
