/*
 * Runs the game's front end as a state machine keyed by screen id. setStateCode loads each
 * screen's resources and draws its static content into backGraphics, and onTick moves past the
 * timed splash and title screens. keyPressed and onEvent turn keys and menu choices into further
 * setStateCode calls, and clearScreen paints each frame's content for the current id. The splash
 * step loads saved sound and language options, and the title step loads or creates the save before
 * choosing between the main menu and the day prompts. Chart screens share chartStart, weekOffset
 * and barValues, which updateChart fills and clearScreen draws.
 */
package unnamed;

import com.norlania.framework.AdBanner;
import com.norlania.framework.GameMidlet;
import com.norlania.framework.Menu;
import com.norlania.framework.TextBox;
import com.norlania.framework.RecordStorage;
import com.norlania.framework.StringTable;
import com.norlania.framework.Utils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Every screen change passes through setStateCode, which calls the superclass first and then does
 * per-screen setup; ids with no case in a method get nothing from that method.
 */
public final class GameScreen extends BrainAgeCanvas {

    /**
     * Series the chart reads from: ageScores on screens 11 and 16, otherwise the frontal, temporal
     * or vertex series chosen by menu3's page.
     */
    private byte[] chartData = null;
    /**
     * The weekOffset the day labels were last built for; updateChart rebuilds the labels only when
     * weekOffset differs from it or no label exists yet.
     */
    private int selectedCount = 0;
    /**
     * One entry per column of the seven-day chart, index 0 being the first day of the shown
     * window.
     */
    private String[] labels = new String[7];
    private int[] barValues = new int[7];
    /**
     * Value that maps to 5/6 of the chart height: 80 for age charts, otherwise at least 50. It
     * must stay nonzero because clearScreen divides by it.
     */
    private int maxHeight = 0;
    /**
     * Main menu. Null means the next setStateCode(5) rebuilds it from the current strings and
     * scores.
     */
    private Menu menu2;
    /**
     * Points on the GameMidlet.getElapsedMillis clock after which onTick leaves the splash (3000
     * past entry) and the title (5000 past entry).
     */
    private int splashDeadline;
    private int titleDeadline;
    /**
     * Offscreen 240x300 title picture built in setStateCode(3) and released when the main menu
     * opens.
     */
    private Image titleImage;
    private Image splashImage;
    private Image separatorImage;

    /**
     * Makes the quit screen clear the background only on its first frame; set back to true when
     * the quit prompt is dismissed with its second choice.
     */
    private static boolean clearQuitBackground = true;
    /**
     * Three-item selector under the score chart on screens 7 and 17; its page decides which series
     * updateChart plots.
     */
    private Menu menu3;
    private AdBanner banner = null;
    /**
     * Prompt text of the quit screen, created in setStateCode(30) and drawn on every frame by
     * clearScreen.
     */
    public static TextBox quitBox = null;
    /**
     * Persisted options: index 0 is the music volume, 1 the sound volume, 2 the language index
     * passed to StringTable.loadStrings. The defaults are {2, 1, 0, 1} when no record exists.
     */
    private static byte[] options;
    /**
     * Color of the band drawn behind the splash image.
     */
    private int splashColor = 0xFFFFFF;
    private int statsHeight;
    private int idleFrames;
    /**
     * Set while building the main menu when a dialog was already shown; it picks the follow-up
     * dialog text and is cleared at the end of that setup.
     */
    private boolean messageShown;
    private boolean keyHeld;
    private boolean animating;

    /**
     * Drops the back buffer references before System.gc so that memory can be reclaimed before
     * setStateCode(1) loads the splash image.
     */
    public final void onEnter() {
        backGraphics = null;
        backBuffer = null;
        System.gc();
        setStateCode(1);
        setHideTimer(1);
    }

