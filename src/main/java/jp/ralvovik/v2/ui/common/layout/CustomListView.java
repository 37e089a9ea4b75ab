/*
 * ListView subclass that adds nothing; its two constructors serve creation from code and inflation
 * from XML layouts.
 */
package jp.ralvovik.v2.ui.common.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The app's list view.
 */
public class CustomListView extends ListView {

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
