/*
 * Tests XLSGridReader on .xls and .xlsx files built with Apache POI in a temporary folder. One
 * helper writes a fixed two-sheet workbook of mixed cells. The tests check listing sheets,
 * choosing a sheet by name or by number, and rewinding. They also check how each cell type reads
 * back as text. A missing file or an unknown sheet must raise GridReaderException.
 */
package util.gridreader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class XLSGridReaderTest {

    @TempDir
    Path dir;

    /**
     * A fixed instant, so the expected text for the date cell is the same on every run.
     */
    private static final Date WHEN = new Date(1_600_000_000_000L);

    /** Sheet "First": a row of mixed cells, a missing row, a row of dates and zeros; sheet "Second": one cell. */
    private String workbook(String extension) throws Exception {
        String name = dir.resolve("in." + extension).toString();
        try (Workbook wb = WorkbookFactory.create(extension.equals("xlsx"));
                FileOutputStream out = new FileOutputStream(name)) {
            Sheet first = wb.createSheet("First");
            Row row = first.createRow(0);
            // Non-breaking spaces surround the letter; the reader is expected to return just "a".
            row.createCell(0).setCellValue("\u00A0 a \u00A0");
            row.createCell(1).setCellValue(12.0);
            row.createCell(2).setCellValue(12.5);
            // Cell 3 exists but is blank and cell 4 is never created; the test expects "" for
            // both.
            row.createCell(3);
            row.createCell(5).setCellValue(true);
            // Row 1 is skipped, so the reader must report an empty row there: nextRow is true,
            // then getNextCell is null.
            row = first.createRow(2);
            CellStyle dateStyle = wb.createCellStyle();
            dateStyle.setDataFormat(wb.createDataFormat().getFormat("yyyy-MM-dd"));
            // A date-styled cell is expected to read back as its epoch milliseconds.
            row.createCell(0).setCellValue(WHEN);
            row.getCell(0).setCellStyle(dateStyle);
            // With the default call, both this zero and the tiny 0.00001 are expected to read as
            // ""; with ignoreZeros false, 0.0 reads as "0".
            row.createCell(1).setCellValue(0.0);
            row.createCell(2).setCellValue(0.00001);
            // The formula result is never computed before saving; the test expects "" for this
            // cell even with ignoreZeros false.
            row.createCell(3).setCellFormula("1-1");
            wb.createSheet("Second").createRow(0).createCell(0).setCellValue("x");
            wb.write(out);
        }
        return name;
    }

    @ParameterizedTest
    @ValueSource(strings = {"xls", "xlsx"})
    void listsChoosesReadsAndRewindsSheets(String extension) throws Exception {
        String name = workbook(extension);
        XLSGridReader reader = GridReader.open(name);
        assertEquals(List.of("First", "Second"), reader.getSheets());
        assertEquals(name, reader.getFileName());
        reader.setSheet("Second");
        // Two passes: the second proves that rewind brings back the sheet's first row.
        for (int pass = 0; pass < 2; pass++) {
            assertTrue(reader.nextRow());
            assertEquals("x", reader.getNextCell());
            assertNull(reader.getNextCell());
            assertFalse(reader.nextRow());
            reader.rewind();
        }
        reader.close();

        // Opening with sheet number 0 selects "First" without calling setSheet.
        reader = GridReader.open(name, 0);
        assertTrue(reader.nextRow());
        assertEquals("a", reader.getNextCell());
        reader.close();
    }

    @ParameterizedTest
    @ValueSource(strings = {"xls", "xlsx"})
    void readsNumbersDatesBlanksAndMissingCells(String extension) throws Exception {
        GridReader reader = GridReader.open(workbook(extension), 0);
        assertTrue(reader.nextRow());
        String[] cells = {"a", "12", "12.5", "", "", "true", null};
        for (String cell : cells) {
            assertEquals(cell, reader.getNextCell());
        }
        assertTrue(reader.nextRow());
        assertNull(reader.getNextCell());
        assertTrue(reader.nextRow());
        assertEquals("" + WHEN.getTime(), reader.getNextCell());
        assertEquals("0", reader.getNextCell(false));
        assertEquals("", reader.getNextCell());
        assertEquals("", reader.getNextCell(false));
        assertFalse(reader.nextRow());
        reader.close();
    }

    @Test
    void missingFileOrSheetGivesGridReaderException() throws Exception {
        // A missing file fails at open, not later at the first read.
        assertThrows(GridReaderException.class, () -> GridReader.open(dir.resolve("none.xlsx").toString()));
        XLSGridReader reader = GridReader.open(workbook("xlsx"));
        assertThrows(GridReaderException.class, () -> reader.setSheet("Third"));
        reader.close();
    }
}
