/*
 * Holds up to 188 localised strings read from resources named lng. plus a three-letter language
 * code, and resolves string ids to text. The constructor builds the code and display-name lists,
 * loads language 0, then replaces each code with its display name from that language's strings.
 * getString also answers some negative ids with fixed words, numbers or stored strings.
 */
package com.norlania.framework;

import java.io.DataInputStream;
import java.io.EOFException;

public final class StringTable
{

    public StringTable()
    {
        strings = new String[stringCount];
        initLanguages(0);
    }

    public static int getCurrentIndex()
    {
        return currentIndex;
    }

    /**
     * Reads modified UTF-8 strings in order into slots 0 upward until 188 are read or the stream
     * ends; slots beyond a short file keep whatever they held before. Other errors, such as a
     * missing resource, are swallowed.
     */
    public static void loadStrings(int languageIndex)
    {
        currentIndex = languageIndex;
        DataInputStream dis = null;
        int i = 0;
        boolean endLessThan = false;
        try
        {
            String languagePrefix;
            Runtime runtime;
            // An out-of-range index uses the code at fallbackIndex instead.
            if(currentIndex >= 0 && currentIndex < languageCodes.length)
                languagePrefix = (new StringBuffer()).append("/").append(languageCodes[currentIndex]).toString();
            else
                languagePrefix = (new StringBuffer()).append("/").append(languageCodes[fallbackIndex]).toString();
            runtime = Runtime.getRuntime();
            dis = new DataInputStream(runtime.getClass().getResourceAsStream(languagePrefix));
            do
            {
                if(i >= stringCount)
                    return;
                try
                {
                    strings[i++] = dis.readUTF();
                }
                catch(EOFException e)
                {
                    endLessThan = true;
                }
            } while(!endLessThan);
        }
        catch(Exception e)
        {
        }
        finally
        {
            try
            {
                dis.close();
            }
            catch(Exception e)
            {
            }
        }
    }

    /**
     * Ids 0 to 187 index the loaded table, -1000 and -100 give fixed words, and -1 to -99 give the
     * number itself, e.g. -42 gives "42". Ids below -100 map into dynamicStrings, -101 to slot 0
     * and -105 to slot 4; anything else, such as 188, gives "NOT FOUND".
     */
    public static String getString(int index)
    {
        if(index >= 0 && index < stringCount)
            return strings[index];
        if(index == -1000)
            return "hide";
        if(index == -100)
            return "dummy";
        if(index < 0 && index > -100)
            return (new StringBuffer()).append("").append(-index).toString();
        if(index < -100)
            return dynamicStrings[Math.abs(index + 101)];
        else
            return "NOT FOUND";
    }

    private void initLanguages(int languageIndex)
    {
        languageNames = Utils.split("eng fra ita ger spa", " ");
        languageCodes = new String[languageNames.length];
        for(int i = 0; i < languageNames.length; i++)
            languageCodes[i] = (new StringBuffer()).append("lng.").append(languageNames[i]).toString();

        // Language 0 is loaded first because the display names come from its strings 11 to 15.
        loadStrings(0);
        for(int i = 0; i < languageNames.length; i++)
        {
            String languageName = languageNames[i];
            String resolvedName;
            if(languageName.equals("eng"))
                resolvedName = getString(11);
            else
            if(languageName.equals("fra"))
                resolvedName = getString(13);
            else
            if(languageName.equals("ita"))
                resolvedName = getString(14);
            else
            if(languageName.equals("ger"))
                resolvedName = getString(12);
            else
            if(languageName.equals("spa"))
                resolvedName = getString(15);
            else
                resolvedName = languageName;
            languageNames[i] = resolvedName;
        }

    }

    private static int currentIndex;
    private static int fallbackIndex = -1;
    public static String languageCodes[];
    public static String languageNames[];
    private static int stringCount = 188;
    /**
     * Read by getString for ids -101 downward; 32 slots cover ids -101 to -132.
     */
    private static String dynamicStrings[] = new String[32];
    private static String strings[];
}
