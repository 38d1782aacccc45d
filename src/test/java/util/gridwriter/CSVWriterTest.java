/*
 * Tests the CSV output of CSVWriter for raw values and GridCells, first with a custom delimiter,
 * decimal separator and digit limits, then with default options.
 */
package util.gridwriter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class CSVWriterTest {

    /**
     * The month argument is zero-based, hence the constant; this is 2 January 2026 at 03:04:05
     * local time.
     */
    private static final Calendar WHEN = new GregorianCalendar(2026, Calendar.JANUARY, 2, 3, 4, 5);

    private static GridCell cell(Object value, CellDataFormat format) {
        return new GridCell(value).setFormat(new CellFormat().setDataFormat(format));
    }

    @Test
    void writesRowsWithOptionsFormatsAndQuoting() throws Exception {
        StringWriter out = new StringWriter();
        CSVWriter writer = new CSVWriter(new CSVExportOptions().setColumnDelimiter(';')
                .setDecimalSeparator(',').setMinFractionalDigits(1).setMaxFractionalDigits(3));
        Date when = WHEN.getTime();
        writer.writeCSVData(out, new Object[][]{
            {"a;b", "say \"hi\"", 1234567, 2.5, 1.23456, null},
            {cell(1.2, CellDataFormat.Fixed2DP), cell(1.23456, CellDataFormat.Fixed3DP),
                cell(when, CellDataFormat.Date), cell(WHEN, CellDataFormat.DateTime), when, new GridCell(0.5)}});
        // Fields holding the delimiter or quotes are quoted, with inner quotes doubled. 1.23456
        // rounds to 1,235 under the three-digit limit, null gives an empty field and each row ends
        // with CRLF. Fixed2DP shows 1.2 as 1,20, and a bare Date uses the date-time pattern.
        assertEquals("\"a;b\";\"say \"\"hi\"\"\";1234567;2,5;1,235;\r\n"
                + "1,20;1,235;2026-01-02;2026-01-02 03:04:05;2026-01-02 03:04:05;0,5\r\n", out.toString());
    }

    @Test
    void cellFormatsApplyOnlyToMatchingValues() throws Exception {
        StringWriter out = new StringWriter();
        new CSVWriter().writeCSVRow(out, new Object[]{cell("n/a", CellDataFormat.Fixed2DP),
            cell(1234.5, CellDataFormat.Date), cell(7, null), "x,y", "two\nlines"});
        // A number format on text, or a date format on a number, does not apply to that value;
        // "x,y" and the embedded newline force quoting.
        assertEquals("n/a,1234.50,7,\"x,y\",\"two\nlines\"\r\n", out.toString());
    }
}
