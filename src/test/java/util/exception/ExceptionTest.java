/*
 * Tests StackError and SqlCache with the GUI switched off. What StackError logs is captured
 * through a temporary java.util.logging handler, and what SqlCache prints is captured by replacing
 * System.out. The expectations are these: printSql echoes only while showing is on, and commit
 * clears the cached SQL. A report for an SQL exception carries the cached statement. A general
 * report holds the trimmed title, the exception, its cause and a trace of limited length.
 */
package util.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ExceptionTest {

    /**
     * Runs once for the class, so every test reports in no-GUI mode.
     */
    @BeforeAll
    static void noGui() {
        StackError.setNoGui();
    }

    /** Runs the action and returns the messages StackError logged meanwhile. */
    private static List<String> logged(Runnable action) {
        List<String> messages = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                messages.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger logger = Logger.getLogger(StackError.class.getName());
        // Stops the captured records from also going to the parent handlers, such as the console.
        logger.setUseParentHandlers(false);
        logger.addHandler(handler);
        // The finally removes the handler even if the action throws, so later tests do not collect
        // into a stale list.
        try {
            action.run();
        } finally {
            logger.removeHandler(handler);
        }
        return messages;
    }

    @Test
    void sqlIsEchoedOnlyWhileShowingAndCommitClearsIt() {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush is on, so everything printed is in the buffer before the check.
        System.setOut(new PrintStream(out, true));
        try {
            SqlCache.setSql("SELECT 1");
            // Showing is still off here, so this call prints nothing; the expected output holds
            // the statement only once.
            SqlCache.printSql();
            SqlCache.setShowSql(true);
            SqlCache.printSql();
            // Rollback prints its marker but keeps the cached SQL, as the next assertion checks.
            SqlCache.printRollback();
            assertEquals("SELECT 1", SqlCache.getSql());
            SqlCache.printCommit();
            assertEquals("", SqlCache.getSql());
            // A null statement reads back as the empty string, the same as after a commit.
            SqlCache.setSql(null);
            assertEquals("", SqlCache.getSql());
        } finally {
            // Restores the global show flag and the console even on failure, so other tests see
            // the default state.
            SqlCache.setShowSql(false);
            System.setOut(console);
        }
        String nl = System.lineSeparator();
        assertEquals("SELECT 1" + nl + "--ROLLBACK--" + nl + "--COMMIT--" + nl, out.toString());
    }

    @Test
    void sqlExceptionReportCarriesCachedSql() {
        // The statement is cached before the report, so the report can include it.
        SqlCache.setSql("UPDATE t SET x = 1");
        Exception ex = new SQLException("bad column");
        List<String> messages = logged(() -> StackError.showStackError(ex));
        assertEquals(1, messages.size());
        String report = messages.get(0);
        // Expected layout: the exception message, an SQL line, a blank line, then the trace.
        assertTrue(report.startsWith("bad column\nSQL: UPDATE t SET x = 1\n\nTrace: "), report);
        assertFalse(report.contains("internal error"));
    }

    @Test
    void reportHasMessageCauseAndFifteenNumberedTraceLines() {
        RuntimeException ex = new IllegalStateException("boom", new IOException("disk full"));
        // Twenty synthetic frames; frame 1 has line number -1, which is the case of a frame with
        // no line number.
        StackTraceElement[] trace = new StackTraceElement[20];
        for (int i = 0; i < trace.length; i++) {
            trace[i] = new StackTraceElement("app.C", "m" + i, "C.java", i == 1 ? -1 : 10 + i);
        }
        ex.setStackTrace(trace);
        // The title's surrounding spaces are expected to be trimmed off in the report.
        String report = logged(() -> StackError.showStackError("  Saving  ", ex)).get(0);
        assertTrue(report.startsWith("Saving\nAn internal error has occurred."), report);
        assertTrue(report.contains("java.lang.IllegalStateException: boom\nCause: disk full\n\nTrace: "));
        // The frame without a line number is shown but not counted: 16 lines in all.
        assertEquals(16, report.split("\nTrace: ")[1].trim().split("\n").length);

        // Puts a Swing frame at index 2; the report is expected to end at that frame, so the
        // frames after it are left out.
        trace[2] = new StackTraceElement("javax.swing.JButton", "fire", "JButton.java", 5);
        ex.setStackTrace(trace);
        report = logged(() -> StackError.showStackError(ex)).get(0);
        assertTrue(report.startsWith("An internal error"), report);
        assertTrue(report.endsWith("javax.swing.JButton.fire(JButton.java:5)"), report);
    }
}
