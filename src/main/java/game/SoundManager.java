/*
 * Owns one music SoundChannel and one effect SoundChannel and forwards play, stop, pause and
 * volume calls to them. initChannels creates both only when GameText.soundEnabled is set; without
 * channels those calls are skipped, and isMusicDone reports true. playLevelMusic picks track names
 * from the map type and loads them from /r4. A soundOn flag, changed through setVolume, mutes
 * effects and stops music that starts while sound is off.
 */
package game;

import app.util.Utils;
import engine.base.kit.sound.SoundChannel;

public class SoundManager {

    private static SoundManager instance;

    private SoundChannel musicChannel;

    private SoundChannel effectChannel;

    /**
     * Written only by setSoundOn; while false, playEffect and setChannelVolume do nothing, and
     * playMusic stops the channel right after starting it.
     */
    private boolean soundOn;

    private SoundManager()  {
    }

    public static SoundManager getInstance()  {
        if ( instance == null ) {
            instance = new SoundManager();
        }
        return instance;
    }

    /**
     * Turning sound on right after the channels exist also resets the Hud.
     */
    public void initChannels()  {
        if ( ! GameText.soundEnabled ) return;
        musicChannel  = new SoundChannel(true);
        effectChannel = new SoundChannel(false);
        setSoundOn(true);
    }

    private void setSoundOn( boolean on )  {
        if ( ! GameText.soundEnabled ) return;
        if ( on ) {
            Hud.getInstance().reset();
        } else {
            stopChannels();
        }
        this.soundOn = on;
    }

    public void playLevelMusic( int mapType, int stage )  {
        if ( musicChannel != null ) {
            String[] trackNames = selectTracks( mapType, stage );
            int[] numExts = new int[ trackNames.length ];
            Utils.fillArray( numExts, 1 );
            musicChannel.loadSet( "/r4", trackNames, numExts );
        }
        if ( effectChannel != null ) {
            String[] trackNames = selectEffects ( mapType, stage );
            int[] numExts = new int [ trackNames.length ];
            Utils.fillArray( numExts, 1);
            effectChannel.loadSet( "/r4", trackNames, numExts );
        }
        setVolume( SaveManager.optionLevel );
    }

    /**
     * When sound is on, effects play 20 above music: level 50 gives music 50 and effects 70. A
     * level of 0 or below passes through unchanged and turns sound off, which stops both channels.
     */
    public void setVolume( int level )  {
        int musicLevel  = level;
        int effectLevel = level > 0 ? level + 20 : level;
        if ( musicChannel != null ) {
            musicChannel.setVolume( musicLevel );
        }
        if ( effectChannel != null ) {
            effectChannel.setVolume( effectLevel );
        }
        setSoundOn( level > 0 );
    }

    public void stopChannels()  {
        if ( musicChannel != null ) {
            musicChannel.stop();
        }
        if ( effectChannel != null ) {
            effectChannel.stop();
        }
    }

    public void pauseChannels()  {
        if ( musicChannel != null ) {
            musicChannel.pause();
        }
        if ( effectChannel != null ) {
            effectChannel.pause();
        }
    }

    /**
     * Map types 1 and 2 use s1.mid, 3 to 5 use S3.mid, 10 and above use fighting.mid, and the rest
     * use s4.mid; stage is not used. "die.mid" is always the second name.
     */
    public String[] selectTracks( int mapType, int stage )  {
        String musicFile = null;
        switch ( mapType ) {
            case 1:
            case 2:
                musicFile = "s1.mid";
                break;
            case 3:
                musicFile = "S3.mid";
                break;
            case 4:
                musicFile = "S3.mid";
                break;
            case 5:
                musicFile = "S3.mid";
                break;
            case 10:
                musicFile = "fighting.mid";
                break;
            default:
                musicFile = mapType >= 10 ? "fighting.mid" : "s4.mid";
                break;
        }
        return new String[] { musicFile, "die.mid" };
    }

    /**
     * Every map gets the same four effect clips.
     */
    private static String[] selectEffects( int mapType, int stage )  {
        return new String[] { "1.wav", "2.wav", "3.wav", "4.wav" };
    }

    public void playEffect( String sequenceFile, int trackIndex )  {
        if ( ! soundOn ) return;
        if ( effectChannel != null ) {
            effectChannel.playClip(sequenceFile, trackIndex);
        }
    }

    public void playMusic( String sequenceFile, int trackIndex )  {
        if ( musicChannel != null ) {
            musicChannel.playClip(sequenceFile, trackIndex);
        }
        // The clip is started even while sound is off and is then stopped at once.
        if ( ! soundOn && musicChannel != null ) {
            musicChannel.stop();
        }
    }

    /**
     * Without a channel, music counts as done.
     */
    public boolean isMusicDone()  {
        return musicChannel != null ? musicChannel.isDone() : true;
    }

    public void setChannelVolume( int level )  {
        if ( ! soundOn ) return;
        if ( musicChannel != null ) {
            musicChannel.setVolume(level);
        }
    }

    public String currentTrack()  {
        return musicChannel != null ? musicChannel.currentName() : null;
    }

    public void playMusicLoop( String sequenceFile, String sfxFile, int data )  {
        if ( musicChannel != null ) {
            musicChannel.playLoop(
                sequenceFile, sfxFile, data );
        }
    }
}
