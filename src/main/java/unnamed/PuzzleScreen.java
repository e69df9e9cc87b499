/*
 * Runs a counting puzzle one round at a time: each round draws a board of coloured shapes from
 * loaded level data, shows a question naming a property, a category or both, and reads one or two
 * digit keys as the count of matching shapes. The calls to setStateCode and the screen checks in
 * onTick step through a sequence of states. Screen 24 shuffles the question order and loads shape
 * directions, and state 4 prepares a round and switches to 2. A key press or a timeout ends the
 * round, drawBoard then moves it through 6 to 7, and after a second of feedback state 5 either
 * starts the next round or goes to 25 after roundCount rounds. The fields index, value, scratch
 * and target are shared temporaries reused by several methods, so each method sets them before
 * reading them.
 */
package unnamed;

import com.norlania.framework.GameMidlet;
import com.norlania.framework.Utils;
import com.norlania.framework.StringTable;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class PuzzleScreen extends BrainAgeCanvas {
   private Random random = new Random();
   /**
    * Digit from the last key press, 0 to 9, or -1 when none has been pressed this round.
    */
   private int enteredDigit = -1;
   private int feedbackStart = 0;
   /**
    * Set to 1 once the round's answer is final; drawBoard reacts to it by calling setStateCode(6).
    */
   private int roundOver = 0;
   /**
    * 0 while waiting for input, 1 after a correct digit, 2 after a wrong digit or a timeout;
    * drawBoard picks box colours and the feedback image from it.
    */
   private int answerState = 0;
   /**
    * Time allowed per round in milliseconds, also used to derive maxScore.
    */
   private int roundTime = 10000;
   private short roundCount = 10;
   private short maxDigits = 2;
   private short levelCount = 3;
   private short digitSpacing = 36;
   private short boardX = 18;
   private short boardY = 46;
   private int boardWidth = 190;
   private short boardHeight = 117;
   private byte shapeBase = 11;
   private String questionText;
   private int[] questionOrder = new int[this.roundCount];
   private int[] enteredDigits = new int[this.maxDigits];
   /**
    * Per level and shape slot, the movement multiplier copied from field 5 of the level data and
    * negated at board edges.
    */
   private int[][] directions = new int[this.levelCount][24];
   /**
    * Accumulated displacement of each moving shape, added to its stored position on every frame.
    */
   private int[][] offsetsX = new int[this.levelCount][24];
   private int[][] offsetsY = new int[this.levelCount][24];
   /**
    * Pixel width and height for size index 0 to 2, used to centre each shape on its stored point.
    */
   private static final int[][] SHAPE_SIZES = new int[][]{{40, 40}, {32, 32}, {24, 24}};
   /**
    * Indexed [level + modeIndex * levelCount][shape][field]: fields 0 and 1 are the shape's centre
    * relative to the board, 2 its code, 3 and 4 its per-frame step and 5 its starting direction; a
    * negative code ends a level's list.
    */
   private int[][][] levelData;
   private String[] propertyNames = new String[]{StringTable.getString(168), StringTable.getString(169), StringTable.getString(170), "cos", StringTable.getString(171)};
   private String[] categoryNames = new String[]{StringTable.getString(172), StringTable.getString(173), StringTable.getString(174), StringTable.getString(175)};
   /**
    * Each row is {property index, category index}, with -1 meaning any; rows 0 to 9 serve mode
    * index 0 and rows 10 to 19 mode index 1, chosen as a questionOrder entry plus modeIndex *
    * roundCount.
    */
   private int[][] questions = new int[][]{{1, 0}, {0, 3}, {4, 1}, {4, 0}, {-1, 1}, {-1, 0}, {-1, 3}, {2, -1}, {1, -1}, {4, -1}, {1, 0}, {0, 3}, {4, 1}, {-1, 2}, {-1, 1}, {-1, 0}, {-1, 3}, {2, -1}, {1, -1}, {4, -1}};
   private int index = 0;
   private int value = 0;
   private int scratch = 0;
   private int target = 0;
   private int sizeIndex = 0;
   private int auxValue;
   private int currentQuestion = 0;
   private int level = 0;
   private int matchCount = 0;
   private int digitCount = 0;
   private int digitPosition = 0;
   /**
    * 1 when the current level's shapes should move; setStateCode(4) sets it for levels 1 and 2.
    */
   private int moving = 0;
   private int modeIndex = 0;
   private int roundIndex = 0;
   /**
    * Packed 0xRRGGBB colours selected by drawShape's colour index 0 to 3.
    */
   private int[] colors = new int[]{255, 16711680, 16776960, 0};
   private int shapeX;
   private int shapeY;
   private int cursorY = 0;
   private int frameCount = 0;
   private long lastFpsTime = 0L;
   private int targetFps = 40;
   /**
    * 1000 / 40 gives a minimum of 25 ms per frame.
    */
   private int frameDelay = 1000 / this.targetFps;
   private long frameStart;
   private long frameElapsed;

   /**
    * drawBoard and setStateCode(4) index levelData, so after this they depend on onEnter having
    * loaded it again.
    */
   public final void onExit() {
      super.onExit();
      this.levelData = null;
      System.gc();
   }

   /**
    * Level data must be loaded before any round is set up, because the round setup counts shapes
    * from it.
    */
   public final void onEnter() {
      this.levelData = (int[][][])Utils.loadData("/data.bin", 6550);
      this.setScoreCoefficients(-30, 2600, -94100, 80000000, 5, 2, 0, 0);
      this.loadResources();
      this.buildOverlay();
      this.setStateCode(20);
      this.maxCount = 0;
      this.maxScore = 0;
      this.score = 0;
      this.sampleCount = 0;
      this.digitPosition = 0;
      this.roundIndex = 0;
      this.currentQuestion = this.roundIndex;
      this.level = 0;
   }

   // Keeps the frame rate near targetFps and counts frames per second.
   private void limitFrameRate() {
      this.frameElapsed = GameMidlet.getElapsedMillis() - this.frameStart;
      // With frameDelay 25, a frame that took 10 ms sleeps for the remaining 15 ms; a frame that
      // took 25 ms or more does not sleep.
      if (this.frameElapsed < (long)this.frameDelay) {
         try {
            Thread.sleep((long)this.frameDelay - this.frameElapsed);
         } catch (InterruptedException e) {
            System.err.println("something...");
         }
      }

      // frameCount is reset whenever more than a second has passed since the last reset, so it
      // counts the frames of the current second.
      if (GameMidlet.getElapsedMillis() - this.lastFpsTime > 1000L) {
         this.lastFpsTime = GameMidlet.getElapsedMillis();
         this.frameCount = 0;
      } else {
         ++this.frameCount;
      }

   }

   /**
    * In state 2, each digit key is checked against the next digit of the match count, but only
    * while the round is still open.
    */
   public final void keyPressed(int keyCode, int gameAction) {
      super.keyPressed(keyCode, gameAction);
      switch(this.getScreenId()) {
      case 2:
         if (keyCode >= 48 && keyCode <= 57 && this.roundOver == 0) {
            this.enteredDigit = keyCode - 48;
            this.enteredDigits[this.digitPosition] = this.enteredDigit;
            // Two-digit counts are entered tens first: with matchCount 14 the first key must be 1
            // and the second 4. Below 10, the single key is compared with the whole count.
            if (this.matchCount >= 10) {
               if (this.digitPosition == 0) {
                  this.target = this.matchCount / 10;
               } else {
                  this.target = this.matchCount % 10;
               }
            } else {
               this.target = this.matchCount;
            }

            // The timer is stopped and its elapsed time added to score on every digit, including
            // the first of two.
            this.stopTimer();
            this.score += this.getElapsed();
            // A correct digit advances digitPosition, and the answer is counted in sampleCount
            // once all digitCount digits are correct. A wrong digit ends the round at once.
            if (this.enteredDigit == this.target) {
               ++this.digitPosition;
               this.answerState = 1;
               if (this.digitPosition >= this.digitCount) {
                  ++this.sampleCount;
                  midlet.playSfx(GameMidlet.SOUND_RIGHT, 1);
                  this.scratch = 1;
               }
            } else {
               this.answerState = 2;
               midlet.playSfx(GameMidlet.SOUND_WRONG, 1);
               this.scratch = 1;
            }

            // Here scratch serves as the end-of-round flag; roundOver then blocks further digits
            // until setStateCode(4) clears it.
            if (this.scratch == 1) {
               this.roundOver = 1;
            }
         }
      default:
      }
   }

   /**
    * In the play and feedback states each frame records its start time, draws the board and then
    * sleeps, so limitFrameRate measures only this frame's drawing.
    */
   public final void clearScreen(Graphics graphics) {
      super.clearScreen(graphics);
      switch(this.getScreenId()) {
      case 2:
         this.frameStart = GameMidlet.getElapsedMillis();
         this.drawBoard(graphics);
         this.limitFrameRate();
         break;
      case 7:
         this.frameStart = GameMidlet.getElapsedMillis();
         this.drawBoard(graphics);
         this.limitFrameRate();
      }

   }

   /**
    * State 4 prepares a round and goes straight on to state 2; state 6 starts the one-second
    * feedback period and moves on to state 7.
    */
   public final void setStateCode(int state) {
      super.setStateCode(state);
      switch(state) {
      case 4:
         this.digitPosition = 0;
         this.currentQuestion = this.roundIndex;
         // Progress in percent picks the level. With roundCount 10, rounds 0 to 4 give level 0,
         // rounds 5 and 6 (50 and 60) give level 1, and rounds 7 to 9 give level 2; levels 1 and 2
         // also set moving.
         this.index = this.roundIndex * 100 / this.roundCount;
         this.moving = 0;
         if (this.index >= 70) {
            this.moving = 1;
            this.level = 2;
         } else if (this.index >= 50) {
            this.moving = 1;
            this.level = 1;
         } else {
            this.level = 0;
         }

         for(this.index = 0; this.index < this.maxDigits; this.index = this.index + 1) {
            this.enteredDigits[this.index] = -1;
         }

         this.roundOver = 0;
         this.answerState = 0;
         // target holds the question row here. For example, modeIndex 1 with a questionOrder value
         // of 3 gives row 13, {-1, 2}, which counts every shape whose category bits are 2.
         this.target = this.questionOrder[this.currentQuestion] + this.modeIndex * this.roundCount;
         this.matchCount = 0;

         // Count the shapes on the board that match the question's property and category.
         for(this.index = 0; this.levelData[this.level + this.modeIndex * this.levelCount][this.index][2] >= 0; ++this.index) {
            this.value = this.levelData[this.level + this.modeIndex * this.levelCount][this.index][2];
            this.scratch = this.value >> 3 & 7;
            // Bits 3-5 of the code are compared with the question's property index and bits 0-2
            // with its category index; a -1 in either skips that test.
            if (this.questions[this.target][0] < 0 || this.questions[this.target][0] == this.scratch) {
               this.scratch = this.value & 7;
               if (this.questions[this.target][1] < 0 || this.questions[this.target][1] == this.scratch) {
                  ++this.matchCount;
               }
            }
         }

         // The count decides how many digit boxes drawBoard shows and how many keys keyPressed
         // expects.
         if (this.matchCount >= 10) {
            this.digitCount = 2;
         } else {
            this.digitCount = 1;
         }

         this.enteredDigit = -1;

         // Clears accumulated movement in slots 0 to 19 of each level so shapes start again from
         // their stored positions.
         for(this.index = 0; this.index < 3; this.index = this.index + 1) {
            for(this.value = 0; this.value < 20; this.value = this.value + 1) {
               this.offsetsX[this.index][this.value] = 0;
               this.offsetsY[this.index][this.value] = 0;
            }
         }

         // The round timer starts only after the board and the answer are prepared; onTick ends
         // the round as wrong when the timer runs out.
         this.startTimer(this.roundTime);
         this.setStateCode(2);
         break;
      case 6:
         // roundOver is cleared so that drawBoard, which keeps running in state 7, does not enter
         // state 6 again.
         this.roundOver = 0;
         this.feedbackStart = GameMidlet.getElapsedMillis();
         this.setStateCode(7);
      }

   }

   public final void onTick() {
      super.onTick();
      if (this.getScreenId() == 24) {
         this.setHideTimer(0);
         // mode is treated as 1-based; modeIndex selects both the question rows and the level data
         // block.
         this.modeIndex = this.mode - 1;
         int[] order = new int[this.roundCount];
         this.index = 0;

         // Shuffle the question order, avoiding the same question twice in a row.
         int previous;
         for(previous = -1; this.index < this.roundCount; ) {
            for(this.value = 0; this.value < this.roundCount; this.value = this.value + 1) {
               order[this.value] = this.value;
            }

            for(this.value = 0; this.value < this.roundCount; this.value = this.value + 1) {
               // >>> 1 clears the sign bit so the modulo is never negative; each position is
               // swapped with a randomly chosen one.
               this.scratch = (this.random.nextInt() >>> 1) % this.roundCount;
               this.target = order[this.value];
               order[this.value] = order[this.scratch];
               order[this.scratch] = this.target;
            }

            if (order[0] == previous) {
               // When the first element repeats the previous entry, it is swapped with a random
               // element from positions 1 to roundCount - 1.
               this.scratch = 1 + (this.random.nextInt() >>> 1) % (this.roundCount - 1);
               this.target = order[0];
               order[0] = order[this.scratch];
               order[this.scratch] = this.target;
            }

            // Copies the shuffled order into questionOrder from the current index and records the
            // last copied entry as previous; copying stops once all roundCount slots are filled.
            for(this.value = 0; this.index < this.roundCount && this.value < this.roundCount; this.value = this.value + 1) {
               this.questionOrder[this.index] = order[this.value];
               previous = this.questionOrder[this.index];
               ++this.index;
            }
         }

         // Clears directions and offsets for every level before loading the starting directions
         // for the new mode.
         for(this.index = 0; this.index < this.levelCount; this.index = this.index + 1) {
            for(this.value = 0; this.value < 24; this.value = this.value + 1) {
               this.directions[this.index][this.value] = 0;
               this.offsetsX[this.index][this.value] = 0;
               this.offsetsY[this.index][this.value] = 0;
            }
         }

         // Stops after 24 shapes or at the -1 end marker, whichever comes first.
         for(this.index = 0; this.index < this.levelCount; this.index = this.index + 1) {
            for(this.value = 0; this.value < 24 && this.levelData[this.index + this.modeIndex * this.levelCount][this.value][2] != -1; this.value = this.value + 1) {
               this.directions[this.index][this.value] = this.levelData[this.index + this.modeIndex * this.levelCount][this.value][5];
            }
         }

         this.digitCount = 1;
         this.setStateCode(4);
      }

      // Running out of time counts as a wrong answer and ends the round the same way a wrong key
      // does.
      if (this.getScreenId() == 2 && this.isTimeUp()) {
         this.score += this.getElapsed();
         this.answerState = 2;
         midlet.playSfx(GameMidlet.SOUND_WRONG, 1);
         this.roundOver = 1;
         this.stopTimer();
      }

      // The feedback image stays up for just over a second before the round is closed.
      if (this.getScreenId() == 7 && GameMidlet.getElapsedMillis() - this.feedbackStart > 1000) {
         this.setStateCode(5);
      }

      // After the last round the maximums are set for scoring, so 10 rounds of 10000 ms give a
      // maxScore of 100000. The feedback image is then released before state 25.
      if (this.getScreenId() == 5) {
         ++this.roundIndex;
         if (this.roundIndex >= this.roundCount) {
            this.maxCount = this.roundCount;
            this.maxScore = this.roundCount * this.roundTime;
            this.wrongOkImage = null;
            System.gc();
            this.setStateCode(25);
         } else {
            this.setStateCode(4);
         }
      }

   }

   /**
    * Returns value unchanged, since 240 / 240 is 1.
    */
   private static int scaleX(int value) {
      return value * 240 / 240;
   }

   /**
    * Scales heights by 300/320 with integer truncation: scaleY(36) is 33, scaleY(4) is 3 and
    * scaleY(2) is 1.
    */
   private static int scaleY(int value) {
      return value * 300 / 320;
   }

   /**
    * Paints the static panel into overlayImage: a title string, the board frame, six sample
    * shapes, and a sample answer box with its bar.
    */
   public final void buildOverlay() {
      super.buildOverlay();
      Graphics graphics = this.overlayImage.getGraphics();
      graphics.setColor(244, 238, 217);
      // Moves panelY down by 10 each time this runs, and drawBoard positions everything relative
      // to panelY.
      this.panelY += 10;
      GameMidlet.hudFont.drawString(graphics, StringTable.getString(173), this.panelWidth / 2, this.panelY + 4 * (GameMidlet.hudFont.getHeight() >> 1) - 2, 33);
      graphics.setColor(244, 238, 217);
      graphics.fillRect(0 + this.boardX - scaleX(2) - 3, this.panelY + 4 * (GameMidlet.hudFont.getHeight() >> 1), this.boardWidth + scaleX(4) - 3, this.boardHeight + scaleY(4) - 9);
      graphics.setColor(70, 70, 70);
      graphics.drawRect(0 + this.boardX - scaleX(2) - 3, this.panelY + 4 * (GameMidlet.hudFont.getHeight() >> 1), this.boardWidth + scaleX(4) - 3, this.boardHeight + scaleY(4) - 9);
      // Sample shapes are drawn by code. For example, code 30 falls in the 26-30 range, which
      // gives size 40, a square (tens digit 3) and colour index 3 (ones digit 0).
      this.drawShape(graphics, 30, 93, (this.boardHeight + scaleY(4) >> 4) + this.panelY + 4 * (GameMidlet.hudFont.getHeight() >> 1));
      this.drawShape(graphics, 23, 36, (this.boardHeight + scaleY(4) >> 3) + this.panelY + 4 * (GameMidlet.hudFont.getHeight() >> 1));
      this.drawShape(graphics, 17, 119, (this.boardHeight + scaleY(4) >> 1) + this.panelY + 4 * (GameMidlet.hudFont.getHeight() >> 1));
      this.drawShape(graphics, 64, 141, this.panelY + 4 * (GameMidlet.hudFont.getHeight() >> 1));
      this.drawShape(graphics, 28, 61, (this.boardHeight + scaleY(4) >> 2) + this.panelY + 4 * (GameMidlet.hudFont.getHeight() >> 1));
      this.drawShape(graphics, 15, 61, (this.boardHeight + scaleY(4) >> 1) + this.panelY + 4 * (GameMidlet.hudFont.getHeight() >> 1));
      // Bottom edge of the board frame drawn above, used to place the sample box and its bar.
      int boxY = this.panelY + 4 * (GameMidlet.hudFont.getHeight() >> 1) + this.boardHeight + scaleY(4) - 9;
      drawRoundedBox(graphics, this.panelWidth / 2 - 16, boxY + (GameMidlet.hudFont.getHeight() >> 2), 32, 13406812, 16446062);
      drawRoundedBox(graphics, this.panelWidth / 2 - 16, boxY + 32 + 4 + (GameMidlet.hudFont.getHeight() >> 2), 4, 7700356, 7700356);
   }

   /**
    * The box is filled first and outlined second so the border stays visible; its width is fixed
    * at 32 and its arc height is a quarter of its height.
    */
   private static void drawRoundedBox(Graphics graphics, int x, int y, int height, int borderColor, int fillColor) {
      graphics.setColor(fillColor);
      graphics.fillRoundRect(x, y, 32, height, 8, height / 4);
      graphics.setColor(borderColor);
      graphics.drawRoundRect(x, y, 32, height, 8, height / 4);
   }

   /**
    * Draws the question, the board of shapes and the answer boxes for the current round, moves
    * shapes on moving levels, and starts the end-of-round state once roundOver is set.
    */
   private void drawBoard(Graphics graphics) {
      graphics.setColor(244, 238, 217);
      this.cursorY = this.panelY - scaleY(4) + scaleY(36);
      this.target = this.questionOrder[this.currentQuestion] + this.modeIndex * this.roundCount;
      // The text is the property name, then a space and the category name; a wildcard part is left
      // out.
      this.questionText = "";
      if (this.questions[this.target][0] >= 0) {
         this.questionText = this.questionText + this.propertyNames[this.questions[this.target][0]];
      }

      if (this.questions[this.target][1] >= 0) {
         this.questionText = this.questionText + " " + this.categoryNames[this.questions[this.target][1]];
      }

      GameMidlet.hudFont.drawString(graphics, "" + this.questionText, (0 + this.boardX - scaleX(2) + this.boardWidth + scaleX(5)) / 2 - GameMidlet.hudFont.stringWidth(this.questionText) / 3, this.panelY + GameMidlet.hudFont.getHeight(), 6);
      // Horizontal centre of the board frame: 18 - 2 + (194 >> 1) gives 113 with the default
      // fields.
      int centerX = this.boardX - scaleX(2) + (this.boardWidth + scaleX(4) >> 1);
      this.cursorY += this.boardHeight + scaleY(4);
      graphics.setColor(244, 238, 217);
      graphics.fillRect(this.boardX - scaleX(2), this.panelY + this.boardY - scaleY(2) - 10, this.boardWidth + scaleX(4), this.boardHeight + scaleY(4) + 10);
      graphics.setColor(70, 70, 70);
      graphics.drawRect(this.boardX - scaleX(2), this.panelY + this.boardY - scaleY(2) - 10, this.boardWidth + scaleX(4), this.boardHeight + scaleY(4) + 10);

      for(this.index = 0; this.levelData[this.level + this.modeIndex * this.levelCount][this.index][2] >= 0; this.index = this.index + 1) {
         // Shape code: bits 6-8 size, bits 3-5 property, bits 0-2 category.
         this.value = this.levelData[this.level + this.modeIndex * this.levelCount][this.index][2];
         this.shapeX = this.levelData[this.level + this.modeIndex * this.levelCount][this.index][0];
         this.shapeY = this.levelData[this.level + this.modeIndex * this.levelCount][this.index][1];
         this.sizeIndex = this.value >> 6 & 7;
         this.scratch = this.value >> 3 & 7;
         this.target = this.value & 7;
         // Converts the stored code into a drawShape code: category picks a block of 15, size a
         // block of 5 and property the offset within it. Category 1, size 0 and property 2 give 11
         // + 15 + 0 + 2 = 28, which drawShape draws as a 40-pixel square in colour index 2.
         this.value = this.shapeBase + 15 * this.target + 5 * this.sizeIndex + this.scratch;
         this.shapeX += this.boardX;
         this.shapeY += this.boardY;
         // Stored coordinates are shape centres relative to the board, so half the shape size is
         // subtracted to get the top-left corner.
         this.shapeX -= SHAPE_SIZES[this.sizeIndex][0] / 2;
         this.shapeY -= SHAPE_SIZES[this.sizeIndex][1] / 2;
         this.shapeX = scaleX(this.shapeX);
         this.shapeY = scaleY(this.shapeY);
         // Shapes animate only on moving levels when modeIndex is not 0; each frame their offsets
         // grow by the direction times the stored step.
         if (this.modeIndex != 0 && this.moving == 1) {
            this.offsetsX[this.level][this.index] += this.directions[this.level][this.index] * this.levelData[this.level + this.modeIndex * this.levelCount][this.index][3];
            this.offsetsY[this.level][this.index] += this.directions[this.level][this.index] * this.levelData[this.level + this.modeIndex * this.levelCount][this.index][4];
            this.shapeX += this.offsetsX[this.level][this.index];
            this.shapeY += this.offsetsY[this.level][this.index];
            // One direction value drives both axes, so reaching either a horizontal or a vertical
            // edge reverses the shape on both.
            if (this.shapeX + SHAPE_SIZES[this.sizeIndex][0] >= this.boardX + this.boardWidth || this.shapeX <= this.boardX) {
               this.directions[this.level][this.index] = -this.directions[this.level][this.index];
            }

            if (this.shapeY + SHAPE_SIZES[this.sizeIndex][1] >= this.boardY + this.boardHeight - 2 || this.shapeY <= this.boardY) {
               this.directions[this.level][this.index] = -this.directions[this.level][this.index];
            }
         }

         this.drawShape(graphics, this.value, this.shapeX, this.panelY + this.shapeY);
      }

      // cursorY moves 52 pixels per digit: 16 before the box, 32 for the box and 4 before the bar.
      for(this.index = 0; this.index < this.digitCount; this.index = this.index + 1) {
         this.cursorY += 16;
         this.scratch = 120 - this.digitSpacing * this.digitCount / 2 + this.digitSpacing / 2 + this.digitSpacing * this.index;
         if (this.answerState == 0) {
            drawRoundedBox(graphics, centerX - 16, this.panelY + this.cursorY, 32, 13406812, 16446062);
         }

         if (this.answerState == 1 || this.answerState == 2) {
            drawRoundedBox(graphics, centerX - 16, this.panelY + this.cursorY, 32, 7107196, 16577268);
         }

         // The entered digit appears only once a key has been checked; unset slots hold -1 and
         // stay blank.
         if ((this.answerState == 1 || this.answerState == 2) && this.enteredDigits[this.index] != -1) {
            GameMidlet.hudFont.drawString(graphics, String.valueOf(this.enteredDigits[this.index]), centerX, this.panelY + this.cursorY + 16, 3);
         }

         if (this.answerState == 1) {
            // Both feedback calls draw half of wrongOkImage centred near (120, 160). They differ
            // only in the region offset: half the width when the answer is correct, 0 when it is
            // wrong.
            Utils.drawRegion(graphics, 120 - this.wrongOkImage.getWidth() / 2 / 2, 160 - this.wrongOkImage.getHeight() / 2, this.wrongOkImage.getWidth() / 2, 0, this.wrongOkImage.getWidth() / 2, this.wrongOkImage.getHeight(), this.wrongOkImage);
         }

         if (this.answerState == 2) {
            Utils.drawRegion(graphics, 120 - this.wrongOkImage.getWidth() / 2 / 2, 160 - this.wrongOkImage.getHeight() / 2, 0, 0, this.wrongOkImage.getWidth() / 2, this.wrongOkImage.getHeight(), this.wrongOkImage);
         }

         this.cursorY += 32;
         this.cursorY += 4;
         if (this.answerState == 0 || this.answerState == 2) {
            drawRoundedBox(graphics, centerX - 16, this.panelY + this.cursorY, 4, 13406812, 13406812);
         }

         if (this.answerState == 1) {
            drawRoundedBox(graphics, centerX - 16, this.panelY + this.cursorY, 4, 7700356, 7700356);
         }
      }

      // Checked after the answer feedback has been drawn into this frame.
      if (this.roundOver == 1) {
         this.setStateCode(6);
      }

   }

   /**
    * Decodes a shape code: its numeric range sets the size, the ones digit the colour index and
    * the tens digit the outline. For the codes drawBoard builds, categories 0 to 3 give circle,
    * square, diamond and triangle. A code outside every range sets no shape type, so nothing is
    * drawn.
    */
   private void drawShape(Graphics graphics, int code, int x, int y) {
      int tens = code / 10;
      int ones = code % 10;
      int size = 0;
      int shapeType = 0;
      int colorIndex = 0;
      // The 40-pixel ranges are 11-15, 26-30, 41-45 and 56-60. Blocks starting at ones digit 1 map
      // 1-4 to colours 0-3 and 5 to 3; blocks starting at 6 map 6-9 to 0-3 and 0 to 3.
      if (code > 10 && code < 16 || code > 25 && code < 31 || code > 40 && code < 46 || code > 55 && code < 61) {
         size = 40;
         if (tens != 1 && tens != 4) {
            colorIndex = ones - 6;
            if (ones == 0) {
               colorIndex = 3;
            }
         } else {
            colorIndex = ones - 1;
            if (ones == 5) {
               colorIndex = ones - 2;
            }
         }

         // The shape type follows the tens digit, so a block that crosses a tens boundary, such as
         // 26-30 or 56-60, still maps to a single type.
         shapeType = 1;
         if (tens == 2 || tens == 3) {
            shapeType = 2;
         }

         if (tens == 4) {
            shapeType = 3;
         }

         if (tens == 5 || tens == 6) {
            shapeType = 4;
         }
      }

      // The same decoding is applied to the 32-pixel ranges 16-20, 31-35, 46-50 and 61-65.
      if (code > 15 && code < 21 || code > 30 && code < 36 || code > 45 && code < 51 || code > 60 && code < 66) {
         size = 32;
         if (tens != 3 && tens != 6) {
            colorIndex = ones - 6;
            if (ones == 0) {
               colorIndex = 3;
            }
         } else {
            colorIndex = ones - 1;
            if (ones == 5) {
               colorIndex = ones - 2;
            }
         }

         shapeType = 1;
         if (tens == 3) {
            shapeType = 2;
         }

         if (tens == 4 || tens == 5) {
            shapeType = 3;
         }

         if (tens == 6) {
            shapeType = 4;
         }
      }

      // The same decoding again, for the 24-pixel ranges 21-25, 36-40, 51-55 and 66-70.
      if (code > 20 && code < 26 || code > 35 && code < 41 || code > 50 && code < 56 || code > 65 && code < 71) {
         size = 24;
         if (tens != 2 && tens != 5) {
            colorIndex = ones - 6;
            if (ones == 0) {
               colorIndex = ones + 3;
            }
         } else {
            colorIndex = ones - 1;
            if (ones == 5) {
               colorIndex = ones - 2;
            }
         }

         shapeType = 1;
         if (tens == 3 || tens == 4) {
            shapeType = 2;
         }

         if (tens == 5) {
            shapeType = 3;
         }

         if (tens == 6 || tens == 7) {
            shapeType = 4;
         }
      }

      // colorIndex stays within 0 to 3 for every code in the ranges above, and is 0 for any other
      // code.
      graphics.setColor(this.colors[colorIndex]);
      if (shapeType == 1) {
         graphics.fillArc(x, y, size, size, 0, 360);
      }

      if (shapeType == 2) {
         graphics.fillRect(x, y, size, size);
      }

      // Diamond drawn line by line.
      if (shapeType == 3) {
         // Rows down to size / 2 widen by one pixel on each side; after that, half shrinks by one
         // per row. With size 24, row 12 spans ±12 and row 13 spans ±11.
         int half = size / 2;
         for (int row = 0; row < size; row++) {
            if (row <= size / 2) {
               graphics.drawLine(x + size / 2 - row, y + row, x + size / 2 + row, y + row);
            } else {
               half--;
               graphics.drawLine(x + size / 2 - half, y + row, x + size / 2 + half, y + row);
            }
         }
      }

      // Triangle drawn line by line.
      if (shapeType == 4) {
         // The half-width is row / 2, so the apex is at the top and the bottom row is about size
         // pixels wide.
         for (int row = 0; row < size; row++) {
            graphics.drawLine(x + size / 2 - row / 2, y + row, x + size / 2 + row / 2, y + row);
         }
      }

   }
}
