package com.norlania.framework;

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
