/*
 * Builds an error report from a message, the exception text, its cause and a shortened stack
 * trace. It shows the report in an error dialog while a GUI is enabled, and always logs it at
 * SEVERE. A SQLException goes to a separate overload that adds the SQL statement last stored in
 * SqlCache instead of the cause. Calling setNoGui switches off the dialog for every later report.
 */
package util.exception;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Produces a stack error message with a SBugs title to a message box.
 */
public class StackError {

    private StackError() {
    }

    private static boolean HAS_GUI = true;
    private static final int TRACE_LINES = 15;

    public static void setNoGui() {
        HAS_GUI = false;
    }

    public static boolean hasGui() {
        return HAS_GUI;
    }

    public static void showStackError(String msg, Throwable ex) {
        msg = prepareMessage(msg);
        // The cast makes the SQLException overload run, so the report carries the stored SQL
        // instead of the cause line.
        if (ex instanceof SQLException) {
            StackError.showStackError(msg, (SQLException) ex);
            return;
        } else if (ex instanceof RuntimeException) {
            msg += "An internal error has occurred. Please copy this message to ExampleSoft Support\n\n";
        }
        String fullMessage = msg + ex.toString();
        if (ex.getCause() != null) {
            fullMessage += "\nCause: " + ex.getCause().getMessage();
        }
        fullMessage += "\n\nTrace: ";
        StackTraceElement trace[] = ex.getStackTrace();
        int numberedLines = 0;
        // Only frames with a positive line number count toward the limit of 15, so unnumbered
        // frames are printed without using it up. The loop also stops after printing the first
        // javax.swing frame.
        for (int i = 0; i < trace.length && numberedLines < TRACE_LINES; ++i) {
            fullMessage += "\n" + trace[i];
            if (trace[i].getLineNumber() > 0) {
                ++numberedLines;
            }
            if (trace[i].getClassName().startsWith("javax.swing.")) {
                break;
            }
        }
        if (hasGui()) {
            JOptionPane.showMessageDialog(null, fullMessage, "SBugs Error",
                    JOptionPane.ERROR_MESSAGE);
        }
        Logger.getLogger(StackError.class.getName()).log(Level.SEVERE, fullMessage, ex);
    }

    public static void showStackError(String msg, SQLException ex) {
        // The message is used exactly as passed here, because prepareMessage is applied only on
        // the Throwable path.
        String fullMessage = msg + ex.getMessage() + "\nSQL: "
                + SqlCache.SQL + "\n\nTrace: ";
        StackTraceElement trace[] = ex.getStackTrace();
        int numberedLines = 0;
        for (int i = 0; i < trace.length && numberedLines < TRACE_LINES; ++i) {
            fullMessage += "\n" + trace[i];
            if (trace[i].getLineNumber() > 0) {
                ++numberedLines;
            }
            if (trace[i].getClassName().startsWith("javax.swing.")) {

                break;
            }
        }
        if (hasGui()) {
            JOptionPane.showMessageDialog(null, fullMessage, "SBugs SQL Error",
                    JOptionPane.ERROR_MESSAGE);
        }
        Logger.getLogger(StackError.class.getName()).log(Level.SEVERE, fullMessage, ex);
    }

    private static String prepareMessage(String msg) {
        if (msg == null) {
            msg = "";
        }
        // Trims the text and adds one newline when anything is left, so '  Save failed ' becomes
        // 'Save failed' plus a newline, while blank or null input adds nothing before the
        // exception text.
        msg = msg.trim();
        if (!msg.isEmpty()) {
            msg += "\n";
        }
        return msg;
    }

    public static void showStackError(Exception ex) {
        StackError.showStackError(null, ex);
    }
}
