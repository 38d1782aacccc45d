/*
 * Ties a fixed subject to a WeakListenerList: registering and deleting go straight to the list,
 * and subclasses read the subject and a fresh copy of the listeners when notifying. A listener
 * held by nothing else may be garbage-collected and drop out.
 */
package util.listener;

import java.util.List;

public abstract class AbstractPublisher<E, L> implements Publisher, Observable<L> {

    private final E subject;

    public AbstractPublisher(E subject) {
        this.subject = subject;
    }

    private final WeakListenerList<L> listeners = new WeakListenerList<>();

    @Override
    public void registerListener(L l) {
        listeners.addListener(l);
    }

    @Override
    public void deleteListener(L l) {
        listeners.deleteListener(l);
    }

    public void deleteListeners() {
        listeners.clearListeners();
    }

    protected E getSubject() {
        return subject;
    }

    protected final List<L> getListeners() {
        return listeners.getListeners();
    }

}
