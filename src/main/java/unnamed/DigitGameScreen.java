/*
 * Runs a ten-round digit board game. Each round fills a 4×5 grid of variously sized tiles with
 * shuffled digits, and the player presses the number key for the target digit within a 6000 ms
 * timer. setStateCode drives the round cycle: 6 builds a board, 1 starts the timer and enters 5,
 * and 8 stops it and enters 3. onTick leaves the rules screen, counts a timeout as a wrong answer,
 * and moves on after 1500 ms of feedback, while clearScreen draws whichever screen is current.
 * Round state is held in static fields that drawBoard reads, so patterns, tileOrder and
 * correctDigit must be set before it draws.
 */
package unnamed;

import com.norlania.framework.GameMidlet;
import com.norlania.framework.Utils;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

///////// DIGITGAME ////////
public final class DigitGameScreen extends BrainAgeCanvas {

    /**
     * Each image is a horizontal strip of equal-width digit cells, and drawDigit clips one cell
     * out of it.
     */
    private Image bigDigitImage, mediumDigitImage, smallDigitImage;

    /**
     * Per-cell sizes computed in onEnter: the big and small strips are split into 10 cells, the
     * medium strip into 12.
     */
    private static int bigDigitHeight, bigDigitWidth, mediumDigitWidth, mediumDigitHeight, smallDigitWidth, smallDigitHeight;

    /**
     * Time of entering state 8, which onTick uses to hold the feedback screen for 1500 ms.
     */
    private static long stateStartTime;
    private Random random = new Random();

    /**
     * Set by keyPressed or by the timeout path before checkAnswer, and read again by clearScreen
     * to colour the target tiles on screen 3.
     */
    private static boolean lastAnswerCorrect = false;
    private static int wrongCount = 0, rightCount = 0;
    private static int boardX, boardY;
    private static int correctDigit;
    /**
     * Digits in board order. drawBoard consumes them left to right and top to bottom, one, two or
     * three per grid cell depending on the pattern code, so its length must cover every digit the
     * current pattern consumes.
     */
    private static int[] tileOrder = new int[24];
    private static int lastState;
    /**
     * Counts finished rounds. Rounds 0 to 4 use pattern 0 and later rounds a random pattern, and
     * reaching 10 ends the game.
     */
    private static int roundCount = 0;
    private static int patternIndex;
    /**
     * Twelve digits shown on the overlay board that onEnter draws with pattern 0, before any round
     * has produced shuffled digits.
     */
    private static int[] defaultTileOrder = {1, 0, 2, 3, 0, 0, 5, 3, 0, 2, 0, 2};

    private static int centerX, centerY;

    /**
     * Indexed [pattern][row 0..3][column 0..4], where each value is a tile code that drawBoard
     * interprets.
     */
    private static int[][][] patterns;
    /**
     * Indexed [pattern][mode - 1][0..4]: how many tiles each of the five chosen digits gets in
     * that pattern, so mode must be at least 1.
     */
    private static int[][][] patternCounts;
   
    /**
     * Number of digits each of the 12 patterns holds, used as the length of the round's digit
     * array; the matching patternCounts row must not sum past it.
     */
    private static int[] tileCounts = {12, 20, 14, 20, 23, 19, 24, 21, 19, 16, 22, 16};
    
