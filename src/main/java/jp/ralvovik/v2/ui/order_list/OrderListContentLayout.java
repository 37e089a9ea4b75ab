/*
 * Shows a live list of trading orders, either all orders or only those of one position, and lets
 * the user open, correct or cancel an order. The constructor restores the saved sort order and
 * builds the header and adapter through setupView. onResumeScreen subscribes to connection events,
 * which reload the whole list from the order store on connect, and to order store events, which
 * insert, replace or remove single rows. onPauseScreen and onDestroy drop those subscriptions. A
 * row tap either runs the saved tap action or shows a popover; a cancel sends a delete request
 * while a progress dialog is shown.
 */
package jp.ralvovik.v2.ui.order_list;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import jp.co.jfx.matrixtrader.R;
import jp.ralvovik.settings.AppSettings;
import jp.ralvovik.util.CollectionUtils;
import jp.ralvovik.util.SubscriptionHub;
import jp.ralvovik.marketcondition.ConditionSource;
import jp.ralvovik.marketcondition.ErrorMessages;
import jp.ralvovik.marketcondition.OrderDeleteParams;
import jp.ralvovik.marketcondition.OrderMessages;
import jp.ralvovik.marketcondition.ServerApi;
import jp.ralvovik.marketcondition.TradeTypes;
import jp.ralvovik.ui.ConditionHeaderCallbacks;
import jp.ralvovik.ui.ConditionHeaderView;
import jp.ralvovik.ui.SortOrderItem;
import jp.ralvovik.v2.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.ui.common.layout.CustomListView;
import jp.ralvovik.v2.ui.order.close.CloseOrderLayout;
import jp.ralvovik.v2.ui.order.open.OpenOrderLayout;
import jp.ralvovik.v2.ui.order_list.adapter.OrderListAdapter;

