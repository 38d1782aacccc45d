/*
 * Keeps the most recent SQL statement in shared static state so error reporting can show it, and
 * echoes that statement and commit or rollback markers when echoing is switched on. A commit
 * clears the stored statement.
 */
package util.exception;

import java.io.PrintWriter;

public class SqlCache {

    private SqlCache() {
    }
    static String SQL = "";

    public static void setSql(String query) {
        // Null is stored as an empty string so readers of the statement never get null.
        if (query == null) {
            query = "";
        }
        SQL = query;
    }

    public static String getSql() {
        return SQL;
    }

    private static boolean SHOW_SQL = false;
    private static PrintWriter SQL_LOG_FILE;
    private static final String ROLLBACK_STRING = "--ROLLBACK--";
    private static final String COMMIT_STRING = "--COMMIT--";

    public static void setShowSql(boolean showSql) {
        SHOW_SQL = showSql;
    }

    public static boolean isShowingSql() {
        return SHOW_SQL;
    }

    public static void printRollback() {
        printMessage(ROLLBACK_STRING);
    }

    public static void printCommit() {
        printMessage(COMMIT_STRING);
        SQL = "";
    }

    public static void printSql() {
        printMessage(SQL);
    }

    private static void printMessage(String msg) {
        // Output goes to the log writer when one is set, otherwise to standard output.
        if (!SHOW_SQL) {
            return;
        }
        if (SQL_LOG_FILE != null) {
            SQL_LOG_FILE.println(msg);
        } else {
            System.out.println(msg);
        }
    }

}
