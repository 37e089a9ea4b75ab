package jp.ralvovik.marketcondition;

import android.graphics.Bitmap;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

import jp.ralvovik.v2.theme.ThemeManager;

/**
 * Value types of the trading messages.
 */
public class TradeTypes {

    /** Whether the secure password is stored on the device. */
    public enum SavePasswordType {
        EVER,
        NEVER
    }

    /** A trading day as the server writes it, yyyyMMdd. */
    public static class DateValue {
        public final int year;
        /** 1 to 12 */
        public final int month;
        public final int day;

        private DateValue(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public static DateValue of(int year, int month, int day) {
            return new DateValue(year, month, day);
        }

        /** Parses yyyyMMdd. */
        public static DateValue parse(String text) {
            return of(Integer.parseInt(text.substring(0, 4)), Integer.parseInt(text.substring(4, 6)),
                    Integer.parseInt(text.substring(6, 8)));
        }

        /** yyyyMMdd */
        public String format() {
            return String.format(Locale.ROOT, "%04d%02d%02d", year, month, day);
        }
    }

    /** Midnight of the day in the default time zone. */
    public static Calendar toCalendar(DateValue date) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(date.year, date.month - 1, date.day);
        return calendar;
    }

    /** Sub-order number of an order; flag: this sub-order is executed. */
    public static class OrderSubId implements Comparable<OrderSubId> {
        public final int intValue;
        public final boolean flag;

        public OrderSubId(int intValue, boolean flag) {
            this.intValue = intValue;
            this.flag = flag;
        }

        @Override
        public int compareTo(OrderSubId o) {
            return Integer.compare(intValue, o.intValue);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof OrderSubId && ((OrderSubId) o).intValue == intValue;
        }

        @Override
        public int hashCode() {
            return intValue;
        }
    }

    /** A number the server gives (a flag: 1 is on), or a string resource id. */
    public static class SymbolReference {
        public final long value;

        public SymbolReference(long value) {
            this.value = value;
        }
    }

    /** One currency: its flag image is the theme's "flag_" image of the code in lower case. */
    public static class Currency {
        public final String code;

        public Currency(String code) {
            this.code = code;
        }

        public Bitmap toBitmap(ThemeManager themeManager) {
            return themeManager.getBitmapFromKey("flag_" + code.toLowerCase(Locale.ROOT));
        }
    }

    public static class Flags {
        public final Currency left;
        public final Currency right;

        public Flags(Currency left, Currency right) {
            this.left = left;
            this.right = right;
        }
    }

    /** The currency pair of an order: symbol code number, text and its two flags. */
    public static class SymbolCode {
        public final long number;
        public final String name;
        public final Flags flags;

        public SymbolCode(MarketCondition mc) {
            number = mc.symbolCode;
            name = mc.symbolText;
            flags = new Flags(new Currency(mc.baseCurrency), new Currency(mc.quoteCurrency));
        }
    }

    /** Time the server received an order, "yyyy/MM/dd HH:mm:ss", so text order is time order. */
    public static class ReceivedDate implements Comparable<ReceivedDate> {
        private final String value;

        public ReceivedDate(String value) {
            this.value = value;
        }

        /** "MM/dd HH:mm:ss" */
        public String format() {
            return value.substring(5);
        }

        @Override
        public int compareTo(ReceivedDate o) {
            return value.compareTo(o.value);
        }
    }

    /** A rate as the server writes it; compared by value, shown as written. */
    public static class Price implements Comparable<Price> {
        private final String text;
        private final BigDecimal value;

        private Price(String text) {
            this.text = text;
            this.value = new BigDecimal(text);
        }

        public static Price of(String text) {
            return new Price(text);
        }

        @Override
        public int compareTo(Price o) {
            return value.compareTo(o.value);
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public static class Quantity {
        public final BigDecimal value;

        public Quantity(String text) {
            value = new BigDecimal(text);
        }

        public String format() {
            return new DecimalFormat("#,##0.##").format(value);
        }
    }

    public enum OrderDiv {
        NEW("新規"), CLOSE("決済");

        public final String text;

        OrderDiv(String text) {
            this.text = text;
        }
    }

    public enum BuySellType {
        BUY("買"), SELL("売");

        public final String label;

        BuySellType(String label) {
            this.label = label;
        }
    }

    public enum Straddle {
        NONE(""), STRADDLE("両建");

        public final String text;

        Straddle(String text) {
            this.text = text;
        }
    }

    /** Order types; describe gives the text a row shows. */
    public enum OrderType {
        NARI("成行"), SASI("指値"), CSASI("逆指値"), TRAIL("トレール"), CPTRIGGER("トリガー"),
        TNARI("IFD成行"), TSASI("IFD指値"), TCSASI("IFD逆指値"),
        TRISASI("IFO指値"), TRICSASI("IFO逆指値"), TRITRAIL("IFOトレール"), BACSASI("BA逆指値");

        public final String text;

        OrderType(String text) {
            this.text = text;
        }

        public static String describe(OrderMessages.Order order) {
            return order.getOrderType().text;
        }
    }
}