@SuppressLint("ViewConstructor")
public class OrderListContentLayout
    extends BaseContentGroupLayout
{
    CustomListView           mListView;
    
    OrderListAdapter         mOrderListAdapter;
    
    /**
     * Defaults to newest execution date first; the constructor may replace it from saved settings,
     * and the sort header updates it, so every later insert, update and reload sorts by the
     * current choice.
     */
    OrderListAdapter.SortOrder sortOrder = OrderListAdapter.SortOrder.EXECDATE_DESC;
    
    ConditionHeaderView conditionHeader;
    
    /**
     * Filled in onResumeScreen and cleared in onPauseScreen and onDestroy, so a fresh set of
     * handlers is added on each resume.
     */
    private SubscriptionHub.Subscriptions handlers = new SubscriptionHub.Subscriptions();
    
    /**
     * When non-null, only orders whose position id equals this value are listed, and the condition
     * header is not placed on screen.
     */
    private String mPositionId;
    
    /**
     * Set only by executeOrderDelete; hideProgress dismisses it and resets it to null.
     */
    private AlertDialog progressDialog;
    
    public OrderListContentLayout(MainActivity activity, Object param) {
        super(activity, param);
        
        setRequireLogin(true);
        setEnabledFXService(false);
        setShowSecondBar(false);
        
        // The param must be a String or null; any other type throws ClassCastException here. A
        // null param means the list shows all orders.
        mPositionId = (String)param;
        
        // Root screen id 5 is used for the position-scoped list and 6 for the full list.
        setRootScreenId(mPositionId != null ? 5 : 6);
        setTitle(R.string.MENUITEM_ORDER_LIST);
        
        Map saved = activity.getFXManager().getAppSettings()
                .getSavedMap("ORDERLIST");
        
        // The saved sort order is stored as an Integer code and mapped back to an enum value;
        // without a saved code the default stays in effect.
        if (saved != null && saved.get("sortOrder") != null) {
            sortOrder = OrderListAdapter.SortOrder.getByCode((Integer)saved.get("sortOrder"));
        }
        
        // setupView runs after sortOrder is settled because it preselects that sort order in the
        // header.
        setupView(saved);
    }
    
    @Override
    public View onCreateContentLayout(Bundle params) {
        return LayoutInflater.from(getContext()).inflate(R.layout.rate_base, null);
    }
    
    @Override
    public void onBackFromNextScreen(Object params) {
        super.onBackFromNextScreen(params);
    }
    
    @Override
    public void onResumeScreen() {
        super.onResumeScreen();
        
        final ConditionSource raptor = getMainActivity().raptor;
        
        // A "connected" event reloads the full list and then falls through to dismiss the progress
        // dialog; every other connection event only dismisses it, so a pending delete's dialog
        // does not stay up after the link drops.
        SubscriptionHub.Subscription handler = raptor.subscribeConnection(ev -> {
            switch (ev.type) {
                case "connected":
                    setOrderList();
                    // fall through
                case "disconnected":
                case "reconnecting":
                case "cantreconnect":
                default:
                    hideProgress();
                    break;
            }
        });
        handlers.add(handler);
        
        handler = raptor.orderStore.events.subscribe(ev -> {
            // Event data is cast to an Order, so the store must deliver Order objects. For a
            // position-scoped list, orders with no position id or a different one are ignored.
            final OrderMessages.Order order = (OrderMessages.Order)ev.data;
            if (mPositionId != null) {
                if (order.getPositionId() == null) return;
                if (!order.getPositionId().equals(mPositionId)) return;
            }
            switch (ev.type) {
                case "insert":
                    mOrderListAdapter.addItem(order);
                    mOrderListAdapter.sort(sortOrder);
                    break;
                case "update":
                    // An existing row matches only when both order id and sub id are equal. An
                    // update for an order not in the list is dropped rather than added.
                    int i = CollectionUtils.indexOf(mOrderListAdapter.getItems(),
                            item -> (item.getOrderId().equals(order.getOrderId())
                                     && item.getOrderSubId().equals(order.getOrderSubId())));
                    if (i >= 0) {
                        mOrderListAdapter.setItem(i, order);
                        mOrderListAdapter.sort(sortOrder);
                    }
                    break;
                case "remove":
                    // Removal passes only the order id, and this branch refreshes the view itself
                    // and returns before the shared refresh below.
                    mOrderListAdapter.removeItem(order.getOrderId());
                    mOrderListAdapter.notifyDataSetChanged();
                    return;
                default:
                    return;
            }
            // Reached only after "insert" or "update", including an update that matched no row.
            mOrderListAdapter.notifyDataSetChanged();
        });
        handlers.add(handler);
    }
    
    @Override
    public void onPauseScreen() {
        super.onPauseScreen();
        
        // With the handlers cleared, store changes made while paused are not applied; the list is
        // refreshed only by a later "connected" event or a later store event.
        handlers.clear();
        hideProgress();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // 検索条件を保存
        ((OrderListConditionHeaderView.ConditionForOrderList)conditionHeader.getCondition())
        .saveCondition(getFXManager().getAppSettings());
        
        handlers.clear();
        hideProgress();
    }
    
    /**
     * Safe to call repeatedly: resetting the field to null means a second call does nothing.
     */
    private void hideProgress() {
        if (progressDialog != null)  {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void onDisplayItemClickPopover(View anchor, final int position) {
        final OrderMessages.Order item = (OrderMessages.Order)mOrderListAdapter.getItem(position);
        if (item == null) {
            return;
        }

        // "Detail" is always first; "correct" and "cancel" are added only when their flag value is
        // 1. For example, correctable 1 and cancelable 0 give [detail, correct], so choice 1 means
        // correct.
        final List<String> items = new ArrayList<String>();
        
        items.add(getString(R.string.POPOVER_ITEM_ORDER_DETAIL));
        
        if (item.getCorrectableFlag().value == 1) {
            items.add(getString(R.string.POPOVER_ITEM_ORDER_CORRECT));
        }

        if (item.getCancelableFlag().value == 1) {
            items.add(getString(R.string.POPOVER_ITEM_ORDER_CANCEL));
        }

        displayPopoverWithUseAlways(null, items,
                ListView.CHOICE_MODE_SINGLE, anchor, null).setOnItemSelectedListener(
                (parent, v, pos, itemId, useAlways) -> {
                    // The choice is identified by comparing its localized text, so the three
                    // strings must differ from each other.
                    final String selected = items.get(pos);
                    if (selected == null) {
                        return;
                    }
                    // The row is looked up again, and the action runs only if it still holds the
                    // same order id. If the list was re-sorted or changed while the popover was
                    // open, nothing happens.
                    final OrderMessages.Order _item = (OrderMessages.Order)mOrderListAdapter.getItem(position);
                    if (_item != null && _item.getId().equals(item.getId())) {
                        final AppSettings appSettings = getFXManager().getAppSettings();
                        if (selected.equals(getString(R.string.POPOVER_ITEM_ORDER_DETAIL))) {
                            if (useAlways) {
                                // Codes 1, 2 and 3 match the cases of the row-click switch in
                                // setupView, so after "use always" later taps skip the popover.
                                appSettings.saveTapAction(1);
                            }
                            onTapOrderDetail(item);
                            
                        } else if (selected.equals(getString(R.string.POPOVER_ITEM_ORDER_CORRECT))) {
                            if (useAlways) {
                                appSettings.saveTapAction(2);
                            }
                            onTapCorrectOrder(item);
                            
                        } else if (selected.equals(getString(R.string.POPOVER_ITEM_ORDER_CANCEL))) {
                            if (useAlways) {
                                appSettings.saveTapAction(3);
                            }
                            onTapCancelOrder(item);
                        }
                    }
                });
    }

    private void onTapCancelOrder(final OrderMessages.Order orderItem) {
        // The sheet has a single confirm button. The listener ignores which, so picking it always
        // deletes this order.
        displayActionSheet(
                new String[] { getString(R.string.CANCEL_ORDER_CONFIRM_BUTTON) },
                (DialogInterface dialog, int which) -> executeOrderDelete(orderItem.getOrderId()),
                getThemeManager());
    }
    
    private void onTapCorrectOrder(final OrderMessages.Order orderItem) {
        correctOrder(orderItem.getOrderId());
    }
    
    private void onTapOrderDetail(final OrderMessages.Order orderItem) {
        // The detail screen gets the order ids and also the current condition, sort code and
        // position id.
        final Bundle extras = new Bundle();
        extras.putString("order_id", orderItem.getOrderId());
        extras.putInt("order_sub_id", orderItem.getOrderSubId().intValue);
        extras.putBundle("condition", conditionHeader.getCondition().toBundle());
        extras.putInt("sort_order", sortOrder.code);
        extras.putString("position_id", mPositionId);
        openNextScreen(new OrderDetailContentLayout(getMainActivity(), extras), null);
    }

    final void setOrderList() {
        // Orders come straight from the store's map, filtered by position id when scoped. The
        // adapter's items are replaced, then sorted, and the list scrolls back to the top.
        Collection<OrderMessages.Order> orders = getMainActivity().raptor.orderStore.orders.values();
        if (mPositionId != null) {
            orders = CollectionUtils.filter(orders,
                    v -> (v.getPositionId() != null && v.getPositionId().equals(mPositionId)));
        }
        mOrderListAdapter.setItems(orders);
        mOrderListAdapter.sort(sortOrder);
        mOrderListAdapter.notifyDataSetChanged();
        mListView.setSelection(0);
    }
    
    private void setupView(Map saved) {
        
        LinearLayout layoutListHeader = findViewById(R.id.layout_list_header);
        View convertView = LayoutInflater.from(getContext()).inflate(R.layout.order_history_header, null);
        
        // The six header column labels are colored with the theme's rectangle background color.
        int[] ids = {
                R.id.tv1,
                R.id.tv2,
                R.id.tv3,
                R.id.tv4,
                R.id.tv5,
                R.id.tv6,
        };
        for (int id : ids) {
            ((TextView)convertView.findViewById(id)).setTextColor(
                    getThemeManager().getColorFromKey("RECT_BACKGROUND_COLOR"));
        }
        
        // The header row's height is taken from the theme's "table_header_20" bitmap, so it
        // matches that image.
        convertView.setLayoutParams(new LinearLayout.LayoutParams(
                android.widget.AbsListView.LayoutParams.MATCH_PARENT,
                getThemeManager().getBitmapFromKey("table_header_20").getHeight()));
        convertView.setBackgroundColor(Color.WHITE);
        layoutListHeader.addView(convertView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        
        // The header is built even for a position-scoped list, because onDestroy, the adapter
        // condition and the detail screen all read its condition.
        conditionHeader = new OrderListConditionHeaderView(getContext(),
                null, saved);
        
        // ソート条件
        final List<SortOrderItem> sortOrderItems = new ArrayList<SortOrderItem>();
        // Each sort order gets one header entry, in enum order, with the enum value itself as its
        // model object. sortOrderValueChanged casts that object back.
        CollectionUtils.forEach(Arrays.asList(OrderListAdapter.SortOrder.values()),
        		(so) -> sortOrderItems.add(new SortOrderItem(so.code, so, so.text)));
        conditionHeader.setSortOrderItems(sortOrderItems.toArray(new SortOrderItem[sortOrderItems.size()]));
        conditionHeader.setSortOrderSelectedItem(sortOrder.text, sortOrder.code);
        
        conditionHeader.setConditionHeaderListener(new ConditionHeaderCallbacks() {
            @Override
            public void sortOrderValueChanged(Object modelObject, int itemCode) {
                sortOrder = (OrderListAdapter.SortOrder)modelObject;
                mOrderListAdapter.sort(sortOrder);
                mOrderListAdapter.notifyDataSetChanged();
                mListView.setSelection(0);
            }
            
            @Override
            public void conditionHeaderHideButtonTouchUpInside() {
                if (conditionHeader.isFlipped()) {
                	conditionHeader.flipOn();
                } else {
                	conditionHeader.flipOff();
                }
            }
            
            @Override
            public void conditionHeaderOkButtonTouchUpInside() {
                Bundle params = conditionHeader.getCondition().toBundle();
                // An empty or null condition bundle is rejected with an error dialog, and the view
                // is left as it was.
                if (params == null || params.size() == 0) {
                    showErrorDialog(
                        null,
                        getString(R.string.MESSAGE_REQUIRED_PARAMETERS_MISSING),
                        getString(R.string.ALERTVIEW_BUTTON_CLOSE),
                        null);
                    return;
                }
                initView();
                hideProgress();
            }
        });
        // Only the full list shows the condition header; the position-scoped list shows just the
        // column header row.
        if (mPositionId == null) {
            layoutListHeader.addView(conditionHeader, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        mListView = findViewById(R.id.list_rate);
        
        mOrderListAdapter = new OrderListAdapter(getContext());
        mOrderListAdapter.setCondition(
                (OrderListConditionHeaderView.ConditionForOrderList)conditionHeader.getCondition());
        mOrderListAdapter.setOnItemClickListener((parent, view, position, id) -> {
            // Positions at or beyond the item count are ignored, and so are positions that return
            // no item.
            if (mOrderListAdapter.getItems().size() <= position) {
                return;
            }
            OrderMessages.Order orderItem = (OrderMessages.Order)mOrderListAdapter.getItem(position);
            if (orderItem == null) {
                return;
            }

            AppSettings appSettings = getFXManager().getAppSettings();
            // The saved tap action chooses what a tap does: 1 opens detail, 2 corrects, 3 cancels.
            // Any other value shows the popover.
            switch (appSettings.getTapAction()) {
                case 1:
                    onTapOrderDetail(orderItem);
                    break;
                case 2:
                    onTapCorrectOrder(orderItem);
                    break;
                case 3:
                    onTapCancelOrder(orderItem);
                    break;
                default:
                    onDisplayItemClickPopover(view, position);
            }
        });
        // A long press always shows the popover, whatever tap action is saved, and returns true to
        // consume the event.
        mOrderListAdapter.setOnItemLongClickListener((parent, view, position, id) -> {
            if (mOrderListAdapter.getItems().size() <= position) {
                return false;
            }
            onDisplayItemClickPopover(view, position);
            
            return true;
        });
        mListView.setAdapter(mOrderListAdapter);
    }
    
    public void correctOrder(String orderId) {
        OrderMessages.OrderRecord orderRecord = getMainActivity().raptor.orderStore.findOrder(orderId);
        // checkCorrectable returns null when the order may be corrected. Otherwise its value is
        // used as a string resource id for the error message, and no screen is opened.
        TradeTypes.SymbolReference error = orderRecord.checkCorrectable();
        if (error != null) {
            getMainActivity().getHelper().showErrorDialog(
                null,
                getString((int) error.value),
                getString(R.string.ALERTVIEW_BUTTON_CLOSE),
                null);
            return;
        }
        final Bundle extras = new Bundle();
        // This screen reads the key "orderId", while the detail screen gets "order_id".
        extras.putString("orderId", orderId);
        // Close orders open the close-order screen; all other orders open the open-order screen.
        BaseContentGroupLayout nextScreen = orderRecord.isCloseOrder()
        		? new CloseOrderLayout(getMainActivity(), extras)
        		: new OpenOrderLayout(getMainActivity(), extras);
        openNextScreen(nextScreen, null);
    }
    
    public void executeOrderDelete(final String orderId) {
        // Any earlier progress dialog is dismissed first, so the field only ever tracks one
        // dialog.
        hideProgress();
        progressDialog = mMainActivity.showProgress();
        ConditionSource raptor = mMainActivity.raptor;
        ServerApi.RequestBuilder call = raptor.newRequest("/condor-server-ws/services/orderDeleteService/executeOrderDelete");
        OrderDeleteParams.OrderIdList orderIds = new OrderDeleteParams.OrderIdList();
        orderIds.add(orderId);
        // The request carries a list holding this one order id.
        call.params.put("orderIds", orderIds);
        
        raptor.send(call).onSuccess(result -> {
            // post hands the work to this view's UI thread, where the dialogs are dismissed and
            // shown. The success message reuses the error dialog helper to display the
            // confirmation.
            post(() -> {
                hideProgress();
                showErrorDialog(
                    null,
                    getString(R.string.CANCEL_ORDER_DONE_MESSAGE),
                    getString(R.string.ALERTVIEW_BUTTON_CLOSE),
                    null);
            });
            return null;
        }).onError = error -> post(() -> {
            hideProgress();
            showErrorDialog(
                null,
                ErrorMessages.format(error),
                getString(R.string.ALERTVIEW_BUTTON_CLOSE),
                null);
        });
    }
}
