/*
 * Draws a table cell as a panel of two opaque labels side by side: the left one takes a
 * DTMonitor's status colour as background and shows its status text, the right one shows its
 * database status text. One instance serves every cell, so each call resets both labels before
 * filling them and returns itself.
 */
package util.status;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class DTMonitorRenderer extends JPanel implements TableCellRenderer {
    private final JLabel jLabelWs = new JLabel();
    private final JLabel jLabelDb = new JLabel();
    private Border selectedBorder;
    private Border wsBorder;

    public DTMonitorRenderer() {
        setLayout(new GridLayout(1, 2));
        add(jLabelWs);
        add(jLabelDb);
        jLabelDb.setOpaque(true);
        jLabelWs.setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object dbItem, boolean isSelected, boolean hasFocus, int row, int column) {
        if (isSelected && dbItem != null) {
            if (selectedBorder == null) {
                // Built once, from the selection colour of the first table rendered; it draws
                // lines only above and below the cell.
                selectedBorder = BorderFactory
                        .createMatteBorder(1, 0, 1, 0, table.getSelectionBackground());
            }
            setBorder(selectedBorder);
        } else {
            setBorder(null);
        }

        // The reused labels still hold the previous cell's colours and text, so they are reset
        // before anything is filled in.
        jLabelDb.setBackground(table.getBackground());
        jLabelDb.setForeground(table.getForeground());
        jLabelWs.setBackground(table.getBackground());
        jLabelWs.setText("");
        jLabelDb.setText("");

        if (dbItem != null) {
            if (dbItem instanceof DTMonitor monitor) {
                jLabelWs.setBackground(monitor.getStatus());
                jLabelWs.setText(monitor.statusString());
                jLabelDb.setText(monitor.dbStatusString());
            } else {
                // With assertions enabled this throws AssertionError; otherwise the value's
                // toString is shown in the left label.
                assert (false);
                jLabelWs.setText(dbItem.toString());
                jLabelDb.setText("");
            }
        }
        if (wsBorder == null) {
            // Created once, from the grid colour of the first table; its 2-pixel right edge
            // separates the two labels.
            wsBorder = BorderFactory.createMatteBorder(0, 0, 0, 2, table.getGridColor());
        }
        jLabelWs.setBorder(wsBorder);

        return this;
    }
}
