package jp.ralvovik.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

/**
 * Small searches over collections.
 */
public final class CollectionUtils {

    public interface Matcher<T> {
        boolean match(T item);
    }

    private CollectionUtils() {
    }

    /** The first matching item, or null. */
    public static <T> T find(Collection<T> items, Matcher<T> matcher) {
        for (T item : items) {
            if (matcher.match(item)) return item;
        }
        return null;
    }

    /** The index of the first matching item, or -1. */
    public static <T> int indexOf(List<T> items, Matcher<T> matcher) {
        for (int i = 0; i < items.size(); i++) {
            if (matcher.match(items.get(i))) return i;
        }
        return -1;
    }

    /** A new list of the matching items, in their order. */
    public static <T> List<T> filter(Collection<T> items, Matcher<T> matcher) {
        List<T> result = new ArrayList<>();
        for (T item : items) {
            if (matcher.match(item)) result.add(item);
        }
        return result;
    }

    public static <T> void forEach(Iterable<T> items, Consumer<T> action) {
        for (T item : items) action.accept(item);
    }
}
