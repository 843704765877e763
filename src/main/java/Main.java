/*
 * A MIDlet that creates one FishingGame on its first start and shows it on every start, pauses it
 * when the host pauses, and stops its sound on destroy.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet
{
	Display display;
	FishingGame game;

	protected void startApp()
	{
		if (this.game == null)
		{
			this.display = Display.getDisplay(this);
			this.game = new FishingGame(this);
		}
		this.display.setCurrent(this.game);
	}

	protected void pauseApp()
	{
		this.game.pauseGame();
	}

	protected void destroyApp(boolean unconditional)
	{
		this.game.soundPlayer.stop();
	}

	public void exitGame()
	{
		this.notifyDestroyed();
	}
}
