/*
 * Runs the screens around one timed exercise: an intro, a three-step countdown, the running timer
 * bar, a statistics page, a rank animation and a result page, and keeps a per-day score history in
 * a record store. Nearly all state is static and shared between calls. setStateCode loads images
 * and builds text boxes for a screen id, clearScreen redraws that id every frame over a prebuilt
 * back buffer, onTick makes one-off transitions and saves, and keyPressed moves between ids on
 * fire. Scores come from computeScore over the public sample, count and score fields and feed the
 * rank bands, the brain age and the saved byte arrays. loadRecords must run before any day-indexed
 * array is used, and saveRecords writes the header record that loadRecords reads back in the same
 * field order.
 */
package unnamed;

import com.norlania.framework.GameScreen;
import com.norlania.framework.GameMidlet;
import com.norlania.framework.Utils;
import com.norlania.framework.Menu;
import com.norlania.framework.RecordStorage;
import com.norlania.framework.StringTable;
import com.norlania.framework.TextBox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreFullException;

public class BrainAgeCanvas extends GameScreen {

    /**
     * Shared state of the single speech-bubble dialog: showDialogWrapped fills these fields,
     * buildOverlay reads them to paint the bubble, and buildBackground, clearBackground,
     * loadResources and screen 21 clear dialogActive so that screen 34 builds the bubble again.
     */
    public static boolean dialogActive = false;
    public static int dialogX = 0;
    public static int dialogY = 0;
    public static int dialogWidth = 0;
    public static int dialogHeight = 0;
    public static int dialogArrowX = 0;
    public static TextBox dialog = null;
    /**
     * Together with dialogGraphics and dialogCompact this is the cache key: while forceRedraw is
     * false, a repeat call with the same text, the same target Graphics reference (null included)
     * and the same compact flag returns the stored height without building a new TextBox.
     */
    private static String dialogText = null;
    private static Graphics dialogGraphics = null;
    public static boolean dialogWrapped = false;
    private static boolean dialogCompact = false;

    static {
        Utils.createImage(1, 1);
    }

    /**
     * Set once clearBackground has built the background; loadResources, redrawBackground and
     * invalidateBackground clear it so the next clearBackground builds it again.
     */
    public static boolean backgroundReady = false;
    /**
     * Raised by loadRecords when the day computed from the clock is earlier than the day written
     * by the last save.
     */
    public static boolean newDay = false;
    /**
     * Decoded by loadRecords from the two-byte lastSave record, high byte first.
     */
    private static int lastSavedDay = 0;
    /**
     * Milliseconds the rank animation on screen 27 runs before moving on, used only when sound is
     * disabled.
     */
    private static int resultDelay = 2000;
    /**
     * Time mark at which the rank animation started; clearScreen measures both the animation frame
     * and the delay from it.
     */
    private static int resultStart;
    private static int scrollbarX;
    /**
     * Inner margin of the dialog on each side; setTextBounds takes it off twice per axis, so a
     * 205-wide box leaves 193 for text.
     */
    private static int padX = 6;
    private static int padY = 6;
    /**
     * Record store name opened by loadRecords and saveRecords and deleted by resetGame.
     */
    public static String saveName = "savefile";
    public static boolean unlockedFlag = false;
    /**
     * Offsets added to GameMidlet.currentLevelId to pick string-table entries: the intro text of
     * screen 21, the subtitle line of screen 20 and the instruction text of buildOverlay. For
     * level id 3 the intro key is 108.
     */
    private static int introKeyBase = 105;
    static int subtitleKeyBase = 116;
    public static int instructionKeyBase = 127;
    public static int mode = 0;
    public Menu menu;
    private static int spareCount;
    /**
     * Timer bar colours run teal, green, orange, red as time runs out; backgroundColor fills
     * behind the tiled background and panelColor fills panel interiors.
     */
    public static int colorWhite = 0xFFFFFF;
    private static int colorRed = 0xFF0000;
    private static int colorOrange = 0xF4AC5B;
    private static int colorGreen = 0x7BC70E;
    private static int colorTeal = 0x7CE6F3;
    public static int backgroundColor = 0xE7DBB3;
    public static int panelColor = 0xFBF9F4;
    /**
     * Colour of the fixed marker bar drawn on the instruction overlay track.
     */
    private static int markerColor = 0xff6600;
    /**
     * When true, showDialogWrapped skips its cache and always rebuilds the dialog.
     */
    public static boolean forceRedraw = false;
    /**
     * Start of day zero in milliseconds; loadRecords gets currentDay from the whole-day distance
     * between GameMidlet.startMillis and this value.
     */
    private static long firstDayMillis;
    /**
     * Day distance from firstDayMillis, floored by loadRecords so that a clock earlier than day
     * zero gives a negative day.
     */
    private static long dayDelta = 0;
    /**
     * Index into the per-day arrays; loadRecords keeps it at 379 or below by shifting history, and
     * slot 380 is treated as a slot whose writes add nothing and are cleared on save.
     */
    public static int currentDay;
    /**
     * Day index of the most recent Monday, computed in loadRecords from the weekday of
     * GameMidlet.startDate.
     */
    public static int chartStart;
    public static int weekOffset;

    /**
     * Reads the tens digit of today's vertex byte, which onTick raises by 10 at each start in play
     * mode 1. A byte of 23 gives level 2.
     */
    public final static int getVertexLevel() {
        return BrainAgeCanvas.vertexScores[BrainAgeCanvas.currentDay] / 10;
    }

    /**
     * Arms the timer with a limit in milliseconds; drawTimerBar then recomputes elapsed from
     * startTime on every frame until stopTimer is called.
     */
    public static void startTimer(final int time) {
        startTime = GameMidlet.getElapsedMillis();
        timeLimit = time;
        elapsed = 0;
        timerRunning = true;
    }
    /**
     * Running totals stored in the firstDay header record: onTick adds to them after each finished
     * session and resetFutureDays subtracts the days it clears.
     */
    private static int totalResults;
    /**
     * Three bytes per day over 381 days (1143 bytes), each holding score minus 128, so -128 marks
     * an empty slot and 384 added to a day's three bytes gives its total.
     */
    public static byte[] results;
    /**
     * One byte per day for each of three areas: temporal and vertex gain 10 at each session start,
     * and all three gain their bonus when a mode 1 session ends, so screen 32 reads the bonus from
     * the units digit.
     */
    public static byte[] frontalScores;
    public static byte[] temporalScores;
    public static byte[] vertexScores;
    private static int totalFrontal;
    private static int totalTemporal;
    private static int totalVertex;
    /**
     * Day of the month at startDate; getDaysPlayed subtracts it from currentDay.
     */
    private static int dayOfMonth;
    /**
     * Brain age per day from computeBrainAge, or 0 when no mode 2 session finished that day.
     */
    public static byte[] ageScores;
    /**
     * Best score per level, 11 levels, stored minus 128 like results; diffLevelCounts counts
     * sessions per level that scored 140 or more.
     */
    private static byte[] bestScores;
    private static byte[] diffLevelCounts;
    /**
     * spareCount, spareBytes and spareInt have no reader in this class.
     */
    public static byte[] spareBytes;
    /**
     * Lowest brain age recorded; resetRecords starts it at 80, the top of the computeBrainAge
     * range, so any first age can lower it.
     */
    private static int minAge;
    /**
     * Positions in GameMidlet.levelTypes of eight type values, found when the class initialises,
     * so levelTypes must already be filled by then.
     */
    public static int[] sampleIds = new int[]{Utils.indexOf(GameMidlet.levelTypes, 3), Utils.indexOf(GameMidlet.levelTypes, 9), Utils.indexOf(GameMidlet.levelTypes, 6), Utils.indexOf(GameMidlet.levelTypes, 2), Utils.indexOf(GameMidlet.levelTypes, 8), Utils.indexOf(GameMidlet.levelTypes, 1), Utils.indexOf(GameMidlet.levelTypes, 7), Utils.indexOf(GameMidlet.levelTypes, 5)};
    /**
     * Seven rows of three level positions, each built only from the first five entries of
     * sampleIds.
     */
    public static int[][] triads;

    static {
        final int[] emptySlots = new int[24];
        triads = new int[][]{{BrainAgeCanvas.sampleIds[0], BrainAgeCanvas.sampleIds[4], BrainAgeCanvas.sampleIds[3]}, {BrainAgeCanvas.sampleIds[1], BrainAgeCanvas.sampleIds[2], BrainAgeCanvas.sampleIds[3]}, {BrainAgeCanvas.sampleIds[4], BrainAgeCanvas.sampleIds[0], BrainAgeCanvas.sampleIds[1]}, {BrainAgeCanvas.sampleIds[3], BrainAgeCanvas.sampleIds[4], BrainAgeCanvas.sampleIds[0]}, {BrainAgeCanvas.sampleIds[2], BrainAgeCanvas.sampleIds[3], BrainAgeCanvas.sampleIds[1]}, {BrainAgeCanvas.sampleIds[0], BrainAgeCanvas.sampleIds[2], BrainAgeCanvas.sampleIds[4]}, {BrainAgeCanvas.sampleIds[1], BrainAgeCanvas.sampleIds[3], BrainAgeCanvas.sampleIds[0]}};
    }
    /**
     * Divisor that scales the cubic polynomial in computeBrainAge down to years.
     */
    private static int scoreDivisor = 1000000;
    /**
     * Coefficients of the age polynomial, supplied through setScoreCoefficients together with the
     * weight and the three bonuses.
     */
    private static int ageCoefCubic;
    private static int ageCoefSquare;
    private static int ageCoefLinear;
    private static int ageCoefConst;
    /**
     * Weight of the third term of computeScore; the three bonuses are added to the per-day area
     * bytes and, when positive, highlight their lobe on the brain icon.
     */
    public static int frontalWeight;
    private static int frontalBonus;
    private static int temporalBonus;
    private static int vertexBonus;
    /**
     * Inputs to computeScore: sampleCount out of maxCount, score measured against maxScore in
     * thousandths (screen 26 shows score / 1000).
     */
    public static int maxScore;
    public static int score;
    public static int maxCount;
    public static int sampleCount;
    private static Image tilesImage;
    private static Image timerImage;
    private static Image barImage;
    private static Image frameImage;
    protected static Image wrongOkImage;
    /**
     * Image that clearScreen paints first each frame; it is 240x300 after buildBackground and
     * 240x272 after loadResources.
     */
    protected static Image backBuffer;
    public static Graphics backGraphics;
    private static Image countImage;
    private static Image brainImage;
    private static Image rankImage;
    /**
     * Instruction screen built once by buildOverlay and painted whole on screen 29.
     */
    protected static Image overlayImage;
    /**
     * Sheet that drawFrame draws its nine border tiles from.
     */
    private static Image currentSheet;
    private static int spareInt;
    public static int startMode = 1;
    /**
     * The wrongOk image holds two frames side by side, so half its width is one frame.
     */
    public static int wrongOkHalfWidth;
    public static int wrongOkHeight;
    private static int countFrameWidth;
    /**
     * Content rectangle that text boxes and icons are laid out in; loadResources, drawTitleBar and
     * buildOverlay each rewrite it.
     */
    public static int panelX;
    public static int panelY;
    public static int panelWidth;
    public static int panelHeight;
    /**
     * Text area inside the dialog, set by setTextBounds from the dialog box and the padding.
     */
    private static int textX;
    static int textY;
    private static int textWidth;
    private static int textHeight;
    /**
     * Current screen id; -1 turns off drawing and key handling.
     */
    public static int screenId = 100;
    /**
     * Height of timer.png, also used as the width of each square cell of that strip.
     */
    private static int timerHeight;
    private TextBox startBox;
    private TextBox messageBox;
    private TextBox submenuBox;
    /**
     * Level title split to the panel width minus 2 on entry to screen 26, used when the title is
     * too wide for one line.
     */
    private String[] wrappedLines;
    /**
     * Rank band 0 to 11 chosen in keyPressed; it selects the rank frame shown on screen 34.
     */
    private static int rankIndex = 0;
    /**
     * Two strings of the chosen rank band: hintText is printed at the panel bottom, hintTextAlt
     * fills the dialog on screen 34.
     */
    private String hintText;
    private String hintTextAlt;
    public static int tutorialStep = 0;
    private static int timeLimit;
    private static int startTime;
    private static int elapsed;
    /**
     * When 1, drawTimerBar keeps time but draws nothing.
     */
    private static int hideTimer;
    private static boolean timerRunning;
    /**
     * Rows of the timer track and its top edge; loadResources sets 7 rows and centres the track
     * vertically in the panel.
     */
    public static int rowCount;
    public static int timerY;
    /**
     * Countdown of screen 23: it starts at 3, drops when more than a second has passed since
     * lastTickTime, and countdownDone is raised at zero for onTick to act on.
     */
    private static long lastTickTime;
    private static int countdown;
    private static boolean countdownDone = false;
    /**
     * Quarter-wave lookup with 91 entries, one per whole degree from 0 to 90, where 65536 stands
     * for the full radius; getRadarOffset mirrors it into the other quadrants.
     */
    private static final int[] sineTable;
    private static Image snapshot;
    /**
     * While true, the result screens show their title in the dialog bubble instead of in
     * resultBox.
     */
    private boolean showingResult;
    private TextBox resultBox;
    private TextBox summaryBox;
    private TextBox detailBox;
    private String resultTitle;
    /**
     * Height of the bottom summary block and the brain icon top used on screens 31 and 32.
     */
    private int summaryHeight;
    private int brainY;

    static {
        sineTable = new int[]{0, 1144, 2287, 3430, 4572, 5712, 6850, 7987, 9121, 10252, 11380, 12505, 13626, 14742, 15855, 16962, 18064, 19161, 20252, 21336, 22415, 23486, 24550, 25607, 26656, 27697, 28729, 29753, 30767, 31772, 32768, 33754, 34729, 35693, 36647, 37590, 38521, 39441, 40348, 41243, 42126, 42995, 43852, 44695, 45525, 46341, 47143, 47930, 48703, 49461, 50203, 50931, 51643, 52339, 53020, 53684, 54332, 54963, 55578, 56175, 56756, 57319, 57865, 58393, 58903, 59396, 59870, 60326, 60764, 61183, 61584, 61966, 62328, 62672, 62997, 63303, 63589, 63856, 64104, 64332, 64540, 64729, 64898, 65048, 65177, 65287, 65376, 65446, 65496, 65526, 65536};
    }

