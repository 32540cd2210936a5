package ru.xe.kon.me.ui;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import server.KonServer;

import static org.junit.Assert.assertTrue;

/** Starts the timetable stand-in with the test's data and the MIDlet in MicroEmulator's headless phone. */
public abstract class MidletTest {

    /**
     * Set once per test class by serve and startMidlet, and read by every test.
     */
    static KonServer server;
    static int serverPort;
    static KogdaNamaz midlet;

    static void launch(List<String> data) throws Exception {
        serve(data);
        startMidlet(Form.class);
    }

    static void serve(List<String> data) throws Exception {
        // KonServer reads its data from a path, so the lines go to a temporary file that is
        // removed when the JVM exits. Port 0 lets the system pick a free port.
        File file = File.createTempFile("timetable", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), data, StandardCharsets.UTF_8);
        server = new KonServer(file.getPath());
        serverPort = server.start(0);
        useProxyPort(serverPort);
    }

    static void startMidlet(Class<? extends Displayable> firstScreen) throws Exception {
        // Runs the MIDlet in the headless emulator with record storage in memory, then waits for
        // the first screen: a Form normally, or an Alert when the first download fails.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", KogdaNamaz.class.getName()});
        midlet = (KogdaNamaz) MIDletBridge.getCurrentMIDlet();
        waitFor(() -> firstScreen.isInstance(midlet.getDisplay().getCurrent()));
    }

    /** Starts a server with the handler in place of the timetable stand-in. */
    static HttpServer answer(HttpHandler handler) throws IOException {
        // Port 0 picks a free loopback port. The proxy now points at this server, so callers must
        // point it back with useProxyPort(serverPort).
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", handler);
        http.start();
        useProxyPort(http.getAddress().getPort());
        return http;
    }

    static int closedPort() throws IOException {
        // Binds a free port and closes it at once, so a connection there is most likely refused.
        // The closed socket still reports the port it had.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        return closed.getLocalPort();
    }

    static void dismissErrorToTheMenu() throws InterruptedException {
        Alert alert = (Alert) midlet.getDisplay().getCurrent();
        assertTrue(alert.getString(), alert.getString().startsWith("Can not connect to server."));
        // Dismisses the Alert through the emulator's display access rather than on the MIDlet
        // directly, then expects the menu list.
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, alert);
        assertShown(midlet.getList());
    }

    static void useProxyPort(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 20 s, then checks once more, so a condition that turns true
        // at the deadline still passes.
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

    /**
     * Reads column 1 of the main timetable, one row per prayer; the tests compare this column with
     * today's times.
     */
    static String[] shownTimes() {
        String[] times = new String[7];
        for (int i = 0; i < 7; i++) {
            times[i] = midlet.getTimeTableModel().getValue(1, i);
        }
        return times;
    }

}
