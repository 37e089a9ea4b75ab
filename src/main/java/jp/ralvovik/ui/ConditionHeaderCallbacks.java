package jp.ralvovik.ui;

/**
 * What a ConditionHeaderView tells its screen: a sort order picked, the hide button or the OK
 * button pressed.
 */
public interface ConditionHeaderCallbacks {

    void sortOrderValueChanged(Object modelObject, int itemCode);

    void conditionHeaderHideButtonTouchUpInside();

    void conditionHeaderOkButtonTouchUpInside();
}