    /**
     * Builds or reuses the dialog without the compact layout and returns its height.
     */
    public static int showDialog(final Graphics graphics, final String text, final int x, final int y, final int width, final int height, final int arrowX, final boolean fitText, final boolean wrapped) {
        return showDialogWrapped(graphics, text, x, y, width, height, arrowX, fitText, wrapped, false);
    }

    /**
     * Lays a TextBox into the padded bounds of the given box and records it as the shared dialog;
     * the compact variant starts 3 pixels lower and is 10 pixels shorter. The dialog is only built
     * here, and buildOverlay paints it. The returned height lets buildOverlay push the panel below
     * the bubble.
     */
    private static int showDialogWrapped(final Graphics dialogGraphics, final String dialogText, final int x, final int y, final int width, int height, final int arrowX, final boolean fitText, final boolean wrapped, final boolean compact) {
        if (BrainAgeCanvas.dialogText != null && BrainAgeCanvas.dialogGraphics == dialogGraphics && dialogText.compareTo(BrainAgeCanvas.dialogText) == 0 && BrainAgeCanvas.dialogCompact == compact && !BrainAgeCanvas.forceRedraw) {
            return BrainAgeCanvas.dialogHeight;
        }
        // The text bounds must be set before the TextBox is built, since the box takes its
        // position and size from them.
        setTextBounds(x, y, width, height);
        TextBox dialog;
        if (compact) {
            dialog = new TextBox(GameMidlet.bannerFont, dialogText, BrainAgeCanvas.textX, BrainAgeCanvas.textY + 3, BrainAgeCanvas.textWidth, BrainAgeCanvas.textHeight - 10, 3, compact);
        } else {
            dialog = new TextBox(GameMidlet.bannerFont, dialogText, BrainAgeCanvas.textX, BrainAgeCanvas.textY, BrainAgeCanvas.textWidth, BrainAgeCanvas.textHeight, 3, compact);
        }
        // Height the text needs, measured on the first box, which decides below whether the box
        // has to grow.
        final int contentHeight = dialog.getTextHeight();
        BrainAgeCanvas.dialogActive = true;
        BrainAgeCanvas.dialogX = x;
        BrainAgeCanvas.dialogY = y;
        BrainAgeCanvas.dialogWidth = width;
        BrainAgeCanvas.dialogHeight = height;
        BrainAgeCanvas.dialogArrowX = arrowX;
        BrainAgeCanvas.dialog = dialog;
        BrainAgeCanvas.dialogText = dialogText;
        BrainAgeCanvas.dialogWrapped = wrapped;
        BrainAgeCanvas.dialogGraphics = dialogGraphics;
        BrainAgeCanvas.dialogCompact = compact;
        // grow the box so the whole text fits
        if (fitText && height - 2 * BrainAgeCanvas.padY < contentHeight) {
            // Example: height 50 with padY 6 leaves 38 for text; text needing 60 gives a dialog 60
            // + 12 = 72 high whose second TextBox gets exactly 60 for its text.
            height = contentHeight;
            setTextBounds(x, y, width, height + 2 * BrainAgeCanvas.padY);
            TextBox fittedDialog;
            if (compact) {
                fittedDialog = new TextBox(GameMidlet.bannerFont, dialogText, BrainAgeCanvas.textX, BrainAgeCanvas.textY + 3, BrainAgeCanvas.textWidth, BrainAgeCanvas.textHeight - 10, 3, compact);
            } else {
                fittedDialog = new TextBox(GameMidlet.bannerFont, dialogText, BrainAgeCanvas.textX, BrainAgeCanvas.textY, BrainAgeCanvas.textWidth, BrainAgeCanvas.textHeight, 3, compact);
            }
            BrainAgeCanvas.dialogActive = true;
            BrainAgeCanvas.dialogX = x;
            BrainAgeCanvas.dialogY = y;
            BrainAgeCanvas.dialogWidth = width;
            BrainAgeCanvas.dialogHeight = height + 2 * BrainAgeCanvas.padY;
            BrainAgeCanvas.dialogArrowX = arrowX;
            BrainAgeCanvas.dialog = fittedDialog;
            BrainAgeCanvas.dialogText = dialogText;
            BrainAgeCanvas.dialogWrapped = wrapped;
            BrainAgeCanvas.dialogGraphics = dialogGraphics;
        }
        return BrainAgeCanvas.dialogHeight;
    }

    /**
     * Stores the age polynomial coefficients, the weight for computeScore and the three area
     * bonuses used when a session ends.
     */
    public static void setScoreCoefficients(final int cubic, final int square, final int linear, final int constant, final int weight, final int frontal, final int temporal, final int vertex) {
        BrainAgeCanvas.ageCoefCubic = cubic;
        BrainAgeCanvas.ageCoefSquare = square;
        BrainAgeCanvas.ageCoefLinear = linear;
        BrainAgeCanvas.ageCoefConst = constant;
        BrainAgeCanvas.frontalWeight = weight;
        BrainAgeCanvas.frontalBonus = frontal;
        BrainAgeCanvas.temporalBonus = temporal;
        BrainAgeCanvas.vertexBonus = vertex;
    }

    /**
     * Returns the value drawTimerBar last computed, clamped to 1..timeLimit.
     */
    public static final int getElapsed() {
        return BrainAgeCanvas.elapsed;
    }

    public static final void stopTimer() {
        BrainAgeCanvas.timerRunning = false;
    }

    /**
     * Equality is enough because drawTimerBar clamps elapsed to timeLimit, so the answer changes
     * only after a drawTimerBar pass.
     */
    public static final boolean isTimeUp() {
        if (BrainAgeCanvas.elapsed == BrainAgeCanvas.timeLimit) {
            return true;
        }
        return false;
    }

    /**
     * 1 hides the timer track while time keeps counting; other values show it.
     */
    public static final void setHideTimer(final int hide) {
        BrainAgeCanvas.hideTimer = hide;
    }

    /**
     * Starts in full-screen mode and current mode 1, with empty hint strings and no result on
     * screen.
     */
    public BrainAgeCanvas() {
        super(false);
        this.wrappedLines = null;
        this.hintText = "";
        this.hintTextAlt = "";
        this.showingResult = false;
        this.resultTitle = "";
        this.summaryHeight = 0;
        this.brainY = 0;
        this.setFullScreenMode(true);
        this.setCurrentMode(1);
    }

    /**
     * Paints the bottom bar, updates the elapsed time, and unless hidden draws the shrinking timer
     * fill and its track at x 207.
     */
    public static void drawTimerBar(final Graphics graphics) {
        // Resets the clip because earlier drawing may have left a smaller one.
        graphics.setClip(0, 0, 240, 300);
        graphics.drawImage(BrainAgeCanvas.barImage, 0, 272, 0);
        if (BrainAgeCanvas.timerRunning) {
            // While stopped, startTime is moved forward instead, so elapsed stays frozen and
            // counting resumes from the same value after startTimer or a new run.
            BrainAgeCanvas.elapsed = GameMidlet.getElapsedMillis() - BrainAgeCanvas.startTime;
        } else {
            BrainAgeCanvas.startTime = GameMidlet.getElapsedMillis() - BrainAgeCanvas.elapsed;
        }
        // Clamping keeps elapsed in 1..timeLimit, and timeLimit is forced to at least 1 so the
        // divisions below never divide by zero.
        if (BrainAgeCanvas.elapsed < 1) {
            BrainAgeCanvas.elapsed = 1;
        } else if (BrainAgeCanvas.elapsed > BrainAgeCanvas.timeLimit) {
            BrainAgeCanvas.elapsed = BrainAgeCanvas.timeLimit;
        }
        BrainAgeCanvas.timeLimit = ((BrainAgeCanvas.timeLimit > 1) ? BrainAgeCanvas.timeLimit : 1);
        if (BrainAgeCanvas.hideTimer == 1) {
            return;
        }
        // Short limits use two warning steps, longer limits three. Example: limit 20000 and
        // elapsed 5000 is past 4000 but before 9000, so the fill is green.
        if (BrainAgeCanvas.timeLimit <= 10000) {
            if (BrainAgeCanvas.elapsed >= BrainAgeCanvas.timeLimit - 4000) {
                graphics.setColor(BrainAgeCanvas.colorRed);
            } else if (BrainAgeCanvas.elapsed >= BrainAgeCanvas.timeLimit - 7000 && BrainAgeCanvas.elapsed < BrainAgeCanvas.timeLimit - 4000) {
                graphics.setColor(BrainAgeCanvas.colorOrange);
            } else if (BrainAgeCanvas.elapsed < BrainAgeCanvas.timeLimit - 7000) {
                graphics.setColor(BrainAgeCanvas.colorGreen);
            }
        } else {
            if (BrainAgeCanvas.elapsed >= BrainAgeCanvas.timeLimit - 7000) {
                graphics.setColor(BrainAgeCanvas.colorRed);
            } else if (BrainAgeCanvas.elapsed >= BrainAgeCanvas.timeLimit - 11000 && BrainAgeCanvas.elapsed < BrainAgeCanvas.timeLimit - 7000) {
                graphics.setColor(BrainAgeCanvas.colorOrange);
            } else if (BrainAgeCanvas.elapsed >= BrainAgeCanvas.timeLimit - 16000 && BrainAgeCanvas.elapsed < BrainAgeCanvas.timeLimit - 11000) {
                graphics.setColor(BrainAgeCanvas.colorGreen);
            } else if (BrainAgeCanvas.elapsed < BrainAgeCanvas.timeLimit - 16000) {
                graphics.setColor(BrainAgeCanvas.colorTeal);
            }
        }
        // With the 7 rows set by loadResources the fill is 7 * 22 - 8 = 146 pixels long.
        final int barLength = BrainAgeCanvas.rowCount * 22 - 8;
        final int scrollbarX = 207;
        BrainAgeCanvas.scrollbarX = scrollbarX;
        // The fill loses its top as time passes: with limit 20000 and elapsed 5000 it starts 36
        // pixels lower and is 110 tall.
        graphics.fillRect(scrollbarX + 9, BrainAgeCanvas.timerY + 4 + barLength * BrainAgeCanvas.elapsed / BrainAgeCanvas.timeLimit, 4, barLength - barLength * BrainAgeCanvas.elapsed / BrainAgeCanvas.timeLimit);
        // Middle cells are placed every 22 pixels between the caps; each cap takes a different
        // cell of the strip: the third at the top, the first at the last row and the fourth below
        // it.
        for (int y = BrainAgeCanvas.timerY + 22; y < BrainAgeCanvas.timerY + (BrainAgeCanvas.rowCount - 1) * 22; y += 22) {
            Utils.drawRegion(graphics, scrollbarX, y, BrainAgeCanvas.timerHeight, 0, BrainAgeCanvas.timerHeight, BrainAgeCanvas.timerHeight, BrainAgeCanvas.timerImage);
        }
        Utils.drawRegion(graphics, scrollbarX, BrainAgeCanvas.timerY, BrainAgeCanvas.timerHeight << 1, 0, BrainAgeCanvas.timerHeight, BrainAgeCanvas.timerHeight, BrainAgeCanvas.timerImage);
        Utils.drawRegion(graphics, scrollbarX, BrainAgeCanvas.timerY + (BrainAgeCanvas.rowCount - 1) * BrainAgeCanvas.timerHeight, 0, 0, BrainAgeCanvas.timerHeight, BrainAgeCanvas.timerHeight, BrainAgeCanvas.timerImage);
        Utils.drawRegion(graphics, scrollbarX, BrainAgeCanvas.timerY + BrainAgeCanvas.rowCount * BrainAgeCanvas.timerHeight, BrainAgeCanvas.timerHeight * 3, 0, BrainAgeCanvas.timerHeight, BrainAgeCanvas.timerHeight, BrainAgeCanvas.timerImage);
    }

