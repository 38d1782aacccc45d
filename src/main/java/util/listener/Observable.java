package util.listener;

/**
 * Something listeners of type L can register with and be deleted from.
 */
public interface Observable<L> {

    /**
     * In AbstractPublisher, a listener added during notification is first called in the next
     * round.
     */
    void registerListener(L l);

    void deleteListener(L l);
}
