/*
 * Starts with times only for city 2 on day 1 and no emergency line, so the city 1 column for today
 * has no times.
 */
package ru.xe.kon.me.ui;

import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** A server whose data lacks the city's days and the emergency text. */
public class SparseDataTest extends MidletTest {

    @Test
    public void missingDayShowsDashesAndNoEmergencyEmptiesItsItem() throws Exception {
        launch(Arrays.asList("ad Реклама", "info Текст", "2 1 05:00 06:00 07:00 08:00 09:00 10:00 11:00"));
        String[] dashes = new String[7];
        Arrays.fill(dashes, "--:--");
        assertArrayEquals(dashes, shownTimes());
        assertEquals("", midlet.getEmagencyInfoItem().getText());
    }

}
