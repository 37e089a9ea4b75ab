package jp.ralvovik.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list of listeners that events of a type ("connected", "insert", ...) with their data are
 * published to. A subscription is released with unsubscribe.
 */
public class SubscriptionHub {

    public static class Event {
        public final String type;
        public final Object data;

        public Event(String type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    public interface Listener {
        void onEvent(Event ev);
    }

    public interface Subscription {
        void unsubscribe();
    }

    /** Subscriptions held together and released at once by clear. */
    public static class Subscriptions {
        private final List<Subscription> list = new ArrayList<Subscription>();

        public void add(Subscription subscription) {
            list.add(subscription);
        }

        public void clear() {
            for (Subscription s : list) s.unsubscribe();
            list.clear();
        }
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    public Subscription subscribe(final Listener listener) {
        listeners.add(listener);
        return () -> listeners.remove(listener);
    }

    public void publish(String type, Object data) {
        Event ev = new Event(type, data);
        for (Listener l : listeners) l.onEvent(ev);
    }
}