    /**
     * Paints each frame's content for the current screen on top of the superclass layer; static
     * parts were already drawn into backGraphics by setStateCode.
     */
    public final void clearScreen(Graphics g2) {
        // Before the main menu exists, screen 0 draws nothing at all, not even the superclass
        // layer.
        if (menu2 == null && getScreenId() == 0) {
            return;
        }
        super.clearScreen(g2);

        switch (getScreenId()) {
            default:
                break;

            case 1: // '\001'
            case 2: // '\002'
                g2.setColor(0);
                g2.fillRect(0, 0, 240, 300);
                g2.setColor(splashColor);
                // The band extends 3 pixels above and below the splash: with a 100-pixel-high
                // splash the image starts at (300 - 100) / 2 = 100 and the band covers 97 to 203.
                g2.fillRect(0, (300 - splashImage.getHeight()) / 2 - 3, 240, splashImage.getHeight() + 6);
                // Anchor 17 is HCENTER | TOP, so x 120 centres the image on the 240-wide screen.
                g2.drawImage(splashImage, 120, (300 - splashImage.getHeight()) / 2, 17);
                break;

            case 3: // '\003'
            case 4: // '\004'
                if (titleImage != null) {
                    // y is -(height - 300), which puts the image's bottom edge at y 300; for the
                    // 300-high picture built in setStateCode(3) this is 0.
                    g2.drawImage(titleImage, 0, 0 - (titleImage.getHeight() - 300), 0);
                }
                break;

            case 5: // '\005'
            case 6: // '\006'
            case 15: // '\017'
                // Hints follow the menu depth: level 0 gets 36, and every other level except 10
                // gets 67. At level 10 the hints set by keyPressed stay.
                if (menu2 != null && menu2.getLevel() == 0) {
                    setHintIds(167, 36);
                } else if (menu2 != null && menu2.getLevel() != 10) {
                    setHintIds(167, 67);
                }
                // Any exception from menu2.draw is ignored, which also covers menu2 being null on
                // these screens.
                try {
                    menu2.draw(g2);
                } catch (Exception ex) {
                }
                break;

            case 7: // '\007'
            case 11: // '\013'
                setHintIds(-1, 67);
                // falls through to the chart drawing

            case 16: // '\020'
            case 17: // '\021'
            {
                // chartStart is moved to the shown week for the bar checks below and moved back at
                // the end of this case, because updateChart and keyPressed read it unshifted.
                chartStart += 7 * weekOffset;
                // Labels alternate between two rows (i % 2 below), so two font lines plus one
                // pixel are kept free under the chart.
                int labelHeight = 2 * GameMidlet.smallFont.getHeight() + 1;
                int chartHeight = panelHeight - GameMidlet.smallFont.getHeight() - labelHeight;
                int chartTop = panelY + GameMidlet.smallFont.getHeight();
                int labelY = chartTop + chartHeight;

                // Screens 7 and 17 shrink the chart to make room for menu3 and print the three
                // series totals next to it; screens 11 and 16 draw only the age heading (string
                // 85).
                if (getScreenId() != 16 && getScreenId() != 11) {
                    chartHeight -= menu3.height;
                    labelY -= menu3.height;
                    drawRoundBox(g2, panelX, labelY + labelHeight, panelWidth, panelY + panelHeight - labelY - labelHeight, 0, 16777215);
                    menu3.draw(g2);
                    int i1 = Utils.sumScores(frontalScores, currentDay);
                    int j1 = Utils.sumScores(temporalScores, currentDay);
                    int k1 = Utils.sumScores(vertexScores, currentDay);
                    // Centres three text lines within menu3's height and right-aligns them at
                    // panelX + panelWidth - panelWidth/8, which is menu3's right edge as set in
                    // setStateCode.
                    textY = menu3.top + (menu3.height - 3 * GameMidlet.smallFont.getHeight()) / 2 - 2;
                    GameMidlet.smallFont.drawString(g2, String.valueOf(i1), panelX + panelWidth - (panelWidth >> 3), textY, 24);

                    textY += GameMidlet.smallFont.getHeight() + 1;

                    GameMidlet.smallFont.drawString(g2, String.valueOf(j1), panelX + panelWidth - (panelWidth >> 3), textY, 24);

                    textY += GameMidlet.smallFont.getHeight() + 1;

                    GameMidlet.smallFont.drawString(g2, String.valueOf(k1), panelX + panelWidth - (panelWidth >> 3), textY, 24);
                    GameMidlet.smallFont.drawString(g2, StringTable.getString(16), panelX + panelWidth / 2, panelY, 17);
                } else {
                    GameMidlet.smallFont.drawString(g2, StringTable.getString(85), panelX + panelWidth / 2, panelY, 17);
                }
                // Draws a one-pixel frame: an outer rectangle in one color, then an inner one
                // inset by 1 on every side.
                g2.setColor(11051670);
                g2.fillRect(panelX, chartTop, panelWidth, chartHeight);
                g2.setColor(15263446);
                g2.fillRect(panelX + 1, chartTop + 1, panelWidth - 2, chartHeight - 2);

                for (int i = 0; i < 7; i++) {
                    // Each column is panelWidth / 7 wide. With panelWidth 210 the columns start at
                    // 0, 30, 60 and so on, and each label is centred at panelX + 15 + j2.
                    int j2 = panelWidth / 7 * i;
                    GameMidlet.smallFont.drawString(g2, labels[i], panelX + panelWidth / 7 - panelWidth / 7 / 2 + j2, labelY + i % 2 * GameMidlet.smallFont.getHeight() + 1, 17);

                    // only days that have already been played get a bar
                    if (chartStart + i >= 0 && i + chartStart <= currentDay) {
                        // A bar reaches 5/6 of the chart when its value equals maxHeight. For
                        // example, chartHeight 120, value 40 and maxHeight 80 give 120*40*5/80/6 =
                        // 50 pixels.
                        int k2 = chartHeight * barValues[i] * 5 / maxHeight / 6;

                        g2.setColor(9556992);
                        g2.fillRect(panelX + j2 + 2, chartTop + chartHeight - k2 - 1, panelWidth / 7 - 4, k2);
                        // Anchor 33 puts the bottom of the number on the bar's top edge, centred
                        // on the column.
                        GameMidlet.smallFont.drawString(g2, String.valueOf(barValues[i]), panelX + j2 + (panelWidth / 7 + 1) / 2, chartTop + chartHeight - k2 - 1, 33);
                    }
                }

                chartStart -= 7 * weekOffset;
                break;
            }

            case 8: // '\b'
                setHintIds(167, 67);
                break;

            case 10: // '\n'
            case 12: // '\f'
            {
                int k2 = GameMidlet.textFont.getHeight();
                // Vertical space left after eight text lines; half of it goes above the first row
                // so the block is centred.
                statsHeight = panelHeight - 8 * GameMidlet.textFont.getHeight() - 4;
                int rowY = panelY + statsHeight / 2;
                // Screen 10 shows totals over getDaysPlayed days; screen 12 replaces them below
                // with the calls that take no day count.
                int i2 = Utils.sumScores(frontalScores, currentDay, getDaysPlayed());
                int j2 = Utils.sumScores(temporalScores, currentDay, getDaysPlayed());
                int l2 = Utils.sumScores(vertexScores, currentDay, getDaysPlayed());
                int k3 = Utils.sumResults(results, currentDay, getDaysPlayed());
                int i4 = Utils.sumAges(ageScores, getDaysPlayed());

                if (getScreenId() == 12) {
                    GameMidlet.textFont.drawString(g2, StringTable.getString(84), panelX + (panelWidth >> 1), rowY, 17);
                    setHintIds(-1, 67);
                    i2 = Utils.sumScores(frontalScores, currentDay);
                    j2 = Utils.sumScores(temporalScores, currentDay);
                    l2 = Utils.sumScores(vertexScores, currentDay);
                    k3 = Utils.sumResults(results, currentDay);
                    i4 = Utils.sumAges(ageScores, 0);
                } else {
                    GameMidlet.textFont.drawString(g2, StringTable.getString(83), panelX + (panelWidth >> 1), rowY, 17);
                }
                rowY += k2;
                GameMidlet.textFont.drawString(g2, StringTable.getString(87), panelX, rowY, 20);
                rowY += k2;
                GameMidlet.textFont.drawString(g2, String.valueOf(i4), panelX + panelWidth, rowY, 24);
                rowY += k2 + 1;
                // Anchor 33 makes the separator end at rowY, centred horizontally; rowY then moves
                // one pixel past it.
                g2.drawImage(separatorImage, panelX + panelWidth / 2, rowY, 33);
                rowY++;
                GameMidlet.textFont.drawString(g2, StringTable.getString(88), panelX, rowY, 20);
                rowY += k2;
                GameMidlet.textFont.drawString(g2, String.valueOf(k3), panelX + panelWidth, rowY, 24);
                rowY += k2 + 1;
                g2.drawImage(separatorImage, panelX + panelWidth / 2, rowY, 33);
                rowY++;
                GameMidlet.textFont.drawString(g2, new StringBuffer().append(StringTable.getString(44)).append(": ").toString(), panelX, rowY, 20);
                GameMidlet.textFont.drawString(g2, String.valueOf(i2), panelX + panelWidth, rowY, 24);
                rowY += k2;
                GameMidlet.textFont.drawString(g2, new StringBuffer().append(StringTable.getString(46)).append(": ").toString(), panelX, rowY, 20);
                GameMidlet.textFont.drawString(g2, String.valueOf(j2), panelX + panelWidth, rowY, 24);
                rowY += k2;
                GameMidlet.textFont.drawString(g2, new StringBuffer().append(StringTable.getString(45)).append(": ").toString(), panelX, rowY, 20);
                GameMidlet.textFont.drawString(g2, String.valueOf(l2), panelX + panelWidth, rowY, 24);
                break;
            }

            case 13: // '\r'
            case 18: // '\022'
                break;

            case 19: // '\023'
            case 91: // '['
            case 92: // '\\'
                menu.draw(g2);
                break;

            case 30: // '\036'
                // The quit prompt is drawn over a copy of the back buffer, so the previous screen
                // stays visible behind it.
                g2.drawImage(backBuffer, 0, 0, 0);
                if (clearQuitBackground) {
                    clearBackground();
                    clearQuitBackground = false;
                }
                quitBox.draw(g2);
                menu.draw(g2);
                drawTimerBar(g2);
                break;

            case 85: // 'U'
                // Screen 85 shows the current ad, and 86 shows the ad splash.
                banner.drawAd(g2);
                break;

            case 86: // 'V'
                AdBanner.drawSplash(g2);
                break;

            case 88: // 'X'
            case 89: // 'Y'
            case 90: // 'Z'
                break;
        }
    }