    public final void onEnter() {
        try {
            // Both tables are read from the same resource, at different byte offsets.
            patterns = (int[][][]) Utils.loadData("/data.bin", 8786);
            patternCounts = (int[][][]) Utils.loadData("/data.bin", 9088);
        } catch (Exception e) {
        }
        setScoreCoefficients(0, 0, -406100, 84000000, 10, 1, 0, 2);
        loadResources();
        try {
            bigDigitImage = Utils.loadImage("/digitsbig.png");
            mediumDigitImage = Utils.loadImage("/digitsmedium.png");
            smallDigitImage = Utils.loadImage("/digitssmall.png");
        } catch (Exception e) {
        }
        // Cell sizes are derived from strip sizes; for example, a 200-pixel-wide big strip gives
        // 20-pixel digit cells.
        bigDigitHeight = bigDigitImage.getHeight();
        bigDigitWidth = bigDigitImage.getWidth() / 10;
        mediumDigitHeight = mediumDigitImage.getHeight();
        mediumDigitWidth = mediumDigitImage.getWidth() / 12;
        smallDigitHeight = smallDigitImage.getHeight();
        smallDigitWidth = smallDigitImage.getWidth() / 10;
        setHideTimer(1);
        // Resetting every counter here lets the screen be re-entered for a fresh ten-round game.
        score = 0;
        roundCount = 0;
        patternIndex = 0;
        mode = 1;
        wrongCount = 0;
        rightCount = 0;
        buildOverlay();
        // drawBoard positions the grid from centerX and centerY, so they must be set before the
        // overlay board is drawn.
        centerX = panelX + (panelWidth >> 1);
        centerY = panelY + (panelHeight >> 1);
        // tileOrder now refers to the default array itself; later rounds replace the reference
        // instead of writing into it.
        tileOrder = defaultTileOrder;
        drawBoard(overlayImage.getGraphics(), 0, false, false);
        setStateCode(20);
    }

    /**
     * Redraws by screen id: 24 shows the rule text, 1 and 5 show the plain board, and 3 shows the
     * board with the target digit's tiles coloured by the answer, plus the right or wrong mark.
     */
    public final void clearScreen(Graphics graphics) {
        super.clearScreen(graphics);
        switch (getScreenId()) {
            case 24:
                graphics.drawString("Game Rules", 120, 140, Graphics.HCENTER | Graphics.BASELINE);
                graphics.drawString("1 - EASY", 120, 160, Graphics.HCENTER | Graphics.BASELINE);
                graphics.drawString("2 - HARD", 120, 180, Graphics.HCENTER | Graphics.BASELINE);
                break;
            case 1:
                drawBoard(graphics, patternIndex, false, false);
                break;
            case 3:
                drawBoard(graphics, patternIndex, true, lastAnswerCorrect);
                // Sets the clip to a fixed 240 by 300 area, replacing any clip in effect, before
                // the mark is drawn.
                graphics.setClip(0, 0, 240, 300);
                // The x offset uses a quarter of the image width, which centres a frame half the
                // image wide; the last argument picks frame 1 for a correct answer and 0 for a
                // wrong one.
                drawWrongOk(graphics, panelX + (panelWidth >> 1) - (wrongOkImage.getWidth() >> 2),  panelY + (panelHeight >> 1) - (wrongOkImage.getHeight() >> 1),
                        lastAnswerCorrect ? 1 : 0);
                break;
            case 5:
                setHideTimer(0);
                drawBoard(graphics, patternIndex, false, false);
                graphics.setClip(0, 0, 240, 300);
                break;
            default:
                break;
        }
    }

