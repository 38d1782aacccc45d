package util.gridwriter;

/**
 * Settings for workbook output. By default a new workbook is written with one sheet named
 * "Sheet1".
 */
public class XLSExportOptions {

    /**
     * False by default, so an existing file is replaced by a new workbook.
     */
    private boolean appendSheetToWorkbook;
    private boolean enableBufferedOutput;
    private boolean overwriteSheet;
    private boolean autosizeColumns;
    /**
     * Used for single-table output. Appending to a workbook that already has Sheet1 adds Sheet1_1.
     */
    private String sheetName = "Sheet1";
    /**
     * Read once, when the options are built, from the user.name system property.
     */
    private String authorName = System.getProperty("user.name");

    public boolean getAppendSheetToWorkbook() {
        return appendSheetToWorkbook;
    }

    public boolean getEnableBufferedOutput() {
        return enableBufferedOutput;
    }

    public boolean getOverwriteSheet() {
        return overwriteSheet;
    }

    public boolean getAutosizeColumns() {
        return autosizeColumns;
    }

    public String getSheetName() {
        return sheetName;
    }

    public String getAuthorName() {
        return authorName;
    }

    /**
     * Adds the sheets to an existing workbook file instead of replacing it.
     */
    public XLSExportOptions setAppendSheetToWorkbook(boolean appendSheetToWorkbook) {
        this.appendSheetToWorkbook = appendSheetToWorkbook;
        return this;
    }

    /**
     * Writes .xlsx through a streaming workbook that keeps few rows in memory.
     */
    public XLSExportOptions setEnableBufferedOutput(boolean enableBufferedOutput) {
        // Only .xlsx output streams. The streaming workbook's temporary files are removed by the
        // time write returns.
        this.enableBufferedOutput = enableBufferedOutput;
        return this;
    }

    /**
     * Replaces a sheet of the same name in its place instead of adding one with a unique name.
     */
    public XLSExportOptions setOverwriteSheet(boolean overwriteSheet) {
        // Used with appendSheetToWorkbook: the sheet named Sheet1 is replaced at index 0, and
        // Sheet1_1 is left as it was.
        this.overwriteSheet = overwriteSheet;
        return this;
    }

    /**
     * Widens each column to fit its contents, for example to more than 30 characters for a long
     * first value.
     */
    public XLSExportOptions setAutosizeColumns(boolean autosizeColumns) {
        this.autosizeColumns = autosizeColumns;
        return this;
    }

    public XLSExportOptions setSheetName(String sheetName) {
        this.sheetName = sheetName;
        return this;
    }

    public XLSExportOptions setAuthorName(String authorName) {
        this.authorName = authorName;
        return this;
    }
}
