/*
 * Writes grid data into an Excel workbook file through Apache POI, either from a GridBook with
 * several named sheets or from one Object[][] table placed on the sheet named in the options. Each
 * write call either reopens the existing file when appending is enabled, or starts a new workbook:
 * HSSF for a path ending in ".xls", otherwise streaming SXSSF or in-memory XSSF. Sheets are then
 * added with either a unique name or in place of a same-named sheet. Cells get values from
 * setCellValue and styles from a cache filled by buildStyle. The fields styleCache,
 * hssfPaletteIndexPosition and creationHelper hold per-write state that is reset at the start of
 * each write, so on one instance one write must finish before the next starts.
 */
package util.gridwriter;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ooxml.POIXMLProperties;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class XLSGridWriter {
    /**
     * Maps each CellFormat to the style built for it in the current workbook, found by the
     * format's equals and hashCode. It is nulled at each write because a style belongs to one
     * workbook, and getStyle creates it lazily.
     */
    private Map<CellFormat,CellStyle> styleCache = null;
    /**
     * Next free custom HSSF palette slot. buildStyle raises it by one for each new colour, and
     * each write resets it to 16.
     */
    private short hssfPaletteIndexPosition = 16;
    /**
     * Taken from the workbook being written, before any sheet is filled, because addCellComment
     * needs it to make anchors and rich text.
     */
    private CreationHelper creationHelper = null;    
    private XLSExportOptions options = new XLSExportOptions();

    public void setOptions(XLSExportOptions options) {
        this.options = options;
    }

    public XLSExportOptions getOptions() {
        return options;
    }
    
    /**
     * Sorts the book's sheet names before writing them.
     */
    public void write(File file, GridBook book) throws IOException {
        write(file, book, true);
        
    }

    
    /**
     * The sheets are written in sorted name order when sortWorkbookSheets is true, and otherwise
     * in the order getSheetNames returns.
     */
    public void write(File file, GridBook book, boolean sortWorkbookSheets) throws IOException {
        styleCache = null;
        FileInputStream readStream = null;
        hssfPaletteIndexPosition = 16; // Used to store custom hssf colours
        Workbook workbook = null;
        try {
            // Any failure while reading the existing workbook is logged and rethrown wrapped in an
            // IOException.
            if (file.exists() && options.getAppendSheetToWorkbook()) {
                try {
                    readStream = new FileInputStream(file.getPath());
                    workbook = WorkbookFactory.create(readStream);
                } catch(Exception ex) {
                    Logger.getLogger(XLSGridWriter.class.getName()).log(Level.SEVERE, null, ex);
                    throw new IOException(ex);
                }
            } else {
                // When not appending, an existing file is removed so the new workbook fully
                // replaces it.
                if (file.exists()) file.delete();
                if (file.getPath().toLowerCase().endsWith(".xls")) {
                    workbook = new HSSFWorkbook();
                } else {
                    if (options.getEnableBufferedOutput()) {
                        workbook = new SXSSFWorkbook(100);
                    } else {
                        workbook = new XSSFWorkbook();
                    }
                }
            }
            
            // A list of the sheet names as they were before any sheet is added. Its list index
            // equals the sheet index, as removeSheetAt needs.
            List<String> existingworksheets = getSheets(workbook);
            
            creationHelper = workbook.getCreationHelper(); 
            List<String> sheets = new ArrayList<String>(book.getSheetNames());
            if (sortWorkbookSheets) Collections.sort(sheets);
            for(String sheetName: sheets) {
                // -1 means the new sheet stays at the end. Otherwise it holds the removed sheet's
                // index, so the replacement can be moved back there. For example, with sheets A,
                // B, C, overwriting B removes index 1, appends the new B, and then moves it to
                // index 1.
                int overwritePosition = -1;
                String outputSheetName = sheetName;
                if (options.getOverwriteSheet()) {
                    if (existingworksheets.contains(sheetName)) {
                        overwritePosition = existingworksheets.indexOf(sheetName);
                        workbook.removeSheetAt(overwritePosition);
                    }
                } else {
                    // Without overwriting, a clashing name gets a numeric suffix instead of
                    // replacing the old sheet.
                    outputSheetName = getUniqueSheetName(workbook, sheetName);
                }
                addWorksheetToWorkbook(workbook,  outputSheetName, book.getSheet(sheetName), options.getAutosizeColumns());
                
                if (overwritePosition >= 0) {
                    workbook.setSheetOrder(sheetName, overwritePosition);
                }
            }
            
            // Only XSSF workbooks get the creator property; ".xls" output does not.
            if (workbook instanceof XSSFWorkbook)
                setAuthorInfo((XSSFWorkbook)workbook);
            
            // The file is opened for output only after every sheet is built. When appending, this
            // replaces the file that was read earlier.
            try (FileOutputStream out = new FileOutputStream(file)) {
                workbook.write(out);
            }
            // Cleared only after a successful write; on an exception it keeps the helper until the
            // next write replaces it.
            creationHelper = null;
        } finally {
            if (readStream != null) readStream.close();
            // A streaming workbook keeps its rows in temporary files until disposed.
            if (workbook instanceof SXSSFWorkbook) ((SXSSFWorkbook)workbook).dispose();
            if (workbook != null) workbook.close();
        }
    }
    
    /**
     * Writes data as a single sheet. Unlike the GridBook variant, a failure while reading an
     * existing workbook propagates as thrown, and an existing file is not deleted first but
     * truncated when opened for output.
     */
    public void write(File file, Object[][] data) throws IOException {
        styleCache = null;
        FileInputStream readStream = null;
        hssfPaletteIndexPosition = 16; // Used to store custom hssf colours
        Workbook workbook = null;
        try {
            if (file.exists() && options.getAppendSheetToWorkbook()) {
                readStream = new FileInputStream(file.getPath());
                workbook = WorkbookFactory.create(readStream);
            } else if (file.getPath().toLowerCase().endsWith(".xls")) {
                workbook = new HSSFWorkbook();
            } else {
                // Rows kept in memory by the streaming workbook; older rows are flushed to
                // temporary storage.
                int rowAccessWindowSize = 100;
                if (options.getEnableBufferedOutput()) {
                    workbook = new SXSSFWorkbook(rowAccessWindowSize);
                } else {
                    workbook = new XSSFWorkbook();
                }
            } 
            
            String sheetName = options.getSheetName();
            
            int overwritePosition = -1;
            if (options.getOverwriteSheet()) {
                List<String> sheets = getSheets(workbook);
                if (sheets.contains(sheetName)) {
                    overwritePosition = sheets.indexOf(sheetName);
                    workbook.removeSheetAt(overwritePosition);
                }
            } else {
                sheetName = getUniqueSheetName(workbook, sheetName);
            }
            
            creationHelper = workbook.getCreationHelper(); 
            addWorksheetToWorkbook(workbook, sheetName, data, options.getAutosizeColumns());
            if (overwritePosition >= 0) {
                workbook.setSheetOrder(sheetName, overwritePosition);
            }
            
            if (workbook instanceof XSSFWorkbook)
                setAuthorInfo((XSSFWorkbook)workbook);
            
            try (FileOutputStream out = new FileOutputStream(file)) {
                workbook.write(out);
            }
            creationHelper = null;
        } finally {
            if (readStream != null) readStream.close();
            // A streaming workbook keeps its rows in temporary files until disposed.
            if (workbook instanceof SXSSFWorkbook) ((SXSSFWorkbook)workbook).dispose();
            if (workbook != null) workbook.close();
        }
    }
    
    /**
     * Returns name itself if it is free, otherwise the first free name_1, name_2 and so on. For
     * example, with "Data" and "Data_1" taken, it returns "Data_2".
     */
    private String getUniqueSheetName(Workbook wb, String name) {
        List<String> sheets = getSheets(wb);
        String uniqueName = name;
        if (sheets.contains(uniqueName)) {
            for(int i = 1; i < 1000; i++) {
                uniqueName = name + "_" + i;
                if (!sheets.contains(uniqueName))
                    return uniqueName;
            }
        }
        return uniqueName;
    }
    
    private List<String> getSheets(Workbook wb) {
        List<String> sheets = new ArrayList<>();
        for(int i = 0; i < wb.getNumberOfSheets(); i++) {
            sheets.add(wb.getSheetName(i));
        }
        return sheets;
    }
    
    /**
     * Builds one sheet from a GridSheet, row by row and cell by cell, with the row index in the
     * list used as the sheet row number.
     */
    private void addWorksheetToWorkbook(Workbook wb, String name, GridSheet data, boolean autosize) {
        Sheet sheet = wb.createSheet(name);
        // A streaming sheet must track columns before its rows are written and flushed, so that
        // autoSizeColumn sees every row.
        if (autosize && sheet instanceof SXSSFSheet)
            ((SXSSFSheet)sheet).trackAllColumnsForAutoSizing();
        int numColumns = 0;
        List<GridRow> gridRows = data.getRows();
        for (int rowNum = 0; rowNum < gridRows.size(); rowNum++) {
            GridRow rowData = gridRows.get(rowNum);
            Row row = sheet.createRow(rowNum);
            // A factor of 1 keeps the default height. A factor of 2, for example, doubles the
            // row's current height, and the product is cast to short.
            if (rowData.getHeightFactor() != 1)
                row.setHeight((short)(row.getHeight() * rowData.getHeightFactor()));
            // The widest row sets numColumns, so autosizing covers every column used even when
            // rows have different lengths.
            if (rowData.size() > numColumns) {
                numColumns = rowData.size();
            }
            for (int colNum = 0; colNum < rowData.size(); colNum++) {
                Cell cell = row.createCell(colNum);
                GridCell celldata = rowData.get(colNum);
                // The value is set before the format. setCellFormat reads the value only to detect
                // dates and never writes it.
                setCellValue(cell, celldata);
                setCellFormat(wb, sheet, cell, celldata);
            }
        }
        if(autosize) {
            for (int i = 0; i < numColumns; i++) {
                sheet.autoSizeColumn(i);
            }
        }
    }
    
    private void setCellFormat(Workbook wb, Sheet sheet, Cell cell, GridCell cellData) {
        CellFormat format = cellData.getFormat();
        Object value = cellData.getValue();
        
        // A date with no format still gets an empty CellFormat, so that the default date-time
        // format is applied below.
        if (isDateValue(value) && format == null)
            format = new CellFormat();
        
        // An explicit data format on a date cell is kept; only a missing one is replaced by the
        // default date-time format, on a copy, since the format may be shared with other cells.
        if (isDateValue(value) && format.getDataFormat() == null)
            format = format.copy().setDataFormat(CellDataFormat.DefaultDateTimeFormat());
        
        // Non-date cells without a format keep the workbook's default style.
        if (format != null) {   
            CellStyle style = getStyle(wb, format);
            cell.setCellStyle(style);  
        }
                
        // Blank or whitespace-only comment text adds no comment.
        if (StringUtils.isNotBlank(cellData.getComment())) {
            addCellComment(sheet, cell, cellData.getComment());
        }
    }

    
    /**
     * Builds one sheet from a plain table. GridCell entries get their own formats through
     * setCellFormat, while bare Date and Calendar values share one date-time style, created once
     * per sheet before the loop.
     */
    private void addWorksheetToWorkbook(Workbook wb, String name, Object[][] data, boolean autosize) {
        Sheet sheet = wb.createSheet(name);
        // A streaming sheet must track columns before its rows are written and flushed, so that
        // autoSizeColumn sees every row.
        if (autosize && sheet instanceof SXSSFSheet)
            ((SXSSFSheet)sheet).trackAllColumnsForAutoSizing();
        CellStyle dateFormat = wb.createCellStyle();
        dateFormat.setDataFormat(wb.createDataFormat().getFormat(CellDataFormat.DefaultDateTimeFormat().getFormatString()));
        int numColumns = 0;
        for(int rowNum = 0; rowNum < data.length; rowNum++) {
            Object[] rowData = data[rowNum];
            Row row = sheet.createRow(rowNum);
            if (rowData.length > numColumns) numColumns = rowData.length;
            for(int colNum = 0; colNum < rowData.length; colNum++) {
                Cell cell = row.createCell(colNum);
                Object cellValue = rowData[colNum];
                setCellValue(cell, cellValue);
                if (cellValue instanceof  GridCell) {
                    setCellFormat(wb, sheet, cell, (GridCell)cellValue);
                } else if (isDateValue(cellValue)) {
                    cell.setCellStyle(dateFormat);
                }
            }
        }
        if(autosize) {
            for(int i = 0; i < numColumns; i++) {
                sheet.autoSizeColumn(i);
            }
        }
    }    
    
    /**
     * Equal formats get the same CellStyle object, so the number of styles created in the workbook
     * grows with distinct formats, not with cells.
     */
    private CellStyle getStyle(Workbook wb, CellFormat format) {
        if (styleCache == null)
            styleCache = new HashMap<>();
        if (!styleCache.containsKey(format)) {
            styleCache.put(format, buildStyle(wb, format));
        }
        return styleCache.get(format);
    }
    
    /**
     * Builds a new style from a CellFormat. The fill colour is handled separately for XSSF and
     * HSSF workbooks, and every other property goes through the common CellStyle interface.
     */
    private CellStyle buildStyle(Workbook wb, CellFormat cellFormat) {
        CellStyle style;
        if (wb instanceof XSSFWorkbook) {
            XSSFWorkbook xwb = (XSSFWorkbook)wb;
            XSSFCellStyle xssfstyle = xwb.createCellStyle();
            if (cellFormat.getFillColour() != null) {
                // XSSF stores the RGB colour directly, so it needs no palette bookkeeping.
                xssfstyle.setFillForegroundColor(new XSSFColor(cellFormat.getFillColour()));
                xssfstyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            }
            style = xssfstyle;
        } else if (wb instanceof HSSFWorkbook){
            HSSFWorkbook hwb = (HSSFWorkbook)wb;
            HSSFCellStyle hssfStyle = hwb.createCellStyle();
            if (cellFormat.getFillColour() != null) {
                HSSFPalette palette = hwb.getCustomPalette();
                Color c = cellFormat.getFillColour();
                // An exact RGB match below the next free slot is reused. Other colours take a new
                // slot, so repeated colours do not use up palette entries and no slot in use is
                // overwritten later.
                HSSFColor hssfCol = palette.findColor((byte)c.getRed(), (byte)c.getGreen(),(byte)c.getBlue());
                // For example, the first new colour is written to slot 16 and the position moves
                // to 17. A later style with the same RGB is found at 16, which is below 17, and
                // reuses it. A match at or above the position is treated as a free slot and
                // overwritten.
                if (hssfCol == null || hssfCol.getIndex() >= hssfPaletteIndexPosition) {
                    palette.setColorAtIndex(hssfPaletteIndexPosition, (byte)c.getRed(), (byte)c.getGreen(),(byte)c.getBlue());
                    hssfCol = palette.getColor(hssfPaletteIndexPosition);
                    hssfPaletteIndexPosition++;
                }
                hssfStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
                hssfStyle.setFillForegroundColor(hssfCol.getIndex());
            }
            style = hssfStyle;
        } else {
            style = wb.createCellStyle();
        }
        
        // For XSSF, a negative rotation is turned into a positive value above 90. For example, -45
        // becomes 135, while HSSF keeps -45 as given.
        short textRotation = cellFormat.getTextRotation();
        if (wb instanceof XSSFWorkbook && textRotation < 0)
            textRotation = (short)(Math.abs(textRotation) + 90);    
        style.setRotation(textRotation);
        
        if (cellFormat.getDataFormat() != null) {
            // Looks up or registers the format string in the workbook's data format table and
            // stores the resulting index on the style.
            style.setDataFormat(wb.createDataFormat().getFormat(cellFormat.getDataFormat().getFormatString()));
        }
        
        // Each bold format creates its own Font. Thanks to the cache, this happens once per
        // distinct format, not once per cell.
        if (cellFormat.getBold()) {
            Font font = wb.createFont();
            font.setBold(true);
            style.setFont(font);
        }
        
        style.setAlignment(cellFormat.getAlignment());
        style.setVerticalAlignment(cellFormat.getVerticalAlignment());
        
        style.setWrapText(cellFormat.getWrap());
        
        // Border bit flags: 1 = top, 2 = bottom, 4 = left, 8 = right
        if (cellFormat.getBorder() != 0) {
            // For example, a border of 5 sets the top and left borders, and 15 sets all four.
            int border = cellFormat.getBorder();
            if ((border & 1) != 0)
                style.setBorderTop(BorderStyle.THIN);
            if ((border & 4) != 0)
                style.setBorderLeft(BorderStyle.THIN);
            if ((border & 8) != 0)
                style.setBorderRight(BorderStyle.THIN);   
            if ((border & 2) != 0)
                style.setBorderBottom(BorderStyle.THIN);            
        }
        
        return style;
    }

    /**
     * A GridCell is unwrapped by recursion into its value. A null value leaves the cell blank.
     * Every Number is stored as a double, and any other unknown type is stored as its toString
     * text.
     */
    private void setCellValue(Cell cell, Object value) {
        if (value != null) {
            if (value instanceof GridCell) {
                setCellValue(cell, ((GridCell)value).getValue());
            } else if (value instanceof Number) {
                cell.setCellValue(((Number)value).doubleValue());
            } else if (value instanceof Date) {
                cell.setCellValue((Date)value);
            } else if (value instanceof Calendar) {
                cell.setCellValue((Calendar)value);
            } else if (value instanceof Boolean) {
                cell.setCellValue((Boolean)value);
            } else if (value instanceof CellFormula) {
                // A CellFormula is written as a formula rather than as text.
                cell.setCellFormula(((CellFormula)value).getFormula());
            } else {
                cell.setCellValue(value.toString());
            }
        }
    }
    
    /**
     * Only Date and Calendar count as dates. For a GridCell, setCellFormat passes the unwrapped
     * value.
     */
    private boolean isDateValue(Object value) {
        if (value instanceof Date || value instanceof Calendar)
            return true;
        
        return false;
    }
   
    /**
     * Sets the workbook's core "creator" property to the author name from the options, if
     * properties exist.
     */
    private void setAuthorInfo(XSSFWorkbook xssfWorkbook){
        POIXMLProperties xmlProps = xssfWorkbook.getProperties();
        if (xmlProps != null) {
            POIXMLProperties.CoreProperties coreProps = xmlProps.getCoreProperties();
            coreProps.setCreator(options.getAuthorName());
        }
    }
    
    /**
     * Places the comment box in the three columns to the right of the cell. For example, a cell in
     * column 2 is anchored from column 3 to column 6. The box moves with the cells but is not
     * resized. It depends on creationHelper, which only a running write sets.
     */
    private void addCellComment(Sheet sheet, Cell cell, String commentText) {
        Drawing drawing = sheet.createDrawingPatriarch();
        ClientAnchor anchor = creationHelper.createClientAnchor();
        anchor.setCol1(cell.getColumnIndex() + 1);
        anchor.setCol2(cell.getColumnIndex() + 4);
        anchor.setAnchorType(ClientAnchor.AnchorType.MOVE_DONT_RESIZE);
        //Shift comment box to aid user visibility
        int r1 = cell.getRow().getRowNum() - 1;
        int r2 = cell.getRow().getRowNum() + 1;
        if (r1 < 0) {
            r1 = 0;
            r2 = 2;
        }
        anchor.setRow1(r1);
        anchor.setRow2(r2);

        Comment comment = drawing.createCellComment(anchor);
        RichTextString str = creationHelper.createRichTextString(commentText);
        comment.setString(str);
        // The comment author is the same author name used for the workbook creator.
        comment.setAuthor(options.getAuthorName());
        // A streaming cell does not move the comment to itself, so it would stay at the anchor.
        comment.setAddress(cell.getAddress());
        cell.setCellComment(comment);            
    }
}
