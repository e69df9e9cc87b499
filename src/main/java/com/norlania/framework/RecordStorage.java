/*
 * Keeps one MIDP RecordStore open at a time in a static field and stores named byte records in it.
 * Each record begins with its name written by writeUTF, and the bytes follow. read and write
 * locate a record by scanning every id and reading its name, so open must have succeeded before
 * either is called.
 */
package com.norlania.framework;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Named records in one record store at a time: open selects the store, each
 * record holds its name (writeUTF) and then its bytes.
 */
public final class RecordStorage
{

    public static void open(String name, boolean create)
    {
        try
        {
            // Asking again for the store that is already open does nothing.
            if(store != null)
            {
                if(store.getName().equals(name))
                    return;
                store.closeRecordStore();
            }
        }
        catch(RecordStoreException e) { }
        // Cleared before reopening, so a failed open leaves no store rather than the old one.
        store = null;
        try
        {
            store = RecordStore.openRecordStore(name, create);
        }
        catch(RecordStoreException e) { }
    }

    public static byte[] read(String key)
    {
        try
        {
            int id = find(key);
            if(id == -1)
                return null;
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
            // Skips the stored name. Everything left over is the data.
            dis.readUTF();
            byte data[] = new byte[dis.available()];
            dis.readFully(data);
            return data;
        }
        catch(Exception e)
        {
            // A failure, such as no open store, gives null, the same as a missing key.
            return null;
        }
    }

    /**
     * Record store failures reach the caller here, unlike in the other methods. IOException from
     * the in-memory stream is ignored.
     */
    public static void write(String key, byte data[]) throws RecordStoreException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bytes);
        try
        {
            dos.writeUTF(key);
            dos.write(data);
        }
        catch(IOException e) { }
        byte record[] = bytes.toByteArray();
        int id = find(key);
        // Writing an existing key replaces that record in place instead of adding a second one.
        if(id == -1)
            store.addRecord(record, 0, record.length);
        else
            store.setRecord(id, record, 0, record.length);
    }

    public static void delete(String name)
    {
        try
        {
            // The store is closed first if it is the open one, because MIDP refuses to delete an
            // open store.
            if(store != null && store.getName().equals(name))
            {
                store.closeRecordStore();
                store = null;
            }
            RecordStore.deleteRecordStore(name);
        }
        catch(RecordStoreException e) { }
    }

    public static boolean exists(String name)
    {
        // listRecordStores returns null when the application has no stores, hence the null check.
        String names[] = RecordStore.listRecordStores();
        for(int i = 0; names != null && i < names.length; i++)
            if(names[i].equals(name))
                return true;

        return false;
    }

    private static int find(String key) throws RecordStoreException
    {
        // Ids run from 1 up to the next unused id. Deleted ids throw and are skipped, and with
        // duplicate names the lowest id wins.
        for(int id = 1; id < store.getNextRecordID(); id++)
            try
            {
                if(new DataInputStream(new ByteArrayInputStream(store.getRecord(id))).readUTF().equals(key))
                    return id;
            }
            catch(Exception e) { }

        return -1;
    }

    private static RecordStore store;
}
