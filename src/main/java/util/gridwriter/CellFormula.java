package util.gridwriter;

/**
 * A cell value written as an Excel formula, such as "SUM(A1:A3)".
 */
public class CellFormula {

    private final String formula;

    /**
     * Formula text without the leading '=', which toString adds. "A2*2" reads back from a written
     * sheet as A2*2.
     */
    public CellFormula(String formula) {
        this.formula = formula;
    }

    public String getFormula() {
        return formula;
    }

    /**
     * The formula as a spreadsheet reads it from text, so CSV output keeps it.
     */
    @Override
    public String toString() {
        return "=" + formula;
    }
}
