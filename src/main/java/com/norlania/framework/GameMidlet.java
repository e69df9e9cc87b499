/*
 * Runs the game on one background thread started by the first startApp call. The thread loads
 * fonts, strings and the canvas, reads the level list from the /map resource, then loops until
 * quit is requested. switchLevel, scheduleLevel and advanceSequence only record a pending level
 * index and argument in static fields; the loop performs the actual swap, instantiating the screen
 * class named in the level list. Each pass also advances the pause-aware timer, turns pause and
 * resume flags into state changes, repaints and calls the current screen's onTick.
 */
package com.norlania.framework;

import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.BrainAgeCanvas;

public class GameMidlet extends MIDlet implements Runnable {

	public static Calendar calendar = Calendar.getInstance();
    /**
     * Wall-clock time taken when the class is initialised.
     */
    public static long startMillis = calendar.getTime().getTime();
    public static Date startDate = new Date(startMillis);

	public SoundManager sound;

	public static boolean loadingLevel = false;

    private static int unusedValue;

    /**
     * Sound ids for playSfx: ids below 3 are gated by the music volume, the others by the sound
     * volume.
     */
    public static int SOUND_MENU = 1;

    public static int SOUND_RESULT = 2;

    public static int SOUND_FINISH = 3;

    public static int SOUND_RANK = 4;

    public static int SOUND_RANK1 = 5;

    public static int SOUND_RIGHT = 8;

    public static int SOUND_WRONG = 9;

    private static GameScreen currentScreen;

    private static MainCanvas canvas;
    public static volatile boolean quitRequested = false;

    /**
     * Level index waiting to be loaded by the game loop; -1 means none is pending.
     */
    private static int nextLevel = -1;

    /**
     * State code handed to the next screen after it loads; -1 means none.
     */
    private static int pendingSwitchArg = -1;

    private static Thread gameThread;

    private static GameMidlet instance;

    private static String levelNames[];
    
    public static int currentLevelId;

    public static int levelIndex;
    
    public static int[] levelTypes;

    /**
     * Play mode applied after the next level load; -1 leaves it unchanged.
     */
    private static int pendingPlayMode = -1;

    private static int sequenceIndex;

    private static int sequenceLevels[];

    private static int sequenceArgs[];

    /**
     * Volatile because these flags are written from UI callbacks and read by the game thread.
     */
    public static volatile boolean paused = false;
    public static volatile boolean resumeRequested = false;
    private static volatile boolean pausePending = false;
    private static boolean unusedFlag;
    
    public static BitmapFont smallFont;

    public static BitmapFont bannerFont;

    public static BitmapFont textFont;

    public static BitmapFont hudFont;

    private static BitmapFont defaultFont;

    private static int fontDataOffset;

    private static BitmapFont levelFont;

    private static boolean unusedFlagA;

    private static boolean unusedFlagB;

    private static StringTable stringTable;

    private static int elapsedMillis = 0;

    /**
     * Clock sample from the last updateTimer call.
     */
    private static long lastTickMillis = System.currentTimeMillis();

    private static int levelCount = 0;

    /**
     * rendering is set while onTick runs and painting while the canvas paints; each side checks
     * the other's flag before it starts.
     */
    public static boolean rendering = false;

    public static boolean painting = false;

    protected void destroyApp(boolean unconditional) {
    }

    protected void pauseApp() {
        pauseGame();
    }

    protected void startApp() {
        // Keeps a later startApp, such as after a resume, from starting a second game thread.
        if (GameMidlet.instance == null) {
            GameMidlet.instance = this;
            (new Thread(this)).start();
        }
    }

