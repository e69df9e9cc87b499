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

    @Test
    public void numberCrossScoresTheDigitOfTheYellowBox() throws Exception
    {
        PracticeTest.compare(3);
    }

    @Test
    public void pieceFinderScoresThePieceThatIsPartOfTheShape() throws Exception
    {
        PracticeTest.compare(4);
    }

    @Test
    public void shapeCountScoresHowManyShapesTheQuestionNames() throws Exception
    {
        PracticeTest.compare(5);
    }

    /** A digit keyed right after a wrong answer, before the board shows the mark, leaves it wrong. */
    @Test
    public void shapeCountTakesNoDigitAfterTheAnswer() throws Exception
    {
        Phone phone = Phone.bootToMenu();
        phone.practice(5);
        Players.playRounds(phone, false, (p, game, right) -> {
            int count = Players.shapeCount(game);
            // Two digits are keyed at once: first the wrong (count + 1) % 10, then count itself.
            // For example, count 9 keys '0' and then '9'. The second, right digit must not change
            // the answer.
            p.pressAtOnce('0' + (count + 1) % 10, '0' + count);
        });
        // No round may count as right, so sampleCount stays 0.
        assertEquals(0, ((Integer) phone.get("unnamed.BrainAgeCanvas", "sampleCount")).intValue());
    }

    @Test
    public void mostDigitsScoresTheDigitShownMostOften() throws Exception
    {
        PracticeTest.compare(6);
    }

    @Test
    public void rollingShapeScoresWhereTheColouredCornerEnds() throws Exception
    {
        PracticeTest.compare(7);
    }
}
