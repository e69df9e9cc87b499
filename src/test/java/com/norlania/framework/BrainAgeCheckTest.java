/*
 * Checks the brain-age check on a phone that starts with no records. The level it runs is fixed by
 * the day, and the computed age must land in ageScores and in the chart's bar for the day.
 * Starting the check again the same day, or after a restart, shows string 99 instead.
 */
package com.norlania.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

public class BrainAgeCheckTest
{
    @Test
    public void theCheckGivesTheBrainAgeOnceADay() throws Exception
    {
        Phone.clearRecords();
        Phone phone = Phone.bootToMenu();
        int day = phone.day();
        // Dividing by the milliseconds in a day gives whole days since the epoch.
        long today = (Long) phone.get("com.norlania.framework.GameMidlet", "startMillis") / 86400000L;
        phone.press(Phone.DOWN, Phone.FIRE);
        DailyTrainingTest.level(phone);
        // The level cycles through 1 to 8 by day. A day count that is a multiple of 8 gives level
        // 1.
        assertEquals(today % 8 + 1, ((Integer) phone.get("com.norlania.framework.GameMidlet", "levelIndex")).intValue());
        assertEquals(2, ((Integer) phone.get("com.norlania.framework.GameScreen", "playMode")).intValue());
        Players.playRounds(phone, true);
        phone.press(Phone.FIRE);
        phone.waitForState(31, 2000);
        // computeBrainAge is private and static. It is looked up through the screen's class
        // loader, because the game's classes are loaded there.
        Method brainAge = Class.forName("unnamed.BrainAgeCanvas", true, phone.screen().getClass().getClassLoader()).getDeclaredMethod("computeBrainAge");
        brainAge.setAccessible(true);
        int age = (Integer) brainAge.invoke(null);
        assertTrue(age >= 20 && age < 80);
        assertEquals(age, phone.bytes("ageScores")[day]);
        assertTrue(phone.bytes("temporalScores")[day] >= 10);
        phone.press(Phone.FIRE);
        phone.waitForState(16, 5000);
        int[] bars = (int[]) Phone.get(phone.screen(), "barValues");
        // Bars are indexed by days since the chart's first day.
        int weekday = day - (Integer) phone.get("unnamed.BrainAgeCanvas", "chartStart");
        assertEquals(age, bars[weekday]);
        phone.press(Phone.FIRE);
        phone.waitForState(5, 2000);

        // A second attempt on the same day shows the bubble and stays on unnamed.GameScreen.
        phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(phone.string(99), phone.bubble());
        assertEquals("unnamed.GameScreen", phone.screen().getClass().getName());

        phone.quit();
        // The age read after a restart shows that it was stored, not just held in memory.
        Phone again = Phone.bootToMenu();
        assertEquals(age, again.bytes("ageScores")[day]);
        again.press(Phone.DOWN, Phone.FIRE);
        assertEquals(again.string(99), again.bubble());
    }
}
