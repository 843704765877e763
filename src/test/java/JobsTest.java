/*
 * JUnit tests that play the real game through GameDriver, one per job from the logo to the ending,
 * checking screen states, private fields, the music player and the record stores. Every test
 * starts a new emulator, and GameDriver's @After ends the game loop between tests.
 */
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** One test for each job of ../shared/JOBS.md, in its order. */
public class JobsTest extends GameDriver
{
	@Test
	public void start_logoThenLoadingThenTitleWithRecord() throws Exception
	{
		long t0 = System.currentTimeMillis();
		start();
		assertEquals(-127, this.game.screenState);
		waitForState(0);
		// The logo, state -127, lasts at least 1.4 seconds before loading, state 0, begins.
		assertTrue(System.currentTimeMillis() - t0 >= 1400);
		waitForState(2);
		assertEquals(76, this.game.loadProgress);
		assertNotNull(((Image[]) get("sprites"))[75]);
		// With new in-memory stores there is no score or sound record, so the high score is 0,
		// sound is off and no player exists.
		assertEquals(0, getInt("highScore"));
		assertFalse("no sound record means off", (Boolean) get("soundOn"));
		assertNull(player());
	}

	@Test
	public void menu_anyKeyOpensIt_movesWrapAround_fiveChooses() throws Exception
	{
		startToTitle();
		press('#');
		waitForState(20);
		assertEquals(0, this.game.menuSelection);
		// Selection wraps: one step back from item 0 gives 4, the last of five, and one step on
		// from 4 gives 0.
		press(-1);
		assertEquals(4, this.game.menuSelection);
		press(-4);
		assertEquals(0, this.game.menuSelection);
		// Digit keys work too: '8' moves on one item and '5' chooses it, here the sound settings,
		// state 22.
		press('8');
		assertEquals(1, this.game.menuSelection);
		press('5');
		waitForState(22);
	}

	@Test
	public void soundSettings_toggleIsStoredAndPlaysOrStops_readAtNextStart() throws Exception
	{
		startToTitle();
		choose(SOUND);
		waitForState(22);
		// On the sound screen select turns sound on and the left soft key turns it off; each
		// change goes at once to the sound store as 1 or 0.
		press(-5);
		assertTrue((Boolean) get("soundOn"));
		assertEquals(1, record("sound"));
		waitForTune(0);
		press(-6);
		assertFalse((Boolean) get("soundOn"));
		assertEquals(0, record("sound"));
		waitFor("music stopped", () -> player() == null);
		// Sound is turned back on before returning to the menu, so the restart must read the
		// stored 1 and start the title tune.
		press(-5);
		press(-7);
		waitForState(20);
		restart();
		assertTrue((Boolean) get("soundOn"));
		waitForTune(0);
	}

	/**
	 * While the picture screen, state 21, holds its image, sprite 55 is freed; leaving restores it
	 * and drops the image. Heights are compared because the game's image is a different object
	 * from the one loaded here.
	 */
	private void showsPicture(String item, String path) throws Exception
	{
		startToTitle();
		choose(item);
		waitForState(21);
		waitFor("the picture", () -> get("helpImage") != null);
		assertEquals(Image.createImage(path).getHeight(), ((Image) get("helpImage")).getHeight());
		assertNull(((Image[]) get("sprites"))[55]);
		press(-7);
		waitForState(20);
		assertNull(get("helpImage"));
		assertNotNull(((Image[]) get("sprites"))[55]);
	}

	@Test
	public void help_showsItsPicture_rightSoftKeyGoesBack() throws Exception
	{
		showsPicture("\u5e2e\u52a9", "/help.png");
	}

	@Test
	public void about_showsItsPicture_rightSoftKeyGoesBack() throws Exception
	{
		showsPicture("\u5173\u4e8e", "/about.png");
	}