    /**
     * Fills barValues for the seven days starting at chartStart + 7 * weekOffset, and rebuilds the
     * day labels when the week changed. Days before 0 or after currentDay get 0. It is called when
     * a chart screen opens and after each key on one.
     */
    private void updateChart() {
        if (getScreenId() == 11 || getScreenId() == 16) {
            chartData = ageScores;
            maxHeight = 80;

            for (int i = 0; i < 7; i++) {
                // Age bars show the stored value for each day directly. With chartStart 7,
                // weekOffset -1 and currentDay 10, days 0 to 6 are shown.
                if (chartStart + weekOffset * 7 + i <= currentDay && chartStart + weekOffset * 7 + i >= 0) {
                    barValues[i] = chartData[chartStart + weekOffset * 7 + i];
                } else {
                    barValues[i] = 0;
                }
            }

        } else if (menu3 != null) {
            // menu3's page chooses the series; any page other than 0, 1 or 2 keeps the previous
            // chartData.
            if (menu3.page == 0) {
                chartData = frontalScores;
            } else if (menu3.page == 1) {
                chartData = temporalScores;
            } else if (menu3.page == 2) {
                chartData = vertexScores;
            }
            // The floor of 50 stops small totals from filling the whole chart and keeps the
            // divisor in clearScreen above zero.
            maxHeight = Math.max(50, Utils.sumScores(chartData, currentDay));
            // Bars show a running total. It starts from the Utils.sumScores value for the day
            // before the window and adds each day's value modulo 10. With a starting total of 20
            // and day values 13 and 7, the bars read 23 and 30.
            int k = Utils.sumScores(chartData, chartStart + weekOffset * 7 - 1);

            for (int l = 0; l < 7; l++) {
                if (chartStart + weekOffset * 7 + l <= currentDay && chartStart + weekOffset * 7 + l >= 0) {
                    k += chartData[chartStart + weekOffset * 7 + l] % 10;
                    barValues[l] = k;
                } else {
                    barValues[l] = 0;
                }
            }
        }
        // Each label's argument is that day's distance from currentDay: 0 for currentDay itself
        // and negative for earlier days.
        if (selectedCount != weekOffset || labels[0] == null) {
            for (int i1 = 0; i1 < 7; i1++) {
                labels[i1] = formatDate((long) (chartStart + i1 - currentDay + weekOffset * 7));
            }
            selectedCount = weekOffset;
        }
    }

    /**
     * Moves on from the two timed screens. Each waits until GameMidlet.getElapsedMillis passes the
     * deadline set by setStateCode, then does the loading for the next step; other screens do
     * nothing per tick.
     */
    public final void onTick() {
        switch (getScreenId()) {
            default:
                break;

            case 1: // '\001'
                // loadingLevel is raised on every splash tick and is not lowered in this case.
                GameMidlet.loadingLevel = true;
                if (GameMidlet.getElapsedMillis() > splashDeadline) {
                    if (RecordStorage.exists("saveOptions")) {
                        RecordStorage.open("saveOptions", false);
                        options = RecordStorage.read("saveOptions");
                    } else {
                        options = new byte[] { 2, 1, 0, 1 };
                    }
                    // A zero volume disables that channel entirely rather than just leaving it at
                    // level 0.
                    midlet.sound.setMusicVolume(options[0]);
                    if (midlet.sound.getMusicVolume() == 0) {
                        midlet.sound.disableMusic();
                    }
                    midlet.sound.setSoundVolume(options[1]);
                    if (midlet.sound.getSoundVolume() == 0) {
                        midlet.sound.disableSound();
                    }
                    setStateCode(3);
                }
                break;

            case 3: // '\003'
                GameMidlet.loadingLevel = true;
                if (GameMidlet.getElapsedMillis() > titleDeadline) {
                    boolean created = false;

                    // A missing save is created through resetGame. created then skips the lastSave
                    // write below, and a day rollover skips it too.
                    if (!RecordStorage.exists(saveName)) {
                        resetGame();
                        created = true;
                    }
                    loadRecords();
                    StringTable.loadStrings(options[2]);
                    try {
                        if (!created && !newDay) {
                            // currentDay is stored big-endian in two bytes, so 300 becomes 1 and
                            // 44; values from 65536 up do not fit.
                            RecordStorage.write("lastSave", new byte[] { (byte) (currentDay / 256), (byte) (currentDay % 256) });
                        }
                    } catch (Exception exception) {
                    }
                    midlet.playSfx(GameMidlet.SOUND_MENU, 255);
                    if (getScreenId() != 3) {
                        // the records could not be read or saved: their screen stays
                    } else if (newDay && currentDay < 380) {
                        // After a day rollover, a day count below 380 leads to prompt 19 and 380
                        // or more to prompt 91; without a rollover the main menu opens directly.
                        setStateCode(19);
                    } else if (newDay && currentDay >= 380) {
                        setStateCode(91);
                    } else {
                        setStateCode(5);
                    }
                }
                // Cleared on every tick of this screen, including the ticks before the deadline.
                GameMidlet.loadingLevel = false;
                break;
        }
    }

    /**
     * Repeats act as new presses, so holding a direction keeps stepping volumes or chart weeks.
     */
    public final void keyRepeated(int keyCode, int action) {
        keyPressed(keyCode, action);
    }

