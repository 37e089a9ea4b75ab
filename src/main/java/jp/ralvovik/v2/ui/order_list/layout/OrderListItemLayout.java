/*
 * Row view for one order in the order list, built by OrderListAdapter.getView and filled by
 * setOrder. The constructor casts the context to MainActivity and then runs setupView, which takes
 * the ThemeManager from it and inflates order_history_item, so both fields exist before any order
 * is bound. setOrder sets the currency flags and name, the received date, the order division, the
 * buy/sell label, the straddle text, a rate text that depends on the order type, and the quantity.
 */
package jp.ralvovik.v2.ui.order_list.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.jfx.matrixtrader.R;
import jp.ralvovik.marketcondition.OrderMessages;
import jp.ralvovik.marketcondition.TradeTypes;
import jp.ralvovik.v2.MainActivity;
import jp.ralvovik.v2.theme.ThemeManager;

public class OrderListItemLayout extends LinearLayout {

    private Context mContext;
    private TextView mCurrencyPair;
	private TextView mOrderDatetime;
    private ImageView mFlagLeft;
    private ImageView mFlagRight;
    private TextView mTvType;
    private TextView mBuySell;
    private TextView mLotNumber;
    private TextView mExecutionCondition;
    private TextView mCrossOrder;
	private MainActivity mainActivity;
	private ThemeManager mThemeManager;

    public OrderListItemLayout(Context context) {
		super(context);
        mContext = context;
		// Any context other than a MainActivity throws ClassCastException here.
		mainActivity = (MainActivity) mContext;
		setupView();
    }
    
    public void setOrder(OrderMessages.Order order) {
    	
    	// A null order leaves the previous content in place.
    	if (order == null) {
    		return;
    	}

		// 左フラッグ
		final Bitmap left = order.getSymbolCode().flags.left.toBitmap(mThemeManager);
		mFlagLeft.setImageBitmap(left);

		// 右フラッグ
		final Bitmap right = order.getSymbolCode().flags.right.toBitmap(mThemeManager);
		mFlagRight.setImageBitmap(right);

        // 通貨ペア
    	mCurrencyPair.setText(order.getSymbolCode().name);
    	
		// 発注日時
		TradeTypes.ReceivedDate date = order.getOrderReceivedDate();
		mOrderDatetime.setText(date != null ? date.format() : "-");
		
		mTvType.setText(order.getOrderDiv().text);
		
		// Only BUY and SELL get a theme style; the label text is set for every value.
		if (order.getBuySellType() == TradeTypes.BuySellType.BUY) {
			mThemeManager.setupBuyLabel(mBuySell);
		} else if (order.getBuySellType() == TradeTypes.BuySellType.SELL) {
			mThemeManager.setupSellLabel(mBuySell);
		}
		mBuySell.setText(order.getBuySellType().label);
		
		mCrossOrder.setText(order.getStraddle().text);
		
		// Starts from the type description and a space; the trim at the end drops that space when
		// no rate is appended, and a type with no case here gets the description alone.
		StringBuilder sb = new StringBuilder();

		sb.append(TradeTypes.OrderType.describe(order));
		sb.append(" ");
		
		switch (order.getOrderType()) {
		case SASI:
			// When the sub-id flag is set, the execution price wins over the order price and no
			// pip spread is used; without the flag, a pip spread is shown followed by the suffix
			// pips.
			if (order.getOrderSubId().flag) {
				if (order.getExecPrice() != null) {
					sb.append(order.getExecPrice());
					break;
				} else if (order.getOrderPrice() != null) {
					sb.append(order.getOrderPrice());
				}
			} else if (order.getOrderPrice() != null) {
				sb.append(order.getOrderPrice());
			} else if (order.getPipSpread() != null) {
				sb.append(order.getPipSpread());
				sb.append("pips");
			}
			break;
		case CSASI:
		case TCSASI:
		case TRICSASI:
		case BACSASI:
			if (order.getTriggerPrice() != null) {
				sb.append(order.getTriggerPrice());
			} else if (order.getPipSpread() != null) {
				sb.append(order.getPipSpread());
				sb.append("pips");
			}
			break;
		// Trail types show only the adjusted price; when there is none, the text is the
		// description alone.
		case TRAIL:
		case TRITRAIL:
			if (order.getAdjPrice() != null) {
				sb.append(order.getAdjPrice());
			}
			break;
		case CPTRIGGER:
			if (order.getActivatePrice() != null) {
				sb.append(order.getActivatePrice());
			}
			break;
		case NARI:
		case TNARI:
			if (order.getExecPrice() != null) {
				sb.append(order.getExecPrice());
			}
			break;
		case TSASI:
		case TRISASI:
			if (order.getOrderPrice() != null) {
				sb.append(order.getOrderPrice());
			} else if (order.getPipSpread() != null) {
				sb.append(order.getPipSpread());
				sb.append("pips");
			}
			break;
		}
    	mExecutionCondition.setText(sb.toString().trim());
		
    	mLotNumber.setText(order.getOrderQty().format());
    
    }
    
    /**
     * アプリケーション独自設定よりレイアウトを調整
     */
    public void setupView(){
    	
		LayoutInflater inflater = LayoutInflater.from(mContext);
		mThemeManager = mainActivity.getThemeManager();
		inflater.inflate(R.layout.order_history_item, this, true);
		
		mCurrencyPair = findViewById(R.id.currency_pair);
		mFlagLeft = findViewById(R.id.po_flag1);
		mFlagRight = findViewById(R.id.po_flag2);
		mOrderDatetime = findViewById(R.id.tv_orderDatetime);
		mTvType = findViewById(R.id.type);
		mBuySell = findViewById(R.id.po_bid_ask);
		mLotNumber = findViewById(R.id.tv_lot_Number);
		mExecutionCondition = findViewById(R.id.tv_execution_condition);
		mCrossOrder = findViewById(R.id.tv_cross_order);
    }
    
}
