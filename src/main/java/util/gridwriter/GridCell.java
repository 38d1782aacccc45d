/*
 * Holds one fixed value plus a format and a comment, which stay null until set; the setters return
 * the cell so it can be built inline.
 */
package util.gridwriter;

/**
 * A cell value with an optional format and comment.
 */
public class GridCell {

    private final Object value;
    /**
     * Stored by reference, so one format object shared by several cells changes for all of them.
     */
    private CellFormat format;
    private String comment;

    public GridCell(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public CellFormat getFormat() {
        return format;
    }

    public String getComment() {
        return comment;
    }

    public GridCell setFormat(CellFormat format) {
        this.format = format;
        return this;
    }

    public GridCell setComment(String comment) {
        this.comment = comment;
        return this;
    }
}
