/*
 * Runs a ten-round rolling-shape memory game: a polygon icon is shown in a starting pose, rolls
 * left or right across the panel following a stored move pattern, and the player must pick its
 * final pose from three numbered choices. Progress is a state machine driven by setStateCode: 24
 * sets up layout and difficulty, 5 shows the start pose, 6 animates the rolls, 7 waits for a key
 * or the answer timer, 8 shows the verdict, and after the last round it moves to 25. onTick
 * advances the states, keyPressed settles state 7, and clearScreen draws what the current state
 * needs. One one-shot delay (scheduleDelay and isDelayOver) paces states 5, 6 and 8. The sprite
 * sheet is redrawn for each level by drawIcons and is indexed through the frame-start tables.
 */
package unnamed;

import com.norlania.framework.GameMidlet;
import com.norlania.framework.Tables;
import com.norlania.framework.Utils;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MemoryPlayScreen extends BrainAgeCanvas {
    // task elements
    private int[] stepSizes = {14, 10, 10, 9};
    private int animOffset = 0;
	private long timerStart;
	private long timerDelay;
	private Image spriteSheet;
	private int selectedSlot = -1;
	private int roundScore;
	private int speedUpLevel = 1;
	private int maxLevel = 2;
	private int difficulty = 0;
	private boolean animating = false;
	private int currentFrame = 0;
	private int rotationStart = 0;
	private boolean answeredCorrect = false;
	private int correctCount;
	private int wrongCount;
	private int roundIndex = 0;
	private int correctSlot;
	private long animStartTime;
	/**
	 * Length in ms of one roll; onTick splits it into four frames of 70 ms.
	 */
	private int animDuration = 280;
	/**
	 * Pause in ms between rolls; it is halved at maximum difficulty, and from round index 7 on at
	 * the speed-up difficulty.
	 */
	private int moveDelay = 100;
	
	/**
	 * Time in ms that the start pose and the verdict stay on screen.
	 */
	private int displayDelay = 2000;
	/**
	 * Answer time limit in ms, passed to startTimer when the choices open.
	 */
	private int finalDelay = 6000;
	private int frameStep;
	private int stepCounter = 0;
	
	/**
	 * Move patterns loaded from data.bin, indexed first by order[roundIndex] and then by step; the
	 * animation rolls right on 2 and left on any other value.
	 */
	private int[][] patterns;
	
	/**
	 * Number of rolls in each round; prepareRounds adds the difficulty to every entry, and the
	 * array length fixes the number of rounds.
	 */
	private int[] roundLengths = {
			2, 3, 4, 4, 5, 5, 6, 6, 7, 7 };
	/**
	 * Pattern indices 0-19 in shuffled order; round r uses pattern order[r], so no two rounds
	 * share a pattern.
	 */
	private int[] order;
	/**
	 * First sprite-sheet cell of each level's still poses; a pose index is added to it.
	 */
	private int[] iconFrameStarts;
	/**
	 * Number of poses per level, used as the wrap-around modulus for rotationStart and to size the
	 * distractor list.
	 */
	private int[] cornerCounts;
	
	/**
	 * First sprite-sheet cell of each level's four rolling frames.
	 */
	private int[] rollFrameStarts;
	/**
	 * Shape level for each round; prepareRounds rewrites it at maximum difficulty.
	 */
	private int[] levelOfRound = { 0, 0, 1, 1, 2, 2, 3, 3, 3, 3 };
	
    /**
     * Pose indices shown in the three answer slots; exactly one of them is the true final pose.
     */
    private int[] choices = new int[3];
    private int currentLevel = 0;
    /**
     * Half the sprite-sheet height, used as the icon cell size; these statics are set in
     * prepareRounds.
     */
    private static int iconOffsetX;
    private static int iconOffsetY;
    private static int buttonWidth;
    private static int buttonHeight;
    private static int cellSize;
    private int iconX;
    private int iconY;
    private int buttonY;
    private int baseX;
    private int targetX;
    private int hintX;
    private int hintY;
    
    private static int colorLight = 0x9AD5E4;
    private static int colorDark = 0x45637B;
    private static int colorIcon = 0xF6BA3A;

	
	/**
	 * Starts the screen's single one-shot delay; each new call replaces the pending one.
	 */
	private void scheduleDelay(long delay) {
		timerStart = 0L;
		timerStart = GameMidlet.getElapsedMillis();
		timerDelay = delay;
	}
	
	/**
	 * Stays true from the moment the delay has elapsed until scheduleDelay is called again.
	 */
	private boolean isDelayOver() {
		if (GameMidlet.getElapsedMillis() - timerStart >= timerDelay)
			return true;
		return false;
	}
	
	/**
	 * Loads the patterns and tables, then creates a 276x92 sprite sheet, which holds six 46-px
	 * cells across and two rows down.
	 */
	public final void onEnter() {
		patterns = (int[][]) Utils.loadData("/data.bin", 9246);
		iconFrameStarts = Tables.iconFrameStarts;
		cornerCounts = Tables.cornerCounts;
		rollFrameStarts = Tables.rollFrameStarts;
		
		setScoreCoefficients(0, 0, -327200, 72000000, 7, 0, 2, 0);
		loadResources();
		try {
			spriteSheet = Utils.createImage(276, 92);
			// The unsigned shift clears the sign bit, so the modulo gives a starting pose of 0-2
			// and never a negative one.
			rotationStart = (new Random().nextInt() >>> 1) % 3;
		} catch (Exception ex) {
		}
		
	  // drawIcons needs the sprite sheet created above, and buildOverlay runs prepareRounds, which
	  // reads its height.
	  drawIcons(0);
	  buildOverlay();
	  setStateCode(20);
	  maxScore = 60000;
	  score = 0;
	  maxCount = 10;
	  sampleCount = 0;
	  correctCount = 0;
	  wrongCount = 0;
	}
	
	/**
	 * Draws screen.
	 *
	 * @param graphics Graphics object used to draw the screen
	 */
	public final void clearScreen(Graphics graphics) {
		super.clearScreen(graphics);
		// State 24 is a one-time setup that hands over to state 5; the other cases draw the icon
		// and, while answering or showing the verdict, the choices.
		switch (getScreenId()) {
			default:
				break;
	
			case 7:
				setHideTimer(0);
				Utils.drawCell(graphics, iconX, iconY, currentFrame, spriteSheet, iconOffsetX, iconOffsetY);
				drawChoices(graphics);
				break;
			case 8:
				setHideTimer(0);
				// In state 8 the large icon shows the correct pose, choices[correctSlot], even
				// after a wrong answer.
				Utils.drawCell(graphics, iconX, iconY, choices[correctSlot] + iconFrameStarts[currentLevel], spriteSheet, iconOffsetX, iconOffsetY);
				drawChoices(graphics);
				drawWrongOk(graphics, hintX, hintY, answeredCorrect ? 1 : 0);
				break;
			case 5:
				// The sprite sheet is redrawn for the round's level before its start pose is
				// copied to the screen.
				drawIcons(currentLevel);
                setHideTimer(1);
                Utils.drawCell(graphics, iconX, iconY, rotationStart + iconFrameStarts[currentLevel], spriteSheet, iconOffsetX, iconOffsetY);
				break;

			case 6:
				setHideTimer(1);
				Utils.drawCell(graphics, iconX, iconY, currentFrame, spriteSheet, iconOffsetX, iconOffsetY);
				break;

			case 20:
				setHideTimer(1);
				break;

			case 24:
				// difficulty is mode minus one and is compared with speedUpLevel (1) and maxLevel
				// (2).
				difficulty = mode - 1;
				prepareRounds();
				scheduleDelay(displayDelay);
				// Centres a region half as wide as wrongOkImage on the panel; drawWrongOk draws
				// the verdict there.
				hintX = panelX + (panelWidth >> 1) - (wrongOkImage.getWidth() >> 2);
	            hintY = panelY + (panelHeight >> 1) - (wrongOkImage.getHeight() >> 1);
				setStateCode(5);
		}
	}
	
	/**
	 * Handles keypress events.
	 *
	 * @param keyCode Code of the pressed key
	 */
	public final void keyPressed(int keyCode, int aux) {
		super.keyPressed(keyCode, aux);
		
		// Only keys 1-3 (codes 49-51) answer, and only while the choices are open; code 49 selects
		// slot 0.
		if (getScreenId() == 7 && keyCode > 48 && keyCode < 52) {
			int slot = keyCode - 49;
			// The time taken is added to score for right and wrong answers alike; stopTimer
			// freezes the countdown.
			score = score + getElapsed();
			scheduleDelay(displayDelay);
			selectedSlot = slot;
			stopTimer();
			if (correctSlot == slot) {
				correctCount++;
				answeredCorrect = true;
				// Only correct answers increment sampleCount here.
				sampleCount++;
				midlet.playSfx(GameMidlet.SOUND_RIGHT, 1);
			} else {
				wrongCount++;
				midlet.playSfx(GameMidlet.SOUND_WRONG, 1);
			}
			setStateCode(8);
		}
	}
	
	/**
	 * Updates the state of the screen on each tick.
	 */
	public final void onTick() {
		super.onTick();
		// After the start-pose delay the first roll begins without incrementing stepCounter, so
		// step 0 is the first one animated.
		if (getScreenId() == 5) {
			if (isDelayOver()) {
					setStateCode(6);
					animStartTime = GameMidlet.getElapsedMillis();
					animating = true;
					// 280 / 4 = 70, so elapsed / frameStep runs from 0 to 3 during a roll.
					frameStep = animDuration / 4;
	                currentFrame = rollFrameStarts[currentLevel];
	            }
		}
		if (getScreenId() == 6) {
			if (!(isDelayOver()))
				return;
			// Once the pause after a roll ends, stepCounter moves to the next step and a new roll
			// starts.
			if (!animating) {
				animStartTime = GameMidlet.getElapsedMillis();
				stepCounter++;
				animating = true;
			}
			else {
				int levelCopy = currentLevel;
				int direction = patterns[order[roundIndex]][stepCounter];
				int level = levelCopy;
				int elapsed;
				// A roll that has run its full duration snaps to the base rolling frame and
				// commits its move.
				if ((elapsed = (int) (GameMidlet.getElapsedMillis() - animStartTime)) >= animDuration) {
					animating = false;
					currentFrame = rollFrameStarts[level];
					// The target moves two step sizes in the roll's direction, and the next roll
					// waits moveDelay ms; e.g. a level 0 roll to the right adds 28 to targetX.
					targetX = direction == 2 ? targetX + 2 * stepSizes[currentLevel]: targetX - 2 * stepSizes[currentLevel];
					iconX = targetX;
					scheduleDelay(moveDelay);
					animOffset = 0;
				} else {
					// Rolling right gives phases 0,1,2,3; rolling left, (4 - n) % 4 gives 0,3,2,1,
					// so the frames turn the other way.
					int phase = (4 - (direction == 2 ? -1 : 1) * (elapsed / frameStep)) % 4;
					animOffset = direction == 2 ? elapsed / frameStep : -(elapsed / frameStep);
					// The icon jumps one step size at frame 2 and two at frame 3, ending on the
					// new target by the last frame.
					if (Math.abs(animOffset) == 2)
	                    iconX = animOffset < 0 ? targetX - stepSizes[currentLevel] : targetX + stepSizes[currentLevel];
	                if (Math.abs(animOffset) == 3)
	                    iconX = animOffset < 0 ? targetX - 2 * stepSizes[currentLevel] : targetX + 2 * stepSizes[currentLevel];
		            currentFrame = (phase + rollFrameStarts[level]);
				}
			}
	        // stepCounter reaches the round length just after the last roll's pause, once steps 0
	        // to length-1 have all been animated; this block then works out the answer.
	        if (stepCounter == roundLengths[roundIndex]) {
	            animating = false;
				stepCounter = 0;
	            int maxIndex = cornerCounts[currentLevel] - 1;
	            int pattern = order[roundIndex];
	            // Replays the pattern on the pose index with wrap-around: a 1 steps back and any
	            // other value steps forward. With three poses, start 0 and steps 1,2,2 the pose
	            // goes 0, 2, 0, 1.
	            for (int k = 0; k < roundLengths[roundIndex]; ++k) {
	                if (patterns[pattern][k] == 1)
	                	rotationStart = rotationStart == 0 ? maxIndex : --rotationStart;
	                else
	                	rotationStart = rotationStart == maxIndex ? 0 : ++rotationStart;
	            }
	            
	            // others lists every pose except the answer, in order; with four poses and answer
	            // 1, filler skips 1 and others becomes 0,2,3.
	            int answerSlot = rotationStart;
	            int[] others = new int[cornerCounts[currentLevel] - 1];
	            for (int j = 0, filler = 0; j < others.length; ++j,++filler) {
	                if (answerSlot == filler)
	                    ++filler;
	                others[j] = filler;
	            }
	            // Two distractors are taken from the shuffled list, so every level needs at least
	            // three poses.
	            Utils.shuffle(others);
	            currentLevel = levelOfRound[roundIndex];
	            choices[0] = answerSlot;
	            choices[1] = others[0];
	            choices[2] = others[1];
	            Utils.shuffle(choices, 10);
	
	            // Finds which shuffled slot holds the answer, so keyPressed can compare the chosen
	            // slot with correctSlot.
	            for (int j = 0; j < 3; ++j) {
	                if (choices[j] == answerSlot) {
	                    correctSlot = j;
	                    break;
	                }
	            }

	            // Opens the answer window with the finalDelay countdown.
	            BrainAgeCanvas.startTimer(finalDelay);
	            setStateCode(7);
	        }
		}
		
		// Running out of time counts as a wrong answer and shows the verdict the same way a key
		// press does.
		if (isTimeUp() && getScreenId() == 7) {
            wrongCount++;
            midlet.playSfx(GameMidlet.SOUND_WRONG, 1);
            score = score + getElapsed();
            scheduleDelay(displayDelay);
            setStateCode(8);
        }
		
		if (getScreenId() == 8 && isDelayOver()) {
			// Past the last round index the game moves to state 25; otherwise the next round
			// starts from its start pose.
			if (roundIndex == roundLengths.length - 1) {
				setStateCode(25);
			} else {
	            ++roundIndex;
	            // At the speed-up difficulty, rolls get quicker from round index 7 on.
	            if (roundIndex == 7 && difficulty == speedUpLevel)
	                moveDelay >>= 1;

	            currentLevel = levelOfRound[roundIndex];
	            // The new start pose is random within the new level's pose count.
	            rotationStart = (new Random().nextInt() >>> 1) % cornerCounts[currentLevel];
	            setStateCode(5);
	            scheduleDelay(displayDelay);
	            answeredCorrect = false;
			}
            // Clears the selection highlight and puts the icon back at its starting x for the next
            // round.
            selectedSlot = -1;
            iconX = baseX;
            targetX = baseX;
		}
	}
	
	/**
	 * Draws three answer cells from left to right, 62 px apart; each shows its choice's polygon in
	 * that pose, with a numbered button below that is yellow for the selected slot and green
	 * otherwise.
	 */
	private void drawChoices(Graphics graphics) {
        int i = 0;
        int rowOffset = 0;
        if (currentLevel == 2 || currentLevel == 3)
            rowOffset = 2;

        // The row of three 62-px cells is centred in the panel and then shifted 7 px left.
        i = (panelWidth - 3 * cellSize) >> 1;

        if (spriteSheet.getHeight() / 2 > cellSize)
            rowOffset = spriteSheet.getHeight() / 2 - cellSize << 2;

        int k = 0;
        i = panelX - 7 + i;
        for (; k < 3; ++k) {
            drawRoundBox(graphics, i, buttonY, cellSize - 1, cellSize - 1, 0x83725F, 0xB6A491);
        	// Highlight index per level: triangles and pentagons map the pose through Tables,
        	// squares use 3 - pose and hexagons 5 - pose, matching the top row drawn by drawIcons.
        	switch (currentLevel) {
				default:
					break;
	            case 0:
	                drawRadarChart(graphics, 3, i + (cellSize >> 1), buttonY + (cellSize + rowOffset >> 1), 20, 180, 0, colorLight, colorDark, Tables.triangleHighlights[choices[k]], colorIcon);
	                break;
	
	            case 1:
	                drawRadarChart(graphics, 4, i + (cellSize >> 1), buttonY + (cellSize >> 1), 22, 45, 0, colorLight, colorDark, 3 - choices[k], colorIcon);
	                break;
	
	            case 2:
	                drawRadarChart(graphics, 5, i + (cellSize >> 1), buttonY + (cellSize >> 1), 17, 180, 0, colorLight, colorDark, Tables.pentagonHighlights[choices[k]], colorIcon);
	                break;
	
	            case 3:
	                drawRadarChart(graphics, 6, i + (cellSize >> 1), buttonY + (cellSize >> 1), 18, 30, 0, colorLight, colorDark, 5 - choices[k], colorIcon);
	                break;
            }

	    if (k == selectedSlot) {
	        drawRoundBox(graphics, i + (cellSize - buttonWidth >> 1), buttonY + cellSize + (buttonHeight >> 1), buttonWidth, buttonHeight, 0, 0xFFEA34);
	        GameMidlet.smallFont.drawString(graphics, Integer.toString(k + 1), i + (cellSize - buttonWidth >> 1) + (buttonWidth/2), buttonY + cellSize + (buttonHeight >> 1) + (buttonHeight/2), 3);
	    } else {
	        drawRoundBox(graphics, i + (cellSize - buttonWidth >> 1), buttonY + cellSize + (buttonHeight >> 1), buttonWidth, buttonHeight, 0, 0x98C849);
	        GameMidlet.smallFont.drawString(graphics, Integer.toString(k + 1), i + (cellSize - buttonWidth >> 1) + (buttonWidth/2), buttonY + cellSize + (buttonHeight >> 1) + (buttonHeight/2), 3);
	    }

	    i += cellSize;
        }
	}
	
	/**
	 * Compute position of task elements
	 */
	private void prepareRounds() {
		// Shuffles the pattern indices 0-19; only the first ten are used, one per round.
		order = new int[20];
		for (int k = 0; k < 20; ++k)
			order[k] = k;
	
		Utils.shuffle(order, 10);
		// The harder difficulties add one or two rolls to every round.
		if (difficulty > 0) {
	        for (int k = 0; k < roundLengths.length; ++k)
	            roundLengths[k] += difficulty;
		}
		
		// At maximum difficulty triangles are skipped (rounds 0-1 squares, 2-4 pentagons, 5-9
		// hexagons) and the pause between rolls is halved from the start.
		if (difficulty == maxLevel) {
	        for (int k = 0; k < 2; levelOfRound[k++] = 1);
	        for (int k = 2; k < 5; levelOfRound[k++] = 2);
	        for (int k = 5; k < 10; levelOfRound[k++] = 3);
	        currentLevel = levelOfRound[roundIndex];
	        moveDelay >>= 1;
        }
		
		cellSize = 62;
		iconOffsetX = iconOffsetY = spriteSheet.getHeight() >> 1;
        buttonHeight = 20;
        buttonWidth = 40;
		// spare is the panel height left after two icon halves and two button heights; the icon
		// sits a third of it below the top and the buttons two thirds. With panelHeight 300 and a
		// 92-px sheet: spare is 168, iconY is panelY+56 and buttonY is panelY+158.
		int spare = (panelHeight - iconOffsetY - iconOffsetY - buttonHeight - buttonHeight);
        iconY = panelY + spare / 3;
        buttonY = panelY + iconOffsetY + ((spare << 1) / 3);
        // Centres the 46-px icon cell; baseX keeps this spot so that each round can reset to it.
        iconX = panelX + (panelWidth >> 1) - (iconOffsetX >> 1);
        baseX = iconX;
        targetX = iconX;
        // The answer timer sits just below the icon; rowCount is the number of 22-px rows that fit
        // under it, minus two.
        timerY = iconY + iconOffsetY + 2 - 1;
		rowCount = (panelY + panelHeight - timerY) / 22 - 2;
	}
	
	/**
	 * Draws the icon set of the given level into the sprite sheet.
	 */
	private void drawIcons(int level) {
		// The sheet is cleared to panelColor first so the previous level's icons do not show
		// through. The top row then gets one still pose per corner at 46-px spacing, and the
		// bottom row gets four dark rolling frames, each rotated one step further.
		Graphics graphics = spriteSheet.getGraphics();
	    graphics.setColor(panelColor);
	    graphics.fillRect(0, 0, spriteSheet.getWidth(), spriteSheet.getHeight());
	    switch (level) {
	        case 0:
	            for (int k = 0; k < 3; ++k)
	                drawRadarChart(graphics, 3, 23 + (k << 1) * 23, 23 + Tables.triangleShiftY[0], 20, 180, 0, colorLight, colorDark, Tables.triangleHighlights[k], colorIcon);
	            for (int k = 0; k < 4; ++k)
	                drawRadarChart(graphics, 3, 23 + (k << 1) * 23 + Tables.triangleShiftX[k], 69 + Tables.triangleShiftY[k], 20, 180, -k * 30, colorDark, colorDark, 0, colorDark);
	            break;

	        case 1:
	            for (int k = 0; k < 4; ++k)
	                drawRadarChart(graphics, 4, 23 + (k << 1) * 23, 23 + Tables.squareShiftY[0], 22, 45, 0, colorLight, colorDark, 3 - k, colorIcon);
	            for (int k = 0; k < 4; ++k)
	                drawRadarChart(graphics, 4, 23 + (k << 1) * 23 + Tables.squareShiftX[k], 69 + Tables.squareShiftY[k], 22, 225, -k * 22, colorDark, colorDark, 0, colorDark);
	            break;

	        case 2:
	            for (int k = 0; k < 5; ++k)
	                drawRadarChart(graphics, 5, 23 + (k << 1) * 23, 23 + Tables.pentagonShiftY[0], 17, 180, 0, colorLight, colorDark, Tables.pentagonHighlights[k], colorIcon);
	            for (int k = 0; k < 4; ++k)
	                drawRadarChart(graphics, 5, 23 + (k << 1) * 23 + Tables.pentagonShiftX[k], 69 + Tables.pentagonShiftY[k], 17, 180, -k * 18, colorDark, colorDark, 0, colorDark);
	            break;
	
	        case 3:
	            for (int k = 0; k < 6; ++k)
	                drawRadarChart(graphics, 6, 23 + (k << 1) * 23, 23 + Tables.hexagonShiftY[0], 18, 30, 0, colorLight, colorDark, 5 - k, colorIcon);
	
	            for (int k = 0; k < 4; ++k)
	                drawRadarChart(graphics, 6, 23 + (k << 1) * 23 + Tables.hexagonShiftX[k], 69 + Tables.hexagonShiftY[k], 18, 30, -k * 15, colorDark, colorDark, 0, colorDark);
	            break;
	    }
	}
	
	/**
	 * Build overlay image - put task elements on it
	 */
	public final void buildOverlay() {
		// Works out the layout through prepareRounds, then paints the static background: a dark
		// triangle at the icon spot and three sample triangle cells with numbered buttons.
		super.buildOverlay();
		Graphics g = null;
		prepareRounds();
		g = overlayImage.getGraphics();
		drawRadarChart(g, 3, iconX + (iconOffsetX >> 1), iconY + (iconOffsetY >> 1), 20, 180, 0, colorDark, colorDark, 0, colorDark);
		
		if (spriteSheet.getHeight() / 2 > cellSize)
			spriteSheet.getHeight();

        int i = (panelWidth - 3 * cellSize) >> 1;
        
        int k = 0;
        i = panelX - 7 + i;
        for (; k < 3; ++k) {
            drawRoundBox(g, i, buttonY, cellSize - 1, cellSize - 1, 0x83725F, 0xB6A491);
	        drawRadarChart(g, 3, i + (cellSize >> 1), buttonY + (cellSize >> 1), 20, 180, 0, colorLight, colorDark, Tables.triangleHighlights[k], colorIcon);

	        if (k == selectedSlot) {
	            drawRoundBox(g, i + (cellSize - buttonWidth >> 1), buttonY + cellSize + (buttonHeight >> 1), buttonWidth, buttonHeight, 0, 0xFFEA34);
	            GameMidlet.smallFont.drawString(g, Integer.toString(k + 1), i + (cellSize - buttonWidth >> 1) + (buttonWidth/2), buttonY + cellSize + (buttonHeight >> 1) + (buttonHeight/2), 3);
	        } else {
	            drawRoundBox(g, i + (cellSize - buttonWidth >> 1), buttonY + cellSize + (buttonHeight >> 1), buttonWidth, buttonHeight, 0, 0x98C849);
	            GameMidlet.smallFont.drawString(g, Integer.toString(k + 1), i + (cellSize - buttonWidth >> 1) + (buttonWidth/2), buttonY + cellSize + (buttonHeight >> 1) + (buttonHeight/2), 3);
	        }

	    i += cellSize;
        }

	}

}
