/*
 * Lets the first download fail and dismisses the error. The schedule entry then fails once more,
 * and the same entry succeeds after the proxy points at the server again.
 */
package ru.xe.kon.me.ui;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;

/** A first start while the server cannot be reached. */
public class OfflineStartTest extends MidletTest {

    @Test
    public void failedDownloadShowsTheErrorAndTheMenuWhoseScheduleTriesAgain() throws Exception {
        // Times for city 1 on today only, so the successful retry must show exactly these.
        serve(Arrays.asList("ad Реклама", "info Текст", "1 " + today() + " 05:00 06:00 07:00 08:00 09:00 10:00 11:00"));
        useProxyPort(closedPort());
        startMidlet(Alert.class);
        dismissErrorToTheMenu();

        midlet.getList().setSelectedIndex(0, true);
        midlet.commandAction(List.SELECT_COMMAND, midlet.getList());
        waitFor(() -> midlet.getDisplay().getCurrent() instanceof Alert);
        dismissErrorToTheMenu();

        useProxyPort(serverPort);
        midlet.commandAction(List.SELECT_COMMAND, midlet.getList());
        waitFor(() -> midlet.getDisplay().getCurrent() instanceof Form);
        assertArrayEquals(new String[] {"05:00", "06:00", "07:00", "08:00", "09:00", "10:00", "11:00"}, shownTimes());
    }

}
