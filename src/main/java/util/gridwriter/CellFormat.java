/*
 * Describes a cell's look in one mutable object: its data format, fill, rotation, boldness,
 * alignments, wrap and border bits. Every setter returns this, so a whole format can be built in
 * one expression. copy builds an independent format with the same fields. equals and hashCode both
 * cover every field, so two formats built separately with the same settings compare equal and hash
 * alike. Because they read mutable fields, changing a format after it has been used as a hash key
 * breaks later lookups.
 */
package util.gridwriter;

import java.awt.Color;
import java.util.Objects;

import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;

/**
 * How a cell looks. Equal formats share one cell style in a workbook.
 */
public class CellFormat {

    private CellDataFormat dataFormat;
    private Color fillColour;
    private short textRotation;
    private boolean bold;
    /**
     * These defaults take part in equals, so any two freshly built formats are equal.
     */
    private HorizontalAlignment alignment = HorizontalAlignment.GENERAL;
    private VerticalAlignment verticalAlignment = VerticalAlignment.BOTTOM;
    private boolean wrap;
    /**
     * Bit flags: 1 top, 2 bottom, 4 left, 8 right.
     */
    private int border;

    public CellDataFormat getDataFormat() {
        return dataFormat;
    }

    public Color getFillColour() {
        return fillColour;
    }

    public short getTextRotation() {
        return textRotation;
    }

    public boolean getBold() {
        return bold;
    }

    public HorizontalAlignment getAlignment() {
        return alignment;
    }

    public VerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public boolean getWrap() {
        return wrap;
    }

    public int getBorder() {
        return border;
    }

    public CellFormat setDataFormat(CellDataFormat dataFormat) {
        this.dataFormat = dataFormat;
        return this;
    }

    public CellFormat setFillColour(Color fillColour) {
        this.fillColour = fillColour;
        return this;
    }

    /**
     * @param textRotation degrees from -90 to 90
     */
    public CellFormat setTextRotation(short textRotation) {
        this.textRotation = textRotation;
        return this;
    }

    public CellFormat setBold(boolean bold) {
        this.bold = bold;
        return this;
    }

    public CellFormat setAlignment(HorizontalAlignment alignment) {
        this.alignment = alignment;
        return this;
    }

    public CellFormat setVerticalAlignment(VerticalAlignment verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
        return this;
    }

    public CellFormat setWrap(boolean wrap) {
        this.wrap = wrap;
        return this;
    }

    /**
     * Example: 15 is 1+2+4+8 and draws all four sides; 6 draws the bottom and left sides.
     */
    public CellFormat setBorder(int border) {
        this.border = border;
        return this;
    }

    /**
     * @return a new format equal to this one
     */
    public CellFormat copy() {
        // Goes through the setters, and a Color instance is immutable, so sharing the fill colour
        // is harmless.
        return new CellFormat().setDataFormat(dataFormat).setFillColour(fillColour).setTextRotation(textRotation)
                .setBold(bold).setAlignment(alignment).setVerticalAlignment(verticalAlignment).setWrap(wrap)
                .setBorder(border);
    }

    @Override
    public boolean equals(Object o) {
        // A null argument fails instanceof, so equals(null) gives false.
        if (!(o instanceof CellFormat f)) {
            return false;
        }
        // Enums and primitives compare with ==; the fill uses Objects.equals, so two null fills
        // match, and so do two colours with the same RGBA value.
        return dataFormat == f.dataFormat && Objects.equals(fillColour, f.fillColour)
                && textRotation == f.textRotation && bold == f.bold && alignment == f.alignment
                && verticalAlignment == f.verticalAlignment && wrap == f.wrap && border == f.border;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal formats land in the same
        // bucket.
        return Objects.hash(dataFormat, fillColour, textRotation, bold, alignment, verticalAlignment, wrap, border);
    }
}
