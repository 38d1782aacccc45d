package util.status;

import java.awt.Color;

/**
 * A table value that DTMonitorRenderer can draw.
 */
public interface DTMonitor {

    /**
     * The colour for the value's status. SbugsStatus holds colour constants of this kind.
     */
    Color getStatus();

    String statusString();

    String dbStatusString();
}
