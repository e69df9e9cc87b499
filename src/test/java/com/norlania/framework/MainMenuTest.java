/*
 * Drives the main menu through Phone, one test per menu job: the quit dialog, options that survive
 * a restart, the three help pages, the about screen, pausing a practice round and opening an ad's
 * address. Each test starts from an empty record store and boots to state 5. It moves the cursor
 * with counted DOWN or UP presses from the top entry and waits for the state each key should
 * reach.
 */
package com.norlania.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** The main menu's own jobs: quit, options, help, about, pause and ads. */
public class MainMenuTest
{
    /**
     * Clears stored records so options written by an earlier test, such as the language chosen in
     * the options test, never reach the next boot.
     */
    @Before
    public void freshRecords()
    {
        Phone.clearRecords();
    }

    @Test
    public void quitAsksFirstThenYesEndsTheGame() throws Exception
    {
        Phone phone = Phone.bootToMenu();
        phone.press(Phone.SOFT_RIGHT);
        phone.waitForState(30, 2000);
        assertEquals("Do you really want to quit?", Phone.text(Phone.get(phone.screen(), "quitBox")));
        assertEquals(Arrays.asList("Yes", "No"), Phone.entries(Phone.get(phone.screen(), "menu")));
        // DOWN then FIRE picks No and returns to the menu. Afterwards a digit key leaves the
        // reopened dialog in place, and FIRE on Yes ends the MIDlet.
        phone.press(Phone.DOWN, Phone.FIRE);
        phone.waitForState(5, 2000);
        phone.press(Phone.SOFT_RIGHT, '7');
        assertEquals(30, phone.state());
        phone.press(Phone.FIRE);
        Phone.waitUntil("the game ends", 5000, phone::destroyed);
        assertTrue((Boolean) phone.get("com.norlania.framework.GameMidlet", "quitRequested"));
    }

    @Test
    public void optionsAreSavedAndComeBackAtTheNextStart() throws Exception
    {
        Phone phone = Phone.bootToMenu();
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Object menu = Phone.get(phone.screen(), "menu2");
        assertEquals(Arrays.asList("Music 2", "Sound 1", "Language"), Phone.entries(menu));
        // Music goes from 2 to 3, and two LEFT presses from Sound 1 still end at off, so the sound
        // value does not go below off.
        phone.press(Phone.RIGHT, '#', Phone.DOWN, Phone.LEFT, Phone.LEFT);
        assertEquals(Arrays.asList("Music 3", "Sound off", "Language"), Phone.entries(menu));
        phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(Arrays.asList("English", "Francais", "Italiano", "Deutsch", "Espanol"), Phone.entries(menu));
        // Three DOWN presses from English pick Deutsch, index 3 of the list, which is the
        // currentIndex checked after the restart.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        menu = Phone.get(phone.screen(), "menu2");
        // After the language change the menu shows level 10, and its first entry is rebuilt from
        // the new string table as string 151 plus the music value.
        assertEquals(10, ((Integer) Phone.get(menu, "level")).intValue());
        assertEquals(phone.string(151) + " 3", Phone.entries(menu).get(0));
        assertEquals("Deutsch", phone.string(12));
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, ((Integer) Phone.get(menu, "level")).intValue());
        phone.press(Phone.SOFT_RIGHT, Phone.FIRE);
        Phone.waitUntil("the game ends", 5000, phone::destroyed);