	@Test
	public void openingStory_typesSixPages_thenTheRoundStarts() throws Exception
	{
		startToTitle();
		choose(START);
		waitForState(5);
		for (int page = 0; page < 6; page++)
		{
			assertEquals(page, this.game.storyPage);
			// Six pages: the scene frame equals the page up to 4, and page 5 reuses frame 4.
			int frame = page < 5 ? page : 4;
			waitFor("frame " + frame, () -> getInt("cachedScene") == frame);
			waitFor("typing", () -> ints("charsShown")[0] > 0);
			// The first press finishes every line of the page at once; the second turns the page.
			press(-5);
			assertTrue(this.game.lineDone);
			for (int i = 0; i < this.game.linesPerPage[page]; i++)
			{
				assertEquals(this.game.storyLines[this.game.textOffset + i].length(), ints("charsShown")[i]);
			}
			press(-5);
		}
		waitForState(3);
	}

	@Test
	public void instructions_panelWithoutSoftKeys_firstKeyStartsPlay() throws Exception
	{
		startToTitle();
		choose(START);
		waitForState(5);
		press(-6);
		waitForState(3);
		// The how-to-play panel keeps the round paused with both soft-key icons hidden as -1, so
		// three updates leave timeLeft at 609.
		assertTrue((Boolean) get("paused"));
		assertEquals(-1, this.game.leftSoftKeyIcon);
		assertEquals(-1, this.game.rightSoftKeyIcon);
		ticks(3);
		assertEquals(609, getInt("timeLeft"));
		press('1');
		assertFalse((Boolean) get("paused"));
		assertEquals(4, this.game.rightSoftKeyIcon);
		waitFor("the clock", () -> getInt("timeLeft") < 609);
	}

	@Test
	public void round_aHookedFishIsReeledInScoredAndComesBack_thenTheClockEndsIt() throws Exception
	{
		startToTitle();
		startRound();
		// By integer division, timeLeft 599 to 608 gives 60.
		assertEquals(60, (getInt("timeLeft") + 1) / 10);
		// Holding the key reels in a type 1 fish worth 40, counted once in caughtCounts[1] and
		// shown in a bonus popup.
		fishAtHook(1);
		hold(-5, "the catch", () -> getInt("score") == 40);
		assertEquals(40, getInt("lastBonusValue"));
		assertTrue(getInt("bonusPopupTimer") > 0);
		assertEquals(1, ints("caughtCounts")[1]);
		waitFor("the fish back in the water", () -> ints("slotStates")[0] == 2);
		set("timeLeft", 2);
		waitFor("the end banner", () -> getInt("timeLeft") == 0 && getInt("roundTimer") > 0);
		assertEquals(3, this.game.screenState);
		waitForState(4);
	}

