/*
 * Tests two things: a table cell renderer that shows a monitor's two status strings, and
 * MergeStatus, which compares new field values against stored ones. For each field, MergeStatus
 * returns a value, may change one overall status and may record named conflicts. Status and
 * conflicts build up across calls on one instance, so each test starts a fresh MergeStatus and
 * relies on the order of its calls.
 */
package util.status;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static util.status.SbugsStatus.CONFLICT;
import static util.status.SbugsStatus.NODATA;
import static util.status.SbugsStatus.NOTSTORED;
import static util.status.SbugsStatus.PARTSTORED;
import static util.status.SbugsStatus.STORED;
import static util.status.SbugsStatus.UNKNOWN;

import java.awt.Color;
import java.awt.Insets;
import java.time.LocalDate;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.MatteBorder;

import org.junit.jupiter.api.Test;

class StatusTest {

    @Test
    void rendererDrawsStatusAndDbTextWithSelectionLine() {
        // Fixed colour and texts let the renderer's output be checked exactly.
        DTMonitor monitor = new DTMonitor() {
            @Override
            public Color getStatus() {
                return STORED;
            }

            @Override
            public String statusString() {
                return "stored";
            }

            @Override
            public String dbStatusString() {
                return "in db";
            }
        };
        JTable table = new JTable(1, 1);
        DTMonitorRenderer renderer = new DTMonitorRenderer();
        // The renderer returns itself; its first child label shows the status string on the status
        // colour, and its second shows the db string on the table background.
        assertSame(renderer, renderer.getTableCellRendererComponent(table, monitor, true, false, 0, 0));
        JLabel ws = (JLabel) renderer.getComponent(0);
        JLabel db = (JLabel) renderer.getComponent(1);
        assertEquals(STORED, ws.getBackground());
        assertEquals("stored", ws.getText());
        assertEquals("in db", db.getText());
        assertEquals(table.getBackground(), db.getBackground());
        // A selected row gets a one-pixel matte line above and below in the table's selection
        // colour.
        MatteBorder line = (MatteBorder) renderer.getBorder();
        assertEquals(table.getSelectionBackground(), line.getMatteColor());
        assertEquals(new Insets(1, 0, 1, 0), line.getBorderInsets());

        // Rendering the same row unselected removes that line.
        renderer.getTableCellRendererComponent(table, monitor, false, false, 0, 0);
        assertNull(renderer.getBorder());

        // A null value blanks both labels and resets the status background to the table's own.
        renderer.getTableCellRendererComponent(table, null, false, false, 0, 0);
        assertEquals("", ws.getText());
        assertEquals("", db.getText());
        assertEquals(table.getBackground(), ws.getBackground());
    }

    @Test
    void mergeFollowsItsOrderedRules() {
        // Equal statuses keep their value, UNKNOWN yields to the other side on either side,
        // CONFLICT wins on either side, and a mix of stored and unstored (or partly stored) gives
        // PARTSTORED.
        assertSame(STORED, MergeStatus.merge(STORED, STORED));
        assertSame(NOTSTORED, MergeStatus.merge(UNKNOWN, NOTSTORED));
        assertSame(CONFLICT, MergeStatus.merge(NODATA, CONFLICT));
        assertSame(CONFLICT, MergeStatus.merge(STORED, CONFLICT));
        assertSame(PARTSTORED, MergeStatus.merge(STORED, NOTSTORED));
        assertSame(PARTSTORED, MergeStatus.merge(PARTSTORED, STORED));
        assertSame(CONFLICT, MergeStatus.merge(CONFLICT, STORED));
        assertSame(STORED, MergeStatus.merge(STORED, UNKNOWN));
    }

    @Test
    void compareRecordsConflictsAndTakesStoredValues() {
        MergeStatus status = new MergeStatus(STORED);
        // An empty new string or a zero int takes the stored value without lowering the status.
        assertEquals("stored", status.compareStringField("name", "", "stored", true));
        assertEquals(7, status.compareIntField("count", 0, 7));
        assertSame(STORED, status.getStatus());
        // Two differing non-empty values keep the new one and add one conflict named after the
        // field.
        assertEquals("new", status.compareStringField("name", "new", "old", true));
        assertSame(CONFLICT, status.getStatus());
        assertEquals(1, status.getConflicts().size());
        assertEquals("name", ((MergeStatus.Conflict) status.getConflicts().get(0)).getField());
    }

