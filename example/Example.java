/*
 * Builds a two-sheet grid book in memory and writes it as a workbook to the file named by the
 * first argument. It then prints every row of both sheets as CSV to standard output. Finally it
 * reopens the file and prints each sheet's rows with tab-separated cells. The CSV step passes the
 * GridCell objects themselves, so each cell's format reaches the CSV writer. The read step must
 * select a sheet by name before calling nextRow, because open without a sheet number selects none.
 */
import java.awt.Color;
import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

import util.gridreader.GridReader;
import util.gridreader.XLSGridReader;
import util.gridwriter.CSVWriter;
import util.gridwriter.CellDataFormat;
import util.gridwriter.CellFormat;
import util.gridwriter.CellFormula;
import util.gridwriter.GridBook;
import util.gridwriter.GridCell;
import util.gridwriter.GridRow;
import util.gridwriter.GridSheet;
import util.gridwriter.XLSGridWriter;

/**
 * Writes a two-sheet workbook to the file named on the command line, the same rows as CSV to
 * standard output, and then reads the workbook back.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // Border 2 is the bottom bit alone, so header cells get a line under them only.
        CellFormat header = new CellFormat().setBold(true).setFillColour(Color.LIGHT_GRAY).setBorder(2);
        CellFormat money = new CellFormat().setDataFormat(CellDataFormat.Fixed2DP);
        // The Total row's formula refers to B2, the Tea price in the row above, so it repeats that
        // price.
        GridSheet prices = new GridSheet()
                .addRow(new GridRow().addCell(new GridCell("Item").setFormat(header))
                        .addCell(new GridCell("Price").setFormat(header)))
                .addRow(new GridRow().addCell(new GridCell("Tea").setComment("Green"))
                        .addCell(new GridCell(2.5).setFormat(money)))
                .addRow(new GridRow().addCell(new GridCell("Total"))
                        .addCell(new GridCell(new CellFormula("B2")).setFormat(money)));
        GridSheet dates = new GridSheet()
                .addRow(new GridRow().addCell(new GridCell("Written")).addCell(new GridCell(new Date())));
        GridBook book = new GridBook();
        book.addSheet("Prices", prices);
        book.addSheet("Dates", dates);
        new XLSGridWriter().write(new File(args[0]), book, false);

        CSVWriter csv = new CSVWriter();
        // The writer buffers, so nothing may reach the console until the flush after the loops.
        Writer out = new OutputStreamWriter(System.out);
        for (String name : book.getSheetNames()) {
            for (GridRow row : book.getSheet(name).getRows()) {
                // Copies the row's cells into an array because writeCSVRow takes Object[].
                Object[] cells = new Object[row.size()];
                for (int i = 0; i < cells.length; i++) {
                    cells[i] = row.get(i);
                }
                csv.writeCSVRow(out, cells);
            }
        }
        out.flush();

        // No sheet is selected after this call, so setSheet must come before the first nextRow.
        XLSGridReader reader = GridReader.open(args[0]);
        for (String name : reader.getSheets()) {
            reader.setSheet(name);
            reader.rewind();
            while (reader.nextRow()) {
                StringBuilder line = new StringBuilder();
                // getNextCell returns null at the end of the row, which ends the loop.
                for (String cell = reader.getNextCell(); cell != null; cell = reader.getNextCell()) {
                    line.append(cell).append('\t');
                }
                // trim drops the trailing tab and any spaces at either end of the line.
                System.out.println(line.toString().trim());
            }
        }
        reader.close();
    }
}