    public void run() {
        GameScreen.setMidlet(this);
        
        sound = new SoundManager();
        
        // The same value is passed to the font as the second argument of its width-table load;
        // every named font then shares this one small font.
        fontDataOffset = 10390;
        hudFont = smallFont = new BitmapFont("/fontsmall.png", fontDataOffset);
        
        bannerFont = smallFont;
        textFont = smallFont;
        
        defaultFont = smallFont;
        // The constructor fills StringTable's static strings and language lists; the instance
        // itself is not kept.
        new StringTable();
        canvas = new MainCanvas();
        Display.getDisplay(this).setCurrent(canvas);
        try {
            Vector levels = new Vector();
            Object levelType = null;
            // /map layout: one byte for the level count, then for each level a length byte, that
            // many name bytes and a type byte. The names are the class names that loadScreen
            // instantiates.
            DataInputStream map = new DataInputStream(getClass().getResourceAsStream("/map"));
            levelCount = map.readByte();
            levelNames = new String[levelCount];
            levelTypes = new int[levelCount];
            int nameLength = 0;
            for (int i = 0; i < levelCount; i++) {
                nameLength = map.read();

                byte name[] = new byte[nameLength];
                map.read(name);
                levelNames[i] = new String(name);
                levelTypes[i] = map.readByte();
            }

            // level types 10 and 4 are left out of the sample table
            int gameCount = 0;
            // Counts levels whose type is neither 10 nor 4 to size the sample table.
            for (int i = 0; i < levelTypes.length; i++) {
                if(levelTypes[i] != 10 &&
                   levelTypes[i] != 4) {
                    gameCount++;
                }
            }

            BrainAgeCanvas.sampleIds = new int[gameCount];

            int gameIndex = 0;
            // Copies the qualifying types in level order, also skipping type 0.
            for (int i = 0; i < levelTypes.length; i++) {
                if(levelTypes[i] != 10 &&
                   levelTypes[i] != 4 &&
                   levelTypes[i] != 0) {
                    BrainAgeCanvas.sampleIds[gameIndex] = levelTypes[i];
                    gameIndex++;
                }
                
            }

            
            // Each row holds three level indexes found by looking sample types up in levelTypes.
            // Sample slots 0 to 4 are read, so fewer than five samples throw here, and the
            // remaining steps of this block, including setting levelFont, are skipped.
            BrainAgeCanvas.triads = new int[][] {
                    { Utils.indexOf(levelTypes, BrainAgeCanvas.sampleIds[0]),
                        Utils.indexOf(levelTypes, BrainAgeCanvas.sampleIds[4]),
                        Utils.indexOf(levelTypes, BrainAgeCanvas.sampleIds[3]) },
                    { Utils.indexOf(levelTypes, BrainAgeCanvas.sampleIds[1]),
                        Utils.indexOf(levelTypes, BrainAgeCanvas.sampleIds[2]),
                        Utils.indexOf(levelTypes, BrainAgeCanvas.sampleIds[3]) },
                    { Utils.indexOf(levelTypes, BrainAgeCanvas.sampleIds[4]),
                        Utils.indexOf(levelTypes, BrainAgeCanvas.sampleIds[0]),
                        Utils.indexOf(levelTypes, BrainAgeCanvas.sampleIds[1]) },
                    { Utils.indexOf(levelTypes, BrainAgeCanvas.sampleIds[3]),
                        Utils.indexOf(levelTypes, BrainAgeCanvas.sampleIds[4]),
                        Utils.indexOf(levelTypes, BrainAgeCanvas.sampleIds[0]) },
                    { Utils.indexOf(levelTypes, BrainAgeCanvas.sampleIds[2]),
                        Utils.indexOf(levelTypes, BrainAgeCanvas.sampleIds[3]),
                        Utils.indexOf(levelTypes, BrainAgeCanvas.sampleIds[1]) },
                    { Utils.indexOf(levelTypes, BrainAgeCanvas.sampleIds[0]),
                        Utils.indexOf(levelTypes, BrainAgeCanvas.sampleIds[2]),
                        Utils.indexOf(levelTypes, BrainAgeCanvas.sampleIds[4]) },
                    { Utils.indexOf(levelTypes, BrainAgeCanvas.sampleIds[1]),
                        Utils.indexOf(levelTypes, BrainAgeCanvas.sampleIds[3]),
                        Utils.indexOf(levelTypes, BrainAgeCanvas.sampleIds[0]) } }; 
            map.close();
            Runtime.getRuntime().freeMemory();
            levelFont = defaultFont;
        } catch (Exception e) {
        }
        
        // Level 0 is the first screen shown.
        loadScreen(0);
        while (!quitRequested) {
            try {
            	// pauseGame only sets pausePending; it becomes paused here, on the game thread.
            	if (pausePending)
                    paused = true;
                updateTimer();
                // A pending switch waits while paused. The old screen is exited and detached from
                // the canvas, with its key handler cleared, before the new one is built;
                // loadingLevel stays set meanwhile so the canvas drops key events.
                if (!paused && nextLevel != -1) {
                	BrainAgeCanvas.screenId = -1;
                    loadingLevel = true;
                	currentLevelId = levelTypes[nextLevel];
                	levelIndex = nextLevel;
                    if (currentScreen!=null)
                    	currentScreen.onExit();
                    if (canvas!=null) {
                    	if (canvas.getScreen()!=null)
                    		canvas.getScreen().keyHandler = null;
                    	canvas.setScreen(null);
                    }
                    currentScreen = null;
                    System.gc();
                    loadScreen(nextLevel);
                    nextLevel = -1;
                    // The argument and play mode are applied after onEnter has already run inside
                    // loadScreen, then cleared.
                    if (pendingSwitchArg != -1)
                    	currentScreen.setStateCode(pendingSwitchArg);
                    pendingSwitchArg = -1;
                    if (pendingPlayMode != -1)
                    	GameScreen.setPlayMode(pendingPlayMode);
                    pendingPlayMode = -1;
                    loadingLevel = false;
                }
                if (paused) {
                    if(pausePending) {
                        pausePending = false;
                    }
                    // resumeRequested is set by a key press or release on the canvas while paused.
                    if (resumeRequested) {
                        resumeRequested = false;
                        paused = false;
                        sound.resume();
                    }
                } 
                // Repaint is skipped in mode 3 and while screenId is -1, e.g. right after a switch
                // was requested.
                if(GameScreen.getCurrentMode() != 3 && BrainAgeCanvas.screenId != -1) {
                	canvas.repaint();
                	canvas.serviceRepaints();
                }
                rendering = true;
                // onTick is skipped while the canvas is painting; exceptions from a pass are
                // swallowed so the loop keeps running.
                if (!painting) currentScreen.onTick();
                rendering = false;
            }catch (Exception e) {
            } 
        }
        // Reached only after quitRequested is set, e.g. by requestQuit.
        notifyDestroyed();
    }

