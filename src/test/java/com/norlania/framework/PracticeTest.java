package com.norlania.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** The practice flow, each game played through with right and with wrong answers. */
public class PracticeTest
{
    @Before
    public void freshRecords()
    {
        Phone.clearRecords();
    }

    /**
     * Plays the game at a place of the practice list and follows the flow through
     * its rank screen back to the menu; returns {right answers, score, rank}.
     */
    static int[] play(Phone phone, int position, boolean right) throws Exception
    {
        phone.practice(position);
        // The run is only a practice run when GameScreen's playMode reads 0 once the game has
        // opened.
        assertEquals(0, ((Integer) phone.get("com.norlania.framework.GameScreen", "playMode")).intValue());
        Players.playRounds(phone, right);
        phone.press(Phone.FIRE);
        phone.waitForState(34, 5000);
        // These are read in state 34, before the next FIRE moves on. The order {sampleCount,
        // score, rankIndex} is the one compare() indexes.
        int[] result = {(Integer) phone.get("unnamed.BrainAgeCanvas", "sampleCount"), score(phone),
            (Integer) phone.get("unnamed.BrainAgeCanvas", "rankIndex")};
        phone.press(Phone.FIRE);
        // Ending back in state 5 lets the next play() start from the menu on the same phone.
        phone.waitForState(5, 5000);
        return result;
    }

    static int score(Phone phone) throws Exception
    {
        // The class is loaded through the running screen's own class loader, so computeScore
        // belongs to the game in play. It is invoked with null, so it must be static.
        Method method = Class.forName("unnamed.BrainAgeCanvas", true, phone.screen().getClass().getClassLoader())
            .getDeclaredMethod("computeScore");
        method.setAccessible(true);
        return (Integer) method.invoke(null);
    }

    /** Both runs end on the rank of their score: the wrong one on the lowest, "Snail". */
    static void compare(int position) throws Exception
    {
        Phone phone = Phone.bootToMenu();
        int[] right = play(phone, position, true);
        // The wrong run reuses the phone after the right run, so the first run must leave a menu
        // that can start the game again.
        int[] wrong = play(phone, position, false);
        assertEquals(10, right[0]);
        assertEquals(0, wrong[0]);
        assertTrue(Arrays.toString(right) + " beats " + Arrays.toString(wrong), right[1] > wrong[1] && right[1] >= 100);
        assertEquals(0, wrong[1]);
        assertEquals(0, wrong[2]);
        assertTrue(right[2] >= 4);
    }

    @Test
    public void mirrorDigitsScoresTheDigitsKeyedInOrder() throws Exception
    {
        compare(0);
    }

    @Test
    public void lightMemoryScoresTheLightsKeyedInTheirOrder() throws Exception
    {
        compare(1);
    }

    /** A round whose time runs out after some of its lights were keyed: the next round is keyed from its first light. */
    @Test
    public void lightMemoryKeysEachRoundFromItsFirstLight() throws Exception
    {
        Phone phone = Phone.bootToMenu();
        phone.practice(1);
        Object game = Players.begin(phone);
        phone.waitForState(6, 20000);
        // Only the first light is keyed. The round then runs out into state 7, and the next round
        // comes up in state 6.
        phone.press(Players.BULB_KEYS[((int[]) Phone.get(game, "sequence"))[0]]);
        phone.waitForState(7, 10000);
        phone.waitForState(6, 20000);
        // This round is keyed in full from its first light. Had the earlier key carried over, this
        // answer would not count as right.
        Players.of(game).answer(phone, game, true);
        phone.waitForState(7, 3000);
        assertEquals(1, ((Integer) phone.get("unnamed.BrainAgeCanvas", "sampleCount")).intValue());
    }

    @Test
    public void rockPaperScissorsScoresTheHandThatDoesWhatThePromptSays() throws Exception
    {
        compare(2);
    }
}
