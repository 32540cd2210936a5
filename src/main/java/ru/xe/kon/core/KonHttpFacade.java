/*
 * Declares server calls that fetch data as a ConnectionResult, register using property pairs, or
 * fetch data and then save it.
 */
package ru.xe.kon.core;

import ru.xe.kon.core.model.ConnectionResult;

public interface KonHttpFacade {
    public ConnectionResult getData(String[] propertyPair, boolean monthBegin);
    public String[] registration(String[] propertyPair);
	public void getDataAndSave(String[] sysData, boolean monthBegin);
}
