/*
 * Plays the game's sounds through MMAPI, with one Player per entry of soundFiles. Each player is
 * created on first load or play and kept until unloadAll. Music ids 0 to 2 are tracked through
 * musicId, and starting a track first stops every player. The last effect played is kept in
 * effect. Volumes are steps from 0 to MAX_VOLUME, scaled to the 0–100 range of VolumeControl.
 * pause and resume use the paused flags to restart only what was playing.
 */
package com.norlania.framework;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The game's sounds as MMAPI players: ids below 3 are music, played on the
 * music volume, the others sound effects on the sound volume. Where a player
 * cannot be made or started the game goes on silent.
 */
public final class SoundManager
{

    public SoundManager()
    {
        // Both arrays are sized to soundFiles. A player slot stays null until loaded, or for good
        // if loading fails.
        players = new Player[soundFiles.length];
        paused = new boolean[soundFiles.length];
    }

    /** True while a music track plays. */
    public final boolean isReady()
    {
        return musicId != -1 && isStarted(players[musicId]);
    }

    public final void unloadAll()
    {
        for(int i = 0; i < players.length; i++)
        {
            // Closing releases the player. Clearing paused keeps resume from touching a closed
            // slot.
            if(players[i] != null)
                players[i].close();
            players[i] = null;
            paused[i] = false;
        }

        musicId = -1;
        effect = null;
    }

    public final void loadAsset(int id)
    {
        // An already loaded player is reused, so repeated plays do not create new ones.
        if(players[id] != null)
            return;
        try
        {
            Player player = Manager.createPlayer(getClass().getResourceAsStream(soundFiles[id]), "audio/x-wav");
            // Realizing and prefetching here makes the later start quick. Any failure leaves the
            // slot null, and playSound then returns silently.
            player.realize();
            player.prefetch();
            players[id] = player;
        }
        catch(Throwable t) { }
    }

    /** Plays a sound loops times; 255 loops for ever. */
    public final void playSound(int id, int loops)
    {
        loadAsset(id);
        Player player = players[id];
        if(player == null)
            return;
        try
        {
            if(id < 3)
            {
                // Starting music stops every player, effects included, so only one track runs.
                stop();
                musicId = id;
            } else
            {
                effect = player;
            }
            // Stopping and rewinding restarts a sound from its beginning even if it is already
            // playing.
            player.stop();
            player.setMediaTime(0);
            player.setLoopCount(loops == 255 ? -1 : loops);
            // For example, volume 3 gives 3 * 100 / 5 = 60 on the VolumeControl.
            setLevel(player, id < 3 ? musicVolume : soundVolume);
            player.start();
        }
        catch(Throwable t) { }
    }

    public final void pause()
    {
        for(int i = 0; i < players.length; i++)
            if(isStarted(players[i]))
            {
                // Only players that are running at the moment are marked for resume.
                paused[i] = true;
                stopPlayer(players[i]);
            }

    }

    public final void resume()
    {
        for(int i = 0; i < players.length; i++)
        {
            if(paused[i] && players[i] != null)
                try
                {
                    players[i].start();
                }
                catch(Throwable t) { }
            // The flag is cleared even when restarting fails, so each pause is resumed at most
            // once.
            paused[i] = false;
        }

    }

    public final void stop()
    {
        // The paused flags and effect are left as they are. Only musicId is forgotten.
        for(int i = 0; i < players.length; i++)
            stopPlayer(players[i]);

        musicId = -1;
    }

    /** True when sound effects are on and can be heard. */
    public final boolean isEnabled()
    {
        // effect is set only once an effect has been played since the last unloadAll.
        return soundVolume > 0 && effect != null;
    }

    /** True while the last sound effect plays. */
    public final boolean isPlaying()
    {
        return isStarted(effect);
    }

    public final int getMusicVolume()
    {
        return musicVolume;
    }

    public final void setMusicVolume(int volume)
    {
        // Clamped to 0..5, so 7 becomes 5 and -1 becomes 0. The track that is playing changes
        // volume at once, whereas a new sound volume applies only from the next playSound.
        musicVolume = Math.max(0, Math.min(MAX_VOLUME, volume));
        if(musicId != -1)
            setLevel(players[musicId], musicVolume);
    }

    public final void increaseMusicVolume()
    {
        setMusicVolume(musicVolume + 1);
    }

    public final void decreaseMusicVolume()
    {
        setMusicVolume(musicVolume - 1);
        // Reaching 0 stops the track and forgets it, so raising the volume again does not restart
        // it.
        if(musicVolume == 0)
            disableMusic();
    }

    public final int getSoundVolume()
    {
        return soundVolume;
    }

    public final void setSoundVolume(int volume)
    {
        soundVolume = Math.max(0, Math.min(MAX_VOLUME, volume));
    }

    public final void increaseSoundVolume()
    {
        setSoundVolume(soundVolume + 1);
    }

    public final void decreaseSoundVolume()
    {
        setSoundVolume(soundVolume - 1);
        // Reaching 0 stops every effect, that is ids 3 and up.
        if(soundVolume == 0)
            disableSound();
    }

    public final void disableMusic()
    {
        if(musicId != -1)
            stopPlayer(players[musicId]);
        musicId = -1;
    }

    public final void disableSound()
    {
        for(int i = 3; i < players.length; i++)
            stopPlayer(players[i]);

    }

    private static boolean isStarted(Player player)
    {
        return player != null && player.getState() == Player.STARTED;
    }

    private static void stopPlayer(Player player)
    {
        try
        {
            // Only started players are stopped. Any exception is swallowed.
            if(isStarted(player))
                player.stop();
        }
        catch(Throwable t) { }
    }

    private static void setLevel(Player player, int volume)
    {
        // A player without a VolumeControl keeps its own level.
        VolumeControl control = (VolumeControl)player.getControl("VolumeControl");
        if(control != null)
            control.setLevel(volume * 100 / MAX_VOLUME);
    }

    /** The sounds by id: 0 title, 1 menu and 2 result music; 3 finished, 4 rank, 5-7 rank by score band, 8 right, 9 wrong. */
    public static final String soundFiles[] = {
        "/title.wav", "/menu.wav", "/result.wav", "/finish.wav", "/rank.wav", "/rank1.wav", "/rank2.wav", "/rank3.wav", "/right.wav", "/wrong.wav"
    };
    /**
     * The number of volume steps above silence.
     */
    private static final int MAX_VOLUME = 5;
    private Player players[];
    private boolean paused[];
    /**
     * -1 whenever no music track is current.
     */
    private int musicId = -1;
    private Player effect;
    private int musicVolume;
    private int soundVolume;
}
