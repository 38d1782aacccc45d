/*
 * Checked exception that carries a message and the cause of a failure.
 */
package util.gridreader;

public class GridReaderException extends Exception {

    public GridReaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
