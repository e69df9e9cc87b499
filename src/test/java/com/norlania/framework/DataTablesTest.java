/*
 * Reads each game's table from data.bin at its byte offset with Utils.loadData and checks the
 * rules the games rely on. The Players helpers recompute answers from the tables. Every table must
 * load with the expected counts, and each record must give digit answers, one matching piece,
 * countable shapes, consistent covered cells, or moves long enough.
 */
package com.norlania.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** What each game's rules need of its table in data.bin, read as the games read it. */
public class DataTablesTest
{
    @Test
    public void everyNumberCrossPuzzleHasOneDigitForEachHiddenBox()
    {
        int[][][] puzzles = (int[][][]) Utils.loadData("/data.bin", 0);
        assertEquals(210, puzzles.length);
        int[] kinds = new int[5];
        for (int[][] p : puzzles)
        {
            // x comes from the first row. y chains x through the second row, and z chains y
            // through the third, and each must be a single digit. Where the operator code is 3,
            // the divisor must be nonzero and divide evenly.
            int x = Players.solve(p[0][0], p[0][1], p[0][2]);
            int y = Players.apply(p[1][0], x, p[1][1]);
            assertTrue(Arrays.deepToString(p), y >= 0 && y <= 9 && (p[1][1] != 3 || x != 0 && p[1][0] % x == 0));
            // OperatorPuzzleScreen.computePuzzle works out the third row of every puzzle, shown or not
            assertTrue(Arrays.deepToString(p), p[2][1] != 3 || y != 0 && p[2][0] % y == 0);
            int z = Players.apply(p[2][0], y, p[2][1]);
            assertTrue(Arrays.deepToString(p), z >= 0 && z <= 9);
            // The five bits of p[3][0] are tallied, and each bit must appear in at least 10
            // puzzles.
            for (int bit = 0; bit < 5; bit++)
                if ((p[3][0] & 1 << bit) != 0)
                    kinds[bit]++;
            // The shown numbers must be single digits too.
            for (int n : new int[] {p[0][0], p[0][2], p[1][0], p[2][0]})
                assertTrue(n >= 0 && n <= 9);
        }
        for (int bit = 0; bit < 5; bit++)
            assertTrue("puzzles of flag " + (1 << bit), kinds[bit] >= 10);
    }

    @Test
    public void exactlyTheFirstPieceOfEachShapeIsPartOfIt()
    {
        int[][] shapes = (int[][]) Utils.loadData("/data.bin", 3606);
        int[][][] pieces = (int[][][]) Utils.loadData("/data.bin", 4688);
        assertEquals(60, shapes.length);
        assertEquals(60, pieces.length);
        for (int i = 0; i < 60; i++)
        {
            assertEquals(16, shapes[i].length);
            // Of the three pieces for a shape, only the first may match it, and the two others
            // must differ from each other.
            assertTrue(Players.isPart(pieces[i][0], shapes[i]));
            assertFalse(Players.isPart(pieces[i][1], shapes[i]));
            assertFalse(Players.isPart(pieces[i][2], shapes[i]));
            assertFalse(Arrays.equals(pieces[i][1], pieces[i][2]));
        }
    }

    @Test
    public void everyShapeCountQuestionFindsOneToNineShapesThatFitTheBoard()
    {
        int[][][] boards = (int[][][]) Utils.loadData("/data.bin", 6550);
        int[][] questions = {{1, 0}, {0, 3}, {4, 1}, {4, 0}, {-1, 1}, {-1, 0}, {-1, 3}, {2, -1}, {1, -1}, {4, -1}};
        assertEquals(6, boards.length);
        for (int[][] board : boards)
        {
            int shapes = 0;
            // Shape rows continue until the code goes negative. code >> 6 picks the size, so code
            // 70 gives 1 and a size of 32, allowing x from 16 to 174.
            while (board[shapes][2] >= 0)
            {
                int code = board[shapes][2];
                int size = new int[] {40, 32, 24}[code >> 6];
                assertTrue(board[shapes][0] >= size / 2 && board[shapes][0] <= 190 - size / 2);
                assertTrue(board[shapes][1] >= size / 2 && board[shapes][1] <= 100);
                assertFalse("no big blue square: MakeResources makes the tables without one", code == 1);
                shapes++;
            }
            // The list must end with exactly -1.
            assertEquals(-1, board[shapes][2]);
            for (int[] q : questions)
                assertTrue(Players.count(board, q) >= 1 && Players.count(board, q) <= 9);
        }
    }

    @Test
    public void digitBoardsHoldTheirDigitsAndOneDigitIsShownMostOften()
    {
        int[][][] patterns = (int[][][]) Utils.loadData("/data.bin", 8786);
        int[][][] counts = (int[][][]) Utils.loadData("/data.bin", 9088);
        int[] tiles = {12, 20, 14, 20, 23, 19, 24, 21, 19, 16, 22, 16};
        for (int p = 0; p < 12; p++)
        {
            int digits = 0;
            boolean[][] covered = new boolean[4][5];
            for (int r = 0; r < 4; r++)
                for (int c = 0; c < 5; c++)
                {
                    int cell = patterns[p][r][c];
                    // A cell holds 10 exactly where an earlier cell covers it. Codes 1 and 4 cover
                    // the cell to the right, and codes 1 and 5 cover the one below. Code 1 also
                    // covers the diagonal, so such codes in the last column or row would index
                    // outside the 4 x 5 grid.
                    assertEquals("a covered cell is 10", covered[r][c], cell == 10);
                    // Codes 2 and 3 count as 3 and 2 digits, and any other uncovered cell counts
                    // as one.
                    digits += cell == 10 ? 0 : cell == 2 ? 3 : cell == 3 ? 2 : 1;
                    if (cell == 1 || cell == 4)
                        covered[r][c + 1] = true;
                    if (cell == 1 || cell == 5)
                        covered[r + 1][c] = true;
                    if (cell == 1)
                        covered[r + 1][c + 1] = true;
                }
            assertEquals(tiles[p], digits);
            for (int mode = 0; mode < 2; mode++)
            {
                int[] n = counts[p][mode];
                // In both modes the five counts add up to the number of digits, and the first is
                // strictly the largest.
                assertEquals(tiles[p], n[0] + n[1] + n[2] + n[3] + n[4]);
                for (int i = 1; i < 5; i++)
                    assertTrue(n[0] > n[i]);
            }
        }
    }

    @Test
    public void rollingShapeSequencesLastEveryRoundOfTheHardestMode()
    {
        int[][] moves = (int[][]) Utils.loadData("/data.bin", 9246);
        assertEquals(20, moves.length);
        for (int[] sequence : moves)
        {
            // Every sequence needs at least 9 moves, and each move must be 1 or 2.
            assertTrue(sequence.length >= 7 + 2);
            for (int move : sequence)
                assertTrue(move == 1 || move == 2);
        }
    }
}
