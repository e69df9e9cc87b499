/*
 * Runs a ten-round cross puzzle: a horizontal and a vertical equation share one hidden cell, some
 * puzzles add a third row, and the player types the single digit for the answer box within ten
 * seconds. Puzzles come from a table indexed [puzzle][row][field]; rows 0 to 2 hold number,
 * operator code, number, and row 3 holds a flag word. onTick walks a shuffled order, accepting a
 * puzzle only when its flags hold every bit chosen by chooseDifficulty. computePuzzle then fills
 * the row arrays and the answer used by drawPuzzle and keyPressed.
 */
package unnamed;

import com.norlania.framework.GameMidlet;
import com.norlania.framework.Utils;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OperatorPuzzleScreen extends BrainAgeCanvas {
	/**
	 * Time the result badge appeared; state 3 waits 2000 ms from it.
	 */
	private long feedbackStart;
	/**
	 * Permutation of puzzle indices 0 to 209, walked by orderIndex with wrap-around.
	 */
	private int[] puzzleOrder = new int[210];
	private int feedbackState = 0;
	/**
	 * Digit the player must press, as returned by computePuzzle.
	 */
	private int expectedAnswer;
	private int percentCorrect;
	private int orderIndex = 0;
	private int puzzleIndex = 0;
	private int unusedValue;
	/**
	 * Mask of bits that a puzzle's flag word must all contain to be chosen; chooseDifficulty only
	 * sets bits, so it is cleared before each new pick.
	 */
	private int difficultyFlags = 16;
	/**
	 * Hidden values: [0] is the shared cell, [1] the column result, [2] the third-row result.
	 */
	private int[] partialResults = new int[3];
	/**
	 * Entries 0 to 2 hold a digit or a negative cell code, and entry 3 holds the operator code; in
	 * the column and third row, -2 marks a hidden box and -3 the answer box.
	 */
	private int[] row1Values = new int[4];
	private int[] row2Values = new int[4];
	private int[] row3Values = new int[4];
	private int boardX;
	private int boardY;
	private static int[][][] puzzleTable = null;
	private int roundCount = 0;
	private int resultX;
	private int resultY;
	private static int operatorHeight;
	private static int operatorWidth;
	private static int digitHeight;
	private static int digitWidth;
	private Image operatorImage;
	private Image digitImage;
	private int[][][] layoutGrid;

	private int cellSize; // Tile size for the match boxes

	private int cellOverflow; // Height of the answer underline

	private static int boardOffset = 0;

	private static int rowSpacing = 0;

	private static int digitOffsetY = 0;

	@Override
	public final void onExit() {
		super.onExit();
		puzzleTable = null;
		operatorImage = null;
		digitImage = null;
		System.gc();
	}

	@Override
	public final void onEnter() {
		// The table is static, so it lives until onExit clears it.
		puzzleTable = (int[][][]) Utils.loadData("/data.bin", 0);
		setScoreCoefficients(-50, 7300, -392700, 80000000, 0, 2, 0, 0);
		mode = 1;

		loadResources();

		try {
			operatorImage = Utils.loadImage("/operators.png");
			digitImage = Utils.loadImage("/digitsmedium.png");
		} catch (IOException e) { }

		operatorWidth = operatorImage.getWidth() / 10;
		operatorHeight = operatorImage.getHeight();

		digitWidth = digitImage.getWidth() / 12;
		digitHeight = digitImage.getHeight();

		cellSize = 32;
		rowSpacing = 40;
		// Shift binds more loosely than minus, so this is (40 - 32) >> 1 = 4 pixels.
		cellOverflow = rowSpacing - cellSize >> 1;
		// Centres a digit vertically in a 32-pixel cell.
		digitOffsetY = (cellSize - digitImage.getHeight()) / 2;
		boardOffset = (rowSpacing - cellSize) / 2;

		// Source offsets of the operator glyphs, for horizontal [0] and vertical [1] layout
		layoutGrid = new int[][][] {
		    {
		        {
		            0, 0
		        },
		        {
		            operatorWidth, 0
		        },
		        {
		            operatorWidth << 1, 0
		        },
		        {
		            operatorWidth * 3, 0
		        },
		        {
		            operatorWidth * 6, 0
		        }
		    },
		    {
		        {
		            0, 0
		        },
		        {
		            operatorWidth * 7, 0
		        },
		        {
		            operatorWidth << 1, 0
		        },
		        {
		            operatorWidth << 3, 0
		        },
		        {
		            operatorWidth * 9, 0
		        }
		    }
		};

		// Build the overlay with the first puzzle
		buildOverlay();

		roundCount = 0;
		sampleCount = 0;
		maxCount = 10;
		maxScore = 100000;
		score = 0;

		setHideTimer(1);
		setStateCode(20);
	}

	public OperatorPuzzleScreen() {
		int[] offsetsA = {
		    0, 3 * operatorWidth, 6 * operatorWidth
		};

		int[] offsetsB = {
		    0, 2 * operatorWidth, 5 * operatorWidth
		};

		int[] offsetsC = {
		    2 * operatorWidth, 5 * operatorWidth
		};
	}

	/**
	 * Shuffles the puzzle order and draws the first puzzle onto the overlay.
	 */
	@Override
	public final void buildOverlay() {
		super.buildOverlay();
		puzzleIndex = 0;

		// Starts from the identity order 0 to 209 before shuffling.
		for (int i = 0; i < 210; i++) {
			puzzleOrder[i] = i;
		}

		Utils.shuffle(puzzleOrder, 3);
		chooseDifficulty();
		// The overlay shows puzzle 0 itself, not puzzleOrder[0], with its hidden values not drawn.
		computePuzzle(puzzleIndex);
		// Since shift binds more loosely than minus, boardX is panelX + ((panelWidth - 128) >> 1),
		// centring four cells, and boardY centres five cell heights, 160 pixels.
		int bx = boardX = panelX + (panelWidth - cellSize * 3 - (cellSize) >> 1);
		int by = boardY = panelY + (panelHeight - (cellSize << 1 << 1) - (cellSize) >> 1);
		drawPuzzle(overlayImage.getGraphics(), bx, by, false);
	}

	/**
	 * Draws the puzzle rows with their operators.
	 * @param g target graphics
	 * @param boardX left edge of the board
	 * @param boardY top edge of the board
	 * @param draw whether the hidden values are shown
	 */
	private void drawPuzzle(Graphics g, int boardX, int boardY, boolean draw) {
		int rowIndex;
		int cellX;
		int cellY;
		int colIndex;
		int bX;
		int bY;
		// The vertical equation sits 1.5 cells (48 pixels) from the left and steps down 48 pixels
		// per cell, so its middle cell lands on the horizontal row and is the cell both equations
		// share.
		cellX = boardX + cellSize + (cellSize / 2);
		cellY = boardY;
		rowIndex = 0;
		while (rowIndex < 3) {
			switch (row2Values[rowIndex]) {
				case -3: // Answer box
					drawRoundBox(g, cellX, cellY + rowIndex * (cellSize + (cellSize / 2)), cellSize, cellSize, 0xFFAD39, 0xFFEE71);
					drawRoundBox(g, cellX, cellY + rowIndex * (cellSize + (cellSize / 2)) + rowSpacing - boardOffset, cellSize, cellOverflow, 0xFFAD39, 0xFFAD39);
					if (draw) {
						// When draw is true, as in state 3, the solution is shown inside the
						// answer box.
						Utils.drawRegion(g, cellX + digitWidth / 2, cellY + (rowIndex * (cellSize + (cellSize / 2)) + digitOffsetY), partialResults[1] * digitWidth, 0, digitWidth, digitHeight, digitImage);
					}
					break;
				case -2: // Empty box
					drawRoundBox(g, cellX, cellY + rowIndex * (cellSize + (cellSize / 2)), cellSize, cellSize, 0x000000, 0xF7F0E4);
					break;
				default: // Number
					Utils.drawRegion(g, cellX + digitWidth / 2, cellY + rowIndex * (cellSize + (cellSize / 2)), row2Values[rowIndex] * digitWidth, 0, digitWidth, digitHeight, digitImage);
					break;
			}
			rowIndex++;
		}

		// Operator of the vertical column
		Utils.drawRegion(g, cellX + 8, (cellY + (cellSize + (cellSize / 2))) - ((cellY + (cellSize + (cellSize / 2))) - (cellY + digitHeight)) / 2 - (operatorWidth / 2), layoutGrid[1][row2Values[3]][0], layoutGrid[1][row2Values[3]][1], operatorWidth, (operatorHeight << 1), operatorImage);
		// Equals sign of the vertical column
		Utils.drawRegion(g, cellX + 8, (cellY + (cellSize + (cellSize / 2))) - (((cellY + (cellSize + (cellSize / 2))) - ((cellY + 2 * (cellSize + (cellSize / 2)) + cellSize))) / 2) - (operatorWidth / 2), layoutGrid[1][4][0], layoutGrid[1][4][1], operatorWidth, (operatorHeight << 1), operatorImage);

		// The horizontal equation is the middle row, 48 pixels down, with cells 48 pixels apart;
		// its entry 1 is the shared hidden cell and reveals partialResults[0].
		bX = boardX;
		bY = boardY + cellSize + (cellSize / 2);
		colIndex = 0;
		while (colIndex < 3) {
			switch (row1Values[colIndex]) {
				case -3: // Zero
					Utils.drawRegion(g, bX + colIndex * (cellSize + (cellSize / 2)) + digitWidth / 2, bY + digitOffsetY, 0 * digitWidth, 0, digitWidth, digitHeight, digitImage);
					break;
				case -2: // Hidden value box
					drawRoundBox(g, bX + colIndex * (cellSize + (cellSize / 2)), bY, cellSize, cellSize, 0x000000, 0xF7F0E4);
					if (draw) {
						Utils.drawRegion(g, bX + colIndex * (cellSize + (cellSize / 2)) + digitWidth / 2, bY + digitOffsetY, partialResults[0] * digitWidth, 0, digitWidth, digitHeight, digitImage);
					}

					break;
				case -1: // Nothing
					break;
				default: // Number
					Utils.drawRegion(g, bX + colIndex * (cellSize + (cellSize / 2)) + digitWidth / 2, bY + digitOffsetY, row1Values[colIndex] * digitWidth, 0, digitWidth, digitHeight, digitImage);
					break;
			}
			colIndex++;
		}

		// Operator of the horizontal row
		Utils.drawRegion(g, bX + (cellSize + (cellSize / 2)) - (bX + (cellSize + (cellSize / 2)) - (bX + (cellSize + (cellSize / 2)) + digitWidth / 2) + digitWidth) / 2 - operatorWidth, bY + 8, layoutGrid[0][row1Values[3]][0], layoutGrid[0][row1Values[3]][1], operatorWidth, operatorHeight, operatorImage);
		// Equals sign of the horizontal row
		Utils.drawRegion(g, bX + 2 * (cellSize + (cellSize / 2)) + digitWidth / 2 - (bX + 2 * (cellSize + (cellSize / 2)) - bX + (cellSize + (cellSize / 2)) - rowSpacing) / 2 + 2 * digitWidth, bY + 8, layoutGrid[0][4][0], layoutGrid[0][4][1], operatorWidth, operatorHeight, operatorImage);

		// Third row only for puzzles flagged 0x10
		if ((puzzleTable[puzzleIndex][3][0] & 16) == 16) {
			// Three cells down (96 pixels) is where the column's third cell lies, so this row's
			// hidden entry 1 is the column's bottom cell and shows partialResults[1].
			bX = boardX;
			bY = boardY + cellSize * 3;
			rowIndex = 0;
			while (rowIndex < 3) {
				switch (row3Values[rowIndex]) {
					case -3: // Answer box
						// The answer box sits at a fixed x of three cells plus an eighth of an
						// operator width, after the equals sign.
						drawRoundBox(g, bX + cellSize * 3 + operatorWidth / 8, bY, cellSize, cellSize, 0xFFAD39, 0xFFEE71);
						drawFilledRect(g, bX + cellSize * 3 + operatorWidth / 8, bY + cellSize + cellOverflow, cellSize, cellOverflow, 0xFFAD39, 0xFFAD39);
						if (draw) {
							Utils.drawRegion(g, bX + rowIndex * (cellSize + (cellSize / 2)) + digitWidth / 2 + operatorWidth / 8, bY + digitOffsetY, partialResults[2] * digitWidth, 0, digitWidth, digitHeight, digitImage);
						}
						break;
					case -2: // Hidden value box
						drawRoundBox(g, bX + rowIndex * (cellSize + (cellSize / 2)), bY, cellSize, cellSize, 0x000000, 0xF7F0E4);
						if (draw) {
							Utils.drawRegion(g, bX + rowIndex * (cellSize + (cellSize / 2)) + digitWidth / 2, bY + digitOffsetY, partialResults[1] * digitWidth, 0, digitWidth, digitHeight, digitImage);
						}

						break;
					default: // Number
						Utils.drawRegion(g, bX + rowIndex * (cellSize + (cellSize / 2)) + digitWidth / 2, bY + digitOffsetY, (0 * digitWidth) + row3Values[rowIndex] * digitWidth, 0, digitWidth, digitHeight, digitImage);
						break;
				}
				rowIndex++;
			}
			// Operators of the third row
			Utils.drawRegion(g, bX + (cellSize + (cellSize / 2)) - (bX + (cellSize + (cellSize / 2)) - (bX + (cellSize + (cellSize / 2)) + digitWidth / 2) + digitWidth) / 2 - operatorWidth, bY + 8, layoutGrid[0][row3Values[3]][0], 0, operatorWidth, operatorHeight, operatorImage);
			Utils.drawRegion(g, bX + 2 * (cellSize) + (cellSize / 2) + 2, bY + 8, layoutGrid[0][4][0], layoutGrid[0][4][1], operatorWidth, operatorHeight, operatorImage);
		}
	}

	@Override
	public final void clearScreen(Graphics g) {
		super.clearScreen(g);
		switch (getScreenId()) {
			// State 3 redraws with solutions shown plus the badge, and state 4 redraws with them
			// hidden.
			case 3:
				drawPuzzle(g, boardX, boardY, true);
				drawWrongOk(g, resultX, resultY, feedbackState);
				break;

			case 24:
				setHideTimer(0);
				break;

			case 4:
				drawPuzzle(g, boardX, boardY, false);
				break;
		}
	}

	@Override
	public final void onTick() {
		super.onTick();
		switch (getScreenId()) {
			// roundCount starts at -1 so the first accepted puzzle makes it 0; the badge and board
			// positions are recomputed from the current panel.
			case 24: // Reset
				setHideTimer(0);
				roundCount = -1;

				difficultyFlags = 0;
				resultX = panelX + (panelWidth >> 1) - (wrongOkImage.getWidth() >> 2);
				resultY = panelY + panelHeight - wrongOkImage.getHeight();
				boardX = panelX + (panelWidth - cellSize * 3 - (cellSize) >> 1);
				boardY = panelY + (panelHeight - (cellSize << 1 << 1) - (cellSize) >> 1);
				setStateCode(1);
				break;

			case 1:
				// One candidate is tested per tick, and a rejected one leaves the state at 1 so
				// the next tick tries the next entry; with mask 10 (bits 2 and 8), a puzzle
				// flagged 26 passes, while one flagged 24 does not.
				chooseDifficulty();
				int candidate = puzzleOrder[orderIndex];
				orderIndex++;
				if (orderIndex >= 210) {
					orderIndex = 0;
				}
				boolean foundEval = false;
				if ((difficultyFlags & puzzleTable[candidate][3][0]) == difficultyFlags) {
					puzzleIndex = candidate;
					foundEval = true;
				}
				if (foundEval) {
					roundCount++;
					expectedAnswer = computePuzzle(puzzleIndex);
					setStateCode(4);
					startTimer(10000);
				}
				break;
			case 3:
				// After two seconds the mask is cleared for the next pick; once roundCount reaches
				// 9, the tenth round, the game ends with state 25.
				if ((GameMidlet.getElapsedMillis() - feedbackStart) >= 2000) {
					difficultyFlags = 0;
					setStateCode(1);
					if (roundCount == 9) {
						setStateCode(25);
					}
				}
				break;

			case 4:
				// Running out of time is scored as a wrong answer.
				if (isTimeUp()) {
					feedbackStart = GameMidlet.getElapsedMillis();
					feedbackState = 0;
					midlet.playSfx(GameMidlet.SOUND_WRONG, 1);
					score += getElapsed();
					setStateCode(3);
				}
		}
	}

	@Override
	public final void keyPressed(int keyCode, int keyState) {
		super.keyPressed(keyCode, keyState);
		switch (getScreenId()) {
			case 4:
				// Only key codes 48 to 57 ('0' to '9') are handled, and one key decides the round,
				// so only single-digit answers can match.
				if (keyCode < 48 || keyCode > 57) {
					return;
				}
				stopTimer();

				if (keyCode - 48 == expectedAnswer) {
					sampleCount++;
					feedbackState = startMode;
					midlet.playSfx(GameMidlet.SOUND_RIGHT, 1);
				} else {
					feedbackState = 0;
					midlet.playSfx(GameMidlet.SOUND_WRONG, 1);
				}

				// Right or wrong, the base class's elapsed value is added to score and the solved
				// board is shown in state 3.
				score += getElapsed();
				feedbackStart = GameMidlet.getElapsedMillis();
				setStateCode(3);

				break;
		}
	}

	/**
	 * Fills the rows of the given puzzle and returns the expected answer.
	 * @param puzzleNumber index into the puzzle table
	 */
	private int computePuzzle(int puzzleNumber) {
		int row1;
		int n1;
		int n2;
		int n3;
		int d;
		int op;
		op = puzzleTable[puzzleNumber][0][1];

		int result;
		n1 = puzzleTable[puzzleNumber][0][0];
		n2 = op;
		n3 = puzzleTable[puzzleNumber][0][2];
		row1Values[3] = op;
		row1Values[0] = n1;
		row1Values[1] = -2;
		// The first row hides its middle operand, so it is solved with the inverse operator
		if (op == 0) {
			n2 = 1;
			n1 = puzzleTable[puzzleNumber][0][2];
			n3 = puzzleTable[puzzleNumber][0][0];
		} else if (op == 2) {
			n2 = 3;
			n1 = puzzleTable[puzzleNumber][0][2];
			n3 = puzzleTable[puzzleNumber][0][0];
		}
		// Yields the shared hidden value: 7 + ? = 9 calls applyOperator(9, 7, 1) for 2, 3 × ? = 12
		// calls applyOperator(12, 3, 3) for 4, and 9 - ? = 2 keeps table order, 9 - 2 = 7.
		result = applyOperator(n1, n3, n2);
		partialResults[0] = result;
		row1Values[2] = puzzleTable[puzzleNumber][0][2];

		// The column reads top digit, operator, shared cell; for example 5 + 2 gives 7, which
		// becomes partialResults[1].
		op = puzzleTable[puzzleNumber][1][1];
		n1 = puzzleTable[puzzleNumber][1][0];
		row1 = applyOperator(n1, result, op);
		row2Values[3] = op;
		row2Values[0] = n1;
		row2Values[1] = -2;

		// With flag 16 the column's bottom cell is only a hidden box that feeds the third row;
		// otherwise it is the answer box.
		if ((puzzleTable[puzzleNumber][3][0] & 16) == 16) {
			row2Values[2] = -2;
		} else {
			row2Values[2] = -3;
		}

		partialResults[1] = row1;
		op = puzzleTable[puzzleNumber][2][1];
		n2 = puzzleTable[puzzleNumber][2][0];
		// The third row applies its own operator to its first digit and the column result; it is
		// always filled, but drawPuzzle shows it only for flag 16.
		d = applyOperator(n2, row1, op);
		row3Values[3] = op;
		row3Values[0] = n2;
		row3Values[1] = -2;
		row3Values[2] = -3;
		partialResults[2] = d;

		// The answer is the third-row result when flag 16 is set, otherwise the column result.
		if ((puzzleTable[puzzleNumber][3][0] & 16) == 16) {
			return d;
		} else {
			return partialResults[1];
		}

	}

	/**
	 * Operator codes: 0 adds, 1 subtracts, 2 multiplies and 3 divides as integers; any other code
	 * yields 1, and code 3 with right equal to 0 throws ArithmeticException.
	 */
	private static int applyOperator(int left, int right, int op) {
		int result = 1;
		if (op == 0) {
			result = left + right;
		} else if (op == 1) {
			result = left - right;
		} else if (op == 2) {
			result = left * right;
		} else if (op == 3) {
			result = left / right;
		}
		return result;
	}

	/**
	 * Sets the difficulty flags from the progress and the game mode.
	 */
	private void chooseDifficulty() {
		// Ten percent per round, so roundCount 0 to 3 falls in the low band, 4 to 6 in the middle
		// band and 7 or more in the high band; -1 gives -10, which is low.
		percentCorrect = (roundCount * 100) / 10;

		// High band: bit 4, plus 16 in modes 2 and 3, else 8. Middle band: bit 2, plus 16 in mode
		// 3, else 8. Low band: bit 8, plus 2 in mode 3, else 1.
		if (percentCorrect >= 70) {
			difficultyFlags |= 4;
			if (mode == 3 || mode == 2) {
				difficultyFlags |= 16;
				return;
			}
			difficultyFlags |= 8;

		} else if (percentCorrect >= 40) {
			difficultyFlags |= 2;
			if (mode == 3) {
				difficultyFlags |= 16;
				return;
			}
			difficultyFlags |= 8;
			return;
		} else {
			difficultyFlags |= 8;
			if (mode == 3) {
				difficultyFlags |= 2;
				return;
			}

			difficultyFlags |= 1;
		}
	}
}