    @Test
    void stringFieldsMergeConflictOrMarkPartStored() {
        MergeStatus status = new MergeStatus(STORED);
        StringBuffer buffer = new StringBuffer();
        // With the flag true, an empty buffer is filled in place with the stored text.
        status.compareStringField("a", buffer, "old", true);
        assertEquals("old", buffer.toString());
        // A new value over a null or empty stored one lowers STORED to PARTSTORED.
        status.compareStringField("b", "new", null, false);
        status.compareStringField("b", new StringBuffer("new"), "", false);
        assertSame(PARTSTORED, status.getStatus());

        // With the flag false, an empty buffer against stored text is a conflict.
        status.compareStringField("c", new StringBuffer(), "old", false);
        assertSame(CONFLICT, status.getStatus());
        assertNull(status.compareStringField("d", (String) null, "old", false));
        // Once the status is CONFLICT, a later new-over-empty case does not lower it back to
        // PARTSTORED.
        status.compareStringField("e", "new", "", false);
        assertSame(CONFLICT, status.getStatus());
        status.compareStringField("f", (StringBuffer) null, "old", true);
        status.compareStringField("f", (StringBuffer) null, "old", false);
        assertEquals(3, status.getConflicts().size());
    }

    @Test
    void numberFieldsTreatZeroAsUnset() {
        MergeStatus status = new MergeStatus(STORED);
        // Only zero counts as unset, so -1 is kept, not replaced by 5.
        assertEquals(-1, status.compareIntField("i", -1, 5));
        assertEquals(5L, status.compareLongField("l", 0L, 5L));
        assertEquals('x', status.compareCharField("c", (char) 0, 'x'));
        assertEquals(1.5, status.compareDoubleField("d", 0.001, 1.5));
        assertEquals(2.5f, status.compareFloatField("f", 0f, 2.5f));
        // A gap of 0.002 between doubles counts as equal and keeps the new 1.0, while the 0.005
        // gap below conflicts.
        assertEquals(1.0, status.compareDoubleField("d", 1.0, 1.002));
        // For the nullable double, null takes the stored value, yet 0.0 against 1.0 below is a
        // conflict.
        assertEquals(3.0, status.compareNullableDoubleField("n", null, 3.0));
        assertSame(STORED, status.getStatus());
        // New 4 over stored 0 is kept and lowers the status to PARTSTORED.
        assertEquals(4L, status.compareLongField("l", 4L, 0L));
        assertSame(PARTSTORED, status.getStatus());

        status.compareIntField("i", 1, 2);
        status.compareLongField("l", 1L, 2L);
        status.compareCharField("c", 'a', 'b');
        status.compareDoubleField("d", 1.0, 1.005);
        status.compareFloatField("f", 1f, 2f);
        status.compareNullableDoubleField("n", 0.0, 1.0);
        assertSame(CONFLICT, status.getStatus());
        assertEquals(6, status.getConflicts().size());
        // New 9 over stored 0 would mean PARTSTORED, but CONFLICT is kept.
        status.compareIntField("i", 9, 0);
        assertSame(CONFLICT, status.getStatus());
    }

    @Test
    void dateFieldsConflictTakeStoredOrMarkPartStored() {
        // Starting from NOTSTORED, a null new date returns the stored instance itself.
        MergeStatus status = new MergeStatus(NOTSTORED);
        Date stored = new Date(0);
        assertSame(stored, status.compareDateField("d", null, stored));
        assertEquals(LocalDate.of(2020, 1, 2), status.compareLocalDateField("l", null, LocalDate.of(2020, 1, 2)));
        // A new date over a null stored one raises NOTSTORED to PARTSTORED.
        status.compareLocalDateField("l", LocalDate.of(2020, 1, 2), null);
        assertSame(PARTSTORED, status.getStatus());

        // Three days after the epoch, so it differs from stored and the new value is returned.
        Date fresh = new Date(86_400_000L * 3);
        assertSame(fresh, status.compareDateField("d", fresh, stored));
        LocalDate newDay = LocalDate.of(2021, 5, 6);
        assertSame(newDay, status.compareLocalDateField("l", newDay, LocalDate.of(2020, 1, 2)));
        assertSame(CONFLICT, status.getStatus());
        // Conflicts keep call order, so index 1 is the second one recorded, for field "l".
        MergeStatus.Conflict conflict = (MergeStatus.Conflict) status.getConflicts().get(1);
        assertEquals("l", conflict.getField());
        assertEquals(2, status.getConflicts().size());
    }
}
