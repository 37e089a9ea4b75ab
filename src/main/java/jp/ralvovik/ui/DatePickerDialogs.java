package jp.ralvovik.ui;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;

import jp.ralvovik.marketcondition.TradeTypes;

/**
 * Opens a date picker on a trade date and hands the picked date back as a TradeTypes.DateValue.
 */
public final class DatePickerDialogs {

    public interface OnDatePicked {
        void onDatePicked(TradeTypes.DateValue date);
    }

    /** The open picker, so its owner can close it (rotation, detach). */
    public static final class DatePickerHandle {
        private final DatePickerDialog dialog;

        DatePickerHandle(DatePickerDialog dialog) {
            this.dialog = dialog;
        }

        public void dismiss() {
            dialog.dismiss();
        }
    }

    private DatePickerDialogs() {
    }

    public static DatePickerHandle show(Context context, TradeTypes.DateValue initial, OnDatePicked listener) {
        Calendar calendar = TradeTypes.toCalendar(initial);
        DatePickerDialog dialog = new DatePickerDialog(context,
                (view, year, month, dayOfMonth) -> listener.onDatePicked(TradeTypes.DateValue.of(year, month + 1, dayOfMonth)),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
        return new DatePickerHandle(dialog);
    }
}
