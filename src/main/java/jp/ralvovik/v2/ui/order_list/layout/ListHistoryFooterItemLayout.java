/*
 * Footer row for the history list: each constructor inflates list_history_footer_item into this
 * layout, and getTextView looks up its R.id.tv child on each call.
 */
package jp.ralvovik.v2.ui.order_list.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.jfx.matrixtrader.R;

public class ListHistoryFooterItemLayout extends LinearLayout{
	
	private Context mContext = null;
	
	public ListHistoryFooterItemLayout(Context context) {
		super(context);
		mContext = context;
		setupView();
	}
	
    public ListHistoryFooterItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setupView();
    }
    
    public TextView getTextView() {
    	return findViewById(R.id.tv);
    }

	/**
	 * Attaches the inflated views to this layout, so mContext must be set before it runs.
	 */
	public void setupView(){
		LayoutInflater inflater = LayoutInflater.from(mContext);
		inflater.inflate(R.layout.list_history_footer_item, this, true);
	}
	
}
