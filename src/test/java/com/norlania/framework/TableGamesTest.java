package com.norlania.framework;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** The five games that read their rounds from data.bin, played through right and wrong. */
public class TableGamesTest
{
    @Before
    public void freshRecords()
    {
        Phone.clearRecords();
    }

    static int solve(int left, int op, int result)
    {
        for (int x = 0; x < 10; x++)
            if (op == 0 && left + x == result || op == 1 && left - x == result || op == 2 && left * x == result
                || op == 3 && x != 0 && left % x == 0 && left / x == result)
                return x;
        throw new AssertionError("no digit solves " + left + " op" + op + " x = " + result);
    }

    static int apply(int left, int right, int op)
    {
        return op == 0 ? left + right : op == 1 ? left - right : op == 2 ? left * right : left / right;
    }

    @Test
    public void numberCrossScoresTheDigitOfTheYellowBox() throws Exception
    {
        PracticeTest.compare((phone, game, right) -> {
            int[][] puzzle = ((int[][][]) Phone.get(game, "puzzleTable"))[(Integer) Phone.get(game, "puzzleIndex")];
            int x = solve(puzzle[0][0], puzzle[0][1], puzzle[0][2]);
            int answer = apply(puzzle[1][0], x, puzzle[1][1]);
            if ((puzzle[3][0] & 16) != 0)
                answer = apply(puzzle[2][0], answer, puzzle[2][1]);
            phone.press('0' + (right ? answer : (answer + 1) % 10));
        }, 3, 4);
    }

    @Test
    public void pieceFinderScoresThePieceThatIsPartOfTheShape() throws Exception
    {
        PracticeTest.compare((phone, game, right) -> {
            int round = ((int[]) Phone.get(game, "tileOrder"))[(Integer) Phone.get(game, "attempts")];
            int[] shape = ((int[][]) Phone.get(game, "tileData"))[round];
            int[] order = (int[]) Phone.get(game, "choiceOrder");
            int found = -1;
            for (int i = 0; i < 3; i++)
            {
                int[] piece = ((int[][][]) Phone.get(game, "digitData"))[round][order[i] - 1];
                if (DataTablesTest.isPart(piece, shape))
                    found = i;
            }
            phone.press('1' + (right ? found : (found + 1) % 3));
        }, 4, 5);
    }

    @Test
    public void shapeCountScoresHowManyShapesTheQuestionNames() throws Exception
    {
        PracticeTest.compare((phone, game, right) -> {
            int mode = (Integer) Phone.get(game, "modeIndex");
            int[][] board = ((int[][][]) Phone.get(game, "levelData"))[(Integer) Phone.get(game, "level") + mode * 3];
            int[] question = ((int[][]) Phone.get(game, "questions"))[((int[]) Phone.get(game, "questionOrder"))[(Integer) Phone.get(game, "currentQuestion")] + mode * 10];
            int count = 0;
            for (int i = 0; board[i][2] >= 0; i++)
                if ((question[0] < 0 || question[0] == (board[i][2] >> 3 & 7)) && (question[1] < 0 || question[1] == (board[i][2] & 7)))
                    count++;
            phone.press('0' + (right ? count : (count + 1) % 10));
        }, 5, 2);
    }

    @Test
    public void mostDigitsScoresTheDigitShownMostOften() throws Exception
    {
        PracticeTest.compare((phone, game, right) -> {
            int[] seen = new int[10];
            for (int digit : (int[]) Phone.get(game, "tileOrder"))
                seen[digit]++;
            int most = 0;
            for (int d = 1; d < 10; d++)
                if (seen[d] > seen[most])
                    most = d;
            phone.press('0' + (right ? most : (most + 1) % 10));
        }, 6, 5);
    }

    @Test
    public void rollingShapeScoresWhereTheColouredCornerEnds() throws Exception
    {
        PracticeTest.compare(new PracticeTest.Player()
        {
            int start;
            int corners;

            public void observe(Object game)
            {
                int state = (Integer) Phone.get(game, "screenId2");
                if (state == 5)
                {
                    start = (Integer) Phone.get(game, "rotationStart");
                    corners = ((int[]) Phone.get(game, "rowCounts"))[(Integer) Phone.get(game, "currentLevel")];
                }
            }

            public void answer(Phone phone, Object game, boolean right) throws Exception
            {
                int round = (Integer) Phone.get(game, "roundIndex");
                int[] moves = ((int[][]) Phone.get(game, "patterns"))[((int[]) Phone.get(game, "order"))[round]];
                int end = start;
                for (int k = 0; k < ((int[]) Phone.get(game, "roundLengths"))[round]; k++)
                    end = moves[k] == 1 ? (end + corners - 1) % corners : (end + 1) % corners;
                int[] choices = (int[]) Phone.get(game, "choices");
                int slot = 0;
                for (int k = 0; k < 3; k++)
                    if (choices[k] == end)
                        slot = k;
                assertEquals(end, choices[slot]);
                phone.press('1' + (right ? slot : (slot + 1) % 3));
            }
        }, 7, 7);
    }
}
