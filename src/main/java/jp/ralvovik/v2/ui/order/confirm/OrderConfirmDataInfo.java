package jp.ralvovik.v2.ui.order.confirm;

/**
 * One row of label/value pairs: a left pair and, when given, a right pair.
 */
public class OrderConfirmDataInfo {
    private final String leftContentLabel;
    private final String leftContentValue;
    private final String rightContentLabel;
    private final String rightContentValue;

    public OrderConfirmDataInfo(String leftLabel, String leftValue, String rightLabel, String rightValue) {
        this.leftContentLabel = leftLabel;
        this.leftContentValue = leftValue;
        this.rightContentLabel = rightLabel;
        this.rightContentValue = rightValue;
    }

    public String getLeftContentLabel() { return leftContentLabel; }

    public String getLeftContentValue() { return leftContentValue; }

    public String getRightContentLabel() { return rightContentLabel; }

    public String getRightContentValue() { return rightContentValue; }

    /** The right pair shows only when it has a label. */
    public boolean isIsShowRightContent() { return rightContentLabel != null; }

    /** Extra space above the row, in pixels: none. */
    public int getPadding() { return 0; }
}
