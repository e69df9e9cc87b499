/*
 * Runs a ten-round digit game in which each round shuffles eight digits, shows the first three to
 * five as picture tiles, and has the player key them in order against a six-second timer. onEnter
 * loads the tile and font sheets and draws the first board through buildOverlay. onTick then
 * drives the states: state 24 prepares a round, state 1 waits for keys, and state 3 shows the
 * result badge until the pause set by scheduleDelay ends. Both keyPressed and the timeout branch
 * end a round by adding the base class's elapsed value to score. The number of finished rounds
 * sets the tile count and sprite row.
 */
package unnamed;

import com.norlania.framework.GameMidlet;
import com.norlania.framework.Utils;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DigitMemoryScreen extends BrainAgeCanvas {

	/**
	 * With delayLength, records the pause started by scheduleDelay; state 3 in onTick waits until
	 * delayLength milliseconds have passed since delayStart.
	 */
	private long delayStart;

	private long delayLength;

	private int unusedValue;

	/**
	 * Shuffled digits shown on the tiles.
	 */
	private int[] sequence = new int[8];

	private int[] slots = new int[5];

	/**
	 * Digits entered by the player, or the solution after a mistake.
	 */
	private int[] enteredDigits = new int[5];

	/**
	 * Tiles in the current round, 3 to 5, and so also the number of digits the player must type.
	 */
	private int totalTiles;

	private int unusedIndex;

	/**
	 * Y offset of the lower half of the sprite sheet, set to spriteHeight in onEnter before the
	 * first board is built.
	 */
	private int mirroredRowY;

	/**
	 * Initialised while mirroredRowY is still 0; prepareRound sets it again before any tile is
	 * drawn.
	 */
	private int spriteRowY = mirroredRowY; // Source row in the sprite sheet

	/**
	 * Digits the tiles are drawn from; 6 and 9 are not in the pool, so no round shows them.
	 */
	private int[] digitPool = {
	    0, 1, 2, 3, 4, 5, 7, 8
	};

	private int percentCorrect = 0;

	private int correctCount = 0;

	/**
	 * Position in sequence that the next key is checked against; after a mistake it is moved to
	 * the last tile so paintBoard draws every slot.
	 */
	private int tileIndex;

	/**
	 * How many entries of enteredDigits are drawn in the answer slots.
	 */
	private int resultCount = 0;

	private int resultX;

	private int resultY;

	private int cellGap;

	private Image digitSprites;

	private Image digitFont;

	private int spriteHeight;

	private int spriteWidth;

	private int fontHeight;

	private int fontWidth;

	private int cellSize;

	private int feedbackState = 0;

	private int boxSize;

	private int unusedOffset;

	private void scheduleDelay(long delayMillis) {
		delayStart = GameMidlet.getElapsedMillis();
		delayLength = delayMillis;
	}

	private int topOffset = 0;

	@Override
	public final void onExit() {
		// Drops both images and asks for a garbage collection.
		super.onExit();
		digitSprites = null;
		digitFont = null;
		System.gc();
	}

	@Override
	public final void onEnter() {
		setScoreCoefficients(-20, 1100, -115000, 80000000, 10, 0, 2, 2);
		mode = 1;
		loadResources();

		try {
			digitSprites = Utils.loadImage("/mirrored.png");
			digitFont = Utils.loadImage("/digitsmedium.png");
		} catch (IOException e) { }

		// Each frame is half the sheet's height because the sheet holds two rows of digit
		// pictures; prepareRound chooses which row is drawn.
		spriteHeight = digitSprites.getHeight() / 2;
		spriteWidth = digitSprites.getWidth() / 10; // 10 DIGITS
		fontHeight = digitFont.getHeight();
		fontWidth = digitFont.getWidth() / 12; // 12 glyphs

		cellSize = 64;
		cellGap = 4;
		// Must be set before buildOverlay, because prepareRound copies it into spriteRowY for the
		// first board.
		mirroredRowY = spriteHeight;
		buildOverlay();
		setStateCode(20);

		sampleCount = 0;
		maxCount = 10;
		maxScore = 60000;
		score = 0;

		// Centres a glyph vertically in a 32-pixel answer box (cellSize / 2); for example, a
		// 20-pixel font gives an offset of 6.
		topOffset = (32 - fontHeight) / 2;
	}

	/**
	 * Moves the panel down, builds a new board and draws it onto the overlay.
	 */
	@Override
	public final void buildOverlay() {
		panelY += 8;
		super.buildOverlay();
		prepareRound();
		paintBoard(overlayImage.getGraphics());
	}

	/**
	 * Builds the game board Randomises values for the game board
	 */
	private void prepareRound() {
		if (mode == 2) {
			totalTiles = 4;
		} else {
			totalTiles = 3;
		}

		// correctCount rises once per finished round, right or wrong, so this is ten percent per
		// round: after 7 rounds the board has five tiles from the top sprite row, after 5 or 6
		// rounds four tiles, otherwise three (four in mode 2).
		percentCorrect = (correctCount * 100) / 10;

		spriteRowY = mirroredRowY;

		if (percentCorrect >= 70) {
			spriteRowY = 0;
			totalTiles = 5;
		} else if (percentCorrect >= 50) {
			spriteRowY = mirroredRowY;
			totalTiles = 4;
		}

		tileIndex = 0;

		for (int i = 0; i < 8; i++) {
			sequence[i] = digitPool[i];
		}

		Random r = new Random();

		for (int i = 0; i < 8; i++) {
			// The unsigned shift clears the sign bit, so the modulo always gives 0 to 7; swapping
			// each position with a random one keeps the eight distinct pool digits, only
			// reordered.
			int j = (r.nextInt() >>> 1) % 8;
			int k = sequence[j];
			sequence[j] = sequence[i];
			sequence[i] = k;
		}

		for (int i = 0; i < totalTiles; i++) {
			slots[i] = -1;
		}
	}

	/**
	 * Draws the tiles, the answer slots and the entered digits.
	 * @param g target graphics
	 */
	private void paintBoard(Graphics g) {
		// Draws/redraws the game screen
		int lX;
		int lY;
		int index;
		int arrowIndex;
		// Centres the block vertically over three cell heights, or four when a second tile row and
		// second answer row are needed.
		lY = panelY + ((panelHeight - (3 * cellSize)) >> 1);

		if (totalTiles > 3) {
			lY = panelY + ((panelHeight - (4 * cellSize)) >> 1);
		}

		// The first row always holds three tiles, centred and shifted 11 pixels left; each picture
		// is inset a quarter cell, and its source x is digit times spriteWidth.
		lX = (panelX - 11) + ((panelWidth - (3 * cellSize)) >> 1);
		index = 0;
		while (index < 3) {
			drawRoundBox(g, lX, lY, cellSize, cellSize, 0x9D989D, 0xF7F0E4);
			// Draw the tile's sprite
			Utils.drawRegion(g, lX + (cellSize / (2 << 1)), lY + ((cellSize - spriteHeight) / 2), sequence[index] * spriteWidth, spriteRowY, spriteWidth, spriteHeight, digitSprites);
			lX += cellSize;
			index++;
		}

		if (totalTiles > 3) {
			// The remaining one or two tiles go on a second row, centred as a two-cell block.
			lX = (panelX - 11) + ((panelWidth - (2 * cellSize)) >> 1);
			index = 0;
			while (index < totalTiles - 3) {
				// Second row of tiles
				drawRoundBox(g, lX, lY + cellSize, cellSize, cellSize, 0x9D989D, 0xF7F0E4);
				Utils.drawRegion(g, lX + (cellSize / (2 << 1)), lY + cellSize + ((cellSize - spriteHeight) / 2), sequence[index + 3] * spriteWidth, spriteRowY, spriteWidth, spriteHeight, digitSprites);
				index++;
				lX += cellSize;
			}
		}

		// Underlines of the first row of answer slots
		lX = (panelX - 11) + ((panelWidth - (3 * cellSize)) >> 1) + (cellSize / (2 << 1));
		// Answer slots begin one eighth of a cell below the last tile row.
		int arrY = lY + (cellSize * ((totalTiles > 3) ? 2 : 1)) + (cellSize >> 3);

		index = 0;
		while (index < 3) {
			drawRoundBox(g, lX, arrY + (cellSize / 2) + cellGap, cellSize / 2, cellGap, 0x9D989D, 0x9D989D);
			index++;
			lX += cellSize;
		}

		// First row of answer slots and entered digits
		lX = (panelX - 11) + ((panelWidth - (3 * cellSize)) >> 1) + (cellSize / (2 << 1));
		int slot = 0;

		// Only slots up to the current one are drawn: with tileIndex 1, slots 0 and 1 appear; once
		// tileIndex passes 2, all three first-row slots show.
		while (slot < ((tileIndex > 2) ? 3 : tileIndex + 1)) {
			// The slot being typed into gets the highlighted box and underline.
			if ((slot == tileIndex) && (tileIndex <= 2)) {
				drawRoundBox(g, lX, arrY, cellSize / 2, cellSize / 2, 0xFFAD39, 0xFFEE71);
				drawFilledRect(g, lX, arrY + (cellSize / 2) + cellGap, cellSize / 2, cellGap, 0xFFAD39, 0xFFAD39);
			} else {
				Utils.drawRegion(g, lX, arrY + cellSize, fontHeight + ((slot == tileIndex) ? 12 : 11) * fontWidth, (fontHeight << 1), fontWidth, fontHeight, digitFont);
			}

			// Digits typed so far, or the solution after a mistake, are drawn over their slots.
			if (slot < resultCount) {
				Utils.drawRegion(g, lX + (cellSize / (2 << 2)), arrY + topOffset, enteredDigits[slot] * fontWidth, 0, fontWidth, fontHeight, digitFont);
			}
			slot++;
			lX += cellSize;
		}

		// Underlines of the second row of answer slots
		lX = (panelX - 11) + ((panelWidth - (cellSize)) >> 1);
		int lowerY = arrY + (cellSize / 2) + (cellSize >> 2) + 1;

		if (totalTiles > 3) {
			slot = 0;
			while (slot < totalTiles - 3) {
				drawFilledRect(g, lX - (cellSize / (2 << 1)), lowerY + cellSize / 2, cellSize / 2, cellGap, 0x9D989D, 0x9D989D);
				slot++;
				lX += cellSize;
			}
		}

		// Slots 3 and 4 use the second answer row, and arrowIndex counts from slot 3, so
		// arrowIndex equal to tileIndex - 3 is the current slot; with tileIndex 4 the loop draws
		// slots 3 and 4 and highlights slot 4.
		lX = (panelX - 11) + ((panelWidth - (2 * cellSize)) >> 1) + cellSize;
		arrowIndex = 0;
		if (totalTiles < 4) {
			return;
		}

		while (arrowIndex < tileIndex - 2) {
			if (arrowIndex != tileIndex - 3) {
				Utils.drawRegion(g, lX - cellSize + (cellSize / (2 << 1)), lowerY + topOffset, fontHeight + ((arrowIndex == tileIndex) ? 12 : 11) * fontWidth, (fontHeight << 1), fontWidth, fontHeight, digitFont);
			} else {
				drawRoundBox(g, lX - cellSize + (cellSize / (2 << 1)), lowerY - cellGap, cellSize / 2, cellSize / 2, 0xFFAD39, 0xFFEE71);
				drawFilledRect(g, lX - cellSize + (cellSize / (2 << 1)), lowerY + (cellSize / 2), cellSize / 2, cellGap, 0xFFAD39, 0xFFAD39);
			}

			if (arrowIndex + 3 < resultCount) {
				Utils.drawRegion(g, lX - cellSize + (cellSize / (2 << 1)) + (cellSize / (2 << 2)), lowerY, enteredDigits[arrowIndex + 3] * fontWidth, 0, fontWidth, fontHeight, digitFont);
			}
			arrowIndex++;
			lX += cellSize;
		}
	}

	@Override
	public final void clearScreen(Graphics g) {
		super.clearScreen(g);
		// States 1 and 24 redraw the board each frame; state 3 also draws the badge chosen by
		// feedbackState.
		switch (getScreenId()) {
			case 1:
				setHideTimer(0);
				paintBoard(g);
				break;

			case 24:
				setHideTimer(0);
				paintBoard(g);
				break;

			case 3:
				setHideTimer(0);
				paintBoard(g);
				drawWrongOk(g, resultX, resultY, feedbackState);
				break;

		}
	}

	@Override
	public final void onTick() {
		super.onTick();
		switch (getScreenId()) {
			case 1:
				// A timeout counts as a wrong answer and starts the one-second result pause.
				if (isTimeUp()) { // Time ran out state
					score += getElapsed();
					setStateCode(3);
					feedbackState = 0;
					midlet.playSfx(GameMidlet.SOUND_WRONG, 1);
					scheduleDelay(1000);
				}
				break;
			// State 2 switches to state 1 and then falls through into the delay check of state 3.
			case 2:
				setStateCode(1);
			case 3:
				// Wait for the feedback delay, then go on to the next round
				if (GameMidlet.getElapsedMillis() - delayStart >= delayLength) {
					// Counts every finished round; the tenth one ends the game with state 25
					// instead of starting a new round.
					correctCount++;
					if (correctCount == 10) {
						setStateCode(25); // All rounds played
						return;
					}
					setStateCode(24);
				}
				break;
			case 24:
				// Start a new round
				prepareRound();
				// Clears the input, starts a six-second timer and places the badge from the panel
				// and badge image sizes.
				tileIndex = 0;
				resultCount = 0;
				startTimer(6000);
				setStateCode(1);

				resultX = panelX + ((panelWidth >> 1) - (wrongOkImage.getWidth() >> 2));
				resultY = panelY + ((panelHeight >> 1) - (wrongOkImage.getHeight() >> 1));
		}
	}

	@Override
	public final void keyPressed(int keyCode, int keyState) {
		super.keyPressed(keyCode, keyState);

		// Only state 1 takes input, and only key codes 48 to 57, the characters '0' to '9'.
		switch (getScreenId()) {
			case 1:
				// Waiting for digit input

				if (keyCode < 48 || keyCode > 57) {
					return;
				}

				// The digit is stored before it is checked, so it appears in its slot whether
				// right or wrong.
				enteredDigits[resultCount] = keyCode - 48;
				resultCount++;

				// A correct key on the last tile wins the round; feedbackState takes startMode
				// from the base class and selects the badge drawWrongOk shows.
				if (tileIndex == totalTiles - 1 && sequence[tileIndex] == keyCode - 48) {
					stopTimer();
					feedbackState = startMode;
					sampleCount++;
					midlet.playSfx(GameMidlet.SOUND_RIGHT, 1);
					score += getElapsed();
					scheduleDelay(1000);
					setStateCode(3);
					return;
				} else if (sequence[tileIndex] != keyCode - 48) {
					// Any wrong key ends the round at once: the solution is copied into
					// enteredDigits, and resultCount and tileIndex are set so paintBoard fills
					// every slot with it.
					stopTimer();
					resultCount = totalTiles;
					tileIndex = totalTiles - 1;

					for (int i = 0; i < totalTiles; i++) {
						enteredDigits[i] = sequence[i];
					}
					score += getElapsed();
					feedbackState = 0;
					midlet.playSfx(GameMidlet.SOUND_WRONG, 1);
					scheduleDelay(1000);
					setStateCode(3);
					return;
				}
				// A correct key on an earlier tile moves on to the next tile, and the timer keeps
				// running.
				tileIndex++;
				break;
		}
	}
}
