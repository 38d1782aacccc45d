/*
 * Chainable list of rows in the order they were added; getRows returns the live list, so changes
 * to it change the sheet.
 */
package util.gridwriter;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered rows of one sheet.
 */
public class GridSheet {

    private final List<GridRow> rows = new ArrayList<>();

    public GridSheet addRow(GridRow row) {
        rows.add(row);
        return this;
    }

    public List<GridRow> getRows() {
        return rows;
    }
}
