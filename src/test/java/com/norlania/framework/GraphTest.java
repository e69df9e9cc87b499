/*
 * Seeds a save file whose first day lies nine days before the start, with brain ages on days 1 and
 * 8 and two training counts on days 1 and 8. It then reboots and checks the statistics screens and
 * weekly bar charts against those days. assertWeek rebuilds the expected seven bars from the start
 * time and the canvas's current day and week offset, then compares them with the screen's
 * barValues.
 */
package com.norlania.framework;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;

/** Statistics and charts of records that began nine days ago. */
public class GraphTest
{
    static void assertWeek(Phone phone, byte[] days, boolean cumulative)
    {
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis((Long) phone.get("com.norlania.framework.GameMidlet", "startMillis"));
        // Days since Monday: DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so Monday gives (2+5)%7
        // = 0 and Sunday gives 6. On a Wednesday at day 9, monday is 9 - 2 = 7.
        int monday = phone.day() - (today.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        int start = monday + 7 * (Integer) phone.get("unnamed.BrainAgeCanvas", "weekOffset");
        int[] bars = (int[]) Phone.get(phone.screen(), "barValues");
        int sum = 0;
        // Cumulative bars start from the sum of all earlier days, each taken modulo 10; a negative
        // start adds nothing.
        for (int d = 0; d < start; d++)
            sum += days[d] % 10;
        for (int i = 0; i < 7; i++)
        {
            int day = start + i;
            if (day >= 0 && day <= 9)
                sum += days[day] % 10;
            // Days outside 0..9 expect an empty bar. For example, cumulative frontal with start 7
            // has a prior sum of 2, so the bars read 2, 5, 5, 0, 0, 0, 0.
            assertEquals("bar " + i, day < 0 || day > 9 ? 0 : cumulative ? sum : days[day], bars[i]);
        }
    }

    @Test
    public void statisticsAndChartsShowTheDaysOfTheRecords() throws Exception
    {
        Phone.clearRecords();
        Phone first = Phone.bootToMenu();
        byte[] ages = new byte[381];
        byte[] frontal = new byte[381];
        byte[] temporal = new byte[381];
        ages[1] = 62;
        ages[8] = 48;
        frontal[1] = 2;
        frontal[8] = 3;
        temporal[8] = 11;
        // A first day nine days before the game's start makes today day 9, as the second boot
        // checks.
        first.writeRecord("firstDay", Phone.firstDay(first.daysAgo(9)));
        first.writeRecord("age", ages);
        first.writeRecord("frontal", frontal);
        first.writeRecord("temporal", temporal);
        first.quit();

        Phone phone = Phone.bootToMenu();
        assertEquals(9, phone.day());
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(Arrays.asList("This month", "In total", "Brain age", "Training"), Phone.entries(Phone.get(phone.screen(), "menu2")));
        int[] states = {10, 12};
        for (int i = 0; i < 2; i++)
        {
            for (int j = 0; j < i; j++)
                phone.press(Phone.DOWN);
            phone.press(Phone.FIRE);
            phone.waitForState(states[i], 2000);
            phone.press(Phone.SOFT_RIGHT);
            phone.waitForState(5, 2000);
        }

        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        phone.waitForState(11, 2000);
        assertWeek(phone, ages, false);
        phone.press(Phone.LEFT);
        assertEquals(-1, ((Integer) phone.get("unnamed.BrainAgeCanvas", "weekOffset")).intValue());
        assertWeek(phone, ages, false);
        // Two RIGHT presses from -1 end at 0, not 1: the offset does not go past the current week.
        phone.press(Phone.RIGHT, Phone.RIGHT);
        assertEquals(0, ((Integer) phone.get("unnamed.BrainAgeCanvas", "weekOffset")).intValue());
        phone.press(Phone.SOFT_RIGHT);
        phone.waitForState(5, 2000);

        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        phone.waitForState(7, 2000);
        assertWeek(phone, frontal, true);
        phone.press(Phone.DOWN);
        assertWeek(phone, temporal, true);
        phone.press(Phone.LEFT);
        assertWeek(phone, temporal, true);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitForState(5, 2000);
    }
}