    /**
     * Handles keys per screen id. Most screens return to the main menu (state 5) on key code -22,
     * sometimes setting menu2's level so it reopens on the submenu the screen came from.
     */
    public final void keyPressed(int keyCode, int action) {
        switch (getScreenId()) {
            default:
                break;

            case 5: // '\005'
                // menu2's level decides what -22 does: level 0 opens the quit prompt, 10 saves the
                // options and goes up, 11 goes back to 10, and any other level goes up to 0.
                if (menu2.getLevel() == 0) {
                    setHintIds(-1, 36);
                    if (keyCode == -22) {
                        setHintIds(167, -1);
                        setStateCode(30);
                    }
                } else if (menu2.getLevel() == 10) {
                    if (keyCode == -22) {
                        // Options are refreshed from the live settings before writing, so the
                        // stored record matches what the player set.
                        options[0] = (byte) midlet.sound.getMusicVolume();
                        options[1] = (byte) midlet.sound.getSoundVolume();
                        options[2] = (byte) StringTable.getCurrentIndex();
                        try {
                            // Options go to their own store and then the save store is reopened. A
                            // full store leads to screen 88 and any other failure to 90; the
                            // full-store catch must come first because it is a subtype of
                            // Exception.
                            RecordStorage.open("saveOptions", true);
                            RecordStorage.write("saveOptions", options);
                            RecordStorage.open(saveName, true);
                        } catch (RecordStoreFullException recordstorefullexception) {
                            GameMidlet.switchLevel(0, 88);
                        } catch (Exception exception) {
                            GameMidlet.switchLevel(0, 90);
                        }
                        menu2.setLevel(0);
                    }
                } else if (menu2.getLevel() == 11) {
                    setHintIds(-1, 67);
                    if (keyCode == -22) {
                        menu2.setLevel(10);
                    }
                } else {
                    setHintIds(-1, 67);
                    if (keyCode == -22) {
                        menu2.setLevel(0);
                    }
                }
                // On level 0, the id of the highlighted item picks a help dialog, drawn into
                // backGraphics after each key.
                if (menu2.getLevel() == 0 && menu2.page == 0 && keyHandler.equals(menu2) && menu2.getSelectedId() == 1) {
                    forceRedraw = true;
                    showDialog(backGraphics, StringTable.getString(92), 5, 5, 205, 80, 190, true, false);
                    forceRedraw = false;
                }
                if (menu2.getLevel() == 0 && menu2.getSelectedId() == 3) {
                    showDialog(backGraphics, StringTable.getString(93), 5, 5, 205, 80, 190, true, false);
                }
                if (menu2.getLevel() == 0 && menu2.getSelectedId() == 6) {
                    showDialog(backGraphics, StringTable.getString(94), 5, 5, 205, 80, 190, true, false);
                }
                if (menu2.getLevel() == 0 && menu2.getSelectedId() == 2) {
                    showDialog(backGraphics, StringTable.getString(95), 5, 5, 205, 80, 190, true, false);
                }
                if (menu2.getLevel() == 0 && menu2.getSelectedId() == 4) {
                    String text;

                    // With only one language, string 178 replaces string 96 in item 4's help.
                    if (StringTable.languageCodes.length == 1) {
                        text = StringTable.getString(178);
                    } else {
                        text = StringTable.getString(96);
                    }
                    showDialog(backGraphics, text, 5, 5, 205, 80, 190, true, false);
                }
                if (menu2.getLevel() == 0 && menu2.getSelectedId() == 7) {
                    showDialog(backGraphics, StringTable.getString(141), 5, 5, 205, 80, 190, true, false);
                }
                if (menu2.getLevel() == 0 && menu2.getSelectedId() == 9) {
                    showDialog(backGraphics, StringTable.getString(166), 5, 5, 205, 80, 190, true, false);
                }
                // Item 8 exists only if the ad status was 2 when the menu was built, so the same
                // check guards its dialog.
                if (banner != null && AdBanner.getAdStatus() == 2 && menu2.getLevel() == 0 && menu2.getSelectedId() == 8) {
                    showDialog(backGraphics, (new StringBuffer()).append(StringTable.getString(162)).append(".").toString(), 5, 5, 205, 80, 190, true, false);
                }
                // Level 10 is the sound options page, with item 0 for music and item 1 for sound.
                // Action 2 lowers a volume and action 5 raises it, and the item text is then
                // rebuilt with the new value, or with string 150 for zero.
                if (menu2.getLevel() == 10) {
                    if (menu2.getSelectedId() == 0) {
                        if (action == 2) {
                            midlet.sound.decreaseMusicVolume();
                        } else if (action == 5) {
                            midlet.sound.increaseMusicVolume();
                        }
                        if (midlet.sound.getMusicVolume() == 0) {
                            menu2.setText((new StringBuffer()).append(StringTable.getString(151)).append(" ").append(StringTable.getString(150)).toString());
                        } else {
                            menu2.setText((new StringBuffer()).append(StringTable.getString(151)).append(" ").append(String.valueOf(midlet.sound.getMusicVolume())).toString());
                        }
                    }
                    if (menu2.getSelectedId() == 1) {
                        if (action == 2) {
                            midlet.sound.decreaseSoundVolume();
                        } else if (action == 5) {
                            midlet.sound.increaseSoundVolume();
                        }
                        if (midlet.sound.getSoundVolume() == 0) {
                            menu2.setText((new StringBuffer()).append(StringTable.getString(91)).append(" ").append(StringTable.getString(150)).toString());
                        } else {
                            menu2.setText((new StringBuffer()).append(StringTable.getString(91)).append(" ").append(String.valueOf(midlet.sound.getSoundVolume())).toString());
                        }
                    }
                    if (menu2.getLevel() == 11 && action == 8) {
                        clearBackground();
                    }
                    // Keeps options current so the save on -22 stores the final values.
                    options[0] = (byte) midlet.sound.getMusicVolume();
                    options[1] = (byte) midlet.sound.getSoundVolume();
                    options[2] = (byte) StringTable.getCurrentIndex();
                }
                break;

            case 6: // '\006'
                // On screen 6, -22 opens the quit prompt and any other key returns to the main
                // menu.
                setHintIds(-1, 36);
                if (keyCode == -22) {
                    setStateCode(30);
                    setHintIds(167, -1);
                } else {
                    setStateCode(5);
                }
                break;

            case 7: // '\007'
                // Leaving a chart reopens menu2 on level 6, the submenu whose items lead to
                // screens 10, 12, 11 and 7 in onEvent.
                if (keyCode == -22) {
                    setHintIds(-1, 67);
                    setStateCode(5);
                    menu2.setLevel(6);
                    clearBackground();
                }
                // Going back a week is allowed while the window start chartStart + 7*weekOffset is
                // above 0, and going forward only up to weekOffset 0. With chartStart 10, two
                // steps back reach a start of -4 and further steps are refused.
                if (action == 2 && chartStart + weekOffset * 7 > 0) {
                    weekOffset--;
                }
                if (action == 5 && weekOffset < 0) {
                    weekOffset++;
                }
                updateChart();
                break;

            case 8: // '\b'
                // Screen 8 lists today's tests. -22 goes back, and only action 8 or key -21
                // continue past the next check.
                keyHeld = false;
                if (keyCode == -22) {
                    setStateCode(5);
                }
                if (action != 8 && keyCode != -21) {
                    break;
                }
                // When all three tests are done, continuing returns to the menu; otherwise
                // GameMidlet.requestRestart and advanceSequence are called, working on the
                // sequence given to setSequence in setStateCode(8).
                if (getVertexLevel() >= 3) {
                    setStateCode(5);
                    break;
                }
                GameMidlet.requestRestart();
                GameMidlet.advanceSequence();
                break;

            case 10: // '\n'
            case 12: // '\f'
                setHintIds(-1, 67);
                if (keyCode == -22) {
                    setStateCode(5);
                    menu2.setLevel(6);
                    clearBackground();
                }
                break;

            case 11: // '\013'
                // Screen 11 is the age chart reached from level 6; week stepping and return work
                // as on screen 7.
                setKeyHandler(this);
                setHintIds(-1, 67);
                if (keyCode == -22) {
                    setStateCode(5);
                    menu2.setLevel(6);
                    clearBackground();
                }
                if (action == 2 && chartStart + weekOffset * 7 > 0) {
                    weekOffset--;
                }
                if (action == 5 && weekOffset < 0) {
                    weekOffset++;
                }
                updateChart();
                break;

            case 15: // '\017'
                setStateCode(5);
                break;

            case 16: // '\020'
            case 17: // '\021'
                if (keyCode == -22) {
                    setStateCode(5);
                    menu2.setLevel(0);
                }
                if (action == 2 && chartStart + weekOffset * 7 > 0) {
                    weekOffset--;
                }
                if (action == 5 && weekOffset < 0) {
                    weekOffset++;
                }
                // Screens 16 and 17 also close on action 8, and they return to menu level 0 rather
                // than 6.
                if (action == 8) {
                    setStateCode(5);
                    menu2.setLevel(0);
                }
                updateChart();
                break;

            case 18: // '\022'
                setKeyHandler(this);
                setHintIds(-1, 67);
                if (keyCode == -22) {
                    menu2.setLevel(0);
                    setStateCode(5);
                }
                break;

            case 19: // '\023'
                if (keyCode == -22 || action == 8) {
                    setStateCode(5);
                }
                break;

            case 81: // 'Q'
            case 82: // 'R'
            case 83: // 'S'
            case 84: // 'T'
                setKeyHandler(this);
                setHintIds(-1, 67);
                if (keyCode == -22) {
                    setStateCode(5);
                    // Screens 81 to 84 are the texts listed at menu level 9, and they return
                    // there.
                    menu2.setLevel(9);
                    clearBackground();
                }
                break;

            case 85: // 'U'
                setKeyHandler(this);
                setHintIds(163, 67);
                // In the ad viewer, action 8 or key -21 opens the ad splash, -22 resets the ads
                // and leaves, and actions 2 and 5 step through the ads.
                if (keyCode == -21 || action == 8) {
                    setStateCode(86);
                }
                if (keyCode == -22) {
                    banner.resetAds();
                    setStateCode(5);
                }
                if (action == 2) {
                    banner.previousAd();
                }
                if (action == 5) {
                    banner.nextAd();
                }
                break;

            case 86: // 'V'
                setKeyHandler(this);
                setHintIds(28, 29);
                switch (keyCode) {
                case -22:
                    setStateCode(85);
                    menu2.setLevel(0);
                    break;
                case -21:
                    (new Thread(banner)).start();
                    break;
                }
                break;

            case 88: // 'X'
            case 90: // 'Z'
                // Storage-error screens offer a choice: -21 goes on to the menu and -22 asks the
                // midlet to quit.
                if (keyCode == -21) {
                    setStateCode(5);
                }
                if (keyCode == -22) {
                    midlet.requestQuit();
                }
                break;

            case 89: // 'Y'
                // Going on from screen 89 resets the game first.
                if (keyCode == -21) {
                    resetGame();
                    setStateCode(5);
                }
                if (keyCode == -22) {
                    midlet.requestQuit();
                }
                break;

            case 91: // '['
                // Screen 91 continues to the menu only on -21; its yes/no choice arrives through
                // onEvent target 13.
                if (keyCode == -21) {
                    setStateCode(5);
                }
                break;
        }
    }

