/*
 * Shows securities liquidation entries (symbol, day count, sell and buy swap, liquidation price)
 * for one trade date. The date is chosen through a picker on the second bar. setupView builds a
 * themed header and binds an adapter to a list that searchSwap clears and refills from the server
 * response. lastPickerDate holds the date that is shown and requested; responses for any other
 * date are dropped. The picker handle and progress dialog are dismissed on configuration change,
 * detach, pause and destroy, so neither outlives the screen.
 */
package jp.ralvovik.v2.ui.securities_liquidation_log;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.jfx.matrixtrader.R;
import jp.ralvovik.marketcondition.ErrorMessages;
import jp.ralvovik.marketcondition.ServerApi;
import jp.ralvovik.marketcondition.TradeTypes;
import jp.ralvovik.ui.DatePickerDialogs;
import jp.ralvovik.v2.MainActivity;
import jp.ralvovik.v2.api.dto.SecurListSearchResultDto;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.theme.ThemeManager;
import jp.ralvovik.v2.ui.common.layout.CustomListView;
import jp.ralvovik.v2.ui.securities_liquidation_log.adapter.SecuritiesLiquidationLogAdapter;
import jp.ralvovik.v2.ui.securities_liquidation_log.layout.SecuritiesLiquidationLogBottomBarLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecuritiesLiquidationLogContentLayout extends BaseContentGroupLayout {
    private static final String TAG = "SecuritiesLiquidationLogContentLayout";
    /**
     * Formats year, month, day and weekday for the period label, using the default locale for the
     * weekday name.
     */
    private static final String DATE_FORMAT_JAPANESE = "yyyy年MM月dd日 (E)";
    // フローティングメニュー用の変数
    private SecuritiesLiquidationLogBottomBarLayout mSecReqLog_BottomBar;
    /**
     * Filled only by searchSwap, which clears it first, so it holds the rows of a single response.
     */
    private List<SecurListSearchResultDto> mSecurListSearchResultDtoList = new ArrayList<SecurListSearchResultDto>();
    // ListViewの表示
    private TextView mEmptyView;
    private TextView mPeriodText;
    private CustomListView mListView;
    private SecuritiesLiquidationLogAdapter mSecReqLogAdapter;
    /**
     * Set to the session's business date in setupView and replaced on each pick. searchSwap
     * compares it by reference to detect stale responses.
     */
    private TradeTypes.DateValue lastPickerDate = null;
    private final MainActivity mMainActivity;
    /**
     * Handle of the open date picker, or null. cleanDialog dismisses it so at most one picker
     * exists.
     */
    private DatePickerDialogs.DatePickerHandle dialogHandle = null;
    // Progress
    private AlertDialog progressDlg = null;

    public SecuritiesLiquidationLogContentLayout(MainActivity mainActivity) {
        super(mainActivity);
        this.mMainActivity = mainActivity;

        // ログイン情報取得を行う。
        this.setRequireLogin(true);
        this.setShowSecondBar(true);
        this.setShowTopBar(true);
        // Set before setupSecondBar and setupView. The constructor sends no request; rows appear
        // only after a resume while logged in or after a date pick.
        this.setRootScreenId(38);
        // タイトルの設定
        this.setTitle(R.string.MENUITEM_SECURITIES_LIQUIDATION);
        setupSecondBar();
        setupView();
    }

    @Override
    public View onCreateContentLayout(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.securities_liquidation_log_layout, null);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Drops the picker on rotation; the user reopens it from the date button.
        cleanDialog();
    }

    private void cleanDialog() {
        if (this.dialogHandle != null) {
            this.dialogHandle.dismiss();
            this.dialogHandle = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        cleanDialog();
    }

    @Override
    public void onPauseScreen() {
        super.onPauseScreen();
        hideProgress();
    }

    @Override
    public void onResumeScreen() {
        super.onResumeScreen();
        // 最新の情報で表示すべくここでも再取得する
        if (mMainActivity.raptor.sessionState.loggedIn) {
            searchSwap();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideProgress();
    }

    private void setupView() {
        // headerViewの設定
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View headerView = inflater.inflate(R.layout.securities_liquidation_log_header, null);
        // 文字色の設定
        int titleTextColor = getThemeManager().getColorFromKey("RECT_BACKGROUND_COLOR");
        ((TextView) headerView.findViewById(R.id.symbolcode)).setTextColor(titleTextColor);
        ((TextView) headerView.findViewById(R.id.day_count)).setTextColor(titleTextColor);
        ((TextView) headerView.findViewById(R.id.swapsell)).setTextColor(titleTextColor);
        ((TextView) headerView.findViewById(R.id.swapbuy)).setTextColor(titleTextColor);
        ((TextView) headerView.findViewById(R.id.liquidationprice)).setTextColor(titleTextColor);
        mPeriodText = headerView.findViewById(R.id.txt_period);

        LinearLayout headerViewBack = headerView.findViewById(R.id.securities_liquidation_log_header);
        ThemeManager themeManager = getMainActivity().getThemeManager();
        // Sizes the header row to the height of the theme's header bitmap instead of wrapping its
        // content.
        int imgHeight = themeManager.getBitmapFromKey("table_header_20").getHeight();
        headerViewBack.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imgHeight));
        addHeader(headerView);
        // listviewで日誌を表示する
        mListView = findViewById(R.id.list_securities_liquidation_log);

        // アダプターの作成
        mSecReqLogAdapter = new SecuritiesLiquidationLogAdapter(getContext(), mMainActivity);
        mSecReqLogAdapter.setItems(mSecurListSearchResultDtoList);
        mListView.setAdapter(mSecReqLogAdapter);

        mEmptyView = findViewById(R.id.emptyTextView);
        mListView.setEmptyView(mEmptyView);

        // 初期表示の日付
        this.lastPickerDate = mMainActivity.raptor.getSession().getBusinessDate();
        Date transitDateTime = TradeTypes.toCalendar(this.lastPickerDate).getTime();
        mPeriodText.setText(new SimpleDateFormat(DATE_FORMAT_JAPANESE).format(transitDateTime));
    }

    private void addHeader(View hView) {
        LinearLayout headerLayout = findViewById(R.id.layout_list_header);
        headerLayout.addView(hView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private void searchSwap() {
        // Drops any earlier progress dialog first so repeated searches don't stack dialogs.
        // Earlier requests are not cancelled, but a response for a date other than the one now
        // picked is ignored, so the list and the dialog follow the latest date.
        final TradeTypes.DateValue requestDate = lastPickerDate;
        hideProgress();
        progressDlg = mMainActivity.showProgress();
        // リクエストを生成
        String uri = "/condor-server-ws/services/securitiesLiquidationLogService/searchSwap";
        ServerApi.RequestBuilder req = mMainActivity.raptor.newRequest(uri);
        // Sends the date held in the field, which at this point is the same object as requestDate.
        req.params.put("tradeDate", lastPickerDate.format());
        // リクエストを送信
        mMainActivity.raptor.send(req)
                .onSuccess(res -> {
                    // Posts to the view so the list and adapter are only touched on the UI thread.
                    post(() -> {
                        if (requestDate != lastPickerDate) return;
                        // データのクリア
                        mSecurListSearchResultDtoList.clear();

                        // A missing key or a non-array body throws JSONException. Rows parsed
                        // before the failure stay in the list, and the adapter is still notified
                        // and the dialog hidden.
                        try {
                            JSONArray arr = res.getBody().getJSONArray("securListSearchResultDtos");
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.getJSONObject(i);
                                SecurListSearchResultDto dto = new SecurListSearchResultDto();
                                dto.setSymbolCode(obj.getString("symbolCode"));
                                dto.setDayCount(obj.getString("dayCount"));
                                dto.setSwapSell(obj.getString("swapSell"));
                                dto.setSwapBuy(obj.getString("swapBuy"));
                                dto.setLiquidationPrice(obj.getString("liquidationPrice"));
                                mSecurListSearchResultDtoList.add(dto);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // ここでデータを更新
                        mSecReqLogAdapter.notifyDataSetChanged();
                        hideProgress();
                    });
                    return null;
                }).onError = err -> post(() -> {
                    if (requestDate != lastPickerDate) return;
                    // サーバエラーの標準処理
                    mMainActivity.getHelper().showErrorDialog(
                            getString(R.string.dialog_title_error),
                            ErrorMessages.format(err),
                            getString(R.string.label_ok), null);
                    hideProgress();
                });
    }

    /**
     * Safe to call repeatedly; the null check makes later calls no-ops.
     */
    private void hideProgress() {
        if (progressDlg != null) {
            progressDlg.dismiss();
            progressDlg = null;
        }
    }

    private void setupSecondBar() {
        // フローティングメニューのセット
        mSecReqLog_BottomBar = new SecuritiesLiquidationLogBottomBarLayout(mMainActivity);
        addLayoutToRightSecondBar(initFooterLayout());
    }

    private SecuritiesLiquidationLogBottomBarLayout initFooterLayout() {
        setUpDateButton(mSecReqLog_BottomBar.getDatetimeBtn());
        mSecReqLog_BottomBar.setOtherBtnTitle("日付");
        return mSecReqLog_BottomBar;
    }

    private void setUpDateButton(final Button btn) {
        SpannableString text = new SpannableString("日付" + "\n▼");

        // The span starts at 2 + 1 = 3, past the newline, and ends at length 4. Only the arrow is
        // coloured red and drawn at half size; the label keeps the button's style.
        text.setSpan(new ForegroundColorSpan(Color.RED), "日付".length() + 1, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        text.setSpan(new RelativeSizeSpan(0.5f), "日付".length() + 1, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        btn.setText(text);

        btn.setOnClickListener( v -> {
            // Dismisses any earlier picker before opening a new one that starts on the currently
            // shown date.
            cleanDialog();

            this.dialogHandle = DatePickerDialogs.show(getMainActivity(), lastPickerDate, pickedDate -> {
                Calendar calendar = TradeTypes.toCalendar(pickedDate);
                Date transitDateTime = calendar.getTime();
                mPeriodText.setText(new SimpleDateFormat(DATE_FORMAT_JAPANESE).format(transitDateTime));

                // Updated before searchSwap, because the request reads this field and earlier
                // responses are then seen as stale.
                lastPickerDate = pickedDate;
                searchSwap();
            });
        });
    }

}
