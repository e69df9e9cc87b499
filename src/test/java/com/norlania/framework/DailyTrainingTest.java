/*
 * Plays the day's three training tests, chosen from triads by the day count modulo 7, in order.
 * Each score must be stored in results, the tens digit of vertexScores must follow progress, and
 * bestScores must keep the top results. After all three, the entry in menu2 is struck through and
 * only shows string 139, and the counts survive a restart.
 */
package com.norlania.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class DailyTrainingTest
{
    /** The level the midlet runs, once it has loaded it. */
    static int level(Phone phone) throws InterruptedException
    {
        Phone.waitUntil("a game", 10000, () -> phone.screen() != null && !phone.screen().getClass().getSimpleName().equals("GameScreen") && !phone.loading());
        return (Integer) phone.get("com.norlania.framework.GameMidlet", "levelIndex");
    }

    @Test
    public void trainingPlaysTodaysThreeTestsThenSumsUpTheDayOnce() throws Exception
    {
        Phone.clearRecords();
        Phone phone = Phone.bootToMenu();
        int day = phone.day();
        long today = (Long) phone.get("com.norlania.framework.GameMidlet", "startMillis") / 86400000L;
        int[] triad = ((int[][]) phone.get("unnamed.BrainAgeCanvas", "triads"))[(int) (today % 7)];
        phone.press(Phone.FIRE);
        phone.waitForState(8, 2000);
        assertArrayEquals(triad, (int[]) phone.get("com.norlania.framework.GameMidlet", "sequenceLevels"));

        int[] scores = new int[3];
        phone.press(Phone.FIRE);
        assertEquals(triad[0], level(phone));
        // Training runs with playMode 1, whereas the brain-age check uses 2.
        assertEquals(1, ((Integer) phone.get("com.norlania.framework.GameScreen", "playMode")).intValue());
        Players.playRounds(phone, true);
        scores[0] = PracticeTest.score(phone);
        phone.press(Phone.FIRE);
        phone.waitForState(30, 2000);
        // After the first test, DOWN and FIRE choose "No" and return to state 5 with one test
        // counted.
        assertEquals(Arrays.asList("Yes", "No"), Phone.entries(Phone.get(phone.screen(), "menu")));
        phone.press(Phone.DOWN, Phone.FIRE);
        phone.waitForState(5, 5000);
        assertEquals(1, phone.bytes("vertexScores")[day] / 10);

        phone.press(Phone.FIRE);
        phone.waitForState(8, 2000);
        phone.press(Phone.FIRE);
        assertEquals(triad[1], level(phone));
        // The second test is played with false, so its score is 0, which the final assertion
        // checks.
        Players.playRounds(phone, false);
        scores[1] = PracticeTest.score(phone);
        phone.press(Phone.FIRE);
        phone.waitForState(30, 2000);
        // This time FIRE takes the first menu entry and goes straight on to the third test.
        phone.press(Phone.FIRE);
        assertEquals(triad[2], level(phone));
        Players.playRounds(phone, true);
        scores[2] = PracticeTest.score(phone);
        phone.press(Phone.FIRE);
        phone.waitForState(32, 2000);
        byte[] results = phone.bytes("results");
        for (int i = 0; i < 3; i++)
            assertEquals(scores[i], results[day * 3 + i] + 128);
        phone.press(Phone.FIRE);
        phone.waitForState(17, 5000);
        assertEquals("unnamed.GameScreen", phone.screen().getClass().getName());
        phone.press(Phone.FIRE);
        phone.waitForState(5, 2000);

        int[] flags = (int[]) ((Object[]) ((java.util.Vector<?>) Phone.get(Phone.get(phone.screen(), "menu2"), "entries")).get(0))[1];
        // Flag 4 makes Menu draw the entry struck through.
        assertEquals(4, flags[2]);
        phone.press(Phone.FIRE);
        assertEquals(phone.string(139), phone.bubble());
        assertEquals(5, phone.state());

        phone.quit();
        Phone again = Phone.bootToMenu();
        assertEquals(3, again.bytes("vertexScores")[day] / 10);
        byte[] best = again.bytes("bestScores");
        // Best scores are indexed by level and stored less 128. The second test is not checked,
        // since its score was 0.
        assertEquals(scores[0], best[triad[0]] + 128);
        assertEquals(scores[2], best[triad[2]] + 128);
        // Playing with true scores at least 100, and playing with false scores 0.
        assertTrue(scores[0] >= 100 && scores[1] == 0);
    }
}
