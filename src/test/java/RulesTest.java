/*
 * JUnit tests for the finer rules of the line, the fish, the drifting item, dozing, story typing
 * and the saved record, driving the game through GameDriver. step measures a field's change over
 * exactly one update, which fixes speeds such as the 200 units of hookDepth per update while the
 * line drops.
 */
import java.util.Random;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The rules that the jobs rest on. */
public class RulesTest extends GameDriver
{
	/** The change of a field over one update of the game loop. */
	private int step(String name) throws Exception
	{
		// The first sync puts both reads just after updates, so they bracket exactly one update.
		afterUpdate();
		int before = getInt(name);
		afterUpdate();
		return getInt(name) - before;
	}

	@Test
	public void line_dropsStopsReelsSlowlyWithFiveHeld_between45And115() throws Exception
	{
		startToTitle();
		startRound();
		assertEquals(1, getInt("castState"));
		// Holding select moves cast state 1 to 2, dropping at +200 per update, then to 3, rising
		// at -200; holding during the rise gives 4, reeling at -50.
		hold(-5, "the drop", () -> getInt("castState") == 2);
		assertEquals(200, step("hookDepth"));
		hold(-5, "the stop", () -> getInt("castState") == 3);
		assertEquals(-200, step("hookDepth"));
		this.game.keyPressed(-5);
		assertEquals(-50, step("hookDepth"));
		assertEquals(4, getInt("castState"));
		this.game.keyReleased(-5);
		set("hookDepth", 11300);
		set("castState", 2);
		waitFor("the bottom", () -> getInt("castState") == 3);
		assertTrue(getInt("hookDepth") <= 11500 && getInt("hookDepth") > 11000);
		waitFor("the top", () -> getInt("castState") == 0);
		assertEquals(4500, getInt("hookDepth"));
		waitFor("ready again", () -> getInt("castState") == 1);
	}

	@Test
	public void hooking_fiveTicksOnTheHook_leavingResets_slipsOffWithoutFive() throws Exception
	{
		startToTitle();
		startRound();
		fishAtHook(0);
		int[] states = ints("slotStates");
		int[] timers = ints("slotTimers");
		// On the hook a fish is in state 3, counting slotTimers down from 4; if it leaves first,
		// it goes back to state 2 with the timer reset to 4.
		hold(-5, "on the hook", () -> states[0] == 3 && timers[0] < 4);
		waitFor("leaving the box", () -> states[0] == 2);
		assertEquals(4, timers[0]);
		fishAtHook(0);
		this.game.keyPressed(-5);
		waitFor("four ticks on the hook", () -> states[0] == 3 && timers[0] == 0);
		waitFor("the pull-in", () -> states[0] == 4);
		waitFor("hooked", () -> states[0] == 5 && getInt("castState") == 5);
		this.game.keyReleased(-5);
		// Released after the hook at state 5, castHoldTimer runs out and the fish slips back to
		// state 2 with the line rising in state 3, scoring nothing.
		waitFor("the hold timer run out", () -> getInt("castHoldTimer") == 0);
		assertEquals(5, getInt("castState"));
		waitFor("the slip", () -> states[0] == 2);
		assertEquals(3, getInt("castState"));
		assertEquals(0, getInt("score"));
	}

	@Test
	public void driftingItem_addsTwentyToTheClock_threeARound() throws Exception
	{
		startToTitle();
		startRound();
		assertEquals(3, getInt("floatingCount"));
		set("floatingCount", 1);
		set("floatingX", 63);
		set("floatingY", 45);
		int t = getInt("timeLeft");
		set("floatingState", 1);
		waitFor("the item caught", () -> getInt("floatingState") == 3);
		// Twenty on the shown clock is 200 of timeLeft; the check allows for ticks that pass
		// during the catch.
		assertTrue(getInt("timeLeft") > t + 150);
		waitFor("the item gone", () -> getInt("floatingState") == 0);
		assertEquals(0, getInt("floatingCount"));
		set("floatingDelay", 0);
		ticks(3);
		assertEquals(0, getInt("floatingState"));
	}

	@Test
	public void dozing_startsAtRandom_fiveHeldLongEnoughWakes_letGoRestartsTheCount() throws Exception
	{
		startToTitle();
		startRound();
		set("random", new Random() { public int nextInt() { return 5; } });
		set("hookDepth", 11000);
		set("castState", 3);
		set("dozeCooldown", 0);
		waitFor("dozing", () -> (Boolean) get("dozing"));
		assertEquals(5, getInt("wakeCounterMax"));
		// Letting go at 2 returns the count to 5 and keeps the hook out of reel state 4; only a
		// long enough hold wakes it, after which dozeCooldown exceeds 230 and postWakeTimer runs.
		hold(-5, "the count falling", () -> getInt("wakeCounter") <= 2);
		assertNotEquals(4, getInt("castState"));
		waitFor("the count back", () -> getInt("wakeCounter") == 5);
		assertTrue((Boolean) get("dozing"));
		hold(-5, "awake", () -> !(Boolean) get("dozing"));
		assertTrue(getInt("dozeCooldown") > 230);
		assertTrue(getInt("postWakeTimer") > 0);
	}

	@Test
	public void story_oneCharacterATick_rightSoftKeyAsksToQuit_leftSoftKeySkips() throws Exception
	{
		startToTitle();
		choose(START);
		waitForState(5);
		waitFor("typing", () -> ints("charsShown")[0] > 0);
		afterUpdate();
		int before = ints("charsShown")[0];
		afterUpdate();
		// One update adds exactly one shown character.
		assertEquals(before + 1, ints("charsShown")[0]);
		press(-7);
		assertTrue(this.game.quitDialogOpen);
		press(-5);
		assertFalse(this.game.quitDialogOpen);
		assertEquals(5, this.game.screenState);
		press(-6);
		waitForState(3);
	}

	@Test
	public void record_keptWhenLower_savedWhenEqual() throws Exception
	{
		startToTitle();
		startRound();
		endRound(100);
		press(-6);
		// 50 is below the record of 100, so the store and highScore keep 100 and prevHighScore
		// equals it.
		endRound(50);
		assertEquals(100, record("score"));
		assertEquals(100, getInt("highScore"));
		assertEquals(getInt("prevHighScore"), getInt("highScore"));
		press(-6);
		// With the store lowered to 30 behind the game, a score of 100 equal to its remembered
		// record is saved again.
		putScoreRecord(30);
		endRound(100);
		assertEquals(100, record("score"));
	}
}
