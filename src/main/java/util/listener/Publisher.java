package util.listener;

/**
 * Something that publishes to listeners and can drop them all.
 */
public interface Publisher {

    /**
     * Later notifications reach no one until new listeners register.
     */
    void deleteListeners();
}
