/*
 * Keeps the timetable data in MIDP record stores: advertisement strings, per-day sets of seven
 * times, per-day info text, and a small array of system slots. saveData and saveSysData write
 * arrays so that element i lands in record id i+1. The getters read records 1..n back in that
 * order, which is why saveData opens its stores through openRecordStoreForWriting to keep ids
 * contiguous. Strings are stored with writeUTF and each day's times as fourteen ints. The sysData
 * field caches the system slots between getSysData and saveSysData, and initData uses those slots
 * to decide whether to register and download fresh data through konHttpFacade.
 */
package ru.xe.kon.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import ru.xe.common.lang.Util;
import ru.xe.kon.core.model.DayInfo;

public class KonFacadeImplFile 
		implements KonFacade {
    FileFactory activity;
    /**
     * Network side used by initData for registration and downloads; the constructor always sets it
     * to a KonHttpFacadeImplMod.
     */
    KonHttpFacade konHttpFacade;

    // system data slots: 0 - emergency info, 2 - application id,
    // 3 - month, 4 - year, 5 - "data loaded" flag
    String[] sysData = null;

    public static final String ADV_FILE_NAME = "ay1.data";
    public static final String DAY_INFO_TIME_FILE_NAME = "ay21.data";
    public static final String DAY_INFO_FILE_NAME = "ay2.data";
    public static final String SYS_DATA_FILE_NAME = "ay3.data";
    public static final String FILE_PREFIX = "ru.xe.kon.";

    public KonFacadeImplFile(FileFactory activity) {
        this.activity = activity;
        konHttpFacade = new KonHttpFacadeImplMod();
    }

    /**
     * Rewrites three stores so that element i ends up in record i+1: advertisements, day times and
     * day info text. The time and info stores stay index-aligned by day, and any record store
     * failure surfaces as a RuntimeException with message FileNotFound.
     */
    public void saveData(String[] advertisings, DayInfo[] dayInfos,
                         String emagencyInfo) {
        try {
        	RecordStore store;
            store = openRecordStoreForWriting(FILE_PREFIX + ADV_FILE_NAME);
            byte[] writeData;
            for (int i = 0; i < advertisings.length; i++) {
                writeData = convertStringToByte(advertisings[i]);
                if (i >= store.getNumRecords()) {
                    store.addRecord(writeData, 0, writeData.length);
                } else {
                    store.setRecord(i + 1, writeData, 0, writeData.length);
                }
            }
            // Surplus records are deleted from the top down, e.g. 5 stored ads and 3 new ones
            // overwrite ids 1..3 and then delete ids 5 and 4.
            for (int i = store.getNumRecords() - 1; i >= advertisings.length;
                         i--) {
                store.deleteRecord(i + 1);
            }

            store = openRecordStoreForWriting(FILE_PREFIX + DAY_INFO_TIME_FILE_NAME);
            for (int i = 0; i < dayInfos.length; i++) {
                writeData = convertTimeToByte(dayInfos[i]);
                if (i >= store.getNumRecords()) {
                    store.addRecord(writeData, 0, writeData.length);
                } else {
                    store.setRecord(i + 1, writeData, 0, writeData.length);
                }
            }
            for (int i = store.getNumRecords() - 1; i >= dayInfos.length;
                         i--) {
                store.deleteRecord(i + 1);
            }
            store = openRecordStoreForWriting(FILE_PREFIX + DAY_INFO_FILE_NAME);
            for (int i = 0; i < dayInfos.length; i++) {
                writeData = convertStringToByte(dayInfos[i].getInfo());
                if (i >= store.getNumRecords()) {
                    store.addRecord(writeData, 0, writeData.length);
                } else {
                    store.setRecord(i + 1, writeData, 0, writeData.length);
                }
            }
            for (int i = store.getNumRecords() - 1; i >= dayInfos.length;
                         i--) {
                store.deleteRecord(i + 1);
            }

            // Clearing the cache makes getSysData reread the persisted slots, so only slot 0 is
            // replaced before saving; the local array shadows the field.
            sysData = null;
            String[] sysData = getSysData();
            if (sysData == null || sysData.length == 0) {
                sysData = new String[6];
            }
            sysData[0] = emagencyInfo;
            saveSysData(sysData);
        } catch (RecordStoreException ex) {
            throw new RuntimeException("FileNotFound");
        }
    }

    // record ids are never reused, so a store whose tail was deleted is
    // made anew before its records are written again as ids 1..n
    public static RecordStore openRecordStoreForWriting(String name) throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore(name, true);
        // Example: a store holding ids 1..3 after ids 4 and 5 were deleted reports next id 6 but 3
        // records, so it is dropped and recreated empty, and the caller re-adds every record from
        // id 1.
        if (store.getNextRecordID() != store.getNumRecords() + 1) {
            store.closeRecordStore();
            RecordStore.deleteRecordStore(name);
            store = RecordStore.openRecordStore(name, true);
        }
        return store;
    }

    /**
     * writeUTF writes a two-byte length followed by modified UTF-8, so "ab" becomes four bytes;
     * null becomes a zero-length record so that each slot keeps its position.
     */
    public static byte[] convertStringToByte(String str) {
        if (str == null) {
            return new byte[0];
        }
        ByteArrayOutputStream outB = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(outB);
        try {
            out.writeUTF(str);
            out.flush();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return outB.toByteArray();
    }

    /**
     * Inverse of convertStringToByte: data that Util.isEmpty accepts gives null, and a read
     * failure is printed and gives the empty string.
     */
    private String convertByteToString(byte[] data) {
        if (Util.isEmpty(data)) {
            return null;
        }
        String str = "";
        ByteArrayInputStream inB = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(inB);
        try {
            str = in.readUTF();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return str;
    }

    /**
     * Loads the six slots from the system store once and then serves the cached array, so later
     * saveSysData calls are seen without rereading. Record i+1 fills slot i, and a store with more
     * than six records overflows the array, surfacing as a RuntimeException. If closing fails, the
     * caller gets a fresh empty array of six while the cache keeps what was read.
     */
    public String[] getSysData() {
    	RecordStore store;
		if (sysData == null) {
            store = null;
            try {
                store = RecordStore.openRecordStore(FILE_PREFIX + SYS_DATA_FILE_NAME, true);
            } catch (RecordStoreException ex) {
            }

                try {
                sysData = new String[6];
                for (int i = 0; i < store.getNumRecords(); i++) {
                    sysData[i] = convertByteToString(store.getRecord(i + 1));
                }

            } catch (Exception ex) {
                throw new RuntimeException("Exception");
            } finally {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreException ex) {
                    return new String[6];
                }
            }

		}
		return sysData;
	}

    private void saveSysData() {
        saveSysData(sysData);
    }
    
    /**
     * Replaces the cache with the given array itself and writes slot i to record i+1, deleting
     * records past the array's length; a null slot becomes an empty record. This store is opened
     * directly, so it relies on its ids already being 1..n.
     */
    public void saveSysData(String[] sysData) {
    	this.sysData = sysData;
        RecordStore store;
        try {
        	store = RecordStore.openRecordStore(FILE_PREFIX + SYS_DATA_FILE_NAME, true);
	    	byte[] writeData;
	    	if (this.sysData == null) {
	    		return;
	    	}
	    	for (int i = 0; i < this.sysData.length; i++){
	    		writeData = convertStringToByte(this.sysData[i]);
	    		if(i >= store.getNumRecords()) {
					store.addRecord(writeData, 0, writeData.length);
				} else {
					store.setRecord(i + 1, writeData, 0, writeData.length);
				}
	    	}
	    	for (int i = store.getNumRecords() - 1; i >= this.sysData.length; i--) {
	    		store.deleteRecord(i + 1);
	    	}
        
        } catch (Exception ex) {
            throw new RuntimeException("Exception");
        }

    }

    /**
     * Reads records 1..n in id order, relying on saveData having kept ids contiguous; a new or
     * empty store gives an empty array.
     */
    public String[] getAdvertisings() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(FILE_PREFIX + ADV_FILE_NAME, true);
            String[] advertisings = new String[store.getNumRecords()];
            for (int i = 0; i < advertisings.length; i++) {
                advertisings[i] = convertByteToString(store.getRecord(i + 1));
            }
            return advertisings;
        } catch (RecordStoreException ex) {
            throw new RuntimeException("FileNotFound");
        }
    }

    /**
     * Builds one DayInfo per record in the time store and takes the info text from the same record
     * id in the info store. When the info store is shorter, those days get whatever
     * convertByteToString returns for null.
     */
    public DayInfo[] getDayInfos() {
        DayInfo dayInfo = null;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(FILE_PREFIX + DAY_INFO_TIME_FILE_NAME, true);
            RecordStore store2 = RecordStore.openRecordStore(FILE_PREFIX + DAY_INFO_FILE_NAME, true);
            DayInfo[] dayInfos = new DayInfo[store.getNumRecords()];
            for (int i = 1; i <= store.getNumRecords(); i++) {
                dayInfo = new DayInfo();
                byte[] readedData = store.getRecord(i);
                convertByteToTime(readedData, dayInfo);
                readedData = null;
                if (i <= store2.getNumRecords()) {
                    readedData = store2.getRecord(i);
                }
                dayInfo.setInfo(convertByteToString(readedData));
                dayInfos[i-1] = dayInfo;
            }
            return dayInfos;
        } catch (RecordStoreException ex) {
            throw new RuntimeException("FileNotFound");
        }

    }

    /**
     * day is the 1-based record id and defaults to 1 when null. A day past the end of the time
     * store gets -1 times from convertByteToTime, while a day below 1 makes getRecord throw,
     * reported as the FileNotFound RuntimeException.
     */
    public DayInfo getDayInfo(Integer day) {
        DayInfo dayInfo = null;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(FILE_PREFIX + DAY_INFO_TIME_FILE_NAME, true);
            RecordStore store2 = RecordStore.openRecordStore(FILE_PREFIX + DAY_INFO_FILE_NAME, true);
            byte[] readedData = null;
            int i = 1;
            if (day != null) {
                i = day.intValue();
            }
            dayInfo = new DayInfo();
            if (i <= store.getNumRecords()) {
                readedData = store.getRecord(i);
            }
            convertByteToTime(readedData, dayInfo);
            readedData = null;
            if (i <= store2.getNumRecords()) {
                readedData = store2.getRecord(i);
            }
            dayInfo.setInfo(convertByteToString(readedData));
            return dayInfo;
        } catch (RecordStoreException ex) {
            throw new RuntimeException("FileNotFound");
        }

    }

    /**
     * Slot 0 of the system slots, as loaded or cached by getSysData.
     */
    public String getEmagencyInfo() {
	    String emagencyInfo = null;
	    String[] sysData = getSysData();
        if (sysData != null) {
            emagencyInfo = sysData[0];
        }
        return emagencyInfo;
    }

    public void gettingDataFromServer(boolean monthBegin) {
        konHttpFacade.getDataAndSave(getSysData(), monthBegin);

    }

    /**
     * Copies stored info text onto the new days by index, up to the shorter of the two lengths;
     * e.g. 31 new days and 30 stored days copy texts for indices 0..29 and leave index 30 as it
     * was.
     */
    private void appendDayInfo(DayInfo[] dayInfos) {
        DayInfo[] oldDayInfos = getDayInfos();
        int n = dayInfos.length;
        if (n > oldDayInfos.length) {
            n = oldDayInfos.length;
        }
        for (int i = 0; i < n; i++) {
            if (oldDayInfos[i] != null) {
                dayInfos[i].setInfo(oldDayInfos[i].getInfo());
            }
        }
    }

    /**
     * true goes through registration and the staleness check in initData(), while false writes the
     * ConstantData set straight into the stores.
     */
    public void initData(boolean gettingDataFromServer) {
        if (gettingDataFromServer) {
            initData();
        } else {
            saveData(ConstantData.getAdvertisingsFromSource(), ConstantData.getDayInfosFromSource(),
                     ConstantData.getEmagencyInfo());
        }
    }

    /**
     * Registers when slot 2 holds no id, and returns without doing anything more if registration
     * still yields none. Stored data counts as current only when three checks pass: slot 5 reads
     * true ignoring case and surrounding spaces, slots 4 and 3 equal the current year and
     * zero-based Calendar month, and at least one advertisement is stored.
     */
    public void initData() {
        String[] sysData = getSysData();
        if (sysData[2] == null) {
            sysData = konHttpFacade.registration(sysData);
            if (sysData[2] == null) {
                return;
            }
            saveSysData(sysData);
        }
        boolean dataLoaded;
        if (sysData[5] == null) {
            dataLoaded = false;
        } else {
            dataLoaded = "true".equals(sysData[5].trim().
                                       toLowerCase());
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        if (dataLoaded) {
            String currYear;
            String currMonth;
            if (sysData[4] == null || sysData[3] == null) {
                dataLoaded = false;
            } else {
                currYear = sysData[4];
                currMonth = sysData[3];
                // An empty year or month becomes -1, which never equals a Calendar value, so the
                // data counts as stale; a non-numeric value aborts with a RuntimeException.
                if (Util.isEmpty(currYear)) {
                    currYear = "-1";
                }
                if (Util.isEmpty(currMonth)) {
                    currMonth = "-1";
                }
                int intCurrYear;
                try {
                    intCurrYear = Integer.parseInt(currYear);
                } catch(NumberFormatException ex) {
                    throw new RuntimeException("currYear = " + currYear);
                }
                int intCurrMonth;
                try {
                    intCurrMonth = Integer.parseInt(currMonth);
                } catch(NumberFormatException ex) {
                    throw new RuntimeException("currMonth = " + currMonth);
                }
                // Example: slot 3 holding "2" while Calendar.MONTH now gives 3 marks the data
                // stale and leads to a fresh download.
                if (year != intCurrYear || month != intCurrMonth) {
                    dataLoaded = false;
                }
            }
        }
        if (dataLoaded) {
            String[] advertisingList = getAdvertisings();
            if (advertisingList == null || advertisingList.length == 0) {
                dataLoaded = false;
            }
        }
        // The current month and a false flag are persisted before downloading, so an interrupted
        // download leaves the flag false and the next call tries again.
        if (!dataLoaded) {
            sysData[4] = String.valueOf(year);
            sysData[3] = String.valueOf(month);
            sysData[5] = String.valueOf(dataLoaded);
            saveSysData(sysData);

            try {
                dataLoaded = true;
                gettingDataFromServer(true);
            } catch (Exception ex) {
                // On failure the flag is stored as false again and the error is rethrown carrying
                // only its message.
                sysData = getSysData();
                sysData[5] = String.valueOf(false);
                saveSysData(sysData);
                throw new RuntimeException(ex.getMessage());
            }
            // Reading through getSysData keeps the year and month stored above, and only the flag
            // changes to true.
            sysData = getSysData();
            sysData[5] = String.valueOf(true);
            saveSysData(sysData);
        }

    }

    /**
     * Writes the seven hours and then the seven minutes as four-byte ints, 56 bytes per day, so
     * both arrays need at least seven non-null entries. A null day gives an empty record, which
     * reads back as all -1.
     */
    private byte[] convertTimeToByte(DayInfo dayInfo) {
        if (dayInfo == null) {
            return new byte[0];
        }
        ByteArrayOutputStream outB = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(outB);
        try {
            Integer[] times = dayInfo.getHours();
            for (int i = 0; i < 7; i++) {
                out.writeInt(times[i].intValue());
            }
            times = dayInfo.getMinutes();
            for (int i = 0; i < 7; i++) {
                out.writeInt(times[i].intValue());
            }
            out.flush();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return outB.toByteArray();
    }

    /**
     * Empty or null data gives seven -1 hours and seven -1 minutes. Otherwise fourteen ints are
     * read in the order convertTimeToByte wrote them; data shorter than 56 bytes prints the
     * EOFException and skips the setters not yet reached.
     */
    private void convertByteToTime(byte[] data, DayInfo dayInfo) {
        if (data == null || data.length == 0) {
            Integer[] time = new Integer[7];
            for (int i = 0; i < 7; i++) {
                time[i] = new Integer(-1);
            }
            dayInfo.setHours(time);
            time = new Integer[7];
            for (int i = 0; i < 7; i++) {
                time[i] = new Integer(-1);
            }
            dayInfo.setMinutes(time);

            return;
        }

        ByteArrayInputStream inB = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(inB);
        try {
            Integer[] time = new Integer[7];
            for (int i = 0; i < time.length; i++) {
                time[i] = new Integer(in.readInt());
            }
            dayInfo.setHours(time);
            time = new Integer[7];
            for (int i = 0; i < time.length; i++) {
                time[i] = new Integer(in.readInt());
            }
            dayInfo.setMinutes(time);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Month length for today's date. February uses the Gregorian rule: a year divisible by 4 gets
     * 29 days unless it is divisible by 100 and not by 400.
     */
    private int getDaysInCurrentMonth() {
        int result = 31;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int month = calendar.get(Calendar.MONTH);
        switch (month) {
        case Calendar.FEBRUARY: {
            int year = calendar.get(Calendar.YEAR);
            result = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0 ? 29 : 28;
            break;
        }
        case Calendar.APRIL: {
            result = 30;
            break;
        }
        case Calendar.JUNE: {
            result = 30;
            break;
        }
        case Calendar.SEPTEMBER: {
            result = 30;
            break;
        }
        case Calendar.NOVEMBER: {
            result = 30;
            break;
        }

        default:
            result = 31;
            break;
        }
        return result;
    }

    /**
     * A header cell followed by the day numbers as text, so a 30-day month yields 31 entries with
     * "1".."30" at indices 1..30.
     */
    public String[] getDaysNames() {
        int n = getDaysInCurrentMonth();
        String[] result = new String[n + 1];
        result[0] = "День";
        for (int i = 0; i < n; i++) {
            result[i+1] = String.valueOf(i+1);
        }
        return result;
    }

    /**
     * Each row is one of the seven times of a day, labelled in column 0, and column i+1 holds day
     * i from getDayInfos, so 30 stored days give a 7 by 31 grid.
     */
    public String[][] getFullTimeTable() {
        DayInfo[] dayInfos = getDayInfos();
        int n = dayInfos.length;
        String[][] result = new String[7][n + 1];
        result[0][0] = "Фаджр";
        result[1][0] = "Восход";
        result[2][0] = "Зенит";
        result[3][0] = "Зухр";
        result[4][0] = "Аср";
        result[5][0] = "Магриб";
        result[6][0] = "Иша";
        for (int i = 0; i < n; i++) {
            Integer[] hours = dayInfos[i].getHours();
            Integer[] minutes = dayInfos[i].getMinutes();
            for (int j = 0; j < 7; j++) {
                result[j][i+1] = KonUtils.getTimeFormat(hours[j], minutes[j]);
            }
        }

        return result;
    }

}
