/*
 * Writes rows of objects as CSV text, one CRLF-terminated line per row, turning each value into a
 * string by its type before quoting it. Integers, other numbers, dates and GridCell values each
 * have their own formatting path. The number and delimiter settings come from CSVExportOptions
 * through setOptions, and calling it again changes them for later rows only.
 */
package util.gridwriter;

import java.io.IOException;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CSVWriter {

    private char delimiter;
    private final String newline = "\r\n";
    private NumberFormat nf;
    private SimpleDateFormat dateFormat
            = new SimpleDateFormat(CellDataFormat.DefaultDateTimeFormat().getFormatString());
    /**
     * Used for Short, Integer and Long, so they print without grouping or fraction digits.
     */
    private NumberFormat integerNumberFormat;

    public CSVWriter() {
        // The integer format is set up apart from the options, so setOptions never changes it.
        setIntegerNumberFormat();
        setOptions(new CSVExportOptions(',', '.', 2, 6));
    }

    public CSVWriter(CSVExportOptions options) {
        setIntegerNumberFormat();
        setOptions(options);
    }

    public void setOptions(CSVExportOptions options) {
        this.delimiter = options.getColumnDelimiter();
        this.nf = options.buildNumberFormat();
    }

    private void setIntegerNumberFormat() {
        integerNumberFormat = NumberFormat.getInstance();
        integerNumberFormat.setGroupingUsed(false);
    }

    public void writeCSVData(Writer writer, Object[][] data) throws IOException {
        for (Object[] row : data) {
            writeCSVRow(writer, row);
        }
    }

    public void writeCSVRow(Writer writer, Object[] row) throws IOException {
        List<String> modifiedRow = new ArrayList<>();
        for (Object obj : row) {
            String cell = getStringFromObject(obj);
            // Cells holding a quote, the delimiter or a line break are wrapped in quotes with inner
            // quotes doubled, so a"b becomes "a""b".
            if (cell.contains("\"") || cell.contains(Character.toString(delimiter))
                    || cell.contains("\n") || cell.contains("\r")) {
                modifiedRow.add("\"" + cell.replaceAll("\"", "\"\"") + "\"");
            } else {
                modifiedRow.add(cell);
            }
        }
        // Cells are joined with the delimiter character and the row ends with CRLF, so an empty
        // row writes just the line break.
        writer.write(StringUtils.join(modifiedRow.toArray(new String[modifiedRow.size()]), delimiter) + newline);
    }

    private String getStringFromObject(Object o) {
        if (o == null) {
            return "";
        } else if ((o instanceof Short) || (o instanceof Integer) || (o instanceof Long)) {
            return integerNumberFormat.format(o);
        } else if (o instanceof Number) {
            return nf.format(o);
        } else if (o instanceof Date) {
            // Plain dates and calendars use the default date-time pattern from CellDataFormat.
            return dateFormat.format((Date) o);
        } else if (o instanceof Calendar) {
            return dateFormat.format(((Calendar) o).getTime());
        } else if (o instanceof GridCell) {
            GridCell cell = (GridCell) o;
            if (cell.getFormat() != null && cell.getFormat().getDataFormat() != null) {
                CellDataFormat dataFormat = cell.getFormat().getDataFormat();
                // A GridCell with a date format and a Date or Calendar value is formatted with
                // that cell's own pattern.
                boolean isDateFormat = Arrays.asList(CellDataFormat.DATE_FORMATS).contains(dataFormat);
                if (isDateFormat && (cell.getValue() instanceof Date || cell.getValue() instanceof Calendar)) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat(cell.getFormat().getDataFormat().getFormatString());
                    if (cell.getValue() instanceof Calendar) {
                        return dateFormat.format(((Calendar) cell.getValue()).getTime());
                    }
                    return dateFormat.format(((Date) cell.getValue()));
                } else {
                    if (cell.getValue() instanceof Number && nf instanceof DecimalFormat
                            && (dataFormat == CellDataFormat.Fixed2DP || dataFormat == CellDataFormat.Fixed3DP)) {

                        // Fixed-decimal cells use their own pattern but reuse the options'
                        // symbols, so a comma decimal separator carries over to them.
                        DecimalFormatSymbols dfs = ((DecimalFormat) nf).getDecimalFormatSymbols();
                        DecimalFormat decimalFormat = new DecimalFormat(dataFormat.getFormatString(), dfs);
                        return decimalFormat.format(cell.getValue());
                    }
                }
            }
            // Any other GridCell falls back to formatting its bare value by the rules above.
            return getStringFromObject(cell.getValue());
        } else {
            return o.toString();
        }
    }
}
