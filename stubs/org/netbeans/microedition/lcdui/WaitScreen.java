/*
 * Stand-in for the NetBeans MIDP components library: a Canvas that shows its
 * title and text and, when it is shown, runs its task on a thread of its own,
 * then tells its command listener SUCCESS_COMMAND, or FAILURE_COMMAND when
 * the task failed.
 */
package org.netbeans.microedition.lcdui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.netbeans.microedition.util.SimpleCancellableTask;

public class WaitScreen extends Canvas {

    public static final Command SUCCESS_COMMAND = new Command("Success", Command.OK, 0);
    public static final Command FAILURE_COMMAND = new Command("Failure", Command.CANCEL, 0);

    private final Display display;
    private String text;
    private SimpleCancellableTask task;
    private CommandListener listener;

    public WaitScreen(Display display) {
        this.display = display;
    }

    public void setText(String text) {
        this.text = text;
        repaint();
    }

    public void setTask(SimpleCancellableTask task) {
        this.task = task;
    }

    public void setCommandListener(CommandListener listener) {
        super.setCommandListener(listener);
        this.listener = listener;
    }

    protected void showNotify() {
        new Thread() {
            public void run() {
                task.run();
                final Command result = task.hasFailed() ? FAILURE_COMMAND : SUCCESS_COMMAND;
                display.callSerially(new Runnable() {
                    public void run() {
                        listener.commandAction(result, WaitScreen.this);
                    }
                });
            }
        }.start();
    }

    protected void paint(Graphics g) {
        Font font = Font.getDefaultFont();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x000000);
        g.setFont(font);
        int y = getHeight() / 2 - font.getHeight();
        if (getTitle() != null) {
            g.drawString(getTitle(), getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
        }
        if (text != null) {
            g.drawString(text, getWidth() / 2, y + font.getHeight(), Graphics.TOP | Graphics.HCENTER);
        }
    }

}
