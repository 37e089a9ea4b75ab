package jp.co.valvilio.reward.rewardsdk.ui.pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pager adapter showing one image per page
 */
public class ImagePagerAdapter extends PagerAdapter {

    /**
     * Context for image pager adapter
     */
    private Context context;

    /**
     * List of tutorial images
     */
    private List<TutorialImage> items;

    /**
     * Constructor of image pager adapter
     * @param context Context
     * @param items List of tutorial images
     */
    public ImagePagerAdapter(Context context, List<TutorialImage> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Destroy object for container
     * @param container ViewGroup
     * @param position Position
     * @param object Object
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Get number of items in pager adapter
     * @return Number of items in pager adapter
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Instantiate and return object for container
     * @param container Container
     * @param position Position of the object
     * @return Returns instantiated object
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout layout = new LinearLayout(this.context);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView imageView = new ImageView(this.context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageDrawable(this.items.get(position).getDrawable());

        layout.addView(imageView);

        container.addView(layout);
        return layout;
    }

    /**
     * Check if parameters are for the same object
     * @param view View to compare
     * @param object The object to compare
     * @return Returns true if they are referencing the same object, otherwise false.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
