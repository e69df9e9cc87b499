/*
 * Checks what a boot does with saved records it cannot simply take over: after a clock set back it
 * waits in state 19 for an answer, and after records it cannot read it waits in state 89. Each
 * test plants records through one phone, quits, then boots fresh phones to take each answer in
 * turn.
 */
package com.norlania.framework;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** The save file read back at each start: a clock set back, and records that cannot be read. */
public class RecordsTest
{
    @Before
    public void freshRecords()
    {
        Phone.clearRecords();
    }

    @Test
    public void aClockSetBackAsksNoQuitsYesClearsTheDaysAfterToday() throws Exception
    {
        Phone first = Phone.bootToMenu();
        // Two nonzero entries, 2 at index 4 and 3 at index 7, let the later asserts tell which of
        // them the answer "yes" keeps.
        byte[] frontal = new byte[381];
        frontal[4] = 2;
        frontal[7] = 3;
        first.writeRecord("firstDay", Phone.firstDay(first.daysAgo(5)));
        first.writeRecord("lastSave", new byte[] {0, 8});
        first.writeRecord("frontal", frontal);
        first.quit();

        Phone no = Phone.boot();
        no.waitForState(19, 30000);
        // At state 19 the keys '4', DOWN and FIRE pick the other answer, after which the game is
        // expected to close itself.
        no.press('4', Phone.DOWN, Phone.FIRE);
        Phone.waitUntil("the game ends", 5000, no::destroyed);

        Phone yes = Phone.boot();
        yes.waitForState(19, 30000);
        yes.press(Phone.FIRE);
        yes.waitForState(5, 2000);
        // After "yes" the day is 5, entry 4 keeps its 2 and entry 7 is zeroed.
        assertEquals(5, yes.day());
        assertEquals(2, yes.bytes("frontalScores")[4]);
        assertEquals(0, yes.bytes("frontalScores")[7]);
        yes.quit();
        Phone.bootToMenu().quit();
    }

    @Test
    public void unreadableRecordsOfferAFreshStartOrQuit() throws Exception
    {
        Phone first = Phone.bootToMenu();
        // A firstDay record of two bytes cannot be read at the next boot, which then waits in
        // state 89.
        first.writeRecord("firstDay", new byte[] {1, 2});
        first.quit();

        Phone quit = Phone.boot();
        quit.waitForState(89, 30000);
        quit.press(Phone.SOFT_RIGHT);
        Phone.waitUntil("the game ends", 5000, quit::destroyed);

        Phone afresh = Phone.boot();
        afresh.waitForState(89, 30000);
        afresh.press(Phone.SOFT_LEFT);
        afresh.waitForState(5, 2000);
        assertEquals(0, afresh.day());
        afresh.quit();
        Phone.bootToMenu().quit();
    }
}
