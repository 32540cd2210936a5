/*
 * Plain bean that groups advertisings, per-day DayInfo entries and the emagency string. Setters
 * store the given array references as they are, so later changes to those arrays show through the
 * getters.
 */
package ru.xe.kon.core.model;

public class ConnectionResult {
    private String[] advertisings;
    private DayInfo[] dayInfos;
    private String emagencyInfo;

    public String[] getAdvertisings() {
        return advertisings;
    }

    public void setAdvertisings(String[] advertisings) {
        this.advertisings = advertisings;
    }

    public DayInfo[] getDayInfos() {
        return dayInfos;
    }

    public void setDayInfos(DayInfo[] dayInfos) {
        this.dayInfos = dayInfos;
    }

    public String getEmagencyInfo() {
        return emagencyInfo;
    }

    public void setEmagencyInfo(String emagencyInfo) {
        this.emagencyInfo = emagencyInfo;
    }

}
