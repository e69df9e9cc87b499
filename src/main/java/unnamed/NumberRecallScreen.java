/*
 * Runs a ten-round light-sequence recall game: a grid of bulbs laid out like a phone keypad
 * flashes a random sequence, and the player repeats it on the keys within 6000 ms. onTick moves
 * through state 1 (grid size), state 2 (sequence length, speed and content), states 3-5 (one bulb
 * per delay), state 6 (input) and state 7 (verdict), and ends in state 25 after maxRounds.
 * keyPressed checks each key against the sequence during state 6. Difficulty rises with the share
 * of rounds played so far and is eased when selectedLevel equals minLevel. digitsShown holds the
 * lit bulbs that drawBulbs renders, and one one-shot delay paces states 3, 5 and 7.
 */
package unnamed;

import com.norlania.framework.GameMidlet;
import com.norlania.framework.Utils;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NumberRecallScreen extends BrainAgeCanvas 
{
	// task elements
	private long timerStart;
	private long timerDelay;
	private boolean showLabels = false;
	private int lastScore;
	private int minLevel = 1;
	private int selectedLevel = 0;
	private int percent = 0;
	/**
	 * Counts rounds played, whatever their outcome; it drives percent and the end-of-game check.
	 */
	private int totalSolved = 0;
	private int maxRounds = 10;
	/**
	 * Flash interval in 30 ms units.
	 */
	private int gapTime = 0;
	private int digitCount = 0;
	/**
	 * Number of bulbs: bulbs 0-8 stand for keys 1-9, and bulbs 9-11 for *, 0 and #.
	 */
	private int sequenceCapacity = 12;
	private int currentLength;
	private int maxSlots = 12;
	/**
	 * Bulb indices to flash; each round fills all slots, but only the first digitCount are shown
	 * and checked.
	 */
	private int[] sequence = new int[maxSlots];
	private int[] order = new int[maxSlots];
	/**
	 * A nonzero entry marks a lit bulb.
	 */
	private int[] digitsShown = new int[maxSlots];
	private int showIndex = 0;
	private int rowGap;
	/**
	 * Number of bulb rows drawn, 3 or 4; with 4 the bottom row for *, 0 and # is added.
	 */
	private int columnCount;
	private Image digitSheet;
	private Image bulbSheet;
	private int lastDigit = 0;
	private int rowsOffset;
	private int inputCount = 0;
	private boolean wasCorrect;
	
	/**
	 * Starts the one-shot delay; each call replaces the pending one.
	 */
	private void scheduleDelay(long delay) {
		timerStart = 0L;
		timerStart = GameMidlet.getElapsedMillis();
		timerDelay = delay;
	}
	
	/**
	 * Drops the image sheets so they can be collected, then asks for a collection.
	 */
	public final void onExit() {
		super.onExit();
		digitSheet = null;
		bulbSheet = null;
		System.gc();
	}
	
	private boolean isDelayOver() {
		if (GameMidlet.getElapsedMillis() - timerStart >= timerDelay)
			return true;
		return false;
	}
	
	
	/**
	 * Image load failures leave the sheets null; maxCount follows maxRounds.
	 */
	public final void onEnter() {
		setScoreCoefficients(0, 0, -367700, 77000000, 14, 1, 0, 2);
		try {
			digitSheet = Utils.loadImage("/digitsmedium.png");
			bulbSheet = Utils.loadImage("/bulbs.png");
		} catch (IOException ex) {
		}
		loadResources();

		buildOverlay();

		maxScore = 60000;
		maxCount = maxRounds;
		sampleCount = 0;
		score = 0;

		rowGap = 4;
		columnCount = 3;

		setHideTimer(1);
		setStateCode(20);
	}
	
	/**
	 * Draws screen.
	 *
	 * @param graphics Graphics object used to draw the screen
	 */
	public final void clearScreen(Graphics graphics) {
		super.clearScreen(graphics);
		// States 1-6 draw only the bulb grid, state 7 adds the verdict centred on the panel, and
		// state 24 hands over to state 1.
		switch (getScreenId()) {
			default:
				return;

			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				drawBulbs(graphics, columnCount);
				return;

			case 7:
				drawBulbs(graphics, columnCount);
				drawWrongOk(graphics, panelX + (panelWidth >> 1) - (wrongOkImage.getWidth() >> 2), panelY + (panelHeight >> 1) - (wrongOkImage.getHeight() >> 1), wasCorrect ? 1 : 0);
				break;

			case 24:
				setStateCode(1);
		}
	}
	
	public final void keyPressed(int keyCode, int aux) {
		super.keyPressed(keyCode, aux);
		// Presses beyond the expected count are ignored. With four rows, *, # and 0-9 are
		// accepted; with three rows only 1-9 are.
		if (getScreenId() == 6) {
		    if(inputCount>digitCount) return;
			if (columnCount == 4) {
	            if(keyCode!=42 && keyCode!=35 && (keyCode<48 || keyCode>57))
	                return;
	        } else 
	        	if(keyCode<49 || keyCode>57) return;
			
			// Each press lights only the bulb that was pressed.
			for (int i = 0; i < sequenceCapacity; digitsShown[i++] = 0);
			// '*', '0' and '#' map to the bottom row of bulbs
			if (keyCode == 42)
	        {
	            lastDigit = 9;
	        } else
	        if (keyCode == 48)
	        {
	            lastDigit = 10;
	        } else
	        if (keyCode == 35)
	        {
	            lastDigit = 11;
	        } else
	        {
	            // Keys 1-9 (codes 49-57) map to bulbs 0-8.
	            lastDigit = keyCode - 49;
	        }
			digitsShown[lastDigit] = 1;
			// The first mismatch ends the round as wrong at once; the elapsed time is still added
			// to score.
			if(lastDigit!=sequence[inputCount]) {
				wasCorrect=false;
	            score = score + getElapsed();
	            stopTimer();
	            midlet.playSfx(GameMidlet.SOUND_WRONG, 1);
	            setStateCode(7);
	            scheduleDelay(2000L);
	            inputCount = 0;
	            return;
	        }
			inputCount++;
			// Every one of the digitCount keys matched, so the round is correct.
			if (getScreenId() == 6 && inputCount == digitCount) {
					wasCorrect = true;
					sampleCount++;
	            score = score + getElapsed();
	            stopTimer();
	            midlet.playSfx(GameMidlet.SOUND_RIGHT, 1);
	            setStateCode(7);
	            scheduleDelay(2000L);
	            inputCount = 0;
	        }
		}
	}
	
	/**
	 * Updates the state of the screen on each tick.
	 */
	public final void onTick() {
		super.onTick();
		switch (getScreenId()) {
			case 4:
				// Arms the flash interval, e.g. 10 * 30 = 300 ms, which state 5 then waits out.
				scheduleDelay(gapTime * 30L);
				setStateCode(5);
				break;
	
			case 1:
				setHideTimer(1);
				int j = 0;
		        for (; j < sequenceCapacity; digitsShown[j++] = 0);
		        
		        // The grid has four rows once half the rounds are played, or at minLevel.
		        if(percent >= 50 || selectedLevel == minLevel)
	                columnCount = 4;
	            else
	                columnCount = 3;
	            setStateCode(2);
	            break;
			
			case 2:
	            // After 6 of 10 rounds, percent is 60, which gives 5 digits (6 at minLevel) and a
	            // 240 ms interval.
	            percent = totalSolved * 100 / maxRounds;
	            gapTime = 10;
	            // Both branches subtract 2, so the interval is 300 ms below 50% and 240 ms from
	            // 50% on.
	            if(percent >= 70)
	                gapTime -= 2;
	            else
	            	if(percent >= 50)
	            		gapTime -= 2;
	            if(percent >= 60)
	            	digitCount = selectedLevel != minLevel ? 5 : 6;
	            else
	            	if(percent >= 30)
	            		digitCount = selectedLevel != minLevel ? 4 : 5;
	            	else
	            		digitCount = selectedLevel != minLevel ? 3 : 4;
	            // currentLength limits which bulbs can appear: 12 allows the bottom row, and 9
	            // keeps to bulbs 0-8 to match a three-row grid.
	            if(percent >= 50)
	            {
	                currentLength = sequenceCapacity;
	                columnCount = 4;
	            } else
	            	currentLength = selectedLevel == minLevel ? sequenceCapacity : sequenceCapacity - 3;

	            for(j = 0; j < maxSlots; ++j)
	                order[j] = j;

	            Random random = new Random();
	            // For each slot the first currentLength entries are shuffled eight times and the
	            // front one is taken; if it equals the previous bulb, the second entry is used
	            // instead. Bulbs stay lit until the next flash, so a repeated bulb would look like
	            // a single long flash.
	            for(j = 0; j < maxSlots; ++j)
	            {
	                for(int i1 = 0; i1 < 8; ++i1)
	                    for(int k1 = 0; k1 < currentLength; ++k1)
	                    {
	                        int l1 = (random.nextInt() >>> 1) % currentLength;
	                        int j2 = order[l1];
	                        order[l1] = order[k1];
	                        order[k1] = j2;
	                    }

	                if(j != 0 && sequence[j - 1] == order[0])
	                    sequence[j] = order[1];
	                else
	                	sequence[j] = order[0];
	            }

	            for(j = 0; j < sequenceCapacity; digitsShown[j++] = 0);
	            showLabels = false;
	            showIndex = 0;
	            setStateCode(3);
	            scheduleDelay(50L);
	            break;

			case 3:
				if (isDelayOver())
					setStateCode(4);
				break;
			
			case 5:
	            // Each expiry lights only the next bulb; at expiry digitCount+1 the grid is
	            // cleared in the same tick, after the last of the digitCount bulbs has been lit
	            // for one interval.
	            if(isDelayOver())
	            {
	                for(j = 0; j < sequenceCapacity; digitsShown[j++] = 0);
	                digitsShown[sequence[showIndex]] = 1;
	                ++showIndex;
	                setStateCode(4);
	                if(showIndex == digitCount + 1)
	                {
	                	for(j = 0; j < sequenceCapacity; digitsShown[j++] = 0);
	                	showIndex = 0;
	                	setStateCode(6);
	                	showLabels = true;
	                	// Input gets 6000 ms, and totalSolved counts this round as played.
	                	BrainAgeCanvas.startTimer(6000);
	                	++totalSolved;
	                }
	            }
	            break;
	            
			case 6:
				setHideTimer(0);
				// Running out of time counts as a wrong round.
				if(isTimeUp()) {
                    scheduleDelay(2000L);
                    wasCorrect = false;
                    score = score + getElapsed();
                    midlet.playSfx(GameMidlet.SOUND_WRONG, 1);
                    setStateCode(7);
                    inputCount = 0;
                }
                break;
	
			case 7:
				if(isDelayOver()) {
					// After the 2000 ms verdict the game ends once maxRounds rounds are played;
					// otherwise the next round starts at state 1.
					if(totalSolved == maxRounds) {
						setStateCode(25);
						return;
					}
                    setStateCode(1);
				}
				break;
			case 24:
				selectedLevel = mode - 1;

		}
	}
	
	/**
	 * Draws rows x 3 bulbs, using the left half of bulbSheet for a lit bulb and the right half
	 * otherwise. Four equal horizontal gaps frame the three columns, and the block is centred
	 * vertically. Labels come from digitSheet's 12 glyphs.
	 */
	private void drawBulbs(Graphics graphics, int rows) {
        int height = digitSheet.getHeight();
        int digitWidth = digitSheet.getWidth() / 12;
        int bulbHeight = bulbSheet.getHeight();
        int bulbWidth = bulbSheet.getWidth() >> 1;
        int availW = panelWidth - 22;
        int idx = 0;
        int gapX = availW - bulbWidth * 3 >> 2;
        int startY = panelHeight - rows * bulbHeight - (rows - 1) * rowGap >> 1;
        for(int row = 0, y = (panelY + startY) + 1; row < rows; row++) {
            for(int col = 0, x = panelX + gapX; col < 3; col++) {
                	idx = row * 3 + col;
	                Utils.drawRegion(graphics, x, y, digitsShown[idx] != 0 ? 0 : bulbWidth, 0, bulbWidth, bulbHeight, bulbSheet);
	                int offset = 0;
	                if(showLabels) {
	                	// For bulbs 0-8 (glyph idx+1) and bulb 10 (key 0, glyph 0) the glyph index
	                	// equals the key digit; bulb 9 (*) uses glyph 11 and bulb 11 (#) uses
	                	// glyph 10.
	                	if(idx < 9)
	                		offset = digitWidth * (idx + 1);
	                	else {
	                		switch(idx) {
	                		case 9:
	                			offset = digitWidth * 11;
	                			break;

	                		case 10:
	                			offset = 0;
	                			break;

	                		case 11:
	                			offset = digitWidth * 10;
	                			break;
	                			}
	                	}
	                	Utils.drawRegion(graphics, x + (bulbWidth - digitWidth >> 1), (y + (bulbHeight - height >> 1)) - (height >> 2) - 1, offset, 0, digitWidth, height, digitSheet);
	                }
                x += gapX + bulbWidth;
            }
            y += bulbHeight + rowGap;
        }
	}
	
	/**
	 * Paints a three-row sample grid into the overlay with bulb 5 lit and labels on, then clears
	 * both so that play starts with a dark grid.
	 */
	public final void buildOverlay() {
		super.buildOverlay();
		
		digitsShown[5] = 1;
		showLabels = true;
		panelWidth -= 22;
		drawBulbs(overlayImage.getGraphics(), 3);
		digitsShown[5] = 0;
		showLabels = false;

	}
}
