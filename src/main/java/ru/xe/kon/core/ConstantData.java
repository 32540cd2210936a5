/*
 * Supplies constant data: one advertising string, 31 identical DayInfo entries and a null emagency
 * value, matching the three fields that ConnectionResult carries.
 */
package ru.xe.kon.core;

import ru.xe.kon.core.model.DayInfo;

public class ConstantData {

    /**
     * These are parallel arrays, so index j pairs HOURS[j] with MINUTES[j]: slot 0 is 6:15 and
     * slot 6 is 18:44. Both need at least seven entries for the loop below.
     */
    private static final int[] HOURS = {6, 7, 12, 13, 15, 17, 18};
    private static final int[] MINUTES = {15, 40, 28, 2, 50, 14, 44};

    public static String[] getAdvertisingsFromSource() {
        return new String[] {"\u041F\u043E \u0432\u043E\u043F\u0440\u043E\u0441\u0430\u043C \u0440\u0435\u043A\u043B\u0430\u043C\u044B \u043E\u0431\u0440\u0430\u0449\u0430\u0439\u0442\u0435\u0441\u044C \u043F\u043E \u043D\u043E\u043C\u0435\u0440\u0443:+70000000000"};
    }

    public static DayInfo[] getDayInfosFromSource() {
        DayInfo[] dayInfos = new DayInfo[31];
        for (int i = 0; i < dayInfos.length; i++) {
            // Each day gets new arrays, so changing one DayInfo's times leaves the other thirty
            // untouched.
            Integer[] hours = new Integer[7];
            Integer[] minutes = new Integer[7];
            for (int j = 0; j < 7; j++) {
                hours[j] = new Integer(HOURS[j]);
                minutes[j] = new Integer(MINUTES[j]);
            }
            dayInfos[i] = new DayInfo();
            dayInfos[i].setHours(hours);
            dayInfos[i].setMinutes(minutes);
            dayInfos[i].setInfo("\u041B\u0443\u0447\u0448\u0435\u0435 \u0434\u0435\u043B\u043E \u0442\u043E, \u043A\u043E\u0442\u043E\u0440\u043E\u0435 \u0434\u0435\u043B\u0430\u0435\u0442\u0441\u044F \u043F\u043E\u0441\u0442\u043E\u044F\u043D\u043D\u043E!");
        }
        return dayInfos;
    }

    public static String getEmagencyInfo() {
        // This always returns null, so any caller reading it must handle null.
        return null;
    }

}
