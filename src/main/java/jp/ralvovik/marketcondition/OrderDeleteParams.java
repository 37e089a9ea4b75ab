package jp.ralvovik.marketcondition;

import java.util.ArrayList;

/**
 * Parameters of the order delete service.
 */
public class OrderDeleteParams {

    /** The ids of the orders to delete, sent as "orderIds". */
    public static class OrderIdList extends ArrayList<String> {
    }
}
