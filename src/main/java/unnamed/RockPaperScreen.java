/*
 * Runs a ten-round timed picking game: each round shows one sprite from a three-sprite sheet
 * beside a prompt string, and the player picks one of three numbered cards with keys 1 to 3 before
 * a 3000 ms timer runs out. setStateCode chains the round phases: 6 sets the round up, 9 and 8
 * give a one-second lead-in, 1 and 5 take input, and 10 and 3 reveal the result. onTick moves on
 * by elapsed time, and clearScreen repaints for the current screen id. Shared fields carry the
 * round number, the prompt type, the card order and the pre-rolled moves. checkAnswer derives the
 * correct card from outcomeTable and updates score and counts; after round 10 the game moves to
 * state 25.
 */
package unnamed;

import com.norlania.framework.GameMidlet;
import com.norlania.framework.StringTable;
import com.norlania.framework.Utils;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RockPaperScreen extends BrainAgeCanvas
{
    private int totalHeight;
    
    private long lastTime;
    
    private Image image;
    
    private int round = 0;
    
    private int centerX;
    
    private int centerY;
    
    private int lossCount;
    
    private int winCount;
    
    /**
     * Card the player picked, 1 to 3 from keys '1' to '3'; 0 means the timer ran out, which
     * checkAnswer scores as a loss.
     */
    private int selectedIndex;
    
    private int gap = 1;
    
    /**
     * Prompt type for the round, 1 to 3; it selects the prompt string and the outcomeTable row.
     */
    private int computerMove;
    
    private int leftX;
    
    private int rowGap;
    
    /**
     * 1-based position in choices of the correct card, set by checkAnswer; drawCards uses it to
     * mark that card after a wrong answer.
     */
    private int rightX = -1;
    
    /**
     * One pre-rolled move per round, 0 to 2, filled in buildOverlay; it indexes outcomeTable
     * columns, so the array length must match the ten rounds.
     */
    private int[] playerMoves = new int[10];
    
    private int chosenMove;
    
    /**
     * Values 1 to 3 shown on the three cards, left to right; they are shuffled from round 3 on.
     */
    private int[] choices = new int[3];
    
    private String resultText = "";
    
    private boolean won = false;
    
    private int progress;
    
    /**
     * 1 when this round's choices are shuffled, set in state 6; initBoard resets it to -1.
     */
    private int shuffleFlag;
    
    /**
     * Number of prompt types that state 6 may roll for this round.
     */
    private int maxOption;
    
    private int cardWidth;
    
    private int cardHeight;
    
    /**
     * Left edge and width of the current slice in the sprite sheet; drawing code shares these
     * fields as scratch for the slices at x 0 (26 wide), 26 (25 wide) and 51 (35 wide).
     */
    private int spriteSrcX;
    
    private int spriteWidth;
    
    private int firstCardX;
    
    // indexed by prompt type (computerMove - 1) and shown move
    private int[][] outcomeTable = {{3, 1, 2}, {2, 3, 1}, {1, 2, 3}};
    
    /**
     * Source for prompt types and pre-rolled moves; `nextInt() >>> 1` clears the sign bit so the
     * `%` results are never negative.
     */
    private Random random;
    
    private int pipWidth;
    
    private int pipHeight;
    
    private int cardY;
    
    private int pipY;
    
    public final void onExit()
    {
        // Releases the buffers, image and arrays after the parent's exit handling, so a later call
        // that draws or scores would find them null.
        setHideTimer(1);
        super.onExit();
        backGraphics = null;
        backBuffer = null;
        image = null;
        outcomeTable = null;
        playerMoves = null;
        choices = null;
        System.gc();
    }
    
    public RockPaperScreen()
    {
        int[] unusedValues = {1, 2, 3};  // unused
        random = new Random();
    }
    
    public final void onEnter()
    {
        // Scoring constants handed to the parent before anything is loaded.
        setScoreCoefficients(- 40, 4600, -234100, 80000000, 5, 2, 1, 0);
        loadResources();
        // buildOverlay loads the sprite sheet and lays out the board, so it must run before any
        // drawCards call.
        buildOverlay();
        setStateCode(20);
    }
    
    private void initBoard()
    {
        // Layout example with cardWidth 60: the three cards start at centerX - 101 (half a card,
        // one card and an 11 px offset left of centre), pipY is 82, totalHeight is 142, and rowGap
        // splits the remaining panel height into thirds.
        centerX = panelX + (panelWidth >> 1);
        centerY = panelY + (panelHeight >> 1);
        round = 0;
        shuffleFlag = -1;
        lossCount = 0;
        winCount = 0;
        score = 0;
        pipWidth = 40;
        pipHeight = 20;
        cardWidth = 60;
        cardHeight = cardWidth;
        cardY = 60;
        pipY = cardY + 2 + pipHeight;
        firstCardX = centerX - (cardWidth >> 1) - cardWidth - 11;
        leftX = centerX - (cardWidth >> 1) - 49 - 11;
        totalHeight = pipY + cardY;
        rowGap = (panelHeight - totalHeight) / 3;
    }
    
    public final void clearScreen(Graphics paramGraphics)
    {
        super.clearScreen(paramGraphics);
        // Screen 8 is the lead-in view (prompt replaced by string 149, timer hidden), screens 1
        // and 5 show the prompt while input is open, and screen 3 reveals the answer with the
        // correct card and the picked pip marked.
        switch (getScreenId())
        {
            
            case 1:
                setHideTimer(0);
                drawCards(paramGraphics, round, false, false);
                return;
            case 3:
                drawCards(paramGraphics, round, true, false);
                setHideTimer(0);
                // A win draws the result mark with the start mode as its last argument, and a loss
                // draws it with 0.
                if (won)
                {
                    drawWrongOk(paramGraphics, centerX - (wrongOkHalfWidth >> 1), centerY - (wrongOkHeight >> 1), startMode);
                    return;
                }
                drawWrongOk(paramGraphics, centerX - (wrongOkHalfWidth >> 1), centerY - (wrongOkHeight >> 1), 0);
                return;
            case 5:
                setHideTimer(0);
                drawCards(paramGraphics, round, false, false);
                return;
            case 8:
                setHideTimer(1);
                drawCards(paramGraphics, round, false, true);
                return;
        }
    }
    
    public final void keyPressed(int keyCode, int gameAction)
    {
        super.keyPressed(keyCode, gameAction);
        switch (getScreenId())
        {
            
            case 5:
                // Only key codes 49 to 51 count, so selectedIndex becomes 1 to 3; any other key is
                // ignored.
                if ((keyCode > 48) && (keyCode < 52))
                {
                    selectedIndex = (keyCode - 48);
                    checkAnswer();
                    return;
                }
                return;
        }
    }
    
    public final void setStateCode(int paramInt)
    {
        super.setStateCode(paramInt);
        switch (paramInt)
        {
            
            case 1:
                // State 1 only forwards to state 5 and starts the answer timer; onTick reads
                // isTimeUp for screen 5.
                setStateCode(5);
                startTimer(3000);
                return;
            case 6:
                // Difficulty rises with the round: rounds 0 and 1 give 10 and 20 and keep one
                // prompt type (two in start mode 2); round 2 gives 30, which allows two types with
                // shuffling; round 5 onward gives at least 60, which allows all three.
                progress = ((round + 1) * 100 / 10);
                shuffleFlag = 0;
                maxOption = 1;
                if (startMode == 2) {
                    maxOption = 2;
                }
                if (progress >= 60)
                {
                    maxOption = 3;
                    shuffleFlag = 1;
                }
                else if (progress >= 30)
                {
                    maxOption = 2;
                    shuffleFlag = 1;
                }
                // Example: maxOption 2 gives 1 + (0 or 1), so computerMove is 1 or 2.
                computerMove = (1 + (random.nextInt() >>> 1) % maxOption);
                // Cards reset to 1, 2, 3 in order each round, so the shuffle never builds on the
                // previous round's order.
                for (int i1 = 0; i1 < 3; i1 = i1 + 1) {
                    choices[i1] = (i1 + 1);
                }
                if (shuffleFlag == 1) {
                    Utils.shuffle(choices);
                }
                switch (computerMove)
                {
                    
                    case 1:
                        resultText = StringTable.getString(60);
                        setStateCode(9);
                        return;
                    case 2:
                        resultText = StringTable.getString(148);
                        setStateCode(9);
                        return;
                    case 3:
                        resultText = StringTable.getString(62);
                        setStateCode(9);
                        return;
                    default:
                        setStateCode(9);
                }
                return;
            case 9:
                // lastTime starts the one-second lead-in that onTick measures on screen 8.
                lastTime = GameMidlet.getElapsedMillis();
                setStateCode(8);
                return;
            case 10:
                // Stopping the timer here fixes the elapsed time that checkAnswer adds to the
                // score right after this state change.
                stopTimer();
                lastTime = GameMidlet.getElapsedMillis();
                setStateCode(3);
                return;
        }
    }
    
    public final void onTick()
    {
        super.onTick();
        // Screen 24 starts a fresh game: the board is reset and round 0 is set up.
        if (getScreenId() == 24)
        {
            initBoard();
            setStateCode(6);
        }
        if ((getScreenId() == 5) && (isTimeUp()))
        {
            // A timeout counts as no pick, so checkAnswer records a loss.
            selectedIndex = 0;
            won = false;
            checkAnswer();
        }
        if ((getScreenId() == 8) && (GameMidlet.getElapsedMillis() - lastTime > 1000L)) {
            setStateCode(1);
        }
        // The reveal stays up for 1.5 s before the round counter moves on; round reaching 10 ends
        // the game instead of setting up round 11.
        if ((getScreenId() == 3) && (GameMidlet.getElapsedMillis() - lastTime > 1500L))
        {
            round = round + 1;
            System.gc();
            if (round == 10)
            {
                image = null;
                System.gc();
                setStateCode(25);
                return;
            }
            setStateCode(6);
        }
    }
    
    public final void buildOverlay()
    {
        try
        {
            // A failed load is swallowed and leaves image null, which the drawRegion and getHeight
            // calls below depend on.
            image = Utils.loadImage("/RockPaperSmall.png");
        }
        catch (Exception localException1)
        {
        }
        setHideTimer(1);
        for (int i1 = 0; i1 < 10; i1++) {
            // All ten rounds' moves are rolled here, once per game build, not in state 6.
            playerMoves[i1] = ((random.nextInt() >>> 1) % 3);
        }
        super.buildOverlay();
        
        initBoard();
        Graphics localGraphics = overlayImage.getGraphics();
        // The static overlay shows the first sprite slice and prompt string 60 in the top row, and
        // three blank numbered cards with labels 1 to 3 in the bottom row; drawCards paints the
        // live content on top.
        Utils.drawRegion(localGraphics, leftX + (cardWidth >> 1) - 13, panelY + rowGap + (cardHeight >> 1) - (image.getHeight() >> 1), 0, 0, 26, image.getHeight(), image);
        drawRoundBox(localGraphics, leftX + cardWidth, panelY + rowGap, 98, 60, 0, 16249060);
        GameMidlet.hudFont.drawString(localGraphics, StringTable.getString(60), leftX + cardWidth + 49, panelY + rowGap + (cardHeight >> 1), 3);
        for (int i1 = 0; i1 < 3; i1++)
        {
            switch (i1 + 1)
            {
             
            case 1:
                spriteSrcX = 0;
                spriteWidth = 26;
                break;
            case 2:
                spriteSrcX = 26;
                spriteWidth = 25;
                break;
            default:
                spriteSrcX = 51;
                spriteWidth = 35;
            }
            drawRoundBox(localGraphics, firstCardX + i1 * cardWidth + i1 * gap, panelY + cardY + (rowGap << 1), 60, 60, 0, 16249060);
            Utils.drawRegion(localGraphics, firstCardX + i1 * cardWidth + i1 * gap + (cardWidth >> 1) - (spriteWidth >> 1), panelY + cardY + (rowGap << 1) + (cardHeight >> 1) - (image.getHeight() >> 1), spriteSrcX, 0, spriteWidth, image.getHeight(), image);
            drawRoundBox(localGraphics, firstCardX + i1 * cardWidth + (cardWidth >> 1) - (pipWidth >> 1) + i1 * gap, panelY + cardY + (rowGap << 1) + 4 + cardHeight, pipWidth, pipHeight, 4422659, 10012745);
            GameMidlet.smallFont.drawString(localGraphics, Integer.toString(i1 + 1), firstCardX + i1 * cardWidth + (cardWidth >> 1) + i1 * gap, panelY + cardY + (rowGap << 1) + 4 + cardHeight + 10, 3);
        }
    }
    
    private void drawCards(Graphics g, int round, boolean wrongState, boolean practiceMode)
    {
       
        int resultX;
        if (!practiceMode) {
            // The sprite shown is outcomeTable[computerMove-1][move] minus 1; e.g. computerMove 2
            // with move 0 reads 2 and picks the middle slice at x 26, width 25.
            switch (this.outcomeTable[(this.computerMove - 1)][this.playerMoves[round]] - 1)
            {
            case 0: 
                this.spriteSrcX = 0;
                this.spriteWidth =  26;
                break;
            case 1: 
                this.spriteSrcX =  26;
                this.spriteWidth =  25;
                break;
            case 2: 
                this.spriteSrcX =  51;
                this.spriteWidth =  35;
            }
            // The text is measured with one extra "W" for padding; the box is then held to a
            // minimum of 98 px.
            int wordSize = GameMidlet.hudFont.stringWidth(new StringBuffer().append(this.resultText).append("W").toString());
            // Because `>>` binds looser than `+`, the whole group width is halved: sprite 26 + gap
            // 6 + box 98 = 130, so resultX = centerX - 11 - 65.
            resultX = this.centerX - 11 - (this.spriteWidth + (this.spriteWidth >> 2) + wordSize >> 1);
            if (wordSize < 98)
            {
                wordSize =  98;
                resultX = this.centerX - 11 - (this.spriteWidth + (this.spriteWidth >> 2) + wordSize >> 1);
            }
            Utils.drawRegion(g, resultX, this.panelY + this.rowGap + (this.cardHeight >> 1) - (this.image.getHeight() >> 1), this.spriteSrcX, 0, this.spriteWidth, this.image.getHeight(), this.image);
            drawRoundBox(g, resultX + this.spriteWidth + (this.spriteWidth >> 2), this.panelY + this.rowGap, wordSize,  60, 0, 16249060);
            GameMidlet.hudFont.drawString(g, this.resultText, resultX + this.spriteWidth + (this.spriteWidth >> 2) + (wordSize >> 1), this.panelY + this.rowGap + (this.cardHeight >> 1), 3);
        }
        else
        {
            GameMidlet.hudFont.drawString(g, StringTable.getString(149), this.centerX, this.panelY + this.rowGap + (this.cardHeight >> 2), 17);
        }
        for (int i = 0; i < 3; i++)
        {
            switch (this.choices[i])
            {
            case 1: 
                this.spriteSrcX = 0;
                this.spriteWidth =  26;
                break;
            case 2: 
                this.spriteSrcX =  26;
                this.spriteWidth =  25;
                break;
            case 3: 
                this.spriteSrcX =  51;
                this.spriteWidth =  35;
            }
         
            // Only in the reveal view after a wrong answer does the correct card get the other
            // fill colour.
            if ((this.won) || (this.rightX != i + 1) || (!wrongState)) {
                drawRoundBox(g, this.firstCardX + i * this.cardWidth + i * this.gap, this.panelY + this.cardY + (this.rowGap << 1),  60,  60, 0, 16249060);
            } else {
                drawRoundBox(g, this.firstCardX + i * this.cardWidth + i * this.gap, this.panelY + this.cardY + (this.rowGap << 1),  60, 60, 0, 16727325);
            }
            Utils.drawRegion(g, this.firstCardX + i * this.cardWidth + i * this.gap + (this.cardWidth >> 1) - (this.spriteWidth >> 1), this.panelY + this.cardY + (this.rowGap << 1) + (this.cardHeight >> 1) - (this.image.getHeight() >> 1), this.spriteSrcX, 0, this.spriteWidth, this.image.getHeight(), this.image);
            // The picked card's pip is drawn in a different fill colour during the reveal; on a
            // timeout selectedIndex - 1 is -1, so no pip is marked.
            if ((i == this.selectedIndex - 1) && (wrongState)) {
                drawRoundBox(g, this.firstCardX + i * this.cardWidth + (this.cardWidth >> 1) - (this.pipWidth >> 1) + i * this.gap, this.panelY + this.cardY + (this.rowGap << 1) + 4 + this.cardHeight, this.pipWidth, this.pipHeight, 4422659, 16771636);
            } else {
                drawRoundBox(g, this.firstCardX + i * this.cardWidth + (this.cardWidth >> 1) - (this.pipWidth >> 1) + i * this.gap, this.panelY + this.cardY + (this.rowGap << 1) + 4 + this.cardHeight, this.pipWidth, this.pipHeight, 4422659, 10012745);
            }
            GameMidlet.smallFont.drawString(g, Integer.toString(i + 1), this.firstCardX + i * this.cardWidth + (this.cardWidth >> 1) + i * this.gap, this.panelY + this.cardY + (this.rowGap << 1) + 4 + this.cardHeight + 10, 3);
        }
    }
    
    private void checkAnswer()
    {
        int winner = -1;
      
        // The correct value reads the same outcomeTable row as the shown sprite, but from a
        // shifted column: row 0 uses move - 1 (wrapping 0 to 2), row 1 uses move + 1 (wrapping 2
        // to 0), and row 2 uses the move itself. So for prompt 1 the shown 3, 1, 2 map to answers
        // 2, 3, 1; for prompt 2 the shown s maps to s + 1 (3 wraps to 1); and for prompt 3 the
        // answer equals the shown sprite.
        switch (computerMove)
        {
        
        case 1: 
            if (playerMoves[round] == 0) {
                winner = outcomeTable[0][2];
            } else {
                winner = outcomeTable[0][(playerMoves[round] - 1)];
            }
            break;
        case 2: 
            if (playerMoves[round] == 2) {
                winner = outcomeTable[1][0];
            } else {
                winner = outcomeTable[1][(playerMoves[round] + 1)];
            }
            break;
        case 3: 
            winner = outcomeTable[2][playerMoves[round]];
            break;
        }
        // Finds the card position that holds the correct value; example: choices {3, 1, 2} with
        // winner 1 sets rightX to 2.
        for (int i = 0; i < 3; i++) {
            if (winner == choices[i]) {
                rightX = (i + 1);
            }
        }
        if (selectedIndex != 0) {
            chosenMove = choices[(selectedIndex - 1)];
            if (chosenMove == winner) {
                won = true;
            } else {
                won = false;
            }
        } else {
            won = false;
        }
        // The result is copied before the state change, and score then adds getElapsed after state
        // 10 has stopped the timer.
        boolean result = won;
        setStateCode(10);
        maxCount = 10;
        maxScore = 30000;
        score += getElapsed();
        if (result) {
            winCount += 1;
            midlet.playSfx(GameMidlet.SOUND_RIGHT, 1);
        } else {
            lossCount += 1;
            midlet.playSfx(GameMidlet.SOUND_WRONG, 1);
        }
        // sampleCount follows the number of wins, not the number of rounds played.
        sampleCount = winCount;
    }
    
    
}
