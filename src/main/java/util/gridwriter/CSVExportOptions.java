/*
 * Holds the column delimiter and the number formatting settings for CSV export, and turns the
 * number settings into a NumberFormat. Setters return the same object so calls can be chained. The
 * defaults are a dot decimal separator, a comma delimiter and two to six fraction digits.
 */
package util.gridwriter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

public class CSVExportOptions {

    public CSVExportOptions() {
        decimalSeparator = '.';
        columnDelimiter = ',';
        minFractionalDigits = 2;
        maxFractionalDigits = 6;
    }

    private char decimalSeparator;
    private char columnDelimiter;
    private int minFractionalDigits;
    private int maxFractionalDigits;

    /**
     * The parameter order puts the column delimiter before the decimal separator, the reverse of
     * the field order.
     */
    public CSVExportOptions(char columnDelimiter, char decimalSeparator, int minFractionalDigits, int maxFractionalDigits) {
        this.decimalSeparator = decimalSeparator;
        this.columnDelimiter = columnDelimiter;
        this.minFractionalDigits = minFractionalDigits;
        this.maxFractionalDigits = maxFractionalDigits;
    }

    public char getDecimalSeparator() {
        return decimalSeparator;
    }

    public char getColumnDelimiter() {
        return columnDelimiter;
    }

    public int getMinFractionalDigits() {
        return minFractionalDigits;
    }

    public int getMaxFractionalDigits() {
        return maxFractionalDigits;
    }

    public CSVExportOptions setDecimalSeparator(char decimalSeparator) {
        this.decimalSeparator = decimalSeparator;
        return this;
    }

    public CSVExportOptions setColumnDelimiter(char columnDelimiter) {
        this.columnDelimiter = columnDelimiter;
        return this;
    }

    public CSVExportOptions setMinFractionalDigits(int minFractionalDigits) {
        this.minFractionalDigits = minFractionalDigits;
        return this;
    }

    public CSVExportOptions setMaxFractionalDigits(int maxFractionalDigits) {
        this.maxFractionalDigits = maxFractionalDigits;
        return this;
    }

    public NumberFormat buildNumberFormat() {
        // Starts from the default-locale format, and applies the separator, fraction digits and
        // disabled grouping only when it is a DecimalFormat. With the defaults, 1234.5 prints as
        // '1234.50' and 1.0/3 as '0.333333'.
        NumberFormat nf = NumberFormat.getInstance();
        if (nf instanceof DecimalFormat df) {
            // The symbols also come from the default locale, so only the decimal separator is
            // overridden.
            DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance();
            dfs.setDecimalSeparator(decimalSeparator);
            df.setDecimalFormatSymbols(dfs);
            df.setMinimumFractionDigits(minFractionalDigits);
            df.setMaximumFractionDigits(maxFractionalDigits);
            df.setGroupingUsed(false);
        }
        return nf;
    }
}
