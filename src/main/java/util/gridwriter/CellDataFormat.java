package util.gridwriter;

/**
 * Data formats whose pattern means the same to Excel and to java.text.
 */
public enum CellDataFormat {
    Fixed2DP("0.00"),
    Fixed3DP("0.000"),
    DateTime("yyyy-MM-dd HH:mm:ss"),
    Date("yyyy-MM-dd");

    /**
     * Only the patterns for dates and times, not the number patterns.
     */
    public static final CellDataFormat[] DATE_FORMATS = {DateTime, Date};

    private final String formatString;

    CellDataFormat(String formatString) {
        this.formatString = formatString;
    }

    /**
     * The writer gives a Date cell with no data format this pattern, yyyy-MM-dd HH:mm:ss.
     */
    public static CellDataFormat DefaultDateTimeFormat() {
        return DateTime;
    }

    public String getFormatString() {
        return formatString;
    }
}