    /**
     * Instantiates the class named by levelNames[screenNumber] through its no-argument
     * constructor, makes the screen its own key handler, enters it, gives it the level font and
     * installs it on the canvas. Exceptions are printed and not rethrown.
     */
    private void loadScreen(int screenNumber) {
    	BrainAgeCanvas.backgroundReady = false;
    	// Menu music with loop count 255 starts for screen 0, unless screenId is 100 or the sound
    	// manager's isReady returns true.
    	if(screenNumber == 0 && BrainAgeCanvas.screenId != 100 && !sound.isReady())
    		playSfx(SOUND_MENU, 255);
    	try {
        	currentScreen = (GameScreen)Class.forName(levelNames[screenNumber]).newInstance();
        	GameScreen.setMidlet(this);
        	currentScreen.setKeyHandler(currentScreen);
        	currentScreen.onEnter();
            currentScreen.setFont(levelFont);
            if (screenNumber != 0)
            	GameScreen.setHintIds(-1,68);
            canvas.setScreen(currentScreen);
        } catch (Exception e) {
        	  e.printStackTrace();
        }
    }

    public final void requestQuit() {
    	sound.unloadAll();

        quitRequested = true;
    }

    /**
     * Only sets the pending play mode; it takes effect when the game loop next processes a level
     * switch.
     */
    public static void requestRestart() {
        pendingPlayMode = 1;
    }

    /**
     * Stores parallel arrays of level indexes and state codes; each advanceSequence call then
     * consumes one step.
     */
    public static void setSequence(int index, int indexes[], int args[]) {
        sequenceIndex = index;
        sequenceLevels = indexes;
        sequenceArgs = args;
    }

    /**
     * Requests the current step, then moves to the next; calling it past the end of the arrays
     * throws.
     */
    public static void advanceSequence() {
    	BrainAgeCanvas.screenId = -1;
        switchLevel(sequenceLevels[sequenceIndex], sequenceArgs[sequenceIndex]);
        sequenceIndex++;
    }

    /**
     * For the level already showing, the argument goes straight to the current screen; otherwise
     * the switch is deferred, e.g. switchLevel(3, 2) from level 1 sets nextLevel 3 and
     * pendingSwitchArg 2.
     */
    public static void switchLevel(int newLevelStartIndex, int arg) {
    	if (levelIndex == newLevelStartIndex) {
    		currentScreen.setStateCode(arg);
    		return;
    	}
    	BrainAgeCanvas.screenId = -1;
        nextLevel = newLevelStartIndex;
        pendingSwitchArg = arg;
    }

    /**
     * Like switchLevel, but always deferred, even for the current level, and it carries a play
     * mode rather than a state code.
     */
    public static void scheduleLevel(int newLevelStartIndex, int playMode) {
    	BrainAgeCanvas.screenId = -1;
        nextLevel = newLevelStartIndex;
        pendingPlayMode = playMode;
    }

    public static int getElapsedMillis() {
        updateTimer();
        return elapsedMillis;
    }

    /**
     * Adds the time since the last sample only while not paused, then always moves the sample
     * point, so paused time is dropped rather than counted later: 40 ms unpaused adds 40, and 40
     * ms paused adds 0.
     */
    private static void updateTimer() {
        if (System.currentTimeMillis() != lastTickMillis) {
            if (!paused)
                elapsedMillis += System.currentTimeMillis() - lastTickMillis;
            lastTickMillis = System.currentTimeMillis();
        }
    }

    public final void pauseGame() 
    {
    	
        // Pausing takes two steps: sound stops now, and the game loop sets paused on its next
        // pass.
        if (!paused){
    		sound.pause();  
            pausePending = true;
        }
    }

    public final void playSfx(int id, int loops) {
    	// Ids below 3 play only when the music volume is above zero; the others only when the
    	// sound volume is above zero.
    	if(id < 3)
    	{
    		if ( sound.getMusicVolume() > 0)	
    			sound.playSound(id , loops);
    	}	
    	else	
    	{
    		if ( sound.getSoundVolume() > 0)
    			sound.playSound(id , loops);	
    		
    	}
    }
    
    /**
     * Unloads every sound first. An id below 8 loads that asset plus the one offset by the current
     * score band; 8 and above loads every asset from 8 to the end of the sound file list.
     */
    public final void reloadAssets(int id){
    	
        sound.unloadAll();
        if(id < 8) {
        	sound.loadAsset(id);
        	sound.loadAsset(id + BrainAgeCanvas.getScoreBand());
        } else {

        	for(int m = 8; m < SoundManager.soundFiles.length; m++) {
        		sound.loadAsset(m);
        	}
        }
    }

}
