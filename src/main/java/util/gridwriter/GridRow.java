package util.gridwriter;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered cells of one row; a height factor other than 1 scales the row's height.
 */
public class GridRow {

    private final List<GridCell> cells = new ArrayList<>();
    /**
     * 1 leaves the default height. 2 doubles it: a written row reads back at twice the sheet's
     * default row height.
     */
    private float heightFactor = 1;

    public GridRow addCell(GridCell cell) {
        cells.add(cell);
        return this;
    }

    public int size() {
        return cells.size();
    }

    public GridCell get(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to size() - 1.
        return cells.get(index);
    }

    public float getHeightFactor() {
        return heightFactor;
    }

    public GridRow setHeightFactor(float heightFactor) {
        this.heightFactor = heightFactor;
        return this;
    }
}
