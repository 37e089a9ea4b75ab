package jp.ralvovik.ui;

/**
 * One entry of a ConditionHeaderView's sort order list: its code, the object it stands for and
 * the text shown.
 */
public class SortOrderItem {
    public final int code;
    public final Object modelObject;
    public final String text;

    public SortOrderItem(int code, Object modelObject, String text) {
        this.code = code;
        this.modelObject = modelObject;
        this.text = text;
    }
}
