/*
 * Holds the orders shown in the order list, keeps only those that pass the current
 * ConditionForOrderList, and orders them by one of the SortOrder keys. Orders arrive through
 * setItems or addItem, and both re-filter the whole list with refine. sort reorders the list in
 * place, and getView binds each row to an OrderListItemLayout. The condition must be set before
 * items are added, because refine calls it on every item.
 */
package jp.ralvovik.v2.ui.order_list.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.ralvovik.util.CollectionUtils;
import jp.ralvovik.marketcondition.OrderMessages;
import jp.ralvovik.marketcondition.TradeTypes;
import jp.ralvovik.v2.ui.common.adapter.BaseListAdapter;
import jp.ralvovik.v2.ui.order_list.OrderListConditionHeaderView;
import jp.ralvovik.v2.ui.order_list.layout.OrderListItemLayout;

public class OrderListAdapter extends BaseListAdapter {
	
	// 合致条件
	private OrderListConditionHeaderView.ConditionForOrderList condition;
    
	/**
	 * Codes run from 0 to 4 in declaration order, so the index of a text in getTextArray equals
	 * the code that getByCode and parse accept.
	 */
	public enum SortOrder {
		
		EXECDATE_DESC	(0, "新しい順"),		// 発注日時の新しい順
		EXECDATE_ASC	(1, "古い順"),		// 発注日時の古い順
		CP_ASC			(2, "通貨ペア順"),	// 通貨ペア順
		ORDERPRICE_DESC	(3, "指定レートの高い順"),	// 指定レートの高い順
		ORDERPRICE_ASC	(4, "指定レートの低い順");	// 指定レートの低い順
		
	    public final int code;
	    public final String text;
	    
	    SortOrder(final int code, final String text) {
	        this.code = code;
	        this.text = text;
	    }
	        
	    public static SortOrder getByCode(int code) {
	    	for (SortOrder item : SortOrder.values()) {
	    		if (item.code == code) return item;
	    	}
	    	
	    	return null;
	    }
	    
	    public static String[] getTextArray() {
	    	List<String> texts = new ArrayList<String>();
	    	for (SortOrder item : SortOrder.values()) {
	    		texts.add(item.text);
	    	}
	    	return texts.toArray(new String[texts.size()]);
	    }
	    
	    /**
	     * Turns a stored string back into a key: "3" gives ORDERPRICE_DESC, while "9", "x" or null
	     * give null, because no code matches or parseInt throws NumberFormatException.
	     */
	    public static SortOrder parse(String code) {
	    	try {
	    		return SortOrder.getByCode(Integer.parseInt(code));
	    	} catch (NumberFormatException e) {
	    		return null;
	    	}
	    }
	}

	/**
	 * Backing list for every position the adapter reports; getItems hands out this same instance,
	 * so changes made outside show up directly.
	 */
	private final List<OrderMessages.Order> mItems = new ArrayList<OrderMessages.Order>();

	private AdapterView.OnItemClickListener mOnItemClickListener;
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener;

	public OrderListAdapter(final Context context) {
		super(context);
	}

