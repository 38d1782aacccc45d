package util.status;

import java.awt.Color;

/**
 * Status colours of a merged record; each has its own RGB value, and MergeStatus compares them by
 * identity.
 */
public final class SbugsStatus {

    /**
     * Not instantiable; only the constants are used.
     */
    private SbugsStatus() {
    }

    /**
     * These are the shared java.awt.Color instances, so an identity check matches only these
     * objects, not an equal new Color.
     */
    public static final Color UNKNOWN = Color.GRAY;
    public static final Color NODATA = Color.WHITE;
    public static final Color CONFLICT = Color.RED;
    public static final Color STORED = Color.GREEN;
    public static final Color PARTSTORED = Color.YELLOW;
    public static final Color NOTSTORED = Color.ORANGE;
}
