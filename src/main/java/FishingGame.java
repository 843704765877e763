/*
 * Runs a timed fishing game on a full-screen Nokia canvas. The screens are a logo, image loading,
 * a title screen and menu, an opening story, the round itself and a results table, plus help,
 * about and sound screens; a score of 250 or more also leads to a second story and an ending
 * scene. The constructor starts a thread whose loop alternates every 60 ms between updateByState,
 * which advances the screen named by screenState, and repaint, whose paint draws that same screen.
 * keyPressed stores a normalised code in keyCode, and the update handlers read it and usually
 * clear it to 0. While quitDialogOpen is set, updates go only to the dialog and paint draws it
 * over the current screen, and the high score and sound switch persist in two record stores.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class FishingGame extends FullCanvas implements Runnable
{

	final int waterLevel = 60;
	/**
	 * Raw left soft-key code, which keyPressed passes through unchanged. Being a final field with
	 * a constant initialiser, it is a compile-time constant, which is what lets selectMenuItem use
	 * it as a case label.
	 */
	final int leftKeyCode = -6;
	/**
	 * Raw right soft-key code, also stored in keyCode unchanged.
	 */
	final int rightKeyCode = -7;
	final int modeNone = 0;
	final int modeOne = 1;
	final int modeTwo = 2;
	final int modeThree = 3;
	final int modeFour = 4;
	final int modeFive = 5;
	final int zeroValue = 0;
	final int twoValue = 2;
	final int threeValue = 3;
	final int fiveValue = 5;
	/**
	 * Current page of whichever story is on screen; it indexes linesPerPage in the opening story
	 * (state 5) and the B arrays in the second story (state 6).
	 */
	public int storyPage;
	public int textOffset;
	/**
	 * Characters revealed so far on each line of the page, read by paint as a substring length.
	 * Only the first two entries are reached, because no page has more than two lines.
	 */
	private int[] charsShown = new int[] { 0, 0, 0, 0 };
	/**
	 * Line of the current page still being revealed; when it reaches the page's line count the
	 * page is complete and lineDone is set.
	 */
	private int lineIndex = 0;
	public int[] pageHighlight = new int[] { 1, 0, 1, 0, 1, 1 };
	/**
	 * Lines per opening-story page; the six counts add up to 11, the length of storyLines, so
	 * changing either array means keeping that sum equal.
	 */
	public int[] linesPerPage = new int[] { 2, 2, 2, 1, 2, 2 };
	public int[] pageHighlightB = new int[] { 0, 1, 0, 1 };
	/**
	 * Lines per second-story page; 1+2+1+2 equals the six entries of storyLinesB.
	 */
	public int[] linesPerPageB = new int[] { 1, 2, 1, 2 };
	/**
	 * Set after the last second-story page is complete. paint then replaces the text with one
	 * centred character, and the next key moves on to the results.
	 */
	public boolean storyDone = false;
	/**
	 * True once every line of the page is fully shown; from then on each update only blinks the
	 * cursor and the next key turns the page.
	 */
	public boolean lineDone = false;
	public String[] speakerNames = new String[] { "\u9ad8\u98de", "", "" };
	/**
	 * Opening-story lines, consumed one or two at a time in page order through textOffset.
	 */
	public String[] storyLines = new String[] { " \u4e00\u4e2a\u590f\u5929\u7684\u4e2d\u5348", " \u9ad8\u98de\u5728\u5c0f\u8239\u4e0a\u9493\u9c7c", "\"\u54c7!\u8fd9\u4e48\u597d\u7684\u5929\u6c14\uff01 \"", "\"\u8981\u9493\u591a\u70b9\u9c7c\uff01\"", " \u9ad8\u98de\u5f00\u59cb\u9493\u9c7c\u4e86\u3002", " \u4f46...", "\"\u6709\u70b9\u56f0\u4e86...\"", " \u8fd9\u5929\u6c14\u4f7f\u4eba\u60f3\u7761\u89c9", " \u9ad8\u98de\u6e10\u6e10\u7761\u7740\u4e86", " \u5230\u5e95\u4eca\u5929\u4e0b\u5348 ", " \u4ed6\u80fd\u9493\u591a\u5c11\u9c7c\u5462\uff1f " };
	public String[] storyLinesB = new String[] { "\u201c\u54c7\uff01\u597d\u591a\u9c7c\u5440\uff01\u201d", " \u8239\u4e0a\u88c5\u6ee1\u4e86\u9c7c\u3002", " \u9ad8\u98de\u4eca\u5929\u5e72\u7684\u4e0d\u9519\uff01", "\u201d\u56de\u5bb6\u6709\u5f97\u5403\u4e86\uff01\u201c", " \u9ad8\u98de\u8c03\u8f6c\u8239\u5934 ", " \u6109\u5feb\u7684\u56de\u53bb\u4e86\u3002" };
	/**
	 * Face 0, style 0 and size 8 are the MIDP system face, plain style and small size.
	 */
	private Font font = Font.getFont(0, 0, 8);
	/**
	 * Created in loadGame, so anything that spawns fish or rolls a dozing chance must run after
	 * loading.
	 */
	private Random random;
	/**
	 * Selects both the update and the drawing: -127 logo, 0 loading, 2 title, 3 round, 4 results,
	 * 5 opening story, 6 second story, 7 ending scene, 20 menu, 21 help or about image, 22 sound
	 * setting.
	 */
	public int screenState;
	/**
	 * Advanced by updateGame and updateResultPhase; its low bits pick fish animation frames and
	 * the alternating sprites 41 and 42.
	 */
	private int frameCount;
	private boolean unusedFlag;
	/**
	 * Alternates the run loop between updating and repainting, so each of the two happens on every
	 * second 60 ms step.
	 */
	private boolean tickToggle;
	/**
	 * Replaced in the constructor by the stored setting from loadSound.
	 */
	private boolean soundOn = true;
	private short soundFade;
	private int tick;
	private int stepA;
	private int stepB;
	private int startFlag;
	/**
	 * While set, updateByState hands every update to handleQuitDialog and paint draws the dialog
	 * box over the screen.
	 */
	public boolean quitDialogOpen;
	/**
	 * Checked after every update; once set, updateByState calls exitApp.
	 */
	public boolean exitRequested;
	/**
	 * Cursor position in the quit dialog; cleared whenever the dialog closes, so each opening
	 * starts on the right-hand option.
	 */
	public boolean dialogChoiceYes;
	/**
	 * Blinking page-complete marker in the stories, toggled once per update after lineDone.
	 */
	public boolean cursorVisible;
	/**
	 * Indexed by the number in each image's file name. Entries 44 and 37 share the images of 4 and
	 * 0, entries 57 and 58 are never loaded, and entry 55 is released while the help or about
	 * image is shown.
	 */
	private Image[] sprites = new Image[76];
	/**
	 * Scene index last drawn by drawSceneImage; -1 makes the next cut-scene frame clear the screen
	 * and draw the image again.
	 */
	private int cachedScene = -1;
	/**
	 * Set to 1 by returnToMenu except when it adds the resume entry; updateMainMenu may move it to
	 * 2.
	 */
	private int recordCheckState;
	private long lastTimeA;
	private long lastTimeB;

	/**
	 * Prepends the resume entry by copying into an array one longer, moving each old entry up one
	 * index, so five entries become six. returnToMenu calls it only when leaving a round and only
	 * if the entry is not already first.
	 */
	public void addContinueOption() {
		String[] ss = new String[menuItems.length + 1];
		ss[0] = "\u7ee7\u7eed\u6e38\u620f";
		for (int i = 0; i < menuItems.length; i++)
		{
			ss[i + 1] = menuItems[i];
		}
		menuItems = ss;
	}

	/**
	 * Drops entry 0 by copying the rest down one index. It assumes entry 0 is the resume entry and
	 * cannot shrink an empty array, so updateGame compares entry 0 with that text before calling
	 * it.
	 */
	public void removeContinueOption() {
		String[] ss = new String[menuItems.length - 1];
		for (int i = 1; i < menuItems.length; i++)
		{
			ss[i - 1] = menuItems[i];
		}
		menuItems = ss;
	}

	/**
	 * Soft-key label texts as last set by setSoftKeyLabels, possibly swapped; paint draws only the
	 * icon cells chosen from them, never the text.
	 */
	String leftLabel = "";
	String rightLabel = "";
	/**
	 * The MIDlet, supplying the display for the sound player and the exitGame call.
	 */
	Main main;
	/**
	 * Last key, normalised by keyPressed: 1 up, 2 down, 3 left, 4 right, 5 fire, -6 and -7 the
	 * soft keys, any other code raw. It returns to 0 on release or when a handler consumes it.
	 */
	int keyCode;
	final int spriteCount = 76;
	int screenWidth;
	int screenHeight;
	/**
	 * Offsets that centre the 128 x 120 game area; paint translates by them before drawing.
	 */
	int offsetX;
	int offsetY;
	final int canvasWidth = 128;
	final int canvasHeight = 120;
	static final int GAME_HEIGHT = 120;
	/**
	 * Dropped at the start of loadGame to free memory before the sprites load.
	 */
	Image logoImage;
	long startTime;
	/**
	 * Index into menuItems; wraps at both ends in selectMenuItem.
	 */
	int menuSelection;
	/**
	 * selectMenuItem chooses an action by comparing these texts, so any text change must be made
	 * in its comparisons too.
	 */
	String[] menuItems = {"开始游戏", "声音设置", "帮助", "关于", "退出游戏"};
	SoundPlayer soundPlayer;
	/**
	 * Strip of soft-key icons, each cell 14 px wide and 12 px tall, one cell per icon index.
	 */
	Image buttonsImage;
	boolean flagP;
	/**
	 * Loaded only on entering state 21 and released on leaving it, with sprites[55] freed
	 * meanwhile.
	 */
	Image helpImage;
	int leftSoftKeyIcon = -1;
	int rightSoftKeyIcon = -1;
	/**
	 * Round pause flag, set by the right soft key or pauseGame; while set the round freezes and
	 * any key resumes it.
	 */
	private boolean waitingAnyKey;
	/**
	 * While asleep, key 5 counts toward waking instead of working the line.
	 */
	private boolean dozing;
	/**
	 * Short countdown in updates: 10 holds the start banner before the clock runs, 15 holds the
	 * end banner after it stops, and 95 paces the row reveal and blinking on the results screen.
	 */
	private int roundTimer;
	/**
	 * Round clock in updates, shown as timeLeft / 10, so 609 at the start shows 60. Catching the
	 * drifting item adds 200, shown as +20.
	 */
	private int timeLeft;
	/**
	 * Points of the current round; 250 or more leads to the second story and then the ending scene
	 * instead of a retry.
	 */
	private int score;
	private int highScore;
	/**
	 * High score before the last updateHighScore, so drawResults can tell a new record by
	 * comparing the two.
	 */
	private int prevHighScore;
	/**
	 * Chooses sprite 40 or 39 while the line rests; set when a fish was brought up and cleared
	 * after an empty reel-in.
	 */
	private boolean bobberUp;
	private int waitTimer;
	/**
	 * Line state 0 to 5, as listed in updateCastMeter; isHookHit and updateFishes also read and
	 * set it, so the numbering must stay in step across them.
	 */
	private int castState;
	/**
	 * Hook depth in hundredths of a pixel, from 4500 down to about 11500; everything else uses
	 * hookDepth / 100.
	 */
	private int hookDepth;
	/**
	 * Updates left in a fish fight before an unanswered fight lets the line drop back to reeling.
	 */
	private int castHoldTimer;
	private int caughtFishIndex;
	/**
	 * Sprite size per fish type 0 to 4, used to centre and offset drawing in drawFishes and
	 * beginResultPhase.
	 */
	private int[] fishWidths = new int[] { 23, 29, 26, 37, 39 };
	private int[] fishHeights = new int[] { 10, 11, 15, 23, 11 };
	/**
	 * Per-type horizontal shift applied when drawing a hooked fish.
	 */
	private int[] fishHookX = new int[] { 9, 17, 11, 15, 24 };
	/**
	 * Hit-box length and height per type, measured from slotX and centred on slotY in isHookHit.
	 */
	private int[] fishLengths = new int[] { 20, 17, 15, 22, 30 };
	private int[] fishBodyHeights = new int[] { 20, 17, 15, 15, 15 };
	/**
	 * Pixels moved per update while swimming.
	 */
	private int[] fishSpeeds = new int[] { 3, 5, 3, 2, 7 };
	/**
	 * Points per catch, also listed in the results table.
	 */
	private int[] fishPoints = new int[] { 10, 40, 15, 30, 50 };
	/**
	 * How many of each type initFishes places: 3+1+2+1+1 gives 8 of the 15 slots.
	 */
	private int[] fishCounts = new int[] { 3, 1, 2, 1, 1 };
	/**
	 * Half-width of the swim path around x 60; type 0 with 80 turns right below x -20 and left
	 * above x 140.
	 */
	private int[] fishRanges = new int[] { 80, 140, 80, 100, 200 };
	/**
	 * -1 gives a random depth of 65 to 109 on each spawn and turn; other values are fixed y
	 * positions.
	 */
	private int[] fishDepths = new int[] { -1, -1, -1, 90, 112 };
	/**
	 * Updates a landed fish waits in state 1 before swimming in again.
	 */
	private int[] fishHoldTimes = new int[] { 0, 30, 0, 30, 30 };
	/**
	 * Catches per type this round, reset by initFishes and shown on the results screen.
	 */
	private int[] caughtCounts = new int[5];
	/**
	 * Fifteen fish slots held as parallel arrays indexed by slot; a slot with state 0 is empty and
	 * skipped by every loop over the slots.
	 */
	private int[] slotStates = new int[15];
	private int[] slotTypes = new int[15];
	private int[] slotFacing = new int[15];
	private int[] slotTimers = new int[15];
	private int[] slotX = new int[15];
	private int[] slotY = new int[15];
	private int[] slotTargetY = new int[15];
	/**
	 * Vertical position in hundredths for landing fish, shared by every slot in state 6.
	 */
	private int fallPos;
	/**
	 * Animation sprite indices per fish type: left-facing, right-facing and hooked frames.
	 * Four-entry tables play back and forth, such as 20, 21, 20, 22; type 4 has one table for both
	 * directions.
	 */
	private int[] type0Left = new int[] { 8, 9 };
	private int[] type0Right = new int[] { 10, 11 };
	private int[] type0Caught = new int[] { 12, 13 };
	private int[] type2Left = new int[] { 14, 15 };
	private int[] type2Right = new int[] { 16, 17 };
	private int[] type2Caught = new int[] { 18, 19 };
	private int[] type3Left = new int[] { 20, 21, 20, 22 };
	private int[] type3Right = new int[] { 23, 24, 23, 25 };
	private int[] type3Caught = new int[] { 26, 27 };
	private int[] type1Left = new int[] { 28, 29, 28, 30 };
	private int[] type1Right = new int[] { 31, 32, 31, 33 };
	private int[] type1Caught = new int[] { 34, 35 };
	private int[] type4Normal = new int[] { 43, 44 };
	private int[] type4Caught = new int[] { 45, 46 };
	/**
	 * Fixed at 1, 44 by resetPlayer; the rod, line and player sprites are placed relative to it.
	 */
	private int playerX;
	private int playerY;
	/**
	 * 0 idle, 1 pulling (castState 4 or 5), 2 asleep; chosen each update by updatePlayer.
	 */
	private int playerPose;
	/**
	 * Updates that must pass before dozing can start: 200 at round start, 240 after each wake.
	 */
	private int dozeCooldown;
	private int animFrame;
	/**
	 * Key-5 updates needed to wake, rolled as 4 to 7; wakeCounter counts down from it and is
	 * restored after three updates without key 5.
	 */
	private int wakeCounterMax;
	private int wakeCounter;
	/**
	 * Set to 10 on waking; while nonzero, updateCastMeter ignores key 5.
	 */
	private int postWakeTimer;
	private int ticksWithoutKey;
	/**
	 * Drifting bonus item: items left this round, wait before the next, state (0 idle, 1 drifting,
	 * 2 pulled in, 3 showing the bonus), position, direction and wobble step.
	 */
	private int floatingCount;
	private int floatingDelay;
	private int floatingState;
	private int floatingX;
	private int floatingY;
	private int floatingDir;
	private int floatingStep;
	/**
	 * Vertical step per update while drifting; the 16 entries add up to 0, so the item returns to
	 * its start y every 16 updates.
	 */
	private int[] floatingWobble = new int[] { 0, 0, 0, 1, 2, 2, 2, 1, 0, 0, 0, -1, -2, -2, -2, -1 };
	/**
	 * Five wave tiles spaced 32 px apart that scroll left and wrap across 160 px.
	 */
	private int[] waveOffsets = new int[5];
	private int lastBonusValue;
	/**
	 * Updates the catch popup stays on screen; 15 when a fish lands.
	 */
	private int bonusPopupTimer;
	/**
	 * True until a key dismisses the instruction panel; returnToMenu sets it again, so a round
	 * entered from the menu opens with the panel.
	 */
	private boolean paused = true;
	/**
	 * Fish type shown in each results row, top to bottom.
	 */
	private int[] fishOrder = new int[] { 0, 2, 3, 1, 4 };
	/**
	 * Images handled so far; the loading bar is asked to fill loadProgress * 2 px.
	 */
	int loadProgress;
	/**
	 * Track last requested from setSoundState: -2 none yet, -1 stopped, 0 in menu screens, 1 in
	 * the round. -2 makes the next request always count as a change.
	 */
	private int soundState = -2;
	/**
	 * Height of the last cut-scene image; the white text box fills the game area above it.
	 */
	private int sceneImageHeight;
	/**
	 * Limits the round's reset of soundState to once per round; see updateByState.
	 */
	private boolean soundReset = false;

	/**
	 * Order matters: the sound player needs the MIDlet's display, the offsets need the canvas
	 * size, and the thread starts last so run sees every field set. A failed logo or button image
	 * only prints a trace, and paint's catch then skips the rest of any frame that draws it.
	 */
	public FishingGame(Main midlet)
	{
		this.main = midlet;
		this.soundPlayer = new SoundPlayer(this.main.display);
		this.centerOffset();
		this.screenState = -127;
		try
		{
			this.logoImage = Image.createImage("/logo.png");
			this.buttonsImage = Image.createImage("/buttons.png");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		this.startTime = System.currentTimeMillis();
		this.soundOn = loadSound();
		new Thread(this).start();
	}

	/**
	 * Centres the 128 x 120 game area; shift binds looser than minus, so a 176 x 208 screen gives
	 * offsets (176-128)>>1 = 24 and (208-120)>>1 = 44.
	 */
	public void centerOffset()
	{
		this.screenWidth = this.getWidth();
		this.screenHeight = this.getHeight();
		this.offsetX = this.screenWidth - this.canvasWidth >> 1;
		this.offsetY = this.screenHeight - this.canvasHeight >> 1;
	}

	/**
	 * Runs on the game thread from state 0, so updates stop until it returns. After each image it
	 * counts progress, requests a repaint and sleeps 10 ms so the UI thread can draw the bar. An
	 * exception leaves the loop, and every later sprite stays null.
	 */
	public void loadImages()
	{
		try
		{
			this.screenState = 0;
			for (int i = 0; i < this.spriteCount; ++i)
			{
				switch (i)
				{
					// The aliases rely on the loop order: indices 4 and 0 are loaded before 44 and
					// 37 copy them.
					case 44:
						this.sprites[i] = this.sprites[4];
						break;
					case 37:
						this.sprites[i] = this.sprites[0];
						break;
					case 57:
					case 58:
						break;
					default:
						this.sprites[i] = Image.createImage(new StringBuffer().append("/").append(i).append(".png").toString());
				}
				++this.loadProgress;
				this.repaint();
				Thread.sleep(10L);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void exitApp()
	{
		this.main.exitGame();
	}

	/**
	 * Draws black copies one pixel right and one pixel down, then the coloured text on top; anchor
	 * 20 is TOP|LEFT.
	 */
	private void drawOutlinedText(String text, int x, int y, int color, Graphics g)
	{
		g.setColor(0);
		g.drawString(text, x + 1, y, 20);
		g.drawString(text, x, y + 1, 20);
		g.setColor(color);
		g.drawString(text, x, y, 20);
	}

	/**
	 * Releases the logo and collects garbage before and after loading to keep peak memory low. The
	 * high score is read before returnToMenu because the title screen draws it at once.
	 * screenState is 0 here, so returnToMenu sets recordCheckState rather than adding the resume
	 * entry.
	 */
	void loadGame()
	{
		this.logoImage = null;
		try
		{
			Thread.sleep(20L);
		}
		catch (Exception ignored)
		{
		}
		System.gc();
		this.loadImages();
		System.gc();
		this.random = new Random();
		this.startFlag = 1;
		this.tick = 0;
		this.stepA = 0;
		this.stepB = 0;
		this.highScore = loadScore();
		this.returnToMenu();
	}

	/**
	 * tickToggle starts false, so the first pass updates and the next repaints. An exception from
	 * an update or the sleep ends the loop and, with it, the thread.
	 */
	public void run()
	{
		this.screenState = -127;
		try
		{
			while (true)
			{
				if (!this.tickToggle)
				{
					this.updateByState();
					this.tick = 0;
					this.stepA = 0;
					this.tickToggle = true;
				}
				else
				{
					this.tickToggle = false;
					this.repaint();
				}
				Thread.sleep(60L);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Draws the screen named by screenState in the centred 128 x 120 area, then the dialog overlay
	 * and soft-key icons in screen coordinates. Any exception abandons the rest of the frame
	 * silently.
	 */
	public void paint(Graphics g)
	{
		try
		{
			switch (this.screenState)
			{
				// The logo shows for 1500 ms. Switching to state 0 here makes the next update run
				// loadGame, which blocks the loop while images load.
				case -127:
					if (System.currentTimeMillis() - this.startTime <= 1500L)
					{
						g.setColor(16777215);
						g.fillRect(0, 0, this.screenWidth, this.screenHeight);
						g.drawImage(this.logoImage, this.screenWidth >> 1, this.screenHeight >> 1, 3);
					}
					else
					{
						this.screenState = 0;
					}
					break;
				case 0:
					g.setColor(0);
					g.fillRect(0, 0, this.screenWidth, this.screenHeight);
					g.translate(this.offsetX, this.offsetY);
					g.setFont(this.font);
					this.drawProgressScreen("\u8f7d\u5165\u4e2d...", this.loadProgress * 2, g);
					break;
				// Title screen: sea colour with lighter bands from y 96 down, then the high score
				// and title sprites.
				case 2:
					g.setColor(0);
					g.fillRect(0, 0, this.screenWidth, this.screenHeight);
					g.translate(this.offsetX, this.offsetY);
					g.setFont(this.font);
					g.setColor(0, 146, 255);
					g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
					g.setColor(36, 182, 255);
					g.fillRect(0, 96, this.canvasWidth, 8);
					g.setColor(73, 219, 255);
					g.fillRect(0, 104, this.canvasWidth, 8);
					g.setColor(109, 255, 255);
					g.fillRect(0, 112, this.canvasWidth, 4);
					g.setColor(192, 255, 255);
					g.fillRect(0, 116, this.canvasWidth, 4);
					this.drawHighScore(g);
					break;
				// Round screen. Coordinates are written at double scale and halved, so the bands
				// run 0-48, 48-72, 72-96, 96-117 and 117-120. The instruction panel is drawn over
				// the scene while paused.
				case 3:
					g.setColor(0);
					g.fillRect(0, 0, this.screenWidth, this.screenHeight);
					g.translate(this.offsetX, this.offsetY);
					g.setFont(this.font);
					g.setColor(36, 219, 255);
					g.fillRect(0, 0, this.canvasWidth, halve(96));
					g.setColor(0, 146, 255);
					g.fillRect(0, halve(96), this.canvasWidth, halve(48));
					g.setColor(0, 109, 255);
					g.fillRect(0, halve(144), this.canvasWidth, halve(48));
					g.setColor(0, 36, 255);
					g.fillRect(0, halve(192), this.canvasWidth, halve(42));
					g.setColor(73, 36, 85);
					g.fillRect(0, halve(234), this.canvasWidth, halve(6));
					this.drawGameplay(g);
					if (this.paused)
					{
						this.drawInstructions(g);
					}
					break;
				// Results screen, clipped to the game area because the extra rows set up by
				// beginResultPhase lie below it.
				case 4:
					g.setColor(0);
					g.fillRect(0, 0, this.screenWidth, this.screenHeight);
					g.translate(this.offsetX, this.offsetY);
					g.setFont(this.font);
					g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
					g.setColor(0, 146, 255);
					g.fillRect(0, 0, this.canvasWidth, halve(216));
					g.setColor(36, 182, 255);
					g.fillRect(0, halve(216), this.canvasWidth, halve(8));
					g.setColor(73, 219, 255);
					g.fillRect(0, halve(224), this.canvasWidth, halve(10));
					g.setColor(109, 255, 255);
					g.fillRect(0, halve(232), this.canvasWidth, halve(8));
					g.setColor(192, 255, 255);
					g.fillRect(0, halve(236), this.canvasWidth, halve(8));
					g.drawImage(this.sprites[36], this.canvasWidth - this.sprites[36].getWidth(), halve(178), 20);
					g.drawImage(this.sprites[47], this.canvasWidth - this.sprites[47].getWidth(), this.canvasHeight - this.sprites[47].getHeight(), 20);
					this.drawResults(g);
					break;
				// Opening story: there is no screen clear here, because drawSceneImage clears and
				// redraws only when the scene changes. The white box above the image holds up to
				// two lines, 16 px apart.
				case 5:
					g.translate(this.offsetX, this.offsetY);
					g.setFont(this.font);
					// Maps story page to scene image; pages 4 and 5 share scene 4.
					int[] storyIndices = new int[] { 0, 1, 2, 3, 4, 4 };
					this.drawSceneImage(storyIndices[this.storyPage], g);
					g.setColor(255, 255, 255);
					g.fillRect(0, 0, this.canvasWidth, this.canvasHeight - this.sceneImageHeight);
					switch (this.pageHighlight[this.storyPage])
					{
						case 0:
							g.setColor(0, 200, 0);
							break;
						default:
							g.setColor(255, 255, 255);
					}
					g.setColor(0, 0, 0);
					for (int i = 0; i < this.linesPerPage[this.storyPage]; ++i)
					{
						g.drawString(this.storyLines[this.textOffset + i].substring(0, this.charsShown[i]), 0, 3 + i * 16, 20);
					}
					if (this.cursorVisible)
					{
						g.setColor(255, 0, 0);
						g.drawString(">", 122, halve(80), 20);
					}
					break;
				case 6:
					g.translate(this.offsetX, this.offsetY);
					g.setFont(this.font);
					int[] storyIndicesB = new int[] { 0, 1, 2, 3 };
					this.drawSceneImage(storyIndicesB[this.storyPage] + 5, g);
					g.setColor(255, 255, 255);
					g.fillRect(0, 0, this.canvasWidth, this.canvasHeight - this.sceneImageHeight);
					switch (this.pageHighlightB[this.storyPage])
					{
						case 0:
							g.setColor(0, 200, 0);
							break;
						default:
							g.setColor(255, 255, 255);
					}
					if (!this.storyDone)
					{
						for (int i = 0; i < this.linesPerPageB[this.storyPage]; ++i)
						{
							g.setColor(0, 0, 0);
							String line = this.storyLinesB[this.textOffset + i];
							int visibleCount = this.charsShown[i];
							g.drawString(line.substring(0, visibleCount), 0, 3 + i * 15, 20);
						}
						if (this.cursorVisible)
						{
							g.setColor(255, 0, 0);
							g.drawString(">", 122, halve(80), 20);
						}
					}
					else if (this.storyDone)
					{
						g.setColor(0, 0, 0);
						int textWidth = this.font.stringWidth("\u5b8c");
						// Centres the single character horizontally; its y is the middle of the
						// white box plus 10, then halved.
						g.drawString("\u5b8c", (this.canvasWidth - textWidth) / 2, halve((this.canvasHeight - this.sceneImageHeight) / 2 + 10), 20);
					}
					break;
				case 7:
					g.translate(this.offsetX, this.offsetY);
					g.setFont(this.font);
					this.drawSceneImage(9, g);
					this.drawPressFiveHint(g);
					break;
				// Menu and sound screens share the sea background and drawHud. drawShadowedText
				// halves the y it is given, so the menu line lands at (120 + 3 font heights) / 2.
				case 20:
				case 22:
					g.setColor(0);
					g.fillRect(0, 0, this.screenWidth, this.screenHeight);
					g.translate(this.offsetX, this.offsetY);
					g.setFont(this.font);
					g.setColor(0, 146, 255);
					g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
					g.setColor(36, 182, 255);
					g.fillRect(0, 96, this.canvasWidth, 8);
					g.setColor(73, 219, 255);
					g.fillRect(0, 104, this.canvasWidth, 8);
					g.setColor(109, 255, 255);
					g.fillRect(0, 112, this.canvasWidth, 4);
					g.setColor(192, 255, 255);
					g.fillRect(0, 116, this.canvasWidth, 4);
					this.drawHud(g);
					if (this.screenState == 20)
					{
						int itemY = 120 + (3 * this.font.getHeight());
						// Only the current entry is shown, between angle brackets; the direction
						// keys step through the others.
						String menuItem = new StringBuffer().append("< ").append(this.menuItems[this.menuSelection]).append(" >").toString();
						this.drawShadowedText(g, menuItem, 2 + (120 - this.font.stringWidth(menuItem)) / 2, itemY, 16776960);
					}
					else if (this.screenState == 22)
					{
						// Centring uses the width of one fixed string, so the text starts at the
						// same x for both settings.
						String soundText = this.soundOn ? "\u58f0\u97f3\u5df2\u5f00" : "\u58f0\u97f3\u5df2\u5173";
						this.drawShadowedText(g, soundText, (120 - this.font.stringWidth("\u58f0\u97f3\u5df2\u5f00")) / 2, this.screenHeight >> 1, 16776960);
					}
					break;
				// Help or about image, centred at the top (anchor 17 is TOP|HCENTER).
				case 21:
					g.setColor(0);
					g.fillRect(0, 0, this.screenWidth, this.screenHeight);
					g.translate(this.offsetX, this.offsetY);
					g.setFont(this.font);
					if (this.helpImage != null)
					{
						g.drawImage(this.helpImage, 64, 0, 17);
					}
					break;
			}
			// Dialog box 153 px wide from x -13, so it spills past both sides of the 128 px area.
			// The cursor sprite sits just left of the option at x 32 when dialogChoiceYes is set,
			// else just left of the option at x 96.
			if (this.quitDialogOpen)
			{
				g.setColor(15204293);
				g.fillRect(-13, 20, 153, 80);
				g.setColor(2630188);
				g.drawRect(-13, 20, 153, 80);
				g.setColor(0, 0, 0);
				int textWidth = this.font.stringWidth("\u9000\u51fa\u6e38\u620f\uff1f");
				g.drawString("\u9000\u51fa\u6e38\u620f\u5417\uff1f", this.canvasWidth - textWidth >> 1, halve(86), 20);
				g.drawString("\u662f", 32, halve(138), 20);
				g.drawString("\u5426", 96, halve(138), 20);
				if (this.dialogChoiceYes)
				{
					g.drawImage(this.sprites[59], 64 - this.sprites[59].getWidth() - 34, halve(138), 20);
				}
				else
				{
					g.drawImage(this.sprites[59], 64 + (30 - this.sprites[59].getWidth()), halve(138), 20);
				}
			}
			if (this.exitRequested)
			{
				g.setColor(15204293);
				g.fillRect(-13, 20, 153, 80);
				g.setColor(2630188);
				g.drawRect(-13, 20, 153, 80);
				g.setColor(0, 0, 0);
				int textWidth = this.font.stringWidth("\u9000\u51fa\u6e38\u620f\uff1f");
				g.drawString("\u9000\u51fa\u6e38\u620f\u5417\uff1f", this.canvasWidth - textWidth >> 1, halve(86), 20);
				g.drawString("\u662f", 32, halve(138), 20);
				g.drawString("\u5426", 96, halve(138), 20);
				if (this.dialogChoiceYes)
				{
					g.drawImage(this.sprites[59], 64 - this.sprites[59].getWidth() - 34, halve(138), 20);
				}
				else
				{
					g.drawImage(this.sprites[59], 64 + (30 - this.sprites[59].getWidth()), halve(138), 20);
				}
			}
			// Back in screen coordinates, each bottom corner is clipped to one 14 x 12 cell and
			// the strip is shifted left by icon * 14 so only that cell shows; icon 4 puts the
			// strip at -56. An icon of -1 shifts it right, outside the clip, so nothing appears.
			g.translate(-this.offsetX, -this.offsetY);
			g.setClip(0, this.screenHeight - 12, 14, 12);
			g.drawImage(this.buttonsImage, 0 - this.leftSoftKeyIcon * 14, this.screenHeight - 12, 20);
			g.setClip(this.screenWidth - 14, this.screenHeight - 12, 14, 12);
			g.drawImage(this.buttonsImage, this.screenWidth - 14 - this.rightSoftKeyIcon * 14, this.screenHeight - 12, 20);
		}
		catch (Exception ignored)
		{
		}
	}

	/**
	 * Halves y itself, so callers pass double-scale values; two black copies at +1 and +2 give a
	 * deeper shadow than drawOutlinedText.
	 */
	private void drawShadowedText(Graphics g, String text, int x, int y, int color)
	{
		int yy = halve(y);
		g.setColor(0);
		g.drawString(text, x + 1, yy + 1, 20);
		g.drawString(text, x + 2, yy + 2, 20);
		g.setColor(color);
		g.setFont(this.font);
		g.drawString(text, x, yy, 20);
	}

	/**
	 * Fire or the left soft key confirms the choice, left and right flip it, and any other key is
	 * just consumed.
	 */
	private void handleQuitDialog()
	{
		if (this.keyCode == 5 || this.keyCode == this.leftKeyCode)
		{
			// With dialogChoiceYes set, confirming leaves for the menu. Otherwise the dialog closes
			// and the soft-key labels of the current screen are restored.
			if (this.dialogChoiceYes)
			{
				this.quitDialogOpen = false;
				this.dialogChoiceYes = false;
				this.returnToMenu();
			}
			else
			{
				this.quitDialogOpen = false;
				this.dialogChoiceYes = false;
				// Restores the labels each screen set on entry. Cut-scene states also reset
				// cachedScene, since those screens are not cleared each frame and the box would
				// otherwise stay on screen.
				switch (this.screenState)
				{
					case 7:
						this.cachedScene = -1;
						this.setSoftKeyLabels(this.leftKeyCode, "", this.rightKeyCode, "\u9000\u51fa");
						break;
					case 3:
						this.setSoftKeyLabels(this.leftKeyCode, "\u6682\u505c", this.rightKeyCode, "\u9000\u51fa");
						break;
					case 5:
						this.cachedScene = -1;
						this.setSoftKeyLabels(this.leftKeyCode, "\u8df3\u8fc7", this.rightKeyCode, "\u9000\u51fa");
						break;
					case 6:
						this.cachedScene = -1;
						this.setSoftKeyLabels(this.leftKeyCode, "\u8df3\u8fc7", this.rightKeyCode, "\u9000\u51fa");
						break;
					case 4:
						// Same score threshold as beginResultPhase, so the restored left icon
						// matches what updateResultPhase will do.
						if (this.score < 250)
						{
							this.setSoftKeyLabels(this.leftKeyCode, "\u518d\u8bd5\u4e00\u6b21", this.rightKeyCode, "\u9000\u51fa");
						}
						else
						{
							this.setSoftKeyLabels(this.leftKeyCode, "\u4e0b\u4e00\u6b65", this.rightKeyCode, "\u9000\u51fa");
						}
						break;
				}
			}
			// The key is consumed here so the confirming press is not seen again by the screen
			// beneath on the next update.
			this.tick = 0;
			this.stepA = 0;
			this.stepB = 0;
			this.keyCode = 0;
			return;
		}
		// Left and right both toggle the choice. paint draws the cursor on the left option (yes)
		// when dialogChoiceYes is set.
		if (this.keyCode == 3 || this.keyCode == 4)
		{
			this.dialogChoiceYes = !this.dialogChoiceYes;
		}
		this.keyCode = 0;
	}

	/**
	 * Puts the line at rest and ready to cast: state 1, depth 4500 (y 45), no cooldown.
	 */
	private void resetCastState()
	{
		this.waitTimer = 0;
		this.castState = 1;
		this.hookDepth = 4500;
	}

	/**
	 * Draws marker sprite 48 at x 68. With the hook at its deepest, 11500, the marker y is
	 * ((11200/100 - 7) * 2) / 2 = 105.
	 */
	private void drawCastIndicator(Graphics g)
	{
		// Marker y is (hookDepth - 300)/100 - 7. At rest (4500) that is 35.
		g.drawImage(this.sprites[48], halve(137), halve(((this.hookDepth - 300) / 100 - 7) << 1), 20);
	}

	/**
	 * Runs once per round update, before updateFishes, so a fish reeled to rest is scored in the
	 * same update. Sinking at 200 a tick takes the hook from 4700 to 11500 in 34 updates. Reeling
	 * lifts 200 a tick, or 50 while key 5 is held, and only that slow state 4 can hook a fish.
	 */
	private void updateCastMeter()
	{
		// Meter states: 0 cooldown, 1 ready, 2 sinking, 3 reeling, 4 reeling with key 5 held, 5
		// fighting a hooked fish. hookDepth is in hundredths of a pixel, from 4500 (y 45) to 11500
		// (y 115).
		switch (this.castState)
		{
			// Cooldown: with waitTimer 5 the line is ready again after six updates.
			case 0:
				--this.waitTimer;
				if (this.waitTimer < 0)
				{
					this.castState = 1;
				}
				break;
			case 1:
				// Every key check here also requires that the player is awake and that
				// postWakeTimer has run out. A press used to wake the player therefore never moves
				// the line.
				if (!this.dozing && this.postWakeTimer == 0 && this.keyCode == 5)
				{
					this.castState = 2;
					this.castHoldTimer = 5;
					this.hookDepth += 200;
				}
				break;
			case 2:
				// keyCode stays 5 until the key is released, so a press still held on the next
				// update switches straight to reeling after one 2 px step.
				if (!this.dozing && this.postWakeTimer == 0 && this.keyCode == 5 || this.hookDepth >= 11500)
				{
					this.castState = 3;
				}
				else
				{
					this.hookDepth += 200;
				}
				break;
			case 3:
			case 4:
				if (!this.dozing && this.postWakeTimer == 0 && this.keyCode == 5)
				{
					// Holding key 5 reels slowly and enables hooking; releasing it returns to fast
					// reeling.
					this.hookDepth -= 50;
					this.castState = 4;
				}
				else
				{
					this.hookDepth -= 200;
					this.castState = 3;
				}
				// Back at rest without a fish: clamp, start the cooldown and show the empty-line
				// sprite.
				if (this.hookDepth <= 4500)
				{
					this.hookDepth = 4500;
					this.castState = 0;
					this.waitTimer = 5;
					this.bobberUp = false;
				}
				break;
			// Fight: each update with key 5 lifts the fish 3 px and refills castHoldTimer. Enough
			// updates without it let the timer fall below 0, dropping to state 3, which
			// updateFishes treats as the fish escaping.
			case 5:
				if (!this.dozing && this.postWakeTimer == 0 && this.keyCode == 5)
				{
					this.castHoldTimer = 5;
					this.hookDepth -= 300;
				}
				--this.castHoldTimer;
				if (this.castHoldTimer < 0)
				{
					this.castHoldTimer = 5;
					this.castState = 3;
				}
				// Landing: the line comes to rest with the fish, and updateFishes sees castState 0
				// in the same update and scores it.
				if (this.hookDepth <= 4500)
				{
					this.hookDepth = 4500;
					this.castState = 0;
					this.waitTimer = 5;
					this.bobberUp = true;
				}
				break;
		}
	}

	/**
	 * Returns the first slot with state 0, or -1 when all 15 are in use.
	 */
	private int findFreeFishSlot()
	{
		for (int i = 0; i < 15; ++i)
		{
			if (this.slotStates[i] == 0)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Starts a slot swimming in from off screen with a random facing of 0 or 1 (abs of nextInt %
	 * 2): x 140 for facing 0, which swims left, or -20 for facing 1. y is set straight to the
	 * target depth, so the fish does not drift vertically until something moves it.
	 */
	private void spawnFish(int slot, int type)
	{
		this.slotStates[slot] = 2;
		this.slotTypes[slot] = type;
		// Timer 4 is the hook-hold count used in state 3.
		this.slotTimers[slot] = 4;
		int facing = Math.abs(this.random.nextInt() % 2);
		this.slotFacing[slot] = facing;
		this.slotX[slot] = (facing & 1) > 0 ? -20 : 140;
		if (this.fishDepths[type] < 0)
		{
			// abs(nextInt % 45) is 0 to 44, giving depths 65 to 109.
			this.slotTargetY[slot] = 65 + Math.abs(this.random.nextInt() % 45);
		}
		else
		{
			this.slotTargetY[slot] = this.fishDepths[type];
		}
		this.slotY[slot] = this.slotTargetY[slot];
	}

	/**
	 * Fills slots from type 4 down: slot 0 type 4, slot 1 type 3, slots 2-3 type 2, slot 4 type 1,
	 * slots 5-7 type 0, and empties slots 8 to 14. Each start x is replaced by a random -15 to 134
	 * so the round opens with fish on screen.
	 */
	private void initFishes()
	{
		int slot = 0;
		for (int type = 4; type >= 0; --type)
		{
			for (int count = 0; count < this.fishCounts[type]; ++count)
			{
				this.spawnFish(slot, type);
				this.slotX[slot] = Math.abs(this.random.nextInt() % 150) - 15;
				++slot;
			}
			this.caughtCounts[type] = 0;
		}
		for (; slot < 15; ++slot)
		{
			this.slotStates[slot] = 0;
		}
	}

	/**
	 * Returns the sprite index for a slot's current frame, or fallback for an unknown type. Adding
	 * the slot number to frameCount keeps neighbouring fish out of step; state 7, the results
	 * table, keeps frame 0.
	 */
	private int pickFishSprite(int slot, int type, int fallback)
	{
		int spr = fallback;
		int idx = 0;
		switch (type)
		{
			case 0:
			{
				if (this.slotStates[slot] != 7)
				{
					idx = this.frameCount + slot & 1;
				}
				if (this.slotStates[slot] == 5)
				{
					spr = this.type0Caught[idx];
				}
				else if (this.slotFacing[slot] == 0)
				{
					spr = this.type0Left[idx];
				}
				else
				{
					spr = this.type0Right[idx];
				}
				break;
			}
			case 1:
			{
				if (this.slotStates[slot] == 5)
				{
					idx = this.frameCount + slot & 1;
					spr = this.type1Caught[idx];
				}
				else
				{
					if (this.slotStates[slot] != 7)
					{
						idx = this.frameCount + slot & 3;
					}
					if (this.slotFacing[slot] == 0)
					{
						spr = this.type1Left[idx];
					}
					else
					{
						spr = this.type1Right[idx];
					}
				}
				break;
			}
			case 2:
			{
				if (this.slotStates[slot] != 7)
				{
					idx = this.frameCount + slot & 1;
				}
				if (this.slotStates[slot] == 5)
				{
					spr = this.type2Caught[idx];
				}
				else if (this.slotFacing[slot] == 0)
				{
					spr = this.type2Left[idx];
				}
				else
				{
					spr = this.type2Right[idx];
				}
				break;
			}
			case 3:
			{
				if (this.slotStates[slot] == 5)
				{
					idx = this.frameCount + slot & 1;
					spr = this.type3Caught[idx];
				}
				else
				{
					if (this.slotStates[slot] != 7)
					{
						idx = this.frameCount + slot & 3;
					}
					if (this.slotFacing[slot] == 0)
					{
						spr = this.type3Left[idx];
					}
					else
					{
						spr = this.type3Right[idx];
					}
				}
				break;
			}
			case 4:
			{
				if (this.slotStates[slot] != 7)
				{
					idx = this.frameCount + slot & 1;
				}
				if (this.slotStates[slot] == 5)
				{
					spr = this.type4Caught[idx];
				}
				else
				{
					spr = this.type4Normal[idx];
				}
				break;
			}
		}
		return spr;
	}

	/**
	 * Hooked fish (state 5) are drawn in a first pass and every other fish over them in a second.
	 * halve(v) << 1 drops the lowest bit toward zero, so x 37 draws at 36 and -5 at -4.
	 */
	private void drawFishes(Graphics g)
	{
		int spr = -1;
		for (int i = 0; i < 15; ++i)
		{
			if (this.slotStates[i] == 0)
			{
				continue;
			}
			final int type = this.slotTypes[i];
			spr = this.pickFishSprite(i, type, -1);
			if (spr >= 0 && this.slotStates[i] == 5)
			{
				g.drawImage(this.sprites[spr], halve(this.slotX[i] - this.fishHookX[type] / 2 + 9) * 2 - 1, halve(this.slotY[i] - 4 << 1), 20);
			}
		}
		try
		{
			for (int i = 0; i < 15; ++i)
			{
				if (this.slotStates[i] == 0)
				{
					continue;
				}
				final int type = this.slotTypes[i];
				spr = this.pickFishSprite(i, type, -1);
				if (spr < 0 || this.slotStates[i] == 5)
				{
					continue;
				}
				// Landing fish are centred on their position.
				if (this.slotStates[i] == 6)
				{
					g.drawImage(this.sprites[spr], halve(this.slotX[i] - this.fishWidths[type] / 2) << 1, halve(this.slotY[i] - this.fishHeights[type] / 2) << 1, 20);
					continue;
				}
				// The sprite starts 3 px left of x for facing 0 and ends 3 px right of x for
				// facing 1.
				if (this.slotFacing[i] == 0)
				{
					g.drawImage(this.sprites[spr], halve(this.slotX[i] - 3) * 2, halve(this.slotY[i] - this.fishHeights[type] / 2) << 1, 20);
					continue;
				}
				g.drawImage(this.sprites[spr], halve(this.slotX[i] + 3 - this.fishWidths[type]) << 1, halve(this.slotY[i] - this.fishHeights[type] / 2) << 1, 20);
			}
		}
		catch (Exception e)
		{
			System.out.println(spr);
			e.printStackTrace();
		}
	}

	/**
	 * Example: a type 0 fish facing 1 at x 55, y 80, with hookDepth 8000 gives left 55 and top 70;
	 * since 55 < 70 < 75 and 70 < 80 < 90, it is a hit.
	 */
	private boolean isHookHit(int slot)
	{
		// A hit needs key 5 held (state 4). The hook point is x 70 at depth hookDepth/100, and it
		// must lie strictly inside the fish's body box.
		if (this.castState == 4)
		{
			int length = this.fishLengths[this.slotTypes[slot]];
			int bodyH = this.fishBodyHeights[this.slotTypes[slot]];
			int top = this.slotY[slot] - bodyH / 2;
			int left;
			if (this.slotFacing[slot] == 0)
			{
				left = this.slotX[slot] - length;
			}
			else
			{
				left = this.slotX[slot];
			}
			if (left < 70 && 70 < left + length && top < this.hookDepth / 100 && this.hookDepth / 100 < top + bodyH)
			{
				return true;
			}
		}
		return false;
	}

	// Slot states: 1 waiting, 2 swimming, 3 at the hook, 4 pulled in, 5 hooked, 6 landing in the boat
	private void updateFishes()
	{
		for (int i = 0; i < 15; ++i)
		{
			switch (this.slotStates[i])
			{
				// Waiting after a landing: counts down the hold time, then swims again with hook
				// count 4. Types with hold 0 swim on the next update.
				case 1:
				{
					if (this.slotTimers[i] > 0)
					{
						--this.slotTimers[i];
					}
					else
					{
						this.slotStates[i] = 2;
						this.slotTimers[i] = 4;
					}
					break;
				}
				case 2:
				{
					// Checked before moving, so a fish touching the hook stops there.
					if (this.isHookHit(i))
					{
						this.slotStates[i] = 3;
						break;
					}
					// Closes 1 px per update on the target depth; this only matters after a
					// pull-in moved the fish off it.
					int diffY = this.slotTargetY[i] - this.slotY[i];
					if (diffY < 0)
					{
						--this.slotY[i];
					}
					else if (diffY > 0)
					{
						++this.slotY[i];
					}
					this.slotX[i] += (this.slotFacing[i] == 0) ? (-this.fishSpeeds[this.slotTypes[i]]) : this.fishSpeeds[this.slotTypes[i]];
					// Past either end of its range the fish turns and jumps straight to a new
					// depth.
					if (this.slotX[i] < 60 - this.fishRanges[this.slotTypes[i]])
					{
						this.slotFacing[i] = 1;
						if (this.fishDepths[this.slotTypes[i]] < 0)
						{
							this.slotTargetY[i] = 65 + Math.abs(this.random.nextInt() % 45);
						}
						else
						{
							this.slotTargetY[i] = this.fishDepths[this.slotTypes[i]];
						}
						this.slotY[i] = this.slotTargetY[i];
					}
					if (this.slotX[i] > 60 + this.fishRanges[this.slotTypes[i]])
					{
						this.slotFacing[i] = 0;
						if (this.fishDepths[this.slotTypes[i]] < 0)
						{
							this.slotTargetY[i] = 65 + Math.abs(this.random.nextInt() % 45);
						}
						else
						{
							this.slotTargetY[i] = this.fishDepths[this.slotTypes[i]];
						}
						this.slotY[i] = this.slotTargetY[i];
					}
					break;
				}
				case 3:
				{
					// The hook must stay inside the fish for five updates in a row (timer 4 down
					// to -1); losing contact resets the count.
					if (this.isHookHit(i))
					{
						--this.slotTimers[i];
						if (this.slotTimers[i] < 0)
						{
							this.slotStates[i] = 4;
							this.slotTimers[i] = 3;
						}
					}
					else
					{
						this.slotStates[i] = 2;
						this.slotTimers[i] = 4;
					}
					break;
				}
				case 4:
				{
					// Pulls the fish to (63, hook y) over three updates: each step keeps a third
					// of the remaining offset times the steps left. From x 90 that gives 63 + 9*2
					// = 81, then 63 + 6*1 = 69, then 63 + 2*0 = 63.
					--this.slotTimers[i];
					if (this.slotTimers[i] >= 0)
					{
						int dx = (this.slotX[i] - 63) / 3;
						int dy = (this.slotY[i] - this.hookDepth / 100) / 3;
						this.slotX[i] = 63 + dx * this.slotTimers[i];
						this.slotY[i] = this.hookDepth / 100 + dy * this.slotTimers[i];
						break;
					}
					// Still reeling (state 3 or 4) when the pull ends: the fish is hooked and the
					// line enters the fight state; otherwise it swims off.
					if (this.castState == 3 || this.castState == 4)
					{
						this.slotStates[i] = 5;
						this.slotTimers[i] = 4;
						this.caughtFishIndex = i;
						this.castState = 5;
						break;
					}
					this.slotStates[i] = 2;
					this.slotTimers[i] = 4;
					break;
				}
				case 5:
				{
					// While hooked, the fish is pinned to the hook point. The hook is at x 63 and
					// its depth is hookDepth/100.
					if (this.castState == 5)
					{
						this.slotX[i] = 63;
						this.slotY[i] = this.hookDepth / 100;
					}
					else if (this.castState == 0)
					{
						// Line came to rest: score and count the fish, then launch it toward the
						// boat with an upward speed of 750 hundredths per update.
						this.score += this.fishPoints[this.slotTypes[i]];
						this.lastBonusValue = this.fishPoints[this.slotTypes[i]];
						++this.caughtCounts[this.slotTypes[i]];
						this.slotStates[i] = 6;
						this.slotFacing[i] = 0;
						this.slotTimers[i] = -750;
						this.fallPos = this.slotY[i] * 100;
						this.showBonusPopup();
					}
					else
					{
						// castState is neither 5 nor 0 here, meaning the fight timed out, so the
						// fish goes back to swimming.
						if (this.slotFacing[i] == 1)
						{
							this.slotX[i] += this.fishLengths[this.slotTypes[i]];
						}
						this.slotStates[i] = 2;
						this.slotTimers[i] = 4;
					}
					break;
				}
				case 6:
				{
					// Landing arc: 3 px left per update while the speed grows by 120 up to 700.
					// From y 45, fallPos runs 4500, 3750, 3120, 2610, 2220, 1950, 1800, 1770, then
					// back down until y passes 46 and the slot respawns in state 1.
					--this.slotX[i];
					--this.slotX[i];
					--this.slotX[i];
					this.fallPos += this.slotTimers[i];
					this.slotY[i] = this.fallPos / 100;
					this.slotTimers[i] += 120;
					if (this.slotTimers[i] > 700)
					{
						this.slotTimers[i] = 700;
					}
					if (this.slotY[i] > 46)
					{
						this.spawnFish(i, this.slotTypes[i]);
						this.slotTimers[i] = this.fishHoldTimes[this.slotTypes[i]];
						this.slotStates[i] = 1;
					}
					break;
				}
			}
		}
	}

	/**
	 * Places the player and clears the sleep state for a new round; dozing cannot start for 200
	 * updates.
	 */
	private void resetPlayer()
	{
		this.playerPose = 0;
		this.dozeCooldown = 200;
		this.animFrame = 0;
		this.playerX = 1;
		this.playerY = 44;
		this.postWakeTimer = 0;
	}

	/**
	 * The line runs down x 71 from y 41 while fighting, or y 23 otherwise, to the hook at
	 * hookDepth / 100, with rod sprite 52 or 51 to match. While awake with the line at rest,
	 * sprite 40 or 39 shows by bobberUp; otherwise the pose decides.
	 */
	private void drawFishingRod(Graphics g)
	{
		g.setColor(16777215);
		if (this.castState == 5)
		{
			g.drawLine(halve(143), halve(82), halve(143), halve((this.hookDepth / 100) * 2));
			g.drawImage(this.sprites[52], halve((this.playerX + 10 + 40) * 2 + 1), halve((this.playerY - 40 + 25) * 2), 20);
		}
		else
		{
			g.drawLine(halve(143), halve(46), halve(143), halve((this.hookDepth / 100) * 2));
			g.drawImage(this.sprites[51], halve((this.playerX + 10 + 40) * 2 + 1), halve((this.playerY - 40 + 18) * 2), 20);
		}
		g.drawImage(this.sprites[36], halve(240 - this.sprites[36].getWidth()), halve((this.playerY - 26) * 2), 20);
		if (!this.dozing && this.castState == 0)
		{
			if (this.bobberUp)
			{
				g.drawImage(this.sprites[40], halve((this.playerX + 10) * 2), halve((this.playerY - 44) * 2), 20);
			}
			else
			{
				g.drawImage(this.sprites[39], halve((this.playerX + 10) * 2), halve((this.playerY - 40) * 2), 20);
			}
		}
		else
		{
			switch (this.playerPose)
			{
				case 1:
				{
					// Pulling pose cycles sprites 1, 2, 3, one per update.
					switch (this.animFrame % 3)
					{
						case 0:
						{
							g.drawImage(this.sprites[1], halve((this.playerX + 10) * 2), halve((this.playerY - 40) * 2), 20);
							break;
						}
						case 1:
						{
							g.drawImage(this.sprites[2], halve((this.playerX + 10) * 2), halve((this.playerY - 40) * 2), 20);
							break;
						}
						case 2:
						{
							g.drawImage(this.sprites[3], halve((this.playerX + 10) * 2), halve((this.playerY - 40) * 2), 20);
							break;
						}
					}
					break;
				}
				case 0:
				{
					g.drawImage(this.sprites[37], halve((this.playerX + 10) * 2), halve((this.playerY - 40) * 2), 20);
					break;
				}
				case 2:
				{
					if (this.dozing)
					{
						// Asleep: four frames, each held two updates, using sprites 5, 6, 7, 6.
						switch (this.animFrame >> 1 & 3)
						{
							case 0:
							{
								g.drawImage(this.sprites[5], halve((this.playerX + 10 + 41) * 2), halve((this.playerY - 40 + 13) * 2), 20);
								break;
							}
							case 1:
							{
								g.drawImage(this.sprites[6], halve((this.playerX + 10 + 41) * 2), halve((this.playerY - 40 + 10) * 2), 20);
								break;
							}
							case 2:
							{
								g.drawImage(this.sprites[7], halve((this.playerX + 10 + 41) * 2), halve((this.playerY - 40 + 6) * 2 + 1), 20);
								break;
							}
							case 3:
							{
								g.drawImage(this.sprites[6], halve((this.playerX + 10 + 41) * 2), halve((this.playerY - 40 + 10) * 2), 20);
								break;
							}
						}
					}
					else
					{
						g.drawImage(this.sprites[50], halve((this.playerX + 10 + 31) * 2), halve((this.playerY - 40 + 5) * 2), 20);
					}
					g.drawImage(this.sprites[38], halve((this.playerX + 10) * 2), halve((this.playerY - 40) * 2), 20);
					break;
				}
			}
		}
	}

	/**
	 * Runs before updateCastMeter in a round update, so a wake or a new doze takes effect on the
	 * line in the same update.
	 */
	private void updatePlayer()
	{
		if (!this.dozing)
		{
			if (this.castState == 5 || this.castState == 4)
			{
				this.playerPose = 1;
			}
			else
			{
				this.playerPose = 0;
			}
			// Dozing can only start while time is above 150, after the cooldown, with the line in
			// the water and no fish on it; each such update has a 10 in 1000 chance.
			if (this.timeLeft > 150)
			{
				if (this.dozeCooldown > 0)
				{
					--this.dozeCooldown;
				}
				else if (this.castState != 5 && this.castState != 0 && Math.abs(this.random.nextInt() % 1000) < 10)
				{
					this.dozing = true;
					this.wakeCounterMax = this.wakeCounter = 4 + Math.abs(this.random.nextInt() % 4);
					this.ticksWithoutKey = 0;
					this.postWakeTimer = 0;
				}
			}
		}
		else
		{
			this.playerPose = 2;
			// Waking takes wakeCounterMax + 1 updates with key 5, with gaps of at most two
			// updates; a held key counts on every update. With a maximum of 4 that is five
			// updates.
			if (this.keyCode == 5)
			{
				--this.wakeCounter;
				if (this.wakeCounter < 0)
				{
					this.dozing = false;
					this.dozeCooldown = 240;
					this.postWakeTimer = 10;
				}
				this.ticksWithoutKey = 0;
			}
			else if (++this.ticksWithoutKey >= 3)
			{
				this.ticksWithoutKey = 0;
				this.wakeCounter = this.wakeCounterMax;
			}
		}
		++this.animFrame;
		if (this.postWakeTimer != 0)
		{
			--this.postWakeTimer;
		}
	}

	/**
	 * Starts the item off screen on a random side at the given height, moving 1 px per update
	 * toward the other side.
	 */
	private void resetFloatingItem(int yPos)
	{
		this.floatingState = 1;
		this.floatingStep = 0;
		if (Math.abs(this.random.nextInt() % 2) > 0)
		{
			this.floatingDir = 1;
			this.floatingX = -20;
		}
		else
		{
			this.floatingDir = -1;
			this.floatingX = 140;
		}
		this.floatingY = yPos;
	}

	/**
	 * The bonus text rises 15 px as floatingStep counts down from 15.
	 */
	private void drawFloatingItem(Graphics g)
	{
		switch (this.floatingState)
		{
			case 1:
			case 2:
				g.drawImage(this.sprites[54], halve(this.floatingX * 2 + 6), halve((this.floatingY - 7) * 2), 20);
				break;
			case 3:
				g.setColor(16711680);
				g.drawString("+20", halve(this.floatingX * 2), halve((this.floatingY - 15 + this.floatingStep) * 2), 20);
				break;
		}
	}

	/**
	 * While items remain, one appears after floatingDelay: 200 at round start, 100 after each
	 * pass. An item that drifts off is not counted and comes back; only a catch uses up one of the
	 * three.
	 */
	private void updateFloatingItem()
	{
		switch (this.floatingState)
		{
			case 0:
				if (this.floatingCount > 0)
				{
					if (this.floatingDelay > 0)
					{
						--this.floatingDelay;
					}
					else
					{
						this.resetFloatingItem(80);
					}
				}
				break;
			case 1:
				// The drifting item is caught when it is within 10 px of the hook point (63,
				// hookDepth/100). It is then pulled in over 3 ticks like a fish.
				if (this.floatingX - 10 < 63 && this.floatingX + 10 > 63 && this.floatingY - 10 < this.hookDepth / 100 && this.floatingY + 10 > this.hookDepth / 100)
				{
					this.floatingState = 2;
					this.floatingStep = 3;
					break;
				}
				this.floatingX += this.floatingDir;
				this.floatingY += this.floatingWobble[this.floatingStep++ & 0xF];
				if (this.floatingDir > 0)
				{
					if (this.floatingX > 130)
					{
						this.floatingState = 0;
						this.floatingDelay = 100;
					}
				}
				else if (this.floatingX < -10)
				{
					this.floatingState = 0;
					this.floatingDelay = 100;
				}
				break;
			// Pulled to the hook over three updates with the same formula as a fish, then adds 200
			// to timeLeft, shown as +20.
			case 2:
				--this.floatingStep;
				if (this.floatingStep >= 0)
				{
					int dx = (this.floatingX - 63) / 3;
					int dy = (this.floatingY - this.hookDepth / 100) / 3;
					this.floatingX = 63 + dx * this.floatingStep;
					this.floatingY = this.hookDepth / 100 + dy * this.floatingStep;
				}
				else
				{
					this.floatingState = 3;
					this.floatingStep = 15;
					this.timeLeft += 200;
				}
				break;
			// After the bonus text, one item is used up and the next waits 100 updates.
			case 3:
				--this.floatingStep;
				if (this.floatingStep < 0)
				{
					--this.floatingCount;
					this.floatingState = 0;
					this.floatingDelay = 100;
				}
				break;
		}
	}

	/**
	 * Enters the opening story at page 0 with no text shown; in it the left soft key skips to the
	 * round and the right opens the quit dialog.
	 */
	private void startStory()
	{
		this.setSoftKeyLabels(this.leftKeyCode, "\u8df3\u8fc7", this.rightKeyCode, "\u9000\u51fa");
		this.cachedScene = -1;
		this.screenState = 5;
		this.cursorVisible = false;
		this.lineIndex = 0;
		this.textOffset = 0;
		this.storyPage = 0;
		this.storyDone = false;
		this.lineDone = false;
		for (int i = 0; i < 4; ++i)
		{
			this.charsShown[i] = 0;
		}
	}

	/**
	 * Typewriter step: each update reveals one more character; a finished line moves to the next,
	 * and finishing the last line of the page sets lineDone. Clearing keyCode at the end makes
	 * each press act once even while held.
	 */
	private void advanceStoryText()
	{
		if (!this.lineDone)
		{
			this.charsShown[this.lineIndex]++;
			if (this.storyLines[this.textOffset + this.lineIndex].length() <= this.charsShown[this.lineIndex] && ++this.lineIndex >= this.linesPerPage[this.storyPage])
			{
				this.lineIndex = this.linesPerPage[this.storyPage];
				this.lineDone = true;
			}
		}
		else
		{
			this.cursorVisible = !this.cursorVisible;
		}

		if (this.keyCode == this.rightKeyCode)
		{
			this.setSoftKeyLabels(this.leftKeyCode, "\u9009\u62e9", -1, "");
			this.quitDialogOpen = true;
		}
		else if (this.keyCode == this.leftKeyCode)
		{
			this.startRound();
		}
		// Any key turns a finished page or, on an unfinished one, shows the rest of the page at
		// once. After page 5 the round starts.
		if (this.keyCode != 0)
		{
			if (this.lineDone)
			{
				if (this.storyPage >= 5 && this.lineDone)
				{
					this.startRound();
					this.textOffset = 0;
					this.storyPage = 0;
					this.keyCode = 0;
					return;
				}
				this.textOffset += this.linesPerPage[this.storyPage];
				++this.storyPage;
				for (int i = 0; i < 4; ++i)
				{
					this.charsShown[i] = 0;
				}
				this.lineDone = false;
				this.cursorVisible = false;
				this.lineIndex = 0;
			}
			else if (!this.lineDone)
			{
				for (int i = this.lineIndex; i < this.linesPerPage[this.storyPage]; ++i)
				{
					this.charsShown[i] = this.storyLines[this.textOffset + this.lineIndex].length();
					++this.lineIndex;
				}
				this.lineDone = true;
			}
		}
		this.keyCode = 0;
	}

	/**
	 * Enters the second story, shown when a round ends with 250 or more, with the same typewriter
	 * state as startStory.
	 */
	private void startSecondStory()
	{
		this.setSoftKeyLabels(this.leftKeyCode, "\u8df3\u8fc7", this.rightKeyCode, "\u9000\u51fa");
		this.cachedScene = -1;
		this.screenState = 6;
		this.lineIndex = 0;
		this.textOffset = 0;
		this.storyPage = 0;
		this.storyDone = false;
		this.cursorVisible = false;
		this.lineDone = false;
		for (int i = 0; i < 4; ++i)
		{
			this.charsShown[i] = 0;
		}
	}

	/**
	 * Same typewriter as advanceStoryText over the B arrays. After page 3 is complete a key sets
	 * storyDone, and the key after that opens the results; the left soft key goes there directly.
	 */
	private void advanceSecondStoryText()
	{
		if (!this.lineDone)
		{
			this.charsShown[this.lineIndex]++;
			if (this.storyLinesB[this.textOffset + this.lineIndex].length() <= this.charsShown[this.lineIndex] && ++this.lineIndex >= this.linesPerPageB[this.storyPage])
			{
				this.lineIndex = this.linesPerPageB[this.storyPage];
				this.lineDone = true;
			}
		}
		else
		{
			this.cursorVisible = !this.cursorVisible;
		}
		if (this.keyCode == this.rightKeyCode)
		{
			this.setSoftKeyLabels(this.leftKeyCode, "\u9009\u62e9", -1, "");
			this.quitDialogOpen = true;
		}
		else if (this.keyCode == this.leftKeyCode)
		{
			this.beginResultPhase();
		}
		if (this.keyCode != 0)
		{
			if (this.storyDone)
			{
				this.beginResultPhase();
			}
			else if (this.lineDone)
			{
				if (this.storyPage >= 3 && this.lineDone)
				{
					this.storyDone = true;
					this.keyCode = 0;
					return;
				}
				this.textOffset += this.linesPerPageB[this.storyPage];
				++this.storyPage;
				for (int i = 0; i < 4; ++i)
				{
					this.charsShown[i] = 0;
				}
				this.cursorVisible = false;
				this.lineDone = false;
				this.lineIndex = 0;
			}
			else if (!this.lineDone)
			{
				for (int i = this.lineIndex; i < this.linesPerPageB[this.storyPage]; ++i)
				{
					this.charsShown[i] = this.storyLinesB[this.textOffset + this.lineIndex].length();
					++this.lineIndex;
				}
				this.lineDone = true;
				this.cursorVisible = !this.cursorVisible;
			}
		}
		this.keyCode = 0;
	}

	/**
	 * Spaces the five tiles 32 px apart starting at x 0.
	 */
	private void initWaveOffsets()
	{
		for (int i = 0; i < 5; ++i)
		{
			this.waveOffsets[i] = i * 32;
		}
	}

	/**
	 * Coordinates pass through halve at double scale, so tiles draw at x equal to their offset and
	 * y 46.
	 */
	private void drawWaves(Graphics g)
	{
		for (int i = 0; i < 5; ++i)
		{
			g.drawImage(this.sprites[49], halve(this.waveOffsets[i] * 2), halve(92), 20);
		}
	}

	/**
	 * Moves each tile 1 px left and wraps one that passes -31 by 160, the span of five tiles, so
	 * -32 becomes 128.
	 */
	private void scrollWaves()
	{
		for (int i = 0; i < 5; ++i)
		{
			--this.waveOffsets[i];
			if (this.waveOffsets[i] < -31)
			{
				this.waveOffsets[i] += 160;
			}
		}
	}

	/**
	 * Saves the record on a tie too, but drawResults only marks a strictly higher score as new.
	 */
	private void updateHighScore()
	{
		this.prevHighScore = this.highScore;
		if (this.highScore <= this.score)
		{
			this.highScore = this.score;
			saveScore(this.score);
		}
	}

	/**
	 * Pads the number to four characters so the text keeps its width; 609 gives 60, drawn as two
	 * spaces then 60. Below 10 the text turns red.
	 */
	private void drawTimeLeft(Graphics g)
	{
		int seconds = this.timeLeft / 10;
		String numStr;
		if (seconds < 10)
		{
			numStr = new StringBuffer().append("   ").append(seconds).toString();
		}
		else if (seconds < 100)
		{
			numStr = new StringBuffer().append("  ").append(seconds).toString();
		}
		else
		{
			numStr = new StringBuffer().append(" ").append(seconds).toString();
		}
		if (seconds < 10)
		{
			drawOutlinedText(new StringBuffer().append("\u65f6\u95f4\uff1a").append(numStr).toString(), halve(130), 2, 16711680, g);
		}
		else
		{
			drawOutlinedText(new StringBuffer().append("\u65f6\u95f4\uff1a").append(numStr).toString(), halve(130), 2, 16777215, g);
		}
	}

	private void hideBonusPopup()
	{
		this.bonusPopupTimer = 0;
	}

	/**
	 * Shown for 15 updates; drawBonusPopup moves it up from y 22 to y 15 as the timer falls.
	 */
	private void showBonusPopup()
	{
		this.bonusPopupTimer = 15;
	}

	private void drawBonusPopup(Graphics g)
	{
		if (this.bonusPopupTimer > 0)
		{
			g.setColor(16711680);
			g.drawString(new StringBuffer().append("+").append(this.lastBonusValue).toString(), halve(130), halve(30 + this.bonusPopupTimer), 20);
		}
	}

	private void tickBonusPopup()
	{
		if (this.bonusPopupTimer > 0)
		{
			--this.bonusPopupTimer;
		}
	}

	/**
	 * Starts track 0 with 3000 loops when sound is on, otherwise stops sound, and hides both
	 * icons. Leaving a round adds the resume entry, and paused is set so the next round entered
	 * from the menu opens with the instructions.
	 */
	private void returnToMenu()
	{
		if (this.soundOn)
		{
			this.setSoundState(0, 3000);
			this.setSoftKeyLabels(-1, "", -1, "");
		}
		else if (!this.soundOn)
		{
			this.setSoundState(-1, 0);
			this.setSoftKeyLabels(-1, "", -1, "");
		}
		if (this.screenState == 3 && !this.menuItems[0].equals("\u7ee7\u7eed\u6e38\u620f"))
		{
			this.addContinueOption();
		}
		else
		{
			this.recordCheckState = 1;
		}
		this.screenState = 2;
		this.paused = true;
	}

	/**
	 * Instruction panel 120 x 112 at (4, 4) with a double white border; each line is centred with
	 * stringWidth.
	 */
	private void drawInstructions(Graphics g)
	{
		g.setColor(0, 36, 255);
		g.fillRect(4, 4, 120, 112);
		g.setColor(255, 255, 255);
		g.drawRect(4, 4, 120, 112);
		g.drawRect(6, 6, 116, 108);
		this.drawOutlinedText("\u5728\u89c4\u5b9a\u65f6\u95f4\u5185", (this.canvasWidth - this.font.stringWidth("\u5728\u89c4\u5b9a\u65f6\u95f4\u5185")) / 2, halve(20), 16777215, g);
		this.drawOutlinedText("\u5c3d\u53ef\u80fd\u9493\u66f4\u591a\u9c7c\uff01", (this.canvasWidth - this.font.stringWidth("\u5c3d\u53ef\u80fd\u9493\u66f4\u591a\u9c7c\uff01")) / 2, halve(20 + this.font.getHeight() + 3), 16777215, g);
		this.drawOutlinedText("\u6309\u6570\u5b57\u952e 5", (this.canvasWidth - this.font.stringWidth("\u6309\u6570\u5b57\u952e 5")) / 2, halve(20 + (this.font.getHeight() + 3) * 2), 13172510, g);
		this.drawOutlinedText("\u6295\u653e\u8bf1\u9975", (this.canvasWidth - this.font.stringWidth("\u6295\u653e\u8bf1\u9975")) / 2, halve(20 + (this.font.getHeight() + 3) * 3), 16777215, g);
		this.drawOutlinedText("\u62c9\u8d77\u9493\u6746", (this.canvasWidth - this.font.stringWidth("\u62c9\u8d77\u9493\u6746")) / 2, halve(20 + (this.font.getHeight() + 3) * 4), 16777215, g);
		this.drawOutlinedText("\u957f\u6309\u53ef\u62c9\u8d77\u76ee\u6807", (this.canvasWidth - this.font.stringWidth("\u957f\u6309\u53ef\u62c9\u8d77\u76ee\u6807")) / 2, halve(20 + (this.font.getHeight() + 3) * 5), 16777215, g);
		this.drawOutlinedText("\u6216\u8005\u5435\u9192\u9ad8\u98de", (this.canvasWidth - this.font.stringWidth("\u6216\u8005\u5435\u9192\u9ad8\u98de")) / 2, halve(20 + (this.font.getHeight() + 3) * 6), 16777215, g);
	}

	/**
	 * Any key dismisses the instructions and starts play, showing the round's icons; the key is
	 * consumed so it does not also cast.
	 */
	private void handlePause()
	{
		if (this.keyCode != 0)
		{
			this.paused = false;
			this.setSoftKeyLabels(this.leftKeyCode, "\u6682\u505c", this.rightKeyCode, "\u9000\u51fa");
		}
		this.keyCode = 0;
	}

	/**
	 * Resets everything for a fresh round: 609 updates on the clock, a 10-update start banner,
	 * full fish slots and three bonus items after 200 updates. soundState is set to 1 without
	 * playing; updateByState later resets it to -2 once, so its next setSoundState(1, 3000) starts
	 * the track.
	 */
	private void startRound()
	{
		if (this.paused)
		{
			this.setSoftKeyLabels(-1, "", -1, "");
		}
		else
		{
			this.setSoftKeyLabels(this.leftKeyCode, "\u6682\u505c", this.rightKeyCode, "\u9000\u51fa");
		}
		this.screenState = 3;
		this.waitingAnyKey = false;
		this.timeLeft = 609;
		this.score = 0;
		this.roundTimer = 10;
		this.dozing = false;
		this.soundReset = false;
		this.soundState = 1;
		this.resetCastState();
		this.initFishes();
		this.resetPlayer();
		this.hideBonusPopup();
		this.floatingCount = 3;
		this.floatingDelay = 200;
		this.floatingState = 0;
		this.initWaveOffsets();
	}

	/**
	 * Drawing order sets the layering: rod and line, meter, bonus item, fish, popup, then sprite
	 * 53 at the player, the waves and the three alternating sprites over everything. The middle
	 * sprite is out of phase with the outer two, switching every four frames.
	 */
	private void drawGameplay(Graphics g)
	{
		this.drawTimeLeft(g);
		this.drawFishingRod(g);
		this.drawCastIndicator(g);
		this.drawFloatingItem(g);
		this.drawFishes(g);
		this.drawBonusPopup(g);
		g.drawImage(this.sprites[53], halve(this.playerX * 2 + 20), halve(this.playerY * 2), 20);
		this.drawWaves(g);
		int anchorX = halve(4);
		int anchorY = halve(196);
		g.drawImage(this.sprites[41 + ((this.frameCount >> 2) + 1 & 1)], anchorX, anchorY, 20);
		g.drawImage(this.sprites[41 + (this.frameCount >> 2 & 1)], halve(48), anchorY, 20);
		g.drawImage(this.sprites[41 + ((this.frameCount >> 2) + 1 & 1)], halve(216), anchorY, 20);
		// Banners: the pause text while waiting for a key, else during roundTimer the start text
		// while time remains and the end text once it is 0.
		if (this.waitingAnyKey)
		{
			this.drawOutlinedText("\u6309\u4efb\u610f\u952e\u8fd4\u56de", (this.canvasWidth - this.font.stringWidth("\u6309\u4efb\u610f\u952e\u8fd4\u56de")) / 2, halve(130), 16776960, g);
		}
		else if (this.roundTimer > 0)
		{
			if (this.timeLeft > 0)
			{
				this.drawOutlinedText("\u5f00\u59cb\uff01", (this.canvasWidth - this.font.stringWidth("\u5f00\u59cb\uff01")) / 2, halve(130), 16776960, g);
			}
			else
			{
				this.drawOutlinedText("\u7ed3\u675f\uff01", (this.canvasWidth - this.font.stringWidth("\u7ed3\u675f\uff01")) / 2, halve(130), 16776960, g);
			}
		}
	}

	/**
	 * hideNotify calls this during a round: it stops sound and freezes the round until a key. On
	 * the title screen it moves to the menu instead, and it does nothing while the quit dialog is
	 * open.
	 */
	public void pauseGame()
	{
		if (!this.quitDialogOpen)
		{
			this.setSoundState(-1, 0);
			this.waitingAnyKey = true;
			if (this.screenState == 3)
			{
				this.setSoftKeyLabels(-1, "", -1, "");
			}
			if (this.screenState == 2)
			{
				this.screenState = 20;
				this.setSoftKeyLabels(this.leftKeyCode, "\u9009\u62e9", -1, "");
				this.repaint();
			}
		}
	}

	/**
	 * One round update. The right soft key pauses and the left opens the quit dialog. Key 5 is not
	 * cleared here, so while held it stays visible to updatePlayer and updateCastMeter on every
	 * update.
	 */
	private void updateGame()
	{
		if (this.waitingAnyKey)
		{
			this.setSoundState(-1, 0);
			if (this.keyCode != 0)
			{
				this.waitingAnyKey = false;
				this.setSoftKeyLabels(this.leftKeyCode, "\u6682\u505c", this.rightKeyCode, "\u9000\u51fa");
				this.keyCode = 0;
				return;
			}
		}
		else
		{
			if (this.keyCode == this.rightKeyCode)
			{
				this.setSoundState(-1, 0);
				this.waitingAnyKey = true;
				this.setSoftKeyLabels(-1, "", -1, "");
				this.keyCode = 0;
				return;
			}
			if (this.keyCode == this.leftKeyCode)
			{
				this.setSoundState(-1, 0);
				this.setSoftKeyLabels(this.leftKeyCode, "\u9009\u62e9", -1, "");
				this.quitDialogOpen = true;
				this.keyCode = 0;
				return;
			}
			this.scrollWaves();
			++this.frameCount;
			// The clock is held while roundTimer runs: first for the start banner, later for the
			// end banner, whose expiry ends the round.
			if (this.roundTimer > 0)
			{
				--this.roundTimer;
				if (this.roundTimer == 0 && this.timeLeft == 0)
				{
					// A finished round cannot be resumed, so the resume entry is removed.
					if (this.menuItems[0].equals("\u7ee7\u7eed\u6e38\u620f"))
					{
						this.removeContinueOption();
					}
					if (this.score >= 250)
					{
						this.startSecondStory();
					}
					else
					{
						this.beginResultPhase();
					}
				}
			}
			else
			{
				// At 0 the music stops and a 15-update end banner starts; otherwise the round
				// advances player, line, fish, popup and bonus item, in that order.
				--this.timeLeft;
				if (this.timeLeft <= 0)
				{
					this.setSoundState(-1, 0);
					this.timeLeft = 0;
					this.roundTimer = 15;
				}
				else
				{
					this.updatePlayer();
					this.updateCastMeter();
					this.updateFishes();
					this.tickBonusPopup();
					this.updateFloatingItem();
				}
			}
		}
	}

	/**
	 * Enters results: labels follow the 250 threshold, the high score is updated before drawing,
	 * and roundTimer 95 paces the row reveal. Every slot becomes a still state-7 fish in a column
	 * centred near x 25; rows 0 to 4 lie at y 30 to 110, later ones below the clip.
	 */
	private void beginResultPhase()
	{
		if (this.score >= 250)
		{
			this.setSoftKeyLabels(this.leftKeyCode, "\u4e0b\u4e00\u6b65", this.rightKeyCode, "\u9000\u51fa");
		}
		else
		{
			this.setSoftKeyLabels(this.leftKeyCode, "\u518d\u8bd5\u4e00\u6b21", this.rightKeyCode, "\u9000\u51fa");
		}
		this.screenState = 4;
		this.roundTimer = 95;
		this.updateHighScore();
		for (int i = 0; i < 15; ++i)
		{
			this.slotStates[i] = 7;
			this.slotTypes[i] = this.fishOrder[i % 5];
			this.slotFacing[i] = 0;
			this.slotX[i] = 25 - this.fishWidths[this.slotTypes[i]] / 2;
			this.slotY[i] = 30 + i * 20;
		}
	}

	/**
	 * On a new record, showCounter flips every 8 updates, blinking between the score and sprite
	 * 72. Digits are sprites 60 to 69, and digit i is score % 10^(i+1) / 10^i, so 275 gives 5, 7,
	 * 2 from the right.
	 */
	private void drawResults(Graphics g)
	{
		int digits = 1;
		int divisor = 10;
		int showCounter = 0;
		if (this.highScore > this.prevHighScore)
		{
			showCounter = this.roundTimer >> 3 & 1;
		}
		int scoreDigits;
		if (showCounter == 0)
		{
			if (this.score >= 100)
			{
				scoreDigits = 3;
			}
			else if (this.score >= 10)
			{
				scoreDigits = 2;
			}
			else if (this.score >= 0)
			{
				scoreDigits = 1;
			}
			else
			{
				scoreDigits = 1;
			}
			for (int i = 0; i < scoreDigits; ++i)
			{
				int digit = this.score % divisor / (divisor / 10) + 60;
				g.drawImage(this.sprites[digit], halve(60 - i * 11 + scoreDigits * 11) + this.sprites[71].getWidth(), 0, 20);
				divisor *= 10;
			}
			divisor = 10;
			g.drawImage(this.sprites[71], halve(60), halve(2), 20);
		}
		else
		{
			g.drawImage(this.sprites[72], this.canvasWidth - this.sprites[72].getWidth() >> 1, 1, 20);
		}
		for (int m = 0; m < 5; ++m)
		{
			// Row m appears once roundTimer falls below 95 - 5m: row 0 after one update, row 4
			// after 21.
			if (100 - this.roundTimer > 5 + m * 5)
			{
				// slotTypes of rows 0 to 4 follow fishOrder, so the rows list types 0, 2, 3, 1, 4
				// with their points and catch counts.
				int fishType = this.slotTypes[m];
				if (this.fishPoints[fishType] >= 100)
				{
					digits = 3;
				}
				else if (this.fishPoints[fishType] >= 10)
				{
					digits = 2;
				}
				else if (this.fishPoints[fishType] >= 0)
				{
					digits = 1;
				}
				for (int j = 0; j < digits; ++j)
				{
					int digit = this.fishPoints[fishType] % divisor / (divisor / 10) + 60;
					g.drawImage(this.sprites[digit], halve(70 - j * 11 + digits * 11), halve((25 + m * 20) * 2), 20);
					divisor *= 10;
				}
				g.drawImage(this.sprites[73], halve(74 + (digits + 1) * 11), halve((27 + m * 20) * 2 + 1), 20);
				divisor = 10;
				int count = this.caughtCounts[fishType];
				if (this.caughtCounts[fishType] >= 100)
				{
					digits = 3;
				}
				else if (this.caughtCounts[fishType] >= 10)
				{
					digits = 2;
				}
				else if (this.caughtCounts[fishType] >= 0)
				{
					digits = 1;
				}
				for (int k = 0; k < digits; ++k)
				{
					int digit = count % divisor / (divisor / 10) + 60;
					g.drawImage(this.sprites[digit], halve(132 - k * 11), halve((25 + m * 20) * 2), 20);
					divisor *= 10;
				}
				divisor = 10;
			}
		}
		this.drawFishes(g);
	}

	/**
	 * Left soft key: the ending scene after a winning round, otherwise a new round with no
	 * instruction panel, since paused is already false after play. Right soft key opens the quit
	 * dialog. Otherwise the screen animates, and roundTimer stops at 0.
	 */
	private void updateResultPhase()
	{
		if (this.keyCode == this.leftKeyCode)
		{
			if (this.score >= 250)
			{
				this.showEndingScreen();
			}
			else
			{
				this.startRound();
			}
		}
		else if (this.keyCode == this.rightKeyCode)
		{
			this.setSoftKeyLabels(this.leftKeyCode, "\u9009\u62e9", -1, "");
			this.quitDialogOpen = true;
		}
		else
		{
			++this.frameCount;
			--this.roundTimer;
			if (this.roundTimer < 0)
			{
				this.roundTimer = 0;
			}
		}
		this.keyCode = 0;
	}

	/**
	 * Final scene 9 with a fire-key hint; only the right icon is shown.
	 */
	private void showEndingScreen()
	{
		this.screenState = 7;
		this.setSoftKeyLabels(-1, "", this.rightKeyCode, "\u9000\u51fa");
	}

	/**
	 * White band from y 95, 20 px tall, behind the centred hint.
	 */
	private void drawPressFiveHint(Graphics g)
	{
		g.setColor(255, 255, 255);
		g.fillRect(0, halve(190), this.screenWidth, halve(41));
		g.setColor(0, 0, 0);
		g.drawString("\u6309\u6570\u5b57\u952e 5", (this.canvasWidth - this.font.stringWidth("\u6309\u6570\u5b57\u952e 5")) / 2, halve(194), 20);
	}

	/**
	 * Fire or the right soft key opens the quit dialog; confirming it returns to the menu.
	 */
	private void handleEndScreen()
	{
		if (this.keyCode == this.rightKeyCode || this.keyCode == 5)
		{
			this.setSoftKeyLabels(this.leftKeyCode, "\u9009\u62e9", -1, "");
			this.quitDialogOpen = true;
		}
		else if (this.keyCode == 0)
		{
		}
		this.keyCode = 0;
	}

	/**
	 * Both arguments are ignored.
	 */
	public void onLoaded(String msg, int code)
	{
		this.screenState = 1;
		this.repaint();
	}

	public void repaintWith(String msg, int code)
	{
		this.repaint();
	}

	/**
	 * Fills the game area, centres the label at y 40, and below it draws a bar 75 px wide at x 27.
	 * The clip confines the red fill to the bar, so widths beyond 75 show a full bar; -1 draws no
	 * bar.
	 */
	public void drawProgressScreen(String label, int progressWidth, Graphics g)
	{
		int barW = halve(150);
		int barX = 0;
		int barY = 0;
		g.setColor(0, 146, 255);
		g.fillRect(barX, barY, this.canvasWidth, this.canvasHeight);
		int textW = this.font.stringWidth(label);
		g.setColor(16777215);
		g.drawString(label, (this.canvasWidth - textW) / 2, halve(80), 20);
		g.translate(0, 0);
		barX = (this.canvasWidth - barW + 1) / 2;
		barY = 60 - (this.font.getHeight() + 11) / 2;
		if (progressWidth != -1)
		{
			barY += this.font.getHeight() + 1;
			g.setColor(0, 0, 0);
			g.drawRect(barX, barY + 2, barW + 1, 5);
			g.setClip(barX + 1, barY + 3, barW, 4);
			g.setColor(255, 255, 255);
			g.fillRect(barX + 1, barY + 3, barW, 4);
			g.setColor(255, 65, 65);
			g.fillRect(barX + 1, barY + 3, progressWidth, 4);
		}
	}

	/**
	 * MIDP calls this when the canvas is hidden. The key is cleared so a press does not carry
	 * over; a round pauses, and cut-scenes redraw their image when shown again.
	 */
	public void hideNotify()
	{
		this.keyCode = 0;
		if (this.screenState == 3)
		{
			this.pauseGame();
		}
		else if (this.screenState == 5 || this.screenState == 6 || this.screenState == 7)
		{
			this.clearCachedScene();
		}
	}

	/**
	 * In menu screens it requests track 0 with 254 loops, which setSoundState skips if track 0 is
	 * already current. The cached scene is cleared so a cut-scene redraws in full.
	 */
	public void showNotify()
	{
		if (this.screenState == 2 || this.screenState == 20 || this.screenState == 21 || this.screenState == 22)
		{
			this.setSoundState(0, 254);
		}
		this.clearCachedScene();
	}

	/**
	 * No effect when state equals soundState, so the per-update calls start a track only once.
	 * State -1 or loops below 1 stop playback. With sound off the new state is still recorded, so
	 * turning sound on must reset soundState to -2 before asking for the track again.
	 */
	private void setSoundState(int state, int loops)
	{
		if (this.soundState != state)
		{
			this.soundState = state;
			if (state == -1)
			{
				this.soundFade = 0;
				loops = 0;
			}
			if (loops < 1)
			{
				this.soundPlayer.stop();
				return;
			}
			if (!this.soundOn)
			{
				return;
			}
			this.soundPlayer.playTrack(state, loops);
		}
	}

	/**
	 * Cut-scene states do not clear the screen each frame. The image is decoded and drawn only
	 * when the index differs from cachedScene, so setting cachedScene to -1 forces a full redraw.
	 */
	private void drawSceneImage(int index, Graphics g)
	{
		// While a dialog is open the scene is reloaded and redrawn on every frame, repainting what
		// the box covered.
		if (this.quitDialogOpen || this.exitRequested)
		{
			this.cachedScene = -1;
		}
		if (index != this.cachedScene)
		{
			Image img = null;
			// The clear works in screen coordinates over the whole screen, then restores the game
			// translation.
			g.setColor(0);
			g.translate(-this.offsetX, -this.offsetY);
			g.setClip(0, 0, this.screenWidth, this.screenHeight);
			g.fillRect(0, 0, this.screenWidth, this.screenHeight);
			g.translate(this.offsetX, this.offsetY);
			// cachedScene is set before loading, so a missing image is not retried every frame.
			// sceneImageHeight then keeps its previous value.
			this.cachedScene = index;
			try
			{
				// Scene n is the file /e/(76 + n).png, so scene 0 is 76.png and scene 9 is 85.png.
				img = Image.createImage(new StringBuffer().append("/e/").append(76 + index).append(".png").toString());
				this.sceneImageHeight = img.getHeight();
				// Anchor 33 is bottom centre, so the image sits on the bottom edge.
				// sceneImageHeight sizes the white text area above it.
				g.drawImage(img, 64, this.canvasHeight, 33);
				// The decoded image is dropped right after drawing, leaving only the pixels on
				// screen, which is why the cached scene must not be cleared over by other drawing.
				System.gc();
				img = null;
				System.gc();
			}
			catch (Exception ignored)
			{
			}
		}
	}

	/**
	 * One update: when the quit dialog is open it takes every key and the screen beneath stays
	 * frozen; otherwise the current screen's handler runs. The exit check comes last so any
	 * handler can request it.
	 */
	private void updateByState()
	{
		if (this.quitDialogOpen || this.exitRequested)
		{
			if (this.quitDialogOpen)
			{
				this.handleQuitDialog();
			}
		}
		else
		{
			switch (this.screenState)
			{
				case 0:
					this.loadGame();
					break;
				case 2:
					this.setSoundState(0, 3000);
					this.updateMainMenu();
					break;
				// Track 1 is requested while time remains and the round is not paused.
				case 3:
					if (this.timeLeft != 0 && !this.waitingAnyKey)
					{
						this.setSoundState(1, 3000);
					}
					if (this.paused)
					{
						this.handlePause();
					}
					else
					{
						this.updateGame();
					}
					// Once per round, right after startRound set soundState to 1, it is put back
					// to -2 so the request above starts track 1 on the next update.
					if (this.soundState == 1 && !this.soundReset)
					{
						this.soundState = -2;
						this.soundReset = true;
					}
					break;
				case 4:
					this.updateResultPhase();
					break;
				case 5:
					this.advanceStoryText();
					break;
				case 6:
					this.advanceSecondStoryText();
					break;
				case 7:
					this.handleEndScreen();
					break;
				case 20:
					this.selectMenuItem();
					break;
				// Leaving help or about: free the image, reload sprites[55], which was freed on
				// entry and which drawHud draws, and return to the menu.
				case 21:
					if (this.keyCode == this.rightKeyCode)
					{
						this.helpImage = null;
						try
						{
							System.gc();
							Thread.sleep(20L);
							this.sprites[55] = Image.createImage("/55.png");
						}
						catch (Exception ignored)
						{
						}
						this.screenState = 20;
						this.setSoftKeyLabels(this.leftKeyCode, "\u9009\u62e9", -1, "");
					}
					this.keyCode = 0;
					break;
				// Fire or the left soft key toggles and saves the setting. Turning it on resets
				// soundState to -2 so setSoundState treats track 0 as a change and plays it with
				// 255 loops.
				case 22:
					if (this.keyCode == this.leftKeyCode || this.keyCode == 5)
					{
						this.soundOn = !this.soundOn;
						saveSound(this.soundOn);
						this.repaint();
						if (this.soundOn)
						{
							this.soundState = -2;
							this.setSoundState(0, 255);
						}
						else
						{
							this.setSoundState(-1, 0);
						}
					}
					else if (this.keyCode == this.rightKeyCode)
					{
						this.screenState = 20;
						this.setSoftKeyLabels(this.leftKeyCode, "\u9009\u62e9", -1, "");
					}
					this.keyCode = 0;
					break;
			}
		}
		if (this.exitRequested)
		{
			this.exitApp();
		}
	}

	/**
	 * Fire or the left soft key runs the shown entry, chosen by its text; keys 2 and 4 step
	 * forward and 1 and 3 back, wrapping. The resume entry returns to the kept round, whose paused
	 * flag shows the instructions first. Help and about free sprites[55] and collect garbage
	 * before loading their full-screen image.
	 */
	public void selectMenuItem()
	{
		switch (this.keyCode)
		{
			case leftKeyCode:
			case 5:
				String selection = this.menuItems[this.menuSelection];
				if (selection.equals("\u7ee7\u7eed\u6e38\u620f"))
				{
					this.screenState = 3;
					this.setSoftKeyLabels(this.leftKeyCode, "\u6682\u505c", this.rightKeyCode, "\u9000\u51fa");
				}
				else if (selection.equals("\u5f00\u59cb\u6e38\u620f"))
				{
					this.setSoundState(-1, 0);
					this.startStory();
				}
				else if (selection.equals("\u58f0\u97f3\u8bbe\u7f6e"))
				{
					this.screenState = 22;
					this.setSoftKeyLabels(this.leftKeyCode, "\u66f4\u6539", this.rightKeyCode, "\u8fd4\u56de");
				}
				else if (selection.equals("\u5e2e\u52a9"))
				{
					this.screenState = 21;
					this.sprites[55] = null;
					System.gc();
					try
					{
						Thread.sleep(20L);
						this.helpImage = Image.createImage("/help.png");
					}
					catch (Exception ignored)
					{
					}
					this.setSoftKeyLabels(-1, "", this.rightKeyCode, "\u8fd4\u56de");
				}
				else if (selection.equals("\u5173\u4e8e"))
				{
					this.screenState = 21;
					this.sprites[55] = null;
					System.gc();
					try
					{
						Thread.sleep(20L);
						this.helpImage = Image.createImage("/about.png");
					}
					catch (Exception ignored)
					{
					}
					this.setSoftKeyLabels(-1, "", this.rightKeyCode, "\u8fd4\u56de");
				}
				else if (selection.equals("\u9000\u51fa\u6e38\u620f"))
				{
					// Stops sound and waits 200 ms before asking the MIDlet to exit.
					this.setSoundState(-1, 0);
					try
					{
						Thread.sleep(200L);
					}
					catch (Exception ignored)
					{
					}
					this.main.exitGame();
				}
				break;
			case 2:
			case 4:
				++this.menuSelection;
				if (this.menuSelection > this.menuItems.length - 1)
				{
					this.menuSelection = 0;
				}
				break;
			case 1:
			case 3:
				--this.menuSelection;
				if (this.menuSelection < 0)
				{
					this.menuSelection = this.menuItems.length - 1;
				}
				break;
		}
		this.keyCode = 0;
	}

	/**
	 * Both key arguments are ignored; only the labels decide the icons. The label pair is stored,
	 * possibly swapped, then each side is mapped to an icon cell of buttonsImage, with -1 for any
	 * label not listed.
	 */
	void setSoftKeyLabels(int leftKey, String leftLabel, int rightKey, String rightLabel)
	{
		this.leftLabel = leftLabel;
		this.rightLabel = rightLabel;
		// In a round (pause and exit) the labels are swapped, so that exit is on the left soft key,
		// whose handler there opens the quit dialog; elsewhere each label stays on its own key.
		if (rightLabel != null && rightLabel.equals("\u9000\u51fa") && "\u6682\u505c".equals(leftLabel))
		{
			this.leftLabel = rightLabel;
			this.rightLabel = leftLabel;
		}
		if (leftLabel != null && leftLabel.equals("\u6062\u590d"))
		{
			this.leftLabel = rightLabel;
			this.rightLabel = "\u6062\u590d";
		}
		// leftSoftKeyIcon and rightSoftKeyIcon pick a 14 px cell of buttonsImage. -1 pushes the
		// image outside the clip, so no button is drawn.
		if (this.leftLabel != null)
		{
			if (this.leftLabel.equals("\u9009\u62e9") || this.leftLabel.equals("\u66f4\u6539") || this.leftLabel.equals("\u518d\u8bd5\u4e00\u6b21"))
			{
				this.leftSoftKeyIcon = 0;
			}
			else if (this.leftLabel.equals("\u6682\u505c"))
			{
				this.leftSoftKeyIcon = 4;
			}
			else if (this.leftLabel.equals("\u4e0b\u4e00\u6b65"))
			{
				this.leftSoftKeyIcon = 2;
			}
			else if (this.leftLabel.equals("\u83dc\u5355"))
			{
				this.leftSoftKeyIcon = 3;
			}
			else if (this.leftLabel.equals("\u6062\u590d"))
			{
				this.leftSoftKeyIcon = 1;
			}
			else if (this.leftLabel.equals("\u9000\u51fa"))
			{
				this.leftSoftKeyIcon = 0;
			}
			else if (this.leftLabel.equals("\u8df3\u8fc7"))
			{
				this.leftSoftKeyIcon = 2;
			}
			else if (this.leftLabel.equals("\u8fd4\u56de"))
			{
				this.leftSoftKeyIcon = 1;
			}
			else
			{
				this.leftSoftKeyIcon = -1;
			}
		}
		else
		{
			this.leftSoftKeyIcon = -1;
		}
		if (this.rightLabel != null)
		{
			if (this.rightLabel.equals("\u8fd4\u56de"))
			{
				this.rightSoftKeyIcon = 1;
			}
			else if (this.rightLabel.equals("\u9000\u51fa"))
			{
				this.rightSoftKeyIcon = 3;
			}
			else if (this.rightLabel.equals("\u6682\u505c"))
			{
				this.rightSoftKeyIcon = 4;
			}
			else if (this.rightLabel.equals("\u9000\u51fa") || this.rightLabel.equals("\u83dc\u5355"))
			{
				this.rightSoftKeyIcon = 0;
			}
			else if (this.rightLabel.equals("\u6062\u590d"))
			{
				this.rightSoftKeyIcon = 1;
			}
			else
			{
				this.rightSoftKeyIcon = -1;
			}
		}
		else
		{
			this.rightSoftKeyIcon = -1;
		}
	}

	/**
	 * Integer halving toward zero: 7 gives 3 and -7 gives -3. Many positions in the class are
	 * written at double scale and passed through it.
	 */
	public static int halve(int n)
	{
		return n / 2;
	}

	/**
	 * Record 1 of store "score" holds the value as a 4-byte int. RMS numbers the first record 1,
	 * so after the first save setRecord replaces it. Errors are only printed.
	 */
	public static void saveScore(int score)
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore("score", true);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeInt(score);
			byte[] data = bos.toByteArray();
			if (rs.getNumRecords() > 0)
			{
				rs.setRecord(1, data, 0, data.length);
			}
			else
			{
				rs.addRecord(data, 0, data.length);
			}
			rs.closeRecordStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 when the store is empty or reading fails.
	 */
	public static int loadScore()
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore("score", true);
			if (rs.getNumRecords() > 0)
			{
				byte[] data = rs.getRecord(1);
				rs.closeRecordStore();
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bis);
				int score = dis.readInt();
				dis.close();
				bis.close();
				return score;
			}
			rs.closeRecordStore();
			return 0;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Record 1 of store "sound" holds one boolean byte, written the same way as the score.
	 */
	public static void saveSound(boolean enabled)
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore("sound", true);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeBoolean(enabled);
			byte[] data = bos.toByteArray();
			if (rs.getNumRecords() > 0)
			{
				rs.setRecord(1, data, 0, data.length);
			}
			else
			{
				rs.addRecord(data, 0, data.length);
			}
			rs.closeRecordStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * With no record yet, or on error, returns false, so sound starts off until the player turns
	 * it on.
	 */
	public static boolean loadSound()
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore("sound", true);
			if (rs.getNumRecords() > 0)
			{
				byte[] data = rs.getRecord(1);
				rs.closeRecordStore();
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bis);
				boolean enabled = dis.readBoolean();
				dis.close();
				bis.close();
				return enabled;
			}
			rs.closeRecordStore();
			return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	public void clearCachedScene()
	{
		this.cachedScene = -1;
	}

	/**
	 * Runs on the UI thread and only sets keyCode; the game thread reads it on its next update.
	 * Codes -1 to -5 and digit keys 2, 8, 4, 6, 5 (character codes 50, 56, 52, 54, 53) map to 1
	 * up, 2 down, 3 left, 4 right, 5 fire, and 0 is ignored.
	 */
	public void keyPressed(int keyCode)
	{
		if (keyCode == 0)
		{
			return;
		}
		else if (keyCode == -1)
		{
			this.keyCode = 1;
		}
		else if (keyCode == -2)
		{
			this.keyCode = 2;
		}
		else if (keyCode == -3)
		{
			this.keyCode = 3;
		}
		else if (keyCode == -4)
		{
			this.keyCode = 4;
		}
		else if (keyCode == -5)
		{
			this.keyCode = 5;
		}
		else if (keyCode == this.leftKeyCode)
		{
			this.keyCode = this.leftKeyCode;
		}
		else if (keyCode == this.rightKeyCode)
		{
			this.keyCode = this.rightKeyCode;
		}
		else if (keyCode == 50)
		{
			this.keyCode = 1;
		}
		else if (keyCode == 56)
		{
			this.keyCode = 2;
		}
		else if (keyCode == 52)
		{
			this.keyCode = 3;
		}
		else if (keyCode == 54)
		{
			this.keyCode = 4;
		}
		else if (keyCode == 53)
		{
			this.keyCode = 5;
		}
		else
		{
			this.keyCode = keyCode;
		}
	}

	/**
	 * Clearing on release means a press is seen only while held or until a handler consumes it.
	 */
	public void keyReleased(int keyCode)
	{
		this.keyCode = 0;
	}

	/**
	 * On the title screen any key opens the menu.
	 */
	private void updateMainMenu()
	{
		if (this.keyCode != 0)
		{
			this.screenState = 20;
			this.keyCode = 0;
			this.setSoftKeyLabels(this.leftKeyCode, "\u9009\u62e9", -1, "");
		}
		else
		{
			if (this.recordCheckState == 1 && (this.tick & 1) != 0)
			{
				this.recordCheckState = 2;
				this.repaint();
			}
			this.keyCode = 0;
		}
	}

	/**
	 * Title screen overlay: the high-score digits follow sprites 72 and 71, drawn from the ones
	 * digit leftward, so a high score of 40 gives sprites 60 then 64. Sprites 74, 36, 55 and 56
	 * complete the screen.
	 */
	private void drawHighScore(Graphics g)
	{
		int divisor = 10;
		int scoreDigits;
		if (this.highScore >= 100)
		{
			scoreDigits = 3;
		}
		else if (this.highScore >= 10)
		{
			scoreDigits = 2;
		}
		else if (this.highScore >= 0)
		{
			scoreDigits = 1;
		}
		else
		{
			scoreDigits = 1;
		}
		for (int i = 0; i < scoreDigits; ++i)
		{
			int digit = this.highScore % divisor / (divisor / 10) + 60;
			g.drawImage(this.sprites[digit], halve(35 - i * 11 + scoreDigits * 11) + this.sprites[72].getWidth() + this.sprites[71].getWidth(), halve(9), 20);
			divisor *= 10;
		}
		g.drawImage(this.sprites[72], halve(30), halve(9), 20);
		g.drawImage(this.sprites[71], halve(35) + this.sprites[72].getWidth(), halve(10), 20);
		g.drawImage(this.sprites[74], (this.canvasWidth - this.sprites[74].getWidth()) / 2, halve(180), 20);
		g.drawImage(this.sprites[36], this.canvasWidth - this.sprites[36].getWidth(), halve(178), 20);
		g.drawImage(this.sprites[55], (this.canvasWidth - this.sprites[55].getWidth()) / 2, halve(40), 20);
		g.drawImage(this.sprites[56], (this.canvasWidth - this.sprites[56].getWidth()) / 2, halve(220), 20);
	}

	/**
	 * Same as drawHighScore without sprite 74; it is drawn behind the menu and sound screens, so
	 * sprites[55] must be loaded whenever they are shown.
	 */
	void drawHud(Graphics g)
	{
		int divisor = 10;
		int scoreDigits;
		if (this.highScore >= 100)
		{
			scoreDigits = 3;
		}
		else if (this.highScore >= 10)
		{
			scoreDigits = 2;
		}
		else if (this.highScore >= 0)
		{
			scoreDigits = 1;
		}
		else
		{
			scoreDigits = 1;
		}
		for (int i = 0; i < scoreDigits; ++i)
		{
			int digit = this.highScore % divisor / (divisor / 10) + 60;
			g.drawImage(this.sprites[digit], halve(35 - i * 11 + scoreDigits * 11) + this.sprites[72].getWidth() + this.sprites[71].getWidth(), halve(9), 20);
			divisor *= 10;
		}
		g.drawImage(this.sprites[72], halve(30), halve(9), 20);
		g.drawImage(this.sprites[71], halve(35) + this.sprites[72].getWidth(), halve(10), 20);
		g.drawImage(this.sprites[36], this.canvasWidth - this.sprites[36].getWidth(), halve(178), 20);
		g.drawImage(this.sprites[55], (this.canvasWidth - this.sprites[55].getWidth()) / 2, halve(40), 20);
		g.drawImage(this.sprites[56], (this.canvasWidth - this.sprites[56].getWidth()) / 2, halve(220), 20);
	}
}
