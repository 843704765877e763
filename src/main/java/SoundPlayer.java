/*
 * Plays MIDI tunes bundled as resources through the MIDP media API. playTrack sets both flags on
 * and hands off to playResource, which calls stop to release the previous player and stream before
 * opening the chosen file. The new player then starts with the given loop count. The stream field
 * is static, so all instances share it.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class SoundPlayer implements PlayerListener {
    private Player player = null;
    public final int stateOff = 0, stateOn = 1;
    /**
     * playTrack sets both to stateOn; stop leaves them unchanged.
     */
    public int playing = stateOff, started = stateOff;
    private Display display;
        private static InputStream stream;
	private static final String bgmPath = "/bgm.mid";
	private static final String titlePath = "/title.mid";
    public SoundPlayer( Display d ) {
    	this.display = d;
    }
    public void onReset() {
    }

    public void playerUpdate (Player mgr, String event, Object eventData) {
    }


    /**
     * Any exception is printed and swallowed, so callers get no signal that playback failed.
     */
    private void playResource( String file, int loops ) {
        stop();
        try {
            Thread.sleep( 200 );

            stream = this.display.getClass().getResourceAsStream( file );
            player = Manager.createPlayer( stream, "audio/midi" );

            player.addPlayerListener( this );
            player.setLoopCount( loops );

            player.start();
        } catch( Exception e ) { 
        		System.out.println("sound " + e.toString());
        }
    }

    /**
     * Nulling each field lets a repeated stop do nothing; close errors are ignored.
     */
    public void stop() {
        try {
            if( player != null )  {
                player.removePlayerListener( this );
                player.close();
                player = null;
            }
            if( stream != null ) {
                stream.close();
                stream = null;
            }
        } catch( Exception e ) {
        }
    }

    public void playTrack( int track, int loops ) {
        started = stateOn;
        playing = stateOn;

      // Track 0 picks the title tune; any other value, such as 3, picks the background tune.
      playResource(track==0 ? this.titlePath : this.bgmPath, loops );
    }

}
