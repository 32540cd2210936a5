package ru.xe.kon.me.ui;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import server.KonServer;

import static org.junit.Assert.assertTrue;

/** Starts the timetable stand-in with the test's data and the MIDlet in MicroEmulator's headless phone. */
public abstract class MidletTest {

    static KonServer server;
    static int serverPort;
    static KogdaNamaz midlet;

    static void launch(List<String> data) throws Exception {
        File file = File.createTempFile("timetable", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), data, StandardCharsets.UTF_8);
        server = new KonServer(file.getPath());
        serverPort = server.start(0);
        useProxyPort(serverPort);
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", KogdaNamaz.class.getName()});
        midlet = (KogdaNamaz) MIDletBridge.getCurrentMIDlet();
        waitFor(() -> midlet.getDisplay().getCurrent() instanceof Form);
    }

    static void useProxyPort(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void assertShown(Displayable displayable) throws InterruptedException {
        waitFor(() -> midlet.getDisplay().getCurrent() == displayable);
    }

    static int today() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    static String[] shownTimes() {
        String[] times = new String[7];
        for (int i = 0; i < 7; i++) {
            times[i] = midlet.getTableModel1().getValue(1, i);
        }
        return times;
    }

}
