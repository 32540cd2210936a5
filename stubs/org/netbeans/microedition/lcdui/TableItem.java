/*
 * Stand-in for the NetBeans MIDP components library: a CustomItem that draws
 * a SimpleTableModel as a grid, with the column names, where there are any,
 * as a header row. A table wider than the screen scrolls sideways with the
 * left and right keys.
 */
package org.netbeans.microedition.lcdui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TableItem extends CustomItem {

    private static final int PADDING = 2;

    private final Font font = Font.getDefaultFont();
    private SimpleTableModel model;
    private int firstColumn;
    private boolean traversing;

    public TableItem(Display display, String label) {
        super(label);
    }

    public void setModel(SimpleTableModel model) {
        this.model = model;
        model.setItem(this);
        modelChanged();
    }

    void modelChanged() {
        firstColumn = Math.max(0, Math.min(firstColumn, model.getColumnCount() - 1));
        invalidate();
        repaint();
    }

    private String getCell(int col, int row) {
        if (!model.isUsingHeaders()) {
            return model.getValue(col, row);
        }
        return row == 0 ? model.getColumnName(col) : model.getValue(col, row - 1);
    }

    private int getLineCount() {
        return model.getRowCount() + (model.isUsingHeaders() ? 1 : 0);
    }

    private int getColumnWidth(int col) {
        int width = 0;
        for (int row = 0; row < getLineCount(); row++) {
            String cell = getCell(col, row);
            width = Math.max(width, cell == null ? 0 : font.stringWidth(cell));
        }
        return width + 2 * PADDING;
    }

    protected int getMinContentWidth() {
        return model.getColumnCount() == 0 ? 1 : getColumnWidth(0);
    }

    protected int getMinContentHeight() {
        return getPrefContentHeight(-1);
    }

    protected int getPrefContentWidth(int height) {
        int width = 1;
        for (int col = firstColumn; col < model.getColumnCount(); col++) {
            width += getColumnWidth(col);
        }
        return width;
    }

    protected int getPrefContentHeight(int width) {
        return getLineCount() * (font.getHeight() + 2 * PADDING) + 1;
    }

    protected void paint(Graphics g, int w, int h) {
        int rowHeight = font.getHeight() + 2 * PADDING;
        int lines = getLineCount();
        g.setFont(font);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);
        if (model.isUsingHeaders()) {
            g.setColor(0xDDDDDD);
            g.fillRect(0, 0, w, rowHeight);
        }
        g.setColor(0x000000);
        int x = 0;
        for (int col = firstColumn; col < model.getColumnCount() && x < w; col++) {
            int width = getColumnWidth(col);
            for (int row = 0; row < lines; row++) {
                String cell = getCell(col, row);
                if (cell != null) {
                    g.drawString(cell, x + PADDING, row * rowHeight + PADDING, Graphics.TOP | Graphics.LEFT);
                }
            }
            g.drawLine(x, 0, x, lines * rowHeight);
            x += width;
        }
        g.drawLine(x, 0, x, lines * rowHeight);
        for (int row = 0; row <= lines; row++) {
            g.drawLine(0, row * rowHeight, x, row * rowHeight);
        }
    }

    protected boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect_inout) {
        if (dir == Canvas.LEFT || dir == Canvas.RIGHT) {
            firstColumn += dir == Canvas.RIGHT ? 1 : -1;
            modelChanged();
            return true;
        }
        boolean entering = !traversing;
        traversing = true;
        return entering;
    }

    protected void traverseOut() {
        traversing = false;
    }

}
