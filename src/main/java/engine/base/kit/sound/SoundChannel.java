package engine.base.kit.sound;

import app.util.ResourceLoader;
import app.util.XdfArchive;

import java.util.Hashtable;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One sound channel, music (.mid clips) or effects (.wav clips): a set of clips loaded from a
 * resource folder, of which one plays at a time, looped or a given number of times, at the channel's volume.
 */
public class SoundChannel {
    private final boolean music;
    private final Hashtable clips = new Hashtable();
    private Player current;
    private String currentName;
    private int volume = 100;

    public SoundChannel(boolean music) {
        this.music = music;
    }

    /** Loads each named clip of the folder; a clip that cannot be played here is left out. */
    public void loadSet(String dir, String[] names, int[] counts) {
        // The playing player is closed before its clip set is dropped.
        stop();
        clips.clear();
        ResourceLoader[] loaders = new XdfArchive(dir).getResources(names);
        // With no loaders, the set stays empty and every playClip is silent.
        for (int i = 0; loaders != null && i < names.length; i++) {
            if (loaders[i] != null) {
                clips.put(names[i], loaders[i]);
            }
        }
    }

    /** Plays the named clip loopCount times, -1 for ever, stopping the one before. */
    public void playClip(String name, int loopCount) {
        // Stops first, so an unknown name also silences the channel.
        stop();
        ResourceLoader loader = (ResourceLoader) clips.get(name);
        if (loader == null) {
            return;
        }
        try {
            Player player = music ? loader.createMidiPlayer() : loader.createWavPlayer();
            if (player == null) {
                return;
            }
            // Realized before the loop count and the volume control are used. Controls are
            // available only from the REALIZED state.
            player.realize();
            // -1 loops for ever. 0 throws IllegalArgumentException, which the catch below turns
            // into silence.
            player.setLoopCount(loopCount);
            current = player;
            currentName = name;
            // The channel's volume is applied to each new player before it starts.
            setVolume(volume);
            player.start();
        } catch (Exception e) {
            // With no sound device a player fails to start (some hosts throw unchecked
            // exceptions); the channel then stays silent.
            current = null;
        }
    }

    /** Makes the one named clip of the folder the channel's set and plays it for ever. */
    public void playLoop(String dir, String name, int count) {
        loadSet(dir, new String[] {name}, new int[] {count});
        playClip(name, -1);
    }

    public void setVolume(int level) {
        // Kept even with no player, so the next playClip uses it.
        volume = level;
        if (current != null) {
            VolumeControl control = (VolumeControl) current.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(level);
            }
        }
    }

    /** Stops the clip where it is; playClip starts it again. */
    public void pause() {
        try {
            if (current != null) {
                current.stop();
            }
        } catch (Exception e) {
            // A player that fails to stop is dropped without being closed.
            current = null;
        }
    }

    public void stop() {
        if (current != null) {
            // Closing frees the player. pause keeps it for isDone and setVolume.
            current.close();
            current = null;
        }
    }

    public boolean isDone() {
        // A paused clip, or one whose loops are finished, counts as done.
        return current == null || current.getState() != Player.STARTED;
    }

    public String currentName() {
        return currentName;
    }
}
