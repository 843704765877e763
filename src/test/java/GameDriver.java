/*
 * Runs the game MIDlet inside MicroEmulator's headless host and gives tests player-like actions
 * plus reflective access to FishingGame's private fields. start and restart find the shown
 * FishingGame through MIDletBridge, and every wait polls a Condition every 5 ms for up to 30
 * seconds. The key helpers first sync with the game loop by watching the tickToggle field flip, so
 * a press lands right after an update. Subclasses share the game field, which restart replaces,
 * and stopGameThreads runs after each test to end the loop thread.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Starts the real MIDlet in MicroEmulator's headless host and drives it as a player does. */
public abstract class GameDriver
{
	/**
	 * Menu labels that choose compares by equals against the entries of menuItems.
	 */
	static final String START = "\u5f00\u59cb\u6e38\u620f", SOUND = "\u58f0\u97f3\u8bbe\u7f6e", CONTINUE = "\u7ee7\u7eed\u6e38\u620f";

	protected FishingGame game;

	/**
	 * A polled check that may throw, so lambdas can call the reflective getters directly.
	 */
	protected interface Condition
	{
		boolean holds() throws Exception;
	}

	/** Starts Main in a new headless emulator, with in-memory record stores of its own. */
	protected void start() throws Exception
	{
		// The system class loader loads Main from the test classpath, so the cast in newGame and
		// the lookups on FishingGame.class apply to the MIDlet's own objects.
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Main" });
		this.game = newGame(null);
	}

	protected void startToTitle() throws Exception
	{
		start();
		waitForState(2);
	}

	/** The host starts the MIDlet suite again; the record stores stay. */
	protected void restart() throws Exception
	{
		// The old loop thread is ended first, so it stops updating the game that is about to be
		// replaced.
		stopGameThreads();
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		// Passing the old game makes newGame wait for a new FishingGame rather than return the one
		// still shown.
		this.game = newGame(this.game);
		waitForState(2);
	}

	/**
	 * Polls until the current MIDlet is a Main whose Display shows a FishingGame other than old;
	 * the one-slot array carries that object out of the lambda, which can only capture effectively
	 * final locals.
	 */
	private static FishingGame newGame(FishingGame old) throws Exception
	{
		final Object[] current = new Object[1];
		waitFor("the MIDlet's canvas", () -> {
			MIDlet m = MIDletBridge.getCurrentMIDlet();
			current[0] = m instanceof Main ? Display.getDisplay(m).getCurrent() : null;
			return current[0] instanceof FishingGame && current[0] != old;
		});
		return (FishingGame) current[0];
	}

	/** Each game runs its own loop; ending it keeps one test's game out of the next test. */
	@After
	public void stopGameThreads() throws Exception
	{
		// Loop threads are found by a FishingGame.run frame anywhere in their stack, since nothing
		// here holds a reference to them.
		for (Thread t : Thread.getAllStackTraces().keySet())
		{
			for (StackTraceElement e : t.getStackTrace())
			{
				if (e.getClassName().equals("FishingGame") && e.getMethodName().equals("run"))
				{
					// Keeps interrupting until the thread dies, with join(50) giving it time to
					// exit between tries.
					while (t.isAlive())
					{
						t.interrupt();
						t.join(50);
					}
					break;
				}
			}
		}
	}

	static void waitFor(String what, Condition c) throws Exception
	{
		// fail throws AssertionError, so on timeout the loop ends there.
		long end = System.currentTimeMillis() + 30000;
		while (!c.holds())
		{
			if (System.currentTimeMillis() > end)
			{
				fail("timed out waiting for " + what);
			}
			Thread.sleep(5);
		}
	}

	protected void waitForState(int state) throws Exception
	{
		waitFor("screenState " + state, () -> this.game.screenState == state);
	}

	/** Waits until the game loop has run an update, so that a key pressed now is read whole by the next one. */
	protected void afterUpdate() throws Exception
	{
		// Waiting for false and then for true sees a flip to true, so this returns just after an
		// update that set it.
		waitFor("an update", () -> !(Boolean) get("tickToggle"));
		waitFor("an update", () -> (Boolean) get("tickToggle"));
	}

	/** Lets n updates of the game loop pass. */
	protected void ticks(int n) throws Exception
	{
		for (int i = 0; i < n; i++)
		{
			afterUpdate();
		}
	}

	/** A short press of a key that the screen's handler takes (it clears the key when read). */
	protected void press(int key) throws Exception
	{
		// The game clearing keyCode to 0 shows the handler took the key; only then is it released.
		afterUpdate();
		this.game.keyPressed(key);
		waitFor("key " + key + " read", () -> this.game.keyCode == 0);
		this.game.keyReleased(key);
	}