	/**
	 * Appends the order, then refine re-checks every item against the current condition, so the
	 * new order disappears at once if it does not match.
	 */
	public void addItem(OrderMessages.Order item) {
		mItems.add(item);
		refine();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(final int position) {
		if (position >= mItems.size()) {
			return null;
		} else {
			return mItems.get(position);
		}
	}

	public List<OrderMessages.Order> getItems() {
		return mItems;
	}

	@Override
	public View getView(final int position, final View convertView) {
		OrderListItemLayout v;
		if (convertView == null) {
			v = new OrderListItemLayout(mContext);
			v.setClickable(true);
			v.setFocusable(true);
		} else {
			v = (OrderListItemLayout) convertView;
		}

		// Listeners are replaced on each bind because a recycled view may now stand for a
		// different position; the callback gets a null parent and the position as both position
		// and id.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(null, v, position, position);
			}
		});

		v.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(final View v) {
				if (mOnItemLongClickListener != null) mOnItemLongClickListener.onItemLongClick(null, v, position, position);
				return true;
			}
		});

		OrderMessages.Order item = mItems.get(position);
		v.setOrder(item);

		return v;
	}

	/**
	 * Removes only the first order whose id matches, and does not run refine.
	 */
	public void removeItem(String orderId) {
		for (Iterator<OrderMessages.Order> iter = mItems.iterator(); iter.hasNext(); ) {
			OrderMessages.Order item = iter.next();
			if (item.getOrderId().equals(orderId)) {
				iter.remove();
				break;
			}
		}
	}

	/**
	 * Only stored here; it takes effect at the next addItem or setItems.
	 */
	public void setCondition(OrderListConditionHeaderView.ConditionForOrderList condition) {
		this.condition = condition;
	}

	/**
	 * Replaces the order in place without filtering, so the new order is kept even if it fails the
	 * condition.
	 */
	public void setItem(final int position, OrderMessages.Order item) {
		mItems.set(position, item);
	}

	public void setItems(final Collection<OrderMessages.Order> items) {
		mItems.clear();
		mItems.addAll(items);
		refine();
	}

	public void setOnItemClickListener(final AdapterView.OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
		mOnItemLongClickListener = onItemLongClickListener;
	}

	/**
	 * Picks the rate used by the price sorts: the order price for SASI, TSASI and TRISASI, and the
	 * trigger price for the six stop and trail types. Any other type, or a missing price, gets
	 * Price.of("0"), so such orders compare as zero.
	 */
	private TradeTypes.Price getOrderPrice(OrderMessages.Order order) {
		TradeTypes.Price orderPrice = null;

		if ((order.getOrderType() == TradeTypes.OrderType.SASI) ||
			(order.getOrderType() == TradeTypes.OrderType.TSASI) || 
			(order.getOrderType() == TradeTypes.OrderType.TRISASI)) {
			orderPrice = order.getOrderPrice();
		} else if ((order.getOrderType() == TradeTypes.OrderType.CSASI) ||
				(order.getOrderType() == TradeTypes.OrderType.TRAIL) ||
				(order.getOrderType() == TradeTypes.OrderType.TCSASI) ||
				(order.getOrderType() == TradeTypes.OrderType.TRICSASI) ||
				(order.getOrderType() == TradeTypes.OrderType.TRITRAIL) ||
				(order.getOrderType() == TradeTypes.OrderType.BACSASI)) {
			orderPrice = order.getTriggerPrice();
		}
		
		if (orderPrice == null) orderPrice = TradeTypes.Price.of("0");
		
		return orderPrice;
	}
	
	public void sort(SortOrder order) {
		// Each branch compares the chosen key, then the received date, then the order id, and
		// returns at the first difference; only full ties reach the sub-id comparison at the end.
		// For ORDERPRICE_DESC, two orders at a rate of 150 received at 10:00 and 10:05 keep the
		// 10:00 one first, because the date tiebreak stays ascending. A null order falls to the
		// default branch.
		Collections.sort(mItems, (lhs, rhs) -> {
			int result;

			if (order == SortOrder.EXECDATE_DESC) {
				// 発注日時の新しい順
				result = rhs.getOrderReceivedDate().compareTo(lhs.getOrderReceivedDate());
				if (result != 0) return result;
				result = rhs.getOrderId().compareTo(lhs.getOrderId());
				if (result != 0) return result;
			} else if (order == SortOrder.EXECDATE_ASC) {
				// 発注日時の古い順
				result = lhs.getOrderReceivedDate().compareTo(rhs.getOrderReceivedDate());
				if (result != 0) return result;
				result = lhs.getOrderId().compareTo(rhs.getOrderId());
				if (result != 0) return result;
			} else if (order == SortOrder.CP_ASC) {
				// 通貨ペア順
				result = (int) (lhs.getSymbolCode().number - rhs.getSymbolCode().number);
				if (result != 0) return result;
				result = lhs.getOrderReceivedDate().compareTo(rhs.getOrderReceivedDate());
				if (result != 0) return result;
				result = lhs.getOrderId().compareTo(rhs.getOrderId());
				if (result != 0) return result;
			} else if (order == SortOrder.ORDERPRICE_DESC) {
				// 指定レートの高い順
				result = getOrderPrice(rhs).compareTo(getOrderPrice(lhs));
				if (result != 0) return result;
				result = lhs.getOrderReceivedDate().compareTo(rhs.getOrderReceivedDate());
				if (result != 0) return result;
				result = lhs.getOrderId().compareTo(rhs.getOrderId());
				if (result != 0) return result;
			} else if (order == SortOrder.ORDERPRICE_ASC) {
				// 指定レートの低い順
				result = getOrderPrice(lhs).compareTo(getOrderPrice(rhs));
				if (result != 0) return result;
				result = lhs.getOrderReceivedDate().compareTo(rhs.getOrderReceivedDate());
				if (result != 0) return result;
				result = lhs.getOrderId().compareTo(rhs.getOrderId());
				if (result != 0) return result;
			} else {
				// デフォルトは新しい順
				result = rhs.getOrderReceivedDate().compareTo(lhs.getOrderReceivedDate());
				if (result != 0) return result;
				result = rhs.getOrderId().compareTo(lhs.getOrderId());
				if (result != 0) return result;
			}

			return lhs.getOrderSubId().compareTo(rhs.getOrderSubId());
		});
	}

	/**
	 * Collects the matching orders first and then refills mItems in place, so the list object
	 * shared through getItems is kept.
	 */
	private void refine() {
		List<OrderMessages.Order> resultList = CollectionUtils.filter(mItems, (result) -> condition.isMatch(result));
		
		mItems.clear();
		mItems.addAll(resultList);
	}
}
