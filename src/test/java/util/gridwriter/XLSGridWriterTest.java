/*
 * Tests XLSGridWriter by writing grid books and tables to .xls and .xlsx, both normally and with
 * buffered output. The files are then read back with Apache POI and with XLSGridReader. The checks
 * cover sheet order, shared styles, fonts, borders, rotation, alignment, fill colours, data
 * formats, comments, formulas, row heights and autosized widths. Buffered writes must leave no
 * streaming temp files behind. Further checks cover appending to an existing workbook and
 * overwriting a sheet in place.
 */
package util.gridwriter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

import util.gridreader.GridReader;
import util.gridreader.XLSGridReader;

class XLSGridWriterTest {

    @TempDir
    File dir;

    private static CellFormat header() {
        // Border 15 sets all four side bits, which is why each side is checked for THIN.
        return new CellFormat().setBold(true).setFillColour(new Color(10, 20, 30)).setBorder(15)
                .setTextRotation((short) -45).setAlignment(HorizontalAlignment.CENTER)
                .setVerticalAlignment(VerticalAlignment.TOP).setWrap(true);
    }

    private static List<String> sheetNames(File file) throws Exception {
        // try-with-resources closes the workbook after its sheet names are collected in order.
        try (Workbook wb = WorkbookFactory.create(file)) {
            List<String> names = new ArrayList<>();
            wb.forEach(sheet -> names.add(sheet.getSheetName()));
            return names;
        }
    }

    private static long sxssfTempFiles() {
        // Counts POI's streaming temp files under java.io.tmpdir; listFiles gives null when that
        // folder is absent, and this counts as zero.
        File[] files = new File(System.getProperty("java.io.tmpdir"), "poifiles").listFiles((d, n) -> n.startsWith("poi-sxssf"));
        return files == null ? 0 : files.length;
    }