    /**
     * Draws the full-screen scene into the 240x300 back buffer and builds the 28-pixel bottom bar
     * image; any failure ends the build quietly and leaves what was drawn so far.
     */
    private static void buildBackground() {
        BrainAgeCanvas.dialogActive = false;
        try {
            try {
                // clearBackground releases the tile sheet after each build, so it has to be loaded
                // again here.
                if (BrainAgeCanvas.tilesImage == null) {
                    BrainAgeCanvas.tilesImage = Utils.loadImage("/tiles.png");
                }
            } catch (Exception e) {
                System.out.println("BLAD TILES");
            }
            // A new back buffer is made when none exists or when only a 1-pixel-wide image is
            // present.
            if (BrainAgeCanvas.backBuffer == null || BrainAgeCanvas.backBuffer.getWidth() == 1) {
                BrainAgeCanvas.backGraphics = (BrainAgeCanvas.backBuffer = Utils.createImage(240, 300)).getGraphics();
            }
            final Graphics backGraphics = BrainAgeCanvas.backGraphics;
            backGraphics.setClip(0, 0, 240, 300);
            backGraphics.setColor(BrainAgeCanvas.backgroundColor);
            backGraphics.fillRect(0, 0, 240, 300);
            final Image background = Utils.loadImage("/background.png");
            // The background image is repeated across the full 240 width.
            for (int i = 0; i < 240; i += background.getWidth()) {
                backGraphics.drawImage(background, i, 0, 0);
            }
            drawDoorFrame(backGraphics, -8);
            try {
                final Image tileset;
                // The tile grid is 16 cells high, so top = 300 - 16 * cell size sits it on the
                // screen bottom; if the tileset cannot be loaded, the single wardrobe image is
                // drawn in the bottom-right corner instead.
                drawTileGrid(backGraphics, tileset = Utils.loadImage("/szafatileset.png"), 300 - 16 * tileset.getWidth());
            } catch (Exception e) {
                final Image wardrobe = Utils.loadImage("/szafa.png");
                backGraphics.drawImage(wardrobe, 240 - wardrobe.getWidth(), 300 - wardrobe.getHeight(), 0);
            }
            // Memory is collected before the bar image is allocated.
            System.gc();
            // Two rows of 22-pixel tiles go into a 28-pixel-high image, so only the top 6 pixels
            // of the second row show.
            final Graphics graphics = (BrainAgeCanvas.barImage = Utils.createImage(240, 28)).getGraphics();
            for (int j = 0; j < 240; j += 22) {
                Utils.drawTile(graphics, BrainAgeCanvas.tilesImage, j, 0, 5, 1, 22, 22);
            }
            for (int x = 0; x < 240; x += 22) {
                Utils.drawTile(graphics, BrainAgeCanvas.tilesImage, x, 22, 6, 1, 22, 22);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Draws a brown-framed white square holding a 3x3 grid and a red three-segment line, at fixed
     * coordinates that start slightly left of the screen edge.
     */
    public static void drawDoorFrame(final Graphics graphics, final int offset) {
        graphics.setColor(142, 104, 78);
        graphics.fillRect(-10, 17, 71, 71);
        graphics.setColor(16777215);
        graphics.fillRect(-8, 19, 66, 66);
        graphics.setColor(142, 104, 78);
        graphics.drawRect(-8, 19, 66, 66);
        graphics.drawRect(-5, 22, 60, 60);
        // Two inner lines each way at 20-pixel steps split the 60x60 square into nine cells.
        for (int i = 1; i < 3; ++i) {
            graphics.drawLine(-5 + i * 20, 22, -5 + i * 20, 82);
            graphics.drawLine(-5, 22 + i * 20, 55, 22 + i * 20);
        }
        graphics.setColor(16711680);
        graphics.drawLine(-5, 52, 5, 34);
        graphics.drawLine(5, 34, 25, 43);
        graphics.drawLine(25, 43, 54, 23);
    }

    /**
     * Draws a 10-column, 16-row grid of square cells, each as wide as the sheet, right-aligned to
     * the 240 screen width. The table holds 160 one-based cell numbers in row order, so each is
     * reduced by 1 before use.
     */
    public static void drawTileGrid(final Graphics graphics, final Image image, final int top) {
        final int width = image.getWidth();
        final int left = 240 - width * 10;
        final int[] array = {1, 15, 15, 15, 15, 15, 15, 15, 15, 15, 2, 11, 25, 14, 5, 19, 19, 16, 8, 22, 3, 12, 26, 28, 6, 20, 20, 17, 9, 23, 4, 13, 27, 18, 7, 21, 21, 18, 10, 24, 2, 14, 5, 19, 8, 22, 16, 11, 25, 8, 3, 28, 6, 20, 9, 23, 17, 12, 26, 9, 4, 18, 7, 21, 10, 24, 18, 13, 27, 10, 2, 11, 25, 8, 22, 19, 19, 19, 11, 25, 3, 12, 26, 9, 23, 20, 20, 20, 12, 25, 4, 13, 27, 10, 24, 21, 21, 21, 13, 27, 2, 5, 19, 19, 14, 8, 22, 16, 8, 22, 3, 6, 20, 20, 28, 9, 23, 17, 9, 23, 4, 7, 21, 21, 18, 10, 24, 18, 10, 24, 2, 16, 14, 11, 25, 11, 25, 5, 19, 8, 3, 17, 28, 12, 26, 12, 26, 6, 20, 9, 4, 18, 18, 13, 27, 13, 27, 7, 21, 10};
        for (int i = 0; i < 16; ++i) {
            for (int j = 0; j < 10; ++j) {
                Utils.drawCell(graphics, left + j * width, top + i * width, array[i * 10 + j] - 1, image, width, width);
            }
        }
    }

    /**
     * Builds the title-panel background only when it is not ready; after that the call only clears
     * dialogActive.
     */
    public static void clearBackground() {
        BrainAgeCanvas.dialogActive = false;
        if (!BrainAgeCanvas.backgroundReady) {
            try {
                buildBackground();
                // The title bar sets panelX 18, panelY 129, panelWidth 124 and panelHeight 112,
                // the layout that the menu and result screens use.
                drawTitleBar(BrainAgeCanvas.backGraphics, 85, 150, 200);
                final Image docImage = Utils.loadImage("/doc.png");
                BrainAgeCanvas.backGraphics.setClip(0, 0, 240, 300);
                // The doc image sits in the bottom-right corner just above the 28-pixel bar.
                BrainAgeCanvas.backGraphics.drawImage(docImage, 240 - docImage.getWidth(), 300 - docImage.getHeight() - 28, 0);
            } catch (Exception e) {
            }
            // The tile sheet is released after the build to free memory; buildBackground loads it
            // again when needed.
            BrainAgeCanvas.tilesImage = null;
            System.gc();
            BrainAgeCanvas.backgroundReady = true;
            // Remembers which buffer was built so invalidateBackground can tell if loadResources
            // has swapped it since.
            BrainAgeCanvas.snapshot = BrainAgeCanvas.backBuffer;
        }
    }

    /**
     * Switches to the in-game layout: loads the tile, timer and frame sheets, sets the panel to
     * 14, 7, 212, 258 and replaces the back buffer with a 240x272 framed panel. Clearing
     * backgroundReady makes the next clearBackground rebuild the title background.
     */
    public static void loadResources() {
        BrainAgeCanvas.dialogActive = false;
        BrainAgeCanvas.backgroundReady = false;
        try {
            BrainAgeCanvas.tilesImage = Utils.loadImage("/tiles.png");
            BrainAgeCanvas.timerImage = Utils.loadImage("/timer.png");
            BrainAgeCanvas.timerHeight = BrainAgeCanvas.timerImage.getHeight();
            BrainAgeCanvas.frameImage = Utils.loadImage("/gameframe.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        BrainAgeCanvas.panelX = 14;
        BrainAgeCanvas.panelY = 7;
        BrainAgeCanvas.panelWidth = 212;
        BrainAgeCanvas.panelHeight = 265 - BrainAgeCanvas.panelY;
        BrainAgeCanvas.backGraphics = (BrainAgeCanvas.backBuffer = Utils.createImage(240, 272)).getGraphics();
        drawFrame(BrainAgeCanvas.backGraphics, 0, 0, 240, 272, 37, BrainAgeCanvas.panelColor);
        BrainAgeCanvas.rowCount = 7;
        // With a panel height of 258 and 7 rows, (258 - 8 * 22) >> 1 = 41, so timerY is 48.
        BrainAgeCanvas.timerY = BrainAgeCanvas.panelY + (BrainAgeCanvas.panelHeight - (BrainAgeCanvas.rowCount + 1) * 22 >> 1);
        System.gc();
    }

    public static void redrawBackground() {
        BrainAgeCanvas.backgroundReady = false;
        buildBackground();
        drawTitleBar(BrainAgeCanvas.backGraphics, 5, 230, 270);
    }

    /**
     * Draws a bordered box from nine 22-pixel tiles on a 9-column sheet: base is the top-left
     * corner, then base + 1 top edge, + 2 top-right, + 3 left, + 4 right, + 5 bottom-left, + 6
     * bottom edge and + 7 bottom-right, each split into column n % 9 and row n / 9.
     */
    private static void drawFrame(final Graphics graphics, final int x, final int y, final int width, final int height, final int tileBase, final int fillColor) {
        int base = tileBase;
        // 37 selects the game frame sheet instead of the tile sheet
        if (tileBase == 37) {
            BrainAgeCanvas.currentSheet = BrainAgeCanvas.frameImage;
            base = 0;
        } else {
            BrainAgeCanvas.currentSheet = BrainAgeCanvas.tilesImage;
        }
        // Edges are clipped 22 pixels in from each corner so their repeated tiles do not cover
        // corner tiles.
        graphics.setClip(x + 22, y, width - 44, height);
        for (int i = x; i <= x + width; i += 22) {
            Utils.drawTile(graphics, BrainAgeCanvas.currentSheet, i, y, (base + 1) % 9, (base + 1) / 9, 22, 22);
            Utils.drawTile(graphics, BrainAgeCanvas.currentSheet, i, y + height - 22, (base + 6) % 9, (base + 6) / 9, 22, 22);
        }
        graphics.setClip(x, y + 22, width, height - 44);
        for (int j = y; j < y + height; j += 22) {
            Utils.drawTile(graphics, BrainAgeCanvas.currentSheet, x, j, (base + 3) % 9, (base + 3) / 9, 22, 22);
            Utils.drawTile(graphics, BrainAgeCanvas.currentSheet, x + width - 22, j, (base + 4) % 9, (base + 4) / 9, 22, 22);
        }
        // Corners go last with the whole box as clip so they sit on top of the edges.
        graphics.setClip(x, y, width, height);
        Utils.drawTile(graphics, BrainAgeCanvas.currentSheet, x, y + height - 22, (base + 5) % 9, (base + 5) / 9, 22, 22);
        Utils.drawTile(graphics, BrainAgeCanvas.currentSheet, x + width - 22, y + height - 22, (base + 7) % 9, (base + 7) / 9, 22, 22);
        Utils.drawTile(graphics, BrainAgeCanvas.currentSheet, x + width - 22, y, (base + 2) % 9, (base + 2) / 9, 22, 22);
        Utils.drawTile(graphics, BrainAgeCanvas.currentSheet, x, y, base % 9, base / 9, 22, 22);
        graphics.setClip(0, 0, 240, 300);
        // The interior is filled inside the 22-pixel border, so border tiles keep their own
        // colours.
        graphics.setColor(fillColor);
        graphics.fillRect(x + 22, y + 22, width - 44, height - 44);
    }

    /**
     * Draws a speech bubble: a rounded black box, a white triangle tail below it at arrowX, then a
     * white box inset by 1 pixel that hides the tail's top edge so the tail joins the bubble.
     */
    public static void drawPanel(final Graphics graphics, final int x, final int y, final int width, final int height, final int arrowX) {
        drawRoundBox(graphics, x, y, width, height, 0, 0);
        drawTriangleScanlines(graphics, arrowX, y + height - 2, arrowX - 5 - 2, y + height - 2, arrowX, y + height + 5, BrainAgeCanvas.colorWhite, 0);
        drawRoundBox(graphics, x + 1, y + 1, width - 2, height - 2, BrainAgeCanvas.colorWhite, BrainAgeCanvas.colorWhite);
    }

    /**
     * Example: x 5, width 205 and padX 6 give textX 11 and textWidth 193.
     */
    private static void setTextBounds(final int x, final int y, final int width, final int height) {
        BrainAgeCanvas.textX = x + BrainAgeCanvas.padX;
        BrainAgeCanvas.textY = y + BrainAgeCanvas.padY;
        BrainAgeCanvas.textWidth = width - (BrainAgeCanvas.padX << 1);
        BrainAgeCanvas.textHeight = height - (BrainAgeCanvas.padY << 1);
    }

    /**
     * Sets the panel rectangle from the bar geometry, draws a framed box 22 pixels below top and
     * adds title cells 8 to 13 around the horizontal centre. Example: top 85, width 150, height
     * 200 gives panelY 129, panelWidth 124 and panelHeight 112.
     */
    private static void drawTitleBar(final Graphics graphics, final int top, final int width, final int height) {
        BrainAgeCanvas.panelX = 18;
        BrainAgeCanvas.panelY = top + 44;
        BrainAgeCanvas.panelWidth = width - 18 - 8;
        BrainAgeCanvas.panelHeight = height - 44 - 44;
        drawFrame(graphics, 5, top + 22, width, height - 44, 0, BrainAgeCanvas.colorWhite);
        Utils.drawCell(graphics, 5 + width / 2 - 11, top, 11, BrainAgeCanvas.tilesImage, 22, 22);
        Utils.drawCell(graphics, 5 + width / 2 - 11 - 22, top, 10, BrainAgeCanvas.tilesImage, 22, 22);
        Utils.drawCell(graphics, 5 + width / 2 - 11 + 22, top, 12, BrainAgeCanvas.tilesImage, 22, 22);
        Utils.drawCell(graphics, 5 + width / 2 - 11 - 22, top + 22, 8, BrainAgeCanvas.tilesImage, 22, 22);
        Utils.drawCell(graphics, 5 + width / 2 - 11 + 22, top + 22, 9, BrainAgeCanvas.tilesImage, 22, 22);
        Utils.drawCell(graphics, 5 + width / 2 - 11, top + height - 22, 13, BrainAgeCanvas.tilesImage, 22, 22);
        graphics.setColor(BrainAgeCanvas.panelColor);
        graphics.setClip(0, 0, 240, 300);
        // The interior fill is drawn last so it covers the inner part of the frame and the cells.
        graphics.fillRect(27, top + 44, width - 44, height - 88);
    }

    /**
     * frame 0 draws the left half of the wrongOk image and frame 1 the right half.
     */
    public static void drawWrongOk(final Graphics graphics, final int x, final int y, final int frame) {
        graphics.setClip(0, 0, 240, 300);
        Utils.drawTile(graphics, BrainAgeCanvas.wrongOkImage, x, y, frame, 0, BrainAgeCanvas.wrongOkHalfWidth, BrainAgeCanvas.wrongOkHeight);
    }

    /**
     * Handles fire on the current screen by moving to the next screen id; it is ignored while a
     * level loads or the screen id is -1.
     */
    public void keyPressed(int keyCode, final int gameAction) {
        if (!GameMidlet.loadingLevel && BrainAgeCanvas.screenId != -1) {
            // the soft key labelled with hint 167 acts as fire
            if (this.hintIds[0] == 167 && keyCode == -21) {
                keyCode = 53;
            }
            // Unless the right soft label is 68 or 31 and key -22 is pressed, the key goes to the
            // fire handling below; that one case switches to level 6 instead.
            if (this.hintIds[1] != 68 && this.hintIds[1] != 31 || keyCode != -22) {
                // 8 and 53 match the MIDP Canvas FIRE action and the KEY_NUM5 key code.
                if (gameAction == 8 || keyCode == 53) {
                    switch (BrainAgeCanvas.screenId) {
                        case 20:
                            this.setStateCode(21);
                            return;
                        case 21:
                            BrainAgeCanvas.mode = 1;
                            this.setStateCode(29);
                            return;
                        case 25:
                            this.setStateCode(33);
                            return;
                        case 26:
                            this.messageBox = null;
                            this.wrappedLines = null;
                            BrainAgeCanvas.hideTimer = 1;
                            // In play mode 0 the score picks a rank band and its two strings
                            // before screen 27. Bands: 0-49 gives 0, 50-64 gives 1, 65-79 gives 2,
                            // 80-89 gives 3, 90-104 gives 4, 105-119 gives 5, 120-129 gives 6,
                            // 130-139 gives 7, 140-144 gives 8, 145-149 gives 9, 150-154 gives 10,
                            // above 154 gives 11. A score of 100 gives band 4. A negative score
                            // matches no band and leaves the earlier rank and strings.
                            if (this.playMode == 0) {
                                midlet.reloadAssets(GameMidlet.SOUND_RANK);
                                this.setStateCode(27);
                                BrainAgeCanvas.resultStart = GameMidlet.getElapsedMillis();
                                if (computeScore() >= 0 && computeScore() <= 49) {
                                    BrainAgeCanvas.rankIndex = 0;
                                    this.hintText = StringTable.getString(57);
                                    this.hintTextAlt = StringTable.getString(69);
                                    return;
                                }
                                if (computeScore() > 49 && computeScore() <= 64) {
                                    BrainAgeCanvas.rankIndex = 1;
                                    this.hintText = StringTable.getString(58);
                                    this.hintTextAlt = StringTable.getString(70);
                                    return;
                                }
                                if (computeScore() > 64 && computeScore() <= 79) {
                                    BrainAgeCanvas.rankIndex = 2;
                                    this.hintText = StringTable.getString(49);
                                    this.hintTextAlt = StringTable.getString(71);
                                    return;
                                }
                                if (computeScore() > 79 && computeScore() <= 89) {
                                    BrainAgeCanvas.rankIndex = 3;
                                    this.hintText = StringTable.getString(48);
                                    this.hintTextAlt = StringTable.getString(72);
                                    return;
                                }
                                if (computeScore() > 89 && computeScore() <= 104) {
                                    BrainAgeCanvas.rankIndex = 4;
                                    this.hintText = StringTable.getString(47);
                                    this.hintTextAlt = StringTable.getString(73);
                                    return;
                                }
                                if (computeScore() > 104 && computeScore() <= 119) {
                                    BrainAgeCanvas.rankIndex = 5;
                                    this.hintText = StringTable.getString(50);
                                    this.hintTextAlt = StringTable.getString(74);
                                    return;
                                }
                                if (computeScore() > 119 && computeScore() <= 129) {
                                    BrainAgeCanvas.rankIndex = 6;
                                    this.hintText = StringTable.getString(52);
                                    this.hintTextAlt = StringTable.getString(75);
                                    return;
                                }
                                if (computeScore() > 129 && computeScore() <= 139) {
                                    BrainAgeCanvas.rankIndex = 7;
                                    this.hintText = StringTable.getString(51);
                                    this.hintTextAlt = StringTable.getString(76);
                                    return;
                                }
                                if (computeScore() > 139 && computeScore() <= 144) {
                                    BrainAgeCanvas.rankIndex = 8;
                                    this.hintText = StringTable.getString(53);
                                    this.hintTextAlt = StringTable.getString(77);
                                    return;
                                }
                                if (computeScore() > 144 && computeScore() <= 149) {
                                    BrainAgeCanvas.rankIndex = 9;
                                    this.hintText = StringTable.getString(55);
                                    this.hintTextAlt = StringTable.getString(78);
                                    return;
                                }
                                if (computeScore() > 149 && computeScore() <= 154) {
                                    BrainAgeCanvas.rankIndex = 10;
                                    this.hintText = StringTable.getString(56);
                                    this.hintTextAlt = StringTable.getString(79);
                                    return;
                                }
                                if (computeScore() > 154) {
                                    BrainAgeCanvas.rankIndex = 11;
                                    this.hintText = StringTable.getString(54);
                                    this.hintTextAlt = StringTable.getString(80);
                                }
                                return;
                            }
                            // Play mode 1 moves to screen 32 once the vertex level has reached 3
                            // and to the menu of screen 30 before that; play mode 2 goes to screen
                            // 31.
                            if (this.playMode == 1) {
                                if (getVertexLevel() >= 3) {
                                    this.setStateCode(32);
                                    return;
                                }
                                this.setStateCode(30);
                                return;
                            }
                            if (this.playMode == 2) {
                                this.setStateCode(31);
                                return;
                            }
                            return;
                        case 27:
                            this.setStateCode(34);
                            midlet.playSfx(GameMidlet.SOUND_RANK1, 1);
                            return;
                        case 29:
                            this.setStateCode(23);
                            return;
                        case 30:
                            // Screen 30 drops its key handler; both it and 34 then fall through to
                            // mode 1 and screen 36, which leaves the level on the next tick.
                            this.keyHandler = null;
                            break;
                        case 31:
                            GameMidlet.switchLevel(0, 16);
                            return;
                        case 32:
                            GameMidlet.switchLevel(0, 17);
                            return;
                        case 33:
                            this.setStateCode(26);
                            return;
                        case 34:
                            break;
                        default:
                            return;
                    }
                    this.setCurrentMode(1);
                    this.setStateCode(36);
                }
                return;
            }
            GameMidlet.switchLevel(0, 6);
        }
    }

    /**
     * Groups the score into the same bands that screen 31 uses for its title: 140 and up gives 3,
     * 90-139 gives 2, 0-89 gives 1, and a negative score gives 0.
     */
    public static int getScoreBand() {
        if (computeScore() >= 140) {
            return 3;
        }
        if (computeScore() >= 90 && computeScore() <= 139) {
            return 2;
        }
        if (computeScore() >= 0 && computeScore() <= 89) {
            return 1;
        }
        return 0;
    }

    public static int getScreenId() {
        return BrainAgeCanvas.screenId;
    }

    /**
     * Stores the new screen id and does its one-time setup work; drawing for the id is done in
     * clearScreen and any later transition in onTick or keyPressed. Id 36 switches to mode 3
     * before the switch.
     */
    public void setStateCode(final int screenId) {
        BrainAgeCanvas.screenId = screenId;
        if (screenId == 36) {
            this.setCurrentMode(3);
        }
        switch (screenId) {
            case 20:
                try {
                    clearBackground();
                    BrainAgeCanvas.brainImage = Utils.loadImage("/brain.png");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                midlet.playSfx(GameMidlet.SOUND_MENU, 255);
                return;
            case 21:
                BrainAgeCanvas.brainImage = null;
                System.gc();
                BrainAgeCanvas.dialogActive = false;
                clearBackground();
                // Intro text for the current level, placed in the panel that clearBackground has
                // just laid out.
                this.startBox = new TextBox(GameMidlet.bannerFont, StringTable.getString(GameMidlet.currentLevelId + BrainAgeCanvas.introKeyBase), BrainAgeCanvas.panelX, BrainAgeCanvas.panelY, BrainAgeCanvas.panelWidth, BrainAgeCanvas.panelHeight, 6, true);
                this.startBox.setListener(this);
                this.setKeyHandler(this.startBox);
                return;
            case 23:
                this.setHintIds(-1, 31);
                // Before the countdown: music is stopped, the instruction overlay is released to
                // free memory, and the count strip, game layout and wrongOk frames are loaded.
                BrainAgeCanvas.countdownDone = false;
                midlet.sound.stop();
                BrainAgeCanvas.overlayImage = null;
                System.gc();
                try {
                    try {
                        BrainAgeCanvas.countImage = Image.createImage("/count.png");
                    } catch (IOException e) {
                    }
                    // The count strip is one square cell as wide as it is high followed by three
                    // equal frames: 150 wide by 60 high gives frames 30 wide.
                    BrainAgeCanvas.countFrameWidth = (BrainAgeCanvas.countImage.getWidth() - BrainAgeCanvas.countImage.getHeight()) / 3;
                    loadResources();
                    BrainAgeCanvas.wrongOkHalfWidth = (BrainAgeCanvas.wrongOkImage = Utils.loadImage("/wrongOk.png")).getWidth() >> 1;
                    BrainAgeCanvas.wrongOkHeight = BrainAgeCanvas.wrongOkImage.getHeight();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                // The countdown starts at 3 and is lowered by clearScreen; onTick acts once it
                // reaches zero.
                BrainAgeCanvas.lastTickTime = GameMidlet.getElapsedMillis();
                BrainAgeCanvas.countdownDone = false;
                BrainAgeCanvas.countdown = 3;
                return;
            case 25:
                clearBackground();
                BrainAgeCanvas.hideTimer = 1;
                this.messageBox = new TextBox(GameMidlet.bannerFont, StringTable.getString(127), BrainAgeCanvas.panelX, BrainAgeCanvas.panelY, BrainAgeCanvas.panelWidth, BrainAgeCanvas.panelHeight, 3);
                this.setHintIds(167, -1);
                return;
            case 26:
                // Play mode 2, or mode 1 at vertex level 3, plays the result sound; other mode 1
                // levels play the menu sound; other modes play nothing.
                if (this.playMode != 2 && (this.playMode != 1 || getVertexLevel() != 3)) {
                    if (this.playMode == 1) {
                        midlet.playSfx(GameMidlet.SOUND_MENU, 255);
                    }
                } else {
                    midlet.playSfx(GameMidlet.SOUND_RESULT, 255);
                }
                clearBackground();
                BrainAgeCanvas.countImage = null;
                BrainAgeCanvas.wrongOkImage = null;
                // Wrapped to the panel width minus 2, the same width that clearScreen tests to
                // choose between one and two title lines.
                this.wrappedLines = TextBox.wrapText(StringTable.getString(GameMidlet.currentLevelId), BrainAgeCanvas.panelWidth - 2, GameMidlet.bannerFont);
                System.gc();
                return;
            case 27:
                try {
                    BrainAgeCanvas.rankImage = Image.createImage("/rank.png");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                midlet.playSfx(GameMidlet.SOUND_RANK, 1);
                return;
            case 29:
                loadResources();
                return;
            case 30: {
                // The submenu is built once and reused; its menu starts below the measured title
                // height and is reset to its first page on each entry.
                if (this.menu == null) {
                    this.submenuBox = new TextBox(GameMidlet.hudFont, StringTable.getString(82), BrainAgeCanvas.panelX, BrainAgeCanvas.panelY, BrainAgeCanvas.panelWidth, BrainAgeCanvas.panelHeight, 1);
                    final int titleHeight = this.submenuBox.getTextHeight();
                    this.menu = new Menu(this);
                    this.menu.init();
                    this.menu.addItem(StringTable.getString(28), 13, 1, 0);
                    this.menu.addItem(StringTable.getString(29), 13, 2, 0);
                    this.menu.setBounds(BrainAgeCanvas.panelX, BrainAgeCanvas.panelY + titleHeight, BrainAgeCanvas.panelWidth, BrainAgeCanvas.panelHeight - titleHeight, false);
                }
                this.menu.setLevel(13);
                this.menu.page = 0;
                this.setKeyHandler(this.menu);
                return;
            }
            case 31: {
                this.detailBox = null;
                clearBackground();
                // showingResult is set first, so the title goes into the compact dialog bubble and
                // key handling goes to that dialog.
                this.showingResult = true;
                if (BrainAgeCanvas.brainImage == null) {
                    try {
                        BrainAgeCanvas.brainImage = Utils.loadImage("/brain.png");
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                // Two strings and the brain age from computeBrainAge form the summary, sized by
                // its line count to sit at the panel bottom.
                final String[] lines = TextBox.wrapText(StringTable.getString(102) + '\n' + StringTable.getString(103) + " " + String.valueOf(computeBrainAge()), BrainAgeCanvas.panelWidth, GameMidlet.bannerFont);
                this.summaryHeight = lines.length * GameMidlet.bannerFont.getHeight();
                this.summaryBox = new TextBox(GameMidlet.bannerFont, lines, BrainAgeCanvas.panelX, BrainAgeCanvas.panelY + BrainAgeCanvas.panelHeight - this.summaryHeight, BrainAgeCanvas.panelWidth, this.summaryHeight);
                if (computeScore() >= 140) {
                    this.resultTitle = StringTable.getString(144);
                } else if (computeScore() >= 90 && computeScore() <= 139) {
                    this.resultTitle = StringTable.getString(145);
                } else if (computeScore() >= 0 && computeScore() <= 89) {
                    this.resultTitle = StringTable.getString(146);
                }
                if (this.showingResult) {
                    this.brainY = BrainAgeCanvas.panelY + (BrainAgeCanvas.panelHeight - this.summaryHeight - BrainAgeCanvas.brainImage.getHeight()) / 2;
                } else {
                    this.brainY = BrainAgeCanvas.panelY + BrainAgeCanvas.panelHeight - this.summaryHeight - BrainAgeCanvas.brainImage.getHeight() + 4;
                }
                if (this.showingResult) {
                    showDialogWrapped(null, this.resultTitle, 5, 5, 205, 80, 190, false, false, true);
                    BrainAgeCanvas.dialog.setListener(this);
                    this.setKeyHandler(BrainAgeCanvas.dialog);
                    return;
                }
                this.resultBox = new TextBox(GameMidlet.bannerFont, this.resultTitle, BrainAgeCanvas.panelX, BrainAgeCanvas.panelY, BrainAgeCanvas.panelWidth, BrainAgeCanvas.panelHeight - BrainAgeCanvas.brainImage.getHeight() - this.summaryHeight, 17, true);
                this.resultBox.setListener(this);
                this.setKeyHandler(this.resultBox);
                return;
            }
            case 32: {
                clearBackground();
                this.showingResult = true;
                if (BrainAgeCanvas.brainImage == null) {
                    try {
                        BrainAgeCanvas.brainImage = Utils.loadImage("/brain.png");
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                final String labels = "" + StringTable.getString(104) + '\n' + StringTable.getString(44) + '\n' + StringTable.getString(46) + '\n' + StringTable.getString(45);
                // Adding 384 undoes the three -128 offsets: an empty day shows 0 pts. The three
                // plus lines show the units digit of each area byte for today.
                final String values = "" + (BrainAgeCanvas.results[BrainAgeCanvas.currentDay * 3] + BrainAgeCanvas.results[BrainAgeCanvas.currentDay * 3 + 1] + BrainAgeCanvas.results[BrainAgeCanvas.currentDay * 3 + 2] + 384) + " pts" + '\n' + "+" + BrainAgeCanvas.frontalScores[BrainAgeCanvas.currentDay] % 10 + '\n' + "+" + BrainAgeCanvas.temporalScores[BrainAgeCanvas.currentDay] % 10 + '\n' + "+" + BrainAgeCanvas.vertexScores[BrainAgeCanvas.currentDay] % 10;
                this.summaryHeight = 4 * GameMidlet.bannerFont.getHeight();
                this.summaryBox = new TextBox(GameMidlet.bannerFont, labels, BrainAgeCanvas.panelX, BrainAgeCanvas.panelY + BrainAgeCanvas.panelHeight - this.summaryHeight, BrainAgeCanvas.panelWidth, this.summaryHeight, 36, false);
                this.detailBox = new TextBox(GameMidlet.bannerFont, values, BrainAgeCanvas.panelX, BrainAgeCanvas.panelY + BrainAgeCanvas.panelHeight - this.summaryHeight, BrainAgeCanvas.panelWidth, this.summaryHeight, 40, false);
                // Totals of 420 and up, below 270, and in between each pick their own title
                // string.
                if (BrainAgeCanvas.results[BrainAgeCanvas.currentDay * 3] + BrainAgeCanvas.results[BrainAgeCanvas.currentDay * 3 + 1] + BrainAgeCanvas.results[BrainAgeCanvas.currentDay * 3 + 2] + 384 >= 420) {
                    this.resultTitle = StringTable.getString(152);
                } else if (BrainAgeCanvas.results[BrainAgeCanvas.currentDay * 3] + BrainAgeCanvas.results[BrainAgeCanvas.currentDay * 3 + 1] + BrainAgeCanvas.results[BrainAgeCanvas.currentDay * 3 + 2] + 384 < 270) {
                    this.resultTitle = StringTable.getString(154);
                } else {
                    this.resultTitle = StringTable.getString(153);
                }
                this.resultBox = new TextBox(GameMidlet.bannerFont, this.resultTitle, BrainAgeCanvas.panelX, BrainAgeCanvas.panelY, BrainAgeCanvas.panelWidth, BrainAgeCanvas.panelHeight - BrainAgeCanvas.brainImage.getHeight() - this.summaryHeight, 17, true);
                if (this.showingResult) {
                    this.brainY = BrainAgeCanvas.panelY + (BrainAgeCanvas.panelHeight - this.summaryHeight - BrainAgeCanvas.brainImage.getHeight()) / 2;
                } else {
                    this.brainY = BrainAgeCanvas.panelY + BrainAgeCanvas.panelHeight - this.summaryHeight - BrainAgeCanvas.brainImage.getHeight() + 4;
                }
                if (this.showingResult) {
                    showDialog(null, this.resultTitle, 5, 5, 205, 80, 190, false, false);
                } else {
                    this.resultBox = new TextBox(GameMidlet.bannerFont, this.resultTitle, BrainAgeCanvas.panelX, BrainAgeCanvas.panelY, BrainAgeCanvas.panelWidth, BrainAgeCanvas.panelHeight - BrainAgeCanvas.brainImage.getHeight() - this.summaryHeight, 17, true);
                    this.resultBox.setListener(this);
                    this.setKeyHandler(this.resultBox);
                }
                if (this.showingResult) {
                    showDialogWrapped(null, this.resultTitle, 5, 5, 205, 80, 190, false, false, true);
                    BrainAgeCanvas.dialog.setListener(this);
                    this.setKeyHandler(BrainAgeCanvas.dialog);
                    return;
                }
                this.resultBox = new TextBox(GameMidlet.bannerFont, this.resultTitle, BrainAgeCanvas.panelX, BrainAgeCanvas.panelY, BrainAgeCanvas.panelWidth, BrainAgeCanvas.panelHeight - BrainAgeCanvas.brainImage.getHeight() - this.summaryHeight, 17, true);
                this.resultBox.setListener(this);
                this.setKeyHandler(this.resultBox);
                return;
            }
            case 33:
                // The timer track stays hidden while the message screen is shown.
                BrainAgeCanvas.hideTimer = 1;
                return;
            case 34:
                // The rank sound is played only when sound is enabled, then the rank image is
                // loaded for screen 34.
                if (midlet.sound.isEnabled()) {
                    midlet.playSfx(GameMidlet.SOUND_RANK1, 1);
                }
                try {
                    BrainAgeCanvas.rankImage = Utils.loadImage("/rank.png");
                    return;
                } catch (IOException ex) {
                    ex.printStackTrace();
                    return;
                }
            case 36:
                // The rank image is released here; onTick then leaves the level when it sees id
                // 36.
                BrainAgeCanvas.rankImage = null;
                System.gc();
                break;
            default:
                break;
        }
    }

    /**
     * Paints one frame: clears to the panel colour, copies the back buffer, draws the timer bar
     * over it, then draws the parts of the current screen id.
     */
    public void clearScreen(final Graphics graphics) {
        if (BrainAgeCanvas.screenId == -1) {
            return;
        }
        graphics.setColor(BrainAgeCanvas.panelColor);
        graphics.fillRect(0, 0, 240, 300);
        // Without a back buffer the timer bar is skipped too, so only the screen's own parts are
        // drawn.
        if (BrainAgeCanvas.backBuffer != null) {
            graphics.drawImage(BrainAgeCanvas.backBuffer, 0, 0, 0);
            drawTimerBar(graphics);
        }
        switch (BrainAgeCanvas.screenId) {
            case 20: {
                this.drawBrainIcon(graphics, BrainAgeCanvas.frontalBonus > 0, BrainAgeCanvas.temporalBonus > 0, BrainAgeCanvas.vertexBonus > 0);
                // Places the label block below the brain icon, centring icon plus four text lines
                // in the panel.
                final int top = BrainAgeCanvas.panelY + BrainAgeCanvas.brainImage.getHeight() + (GameMidlet.bannerFont.getHeight() >> 1) + (BrainAgeCanvas.panelHeight - BrainAgeCanvas.brainImage.getHeight() - 4 * GameMidlet.bannerFont.getHeight()) / 2;
                GameMidlet.bannerFont.drawString(graphics, StringTable.getString(81) + ":", BrainAgeCanvas.panelX, top, 0);
                int lineY = top + GameMidlet.bannerFont.getHeight();
                if (BrainAgeCanvas.frontalBonus > 0) {
                    GameMidlet.bannerFont.drawString(graphics, " - " + StringTable.getString(44), BrainAgeCanvas.panelX, lineY, 0);
                    lineY += GameMidlet.bannerFont.getHeight();
                }
                if (BrainAgeCanvas.temporalBonus > 0) {
                    GameMidlet.bannerFont.drawString(graphics, " - " + StringTable.getString(46), BrainAgeCanvas.panelX, lineY, 0);
                    lineY += GameMidlet.bannerFont.getHeight();
                }
                if (BrainAgeCanvas.vertexBonus > 0) {
                    GameMidlet.bannerFont.drawString(graphics, " - " + StringTable.getString(45), BrainAgeCanvas.panelX, lineY, 0);
                    lineY += GameMidlet.bannerFont.getHeight();
                }
                GameMidlet.bannerFont.drawString(graphics, StringTable.getString(105), BrainAgeCanvas.panelX, lineY, 0);
                // Best score for this level with the -128 storage offset undone, right-aligned on
                // the last line.
                GameMidlet.bannerFont.drawString(graphics, "" + (BrainAgeCanvas.bestScores[GameMidlet.levelIndex] + 128), BrainAgeCanvas.panelX + BrainAgeCanvas.panelWidth, lineY, 24);
                // Called every frame, but the dialog cache rebuilds the bubble only when its text
                // changes.
                showDialog(graphics, "- " + StringTable.getString(GameMidlet.currentLevelId) + " -" + '\n' + StringTable.getString(GameMidlet.currentLevelId + BrainAgeCanvas.subtitleKeyBase), 5, 5, 205, 80, 190, true, true);
                this.setHintIds(167, 31);
                return;
            }
            case 21:
                BrainAgeCanvas.dialogActive = false;
                this.startBox.draw(graphics);
                return;
            case 23:
                // The countdown drops one step each time more than a second has passed since the
                // last step.
                if ((int) (GameMidlet.getElapsedMillis() - BrainAgeCanvas.lastTickTime) > 1000) {
                    --BrainAgeCanvas.countdown;
                    BrainAgeCanvas.lastTickTime = GameMidlet.getElapsedMillis();
                    if (BrainAgeCanvas.countdown == 0) {
                        BrainAgeCanvas.countdownDone = true;
                    }
                }
                if (BrainAgeCanvas.countdown > 0) {
                    // The first cell of the strip is drawn, then one frame picked by the
                    // countdown: at 3 the last frame (width minus one frame), at 1 the first frame
                    // after the square cell.
                    Utils.drawCell(graphics, BrainAgeCanvas.panelX + (BrainAgeCanvas.panelWidth >> 1) - (BrainAgeCanvas.countImage.getHeight() >> 1), BrainAgeCanvas.panelY + (BrainAgeCanvas.panelHeight >> 1) - (BrainAgeCanvas.countImage.getHeight() >> 1), 0, BrainAgeCanvas.countImage, BrainAgeCanvas.countImage.getHeight(), BrainAgeCanvas.countImage.getHeight());
                    Utils.drawRegion(graphics, BrainAgeCanvas.panelX + (BrainAgeCanvas.panelWidth >> 1) - (BrainAgeCanvas.countFrameWidth >> 1), BrainAgeCanvas.panelY + (BrainAgeCanvas.panelHeight >> 1) - (BrainAgeCanvas.countImage.getHeight() >> 1), BrainAgeCanvas.countImage.getWidth() - (4 - BrainAgeCanvas.countdown) * BrainAgeCanvas.countFrameWidth, 0, BrainAgeCanvas.countFrameWidth, BrainAgeCanvas.countImage.getHeight(), BrainAgeCanvas.countImage);
                    return;
                }
                break;
            case 25:
            case 33:
                this.messageBox.draw(graphics);
                return;
            case 26: {
                final int top = BrainAgeCanvas.panelY;
                // The score is capped at 100000, so the value shown is at most 100.
                if (BrainAgeCanvas.score >= 100000) {
                    BrainAgeCanvas.score = 100000;
                }
                int baseY;
                // A title too wide for one line is drawn as the first two wrapped lines, and the
                // four stat lines move down one line height.
                if (GameMidlet.bannerFont.stringWidth(StringTable.getString(GameMidlet.currentLevelId)) > BrainAgeCanvas.panelWidth - 2) {
                    GameMidlet.bannerFont.drawString(graphics, this.wrappedLines[0], BrainAgeCanvas.panelX + (BrainAgeCanvas.panelWidth >> 1), top, 17);
                    GameMidlet.bannerFont.drawString(graphics, this.wrappedLines[1], BrainAgeCanvas.panelX + (BrainAgeCanvas.panelWidth >> 1), top + GameMidlet.bannerFont.getHeight(), 17);
                    baseY = BrainAgeCanvas.panelY + 2 * GameMidlet.bannerFont.getHeight() + (BrainAgeCanvas.panelHeight - GameMidlet.bannerFont.getHeight() >> 1);
                } else {
                    GameMidlet.bannerFont.drawString(graphics, StringTable.getString(GameMidlet.currentLevelId), BrainAgeCanvas.panelX + (BrainAgeCanvas.panelWidth >> 1), top, 17);
                    baseY = BrainAgeCanvas.panelY + GameMidlet.bannerFont.getHeight() + (BrainAgeCanvas.panelHeight - GameMidlet.bannerFont.getHeight() >> 1);
                }
                GameMidlet.bannerFont.drawString(graphics, StringTable.getString(23) + ": ", BrainAgeCanvas.panelX, baseY - (GameMidlet.bannerFont.getHeight() << 1), 6);
                // Each value is right-aligned by starting it its own width left of the panel's
                // right edge.
                GameMidlet.bannerFont.drawString(graphics, Integer.toString(BrainAgeCanvas.maxCount), BrainAgeCanvas.panelX + BrainAgeCanvas.panelWidth - GameMidlet.bannerFont.stringWidth(Integer.toString(BrainAgeCanvas.maxCount)), baseY - (GameMidlet.bannerFont.getHeight() << 1), 6);
                GameMidlet.bannerFont.drawString(graphics, StringTable.getString(24) + ": ", BrainAgeCanvas.panelX, baseY - GameMidlet.bannerFont.getHeight(), 6);
                GameMidlet.bannerFont.drawString(graphics, Integer.toString(BrainAgeCanvas.sampleCount), BrainAgeCanvas.panelX + BrainAgeCanvas.panelWidth - GameMidlet.bannerFont.stringWidth(Integer.toString(BrainAgeCanvas.sampleCount)), baseY - GameMidlet.bannerFont.getHeight(), 6);
                GameMidlet.bannerFont.drawString(graphics, StringTable.getString(25) + ": ", BrainAgeCanvas.panelX, baseY, 6);
                GameMidlet.bannerFont.drawString(graphics, Integer.toString(BrainAgeCanvas.score / 1000), BrainAgeCanvas.panelX + BrainAgeCanvas.panelWidth - GameMidlet.bannerFont.stringWidth(Integer.toString(BrainAgeCanvas.score / 1000)), baseY, 6);
                GameMidlet.bannerFont.drawString(graphics, StringTable.getString(26) + ": ", BrainAgeCanvas.panelX, baseY + (GameMidlet.bannerFont.getHeight() << 1), 6);
                GameMidlet.bannerFont.drawString(graphics, Integer.toString(computeScore()), BrainAgeCanvas.panelX + BrainAgeCanvas.panelWidth - GameMidlet.bannerFont.stringWidth(Integer.toString(computeScore())), baseY + (GameMidlet.bannerFont.getHeight() << 1), 6);
                return;
            }
            case 27:
                // The rank frames cycle through all 12 cells, one per 100 ms, starting at the
                // chosen band: band 4 after 350 ms shows cell 7.
                Utils.drawCell(graphics, BrainAgeCanvas.panelX + BrainAgeCanvas.panelWidth / 2 - (BrainAgeCanvas.rankImage.getHeight() >> 1), BrainAgeCanvas.panelY + BrainAgeCanvas.panelHeight / 2 - (BrainAgeCanvas.rankImage.getHeight() >> 1), (BrainAgeCanvas.rankIndex + (GameMidlet.getElapsedMillis() - BrainAgeCanvas.resultStart) / 100) % 12, BrainAgeCanvas.rankImage, BrainAgeCanvas.rankImage.getHeight(), BrainAgeCanvas.rankImage.getHeight());
                // With sound on, the screen waits for the rank sound to finish; with sound off it
                // waits resultDelay milliseconds; either way it then moves to 34.
                if (midlet.sound.isEnabled()) {
                    if (!midlet.sound.isPlaying()) {
                        this.setStateCode(34);
                        return;
                    }
                    break;
                }
                if (GameMidlet.getElapsedMillis() - BrainAgeCanvas.resultStart > BrainAgeCanvas.resultDelay) {
                    this.setStateCode(34);
                    return;
                }
                break;
            case 28: {
                final int fontHeight = GameMidlet.hudFont.getHeight();
                // A darker band 6 pixels taller on each side sits under a light band of four font
                // lines, with the message centred on screen.
                graphics.setColor(10996598);
                graphics.fillRect(0, 150 - (fontHeight << 1) - 6, 240, (fontHeight << 2) + 12);
                graphics.setColor(16513521);
                graphics.fillRect(0, 150 - (fontHeight << 1), 240, fontHeight << 2);
                GameMidlet.hudFont.drawString(graphics, StringTable.getString(165), 120, 150, 3);
                break;
            }
            case 29:
                graphics.drawImage(BrainAgeCanvas.overlayImage, 0, 0, 0);
                return;
            case 30:
                if (this.submenuBox != null) {
                    this.submenuBox.draw(graphics);
                }
                this.menu.draw(graphics);
                this.setHintIds(167, -1);
                return;
            case 31:
            case 32:
                try {
                    if (!this.showingResult) {
                        this.resultBox.draw(graphics);
                    }
                    this.drawBrainIcon(graphics, BrainAgeCanvas.frontalBonus > 0, BrainAgeCanvas.temporalBonus > 0, BrainAgeCanvas.vertexBonus > 0);
                    this.summaryBox.draw(graphics);
                    if (this.detailBox != null) {
                        this.detailBox.draw(graphics);
                    }
                    return;
                } catch (Exception ex) {
                    return;
                }
            case 34:
                // The bubble is built only while no dialog is active, so this happens once per
                // entry, and the dialog takes the key input.
                if (!BrainAgeCanvas.dialogActive) {
                    showDialogWrapped(graphics, this.hintTextAlt, 5, 5, 205, 80, 190, false, false, true);
                    BrainAgeCanvas.dialog.setListener(this);
                    this.setKeyHandler(BrainAgeCanvas.dialog);
                }
                GameMidlet.hudFont.drawString(graphics, StringTable.getString(26) + ": " + computeScore(), BrainAgeCanvas.panelX + BrainAgeCanvas.panelWidth / 2, BrainAgeCanvas.panelY, 17);
                Utils.drawCell(graphics, BrainAgeCanvas.panelX + BrainAgeCanvas.panelWidth / 2 - (BrainAgeCanvas.rankImage.getHeight() >> 1), BrainAgeCanvas.panelY + BrainAgeCanvas.panelHeight / 2 - (BrainAgeCanvas.rankImage.getHeight() >> 1), BrainAgeCanvas.rankIndex, BrainAgeCanvas.rankImage, BrainAgeCanvas.rankImage.getHeight(), BrainAgeCanvas.rankImage.getHeight());
                GameMidlet.hudFont.drawString(graphics, this.hintText, BrainAgeCanvas.panelX + BrainAgeCanvas.panelWidth / 2, BrainAgeCanvas.panelY + BrainAgeCanvas.panelHeight, 33);
                return;
            case 35:
                ((TextBox) null).draw(graphics);
                return;
            default:
                break;
        }
    }

    /**
     * Runs once per tick: it writes the session start and finish records and makes the transitions
     * that do not wait for a key.
     */
    public void onTick() {
        // Pausing while the screen id is below 20 switches to level 6.
        if (GameMidlet.paused && BrainAgeCanvas.screenId < 20) {
            GameMidlet.switchLevel(0, 6);
        }
        switch (BrainAgeCanvas.screenId) {
            case 23: {
                // The countdown ended: in play modes 1 and 2 the session start is counted by
                // adding 10 to today's vertex or temporal byte and saved at once.
                if (BrainAgeCanvas.countdownDone) {
                    BrainAgeCanvas.countdownDone = false;
                    System.gc();
                    // On day 380 nothing is added, and saveRecords clears that slot again.
                    final boolean pastEnd = BrainAgeCanvas.currentDay == 380;
                    if (this.playMode == 1) {
                        BrainAgeCanvas.vertexScores[BrainAgeCanvas.currentDay] += (pastEnd ? 0 : 10);
                        try {
                            RecordStorage.write("vertex", BrainAgeCanvas.vertexScores);
                        } catch (RecordStoreFullException ex) {
                            // A full record store and any other write failure each switch to their
                            // own error level.
                            GameMidlet.switchLevel(0, 88);
                        } catch (Exception ex) {
                            GameMidlet.switchLevel(0, 90);
                        }
                    }
                    if (this.playMode == 2) {
                        BrainAgeCanvas.temporalScores[BrainAgeCanvas.currentDay] += (pastEnd ? 0 : 10);
                        try {
                            RecordStorage.write("temporal", BrainAgeCanvas.temporalScores);
                        } catch (RecordStoreFullException ex) {
                            GameMidlet.switchLevel(0, 88);
                        } catch (Exception ex) {
                            GameMidlet.switchLevel(0, 90);
                        }
                    }
                    // The game then moves to screen 24 with a new right soft label.
                    midlet.reloadAssets(GameMidlet.SOUND_RIGHT);
                    this.setStateCode(24);
                    BrainAgeCanvas.countImage = null;
                    this.setHintIds(-1, 68);
                    return;
                }
                break;
            }
            // Runs once when the session ends: plays the finish sound, records the result for the
            // play mode, then moves to screen 33 so this block does not repeat.
            case 25: {
                midlet.playSfx(GameMidlet.SOUND_FINISH, 1);
                BrainAgeCanvas.hideTimer = 1;
                final boolean pastEnd = BrainAgeCanvas.currentDay == 380;
                if (this.playMode == 1) {
                    // The result goes into today's slot for the current vertex level: day 5 at
                    // level 2 writes index 5 * 3 + 1 = 16.
                    BrainAgeCanvas.results[BrainAgeCanvas.currentDay * 3 + getVertexLevel() - 1] = (pastEnd ? ((byte) -128) : ((byte) (computeScore() - 128)));
                    BrainAgeCanvas.frontalScores[BrainAgeCanvas.currentDay] += (pastEnd ? 0 : BrainAgeCanvas.frontalBonus);
                    BrainAgeCanvas.temporalScores[BrainAgeCanvas.currentDay] += (pastEnd ? 0 : BrainAgeCanvas.temporalBonus);
                    BrainAgeCanvas.vertexScores[BrainAgeCanvas.currentDay] += (pastEnd ? 0 : BrainAgeCanvas.vertexBonus);
                    BrainAgeCanvas.totalResults += computeScore();
                    BrainAgeCanvas.totalFrontal += (pastEnd ? 0 : BrainAgeCanvas.frontalBonus);
                    BrainAgeCanvas.totalTemporal += (pastEnd ? 0 : BrainAgeCanvas.temporalBonus);
                    BrainAgeCanvas.totalVertex += (pastEnd ? 0 : BrainAgeCanvas.vertexBonus);
                    // A new best is stored only when it beats the stored best plus 128 and the day
                    // is below 380.
                    if (computeScore() > BrainAgeCanvas.bestScores[GameMidlet.levelIndex] + 128 && BrainAgeCanvas.currentDay < 380) {
                        BrainAgeCanvas.bestScores[GameMidlet.levelIndex] = (byte) (computeScore() - 128);
                    }
                    if (computeScore() >= 140) {
                        ++BrainAgeCanvas.diffLevelCounts[GameMidlet.levelIndex];
                    }
                    // saveRecords runs before the arrays are written so that slot 380 is already
                    // cleared in them; each area array is written only when its bonus is nonzero,
                    // and results only when the score is nonzero.
                    saveRecords();
                    try {
                        if (BrainAgeCanvas.frontalBonus != 0) {
                            RecordStorage.write("frontal", BrainAgeCanvas.frontalScores);
                        }
                        if (BrainAgeCanvas.temporalBonus != 0) {
                            RecordStorage.write("temporal", BrainAgeCanvas.temporalScores);
                        }
                        if (BrainAgeCanvas.vertexBonus != 0) {
                            RecordStorage.write("vertex", BrainAgeCanvas.vertexScores);
                        }
                        if (computeScore() != 0) {
                            RecordStorage.write("results", BrainAgeCanvas.results);
                        }
                    } catch (RecordStoreFullException ex) {
                        GameMidlet.switchLevel(0, 88);
                    } catch (Exception ex) {
                        GameMidlet.switchLevel(0, 90);
                    }
                } else if (this.playMode == 2) {
                    // Play mode 2 stores today's brain age and lowers minAge if the new age is
                    // smaller.
                    BrainAgeCanvas.ageScores[BrainAgeCanvas.currentDay] = (pastEnd ? ((byte) 0) : ((byte) computeBrainAge()));
                    if (BrainAgeCanvas.ageScores[BrainAgeCanvas.currentDay] < BrainAgeCanvas.minAge) {
                        BrainAgeCanvas.minAge = BrainAgeCanvas.ageScores[BrainAgeCanvas.currentDay];
                    }
                    if (computeScore() >= 140) {
                        ++BrainAgeCanvas.diffLevelCounts[GameMidlet.levelIndex];
                    }
                    if (computeScore() > BrainAgeCanvas.bestScores[GameMidlet.levelIndex] + 128 && BrainAgeCanvas.currentDay < 380) {
                        BrainAgeCanvas.bestScores[GameMidlet.levelIndex] = (byte) (computeScore() - 128);
                    }
                    BrainAgeCanvas.temporalScores[BrainAgeCanvas.currentDay] += (pastEnd ? 0 : 10);
                    saveRecords();
                    try {
                        RecordStorage.write("temporal", BrainAgeCanvas.temporalScores);
                        RecordStorage.write("age", BrainAgeCanvas.ageScores);
                    } catch (RecordStoreFullException ex) {
                        GameMidlet.switchLevel(0, 88);
                    } catch (Exception ex) {
                        GameMidlet.switchLevel(0, 90);
                    }
                }
                this.setStateCode(33);
                return;
            }
            case 28:
                this.setStateCode(36);
                return;
            case 34:
                return;
            case 36:
                // Screen 36 switches to level 5 and drops the back buffer for collection.
                GameMidlet.switchLevel(0, 5);
                BrainAgeCanvas.backGraphics = null;
                BrainAgeCanvas.backBuffer = null;
                System.gc();
                break;
            default:
                break;
        }
    }

    /**
     * The brain sheet holds four cells of equal width: cell 0 is the plain brain, cells 1 to 3 are
     * lobe overlays drawn on top of it. Subtracting width / 8, half a cell, centres it: a 200-wide
     * sheet gives 50-wide cells placed 25 left of the panel centre.
     */
    private void drawBrainIcon(final Graphics graphics, final boolean frontal, final boolean temporal, final boolean vertex) {
        int brainY = 0;
        // The result screens use the brainY worked out in setStateCode; other screens centre the
        // icon with four text lines below it.
        if (BrainAgeCanvas.screenId != 31 && BrainAgeCanvas.screenId != 32) {
            brainY = BrainAgeCanvas.panelY + (BrainAgeCanvas.panelHeight - BrainAgeCanvas.brainImage.getHeight() - 4 * GameMidlet.bannerFont.getHeight()) / 2;
        } else {
            brainY = this.brainY;
        }
        Utils.drawCell(graphics, BrainAgeCanvas.panelX + (BrainAgeCanvas.panelWidth >> 1) - BrainAgeCanvas.brainImage.getWidth() / 8, brainY, 0, BrainAgeCanvas.brainImage, BrainAgeCanvas.brainImage.getWidth() / 4, BrainAgeCanvas.brainImage.getHeight());
        // highlighted lobes blink every half second
        if (GameMidlet.getElapsedMillis() % 1000 > 500) {
            if (frontal) {
                Utils.drawCell(graphics, BrainAgeCanvas.panelX + (BrainAgeCanvas.panelWidth >> 1) - BrainAgeCanvas.brainImage.getWidth() / 8, brainY, 1, BrainAgeCanvas.brainImage, BrainAgeCanvas.brainImage.getWidth() / 4, BrainAgeCanvas.brainImage.getHeight());
            }
            if (temporal) {
                Utils.drawCell(graphics, BrainAgeCanvas.panelX + (BrainAgeCanvas.panelWidth >> 1) - BrainAgeCanvas.brainImage.getWidth() / 8, brainY, 2, BrainAgeCanvas.brainImage, BrainAgeCanvas.brainImage.getWidth() / 4, BrainAgeCanvas.brainImage.getHeight());
            }
            if (vertex) {
                Utils.drawCell(graphics, BrainAgeCanvas.panelX + (BrainAgeCanvas.panelWidth >> 1) - BrainAgeCanvas.brainImage.getWidth() / 8, brainY, 3, BrainAgeCanvas.brainImage, BrainAgeCanvas.brainImage.getWidth() / 4, BrainAgeCanvas.brainImage.getHeight());
            }
        }
    }

    /**
     * Sums three terms, each scaled by sampleCount / maxCount and rounded up at tenths: up to 100
     * for samples, up to 66 for score below maxScore and up to frontalWeight. Example: samples 8
     * of 10, score 30000 of 60000, weight 20 gives 80 + 27 + 16 = 123. maxCount and maxScore / 100
     * must not be zero.
     */
    private static int computeScore() {
        return (100 * BrainAgeCanvas.sampleCount * 10 / BrainAgeCanvas.maxCount + 9) / 10 + ((66 * ((BrainAgeCanvas.maxScore - BrainAgeCanvas.score) / 100) * BrainAgeCanvas.sampleCount * 10 / (BrainAgeCanvas.maxScore / 100) / BrainAgeCanvas.maxCount + 9) / 10 + (BrainAgeCanvas.frontalWeight * BrainAgeCanvas.sampleCount * 10 / BrainAgeCanvas.maxCount + 9) / 10);
    }

    /**
     * Applies the cubic to the score, divides by scoreDivisor and clamps the age to 20..80.
     */
    private static int computeBrainAge() {
        final int score = computeScore();
        int age = (BrainAgeCanvas.ageCoefCubic * score * score * score + BrainAgeCanvas.ageCoefSquare * score * score + BrainAgeCanvas.ageCoefLinear * score + BrainAgeCanvas.ageCoefConst) / BrainAgeCanvas.scoreDivisor;
        if (age < 20) {
            age = 20;
        } else if (age > 80) {
            age = 80;
        }
        return age;
    }

    /**
     * Paints the instruction screen into a new 240x272 image: the game frame, a timer track with a
     * fixed marker, and the level's instruction bubble, then moves the panel below the bubble.
     */
    public void buildOverlay() {
        BrainAgeCanvas.overlayImage = Utils.createImage(240, 272);
        final Graphics graphics = BrainAgeCanvas.overlayImage.getGraphics();
        final int top = BrainAgeCanvas.panelY + BrainAgeCanvas.panelHeight / 2 - 55;
        // The height is 300 minus the bar height, so buildBackground must have built barImage
        // first.
        drawFrame(graphics, 0, 0, 240, 300 - BrainAgeCanvas.barImage.getHeight(), 37, BrainAgeCanvas.panelColor);
        graphics.setColor(BrainAgeCanvas.markerColor);
        graphics.fillRect(216, top + 55, 4, 55);
        for (int offset = 22; offset < 88; offset += 22) {
            Utils.drawRegion(graphics, 207, top + offset, BrainAgeCanvas.timerHeight, 0, BrainAgeCanvas.timerHeight, BrainAgeCanvas.timerHeight, BrainAgeCanvas.timerImage);
        }
        Utils.drawRegion(graphics, 207, top, BrainAgeCanvas.timerHeight << 1, 0, BrainAgeCanvas.timerHeight, BrainAgeCanvas.timerHeight, BrainAgeCanvas.timerImage);
        Utils.drawRegion(graphics, 207, top + 4 * BrainAgeCanvas.timerHeight, 0, 0, BrainAgeCanvas.timerHeight, BrainAgeCanvas.timerHeight, BrainAgeCanvas.timerImage);
        Utils.drawRegion(graphics, 207, top + 5 * BrainAgeCanvas.timerHeight, BrainAgeCanvas.timerHeight * 3, 0, BrainAgeCanvas.timerHeight, BrainAgeCanvas.timerHeight, BrainAgeCanvas.timerImage);
        // An arrowX of -100 puts the bubble tail left of the image, so no tail shows.
        final int dialogSize = showDialog(graphics, StringTable.getString(GameMidlet.currentLevelId + BrainAgeCanvas.instructionKeyBase), 10, 10, 220, 50, -100, true, false);
        // The panel starts below the bubble, so the content drawn later does not overlap it.
        BrainAgeCanvas.panelY += dialogSize;
        BrainAgeCanvas.panelHeight -= dialogSize;
        final Graphics graphics2 = BrainAgeCanvas.overlayImage.getGraphics();
        // showDialog only builds the text box, so the bubble and its text are painted into the
        // overlay here.
        if (BrainAgeCanvas.dialogActive) {
            drawPanel(graphics2, BrainAgeCanvas.dialogX, BrainAgeCanvas.dialogY, BrainAgeCanvas.dialogWidth, BrainAgeCanvas.dialogHeight, BrainAgeCanvas.dialogArrowX);
            BrainAgeCanvas.dialog.draw(graphics2, BrainAgeCanvas.dialogWrapped);
        }
    }

    /**
     * Reacts to the submenu of screen 30 in play mode 1: item 1 moves on to the next sequence
     * step, item 2 leaves to level 5 and frees the back buffer and menu.
     */
    public void onEvent(final int menuId, final int index, final int itemId) {
        if (this.playMode == 1) {
            if (menuId == 1 && itemId == 1) {
                GameMidlet.advanceSequence();
                return;
            }
            if (menuId == 1 && itemId == 2) {
                GameMidlet.switchLevel(0, 5);
                BrainAgeCanvas.backGraphics = null;
                BrainAgeCanvas.backBuffer = null;
                this.menu = null;
                this.submenuBox = null;
                System.gc();
            }
        }
    }

    /**
     * For a day in 0..379, clears every day after today, takes those days off the running totals,
     * and saves the header and all arrays; any other day wipes the whole save.
     */
    public static void resetFutureDays() {
        if (BrainAgeCanvas.currentDay >= 0 && BrainAgeCanvas.currentDay < 380) {
            for (int i = BrainAgeCanvas.currentDay + 1; i < BrainAgeCanvas.frontalScores.length; ++i) {
                BrainAgeCanvas.totalFrontal -= BrainAgeCanvas.frontalScores[i];
                BrainAgeCanvas.totalTemporal -= BrainAgeCanvas.temporalScores[i];
                BrainAgeCanvas.totalVertex -= BrainAgeCanvas.vertexScores[i];
                BrainAgeCanvas.frontalScores[i] = 0;
                BrainAgeCanvas.temporalScores[i] = 0;
                BrainAgeCanvas.vertexScores[i] = 0;
                BrainAgeCanvas.ageScores[i] = 0;
            }
            // Results for later days start at (currentDay + 1) * 3 and become -128; 128 is added
            // back so the totals lose the real score.
            for (int j = (BrainAgeCanvas.currentDay + 1) * 3; j < BrainAgeCanvas.results.length; ++j) {
                BrainAgeCanvas.totalResults -= BrainAgeCanvas.results[j] + 128;
                BrainAgeCanvas.results[j] = -128;
            }
            try {
                saveRecords();
                RecordStorage.write("frontal", BrainAgeCanvas.frontalScores);
                RecordStorage.write("temporal", BrainAgeCanvas.temporalScores);
                RecordStorage.write("vertex", BrainAgeCanvas.vertexScores);
                RecordStorage.write("age", BrainAgeCanvas.ageScores);
                RecordStorage.write("results", BrainAgeCanvas.results);
            } catch (Exception ex) {
            }
            return;
        }
        // A day outside 0..379 leads to a full reset through resetGame.
        resetGame();
    }

    /**
     * Opens the store and reads the header, per-day arrays and per-level records, creates defaults
     * for missing arrays, then works out today's index and week start and shifts history when
     * today is past the last slot. Any failure switches to level 89.
     */
    public static void loadRecords() {
        try {
            RecordStorage.open(BrainAgeCanvas.saveName, true);
            // Fields are read in the order saveRecords writes them: one long, then five ints.
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(RecordStorage.read("firstDay")));
            BrainAgeCanvas.firstDayMillis = dataInputStream.readLong();
            BrainAgeCanvas.totalResults = dataInputStream.readInt();
            BrainAgeCanvas.totalFrontal = dataInputStream.readInt();
            BrainAgeCanvas.totalTemporal = dataInputStream.readInt();
            BrainAgeCanvas.totalVertex = dataInputStream.readInt();
            BrainAgeCanvas.minAge = dataInputStream.readInt();
            BrainAgeCanvas.dayDelta = GameMidlet.startMillis - BrainAgeCanvas.firstDayMillis;
            // Subtracting a day before the division floors negative values: a clock 3 hours before
            // day zero gives -97200000 / 86400000 = -1, where plain truncation would give day 0.
            if (BrainAgeCanvas.dayDelta < 0L) {
                BrainAgeCanvas.dayDelta -= 86400000L;
            }
            BrainAgeCanvas.dayDelta /= 86400000L;
            BrainAgeCanvas.currentDay = (int) BrainAgeCanvas.dayDelta;
            BrainAgeCanvas.frontalScores = RecordStorage.read("frontal");
            BrainAgeCanvas.temporalScores = RecordStorage.read("temporal");
            BrainAgeCanvas.vertexScores = RecordStorage.read("vertex");
            BrainAgeCanvas.ageScores = RecordStorage.read("age");
            BrainAgeCanvas.results = RecordStorage.read("results");
            BrainAgeCanvas.bestScores = RecordStorage.read("records");
            BrainAgeCanvas.diffLevelCounts = RecordStorage.read("diffLevel");
            final byte[] lastSave = RecordStorage.read("lastSave");
            // The last saved day is two bytes, high byte first: {1, 44} gives 300.
            BrainAgeCanvas.lastSavedDay = ((lastSave[0] & 0xFF) << 8) + (lastSave[1] & 0xFF);
            if (BrainAgeCanvas.frontalScores == null) {
                BrainAgeCanvas.frontalScores = new byte[381];
            }
            if (BrainAgeCanvas.temporalScores == null) {
                BrainAgeCanvas.temporalScores = new byte[381];
            }
            if (BrainAgeCanvas.vertexScores == null) {
                BrainAgeCanvas.vertexScores = new byte[381];
            }
            if (BrainAgeCanvas.ageScores == null) {
                BrainAgeCanvas.ageScores = new byte[381];
            }
            if (BrainAgeCanvas.diffLevelCounts == null) {
                BrainAgeCanvas.diffLevelCounts = new byte[11];
            }
            // Missing results and best scores start with every byte at -128, the empty marker; the
            // other arrays start at zero.
            if (BrainAgeCanvas.results == null) {
                final byte[] results = new byte[1143];
                for (int i = 0; i < results.length; ++i) {
                    results[i] = -128;
                }
                BrainAgeCanvas.results = results;
            }
            if (BrainAgeCanvas.bestScores == null) {
                final byte[] bestScores = new byte[11];
                for (int j = 0; j < bestScores.length; ++j) {
                    bestScores[j] = -128;
                }
                BrainAgeCanvas.bestScores = bestScores;
            }
            GameMidlet.calendar.setTime(GameMidlet.startDate);
            // With the standard Calendar constants, field 7 is DAY_OF_WEEK (Sunday 1 to Saturday
            // 7), so (day + 5) % 7 counts days since Monday: Monday gives 0, Sunday 6. Field 5 is
            // DAY_OF_MONTH.
            BrainAgeCanvas.chartStart = BrainAgeCanvas.currentDay - (GameMidlet.calendar.get(7) + 5) % 7;
            BrainAgeCanvas.dayOfMonth = GameMidlet.calendar.get(5);
            if (BrainAgeCanvas.currentDay < BrainAgeCanvas.lastSavedDay) {
                BrainAgeCanvas.newDay = true;
            }
            // past the last slot: shift the history so today becomes day 379
            if (BrainAgeCanvas.currentDay >= 380) {
                // Example: day 385 gives shift 6; days 6..379 move down to 0..373, 374..379 are
                // cleared, day zero moves 6 days later and today becomes 379. The shift is capped
                // at 379.
                int shift = BrainAgeCanvas.currentDay - 380 + 1;
                if (shift > 379) {
                    shift = 379;
                }
                for (int k = 0; k < 380 - shift; ++k) {
                    BrainAgeCanvas.frontalScores[k] = BrainAgeCanvas.frontalScores[k + shift];
                    BrainAgeCanvas.temporalScores[k] = BrainAgeCanvas.temporalScores[k + shift];
                    BrainAgeCanvas.vertexScores[k] = BrainAgeCanvas.vertexScores[k + shift];
                    BrainAgeCanvas.ageScores[k] = BrainAgeCanvas.ageScores[k + shift];
                    BrainAgeCanvas.results[k * 3] = BrainAgeCanvas.results[(k + shift) * 3];
                    BrainAgeCanvas.results[k * 3 + 1] = BrainAgeCanvas.results[(k + shift) * 3 + 1];
                    BrainAgeCanvas.results[k * 3 + 2] = BrainAgeCanvas.results[(k + shift) * 3 + 2];
                }
                for (int day = 380 - shift; day < 380; ++day) {
                    BrainAgeCanvas.frontalScores[day] = 0;
                    BrainAgeCanvas.temporalScores[day] = 0;
                    BrainAgeCanvas.vertexScores[day] = 0;
                    BrainAgeCanvas.ageScores[day] = 0;
                    BrainAgeCanvas.results[day * 3] = -128;
                    BrainAgeCanvas.results[day * 3 + 1] = -128;
                    BrainAgeCanvas.results[day * 3 + 2] = -128;
                }
                // Moving day zero forward by the shift keeps later loads on the same mapping from
                // clock to index.
                BrainAgeCanvas.firstDayMillis += (long) shift * 1000 * 60 * 60 * 24;
                BrainAgeCanvas.currentDay = 379;
                BrainAgeCanvas.chartStart = 379 - (GameMidlet.calendar.get(7) + 5) % 7;
                saveRecords();
                RecordStorage.write("frontal", BrainAgeCanvas.frontalScores);
                RecordStorage.write("temporal", BrainAgeCanvas.temporalScores);
                RecordStorage.write("vertex", BrainAgeCanvas.vertexScores);
                RecordStorage.write("age", BrainAgeCanvas.ageScores);
                RecordStorage.write("results", BrainAgeCanvas.results);
            }
        } catch (Exception ex) {
            System.out.println(ex);
            GameMidlet.switchLevel(0, 89);
        }
    }

    /**
     * Writes the header (day zero, the four totals and minAge), the last saved day and the best
     * scores, and clears slot 380 of the in-memory arrays so that callers writing them next save
     * that slot empty. Returns false after switching to level 88 for a full store or 90 for other
     * failures.
     */
    private static boolean saveRecords() {
        try {
            RecordStorage.open(BrainAgeCanvas.saveName, true);
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            try {
                dataOutputStream.writeLong(BrainAgeCanvas.firstDayMillis);
                dataOutputStream.writeInt(BrainAgeCanvas.totalResults);
                dataOutputStream.writeInt(BrainAgeCanvas.totalFrontal);
                dataOutputStream.writeInt(BrainAgeCanvas.totalTemporal);
                dataOutputStream.writeInt(BrainAgeCanvas.totalVertex);
                dataOutputStream.writeInt(BrainAgeCanvas.minAge);
            } catch (Exception ex) {
            }
            BrainAgeCanvas.frontalScores[380] = 0;
            BrainAgeCanvas.temporalScores[380] = 0;
            BrainAgeCanvas.vertexScores[380] = 0;
            BrainAgeCanvas.ageScores[380] = 0;
            BrainAgeCanvas.results[BrainAgeCanvas.results.length - 3] = -128;
            BrainAgeCanvas.results[BrainAgeCanvas.results.length - 2] = -128;
            BrainAgeCanvas.results[BrainAgeCanvas.results.length - 1] = -128;
            RecordStorage.write("firstDay", byteArrayOutputStream.toByteArray());
            // Stored high byte first: day 300 becomes {1, 44}.
            RecordStorage.write("lastSave", new byte[]{(byte) (BrainAgeCanvas.currentDay / 256), (byte) (BrainAgeCanvas.currentDay % 256)});
            RecordStorage.write("records", BrainAgeCanvas.bestScores);
            return true;
        } catch (RecordStoreFullException ex) {
            GameMidlet.switchLevel(0, 88);
            return false;
        } catch (Exception ex) {
            GameMidlet.switchLevel(0, 90);
            return false;
        }
    }

    /**
     * Sets the calendar to its current date at hour 0, minute 0 and second 1 in the AM (fields 10,
     * 12, 13 and 9 in the standard Calendar constants), makes that day zero, and starts every
     * array and total empty.
     */
    public static void resetRecords() {
        GameMidlet.calendar.set(13, 1);
        GameMidlet.calendar.set(12, 0);
        GameMidlet.calendar.set(10, 0);
        GameMidlet.calendar.set(9, 0);
        final Date time = GameMidlet.calendar.getTime();
        BrainAgeCanvas.firstDayMillis = time.getTime();
        BrainAgeCanvas.frontalScores = new byte[381];
        BrainAgeCanvas.temporalScores = new byte[381];
        BrainAgeCanvas.vertexScores = new byte[381];
        BrainAgeCanvas.ageScores = new byte[381];
        BrainAgeCanvas.diffLevelCounts = new byte[11];
        final byte[] results = new byte[1143];
        for (int i = 0; i < results.length; ++i) {
            results[i] = -128;
        }
        BrainAgeCanvas.results = results;
        final byte[] bestScores = new byte[11];
        for (int j = 0; j < bestScores.length; ++j) {
            bestScores[j] = -128;
        }
        BrainAgeCanvas.bestScores = bestScores;
        BrainAgeCanvas.lastSavedDay = 0;
        BrainAgeCanvas.totalResults = 0;
        BrainAgeCanvas.totalFrontal = 0;
        BrainAgeCanvas.totalTemporal = 0;
        BrainAgeCanvas.totalVertex = 0;
        BrainAgeCanvas.minAge = 80;
    }

    /**
     * Deletes the store, resets memory, makes today day 0 and writes the header, last day and best
     * scores.
     */
    public static void resetGame() {
        RecordStorage.delete(BrainAgeCanvas.saveName);
        resetRecords();
        currentDay = 0;
        saveRecords();
    }

    /**
     * Days of the current index beyond the day of the month, never below 0: day 40 on the 12th
     * gives 28.
     */
    public final static int getDaysPlayed() {
        if (currentDay <= dayOfMonth) {
            return 0;
        }
        return currentDay - dayOfMonth;
    }

    /**
     * Formats the date dayOffset days after startMillis as month/day; the calendar month starts at
     * 0, so 1 is added, giving for example 3/14.
     */
    public static String formatDate(final long dayOffset) {
        final long millis = GameMidlet.startMillis + dayOffset * 86400000L;
        GameMidlet.calendar.setTime(new Date(millis));
        return new StringBuffer().append(GameMidlet.calendar.get(2) + 1).append("/").append(GameMidlet.calendar.get(5)).toString();
    }

    /**
     * Fills a triangle with horizontal lines and then outlines it. The vertices are sorted by y
     * into top, middle and bottom; each row runs from the long top-to-bottom edge to the short
     * edge through the middle. Always returns 1.
     */
    private static int drawTriangleScanlines(final Graphics graphics, final int x1, final int y1, int midX, int midY, final int x3, final int y3, final int fillColor, final int lineColor) {
        final int[] xs = new int[3];
        final int[] ys;
        (ys = new int[3])[0] = y1;
        ys[1] = midY;
        ys[2] = y3;
        xs[0] = x1;
        xs[1] = midX;
        xs[2] = x3;
        int maxIndex = 0;
        int minIndex = 0;
        int maxY = y1;
        int minY = y1;
        int fillMode = 0;
        // Strict comparisons keep the first index on ties, so of two vertices on the same lowest
        // row the earlier one is the top.
        for (int i = 0; i < 3; ++i) {
            if (maxY < ys[i]) {
                maxY = ys[i];
                maxIndex = i;
            }
            if (minY > ys[i]) {
                minY = ys[i];
                minIndex = i;
            }
        }
        // the vertex that is neither top nor bottom becomes the middle one
        for (int j = 0; j < 3; ++j) {
            if (j != maxIndex && j != minIndex) {
                midY = ys[j];
                midX = xs[j];
            }
        }
        final int topY = ys[minIndex];
        final int topX = xs[minIndex];
        final int bottomY = ys[maxIndex];
        final int bottomX = xs[maxIndex];
        final int dyUpper = midY - topY;
        final int dxUpper = midX - topX;
        final int dyLower = bottomY - midY;
        final int dxLower = bottomX - midX;
        final int dyLong = topY - bottomY;
        final int dxLong = topX - bottomX;
        graphics.setColor(fillColor);
        // Mode 1 has a flat bottom (middle and bottom on one row) and fills from the top down;
        // mode 2 has a flat top and fills from the bottom up; mode 3 fills both halves.
        if (midY == bottomY) {
            fillMode = 1;
        } else if (topY == midY) {
            fillMode = 2;
        } else if (topY != midY && topY != bottomY) {
            fillMode = 3;
        }
        switch (fillMode) {
            case 0: {
                break;
            }
            case 1: {
                for (int k = topY; k <= midY; ++k) {
                    // X positions use 16.16 fixed point: top (0, 0), middle (20, 10) and row 5
                    // give (5 << 16) / 10 = 32768, times 20 then >> 16 = 10.
                    final int edgeX = topX + ((k - topY << 16) / dyUpper * dxUpper >> 16);
                    final int longX = topX + ((k - topY << 16) / dyLong * dxLong >> 16);
                    graphics.drawLine(longX, k, edgeX, k);
                }
                break;
            }
            case 2: {
                // The lower half stops above the middle row, which the upper pass already drew.
                for (int k = bottomY; k > midY; --k) {
                    final int edgeX = bottomX + ((k - bottomY << 16) / dyLower * dxLower >> 16);
                    // The long edge uses differences from top minus bottom; both signs flip, so
                    // the slope matches the downward direction.
                    final int longX = bottomX + ((k - bottomY << 16) / dyLong * dxLong >> 16);
                    graphics.drawLine(longX, k, edgeX, k);
                }
                break;
            }
            case 3: {
                for (int k = topY; k <= midY; ++k) {
                    final int edgeX = topX + ((k - topY << 16) / dyUpper * dxUpper >> 16);
                    final int longX = topX + ((k - topY << 16) / dyLong * dxLong >> 16);
                    graphics.drawLine(longX, k, edgeX, k);
                }
                for (int k = bottomY; k > midY; --k) {
                    final int edgeX = bottomX + ((k - bottomY << 16) / dyLower * dxLower >> 16);
                    final int longX = bottomX + ((k - bottomY << 16) / dyLong * dxLong >> 16);
                    graphics.drawLine(longX, k, edgeX, k);
                }
                break;
            }
        }
        // The outline goes on top of the fill in the line colour.
        graphics.setColor(lineColor);
        graphics.drawLine(topX, topY, midX, midY);
        graphics.drawLine(midX, midY, bottomX, bottomY);
        graphics.drawLine(bottomX, bottomY, topX, topY);
        return 1;
    }

    /**
     * Places count points on a circle and fills one wedge from each pair of neighbours to the
     * centre, using highlightColor for the wedge at index highlighted. Returns the points plus a
     * copy of the first at index count, which closes the ring.
     */
    public static int[][] drawRadarChart(final Graphics graphics, final int count, final int centerX, final int centerY, final int radius, final int angleOffset, final int rotation, final int fillColor, final int lineColor, final int highlighted, final int highlightColor) {
        final int[][] array = new int[count + 1][2];
        // (360 << 16) / count, in whole degrees
        final int step = 23592960 / count >> 16;
        int offsetY = 0;
        int offsetX = 0;
        // Example: count 5 gives 23592960 / 5 = 4718592, which >> 16 is a step of 72 degrees.
        for (int i = 0; i < count; ++i) {
            offsetX = getRadarOffset(i * step + angleOffset + rotation, radius);
            // Shifting the angle by 90 turns the same sine lookup into the cosine for the y
            // offset.
            offsetY = getRadarOffset(90 + i * step + angleOffset + rotation, radius);
            array[i][0] = centerX + offsetX;
            array[i][1] = centerY + offsetY;
        }
        // The closing copy lets the last wedge use index i + 1 without wrapping.
        array[count][0] = array[0][0];
        array[count][1] = array[0][1];
        for (int i = 0; i < count; ++i) {
            if (i == highlighted) {
                drawTriangleScanlines(graphics, array[i][0], array[i][1], array[i + 1][0], array[i + 1][1], centerX, centerY, highlightColor, lineColor);
            } else {
                drawTriangleScanlines(graphics, array[i][0], array[i][1], array[i + 1][0], array[i + 1][1], centerX, centerY, fillColor, lineColor);
            }
        }
        return array;
    }

    /**
     * Returns radius times the sine of a whole-degree angle, with the table mirrored by quadrant;
     * exact axes give 0, radius or -radius. Angles must be non-negative, since a negative
     * remainder matches no quadrant and gives 0 except at -90, -180 and -270.
     */
    private static final int getRadarOffset(final int angle, final int radius) {
        int quadrant = 0;
        int offset = 0;
        final int degrees = angle % 360;
        if (degrees > 0 && degrees < 90) {
            quadrant = 1;
        }
        if (degrees > 90 && degrees < 180) {
            quadrant = 2;
        }
        if (degrees > 180 && degrees < 270) {
            quadrant = 3;
        }
        if (degrees > 270 && degrees < 360) {
            quadrant = 4;
        }
        if (degrees == 0 || degrees == 180 || degrees == 360) {
            offset = 0;
        }
        if (degrees == 90) {
            offset = radius;
        }
        if (degrees == 270) {
            offset = -radius;
        }
        switch (quadrant) {
            case 1: {
                offset = radius * BrainAgeCanvas.sineTable[degrees] >> 16;
                break;
            }
            case 2: {
                // The second quadrant mirrors around 90: 150 degrees reads entry 30 (32768), so
                // radius 40 gives 20.
                offset = radius * BrainAgeCanvas.sineTable[90 - (degrees - 90)] >> 16;
                break;
            }
            case 3: {
                offset = -(radius * BrainAgeCanvas.sineTable[degrees - 180] >> 16);
                break;
            }
            case 4: {
                offset = -(radius * BrainAgeCanvas.sineTable[90 - (degrees - 270)] >> 16);
                break;
            }
        }
        return offset;
    }

    /**
     * Fill and border both use width - 1 and height - 1, so the outline ends one pixel before x +
     * width.
     */
    public static void drawFilledRect(final Graphics graphics, final int x, final int y, final int width, final int height, final int borderColor, final int fillColor) {
        graphics.setColor(fillColor);
        graphics.fillRect(x, y, width - 1, height - 1);
        graphics.setColor(borderColor);
        graphics.drawRect(x, y, width - 1, height - 1);
    }

    /**
     * Corner arcs are one eighth of the width; the outline is 1 pixel smaller so it stays inside
     * the filled area.
     */
    public static void drawRoundBox(final Graphics graphics, final int x, final int y, final int width, final int height, final int borderColor, final int fillColor) {
        graphics.setColor(fillColor);
        graphics.fillRoundRect(x, y, width, height, width >> 3, width >> 3);
        graphics.setColor(borderColor);
        graphics.drawRoundRect(x, y, width - 1, height - 1, width >> 3, width >> 3);
    }

    /**
     * Frees the overlay, brain and timer images; they are loaded again by the screens that need
     * them.
     */
    public void releaseImages() {
        BrainAgeCanvas.overlayImage = null;
        BrainAgeCanvas.brainImage = null;
        BrainAgeCanvas.timerImage = null;
        System.gc();
    }

    /**
     * The background is marked for rebuild only if loadResources has replaced the back buffer
     * since clearBackground built it.
     */
    public static void invalidateBackground() {
        if (BrainAgeCanvas.snapshot != BrainAgeCanvas.backBuffer) {
            BrainAgeCanvas.backgroundReady = false;
        }
    }
}