    /**
     * Switches screen. The cases rely on getScreenId returning the new code after
     * super.setStateCode (cases 5 and 91 test it), then load resources and draw static content
     * into backGraphics.
     */
    public final void setStateCode(int code) {
        super.setStateCode(code);

        // Any exception in the setup is only printed, leaving the screen switched but possibly
        // only half set up.
        try {
            switch (code) {
            default:
                break;

            case 1: // '\001'
                System.gc();
                splashImage = Utils.loadImage("/splash2.png");
                // onTick leaves the splash once the elapsed clock passes this value, 3000 beyond
                // its current reading.
                splashDeadline = GameMidlet.getElapsedMillis() + 3000;
                break;

            case 3: // '\003'
            {
                // The splash image is released before the title picture is composed off screen.
                splashImage = null;
                Image image = Utils.createImage(240, 300);
                Graphics g2 = image.getGraphics();
                g2.setColor(backgroundColor);
                g2.fillRect(0, 0, 240, 300);
                Image image1 = Utils.loadImage("/szafatileset.png");
                drawTileGrid(g2, image1, image1.getWidth());
                drawDoorFrame(g2, -8);
                Image bottomBorder = Utils.loadImage("/borderbottom.png");
                Image image3 = Utils.loadImage("/logo.png");
                Image image4 = Utils.loadImage("/doc.png");
                // Anchor 24 is TOP | RIGHT, so this picture ends at the screen's right edge and
                // its bottom meets the middle of the logo. The logo, anchored by its bottom, rests
                // on top of the bottom border.
                g2.drawImage(image4, 240, 300 - bottomBorder.getHeight() - image3.getHeight() / 2 - image4.getHeight(), 24);
                g2.drawImage(image3, 120, 300 - bottomBorder.getHeight(), 33);
                // the bottom border is drawn from three frames: left end, middle, right end
                int j1 = bottomBorder.getWidth() / 3;
                int k1 = bottomBorder.getHeight();
                // Cells fit within 216 pixels and the row is centred on 240. With a 72-wide border
                // image each cell is 24 wide and 9 fit: the row starts at x 12 with one left end,
                // 7 middles and one right end.
                int l1 = 216 / j1;
                int i2 = (240 - j1 * l1) >> 1;
                int j2 = 300 - k1;
                g2.setColor(16777215);
                g2.fillRect(0, 300 - bottomBorder.getHeight(), 240, bottomBorder.getHeight());
                Utils.createImage(240, k1);

                Utils.drawCell(g2, i2, j2, 0, bottomBorder, j1, k1);
                int k2 = i2 + j1;

                for (int l2 = 0; l2 < l1 - 2; l2++) {
                    Utils.drawCell(g2, k2, j2, 1, bottomBorder, j1, k1);
                    k2 += j1;
                }

                Utils.drawCell(g2, k2, j2, 2, bottomBorder, j1, k1);
                Font f1 = Font.getDefaultFont();

                g2.setColor(0);
                // The text is centred vertically in the border strip using the default system
                // font.
                g2.drawString(StringTable.getString(182), 120, j2 + ((k1 >> 1) - (f1.getHeight() >> 1)), 17);
                titleImage = image;
                System.gc();
                midlet.playSfx(0, 255);
                titleDeadline = GameMidlet.getElapsedMillis() + 5000;
                break;
            }

            case 5: // '\005'
            case 6: // '\006'
            case 13: // '\r'
            case 15: // '\017'
            {
                // The title picture is released before the menus are built.
                titleImage = null;
                System.gc();
                clearBackground();
                if (getScreenId() == 13) {
                    setHintIds(-1, 67);
                } else {
                    setHintIds(167, 36);
                }
                // The yes/no menu (ids 1 and 2 at level 13) is placed under the quit text. That
                // text's height is measured with a TextBox used only for the measurement, and
                // onEvent target 13 handles the choices.
                if (menu == null) {
                    int h1 = new TextBox(GameMidlet.hudFont, StringTable.getString(37), panelX, panelY, panelWidth, panelHeight, 1).getTextHeight();

                    menu = new Menu(this);
                    menu.init();
                    menu.addItem(StringTable.getString(28), 13, 1, 0);
                    menu.addItem(StringTable.getString(29), 13, 2, 0);
                    menu.setBounds(panelX, panelY + h1, panelWidth, panelHeight - h1, false);
                }
                menu.setLevel(13);
                setKeyHandler(menu);
                menu.setKeyHandler(this);
                // menu2 is built once and rebuilt only after being set to null, which happens on a
                // language change, on chart screens 16 and 17, and in onExit. Item texts and flags
                // are fixed at build time.
                if (menu2 == null) {
                    menu2 = new Menu(this);
                    menu2.init();
                    if (banner == null) {
                        banner = new AdBanner(midlet);
                    }
                    // Items 1 and 3 get flag 4 instead of 0 once today's condition holds: three
                    // tests done for item 1, and a temporalScores entry of 10 or more today for
                    // item 3.
                    if (getVertexLevel() >= 3) {
                        menu2.addItem(StringTable.getString(16), 0, 1, 4);
                    } else {
                        menu2.addItem(StringTable.getString(16), 0, 1, 0);
                    }
                    if (temporalScores[currentDay] >= 10) {
                        menu2.addItem(StringTable.getString(17), 0, 3, 4);
                    } else {
                        menu2.addItem(StringTable.getString(17), 0, 3, 0);
                    }
                    // The last argument of each addAction call is a level that receives items
                    // further down: 3 and 6 here, then 10, 9 and, for languages, 11.
                    menu2.addAction(StringTable.getString(18), 0, 6, 3);
                    menu2.addAction(StringTable.getString(19), 0, 2, 6);
                    menu2.addAction(StringTable.getString(20), 0, 4, 10);
                    menu2.addItem(StringTable.getString(140), 0, 7, 0);
                    menu2.addAction(StringTable.getString(30), 0, 9, 9);
                    if (AdBanner.getAdStatus() == 2) {
                        menu2.addItem(StringTable.getString(162), 0, 8, 0);
                    }
                    // Level 3 lists the test types, skipping levelTypes[0]. Each item id is its
                    // levelTypes index, which onEvent passes on to GameMidlet.scheduleLevel.
                    for (int i3 = 1; i3 < GameMidlet.levelTypes.length; i3++) {
                        menu2.addItem(StringTable.getString(GameMidlet.levelTypes[i3]), 3, i3, 0);
                    }
                    menu2.addItem(StringTable.getString(83), 6, 0, 0);
                    menu2.addItem(StringTable.getString(84), 6, 1, 0);
                    menu2.addItem(StringTable.getString(85), 6, 2, 0);
                    menu2.addItem(StringTable.getString(86), 6, 3, 0);
                    menu2.addItem(StringTable.getString(86), 9, 0, 0);
                    menu2.addItem(StringTable.getString(22), 9, 1, 0);
                    menu2.addItem(StringTable.getString(18), 9, 3, 0);
                    // Volume items show the current value, or string 150 for zero, the same text
                    // keyPressed builds after a change.
                    String s = (new StringBuffer(String.valueOf(StringTable.getString(151)))).append(" ").toString();

                    s = (new StringBuffer(String.valueOf(s))).append(midlet.sound.getMusicVolume() <= 0 ? StringTable.getString(150)
                            : Integer.toString(midlet.sound.getMusicVolume())).toString();
                    menu2.addItem(s, 10, 0, 0);

                    s = (new StringBuffer(String.valueOf(StringTable.getString(91)))).append(" ").toString();
                    s = (new StringBuffer(String.valueOf(s)))
                            .append(midlet.sound.getSoundVolume() <= 0 ? StringTable.getString(150)
                                    : Integer.toString(midlet.sound.getSoundVolume())).toString();
                    menu2.addItem(s, 10, 1, 0);
                    // The language item and its level-11 list appear only when more than one
                    // language exists.
                    if (StringTable.languageCodes.length > 1) {
                        menu2.addAction(StringTable.getString(90), 10, 2, 11);
                        for (int j3 = 0; j3 < StringTable.languageCodes.length; j3++) {
                            menu2.addItem(StringTable.languageNames[j3], 11, j3, 0);
                        }

                    }
                    menu2.setBounds(panelX, panelY, panelWidth, panelHeight, true);

                }
                menu2.setLevel(0);
                menu2.setKeyHandler(this);
                setKeyHandler(menu2);

                // Follow-up dialogs depend on the entry code: 15 also switches menu2 to page 1,
                // and 6 records that a dialog was already shown.
                if (code == 5 && menu2.page == 0 && menu2.getSelectedId() == 1) {
                    forceRedraw = true;
                    showDialog(backGraphics, StringTable.getString(92), 5, 5, 205, 80, 190, true, false);
                    forceRedraw = false;

                } else if (code == 15) {
                    messageShown = true;
                    showDialog(backGraphics, StringTable.getString(99), 5, 5, 205, 80, 190, true, false);
                    menu2.page = 1;

                } else if (code == 6) {
                    showDialog(backGraphics, StringTable.getString(100), 5, 5, 205, 80, 190, true, false);
                    messageShown = true;

                }
                Graphics g2 = backGraphics;

                // With all three tests done, another dialog is drawn: string 100 if one was
                // already shown during this call, otherwise 139.
                if (getVertexLevel() >= 3) {
                    if (messageShown) {
                        showDialog(g2, StringTable.getString(100), 5, 5, 205, 80, 190, true, false);
                    } else {
                        showDialog(g2, StringTable.getString(139), 5, 5, 205, 80, 190, true, false);
                    }
                }
                idleFrames = 5;
                messageShown = false;
                break;
            }

            case 7: // '\007'
            case 17: // '\021'
                // Score chart screen. menu3 switches the plotted series, and the chart opens on
                // the current week.
                setKeyHandler(this);
                if (code == 17) {
                    setHintIds(-1, 31);
                }
                redrawBackground();
                menu3 = new Menu(this);
                menu3.setFonts(GameMidlet.smallFont, GameMidlet.smallFont);
                menu3.init();
                menu3.addItem(StringTable.getString(44), 12, 1, 0);

                menu3.addItem(StringTable.getString(46), 12, 2, 0);

                menu3.addItem(StringTable.getString(45), 12, 3, 0);

                // menu3 is inset by 1/8 of the panel width on each side and takes the bottom four
                // small-font lines plus 8 pixels.
                menu3.setBounds(panelX + (panelWidth >> 3), panelY + panelHeight - 4 * GameMidlet.smallFont.getHeight() - 8,
                        panelWidth - (panelWidth >> 2), 4 * GameMidlet.smallFont.getHeight() + 8, false, 4);
                menu3.setKeyHandler(this);
                menu3.setLevel(12);
                setKeyHandler(menu3);
                weekOffset = 0;
                updateChart();
                break;

            case 8: // '\b'
            {
                setKeyHandler(this);
                clearBackground();
                setHintIds(-1, 67);
                Graphics g2 = backGraphics;
                // Five text lines (heading, blank line, three tests) are centred vertically.
                int k3 = panelY + (panelHeight - 5 * GameMidlet.textFont.getHeight()) / 2;

                GameMidlet.textFont.drawString(g2, StringTable.getString(101), panelX + panelWidth / 2, k3, 17);
                k3 += GameMidlet.textFont.getHeight() << 1;
                // today's three tests, chosen by the day of the week; finished ones are struck through
                for (int l3 = 0; l3 < 3; l3++) {
                    // The triad row is startMillis / 86400000 % 7; for example, startMillis of
                    // 86400000 * 10 gives row 3.
                    GameMidlet.textFont.drawString(g2,
                            StringTable.getString(GameMidlet.levelTypes[triads[(int) (GameMidlet.startMillis / 86400000L % 7L)][l3]]),
                            panelX + panelWidth / 2, k3, 17);
                    // The first getVertexLevel() tests are struck through, so a level of 2 strikes
                    // the first two.
                    if (l3 < getVertexLevel()) {
                        g2.setColor(0);
                        g2.drawLine(panelX, k3 + GameMidlet.textFont.getHeight() / 2, panelX + panelWidth, k3 + GameMidlet.textFont.getHeight()
                                / 2);
                    }
                    k3 += GameMidlet.textFont.getHeight();
                }

                // Hands GameMidlet the current progress and today's triad, plus an array of three
                // -1 values and a 5.
                GameMidlet.setSequence(getVertexLevel(), triads[(int) (GameMidlet.startMillis / 86400000L % 7L)], new int[] {
                     -1, -1, -1, 5
                });
                break;
            }

            case 10: // '\n'
            case 12: // '\f'
                setHintIds(-1, 67);
                // Separator image that clearScreen draws between rows on screens 10 and 12.
                separatorImage = Utils.loadImage("/s.png");
                setKeyHandler(this);
                clearBackground();
                break;

            case 11: // '\013'
                weekOffset = 0;
                redrawBackground();
                updateChart();
                break;

            case 16: // '\020'
                setHintIds(-1, 31);
                // Setting menu2 to null makes the next setStateCode(5) rebuild the main menu.
                menu2 = null;
                weekOffset = 0;
                redrawBackground();
                updateChart();
                break;

            case 18: // '\022'
            {
                setKeyHandler(this);
                setHintIds(-1, 67);
                redrawBackground();
                // About text: string 176, the MIDlet-Version application property, string 143, and
                // a support-contact application property, one per line.
                String s = new StringBuffer().append(StringTable.getString(176))
                        .append('\n')
                        .append(midlet.getAppProperty("MIDlet-Version"))
                        .append('\n')
                        .append(StringTable.getString(143))
                        .append('\n')
                        .append(midlet.getAppProperty("Namco-Support-Email")).toString();
                new TextBox(GameMidlet.textFont, s, panelX, panelY, panelWidth, panelHeight, 3).draw(backGraphics);
                break;
            }

            case 19: // '\023'
            case 91: // '['
            {
                redrawBackground();
                // The prompt uses string 183 once currentDay reaches 380 and 147 before that; its
                // height decides where the yes/no menu starts.
                int h1 = new TextBox(GameMidlet.textFont, StringTable.getString(currentDay >= 380 ? 183 : 147), panelX,
                        panelY, panelWidth, panelHeight, 1).getTextHeight();

                if (menu == null) {
                    menu = new Menu(this);
                    menu.init();
                    menu.addItem(StringTable.getString(28), 13, 1, 0);
                    menu.addItem(StringTable.getString(29), 13, 2, 0);
                    menu.setBounds(panelX, panelY + h1, panelWidth, panelHeight - h1, false);
                }
                menu.setLevel(13);
                new TextBox(GameMidlet.textFont, StringTable.getString(currentDay >= 380 ? 183 : 147), panelX,
                        panelY, panelWidth, panelHeight, 17).draw(backGraphics);
                setKeyHandler(menu);
                // On screen 91 the yes/no menu is switched to page 1.
                if (getScreenId() == 91) {
                    menu.page = 1;
                }
                break;
            }

            case 30: // '\036'
                clearBackground();
                // quitBox is recreated on each entry; clearScreen draws it over the back buffer
                // together with the yes/no menu.
                quitBox = new TextBox(GameMidlet.hudFont, StringTable.getString(37), panelX, panelY, panelWidth, panelHeight, 1);
                setKeyHandler(menu);
                setHintIds(167, -1);
                break;

            case 81: // 'Q'
                setHintIds(-1, 67);
                weekOffset = 0;
                redrawBackground();
                new TextBox(GameMidlet.textFont, StringTable.getString(158), panelX, panelY, panelWidth, panelHeight, 3).draw(backGraphics);
                break;

            case 82: // 'R'
                setHintIds(-1, 67);
                weekOffset = 0;
                redrawBackground();
                new TextBox(GameMidlet.textFont, StringTable.getString(159), panelX, panelY, panelWidth, panelHeight, 3).draw(backGraphics);
                break;

            case 84: // 'T'
                setHintIds(-1, 67);
                weekOffset = 0;
                redrawBackground();
                new TextBox(GameMidlet.textFont, StringTable.getString(160), panelX, panelY, panelWidth, panelHeight, 3).draw(backGraphics);
                break;

            case 85: // 'U'
                // Opening the ad viewer clears the dialog, animation and key flags, then loads the
                // ad to show.
                dialogActive = false;
                animating = false;
                keyHeld = false;
                setKeyHandler(this);
                setHintIds(163, 67);
                banner.loadCurrentAd();
                break;

            case 86: // 'V'
                setKeyHandler(this);
                setHintIds(28, 29);
                break;

            case 88: // 'X'
                // The storage-error screens call resetRecords and show their message; keyPressed
                // handles their keys.
                resetRecords();
                redrawBackground();
                new TextBox(GameMidlet.textFont, StringTable.getString(180), panelX, panelY, panelWidth, panelHeight, 3).draw(backGraphics);
                setHintIds(167, 36);
                break;

            case 89: // 'Y'
                GameMidlet.loadingLevel = false;
                resetRecords();
                redrawBackground();
                new TextBox(GameMidlet.textFont, StringTable.getString(179), panelX, panelY, panelWidth, panelHeight, 3).draw(backGraphics);
                setHintIds(167, 36);
                break;

            case 90: // 'Z'
                resetRecords();
                redrawBackground();
                new TextBox(GameMidlet.textFont, StringTable.getString(181), panelX, panelY, panelWidth, panelHeight, 3).draw(backGraphics);
                setHintIds(167, 36);
                break;

            case 92: // '\\'
            {
                redrawBackground();
                // Same layout as prompts 19 and 91, with string 184 and page 1.
                int h1 = new TextBox(GameMidlet.textFont, StringTable.getString(184), panelX, panelY, panelWidth,
                        panelHeight, 1).getTextHeight();
                if (menu == null) {
                    menu = new Menu(this);
                    menu.init();
                    menu.addItem(StringTable.getString(28), 13, 1, 0);
                    menu.addItem(StringTable.getString(29), 13, 2, 0);
                    menu.setBounds(panelX, panelY + h1, panelWidth, panelHeight - h1, false);
                }
                menu.setLevel(13);
                menu.page = 1;
                new TextBox(GameMidlet.textFont, StringTable.getString(184), panelX, panelY, panelWidth, panelHeight, 17)
                        .draw(backGraphics);
                setKeyHandler(menu);
                break;
            }
            }
        } catch (Exception e) {
            System.out.println((new StringBuffer()).append("error in setStateException() ").append(e.getMessage())
                    .toString());
        }
    }

