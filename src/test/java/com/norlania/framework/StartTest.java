/*
 * Boots with no saved records and checks that the game passes through states 1, 3 and 5 in that
 * order and ends on the eight main menu entries.
 */
package com.norlania.framework;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class StartTest
{
    @Test
    public void bootsThroughSplashAndTitleToTheMainMenu() throws Exception
    {
        Phone.clearRecords();
        Phone phone = Phone.boot();
        // the splash keeps the game loading (GameScreen.onTick, state 1) until it moves on to state 3
        Phone.waitUntil("the first screen", 10000, () -> phone.screen() != null);
        Phone.waitUntil("state 1", 10000, () -> phone.state() == 1);
        phone.waitForState(3, 10000);
        phone.waitForState(5, 15000);
        // The menu screen keeps its entries in the field menu2; content and order must both match.
        Object menu = Phone.get(phone.screen(), "menu2");
        assertEquals(Arrays.asList("Daily training", "Brain age check", "Practice", "Graph", "Options", "About", "Help", "More games"),
            Phone.entries(menu));
    }
}
