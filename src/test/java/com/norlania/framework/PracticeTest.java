package com.norlania.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** The practice flow, played through with right and with wrong answers. */
public class PracticeTest
{
    /** Keys an answer in the state where a game waits for one. */
    interface Player
    {
        void answer(Phone phone, Object game, boolean right) throws Exception;

        /** Sees the game between answers. */
        default void observe(Object game)
        {
        }
    }

    @Before
    public void freshRecords()
    {
        Phone.clearRecords();
    }

    /**
     * Chooses the game at a place of the practice list, plays its ten rounds
     * answering whenever it waits in answerState, and follows the flow to the
     * rank screen and back to the menu; returns {right answers, score}.
     */
    static int[] play(Phone phone, int position, int answerState, boolean right, Player player) throws Exception
    {
        phone.practice(position);
        assertEquals(0, ((Integer) phone.get("com.norlania.framework.GameScreen", "playMode")).intValue());
        phone.press(Phone.FIRE);
        phone.waitForState(21, 2000);
        phone.press(Phone.FIRE);
        phone.waitForState(29, 2000);
        phone.press(Phone.FIRE);
        phone.waitForState(23, 2000);
        Object game = phone.screen();
        int answered = 0;
        long end = System.currentTimeMillis() + 150000;
        while (phone.state() != 33)
        {
            assertTrue("the game ends", System.currentTimeMillis() < end);
            player.observe(game);
            if (phone.state() == answerState && (Integer) phone.get("unnamed.BrainAgeCanvas", "elapsed") < 1500)
            {
                player.answer(phone, game, right);
                answered++;
                Phone.waitUntil("the answer is taken", 3000, () -> phone.state() != answerState);
            }
            Thread.sleep(20);
        }
        assertEquals(10, answered);
        phone.press(Phone.FIRE);
        phone.waitForState(26, 2000);
        assertEquals(10, ((Integer) phone.get("unnamed.BrainAgeCanvas", "maxCount")).intValue());
        phone.press(Phone.FIRE);
        phone.waitForState(34, 5000);
        int[] result = {(Integer) phone.get("unnamed.BrainAgeCanvas", "sampleCount"), score(phone),
            (Integer) phone.get("unnamed.BrainAgeCanvas", "rankIndex")};
        phone.press(Phone.FIRE);
        phone.waitForState(5, 5000);
        return result;
    }

    static int score(Phone phone) throws Exception
    {
        java.lang.reflect.Method method = Class.forName("unnamed.BrainAgeCanvas", true, phone.screen().getClass().getClassLoader())
            .getDeclaredMethod("computeScore");
        method.setAccessible(true);
        return (Integer) method.invoke(null);
    }

    /** Both runs end on the rank of their score: the wrong one on the lowest, "Snail". */
    static void compare(Player player, int position, int answerState) throws Exception
    {
        Phone phone = Phone.bootToMenu();
        int[] right = play(phone, position, answerState, true, player);
        int[] wrong = play(phone, position, answerState, false, player);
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
        compare((phone, game, right) -> {
            int[] sequence = (int[]) Phone.get(game, "sequence");
            int tiles = (Integer) Phone.get(game, "totalTiles");
            if (!right)
            {
                phone.press('0' + (sequence[0] + 1) % 10);
                return;
            }
            for (int i = 0; i < tiles; i++)
                phone.press('0' + sequence[i]);
        }, 0, 1);
    }

    @Test
    public void lightMemoryScoresTheLightsKeyedInTheirOrder() throws Exception
    {
        final char[] keys = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '0', '#'};
        compare((phone, game, right) -> {
            int[] sequence = (int[]) Phone.get(game, "sequence");
            int count = (Integer) Phone.get(game, "digitCount");
            if (!right)
            {
                phone.press(keys[(sequence[0] + 1) % 9]);
                return;
            }
            for (int i = 0; i < count; i++)
                phone.press(keys[sequence[i]]);
        }, 1, 6);
    }

    /** Rock 0, scissors 1, paper 2: each beats the next one. */
    @Test
    public void rockPaperScissorsScoresTheHandThatDoesWhatThePromptSays() throws Exception
    {
        compare((phone, game, right) -> {
            int prompt = (Integer) Phone.get(game, "computerMove");
            int round = (Integer) Phone.get(game, "round");
            int shown = ((int[][]) Phone.get(game, "outcomeTable"))[prompt - 1][((int[]) Phone.get(game, "playerMoves"))[round]] - 1;
            assertEquals(new String[] {"Win", "Lose", "Draw"}[prompt - 1], Phone.get(game, "resultText"));
            int hand = prompt == 1 ? (shown + 2) % 3 : prompt == 2 ? (shown + 1) % 3 : shown;
            if (!right)
                hand = (hand + 1) % 3;
            int[] choices = (int[]) Phone.get(game, "choices");
            for (int i = 0; i < 3; i++)
                if (choices[i] - 1 == hand)
                    phone.press('1' + i);
        }, 2, 5);
    }
}