    /**
     * Reacts to menu events. The targets handled use the same numbers as the menu levels in
     * setStateCode (0, 3, 6, 9, 10, 11, 12, 13), and the details match the item ids given there.
     * Type 1 events trigger actions; other types only show dialogs, clear the background or set
     * hints.
     */
    public final void onEvent(int eventType, int target, int detail) {
        if (eventType == 8) {
            clearBackground();
            if (target == 0 && detail == 4) {
                setHintIds(-1, 67);
            }
        }
        if (eventType == 1 && target == 0 && detail == 7) {
            setStateCode(18);
        }
        if (eventType == 1 && target == 0 && detail == 555) {
            setStateCode(87);
        }
        if (eventType == 1 && target == 0 && detail == 8) {
            setStateCode(85);
        }
        if (target == 3) {
            // For the test list, the highlighted test's subtitle string is at levelTypes[page + 1]
            // + subtitleKeyBase, so it follows menu2's page rather than detail.
            showDialog(backGraphics, StringTable.getString(GameMidlet.levelTypes[menu2.page + 1] + subtitleKeyBase), 5, 5, 205, 80, 190, true,
                    false);
        }
        if (eventType == 1 && target == 3) {
            // Schedules the chosen test with a second argument of 0; main-menu item 3 below uses
            // 2.
            GameMidlet.scheduleLevel(detail, 0);
        }
        if (eventType == 1 && target == 12 && getScreenId() == 17) {
            menu2 = null;
            setStateCode(5);
        }
        // Main-menu items 1 and 3 show dialogs once their daily condition holds; otherwise item 1
        // opens the test list (state 8) and item 3 schedules a single test.
        if (target == 0 && temporalScores[currentDay] >= 10 && detail == 3) {
            showDialog(backGraphics, StringTable.getString(99), 5, 5, 205, 80, 190, true, false);
        } else if (target == 0 && getVertexLevel() >= 3 && detail == 1) {
            showDialog(backGraphics, StringTable.getString(139), 5, 5, 205, 80, 190, true, false);
        } else if (eventType == 1 && target == 0 && detail == 1 && getVertexLevel() < 3
                 && getScreenId() != 16) {
            setStateCode(8);
        } else if (eventType == 1 && target == 0 && detail == 3) {
            if (temporalScores[currentDay] >= 10) {
                setStateCode(15);
            } else {
                // With more than 10 level types, the single test comes from sampleIds by day
                // index. Otherwise it is the day count modulo (length - 1), plus 1, so index 0 is
                // never picked; with 6 types and day count 19002, 19002 % 5 = 2 gives test 3.
                if (GameMidlet.levelTypes.length > 10) {
                    GameMidlet.scheduleLevel(
                        sampleIds[(int) (GameMidlet.startMillis / 86400000L % 7L)], 2);
                } else {
                    GameMidlet.scheduleLevel(
                            (int) (GameMidlet.startMillis / 86400000L % (GameMidlet.levelTypes.length - 1)) + 1, 2);
                }
            }
        }
        if (eventType == 1 && target == 6 && detail == 0) {
            setStateCode(10);
        }
        if (eventType == 1 && target == 6 && detail == 1) {
            setStateCode(12);
        }
        if (eventType == 1 && target == 6 && detail == 2) {
            setStateCode(11);
        }
        if (eventType == 1 && target == 6 && detail == 3) {
            setStateCode(7);
        }
        if (eventType == 1 && target == 9 && detail == 0) {
            setStateCode(81);
        }
        if (eventType == 1 && target == 9 && detail == 1) {
            setStateCode(82);
        }
        if (eventType == 1 && target == 9 && detail == 2) {
            setStateCode(83);
        }
        if (eventType == 1 && target == 9 && detail == 3) {
            setStateCode(84);
        }
        if (eventType == 1 && target == 11) {
            // The order matters here. Strings are reloaded and both menus set to null before
            // setStateCode(5), so the rebuilt menus use the new language; menu2.setLevel(10) must
            // come after, once menu2 exists again.
            StringTable.loadStrings(detail);
            menu2 = null;
            menu = null;
            setStateCode(5);
            menu2.setLevel(10);
            clearBackground();
            setHintIds(-1, 67);
        }
        if (target == 13) {
            // The yes/no menu means different things per screen. On 19 and 92, yes resets future
            // days; on 91, yes asks again through 92; on 91 and 92, no sets currentDay to 380. On
            // any other screen it is the quit prompt.
            if (getScreenId() == 19) {
                if (eventType == 1 && detail == 1) {
                    resetFutureDays();
                    menu = null;
                    System.gc();
                    setStateCode(5);
                } else if (eventType == 1 && detail == 2) {
                    midlet.requestQuit();
                }
            } else if (getScreenId() == 91) {
                if (eventType == 1 && detail == 1) {
                    setStateCode(92);
                } else if (eventType == 1 && detail == 2) {
                    // currentDay is set to 380 before returning to the menu, and the yes/no menu
                    // is dropped so it is rebuilt next time.
                    currentDay = 380;
                    menu = null;
                    setStateCode(5);
                }
            } else if (getScreenId() == 92) {
                if (eventType == 1 && detail == 1) {
                    resetFutureDays();
                    menu = null;
                    System.gc();
                    menu = null;
                    setStateCode(5);
                } else if (eventType == 1 && detail == 2) {
                    currentDay = 380;
                    menu = null;
                    setStateCode(5);
                }
            } else if (eventType == 1 && detail == 1) {
                midlet.requestQuit();
            } else if (eventType == 1 && detail == 2) {
                // Dismissing the quit prompt re-arms clearQuitBackground for its next entry.
                setStateCode(5);
                clearQuitBackground = true;
            }
        }
        // Type 16 events on the sound options level set hints: item 2, the language entry, gets
        // hint 167 only when several languages exist.
        if (target == 10 && eventType == 16) {
            if (detail == 2 && StringTable.languageCodes.length > 1) {
                setHintIds(167, 67);
                return;
            }
            setHintIds(-1, 67);
        }
    }

    /**
     * Releases the back buffer, main menu and ad banner after the superclass exit so they can be
     * collected; the next setStateCode(5) rebuilds menu2.
     */
    public final void onExit() {
        super.onExit();
        backBuffer = null;
        backGraphics = null;
        menu2 = null;
        banner = null;
        System.gc();
    }

}
