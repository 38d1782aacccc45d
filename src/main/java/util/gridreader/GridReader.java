package util.gridreader;

/**
 * Reads a grid row by row, each cell as a String.
 */
public abstract class GridReader {

    /**
     * Opens a .xls or .xlsx workbook with no sheet selected; call setSheet before nextRow.
     */
    public static XLSGridReader open(String fileName) throws GridReaderException {
        // A missing file gives a GridReaderException here.
        return new XLSGridReader(fileName);
    }

    /**
     * Opens a .xls or .xlsx workbook at the zero-based sheet number.
     */
    public static XLSGridReader open(String fileName, int sheetNumber) throws GridReaderException {
        return new XLSGridReader(fileName, sheetNumber);
    }

    /**
     * Moves to the next row.
     *
     * @return false after the last row
     */
    public abstract boolean nextRow();

    /**
     * @return the next cell of the row, or null at its end
     */
    public abstract String getNextCell();

    /**
     * When ignoreZeros is false, a cell holding 0 reads as "0" rather than the empty string.
     */
    public abstract String getNextCell(boolean ignoreZeros);

    public abstract void close();

    /**
     * This is the name given to open.
     */
    public abstract String getFileName();

    /**
     * Goes back to the first row.
     */
    public abstract void rewind();
}
