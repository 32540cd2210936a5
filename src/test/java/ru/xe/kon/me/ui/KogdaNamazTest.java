package ru.xe.kon.me.ui;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

import ru.xe.kon.core.ConstantData;
import ru.xe.kon.core.KonFacade;
import ru.xe.kon.core.KonFacadeImplFile;
import ru.xe.kon.core.KonHttpFacadeImpl;
import ru.xe.kon.core.KonHttpFacadeImplMod;
import ru.xe.kon.core.KonUtils;
import ru.xe.kon.core.model.ConnectionResult;
import ru.xe.kon.core.model.DayInfo;

import static org.junit.Assert.*;

/**
 * The shared state makes name order the run order. test7GetData runs before test7bADay because 'G'
 * sorts before 'b', and test9, which ends the MIDlet, must stay last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KogdaNamazTest extends MidletTest {

    static final String[] ADS = {"Реклама 1", "Реклама 2", "Реклама 3"};
    /**
     * City codes as the server file and the CITY query parameter use them; their numbers also feed
     * the time formula below.
     */
    static final String KAZAN = "1";
    static final String MOSCOW = "2";

    /**
     * Makes a distinct, valid clock time for each city, day and prayer index 0 to 6: the hour is 4
     * + 2 × prayer + city and the minute is day + 28 × (city − 1). Kazan, day 3, prayer 2 gives
     * 09:03. Moscow, day 31, prayer 6 gives 18:59, the largest values either city reaches, so no
     * time passes 59 minutes or 24 hours.
     */
    static String time(String city, int day, int prayer) {
        return String.format("%02d:%02d", 4 + 2 * prayer + Integer.parseInt(city), day + 28 * (Integer.parseInt(city) - 1));
    }

    static String[] times(String city, int day) {
        String[] result = new String[7];
        for (int i = 0; i < 7; i++) {
            result[i] = time(city, day, i);
        }
        return result;
    }

    @BeforeClass
    public static void start() throws Exception {
        java.util.List<String> data = new ArrayList<String>();
        for (String ad : ADS) {
            data.add("ad " + ad);
        }
        for (int day = 1; day <= 31; day++) {
            data.add("info День " + day);
            for (String city : new String[] {KAZAN, MOSCOW}) {
                data.add(city + " " + day + " " + String.join(" ", times(city, day)));
            }
        }
        data.add("emergency Срочно");
        launch(data);
    }

    @Test
    public void test1StartShowsTodayForKazanAndSavesTheRegistration() {
        // The MIDlet starts on Kazan and shownTimes reads today's column, so the times must be
        // today's Kazan row. The test accepts any of the three ads, so it checks only membership.
        assertArrayEquals(times(KAZAN, today()), shownTimes());
        assertEquals("День " + today(), midlet.getDayInfoItem().getText());
        assertTrue(Arrays.asList(ADS).contains(midlet.getAdvertisingItem().getText()));
        assertEquals("Срочно", midlet.getEmagencyInfoItem().getText());
        String[] sysData = new KonFacadeImplFile(null).getSysData();
        assertEquals("1", sysData[2]);
        assertEquals("true", sysData[5]);
    }

    @Test
    public void test2InformationShowsTheNextAdvertisementAndWraps() {
        // Each press of the help command must move one ad on and wrap after the last. Starting at
        // index 2, the three presses expect indexes 0, 1 and 2.
        int first = Arrays.asList(ADS).indexOf(midlet.getAdvertisingItem().getText());
        for (int i = 1; i <= ADS.length; i++) {
            midlet.commandAction(midlet.getHelpCommand(), midlet.getForm());
            assertEquals(ADS[(first + i) % ADS.length], midlet.getAdvertisingItem().getText());
        }
    }

    @Test
    public void test3MenuOpensTheScheduleAndTheSettings() throws Exception {
        // The menu list's first entry leads back to the timetable form and the second to settings,
        // whose choice group must still select index 4, the entry in use after the Kazan start.
        midlet.commandAction(midlet.getMenuCommand(), midlet.getForm());
        assertShown(midlet.getList());
        midlet.getList().setSelectedIndex(0, true);
        midlet.commandAction(List.SELECT_COMMAND, midlet.getList());
        assertShown(midlet.getForm());
        midlet.getList().setSelectedIndex(1, true);
        midlet.commandAction(List.SELECT_COMMAND, midlet.getList());
        assertShown(midlet.getSettingsForm());
        assertEquals(4, midlet.getChoiceGroup().getSelectedIndex());
    }

    @Test
    public void test4SettingsDownloadTheChosenCityAndCancelOrAFailedDownloadChangesNothing() throws Exception {
        // The request count before the step, so that only the requests this step causes are
        // counted and read.
        int requests = server.getRequests().size();
        // Index 6 must send CITY=2 (Moscow) with MONTH_BEGIN=false, unlike the month-change
        // download in test8, which sends true.
        midlet.getChoiceGroup().setSelectedIndex(6, true);
        midlet.commandAction(midlet.getSettingsOkCommand(), midlet.getSettingsForm());
        assertShown(midlet.getList());
        assertEquals(requests + 1, server.getRequests().size());
        String request = server.getRequests().get(requests);
        assertTrue(request, request.contains("CITY=" + MOSCOW) && request.contains("MONTH_BEGIN=false"));
        assertArrayEquals(times(MOSCOW, today()), shownTimes());
        assertEquals("День " + today(), midlet.getDayInfoItem().getText());

        // Cancel after changing the selection must send no request and keep Moscow both in
        // storage, at index 1 of the settings, and on screen.
        midlet.getChoiceGroup().setSelectedIndex(4, true);
        midlet.commandAction(midlet.getCancelCommand(), midlet.getSettingsForm());
        assertShown(midlet.getList());
        assertEquals(requests + 1, server.getRequests().size());
        assertEquals(MOSCOW, new KonFacadeImplFile(null).getSysData()[1]);
        assertArrayEquals(times(MOSCOW, today()), shownTimes());

        // With the proxy on a closed port the OK download fails. The error Alert must lead back to
        // the menu with Moscow still stored, the choice group put back to index 6 and Moscow's
        // times still shown.
        useProxyPort(closedPort());
        midlet.getChoiceGroup().setSelectedIndex(4, true);
        midlet.commandAction(midlet.getSettingsOkCommand(), midlet.getSettingsForm());
        useProxyPort(serverPort);
        dismissErrorToTheMenu();
        assertEquals(MOSCOW, new KonFacadeImplFile(null).getSysData()[1]);
        assertEquals(6, midlet.getChoiceGroup().getSelectedIndex());
        assertArrayEquals(times(MOSCOW, today()), shownTimes());
    }

    @Test
    public void test5MonthTableHasAColumnForEachDayAndARowForEachPrayer() throws Exception {
        // The month table's header column is named День and its rows hold the seven prayers, with
        // Иша as the label of row 6. The table still shows Moscow, chosen in test4.
        midlet.commandAction(midlet.getFullTimeTableCommand(), midlet.getFullTimeTableButton());
        assertShown(midlet.getFullTimeTableForm());
        assertEquals("День", midlet.getFullTimeTableModel().getColumnName(0));
        assertEquals(7, midlet.getFullTimeTableModel().getRowCount());
        assertEquals("Иша", midlet.getFullTimeTableModel().getValue(0, 6));
        // Walks the columns from 1 until the model has no name for the next one; each column must
        // be named by its day and hold Moscow's times. The walk must stop at month length + 1, one
        // column per day of the current month; after a 30-day month, day ends at 31.
        int day = 1;
        for (; midlet.getFullTimeTableModel().getColumnName(day) != null; day++) {
            assertEquals(String.valueOf(day), midlet.getFullTimeTableModel().getColumnName(day));
            for (int i = 0; i < 7; i++) {
                assertEquals(time(MOSCOW, day, i), midlet.getFullTimeTableModel().getValue(day, i));
            }
        }
        assertEquals(YearMonth.now().lengthOfMonth() + 1, day);
        midlet.commandAction(midlet.getFullTimeTableExitCommand(), midlet.getFullTimeTableForm());
        assertShown(midlet.getForm());
    }

    @Test
    public void test6InitDataWithoutServerSavesTheBuiltInData() {
        KonFacade facade = new KonFacadeImplFile(null);
        // Stores data one day shorter than what is held. initData(false) must then leave the
        // built-in data: 31 days, the one built-in ad, the built-in times and text of day 31, and
        // no emergency text.
        facade.saveData(ADS, Arrays.copyOf(ConstantData.getDayInfosFromSource(), facade.getDayInfos().length - 1), null);
        facade.initData(false);
        assertEquals(31, facade.getDayInfos().length);
        assertArrayEquals(new String[] {"По вопросам рекламы обращайтесь по номеру:+70000000000"}, facade.getAdvertisings());
        DayInfo dayInfo = facade.getDayInfo(new Integer(31));
        String[] shown = new String[7];
        for (int i = 0; i < 7; i++) {
            shown[i] = KonUtils.getTimeFormat(dayInfo.getHours()[i], dayInfo.getMinutes()[i]);
        }
        assertArrayEquals(new String[] {"06:15", "07:40", "12:28", "13:02", "15:50", "17:14", "18:44"}, shown);
        assertEquals("Лучшее дело то, которое делается постоянно!", dayInfo.getInfo());
        assertNull(facade.getEmagencyInfo());
    }

    @Test
    public void test7GetDataReturnsTheWholeAnswerWithOrWithoutItsLength() throws Exception {
        assertWholeAnswer();
        HttpServer chunked = answer(exchange -> {
            URI uri = exchange.getRequestURI();
            byte[] answer = readAll(new URL("http://127.0.0.1:" + serverPort + uri.getRawPath() + "?" + uri.getRawQuery())
                    .openConnection(Proxy.NO_PROXY).getInputStream());
            // A length of 0 makes HttpServer send the body with chunked encoding, and each
            // 100-byte piece is flushed on its own, so the reader gets the answer in parts.
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            for (int i = 0; i < answer.length; i += 100) {
                out.write(answer, i, Math.min(100, answer.length - i));
                out.flush();
            }
            out.close();
        });
        try {
            assertWholeAnswer();
        } finally {
            chunked.stop(0);
            useProxyPort(serverPort);
        }
    }

    static void assertWholeAnswer() {
        // The expected values come from start(): the three ads, one DayInfo per day of the current
        // month, and for day 2 its info and its last prayer time(KAZAN, 2, 6) = 17:02.
        ConnectionResult result = new KonHttpFacadeImplMod().getData(new String[] {null, KAZAN, "1", null, null, null}, true);
        assertArrayEquals(ADS, result.getAdvertisings());
        assertEquals(YearMonth.now().lengthOfMonth(), result.getDayInfos().length);
        DayInfo second = result.getDayInfos()[1];
        assertEquals(time(KAZAN, 2, 6), KonUtils.getTimeFormat(second.getHours()[6], second.getMinutes()[6]));
        assertEquals("День 2", second.getInfo());
        assertEquals("Срочно", result.getEmagencyInfo());
    }

    /**
     * Copies until read reports the end of the stream with -1. A 0 cannot stop the copy early,
     * because read returns 0 only for an empty buffer.
     */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void test7bADayLineWithOneTimeKeepsItAndTheRestIsMinusOneInBothProtocols() throws Exception {
        // A day line that lists only one time must keep it as the first prayer and fill the other
        // six with -1.
        Integer[] fajrOnlyHours = {5, -1, -1, -1, -1, -1, -1};
        Integer[] fajrOnlyMinutes = {30, -1, -1, -1, -1, -1, -1};
        Integer[] none = {-1, -1, -1, -1, -1, -1, -1};
        String[] sysData = {null, KAZAN, "1", null, null, null};
        HttpServer http = answer(exchange -> {
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            out.write("0\n1\n5\n30\n1\nДень 1\n0".getBytes("UTF-8"));
            out.close();
        });
        try {
            DayInfo[] dayInfos = new KonHttpFacadeImplMod().getData(sysData, true).getDayInfos();
            assertArrayEquals(fajrOnlyHours, dayInfos[0].getHours());
            assertArrayEquals(fajrOnlyMinutes, dayInfos[0].getMinutes());
        } finally {
            http.stop(0);
        }
        http = answer(exchange -> {
            exchange.sendResponseHeaders(200, 0);
            DataOutputStream out = new DataOutputStream(exchange.getResponseBody());
            // The same fields written with writeUTF, each as a two-byte length followed by
            // modified UTF-8, for the KonHttpFacadeImpl reader. This answer has one day of times
            // but two infos, and day 2 must get all -1 and still its info.
            for (String line : new String[] {"0", "1", "5", "30", "2", "День 1", "День 2", "0"}) {
                out.writeUTF(line);
            }
            out.close();
        });
        try {
            DayInfo[] dayInfos = new KonHttpFacadeImpl().getData(sysData, true).getDayInfos();
            assertArrayEquals(fajrOnlyHours, dayInfos[0].getHours());
            assertArrayEquals(fajrOnlyMinutes, dayInfos[0].getMinutes());
            assertArrayEquals(none, dayInfos[1].getHours());
            assertArrayEquals(none, dayInfos[1].getMinutes());
            assertEquals("День 2", dayInfos[1].getInfo());
        } finally {
            http.stop(0);
            useProxyPort(serverPort);
        }
    }

    @Test
    public void test8DownloadFaults() throws Exception {
        KonFacade facade = new KonFacadeImplFile(null);
        // The settings as stored. The changes below are written back with saveSysData and read
        // again through new facades.
        String[] sysData = facade.getSysData();

        // With no server reachable, initData must throw the connection error and leave index 5 of
        // the settings false, as set just before.
        useProxyPort(closedPort());
        sysData[5] = "false";
        facade.saveSysData(sysData);
        try {
            facade.initData();
            fail();
        } catch (RuntimeException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().startsWith("Can not connect to server."));
        }
        assertEquals("false", new KonFacadeImplFile(null).getSysData()[5]);

        HttpServer garbage = answer(exchange -> {
            // The declared length 7 is exactly the byte count of "many\n0\n", whose first line is
            // not a number, so parsing must fail with a message that names it.
            exchange.sendResponseHeaders(200, 7);
            OutputStream out = exchange.getResponseBody();
            out.write("many\n0\n".getBytes("UTF-8"));
            out.close();
        });
        try {
            facade.gettingDataFromServer(true);
            fail();
        } catch (RuntimeException ex) {
            assertEquals("line12 = many", ex.getMessage());
        } finally {
            garbage.stop(0);
        }

        useProxyPort(serverPort);
        // Stores the following month; month 11 (December, since Calendar counts from 0) gives 0,
        // so the stored month differs from the current one. initData must then make one request
        // with MONTH_BEGIN=true and store the current month and the downloaded ads.
        int month = Calendar.getInstance().get(Calendar.MONTH);
        sysData = facade.getSysData();
        sysData[3] = String.valueOf((month + 1) % 12);
        sysData[5] = "true";
        facade.saveSysData(sysData);
        int requests = server.getRequests().size();
        new KonFacadeImplFile(null).initData();
        assertEquals(requests + 1, server.getRequests().size());
        assertTrue(server.getRequests().get(requests).contains("MONTH_BEGIN=true"));
        sysData = new KonFacadeImplFile(null).getSysData();
        assertEquals(String.valueOf(month), sysData[3]);
        assertEquals("true", sysData[5]);
        assertArrayEquals(ADS, new KonFacadeImplFile(null).getAdvertisings());
    }

    @Test
    public void test9ExitEndsTheMidlet() throws Exception {
        midlet.commandAction(midlet.getExitCommand(), midlet.getList());
        // The test waits until the emulator's current MIDlet is no longer this one.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

}