	/** Holds a key down until the condition holds, then releases it. */
	protected void hold(int key, String what, Condition c) throws Exception
	{
		// Unlike press, this does not wait for keyCode to clear, so the key stays down across as
		// many updates as the condition needs, and finally releases it even on timeout.
		afterUpdate();
		this.game.keyPressed(key);
		try
		{
			waitFor(what, c);
		}
		finally
		{
			this.game.keyReleased(key);
		}
	}

	protected Object get(String name) throws Exception
	{
		return field(FishingGame.class, name).get(this.game);
	}

	protected int getInt(String name) throws Exception
	{
		return ((Integer) get(name)).intValue();
	}

	protected int[] ints(String name) throws Exception
	{
		// Returns the game's own array, so writes through it change the game's state, as
		// fishAtHook does.
		return (int[]) get(name);
	}

	protected void set(String name, Object value) throws Exception
	{
		field(FishingGame.class, name).set(this.game, value);
	}

	static Field field(Class c, String name) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** The music player that SoundPlayer holds now, or null. */
	protected Player player() throws Exception
	{
		return (Player) field(SoundPlayer.class, "player").get(this.game.soundPlayer);
	}

	/** Waits for the tune of that sound state (0 title, 1 round) to be started. */
	protected void waitForTune(int state) throws Exception
	{
		waitFor("tune " + state, () -> getInt("soundState") == state && player() != null && player().getState() == Player.STARTED);
		// stream is read with a null target, so it is a static field of SoundPlayer.
		assertNotNull("the tune's file", field(SoundPlayer.class, "stream").get(null));
	}

	/** The number in the first record of a record store, or -1 where it has none. */
	protected static int record(String store) throws Exception
	{
		// Opening with true creates an absent store, so an absent store also reads as -1.
		RecordStore rs = RecordStore.openRecordStore(store, true);
		try
		{
			if (rs.getNumRecords() == 0)
			{
				return -1;
			}
			byte[] b = rs.getRecord(1);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
			// A one-byte record is read as a signed byte, any other as a big-endian int from its
			// first four bytes.
			return b.length == 1 ? in.readByte() : in.readInt();
		}
		finally
		{
			rs.closeRecordStore();
		}
	}

	protected static void putScoreRecord(int score) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new DataOutputStream(bytes).writeInt(score);
		RecordStore rs = RecordStore.openRecordStore("score", true);
		// Overwrites record 1, so the store must already hold it; RMS throws
		// InvalidRecordIDException otherwise.
		rs.setRecord(1, bytes.toByteArray(), 0, 4);
		rs.closeRecordStore();
	}

	/** From the title screen or the menu, moves to the named item and chooses it. */
	protected void choose(String item) throws Exception
	{
		// On the title screen a press first opens the menu, state 20.
		if (this.game.screenState == 2)
		{
			press(-5);
			waitForState(20);
		}
		// Each press moves the selection one item; the guard fails the test after ten moves
		// instead of cycling forever through the wrapping menu.
		for (int guard = 0; !this.game.menuItems[this.game.menuSelection].equals(item); guard++)
		{
			assertTrue("menu has " + item, guard < 10);
			press(-2);
		}
		press(-5);
	}

	/** From the title screen: 开始游戏, skip the story, and play past the how-to-play panel and start banner. */
	protected void startRound() throws Exception
	{
		choose(START);
		waitForState(5);
		// The left soft key skips the opening story into the round, state 3, which opens on the
		// how-to-play panel that the next press closes.
		press(-6);
		waitForState(3);
		press(-5);
		// Play has begun once roundTimer is 0 and timeLeft has dropped below its starting 609.
		waitFor("the clock", () -> getInt("roundTimer") == 0 && getInt("timeLeft") < 609);
	}

	/** Ends the round at once by leaving it a few ticks of clock, with the given score. */
	protected void endRound(int score) throws Exception
	{
		set("score", score);
		set("timeLeft", 2);
		// A score of 250 or more goes to the second story, state 6, instead of the results, state
		// 4.
		waitForState(score >= 250 ? 6 : 4);
	}

	/** Empties the water but for one fish of the type, on the line's way up at depth 80. */
	protected void fishAtHook(int type) throws Exception
	{
		// All 15 slots are cleared, then slot 0 gets the fish at x 60, y 80 with timer 4 while the
		// hook sits at 8000 in cast state 3, which RulesTest shows as rising.
		int[] states = ints("slotStates");
		for (int i = 0; i < 15; i++)
		{
			states[i] = 0;
		}
		ints("slotTypes")[0] = type;
		ints("slotFacing")[0] = 1;
		ints("slotX")[0] = 60;
		ints("slotY")[0] = 80;
		ints("slotTargetY")[0] = 80;
		ints("slotTimers")[0] = 4;
		set("hookDepth", 8000);
		set("castState", 3);
		// Slot 0's state is set last, after its fields, so the running loop never acts on a
		// half-set fish.
		states[0] = 2;
	}
}