    @ParameterizedTest
    @CsvSource({"xls, false", "xlsx, false", "xlsx, true"})
    void writesGridBookWithFormatsCommentsFormulasAndHeights(String extension, boolean buffered) throws Exception {
        GridSheet data = new GridSheet()
                .addRow(new GridRow().addCell(new GridCell("Head").setFormat(header()))
                        .addCell(new GridCell("Head2").setFormat(header())))
                .addRow(new GridRow().setHeightFactor(2)
                        .addCell(new GridCell(2.5).setFormat(new CellFormat().setDataFormat(CellDataFormat.Fixed2DP))
                                .setComment("note"))
                        .addCell(new GridCell(new CellFormula("A2*2")))
                        .addCell(new GridCell(new Date())));
        // One format object shared by a date cell and a text cell.
        CellFormat shared = new CellFormat().setWrap(true);
        data.addRow(new GridRow().addCell(new GridCell(new Date()).setFormat(shared))
                .addCell(new GridCell("text").setFormat(shared)));
        // The long first cell is flushed before autosizing in buffered output; its colour is in
        // the standard palette at the first slot for new colours.
        GridSheet first = new GridSheet().addRow(new GridRow()
                .addCell(new GridCell("a long first value that sets the column width")
                        .setFormat(new CellFormat().setFillColour(new Color(128, 0, 0)))));
        for (int i = 0; i < 150; i++) {
            first.addRow(new GridRow().addCell(new GridCell("x")));
        }
        GridBook book = new GridBook();
        book.addSheet("b", data);
        book.addSheet("a", first);
        File file = new File(dir, "book." + extension);
        XLSGridWriter writer = new XLSGridWriter();
        writer.setOptions(new XLSExportOptions().setEnableBufferedOutput(buffered).setAutosizeColumns(true));
        long tempFiles = sxssfTempFiles();
        writer.write(file, book);
        // Equal counts before and after show that the write leaves no streaming temp files behind.
        assertEquals(tempFiles, sxssfTempFiles());

        try (Workbook wb = WorkbookFactory.create(file)) {
            assertEquals("a", wb.getSheetName(0));
            Sheet sheet = wb.getSheet("b");
            Cell head = sheet.getRow(0).getCell(0);
            CellStyle style = head.getCellStyle();
            assertEquals("Head", head.getStringCellValue());
            assertEquals(style.getIndex(), sheet.getRow(0).getCell(1).getCellStyle().getIndex());
            assertTrue(wb.getFontAt(style.getFontIndexAsInt()).getBold());
            assertEquals(BorderStyle.THIN, style.getBorderTop());
            assertEquals(BorderStyle.THIN, style.getBorderBottom());
            assertEquals(BorderStyle.THIN, style.getBorderLeft());
            assertEquals(BorderStyle.THIN, style.getBorderRight());
            // .xls reports the rotation as -45, while .xlsx stores a downward angle as 90 plus its
            // size, giving 135.
            assertEquals(extension.equals("xls") ? -45 : 135, style.getRotation());
            assertEquals(HorizontalAlignment.CENTER, style.getAlignment());
            assertEquals(VerticalAlignment.TOP, style.getVerticalAlignment());
            assertTrue(style.getWrapText());
            // Fill colours are checked through the custom palette for .xls and through XSSFColor
            // for plain .xlsx; the buffered run skips this check.
            if (wb instanceof HSSFWorkbook hwb) {
                short[] rgb = hwb.getCustomPalette().getColor(style.getFillForegroundColor()).getTriplet();
                assertArrayEquals(new short[]{10, 20, 30}, rgb);
            } else if (!buffered) {
                assertArrayEquals(new byte[]{10, 20, 30}, ((XSSFColor) style.getFillForegroundColorColor()).getRGB());
            }

            Row row = sheet.getRow(1);
            assertEquals(2 * sheet.getDefaultRowHeight(), row.getHeight());
            assertEquals(2.5, row.getCell(0).getNumericCellValue());
            assertEquals("0.00", row.getCell(0).getCellStyle().getDataFormatString());
            assertEquals("note", row.getCell(0).getCellComment().getString().getString());
            assertEquals("A2*2", row.getCell(1).getCellFormula());
            // The date cell had no format of its own and is expected to get the DateTime pattern.
            assertEquals("yyyy-MM-dd HH:mm:ss", row.getCell(2).getCellStyle().getDataFormatString());
            assertEquals("General", sheet.getRow(2).getCell(1).getCellStyle().getDataFormatString());

            Sheet sheetA = wb.getSheet("a");
            // Column width is in 1/256 of a character, so this means wider than 30 characters, set
            // by the long first value.
            assertTrue(sheetA.getColumnWidth(0) > 30 * 256);
            if (wb instanceof HSSFWorkbook hwb) {
                short colour = sheetA.getRow(0).getCell(0).getCellStyle().getFillForegroundColor();
                assertArrayEquals(new short[]{128, 0, 0}, hwb.getCustomPalette().getColor(colour).getTriplet());
            }
        }

        // Writing the same book with false is expected to keep insertion order: "b", then "a".
        writer.write(file, book, false);
        assertEquals(List.of("b", "a"), sheetNames(file));
    }

    @ParameterizedTest
    @ValueSource(strings = {"xls", "xlsx"})
    void writesTableNewAppendedAndOverwrittenInPlace(String extension) throws Exception {
        File file = new File(dir, "table." + extension);
        Date when = new Date(1_600_000_000_000L);
        XLSGridWriter writer = new XLSGridWriter();
        // A table is a two-dimensional Object array whose entries may be raw values or formatted
        // GridCells; the row lengths may differ.
        writer.write(file, new Object[][]{{"n", 1, new GridCell(2.5).setFormat(header())}, {when}});
        XLSGridReader reader = GridReader.open(file.getPath(), 0);
        reader.nextRow();
        assertEquals("n", reader.getNextCell());
        assertEquals("1", reader.getNextCell());
        assertEquals("2.5", reader.getNextCell());
        reader.nextRow();
        // The Date entry reads back as its epoch milliseconds.
        assertEquals("" + when.getTime(), reader.getNextCell());
        reader.close();

        writer.setOptions(new XLSExportOptions().setAppendSheetToWorkbook(true));
        // Appending to a file that already has "Sheet1" adds the new sheet under the unique name
        // "Sheet1_1".
        writer.write(file, new Object[][]{{"second"}});
        // With overwrite also set, the new data replaces "Sheet1" at its position, so the sheet
        // names stay the same and the first sheet now reads "replaced".
        writer.setOptions(new XLSExportOptions().setAppendSheetToWorkbook(true).setOverwriteSheet(true));
        writer.write(file, new Object[][]{{"replaced"}});
        assertEquals(List.of("Sheet1", "Sheet1_1"), sheetNames(file));
        reader = GridReader.open(file.getPath(), 0);
        reader.nextRow();
        assertEquals("replaced", reader.getNextCell());
        reader.close();
    }
}
