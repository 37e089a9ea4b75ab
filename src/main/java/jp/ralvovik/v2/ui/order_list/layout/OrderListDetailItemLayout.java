/*
 * One row of an order detail screen, showing a label and a value on the left and, optionally, on
 * the right. The constructor inflates dealing_history_detail_item_view, styles the four texts and
 * both column backgrounds through the ThemeManager, and applies a padding of 10 pixels. setData
 * then fills the texts and may enlarge the top padding.
 */
package jp.ralvovik.v2.ui.order_list.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

import jp.co.jfx.matrixtrader.R;
import jp.ralvovik.v2.theme.ThemeManager;
import jp.ralvovik.v2.ui.order.confirm.OrderConfirmDataInfo;

/**
 * The only constructor needs a ThemeManager, so the view cannot be inflated from XML; the
 * annotation silences the lint check for that.
 */
@SuppressLint("ViewConstructor")
public class OrderListDetailItemLayout extends LinearLayout {

    private View mRightContentView;
    private View mLeftContentView;
    private TextView mLeftTextValue;
    private TextView mLeftTextLabel;
    private TextView mRightTextValue;
    private TextView mRightTextLabel;
    private OrderConfirmDataInfo mItemInfo;
    
	private static final int DEFAULT_PADDING = 10;

    public OrderListDetailItemLayout(
    		Context context, ThemeManager themeManager) {
        super(context);
        
        // アウターレイアウトの読込
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.dealing_history_detail_item_view, this, true);

        mRightContentView = findViewById(R.id.order_confirm_right_content);
        mLeftContentView = findViewById(R.id.order_confirm_left_content);
        mLeftTextLabel = findViewById(R.id.order_confirm_left_content_label);
        mLeftTextValue = findViewById(R.id.order_confirm_left_content_value);
        mRightTextLabel = findViewById(R.id.order_confirm_right_content_label);
        mRightTextValue = findViewById(R.id.order_confirm_right_content_value);
        
        themeManager.formatTextLabel(mLeftTextLabel);
        themeManager.formatTextLabel(mLeftTextValue);
        themeManager.formatTextLabel(mRightTextLabel);
        themeManager.formatTextLabel(mRightTextValue);
        
        for (View contentView : Arrays.asList(new View[] { mRightContentView, mLeftContentView })) {
        	ThemeManager.setBackground(contentView, themeManager.formatOrderRectBackground());
        }

		// 余白設定
		setPadding(DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING);
    }
    
    /**
     * A null info is stored but returns early, leaving the texts and padding from the previous
     * call. The top padding adds the info's own padding to the default: a getPadding of 5 gives a
     * top of 15 and 10 on the other sides.
     */
    public void setData(OrderConfirmDataInfo itemInfo) {
    	mItemInfo = itemInfo;
    	
    	if (mItemInfo == null)
    		return;
    	
    	// 余白の調整
    	setPadding(DEFAULT_PADDING, DEFAULT_PADDING + mItemInfo.getPadding(), DEFAULT_PADDING, DEFAULT_PADDING);
    	
    	// 左側のデータをセット
    	mLeftTextLabel.setText(mItemInfo.getLeftContentLabel());
    	mLeftTextValue.setText(mItemInfo.getLeftContentValue());
    	
    	// 右側のデータをセット
    	if(!mItemInfo.isIsShowRightContent()){
    		// GONE takes the right column out of the layout; its old texts are not cleared, only
    		// hidden.
    		mRightContentView.setVisibility(View.GONE);
    	}else{
    		mRightContentView.setVisibility(View.VISIBLE);
    		mRightTextLabel.setText(mItemInfo.getRightContentLabel());
        	mRightTextValue.setText(mItemInfo.getRightContentValue());
    	}
    }
    
}