        // The second boot must read the language and both volumes back from the record store
        // written before quitting.
        Phone again = Phone.bootToMenu();
        assertEquals(3, ((Integer) again.get("com.norlania.framework.StringTable", "currentIndex")).intValue());
        Object sound = Phone.get(again.get("com.norlania.framework.GameScreen", "midlet"), "sound");
        assertEquals(3, ((Integer) Phone.get(sound, "musicVolume")).intValue());
        assertEquals(0, ((Integer) Phone.get(sound, "soundVolume")).intValue());
        // The first main-menu entry now comes from the Deutsch table, so it no longer reads the
        // English text.
        assertEquals(again.string(16), Phone.entries(Phone.get(again.screen(), "menu2")).get(0));
        assertFalse("Daily training".equals(again.string(16)));
    }

    @Test
    public void helpOpensItsThreePagesAndBackReturns() throws Exception
    {
        Phone phone = Phone.bootToMenu();
        for (int i = 0; i < 6; i++)
            phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertEquals(Arrays.asList("Training", "Brain age", "Practice"), Phone.entries(Phone.get(phone.screen(), "menu2")));
        // The help pages use states 81, 82 and 84. The i-th entry is reached with i DOWN presses,
        // so each return must leave the cursor on the first entry.
        int[] pages = {81, 82, 84};
        for (int i = 0; i < 3; i++)
        {
            for (int j = 0; j < i; j++)
                phone.press(Phone.DOWN);
            phone.press(Phone.FIRE);
            phone.waitForState(pages[i], 2000);
            phone.press('3');
            assertEquals(pages[i], phone.state());
            phone.press(Phone.SOFT_RIGHT);
            phone.waitForState(5, 2000);
            // Back keeps the help submenu open, with the menu at level 9.
            assertEquals(9, ((Integer) Phone.get(Phone.get(phone.screen(), "menu2"), "level")).intValue());
        }
    }

    @Test
    public void aboutShowsTheVersionAndSupportAddressOfTheJad() throws Exception
    {
        Phone phone = Phone.bootToMenu();
        for (int i = 0; i < 5; i++)
            phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.waitForState(18, 2000);
        assertEquals("1.0.0", MIDletBridge.getAppProperty("MIDlet-Version"));
        assertEquals("support@norlania.example", MIDletBridge.getAppProperty("Namco-Support-Email"));
        phone.press(Phone.UP);
        assertEquals(18, phone.state());
        phone.press(Phone.SOFT_RIGHT);
        phone.waitForState(5, 2000);
    }

    @Test
    public void pausingATestStopsItsClockAndAnyKeyReturnsToTheMenu() throws Exception
    {
        Phone phone = Phone.bootToMenu();
        phone.practice(2);
        phone.press(Phone.FIRE, Phone.FIRE, Phone.FIRE);
        // practice(2) opens the third practice game, and the three FIRE presses step past its
        // intro screens until the state reads 5.
        Phone.waitUntil("a round", 10000, () -> phone.state() == 5);
        phone.pause();
        Phone.waitUntil("the pause", 2000, () -> (Boolean) phone.get("com.norlania.framework.GameMidlet", "paused"));
        int clock = (Integer) phone.get("com.norlania.framework.GameMidlet", "elapsedMillis");
        Thread.sleep(500);
        // pauseApp must freeze the game clock, so elapsedMillis is unchanged after half a second.
        assertEquals(clock, ((Integer) phone.get("com.norlania.framework.GameMidlet", "elapsedMillis")).intValue());
        assertEquals(phone.string(116), "Paused. Press any key to go on.");
        phone.press('1');
        // Any key leaves the pause; here '1' leads to state 6 on a GameScreen.
        phone.waitForState(6, 5000);
        assertEquals("unnamed.GameScreen", phone.screen().getClass().getName());
    }

    @Test
    public void adsBrowseConfirmAndOpenTheAddressOfTheChosenAd() throws Exception
    {
        Phone phone = Phone.bootToMenu();
        final List<String> requests = new ArrayList<String>();
        final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        // A proxy stands in for the emulator: platformRequest calls are recorded and answered
        // false rather than opened, and every other call is passed on to the real emulator.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
            new Class<?>[] {MicroEmulator.class}, (proxy, method, args) -> {
                if (method.getName().equals("platformRequest"))
                {
                    requests.add((String) args[0]);
                    return Boolean.FALSE;
                }
                return method.invoke(emulator, args);
            }));
        // UP from the top entry reaches the ads screen, state 85, which shows the first ad.
        phone.press(Phone.UP, Phone.FIRE);
        phone.waitForState(85, 2000);
        Object banner = Phone.get(phone.screen(), "banner");
        assertNotNull(Phone.get(banner, "adImage"));
        assertEquals("Game one: a new puzzle every day.", Phone.get(banner, "adDescription"));
        phone.press(Phone.RIGHT);
        assertEquals("Game two: race your friends.", Phone.get(banner, "adDescription"));
        // The extra RIGHT still leaves the second ad chosen, as the final request shows; FIRE then
        // asks for confirmation in state 86.
        phone.press(Phone.RIGHT, Phone.FIRE);
        phone.waitForState(86, 2000);
        // SOFT_RIGHT cancels back to state 85, and SOFT_LEFT there opens the confirmation again.
        phone.press(Phone.SOFT_RIGHT);
        phone.waitForState(85, 2000);
        phone.press(Phone.SOFT_LEFT);
        phone.waitForState(86, 2000);
        // A digit key sends no request. SOFT_LEFT then confirms, ends the game and opens exactly
        // the chosen ad's address.
        phone.press('9');
        assertTrue(requests.isEmpty());
        phone.press(Phone.SOFT_LEFT);
        Phone.waitUntil("the game ends", 5000, phone::destroyed);
        assertEquals(Arrays.asList("http://127.0.0.1:8000/game2"), requests);
    }
}
