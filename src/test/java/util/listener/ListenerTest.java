/*
 * Tests AbstractPublisher through a small Clock subclass, used through its Observable and
 * Publisher interfaces. It also tests WeakListenerList for adding, deleting and clearing listeners
 * and for notifying them. Further cases cover listeners that delete themselves while being
 * notified, and listeners that only the list still refers to.
 */
package util.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

class ListenerTest {

    /**
     * Publishes its subject "tick" to every listener that getListeners returns.
     */
    static class Clock extends AbstractPublisher<String, Consumer<String>> {

        Clock() {
            super("tick");
        }

        void fire() {
            for (Consumer<String> listener : getListeners()) {
                listener.accept(getSubject());
            }
        }
    }

    @Test
    void publisherRegistersDeletesClearsAndNotifies() {
        List<String> heard = new ArrayList<>();
        Clock clock = new Clock();
        Observable<Consumer<String>> observable = clock;
        Publisher publisher = clock;
        Consumer<String> first = s -> heard.add("first " + s);
        Consumer<String> second = s -> heard.add("second " + s);
        // A listener that registers another while being notified: the copy keeps the loop safe.
        Consumer<String> joiner = s -> observable.registerListener(second);
        observable.registerListener(first);
        observable.registerListener(joiner);
        clock.fire();
        // "second" was registered during this fire but is not called in the same pass.
        assertEquals(List.of("first tick"), heard);

        heard.clear();
        observable.deleteListener(joiner);
        observable.deleteListener(first);
        clock.fire();
        // Only "second", added by the joiner during the first fire, is left to hear this fire.
        assertEquals(List.of("second tick"), heard);

        heard.clear();
        publisher.deleteListeners();
        clock.fire();
        assertTrue(heard.isEmpty());
    }

    @Test
    void listIsEmptyUntilAddedAndListsACopy() {
        WeakListenerList<String> list = new WeakListenerList<>();
        // Deleting and clearing on an empty list are expected not to throw.
        list.deleteListener("a");
        list.clearListeners();
        assertTrue(list.getListeners().isEmpty());
        assertEquals(0, list.stream().count());
        // A null listener is rejected with NullPointerException.
        assertThrows(NullPointerException.class, () -> list.addListener(null));

        String a = new String("a");
        list.addListener(a);
        // Two distinct but equal strings; the test expects a single notification.
        list.addListener(new String("a"));
        // Clearing the returned list leaves the listener list untouched, so getListeners gives a
        // copy.
        list.getListeners().clear();
        List<String> notified = new ArrayList<>();
        list.notify(notified::add);
        assertEquals(List.of("a"), notified);
        // Keeps a strongly reachable up to this point, so its weak entry cannot be cleared during
        // the test.
        Reference.reachabilityFence(a);
    }

    @Test
    void listenersMayDeleteThemselvesWhileNotified() {
        WeakListenerList<Runnable> list = new WeakListenerList<>();
        List<Runnable> heard = new ArrayList<>();
        List<Runnable> kept = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            kept.add(new Runnable() {
                @Override
                public void run() {
                    heard.add(this);
                    // Each listener removes itself in mid-notification, yet all three run and the
                    // list ends empty.
                    list.deleteListener(this);
                }
            });
            list.addListener(kept.get(i));
        }
        list.notify(Runnable::run);
        assertEquals(3, heard.size());
        assertTrue(list.getListeners().isEmpty());
    }

    @Test
    void listenerHeldByNobodyElseGoes() throws InterruptedException {
        WeakListenerList<Object> list = new WeakListenerList<>();
        Object kept = new Object();
        list.addListener(kept);
        list.addListener(new Object());
        // Runs garbage collection up to 100 times, 10 ms apart, until the unreferenced listener is
        // gone.
        for (int i = 0; i < 100 && list.getListeners().size() > 1; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertEquals(List.of(kept), list.getListeners());
        // Keeps the kept object alive through the assertion, so only the unreferenced one can
        // disappear.
        Reference.reachabilityFence(kept);
    }
}