    /**
     * Only screen 5 reacts. Key codes 48 to 57 are the number keys 0 to 9, so keyCode - 48 is the
     * digit pressed; for example, code 55 is compared with correctDigit as 7, and any other key is
     * ignored.
     */
    public final void keyPressed(int keyCode, int gameAction) {
        super.keyPressed(keyCode, gameAction);
        switch (getScreenId()) { 
            case 5:
                if (keyCode >= 48 && keyCode <= 57) {
                    lastAnswerCorrect = (correctDigit == keyCode - 48);
                    checkAnswer();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the code, lets the base class switch, then chains follow-up states: 6 recurses into
     * 1, which recurses into 5, so one call with 6 builds the round and leaves the screen waiting
     * for a key with the timer running.
     */
    public final void setStateCode(int stateCode) {
        lastState = stateCode;
        super.setStateCode(lastState);
        switch (stateCode) {
            case 6:
                /* TETROMINO ARRANGEMENT SELECTION IS MADE HERE */
                if (roundCount < 10) {
                    if (roundCount < 5)
                        patternIndex = 0;
                    else
                        patternIndex = ((random.nextInt()) >>> 1) % 11 + 1;
                    int[] numberList = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
                    int[] tetrominos = new int[tileCounts[patternIndex]];

                    /* RANDOM NUMBER SELECTION IS MADE HERE */
                    Utils.shuffle(numberList);
                    int index = 0;
                    for (int i = 0; i < 5; i++) {
                        for (int j = index; j < index + patternCounts[patternIndex][mode - 1][i]; j++)
                            tetrominos[j] = numberList[i];
                        index += patternCounts[patternIndex][mode - 1][i];
                    }
                    // The target digit is read before the second shuffle, so it equals
                    // numberList[0] whenever the first count is nonzero.
                    correctDigit = tetrominos[0];
                    Utils.shuffle(tetrominos, 10);
                    tileOrder = tetrominos;
                }
                setStateCode(1);
                break;
            case 1:
                setStateCode(5);
                // Opens the 6000 ms answer window; onTick treats its expiry as a wrong answer.
                startTimer(6000);
                break;
            case 8:
                stopTimer();
                // Marks the start of the 1500 ms feedback period that onTick measures.
                stateStartTime = GameMidlet.getElapsedMillis();
                setStateCode(3);
                break;
                
            default:
                break;
        }
    }

    /**
     * Makes three separate checks on the current screen id. Leaving the rules screen starts round
     * one, timer expiry on screen 5 scores a wrong answer, and after 1500 ms on screen 3 the round
     * counter advances.
     */
    public final void onTick() {
        super.onTick();
        if (getScreenId() == 24) {
            // Recomputed before the first board is built, since drawBoard positions the grid from
            // these values.
            centerX = panelX + (panelWidth >> 1);
            centerY = panelY + (panelHeight >> 1);
            setStateCode(6);
        }
        if (getScreenId() == 5 && isTimeUp()) {
            lastAnswerCorrect = false;
            checkAnswer();
        }
        if (getScreenId() == 3) {
            long elapsed = GameMidlet.getElapsedMillis() - stateStartTime;
            if (elapsed > 1500) {
                // roundCount reaches 10 after the tenth feedback screen. The digit images are then
                // released and state 25 is set; otherwise state 6 builds the next board.
                roundCount++;
                if (roundCount == 10) { 
                    bigDigitImage = null;
                    mediumDigitImage = null;
                    smallDigitImage = null;
                    setStateCode(25);
                }
                else
                    setStateCode(6);
            }
        }
    }

    /**
     * Walks the 4×5 pattern grid in 32-pixel cells, starting 80 pixels left of and 64 above the
     * centre, so the 160×128 grid is centred. Each code draws its tile at the cell's top-left and
     * takes digits from tileOrder in order. Code 0 is a 32×32 tile, 1 a 64×64, 2 a 32×16 over two
     * 16×16 (three digits), 3 two 16×32 side by side (two digits), 4 a 64×32 and 5 a 32×64. Code
     * 10 draws nothing and consumes no digit, and any other code draws nothing but still consumes
     * one.
     */
    private void drawBoard(Graphics graphics, int patternIndex, boolean drawFrame, boolean isCorrect) {
        boardX = centerX - (2 * 32) - (32 >> 1);
        boardY = centerY - (2 * 32);
        int digitIndex = 0;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 5; j++) {
                switch (patterns[patternIndex][i][j]) {
                    case 0:
                        // With drawFrame set, tiles holding the target digit get the first or the
                        // second fill depending on isCorrect; every other tile gets the default
                        // fill.
                        if (drawFrame && tileOrder[digitIndex] == correctDigit) {
                            if (isCorrect) {
                                drawRoundBox(graphics, boardX, boardY, 32, 32, 0, 9498140);
                                // Centring takes the cell midpoint minus half the glyph; for
                                // example, a 20-pixel-wide medium glyph starts 16 - 10 = 6 pixels
                                // into a 32-pixel cell.
                                drawDigit(graphics, mediumDigitImage, boardX + 16 - (mediumDigitWidth >> 1), boardY + 16 - (mediumDigitHeight >> 1), tileOrder[digitIndex], 1);
                            } else {
                                drawRoundBox(graphics, boardX, boardY, 32, 32, 0, 16727325);
                                drawDigit(graphics, mediumDigitImage, boardX + 16 - (mediumDigitWidth >> 1), boardY + 16 - (mediumDigitHeight >> 1), tileOrder[digitIndex], 1);
                            }
                        } else {
                            drawRoundBox(graphics, boardX, boardY, 32, 32, 0, 16249060);
                            drawDigit(graphics, mediumDigitImage, boardX + 16 - (mediumDigitWidth >> 1), boardY + 16 - (mediumDigitHeight >> 1), tileOrder[digitIndex], 1);
                        }
                        break;
                    case 1:
                        if (drawFrame && tileOrder[digitIndex] == correctDigit) {
                            if (isCorrect) {
                                drawRoundBox(graphics, boardX, boardY, 64, 64, 0, 9498140);
                                drawDigit(graphics, bigDigitImage, boardX + 32 - (bigDigitWidth >> 1), boardY + 32 - (bigDigitHeight >> 1), tileOrder[digitIndex], 0);
                            } else {
                                drawRoundBox(graphics, boardX, boardY, 64, 64, 0, 16727325);
                                drawDigit(graphics, bigDigitImage, boardX + 32 - (bigDigitWidth >> 1), boardY + 32 - (bigDigitHeight >> 1), tileOrder[digitIndex], 0);
                            }
                        } else {
                            drawRoundBox(graphics, boardX, boardY, 64, 64, 0, 16249060);
                            drawDigit(graphics, bigDigitImage, boardX + 32 - (bigDigitWidth >> 1), boardY + 32 - (bigDigitHeight >> 1), tileOrder[digitIndex], 0);
                        }
                        break;
                    case 2:
                        if (drawFrame && tileOrder[digitIndex] == correctDigit) {
                            if (isCorrect) {
                                drawRoundBox(graphics, boardX, boardY, 32, 16, 0, 9498140);
                                drawDigit(graphics, smallDigitImage, boardX + 16 - (smallDigitWidth >> 1), boardY + 8 - (smallDigitHeight >> 1), tileOrder[digitIndex], 2);
                            } else {
                                drawRoundBox(graphics, boardX, boardY, 32, 16, 0, 16727325);
                                drawDigit(graphics, smallDigitImage, boardX + 16 - (smallDigitWidth >> 1), boardY + 8 - (smallDigitHeight >> 1), tileOrder[digitIndex], 2);
                            }
                        } else {
                            drawRoundBox(graphics, boardX, boardY, 32, 16, 0, 16249060);
                            drawDigit(graphics, smallDigitImage, boardX + 16 - (smallDigitWidth >> 1), boardY + 8 - (smallDigitHeight >> 1), tileOrder[digitIndex], 2);
                        }
                        // Each sub-tile advances digitIndex; together with the increment after the
                        // switch, this code consumes three digits.
                        digitIndex++;
                        if (drawFrame && tileOrder[digitIndex] == correctDigit) {
                            if (isCorrect) {
                                drawRoundBox(graphics, boardX, boardY + 16, 16, 16, 0, 9498140);
                                drawDigit(graphics, smallDigitImage, boardX + 8 - (smallDigitWidth >> 1), boardY + 16 + 8 - (smallDigitHeight >> 1), tileOrder[digitIndex], 2);
                            } else {
                                drawRoundBox(graphics, boardX, boardY + 16, 16, 16, 0, 16727325);
                                drawDigit(graphics, smallDigitImage, boardX + 8 - (smallDigitWidth >> 1), boardY + 16 + 8 - (smallDigitHeight >> 1), tileOrder[digitIndex], 2);
                            }
                        } else {
                            drawRoundBox(graphics, boardX, boardY + 16, 16, 16, 0, 16249060);
                            drawDigit(graphics, smallDigitImage, boardX + 8 - (smallDigitWidth >> 1), boardY + 16 + 8 - (smallDigitHeight >> 1), tileOrder[digitIndex], 2);
                        }
                        digitIndex++;
                        if (drawFrame && tileOrder[digitIndex] == correctDigit) {
                            if (isCorrect) {
                                drawRoundBox(graphics, boardX + 16, boardY + 16, 16, 16, 0, 9498140);
                                drawDigit(graphics, smallDigitImage, boardX + 16 + 8 - (smallDigitWidth >> 1), boardY + 16 + 8 - (smallDigitHeight >> 1), tileOrder[digitIndex], 2);
                            } else {
                                drawRoundBox(graphics, boardX + 16, boardY + 16, 16, 16, 0, 16727325);
                                drawDigit(graphics, smallDigitImage, boardX + 16 + 8 - (smallDigitWidth >> 1), boardY + 16 + 8 - (smallDigitHeight >> 1), tileOrder[digitIndex], 2);
                            }
                        } else {
                            drawRoundBox(graphics, boardX + 16, boardY + 16, 16, 16, 0, 16249060);
                            drawDigit(graphics, smallDigitImage, boardX + 16 + 8 - (smallDigitWidth >> 1), boardY + 16 + 8 - (smallDigitHeight >> 1), tileOrder[digitIndex], 2);
                        }
                        break;
                    case 3:
                        if (drawFrame && tileOrder[digitIndex] == correctDigit) {
                            if (isCorrect) {
                                drawRoundBox(graphics, boardX, boardY, 16, 32, 0, 9498140);
                                drawDigit(graphics, smallDigitImage, boardX + 8 - (smallDigitWidth >> 1), boardY + 16 - (smallDigitHeight >> 1), tileOrder[digitIndex], 2);
                            } else {
                                drawRoundBox(graphics, boardX, boardY, 16, 32, 0, 16727325);
                                drawDigit(graphics, smallDigitImage, boardX + 8 - (smallDigitWidth >> 1), boardY + 16 - (smallDigitHeight >> 1), tileOrder[digitIndex], 2);
                            }
                        } else {
                            drawRoundBox(graphics, boardX, boardY, 16, 32, 0, 16249060);
                            drawDigit(graphics, smallDigitImage, boardX + 8 - (smallDigitWidth >> 1), boardY + 16 - (smallDigitHeight >> 1), tileOrder[digitIndex], 2);
                        }
                        // Second half of the pair; with the increment after the switch, this code
                        // consumes two digits.
                        digitIndex++;
                        if (drawFrame && tileOrder[digitIndex] == correctDigit) {
                            if (isCorrect) {
                                drawRoundBox(graphics, boardX + 16, boardY, 16, 32, 0, 9498140);
                                drawDigit(graphics, smallDigitImage, boardX + 8 + 16 - (smallDigitWidth >> 1), boardY + 16 - (smallDigitHeight >> 1), tileOrder[digitIndex], 2);
                            } else {
                                drawRoundBox(graphics, boardX + 16, boardY, 16, 32, 0, 16727325);
                                drawDigit(graphics, smallDigitImage, boardX + 8 + 16 - (smallDigitWidth >> 1), boardY + 16 - (smallDigitHeight >> 1), tileOrder[digitIndex], 2);
                            }
                        } else {
                            drawRoundBox(graphics, boardX + 16, boardY, 16, 32, 0, 16249060);
                            drawDigit(graphics, smallDigitImage, boardX + 8 + 16 - (smallDigitWidth >> 1), boardY + 16 - (smallDigitHeight >> 1), tileOrder[digitIndex], 2);
                        }
                        break;
                    case 4:
                        if (drawFrame && tileOrder[digitIndex] == correctDigit) {
                            if (isCorrect) {
                                drawRoundBox(graphics, boardX, boardY, 64, 32, 0, 9498140);
                                drawDigit(graphics, mediumDigitImage, boardX + 32 - (mediumDigitWidth >> 1), boardY + 16 - (mediumDigitHeight >> 1), tileOrder[digitIndex], 1);
                            } else {
                                drawRoundBox(graphics, boardX, boardY, 64, 32, 0, 16727325);
                                drawDigit(graphics, mediumDigitImage, boardX + 32 - (mediumDigitWidth >> 1), boardY + 16 - (mediumDigitHeight >> 1), tileOrder[digitIndex], 1);
                            }
                        } else {
                            drawRoundBox(graphics, boardX, boardY, 64, 32, 0, 16249060);
                            drawDigit(graphics, mediumDigitImage, boardX + 32 - (mediumDigitWidth >> 1), boardY + 16 - (mediumDigitHeight >> 1), tileOrder[digitIndex], 1);
                        }
                        break;
                    case 5:
                        if (drawFrame && tileOrder[digitIndex] == correctDigit) {
                            if (isCorrect) {
                                drawRoundBox(graphics, boardX, boardY, 32, 64, 0, 9498140);
                                drawDigit(graphics, mediumDigitImage, boardX + 16 - (mediumDigitWidth >> 1), boardY + 32 - (mediumDigitHeight >> 1), tileOrder[digitIndex], 1);
                            } else {
                                drawRoundBox(graphics, boardX, boardY, 32, 64, 0, 16727325);
                                drawDigit(graphics, mediumDigitImage, boardX + 16 - (mediumDigitWidth >> 1), boardY + 32 - (mediumDigitHeight >> 1), tileOrder[digitIndex], 1);
                            }
                        } else {
                            drawRoundBox(graphics, boardX, boardY, 32, 64, 0, 16249060);
                            drawDigit(graphics, mediumDigitImage, boardX + 16 - (mediumDigitWidth >> 1), boardY + 32 - (mediumDigitHeight >> 1), tileOrder[digitIndex], 1);
                        }
                        break;
                    case 10:
                        // Cancels the increment after the switch, so this code consumes no digit.
                        digitIndex--;
                        break;
                }
                boardX += 32;
                digitIndex++;
            }
            // Returns to the first column and moves one 32-pixel row down.
            boardX = centerX - (2 * 32) - (32 >> 1);
            boardY += 32;
        }
    }

    /**
     * Clips to one glyph cell at (x, y) and draws the whole strip shifted left by digit × cell
     * width, so only that digit shows; for example, digit 7 with 20-pixel cells draws the strip at
     * x - 140. imageType 0, 1 or 2 selects the big, medium or small cell size, and any other value
     * leaves the size at 0.
     */
    private static void drawDigit(Graphics graphics, Image digitImage, int x, int y, int digit, int imageType) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();

        int digitWidth = 0, digitHeight = 0;

        switch (imageType) {
            case 0:
                digitWidth = bigDigitWidth;
                digitHeight = bigDigitHeight;
                break;
            case 1:
                digitWidth = mediumDigitWidth;
                digitHeight = mediumDigitHeight;
                break;
            case 2:
                digitWidth = smallDigitWidth;
                digitHeight = smallDigitHeight;
                break;
        }

        int imageX = digitWidth * digit;

        // MIDP treats anchor 0 as top-left.
        graphics.setClip(x, y, digitWidth, digitHeight);
        graphics.drawImage(digitImage, x - imageX, y, 0);
        // Restoring the caller's clip is needed, otherwise later tiles would be cut to this
        // glyph's rectangle.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Scores one answer from lastAnswerCorrect. It adds getElapsed() to score before
     * setStateCode(8) stops the timer, updates the right or wrong count and plays the matching
     * sound, then moves to feedback; sampleCount is set to the right count afterwards.
     */
    private void checkAnswer() {
        boolean isCorrect = lastAnswerCorrect;
        maxCount = 10;
        maxScore = 60000;
        this.score += getElapsed();
        if (isCorrect) {
            rightCount++;
            midlet.playSfx(GameMidlet.SOUND_RIGHT, 1);
        } else {
            wrongCount++;
            midlet.playSfx(GameMidlet.SOUND_WRONG, 1);
        }
        setStateCode(8);
        sampleCount = rightCount;
    }
}