	@Test
	public void freeze_rightSoftKeyHideAndPause_anyKeyResumes() throws Exception
	{
		startToTitle();
		set("soundOn", Boolean.TRUE);
		startRound();
		waitForTune(1);
		// The right soft key freezes the round: the player is released and timeLeft holds across
		// updates until any key resumes it.
		press(-7);
		assertTrue((Boolean) get("waitingAnyKey"));
		assertNull(player());
		int t = getInt("timeLeft");
		ticks(3);
		assertEquals(t, getInt("timeLeft"));
		press('9');
		assertFalse((Boolean) get("waitingAnyKey"));
		waitForTune(1);
		// hideNotify and the host's pauseApp, which Main passes to pauseGame, freeze the round the
		// same way; the press between them resumes.
		this.game.hideNotify();
		assertTrue((Boolean) get("waitingAnyKey"));
		press(-5);
		MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).pauseApp();
		assertTrue((Boolean) get("waitingAnyKey"));
	}

	@Test
	public void quitDialog_cursorMoves_noClosesIt_yesGoesToTitle() throws Exception
	{
		startToTitle();
		startRound();
		press(-6);
		assertTrue(this.game.quitDialogOpen);
		assertFalse(this.game.dialogChoiceYes);
		// One cursor move each way switches yes and no; select on no closes the dialog and stays
		// in the round.
		press(-4);
		assertTrue(this.game.dialogChoiceYes);
		press(-3);
		press(-5);
		assertFalse(this.game.quitDialogOpen);
		assertEquals(3, this.game.screenState);
		assertEquals(4, this.game.rightSoftKeyIcon);
		press(-6);
		press(-3);
		// With the cursor left on no, the left soft key still leaves to the title, so inside the
		// dialog it confirms whatever the cursor shows.
		press(-6);
		waitForState(2);
		assertFalse(this.game.quitDialogOpen);
	}

	@Test
	public void continue_addedOnceOnLeaving_goesBackIntoTheRound_removedAtItsEnd() throws Exception
	{
		startToTitle();
		startRound();
		press(-6);
		// Leaving keeps timeLeft, so continuing resumes the same clock.
		int t = getInt("timeLeft");
		press(-4);
		press(-5);
		waitForState(2);
		assertEquals(CONTINUE, this.game.menuItems[0]);
		choose(CONTINUE);
		waitForState(3);
		assertEquals(t, getInt("timeLeft"));
		press(-5);
		press(-6);
		press(-4);
		press(-5);
		waitForState(2);
		// Leaving a second time still gives six items, so CONTINUE is added only once; ending the
		// round removes it again.
		assertEquals(6, this.game.menuItems.length);
		choose(CONTINUE);
		press(-5);
		endRound(0);
		assertArrayEquals(new String[] { START, SOUND, "\u5e2e\u52a9", "\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f" }, this.game.menuItems);
	}

	@Test
	public void results_fishTableAndBlinkingRecord_savedAndShownAfterRestart_tryAgain() throws Exception
	{
		startToTitle();
		startRound();
		// 120 beats the empty record of 0, so it is saved and highScore passes prevHighScore.
		endRound(120);
		assertEquals(120, record("score"));
		assertEquals(120, getInt("highScore"));
		assertTrue(getInt("highScore") > getInt("prevHighScore"));
		for (int m = 0; m < 5; m++)
		{
			// The results table fills the first five slots with state 7 and the types in
			// fishOrder.
			assertEquals(7, ints("slotStates")[m]);
			assertEquals(ints("fishOrder")[m], ints("slotTypes")[m]);
		}
		// From the results the left soft key goes straight into an unpaused round with score 0.
		press(-6);
		waitForState(3);
		assertFalse((Boolean) get("paused"));
		assertEquals(0, getInt("score"));
		// restart keeps the in-memory stores, so the new game reads 120 back.
		restart();
		assertEquals(120, getInt("highScore"));
	}

	@Test
	public void secondStoryAndEnding_atTwoHundredFifty() throws Exception
	{
		startToTitle();
		startRound();
		endRound(250);
		// The second story opens at scene frame 5, and presses finish lines or turn pages until
		// storyDone after page 3.
		waitFor("the first frame", () -> getInt("cachedScene") == 5);
		while (!this.game.storyDone)
		{
			waitFor("typing", () -> this.game.lineDone || ints("charsShown")[0] > 0);
			press(-5);
		}
		assertEquals(3, this.game.storyPage);
		press(-5);
		waitForState(4);
		// After a score of 250, the left soft key on the results leads to the ending, state 7,
		// instead of a new round; there a press opens the quit dialog.
		press(-6);
		waitForState(7);
		waitFor("the ending frame", () -> getInt("cachedScene") == 9);
		press(-5);
		assertTrue(this.game.quitDialogOpen);
	}

	@Test
	public void exit_stopsTheMusicAndEndsTheMIDlet() throws Exception
	{
		startToTitle();
		choose(SOUND);
		press(-5);
		waitForTune(0);
		press(-7);
		choose("\u9000\u51fa\u6e38\u620f");
		// The player is null afterwards, so leaving through the last item stops a playing tune
		// before the MIDlet ends.
		waitFor("the MIDlet ended", () -> !(MIDletBridge.getCurrentMIDlet() instanceof Main));
		assertNull(player());
	}
}
