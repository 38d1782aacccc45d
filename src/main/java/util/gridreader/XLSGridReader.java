/*
 * Opens an Excel workbook through Apache POI and walks one sheet row by row, returning each cell
 * as a string. The constructor opens the file stream and can select a sheet by index; without an
 * index, setSheet must run before nextRow, which reads the current sheet. Callers call nextRow to
 * advance, then call getNextCell repeatedly until it returns null at the end of that row. Whole
 * numbers lose their fraction, dates become epoch milliseconds, and close releases the stream.
 */
package util.gridreader;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.util.IOUtils;

/**
 * Reads one sheet of an arbitrary length excel worksheet.
 */
public class XLSGridReader extends GridReader {

    /**
     * Java class to read excel xls or xlsx files using Apache POI library.
     * Excel dates are read as long milliseconds since 1970
     *
     * All data is returned as Strings, and numeric data is returned with all
     * values to full precision. Dates are returned as long milliseconds since
     * 1970.
     */
    private String fileName;
    FileInputStream file;
    private final Workbook wb;
    private Sheet sheet;
    private Row row;
    private int nRow;
    private int nCol;

    XLSGridReader(String fileName, Integer sheetNumber) throws GridReaderException {
        try {
            this.fileName = fileName;
            file = new FileInputStream(fileName);
            wb = WorkbookFactory.create(file);
            if (sheetNumber != null) {
                sheet = wb.getSheetAt(sheetNumber);
                if (sheet == null) {
                    throw new GridReaderException("Workbook sheet number: " + sheetNumber + " not found", null);
                }
                System.out.println("Parsing workbook sheet: " + sheet.getSheetName());
            }
        } catch (IOException ioe) {
            // On each failure path the stream is closed before the exception is rethrown, so a
            // failed constructor leaves no file open.
            IOUtils.closeQuietly(file);
            throw new GridReaderException("Error opening file", ioe);
        } catch (RuntimeException | GridReaderException e) {
            IOUtils.closeQuietly(file);
            throw e;
        }
    }

    XLSGridReader(String fileName) throws GridReaderException {
        this(fileName, null);
    }

    public List<String> getSheets() {
        List<String> sheets = new LinkedList<>();
        for (int i = 0; i < wb.getNumberOfSheets(); ++i) {
            sheets.add(wb.getSheetName(i));
        }
        return sheets;
    }

    public void setSheet(String sheetName) throws GridReaderException {
        // A null name selects the first sheet, while an unknown name leaves sheet null and raises
        // GridReaderException.
        if (sheetName != null) {
            sheet = wb.getSheet(sheetName);
        } else {
            sheet = wb.getSheetAt(0);
        }
        if (sheet == null) {
            throw new GridReaderException("Workbook sheet: " + sheetName + " not found", null);
        }
        System.out.println("Parsing workbook sheet: " + sheet.getSheetName());
    }

    @Override
    public boolean nextRow() {
        // nRow is zero-based and getLastRowNum is the last used index, so a sheet with rows 0 to 4
        // gives five true calls. A missing row is stored as null, which getNextCell treats as an
        // immediate end of row.
        if (nRow > sheet.getLastRowNum()) {
            return false;
        }
        row = sheet.getRow(nRow);
        ++nRow;
        nCol = 0;
        return true;
    }

    @Override
    public String getNextCell() {
        return getNextCell(true);
    }

    @Override
    public String getNextCell(boolean ignoreZeros) {
        if (row == null) {
            return null;
        }
        // getLastCellNum is one past the last cell, so it bounds nCol; absent cells inside that
        // range come back as empty strings.
        if (nCol >= row.getLastCellNum()) {
            return null;
        }
        Cell cell = row.getCell(nCol);
        ++nCol;
        if (cell == null) {
            return "";
        }
        switch (cell.getCellType()) {
            case BLANK:
                return "";
            case NUMERIC:
                if (DateUtil.isCellDateFormatted(cell)) {
                    Date date = cell.getDateCellValue();
                    return "" + date.getTime();
                }
                double num = cell.getNumericCellValue();
                // Values within 0.0001 of zero count as zero. For example, 3.0 gives '3' and 2.5
                // gives '2.5', while 0.00005 gives an empty string, or '0' when ignoreZeros is
                // false.
                if (Math.abs(num) > 0.0001) {
                    if (Math.abs(num - (long) num) > 0.0) {
                        return "" + num;
                    }
                    return "" + (long) num;
                }
                if (ignoreZeros) {
                    return "";
                }
                return "0";
            case FORMULA:
                // Formula results are read as numbers first, and near-zero results are empty
                // whatever ignoreZeros says. A non-numeric result throws IllegalStateException and
                // falls back to its string value, or to an empty string if that also fails.
                try {
                    double fnum = cell.getNumericCellValue();
                    if (!(Math.abs(fnum) > 0.0001)) {
                        return "";
                    }
                    if (Math.abs(fnum - (long) fnum) > 0.0) {
                        return "" + fnum;
                    }
                    return "" + (long) fnum;
                } catch (IllegalStateException e) {
                    try {
                        return cell.getStringCellValue();
                    } catch (IllegalStateException ex) {
                        return "";
                    }
                }
            case BOOLEAN:
                return "" + cell.getBooleanCellValue();
            case ERROR:
                return "";
            default:
                // Remaining types, chiefly text, have non-breaking spaces turned into ordinary
                // spaces and are then trimmed.
                return cell.getStringCellValue().replace('\u00A0', ' ').trim();
        }
    }

    @Override
    public void close() {
        try {
            file.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public void rewind() {
        // Only the row counter is reset, so the next nextRow starts again at the first row.
        nRow = 0;
    }
}
