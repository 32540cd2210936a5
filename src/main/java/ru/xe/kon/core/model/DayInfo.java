/*
 * Holds one day's time slots as hour and minute arrays plus a text line. Setters keep the caller's
 * arrays as they are.
 */
package ru.xe.kon.core.model;

public class DayInfo {
    // one value a prayer: Fajr, sunrise, zenith, Zuhr, Asr, Maghrib, Isha
    private Integer[] hours;
    /**
     * Read index for index with hours: hours[j] and minutes[j] together give one slot's time. The
     * two lengths are never checked against each other.
     */
    private Integer[] minutes;
    private String info;

    public Integer[] getHours() {
        return hours;
    }

    public void setHours(Integer[] hours) {
        this.hours = hours;
    }

    public Integer[] getMinutes() {
        return minutes;
    }

    public void setMinutes(Integer[] minutes) {
        this.minutes = minutes;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

}
