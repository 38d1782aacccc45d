package util.listener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * A listener list that uses a weak hash map to manage (in-)directed references to the listeners of the list.
 */
public class WeakListenerList<T> {

    private static final Object MAP_VALUE = new Object();

    /**
     * Listeners are weak keys: one held only here is dropped after garbage collection, so callers
     * must keep their own reference. Equal listeners share one entry.
     */
    private Map<T, Object> weakListeners;

    /**
     * Adds a listener to the list.
     *
     * @param listener not null
     * @throws NullPointerException if the listener is <code>null</code>
     */
    public void addListener(T listener) {
        if (listener == null) throw new NullPointerException();
        // Created on first add; until then every method treats the list as empty.
        if (weakListeners == null) weakListeners = Collections.synchronizedMap(new WeakHashMap<>());
        weakListeners.put(listener, MAP_VALUE);
    }

    /**
     * Deletes the listener from the list.
     */
    public void deleteListener(T listener) {
        if (weakListeners == null) return;
        weakListeners.remove(listener);
    }

    /**
     * Remove all listeners from the list.
     */
    public void clearListeners() {
        if (weakListeners == null) return;
        weakListeners.clear();
    }

    /**
     * Returns a list of all registered listeners.
     *
     * @return the listener list, never <code>null</code>
     */
    public List<T> getListeners() {
        if (weakListeners == null) return Collections.EMPTY_LIST;
        // Copied, so the result stays stable while listeners are added or removed.
        return new LinkedList<>(weakListeners.keySet());
    }

    public Stream<T> stream() {
        if (weakListeners == null) return Stream.empty();
        // Streams a copy, so listeners may be added or deleted while it is consumed.
        return getListeners().stream();
    }

    public void notify(Consumer<? super T> consumer) {
        stream().forEach(consumer);
    }

}
