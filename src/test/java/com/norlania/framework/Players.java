/*
 * Works out each game's answer from the game screen's own fields, read through Phone's reflection,
 * for seven named screen classes plus a default for any other. It also drives a game from its
 * intro to its results. playRounds gets the game from begin, picks its Player, then polls every 20
 * ms: it lets the player observe, and in the class's answer state it keys one answer and waits for
 * the state to change. The right flag keys the correct answer or one shifted a step from it, and
 * ten answers must have been keyed by state 33.
 */
package com.norlania.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Answers for each of the eight games, worked out from what the game shows, and its flow from intro to results. */
public final class Players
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

    /**
     * The twelve keypad keys in keypad order; NumberRecallScreen turns each sequence value into
     * the key at that index.
     */
    static final char[] BULB_KEYS = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '0', '#'};

    /** The state in which a game waits for an answer. */
    static int answerState(Object game)
    {
        // Matched by simple class name. Any class not named here, such as RockPaperScreen or the
        // rotation game, answers in state 5.
        switch (game.getClass().getSimpleName())
        {
            case "DigitMemoryScreen":
                return 1;
            case "NumberRecallScreen":
                return 6;
            case "OperatorPuzzleScreen":
                return 4;
            case "PuzzleScreen":
                return 2;
            case "MemoryPlayScreen":
                return 7;
            default:
                return 5;
        }
    }

    static Player of(Object game)
    {
        switch (game.getClass().getSimpleName())
        {
            case "DigitMemoryScreen":
                return (phone, g, right) -> {
                    int[] sequence = (int[]) Phone.get(g, "sequence");
                    if (!right)
                    {
                        // A wrong answer is a single key that differs from the first digit; for
                        // example, 9 gives '0'.
                        phone.press('0' + (sequence[0] + 1) % 10);
                        return;
                    }
                    for (int i = 0; i < (Integer) Phone.get(g, "totalTiles"); i++)
                        phone.press('0' + sequence[i]);
                };
            case "NumberRecallScreen":
                return (phone, g, right) -> {
                    int[] sequence = (int[]) Phone.get(g, "sequence");
                    if (!right)
                    {
                        // Taken modulo 9, the wrong key stays among '1'..'9' and never equals the
                        // first bulb's key; for example, 8 gives '1'.
                        phone.press(BULB_KEYS[(sequence[0] + 1) % 9]);
                        return;
                    }
                    for (int i = 0; i < (Integer) Phone.get(g, "digitCount"); i++)
                        phone.press(BULB_KEYS[sequence[i]]);
                };
            case "RockPaperScreen":
                // rock 0, scissors 1, paper 2: each beats the next one
                return (phone, g, right) -> {
                    int prompt = (Integer) Phone.get(g, "computerMove");
                    int round = (Integer) Phone.get(g, "round");
                    // prompt 1..3 asks for a win, loss or draw, as the resultText assertion
                    // checks. shown is the displayed hand, 0..2, read from outcomeTable for this
                    // round's move.
                    int shown = ((int[][]) Phone.get(g, "outcomeTable"))[prompt - 1][((int[]) Phone.get(g, "playerMoves"))[round]] - 1;
                    assertEquals(new String[] {"Win", "Lose", "Draw"}[prompt - 1], Phone.get(g, "resultText"));
                    // Since each hand beats the next, a win needs the hand before shown and a loss
                    // the one after. For example, shown scissors 1 with prompt Win gives rock 0.
                    int hand = prompt == 1 ? (shown + 2) % 3 : prompt == 2 ? (shown + 1) % 3 : shown;
                    if (!right)
                        hand = (hand + 1) % 3;
                    int[] choices = (int[]) Phone.get(g, "choices");
                    // choices holds 1-based hands per key, so the key pressed is '1' plus the slot
                    // whose hand matches.
                    for (int i = 0; i < 3; i++)
                        if (choices[i] - 1 == hand)
                            phone.press('1' + i);
                };
            case "OperatorPuzzleScreen":
                return (phone, g, right) -> {
                    int[][] puzzle = ((int[][][]) Phone.get(g, "puzzleTable"))[(Integer) Phone.get(g, "puzzleIndex")];
                    // Row 0 is an equation left op x = result solved for the digit x, row 1
                    // applies its op to x, and flag 16 in row 3 adds row 2's step. For example,
                    // {4, 0, 7} gives x = 3, then {2, 2} gives 2 * 3 = 6.
                    int x = solve(puzzle[0][0], puzzle[0][1], puzzle[0][2]);
                    int answer = apply(puzzle[1][0], x, puzzle[1][1]);
                    if ((puzzle[3][0] & 16) != 0)
                        answer = apply(puzzle[2][0], answer, puzzle[2][1]);
                    phone.press('0' + (right ? answer : (answer + 1) % 10));
                };
            case "LevelSelectScreen":
                return (phone, g, right) -> {
                    int round = ((int[]) Phone.get(g, "tileOrder"))[(Integer) Phone.get(g, "attempts")];
                    int[] shape = ((int[][]) Phone.get(g, "tileData"))[round];
                    int[] order = (int[]) Phone.get(g, "choiceOrder");
                    int found = -1;
                    // Of the three choices, in choiceOrder, the key goes to the last one whose
                    // piece is part of this round's shape.
                    for (int i = 0; i < 3; i++)
                        if (isPart(((int[][][]) Phone.get(g, "digitData"))[round][order[i] - 1], shape))
                            found = i;
                    phone.press('1' + (right ? found : (found + 1) % 3));
                };
            case "PuzzleScreen":
                return (phone, g, right) -> {
                    int count = shapeCount(g);
                    phone.press('0' + (right ? count : (count + 1) % 10));
                };
            case "DigitGameScreen":
                return (phone, g, right) -> {
                    // Counts each digit in tileOrder and keys the most frequent one. A tie keeps
                    // the lower digit, since only a strictly larger count replaces it; for
                    // example, {3, 5, 5, 3} gives 3.
                    int[] seen = new int[10];
                    for (int digit : (int[]) Phone.get(g, "tileOrder"))
                        seen[digit]++;
                    int most = 0;
                    for (int d = 1; d < 10; d++)
                        if (seen[d] > seen[most])
                            most = d;
                    phone.press('0' + (right ? most : (most + 1) % 10));
                };
            default:
                return new Player()
                {
                    // Captured by observe and used by the following answer: where the rotation
                    // starts and how many corners this level's shape has.
                    int start;
                    int corners;

                    public void observe(Object g)
                    {
                        // Refreshed on every poll while the game is in state 5, the same state in
                        // which answer is called right after.
                        if ((Integer) Phone.get(g, "screenId") == 5)
                        {
                            start = (Integer) Phone.get(g, "rotationStart");
                            corners = ((int[]) Phone.get(g, "cornerCounts"))[(Integer) Phone.get(g, "currentLevel")];
                        }
                    }

                    public void answer(Phone phone, Object g, boolean right) throws Exception
                    {
                        int round = (Integer) Phone.get(g, "roundIndex");
                        int[] moves = ((int[][]) Phone.get(g, "patterns"))[((int[]) Phone.get(g, "order"))[round]];
                        int end = start;
                        for (int k = 0; k < ((int[]) Phone.get(g, "roundLengths"))[round]; k++)
                            end = moves[k] == 1 ? (end + corners - 1) % corners : (end + 1) % corners;
                        int[] choices = (int[]) Phone.get(g, "choices");
                        int slot = 0;
                        for (int k = 0; k < 3; k++)
                            if (choices[k] == end)
                                slot = k;
                        // Fails when none of the three choices is the computed corner, since slot
                        // then stays 0.
                        assertEquals(end, choices[slot]);
                        phone.press('1' + (right ? slot : (slot + 1) % 3));
                    }
                };
        }
    }

    /**
     * From a game's intro (state 20) through its instructions, countdown and ten
     * rounds, answering each, to its results (state 26).
     */
    static void playRounds(Phone phone, boolean right) throws Exception
    {
        playRounds(phone, right, null);
    }

    /** The same, answering with player, or with the game's own where player is null. */
    static void playRounds(Phone phone, boolean right, Player player) throws Exception
    {
        Object game = begin(phone);
        if (player == null)
            player = of(game);
        int answerState = answerState(game);
        int answered = 0;
        // The whole game must reach state 33 within 150 seconds.
        long end = System.currentTimeMillis() + 150000;
        while (phone.state() != 33)
        {
            assertTrue("the game ends", System.currentTimeMillis() < end);
            player.observe(game);
            // Answers only while the canvas's elapsed counter is below 1500. It then waits for the
            // state to change, so one question never gets two answers.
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
    }

    /** From a game's intro (state 20) through its instructions to its countdown (state 23); returns the game. */
    static Object begin(Phone phone) throws Exception
    {
        phone.waitForState(20, 10000);
        phone.press(Phone.FIRE);
        phone.waitForState(21, 2000);
        phone.press(Phone.FIRE);
        phone.waitForState(29, 2000);
        phone.press(Phone.FIRE);
        phone.waitForState(23, 2000);
        return phone.screen();
    }

    static int solve(int left, int op, int result)
    {
        // Returns the smallest digit 0..9 that solves the equation. Op 3 needs a nonzero x that
        // divides left exactly; for example, solve(12, 3, 4) gives 3.
        for (int x = 0; x < 10; x++)
            if (op == 0 && left + x == result || op == 1 && left - x == result || op == 2 && left * x == result
                || op == 3 && x != 0 && left % x == 0 && left / x == result)
                return x;
        throw new AssertionError("no digit solves " + left + " op" + op + " x = " + result);
    }

    static int apply(int left, int right, int op)
    {
        // Ops 0 to 2 add, subtract and multiply; any other op is integer division.
        return op == 0 ? left + right : op == 1 ? left - right : op == 2 ? left * right : left / right;
    }

    /** Whether a 3 x 3 piece is one of the four 3 x 3 parts of a 4 x 4 shape. */
    static boolean isPart(int[] piece, int[] shape)
    {
        for (int corner = 0; corner < 4; corner++)
        {
            boolean same = true;
            for (int t = 0; t < 9; t++)
                same &= piece[t] == shape[(corner / 2 + t / 3) * 4 + corner % 2 + t % 3];
            if (same)
                return true;
        }
        return false;
    }

    /** How many shapes of the Shape Count board on show the question on show names. */
    static int shapeCount(Object g)
    {
        int mode = (Integer) Phone.get(g, "modeIndex");
        // Each mode has three boards and ten questions, so mode 1 at level 2 uses board 5 and
        // question indexes from 10 on.
        int[][] board = ((int[][][]) Phone.get(g, "levelData"))[(Integer) Phone.get(g, "level") + mode * 3];
        int[] question = ((int[][]) Phone.get(g, "questions"))[((int[]) Phone.get(g, "questionOrder"))[(Integer) Phone.get(g, "currentQuestion")] + mode * 10];
        return count(board, question);
    }

    /** How many shapes of a board the question {colour or -1, kind or -1} names. */
    static int count(int[][] board, int[] question)
    {
        int count = 0;
        // Board rows end at the first one whose third value is negative. That value holds the
        // colour in bits 3-5 and the kind in bits 0-2, and a -1 in the question matches any; for
        // example, 26 is colour 3, kind 2.
        for (int i = 0; board[i][2] >= 0; i++)
            if ((question[0] < 0 || question[0] == (board[i][2] >> 3 & 7)) && (question[1] < 0 || question[1] == (board[i][2] & 7)))
                count++;
        return count;
    }
}
