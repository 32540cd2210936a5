/*
 * Stand-in for the NetBeans MIDP components library: the values and column
 * names of a table; a change shows at once in the TableItem that shows it.
 */
package org.netbeans.microedition.lcdui;

public class SimpleTableModel {

    private String[][] values;
    private String[] columnNames;
    private TableItem item;

    public SimpleTableModel(String[][] values, String[] columnNames) {
        this.values = values;
        this.columnNames = columnNames;
    }

    public void setValue(int col, int row, String value) {
        values[row][col] = value;
        changed();
    }

    public void setValues(String[][] values) {
        this.values = values;
        changed();
    }

    public void setColumnNames(String[] columnNames) {
        this.columnNames = columnNames;
        changed();
    }

    public String getValue(int col, int row) {
        return values[row][col];
    }

    public String getColumnName(int col) {
        return columnNames == null || col >= columnNames.length ? null : columnNames[col];
    }

    public int getRowCount() {
        return values.length;
    }

    public int getColumnCount() {
        int count = columnNames == null ? 0 : columnNames.length;
        for (int i = 0; i < values.length; i++) {
            count = Math.max(count, values[i].length);
        }
        return count;
    }

    public boolean isUsingHeaders() {
        return columnNames != null && columnNames.length > 0;
    }

    void setItem(TableItem item) {
        this.item = item;
    }

    private void changed() {
        if (item != null) {
            item.modelChanged();
        }
    }

}
