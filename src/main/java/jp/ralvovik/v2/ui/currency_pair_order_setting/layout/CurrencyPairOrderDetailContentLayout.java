/*
 * Shows and edits one currency pair's order defaults, chosen by the symbol code passed in the
 * bundle. setupView finds that pair's CurrencyPairSetting, fills the buttons, switches and
 * segmented groups from it, and registers this class as the listener for each of them. The
 * listeners then write every change straight into mCurrencyPairSetting; number buttons go through
 * a picker, and mPickerSourceId tells the result callback which field to set. saveSetting writes
 * the edited setting back into AppSettings when the screen goes back, pauses or is destroyed. A
 * separate button copies these values to every pair at once.
 */
package jp.ralvovik.v2.ui.currency_pair_order_setting.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.isb_vietnam.lib.picker.PickerListener;

import java.util.List;

import jp.co.jfx.matrixtrader.R;
import jp.ralvovik.settings.AppSettings;
import jp.ralvovik.settings.CurrencyPairSetting;
import jp.ralvovik.util.CollectionUtils;
import jp.ralvovik.v2.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.ui.common.CustomSegmentedGroup;
import jp.ralvovik.v2.ui.common.CustomSwitchButton;

@SuppressLint("ViewConstructor")
public class CurrencyPairOrderDetailContentLayout extends BaseContentGroupLayout
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, PickerListener {

    /**
     * Bundle key for the pair's symbol code as a string; setupView compares it with
     * Integer.toString of each setting's int symbolCode, so "5" matches symbolCode 5.
     */
    public static final String SYMBOL_CODE_KEY = "symbol_code_key";
    /**
     * Bundle key for the text shown as the screen title.
     */
    public static final String SYMBOL_TEXT_KEY = "symbol_text_key";

    private static final String TAG = CurrencyPairOrderDetailContentLayout.class.getSimpleName();

    private Button mLotNumber;
    private Button mSlippage;
    private Button mLimitMargin;
    private Button mTrailMargin;

    private CustomSwitchButton mAutoDoneOrderOnQuick;
    private CustomSwitchButton mAutoDoneOrderOnMarket;
    private CustomSwitchButton mAutoDoneOrderOnStreaming;
    private CustomSegmentedGroup mAutoDoneOrderType1;
    private Button mAutoDoneOrderPips1;
    private CustomSegmentedGroup mAutoDoneOrderType2;
    private Button mAutoDoneOrderPips2;

    /**
     * Working setting that every listener on this screen edits; it reaches storage only when
     * saveSetting runs.
     */
    private CurrencyPairSetting mCurrencyPairSetting;

    /**
     * View id of the button whose picker is open; onClick stores it so onRespondResultListener
     * knows which field and button the picked value belongs to.
     */
    private int mPickerSourceId;

    /**
     * While true, further clicks open no picker. onRespondResultListener, onCancelListener and a
     * click that opens no picker clear it.
     */
    private boolean mClickedStatus = false;

    /**
     * Configures the base screen first and then builds the views from the bundle, which must carry
     * both symbol keys.
     */
    public CurrencyPairOrderDetailContentLayout(MainActivity mainActivity, Bundle bundle) {
        super(mainActivity);
        setEnabledFXService(false);
        setShowSecondBar(false);
        setEnabledTopRightBtn(false);
        setRequireLogin(true);
        setRootScreenId(11);
        setupView(bundle);
    }

    /**
     * Replaces the stored entry whose symbolCode equals the edited one with mCurrencyPairSetting
     * and saves the whole list, so settings for the other pairs are written back as they are.
     */
    private void saveSetting() {
        final AppSettings appSettings = getFXManager().getAppSettings();
        List<CurrencyPairSetting> currencyPairSettings = appSettings.getCurrencyPairSettings();
        int indexOf = CollectionUtils.indexOf(currencyPairSettings, new CollectionUtils.Matcher<CurrencyPairSetting>() {
            @Override
            public boolean match(CurrencyPairSetting currencyPairSetting) {
                return currencyPairSetting.symbolCode == mCurrencyPairSetting.symbolCode;
            }
        });
        currencyPairSettings.set(indexOf, mCurrencyPairSetting);
        appSettings.saveCurrencyPairSettings(currencyPairSettings);
    }

    @SuppressLint("SetTextI18n")
    private void setupView(Bundle bundle) {
       // Without a bundle no pair can be chosen, so no views are bound and no listeners are set.
       if (null == bundle)
           return;
        getThemeManager().setBgTable(findViewById(R.id.tb_setting_order_currency));
        getThemeManager().setBgTable(findViewById(R.id.table_auto_done));
        String symbolCode = bundle.getString(SYMBOL_CODE_KEY);
        String symbolText = bundle.getString(SYMBOL_TEXT_KEY);
        setTitle(symbolText);

        mLotNumber = findViewById(R.id.btn_lotNumber);
        mLotNumber.setOnClickListener(this);
        mSlippage = findViewById(R.id.btn_slippage);
        mSlippage.setOnClickListener(this);
        mLimitMargin = findViewById(R.id.btn_limitMargin);
        mLimitMargin.setOnClickListener(this);
        mTrailMargin = findViewById(R.id.btn_trailMargin);
        mTrailMargin.setOnClickListener(this);

        mCurrencyPairSetting = CollectionUtils.find(getFXManager().getAppSettings().getCurrencyPairSettings(), new CollectionUtils.Matcher<CurrencyPairSetting>() {
            @Override
            public boolean match(CurrencyPairSetting currencyPairSetting) {
                return Integer.toString(currencyPairSetting.symbolCode).equals(symbolCode);
            }
        });
        // Each button shows its value as plain digits; onClick later parses this text back as the
        // picker's start value.
        mLotNumber.setText(Integer.toString(mCurrencyPairSetting.orderQty));
        mSlippage.setText(Integer.toString(mCurrencyPairSetting.slippage));
        mLimitMargin.setText(Integer.toString(mCurrencyPairSetting.orderPricePips));
        mTrailMargin.setText(Integer.toString(mCurrencyPairSetting.adjPrice));

        mAutoDoneOrderOnQuick = findViewById(R.id.switch_auto_done_order_on_quick);
        // The listener is registered before setChecked, so loading the stored state runs
        // onCheckedChanged, which writes the same value back into the setting.
        mAutoDoneOrderOnQuick.setOnCheckedChangeListener(this);
        mAutoDoneOrderOnQuick.setChecked(mCurrencyPairSetting.autoDoneOrderOnQuick);
        mAutoDoneOrderOnMarket = findViewById(R.id.switch_auto_done_order_on_market);
        mAutoDoneOrderOnMarket.setOnCheckedChangeListener(this);
        mAutoDoneOrderOnMarket.setChecked(mCurrencyPairSetting.autoDoneOrderOnOpenMarket);
        mAutoDoneOrderOnStreaming = findViewById(R.id.switch_auto_done_order_on_streaming);
        mAutoDoneOrderOnStreaming.setOnCheckedChangeListener(this);
        mAutoDoneOrderOnStreaming.setChecked(mCurrencyPairSetting.autoDoneOrderOnOpenStreaming);

        mAutoDoneOrderType1 = findViewById(R.id.seg_auto_done_order_type_1);
        mAutoDoneOrderType1.doTheming();
        // The group listener is registered before the radio loop below, so checking the stored
        // type also runs onCheckedChanged(RadioGroup), which applies the rule that enables or
        // disables the second group.
        mAutoDoneOrderType1.setOnCheckedChangeListener(this);
        mAutoDoneOrderPips1 = findViewById(R.id.button_auto_done_order_pips_1);
        mAutoDoneOrderPips1.setOnClickListener(this);

        mAutoDoneOrderType2 = findViewById(R.id.seg_auto_done_order_type_2);
        mAutoDoneOrderType2.doTheming();
        mAutoDoneOrderType2.setOnCheckedChangeListener(this);
        mAutoDoneOrderPips2 = findViewById(R.id.button_auto_done_order_pips_2);
        mAutoDoneOrderPips2.setOnClickListener(this);

        // Order type values start at 2, so the radio index is the type minus 2
        String[] titles1 = getResources().getStringArray(R.array.SETTING_AUTO_DONE_ORDER_TYPE_1);
        for (int i = 0; i < titles1.length; i++) {
            RadioButton radioButton = (RadioButton) mAutoDoneOrderType1.getChildAt(i);
            if (null == radioButton)
                continue;
            radioButton.setText(titles1[i]);
            // For example, a stored type of 3 gives index 1, so the second radio button is
            // checked; a type outside 2 to 4 checks no button.
            if (i == mCurrencyPairSetting.autoDoneOrderTypes[0] - 2) {
                radioButton.setChecked(true);
            }
        }
        mAutoDoneOrderPips1.setText(Integer.toString(mCurrencyPairSetting.autoDonePips[0]));

        String[] titles2 = getResources().getStringArray(R.array.SETTING_AUTO_DONE_ORDER_TYPE_2);
        for (int i = 0; i < titles2.length; i++) {
            RadioButton radioButton = (RadioButton) mAutoDoneOrderType2.getChildAt(i);
            if (null == radioButton)
                continue;
            radioButton.setText(titles2[i]);
            // A stored second type of 2 checks index 0, the "none" button that
            // onCheckedChanged(RadioGroup) maps back to 2.
            if (i == mCurrencyPairSetting.autoDoneOrderTypes[1] - 2) {
                radioButton.setChecked(true);
            }
        }
        mAutoDoneOrderPips2.setText(Integer.toString(mCurrencyPairSetting.autoDonePips[1]));

        Button btnCopyToAllCurrencyPairs = findViewById(R.id.button_copy_to_all_currency_pairs);
        getThemeManager().formatOrderExecutionButton(btnCopyToAllCurrencyPairs);
        // The action sheet offers a single entry, so which == 0 is the only choice that copies;
        // dismissing the sheet in any other way changes nothing.
        btnCopyToAllCurrencyPairs.setOnClickListener(v ->
                displayActionSheet(new String[]{getString(R.string.SETTING_FOR_ALL_BUTTON_TITLE)}, (dialog, which) -> {
                    if (which == 0) {
                        final AppSettings appSettings = getFXManager().getAppSettings();
                        List<CurrencyPairSetting> currencyPairSettings = appSettings.getCurrencyPairSettings();
                        for (int i = 0; i < currencyPairSettings.size(); i++) {
                            CurrencyPairSetting cp = currencyPairSettings.get(i);
                            // Every pair in the list gets the values, the current one included;
                            // orderOption is copied too although no control on this screen changes
                            // it.
                            cp.adjPrice = mCurrencyPairSetting.adjPrice;
                            cp.orderOption = mCurrencyPairSetting.orderOption;
                            // The arrays are cloned so each pair gets its own array; later edits
                            // to this screen's arrays then do not change the other pairs.
                            cp.autoDoneOrderTypes = mCurrencyPairSetting.autoDoneOrderTypes.clone();
                            cp.autoDonePips = mCurrencyPairSetting.autoDonePips.clone();
                            cp.autoDoneOrderOnOpenMarket = mCurrencyPairSetting.autoDoneOrderOnOpenMarket;
                            cp.autoDoneOrderOnOpenStreaming = mCurrencyPairSetting.autoDoneOrderOnOpenStreaming;
                            cp.autoDoneOrderOnQuick = mCurrencyPairSetting.autoDoneOrderOnQuick;
                            cp.orderPricePips = mCurrencyPairSetting.orderPricePips;
                            cp.orderQty = mCurrencyPairSetting.orderQty;
                            cp.slippage = mCurrencyPairSetting.slippage;
                        }
                        // The copy is saved right away rather than waiting for saveSetting, and
                        // the dialog tells the user it is done.
                        appSettings.saveCurrencyPairSettings(currencyPairSettings);
                        showErrorDialog(null, getString(R.string.SETTING_FOR_ALL_DONE_MESSAGE), getString(R.string.ALERTVIEW_BUTTON_CLOSE), null);
                    }
                }, getThemeManager()));
    }

    @Override
    public void onBackToPreviousScreen() {
        // saveSetting runs after the base class has handled the screen change; onPauseScreen and
        // onDestroy use the same order.
        super.onBackToPreviousScreen();
        saveSetting();
    }

    @Override
    public void onCancelListener() {
        // Clearing the flag lets the next button click open a picker again.
        mClickedStatus = false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch maps to one boolean of the setting; an unknown id is only logged and changes
        // nothing.
        switch (buttonView.getId()) {
            case R.id.switch_auto_done_order_on_quick:
                mCurrencyPairSetting.autoDoneOrderOnQuick = isChecked;
                break;
            case R.id.switch_auto_done_order_on_market:
                mCurrencyPairSetting.autoDoneOrderOnOpenMarket = isChecked;
                break;
            case R.id.switch_auto_done_order_on_streaming:
                mCurrencyPairSetting.autoDoneOrderOnOpenStreaming = isChecked;
                break;
            default:
                Log.w(TAG, "Invalid id on compoundButton. compoundButton.getId()=" + buttonView.getId());
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getId()) {
            case R.id.seg_auto_done_order_type_1:
                // The three buttons map to types 2, 3 and 4 (limit, stop, trail), matching the
                // minus-2 offset used when the screen is filled. Any other checkedId is logged and
                // leaves the stored type unchanged.
                switch (checkedId) {
                    case R.id.seg_auto_done_order_type_1_limit:
                        mCurrencyPairSetting.autoDoneOrderTypes[0] = 2;
                        break;
                    case R.id.seg_auto_done_order_type_1_stop:
                        mCurrencyPairSetting.autoDoneOrderTypes[0] = 3;
                        break;
                    case R.id.seg_auto_done_order_type_1_trail:
                        mCurrencyPairSetting.autoDoneOrderTypes[0] = 4;
                        break;
                    default:
                        Log.w(TAG, "Invalid id on seg_auto_done_order_type_1. id=" + checkedId);
                }
                // The second order is only available after a limit first order
                if (mCurrencyPairSetting.autoDoneOrderTypes[0] == 2) {
                    findViewById(R.id.seg_auto_done_order_type_2_none).setEnabled(true);
                    findViewById(R.id.seg_auto_done_order_type_2_stop).setEnabled(true);
                    findViewById(R.id.seg_auto_done_order_type_2_trail).setEnabled(true);
                } else {
                    ((RadioButton) findViewById(R.id.seg_auto_done_order_type_2_none)).setChecked(true);
                    findViewById(R.id.seg_auto_done_order_type_2_none).setEnabled(false);
                    findViewById(R.id.seg_auto_done_order_type_2_stop).setEnabled(false);
                    findViewById(R.id.seg_auto_done_order_type_2_trail).setEnabled(false);
                }
                break;
            case R.id.seg_auto_done_order_type_2:
                switch (checkedId) {
                    // The "none" button stores the same value 2 that the limit button stores for
                    // the first order.
                    case R.id.seg_auto_done_order_type_2_none:
                        mCurrencyPairSetting.autoDoneOrderTypes[1] = 2;
                        break;
                    case R.id.seg_auto_done_order_type_2_stop:
                        mCurrencyPairSetting.autoDoneOrderTypes[1] = 3;
                        break;
                    case R.id.seg_auto_done_order_type_2_trail:
                        mCurrencyPairSetting.autoDoneOrderTypes[1] = 4;
                        break;
                    default:
                        Log.w(TAG, "Invalid id on seg_auto_done_order_type_2. id=" + checkedId);
                }
                break;
            default:
                Log.w(TAG, "Invalid id on radioGroup. radioGroup.getId()=" + group.getId());
        }
    }

    @Override
    public void onClick(View v) {
        // Only one picker may be open at a time; a second click before the picker returns or is
        // cancelled is ignored.
        if (mClickedStatus)
            return;
        mClickedStatus = true;
        // Recorded before the picker opens so onRespondResultListener can route the result.
        mPickerSourceId = v.getId();

        // A button text that is not a number makes parseInt throw. The exception is logged, no
        // picker opens and picker buttons work again.
        try {
            switch (v.getId()) {
                case R.id.btn_lotNumber:
                    // Each picker is bounded from 0: order quantity up to 3000, slippage up to
                    // 999, and the price and pips values up to 999999.
                    showPicker(getString(R.string.SETTING_LABEL_ORDER_QTY),
                            0, 3000, Integer.parseInt(mLotNumber.getText().toString()), this, getContext());
                    break;
                case R.id.btn_slippage:
                    showPicker(getString(R.string.SETTING_LABEL_SLIPPAGE),
                            0, 999, Integer.parseInt(mSlippage.getText().toString()), this, getContext());
                    break;
                case R.id.btn_limitMargin:
                    showPicker(getString(R.string.SETTING_LABEL_ORDER_PRICE_PIPS),
                            0, 999999, Integer.parseInt(mLimitMargin.getText().toString()), this, getContext());
                    break;
                case R.id.btn_trailMargin:
                    showPicker(getString(R.string.SETTING_LABEL_ADJ_PRICE),
                            0, 999999, Integer.parseInt(mTrailMargin.getText().toString()), this, getContext());
                    break;
                case R.id.button_auto_done_order_pips_1:
                    // The pips pickers start from the stored values rather than from the button
                    // text, so these two cases cannot throw on parsing.
                    showPicker(getResources().getString(R.string.SETTING_LABEL_AUTO_DONE_PIPS_1),
                            0, 999999, mCurrencyPairSetting.autoDonePips[0], this, getContext());
                    break;
                case R.id.button_auto_done_order_pips_2:
                    showPicker(getResources().getString(R.string.SETTING_LABEL_AUTO_DONE_PIPS_2),
                            0, 999999, mCurrencyPairSetting.autoDonePips[1], this, getContext());
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "onClick exception: " + e.getMessage(), e);
            mClickedStatus = false;
        }
    }

    @Override
    public View onCreateContentLayout(Bundle savedInstanceState) {
        final LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout is not attached here and its root layout
        // parameters are not applied.
        return layoutInflater.inflate(R.layout.setting_cp_order_detail, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saving after the base teardown keeps the edits even when the screen is closed without
        // going back.
        saveSetting();
    }

    @Override
    public void onPauseScreen() {
        super.onPauseScreen();
        // Saving on pause means edits survive if the app is left while this screen is open.
        saveSetting();
    }

    @Override
    public void onRespondResultListener(String val) {
        // Cleared first so the buttons work again even when parsing the value below throws.
        mClickedStatus = false;
        // A null or empty value counts as 0, for example "" gives 0 while "25" gives 25; the
        // button still shows val as it came, so an empty result leaves the button blank.
        int result = val == null || val.length() <= 0 ? 0 : Integer.parseInt(val);
        // A source id that matches no case stores nothing.
        switch (mPickerSourceId) {
            case R.id.btn_lotNumber:
                mCurrencyPairSetting.orderQty = result;
                mLotNumber.setText(val);
                break;
            case R.id.btn_slippage:
                mCurrencyPairSetting.slippage = result;
                mSlippage.setText(val);
                break;
            case R.id.btn_limitMargin:
                mCurrencyPairSetting.orderPricePips = result;
                mLimitMargin.setText(val);
                break;
            case R.id.btn_trailMargin:
                mCurrencyPairSetting.adjPrice = result;
                mTrailMargin.setText(val);
                break;
            case R.id.button_auto_done_order_pips_1:
                mCurrencyPairSetting.autoDonePips[0] = result;
                mAutoDoneOrderPips1.setText(val);
                break;
            case R.id.button_auto_done_order_pips_2:
                mCurrencyPairSetting.autoDonePips[1] = result;
                mAutoDoneOrderPips2.setText(val);
                break;
        }
    }

}
