package com.norlania.framework;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game as a player has it: GameMidlet started by MicroEmulator without a
 * window, from the JAD, on the project's device, with its record stores on disk
 * under user.home. Its state is read from the MIDlet's own classes.
 */
public final class Phone
{
    /**
     * Key codes as the device sends them; the special keys are negative.
     */
    public static final int SOFT_LEFT = -21;
    public static final int SOFT_RIGHT = -22;
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int FIRE = -5;

    private final MIDlet midlet;

    private Phone(MIDlet midlet)
    {
        this.midlet = midlet;
    }

    /** Deletes every record store the game has kept, when the tests keep them under target/phone. */
    public static void clearRecords()
    {
        File home = new File(System.getProperty("user.home"));
        // Deletes only when user.home is a directory named "phone", so a run outside that setup
        // never removes a user's own emulator records.
        if (home.getName().equals("phone"))
            delete(new File(home, ".microemulator"));
    }

    private static void delete(File file)
    {
        // listFiles is null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
            delete(children[i]);
        // A directory can be deleted only once its children are gone, hence children first.
        file.delete();
    }

    public static Phone boot() throws Exception
    {
        return boot("emulator/BrainTraining.jad");
    }

    /** Starts the MIDlet from a JAD and waits for it to be running. */
    public static Phone boot(String jad) throws Exception
    {
        // A MIDlet still current from an earlier boot would satisfy the wait at once; it must be
        // replaced by a new one.
        final MIDlet before = MIDletBridge.getCurrentMIDlet();
        // "--rms file" keeps the record stores on disk, so records written before quit are there
        // at the next boot.
        Headless.main(new String[] {"--rms", "file", "--device", "norlania/device.xml",
            "--propertiesjad", jad, "com.norlania.framework.GameMidlet"});
        waitUntil("the MIDlet starts", 20000, () -> {
            MIDlet current = MIDletBridge.getCurrentMIDlet();
            return current != before && current != null
                && current.getClass().getName().equals("com.norlania.framework.GameMidlet");
        });
        return new Phone(MIDletBridge.getCurrentMIDlet());
    }

    /** Boots and waits for the main menu (state 5). */
    public static Phone bootToMenu() throws Exception
    {
        Phone phone = boot();
        phone.waitForState(5, 30000);
        return phone;
    }

