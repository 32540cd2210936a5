/*
 * Declares the operations for saving and reading advertisings, per-day info, emagency info and
 * system data, for building day names and a full timetable, and for initializing data or fetching
 * it from a server.
 */
package ru.xe.kon.core;

import ru.xe.kon.core.model.DayInfo;

public interface KonFacade {

    void saveData(String[] advertisings, DayInfo[] dayInfos,
                  String emagencyInfo);

    String[] getAdvertisings();

    DayInfo[] getDayInfos();
    /**
     * Returns the info for one day, picked by an Integer day key.
     */
    DayInfo getDayInfo(Integer day);

    String getEmagencyInfo();

    void initData();
    void initData(boolean gettingDataFromServer);
    void gettingDataFromServer(boolean monthBegin);

    String[] getSysData();
    void saveSysData(String[] sysData);

    String[] getDaysNames();
    String[][] getFullTimeTable();


}
