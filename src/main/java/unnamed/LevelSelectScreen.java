/*
 * Runs a ten-attempt shape matching game. Each attempt shows a 4×4 grid of shape tiles in a box
 * and three 3×3 tile grids below it, and the player presses 1, 2 or 3 within 6000 ms to pick one.
 * pickShapes fixes the ten shapes for a game, shuffleChoices decides which position shows variant
 * 0, the one counted as correct, and drawScreen paints both from the loaded tile tables.
 * setStateCode chains 6, 1 and 5 to start an attempt, and 8 leads to the feedback screen 3. onTick
 * then moves on after 1500 ms until ten attempts end in state 25.
 */
package unnamed;

import com.norlania.framework.GameMidlet;
import com.norlania.framework.Utils;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class LevelSelectScreen extends BrainAgeCanvas {

    /**
     * Time the feedback screen started; onTick waits 1500 ms past it.
     */
    private static long feedbackStart;
    /**
     * Index of the current attempt, 0 to 9, which drawScreen uses to pick the shape from
     * tileOrder.
     */
    private int attempts = 0;
    private int centerX, centerY;

    /**
     * selectedChoice is 1 to 3 after a key press, or 0 when the timer ran out, which matches no
     * choice.
     */
    private int wrongCount, rightCount, selectedChoice, leftX;

    private boolean choiceCorrect = false;

    /**
     * Layout values, all set by initBoard and read by drawScreen.
     */
    private int boxWidth, boxHeight, choiceWidth, choiceHeight, tileWidth, tileHeight, choiceStartX, buttonWidth, buttonHeight, digitStartX, digitStartY, tileStartX, tileStartY, 
    digitCursorX, tileCursorX, digitCursorY, tileCursorY, correctChoice, shapeBoxHeight, choiceAreaTop, panelBottom, gap;
    private int[] tileOrder = new int[10];
    private int[] choiceOrder= new int[3]; //SHUFFLED ORDER OF THE 3 CHOICES
    /**
     * Indexed [shape][0..15]: tile codes for the 4×4 target grid, row by row.
     */
    private int[][] tileData;
    /**
     * Indexed [shape][variant 0..2][0..8]: tile codes for each 3×3 choice grid; variant 0 is the
     * one shuffleChoices marks as correct.
     */
    private int[][][] digitData;
    
    /**
     * Drops both tables so they can be collected after the screen is left.
     */
    public final void onExit() {
        super.onExit();
        
        tileData = null;
        digitData = null;
        System.gc();
    }
   
    public LevelSelectScreen() {
        new Random();
    }

    public final void onEnter() {
        // Both tables come from one resource at different byte offsets.
        tileData = (int[][]) Utils.loadData("/data.bin", 3606);
        digitData = (int[][][]) Utils.loadData("/data.bin", 4688);
        setScoreCoefficients(0, 0, -377600, 80000000, 9, 0, 2, 0);
        mode = 1;
        loadResources();
        // buildOverlay draws a board from the tables, so they must be loaded first.
        buildOverlay();
        setStateCode(20);
    }

    /**
     * Everything is centred 11 pixels left of the panel centre. For example, the shape box spans
     * centerX - 50 to centerX + 28, and the choices start at centerX - 104, which puts the middle
     * choice's centre at centerX - 11.
     */
    private void initBoard() {
        centerX = panelX + (panelWidth >> 1);
        centerY = panelY + (panelHeight >> 1);
        attempts = 0;
        wrongCount = 0;
        rightCount = 0;
        score = 0;

        buttonHeight = 20;
        buttonWidth = 40;
        tileHeight = 16;
        boxWidth = 78;
        boxHeight = 78;
        choiceWidth = 62;
        choiceHeight = 62;
        tileWidth = tileHeight;
      
        choiceStartX = centerX - (choiceWidth >> 1) - choiceWidth - 3 * 3 - 2;
        leftX = centerX - (boxWidth >> 1) - 11;
        shapeBoxHeight = boxHeight;
        // A choice with its button is 62 + 2 + 20 = 84 pixels tall, plus 78 for the shape box
        // makes 162. gap is a third of the remaining panel height; for example, panelHeight 240
        // gives gap 26.
        choiceAreaTop = choiceHeight + 2 * 1 + buttonHeight;
        panelBottom = choiceAreaTop + shapeBoxHeight;
        gap = (panelHeight - panelBottom) / 3;

        // The 64×64 tile grid is centred in the 78-pixel box, so its top is the box top + 39 - 32.
        tileStartX = centerX - (tileWidth << 1) - 11;
        tileStartY   = panelY + gap + (shapeBoxHeight >> 1) - (tileHeight << 1);
        // A 3×3 grid spans 3 × 16 + 2 × 3 = 54 pixels, so its left edge sits 27 pixels left of the
        // first choice's centre (centerX - 73), giving centerX - 100.
        digitStartX  = centerX - choiceWidth - tileWidth - (tileWidth >> 1) - 3 - 11;
        digitStartY = panelY + (gap << 1) + shapeBoxHeight + (choiceHeight >> 1) - tileHeight - (tileHeight >> 1) - 3;
    }

    /**
     * Screens 1 and 5 draw without highlighting. Screen 3 highlights the pressed button and shows
     * the mark, with frame startMode for a right answer and frame 0 for a wrong one.
     */
    public final void clearScreen(Graphics graphics) {
        super.clearScreen(graphics);

        switch (getScreenId()) {

            case 1:
                setHideTimer(0);
                drawScreen(graphics, false);
                break;
            case 5:
                setHideTimer(0);
                drawScreen(graphics, false);
                break;
            case 3:
                drawScreen(graphics, true);
                setHideTimer(0);
                if (choiceCorrect)
                	drawWrongOk(graphics, centerX - (wrongOkHalfWidth >> 1), centerY - (wrongOkHeight >> 1), startMode);
                else
                	drawWrongOk(graphics, centerX - (wrongOkHalfWidth >> 1), centerY - (wrongOkHeight >> 1), 0);
                break;
        }
    }

    /**
     * Key codes 49 to 51 are the number keys 1 to 3; other keys are ignored.
     */
    public final void keyPressed(int keyCode, int gameAction) {
        super.keyPressed(keyCode, gameAction);
        switch (getScreenId()) {
            case 5:
                if (keyCode > 48 && keyCode < 52) {
                    selectedChoice = keyCode - 48;
                    checkAnswer();
                }
                break;
            default:
                break;
        }
    }

    /**
     * State 6 reshuffles the choice positions and chains to 1, which starts the 6000 ms timer and
     * moves to 5 to wait for a key. State 8 stops the timer, marks the feedback start and moves to
     * 3.
     */
    public final void setStateCode(int stateCode) {
        super.setStateCode(stateCode);
        switch (stateCode) {
            case 6:
               shuffleChoices();
            	setStateCode(1);
                break;
            case 1:
                startTimer(6000);
                setStateCode(5);
                break;
            case 8:
                stopTimer();
                feedbackStart = GameMidlet.getElapsedMillis();
                setStateCode(3);
                break;
            
        }
    }

    public final void onTick() {
        super.onTick();
        // Leaving the rules screen picks the ten shapes again and resets layout and counters
        // before the first attempt.
        if (getScreenId() == 24) {
            pickShapes();
            initBoard();
            setStateCode(6);
        }

        if (getScreenId() == 5 && isTimeUp()) {
	            selectedChoice = 0;
	            choiceCorrect = false;
		checkAnswer();
        }

        // attempts advances only after feedback, so drawScreen on screen 3 still shows the attempt
        // just answered.
        if (getScreenId() == 3 && GameMidlet.getElapsedMillis() - feedbackStart > 1500) {
            attempts++;
            if (attempts == 10) {
	            System.gc();
                setStateCode(25);
            }else
                    setStateCode(6);
            
        }
    }

    /**
     * Fills the overlay with a first board; initBoard must run before drawScreen because it sets
     * every coordinate drawScreen uses.
     */
    public final void buildOverlay() {
        super.buildOverlay();
        initBoard();
        pickShapes();
        shuffleChoices();
        drawScreen(overlayImage.getGraphics(), false);
    }

    /**
     * Shuffles 1..3 into choiceOrder and records the 1-based position holding 1 as the correct
     * answer; for example, {3, 1, 2} gives correctChoice 2.
     */
    private void shuffleChoices() {
        for (int i = 0; i < 3; i++)
            choiceOrder[i] = i + 1;
        Utils.shuffle(choiceOrder);
        for (int i = 0; i < 3; i++) {
            if (choiceOrder[i] == 1) {
                correctChoice = i + 1;
            }
        }
    }

    /**
     * Mode selects a base of 0, 15 or 30. Attempts 0 to 4 take five shuffled shapes from
     * base..base+14, and attempts 5 to 9 take five from base+15..base+29, so tileData and
     * digitData need at least base + 30 rows.
     */
    private void pickShapes() {
        int[] firstShapes = new int[15];
        int[] secondShapes = new int[15];
        int offset = 0;

        if (mode == 2)
            offset = 15;
        else if (mode == 3)
            offset = 30;

        for (int i = 0; i < 15; i++) {
            firstShapes[i] = offset + i;
            secondShapes[i] = offset + i + 15;
        }

        Utils.shuffle(firstShapes, 10);
        Utils.shuffle(secondShapes, 10);

        for (int i = 0; i < 5; i++) {
            tileOrder[i] = firstShapes[i];
            tileOrder[i + 5] = secondShapes[i];
        }
    }
    
   /**
    * Draws the target shape from tileData in 16-pixel tiles, wrapping after every fourth tile. For
    * each position it then draws variant choiceOrder[i] - 1 as a 3×3 grid with 3-pixel spacing,
    * and a numbered button below. The selected button gets the highlight fill only when
    * showChoiceLabel is set, and with selectedChoice 0 no button does.
    */
   private void drawScreen(Graphics graphics, boolean showChoiceLabel) {
        drawRoundBox(graphics, leftX, panelY + gap,  78, 78, 0, 16249060);

        tileCursorX  = tileStartX;
        tileCursorY = tileStartY;
        for (int i = 0; i < 16; i++) {
            drawTile(graphics, tileData[tileOrder[attempts]][i], tileCursorX, tileCursorY);
            tileCursorX += tileWidth;
            if (i % 4 == 3) {
                tileCursorX = tileStartX;
                tileCursorY += tileHeight;
            }
        }

        for (int i = 0; i < 3; i++) { /*START CHOICE LOOP*/
            digitCursorX = digitStartX + i * choiceWidth;
            drawRoundBox(graphics, choiceStartX + i * choiceWidth,  panelY + shapeBoxHeight + (gap << 1), 62, 62, 0, 16249060);
             digitCursorY = digitStartY;

            for (int j = 0; j < 9; j++) {
                drawTile(graphics, digitData[tileOrder[attempts]][choiceOrder[i] - 1][j], digitCursorX, digitCursorY);
                digitCursorX += tileWidth + 3;
                if (j % 3 == 2) {
                    digitCursorX = digitStartX + i * choiceWidth;
                    digitCursorY += tileHeight + 3;
                }
            } /*EXIT DIGIT LOOP*/

            if (i == selectedChoice - 1 && showChoiceLabel) {
                drawRoundBox(graphics, choiceStartX + i * choiceWidth + (choiceWidth >> 1) - (buttonWidth >> 1),  panelY + shapeBoxHeight + (gap << 1) + 4 + choiceHeight, buttonWidth, buttonHeight, 4422659, 16771636);
            } else
                drawRoundBox(graphics, choiceStartX + i * choiceWidth + (choiceWidth >> 1) - (buttonWidth >> 1),  panelY + shapeBoxHeight + (gap << 1) + 4 + choiceHeight, buttonWidth, buttonHeight, 4422659, 10012745);

            GameMidlet.smallFont.drawString(graphics, Integer.toString(i + 1), choiceStartX + i * choiceWidth + (choiceWidth >> 1), panelY +
            		shapeBoxHeight + (gap << 1) + 4 + choiceHeight + 10, 3);
        } /* EXIT LOOP */
    }

    /**
     * Fills a right triangle in one tile with one vertical line per column: id 0 fills the
     * lower-left half, 1 the upper-left, 2 the upper-right and 3 the lower-right. For example, id
     * 0 at column i runs from y + i to the bottom row.
     */
    private void drawTriangle(Graphics gc, int x, int y, int id) {
        gc.setColor(0x42617b);
        switch (id) {
            case 0:
                for (int i = 0; i < tileWidth; i++)
                    gc.drawLine(x + i, y + i, x + i, y + (tileHeight - 1));
                break;
            case 1:
                for (int i = 0; i < tileWidth; i++)
                    gc.drawLine(x + i, y, x + i, y + (tileHeight - 1) - i);
                break;
            case 2:
                for (int i = 0; i < tileWidth; i++)
                    gc.drawLine(x + i, y, x + i, y + i);
                break;
            case 3:
                for (int i = 0; i < tileWidth; i++)
                    gc.drawLine(x + i, y + (tileWidth - 1) - i, x + i, y + (tileWidth - 1));
                break;
        }
    }

    /**
     * Codes 0 to 5 fill one cell with a square, a circle or a triangle. Codes 6 to 15 paint two
     * cells, the second at x + tileWidth or at y + tileHeight, and codes outside 0 to 15 draw
     * nothing.
     */
    private void drawTile(Graphics gc, int tile, int x, int y) {

        switch (tile) {
            case 0:
                drawFilledRect(gc, x, y, tileWidth, tileHeight, 0x42617b, 0x42617b);
                break;
            case 1:
            	gc.setColor(0x42617b);
                gc.fillArc(x, y, tileWidth, tileHeight, 0, 360);
                break;
            case 2:
                drawTriangle(gc, x, y, 0);
                break;
            case 3:
                drawTriangle(gc, x, y, 1);
                break;
            case 4:
                drawTriangle(gc, x, y, 2);
                break;
            case 5:
                drawTriangle(gc, x, y, 3);
                break;
            case 6:
                drawFilledRect(gc, x, y, tileWidth, tileHeight, 0x42617b, 0x42617b);
                drawTriangle(gc, x + tileWidth, y, 0);
                break;
            case 7:
                drawFilledRect(gc, x, y, tileWidth, tileHeight, 0x42617b, 0x42617b);
                drawTriangle(gc, x, y + tileHeight, 1);
                break;
            case 8:
                drawTriangle(gc, x, y, 2);
                drawFilledRect(gc, x + tileWidth, y, tileWidth, tileHeight, 0x42617b, 0x42617b);
                break;
            case 9:
                drawTriangle(gc, x, y, 3);
                drawFilledRect(gc, x, y + tileHeight, tileWidth, tileHeight, 0x42617b, 0x42617b);
                break;
            case 10:
                drawTriangle(gc, x, y, 3);
                drawTriangle(gc, x + tileWidth, y, 0);
                break;
            case 11:
                drawTriangle(gc, x, y, 0);
                drawTriangle(gc, x, y + tileHeight, 1);
                break;
            case 12:
                drawTriangle(gc, x, y, 1);
                drawTriangle(gc, x + tileWidth, y, 2);
                break;
            case 13:
                drawTriangle(gc, x, y, 3);
                drawTriangle(gc, x, y + tileHeight, 2);
                break;
            case 14:
                drawFilledRect(gc, x, y, tileWidth, tileHeight, 0x42617b, 0x42617b);
                drawFilledRect(gc, x + tileWidth, y, tileWidth, tileHeight, 0x42617b, 0x42617b);
                break;
            case 15:
                drawFilledRect(gc, x, y, tileWidth, tileHeight, 0x42617b, 0x42617b);
                drawFilledRect(gc, x, y + tileHeight, tileWidth, tileHeight, 0x42617b, 0x42617b);
                break;
        }
    }

    /**
     * The timeout path sets selectedChoice to 0, which always scores as wrong. setStateCode(8)
     * runs before scoring here, so getElapsed() is read after the timer has been stopped.
     */
    private void checkAnswer() {
        if (selectedChoice != 0) {
            if (selectedChoice == correctChoice)
                choiceCorrect = true;
            else
                choiceCorrect = false;
        } else
            choiceCorrect = false;
        boolean isCorrect = choiceCorrect;
        setStateCode(8);
        maxCount = 10;
        maxScore = 60000;
        this.score += getElapsed();
        if (isCorrect) 
        {
            rightCount++;
            midlet.playSfx(GameMidlet.SOUND_RIGHT, 1);
        } else {
            wrongCount++;
            midlet.playSfx(GameMidlet.SOUND_WRONG, 1);
        }
        sampleCount = rightCount;
    }
}