    public static void waitUntil(String what, long millis, BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean())
        {
            // The condition is checked before the deadline, so one that already holds returns even
            // with 0 ms.
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting until " + what);
            Thread.sleep(20);
        }
    }

    public void waitForState(int state, long millis) throws InterruptedException
    {
        // the game's classes are touched only once the midlet has read its map and set up its first screen
        waitUntil("the first screen", millis, () -> screen() != null);
        // Each wait gets its own full timeout, so this can take up to twice millis. The state
        // alone is not enough while a level is still loading.
        waitUntil("state " + state + " (now " + state() + ")", millis, () -> state() == state && !loading());
        // a screen sets its state first, then builds what it shows: let it finish
        Thread.sleep(100);
    }

    /** The state of the screen (BrainAgeCanvas.screenId). */
    public int state()
    {
        return ((Integer) get("unnamed.BrainAgeCanvas", "screenId")).intValue();
    }

    public boolean loading()
    {
        return ((Boolean) get("com.norlania.framework.GameMidlet", "loadingLevel")).booleanValue();
    }

    /** The screen that the midlet runs now. */
    public Object screen()
    {
        return get("com.norlania.framework.GameMidlet", "currentScreen");
    }

    public String string(int index)
    {
        return (String) ((String[]) get("com.norlania.framework.StringTable", "strings"))[index];
    }

    /** Presses and releases a key as the device sends it. */
    public void press(int keyCode) throws InterruptedException
    {
        pressAtOnce(keyCode);
        // The pause lets the game's loop see one key before the next arrives.
        Thread.sleep(60);
    }

    /** Presses and releases the keys one right after another, with no pause between them. */
    public void pressAtOnce(int... keyCodes)
    {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        for (int i = 0; i < keyCodes.length; i++)
        {
            display.keyPressed(keyCodes[i]);
            display.keyReleased(keyCodes[i]);
        }
    }

    public void press(int... keyCodes) throws InterruptedException
    {
        for (int i = 0; i < keyCodes.length; i++)
            press(keyCodes[i]);
    }

    /** The host hides the game (as an incoming call does). */
    public void pause()
    {
        // Calls pauseApp directly, as the host does when it hides the game.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
    }

    /** Chooses a game from the practice list, from the main menu, and waits for its intro. */
    public void practice(int position) throws InterruptedException
    {
        // Two DOWNs and FIRE open the practice list; position 0 is its first game.
        press(DOWN, DOWN, FIRE);
        for (int i = 0; i < position; i++)
            press(DOWN);
        press(FIRE);
        waitForState(20, 10000);
    }

    /** Quits from the main menu and waits for the game to end. */
    public void quit() throws InterruptedException
    {
        press(SOFT_RIGHT);
        waitForState(30, 2000);
        press(FIRE);
        waitUntil("the game ends", 5000, this::destroyed);
    }

    /** Writes a record of the game's save file as the game does. */
    public void writeRecord(String key, byte[] data) throws Exception
    {
        // Classes are looked up through the MIDlet's own class loader, so the statics touched are
        // the running game's; another loader could hold a separate copy with its own statics.
        Class<?> storage = Class.forName("com.norlania.framework.RecordStorage", true, midlet.getClass().getClassLoader());
        storage.getMethod("open", String.class, boolean.class).invoke(null, "savefile", true);
        storage.getMethod("write", String.class, byte[].class).invoke(null, key, data);
    }

    /** The "firstDay" record: the first day's time, the four totals and the lowest brain age. */
    public static byte[] firstDay(long millis) throws java.io.IOException
    {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        // Layout: an 8-byte time, four 4-byte totals of 0, then 80 as the lowest brain age, 28
        // bytes in all.
        out.writeLong(millis);
        for (int i = 0; i < 4; i++)
            out.writeInt(0);
        out.writeInt(80);
        return bytes.toByteArray();
    }

    /** This many days before the game started. */
    public long daysAgo(int days)
    {
        // The L keeps the product in long: as an int it would overflow from 25 days on (25 ×
        // 86400000 = 2,160,000,000).
        return (Long) get("com.norlania.framework.GameMidlet", "startMillis") - days * 86400000L;
    }

    public int day()
    {
        return (Integer) get("unnamed.BrainAgeCanvas", "currentDay");
    }

    public byte[] bytes(String field)
    {
        return (byte[]) get("unnamed.BrainAgeCanvas", field);
    }

    /** The text of the doctor's speech bubble. */
    public String bubble()
    {
        return (String) get("unnamed.BrainAgeCanvas", "dialogText");
    }

    /** The lines of a TextBox, one text. */
    public static String text(Object textBox)
    {
        return String.join(" ", (String[]) get(textBox, "lines"));
    }

    /** The texts of the entries of the level that a Menu shows. */
    public static List<String> entries(Object menu)
    {
        List<String> texts = new ArrayList<String>();
        int level = ((Integer) get(menu, "level")).intValue();
        Vector<?> entries = (Vector<?>) get(menu, "entries");
        for (Object entry : entries)
        {
            Object[] parts = (Object[]) entry;
            // An entry is {text, int[] whose first element is its level}; only entries of the
            // level on show are returned.
            if (((int[]) parts[1])[0] == level)
                texts.add((String) parts[0]);
        }
        return texts;
    }

    /** True once the game has ended itself (notifyDestroyed). */
    public boolean destroyed()
    {
        // True once the current MIDlet is another one or none.
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    public Object get(String className, String field)
    {
        try
        {
            // Reads a static field, hence the null target.
            return field(Class.forName(className, true, midlet.getClass().getClassLoader()), field).get(null);
        }
        catch (Exception e)
        {
            // Any reflection failure fails the test.
            throw new AssertionError(e);
        }
    }

    public static Object get(Object target, String field)
    {
        try
        {
            return field(target.getClass(), field).get(target);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException
    {
        // getDeclaredField sees only a class's own fields, so the superclasses are searched too.
        for (Class<?> c = type; c != null; c = c.getSuperclass())
            try
            {
                Field f = c.getDeclaredField(name);
                // Lets private fields be read.
                f.setAccessible(true);
                return f;
            }
            catch (NoSuchFieldException e)
            {
            }
        throw new NoSuchFieldException(name);
    }
}
