/*
 * Runs a scrolling runner game on a 240×320 MIDP canvas. Two threads share this Runnable:
 * mainThread advances motion, collisions, spawning and animation each loop while state is 3, then
 * repaints and sleeps currentDelay ms, and loadThread loads one stage's images and obstacle slots
 * in steps over about 40 ticks. keyPressed and keyReleased change the shared state byte, the menu
 * fields and the motion fields (jumpPhase, moveMode, jumpSpeed, scrollSpeed), and paint draws
 * whichever screen state selects. Positions use fixed point with scale = 10000 per pixel:
 * distance, cameraOffset, playerX and spawned world Y values are scaled, while playerY and
 * obstacle X are plain pixels. Obstacles and coins sit in fixed ring-buffer slots that are
 * refilled from the LevelData tables as the scroll nears each entry, and the highest reached stage
 * is kept as one int in a record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * 游戏主画布类
 */
public final class SlidingCanvas extends Canvas implements Runnable {

	/** 当前关卡编号*/
	private byte stage = 0;
	/** 剩余生命数*/
	private byte lives = 3;
	/** 本次撞击是否已扣除生命*/
	private boolean lifeLost = false;

	/**定点数缩放比例*/
	static int scale = 1 * 10000;
	/**基础滚动速度*/
	private static int baseSpeed = 5 * scale;
	/**当前跳跃速度*/
	private int jumpSpeed;
	/**当前滚动速度*/
	private int scrollSpeed = baseSpeed;
	/**镜头偏移*/
	private int cameraOffset;
	/** 游戏状态：1-主菜单，2-加载，3-游戏中，4-通关动画，5-游戏结束，7-暂停，10-退出确认，90-选关*/
	public static byte state = 0;
	/**通用帧计数器*/
	private int frame;
	/**
	 * Screen images loaded by paint or the loader when their screen opens; several are set back to
	 * null when that screen ends, so mostly the current screen's art stays referenced.
	 */
	private Image loadingImage, menuBackground, pauseImage, menuTitleImage, triangleImage, endImage, fireImage, helpImage, splashImage;
	/**背景图*/
	private Image backgroundImage;
	/**障碍物图*/
	private Image obstacleImage;
	/**飞行特效图*/
	private Image windImage;
	/**主角图*/
	private Image characterImage;
	/**金币图*/
	private Image starImage;
	/**UI图标*/
	private Image iconImage;
	/**碰撞特效图宽度*/
	private int splashWidth;
	/**碰撞特效图高度*/
	private int splashHeight;
	/**碰撞特效帧数*/
	private byte splashFrames = 10;
	/**碰撞特效X*/
	private int splashX;
	/**碰撞特效Y*/
	private int splashY;
	/**
	 * Item ids of the menu page on screen, always one row of menuTable and swapped whenever
	 * menuPage changes. Each id selects an action in keyPressed and a 13-pixel column of
	 * menuTitleImage in paint.
	 */
	private byte menuItems[] = { 6, 0, 5, 4, 17, 3 };
	/**
	 * Menu pages indexed by menuPage: page 0 opens at start and after the ending, page 1 after
	 * game over, page 2 from a running game; pages 3, 4, 5 and 6 are sub-pages reached from items
	 * 4, 9, 10 and 5.
	 */
	private byte menuTable[][] = { { 6, 0, 5, 4, 17, 3 }, { 1, 4, 5, 11, 3 }, { 2,4,5,11,3 }, { 9 }, { 8, 7 }, { 14, 15, 16 }, { 12, 13 } };
	/**
	 * Index of the current page in menuTable.
	 */
	private byte menuPage;
	/**
	 * Root page that -7 returns to from pages 3 and 6; value 0 also makes paint use gameBack.png
	 * with arrows above and below, any other value menu1.png with side arrows.
	 */
	private byte menuDefault;
	/**
	 * Index into menuItems of the highlighted item; on page 4 paint overrides it from
	 * musicPlaying.
	 */
	private int cursor;
	/**
	 * Width in pixels of one item column in menuTitleImage and of the clip that shows it.
	 */
	private int cursorWidth = 13;
	/**
	 * Offset of the side arrows, bouncing between 0 and 10 pixels by one step per menu paint;
	 * pulseUp holds the direction.
	 */
	private byte pulse;
	private boolean pulseUp = true;
	/**基础帧延迟*/
	private int frameDelay = 30;
	/**当前帧延迟*/
	private int currentDelay = frameDelay;
	/**随机数生成器*/
	private Random random = new Random();
	/**主游戏线程*/
	private Thread mainThread;
	/**资源加载线程*/
	private Thread loadThread;
	/**云层X偏移*/
	private int[] cloudOffsets = new int[3];
	/**云层Y位置*/
	private int[] cloudPositions = new int[3];
	/**云层高度*/
	private byte[] cloudHeights = new byte[3];
	/**背景滚动偏移*/
	private int bgScroll;
	/**角色状态：0/2-在平台上，1-空中，3-撞击，4-按住方向键，5-沿弧形障碍旋转，6-沿斜面滑行，7-收尾结算*/
	private int jumpPhase = 0;
	/**角色动画帧*/
	private int animFrame;
	/** 游戏通关收尾阶段 */
	private boolean finishing = false;
	/**按键是否按住*/
	private boolean keyHeld;
	/**
	 * Animation counter shared by every motion phase; each phase wraps or clamps it to its own
	 * range, and the double jump sets it to -1 so the first increment gives offset 0.
	 */
	private int animCounter;
	/**退出界面：0-退出确认，1-更多游戏提示，2-访问游戏频道提示*/
	private int exitChoice = 0;
	/**水平移动左边界*/
	private int leftLimit = 49 * scale;
	/**水平移动右边界*/
	private int rightLimit = 100 * scale;
	/**角色X坐标*/
	private int playerX = leftLimit;
	/**角色Y坐标*/
	private int playerY = 120;
	/**
	 * Pixels trimmed from each side of the player box for coin pickup, so a coin must overlap a
	 * box 10 pixels narrower and 10 shorter than the sprite frame.
	 */
	private int collisionMargin = 5;
	/**
	 * One pixel in fixed point; used as the gravity step and as the per-frame camera recovery
	 * step.
	 */
	private int unit = 1 * scale;
	/**空中动作：0-普通跳跃，1-二段跳，2/3-加速动作*/
	private byte moveMode = 0;
	/**
	 * Frames spent in the up-key boost; gravity and X motion are skipped until it reaches 10, when
	 * scrollSpeed falls back to baseSpeed.
	 */
	private byte boostFrames;
	/**撞击后计数器*/
	private byte fallCounter;
	/**角色动画帧坐标：{源X, 源Y, 宽度, 高度, 偏移X, 偏移Y}*/
	private int[][] spriteFrames = new int[][] { 
			{ 165, 161, 40, 38, 0, -25 }, 
			{ 165, 199, 40, 37, 0, -24 }, 
			{ 165, 236, 40, 39, 0, -26 }, 		
			{ 164, 0, 41, 45, 0, -27 }, 
			{ 5, 145, 34, 41, 0, -26 }, 
			{ 131, 0, 33, 42, 0, -26 },
			{ 131, 4, 33, 34, 0, -24 }, 
			{ 131, 79, 33, 27, 0, -10 }, 
			{ 131, 106, 31, 35, 0, -16 }, 
			{ 131, 141, 33, 27, 0, -18 },
			{ 131, 168, 33, 34, 0, -10 }, 
			{ 131, 0, 33, 42, 0, -26 }, 
			{ 41, 0, 45, 44, 0, -26 },
			{ 47, 47, 44, 44, 0, -29 }, 
			{ 46, 91, 45, 44, 0, -28 }, 
			{ 46, 217, 35, 48, 0, -33 },
			{ 0, 0, 41, 54, 0, -24 }, 
			{ 4, 55, 41, 90, 0, -25 }, 
			{ 58, 135, 34, 41, 0, -25 }, 
			{ 5, 145, 34, 41, 0, -25 }, 
			{ 164, 0, 41, 45, 0, -27 }, 
			{ 171, 48, 34, 40, 0, -23 }, 
			{ 165, 88, 40, 34, 0, -18 }, 
			{ 164, 122, 41, 39, 0, -25 }, 
			{ 165, 236, 40, 39, 0, -26 }, 			
			{ 164, 0, 41, 45, -3,-33 }, 
			{ 171, 48, 34, 40, -7,-33 }, 
			{ 128, 202, 37, 39, -21,-39}, 
			{ 121, 241, 44, 38, -35, -38 },			
			{ 86, 0, 45, 34, -39, -27 }, 
			{ 92, 34, 39, 33, -39, -16 }, 
			{ 91, 68, 40, 43, -38, -7 }, 
			{ 97, 111, 34, 40, -28,-3 }, 
			{ 94, 151, 37, 39, -17, 0 }, 
			{ 84, 190, 44, 40, -9, -2 },
			{ 81, 230, 40, 35, -7, -6 }, 
			{ 165, 236, 40, 39, 0, -26 }, 
			{ 164, 0, 41, 45, 0, -27 }, 
			{ 171, 48, 34, 40, 0, -23 }, 
			{ 128, 202, 37, 39, 0,-21}, 
			{ 121, 241, 44, 38, 0,-21}, 
			{ 86, 0, 45, 34,0,-16}, 
			{ 92, 34, 39, 33,-5,-13}, 
			{ 91, 68, 40, 43, 0,-16}, 
			{ 97, 111, 34, 40, 0,-16}, 
			{ 94, 151, 37, 39, 0, -17 }, 
			{ 84, 190, 44, 40, 0, -20 }, 
			{ 81, 230, 40, 35, 0, -18 } };

	/**背景精灵区域：{源X, 源Y, 宽, 高}*/
	private int[][] backgroundLayers;
	/**障碍物精灵区域：{源X, 源Y, 宽, 高}*/
	private int[][] obstacleSizes;
	/**平台障碍（0~3号）：{X, 出现距离, 高度}*/
	private int[][] obstacleSpawns;
	/**滚动障碍（9~13号）出现距离*/
	private int[] blockSpawns;
	/**斜面障碍（4~5号）：{X, 出现距离, 角度, 方向, 类型, 构造参数}*/
	private int[][] slopeSpawns;
	/**弧形障碍（6~8号）：{X, 出现距离, 起始角, 结束角, 半径, 类型, 圆心X, 圆心Y, 转速}*/
	private int[][] arcSpawns;
	/**复活检查点距离*/
	private int[] milestones;
	/**关卡中的金币*/
	private SpriteInfo[] starSprites;
	/**收尾阶段飞向计分的金币*/
	private SpriteInfo[] trailSprites;
	/**
	 * Art theme 0 to 2 chosen from the stage; it selects the column in the star and icon sheets
	 * for coins and popups.
	 */
	private int levelTheme;
	/**
	 * Frames left until every finish coin is released; trailSprites.length - pendingCount /
	 * framesPerItem coins are active at any moment.
	 */
	private int pendingCount;
	/**
	 * Finish coins that have reached the score bar; the finish loop starts from this index.
	 */
	private int collectedCount;
	/**
	 * Per-stage coin X positions, read in pairs with coinDistances by the same index.
	 */
	private int[] coinXs;
	/**
	 * Per-stage coin spawn distances in pixels.
	 */
	private int[] coinDistances;
	/**
	 * Count of coins spawned; modulo 10 it picks the star slot, modulo the table length the entry.
	 */
	private int coinSpawnIndex;
	/**
	 * Fourteen slots with fixed roles; the collision pass chooses platform, slope, arc or block
	 * behaviour from the slot index alone, and slot 13 being non-null is the sign that loading
	 * finished.
	 */
	private SpriteData[] obstacles;
	/**已滚动距离*/
	private int distance = 0;
	/**
	 * Count of platform entries spawned; modulo 4 it picks the slot, modulo the table length the
	 * entry.
	 */
	private int spawnIndex;
	/**
	 * Block spawning resumes at entry 5 on a fresh run, since the five block slots already stand
	 * stacked by createObstacles or by restartStage.
	 */
	private int blockSpawnIndex = 5;
	/**
	 * Count of slope entries spawned; slots are 4 + count % 2.
	 */
	private int slopeSpawnIndex;
	/**
	 * Count of arc entries spawned; slots are 6 + count % 3.
	 */
	private int arcSpawnIndex;
	/**
	 * Index of the latest checkpoint passed; restartStage resumes at milestones[milestoneIndex].
	 */
	private int milestoneIndex;

	/**
	 * Y gap between the player and the arc rim at the moment it latches on, in fixed point;
	 * subtracted once from scrollSpeed to pull the player onto the rim.
	 */
	private int jumpDeltaY;
	/**
	 * Offset of the player's rim point from the arc centre on the previous frame, in pixels; each
	 * frame's motion is the difference to the new rim point.
	 */
	private int bounceDx;
	private int bounceDy;
	/**
	 * Last arc angle, which picks the spin animation frame.
	 */
	private int bounceAngle;
	/**
	 * Frames without contact since the player was last on an arc or slope; past a threshold the
	 * player is released into the air.
	 */
	private byte landTimer;
	/**
	 * Running score including coins picked up but not yet counted; the HUD shows it, and the
	 * finish turns the difference into score in steps of 100.
	 */
	private int savedScore;
	/**
	 * Points shown by the pickup popup; non-zero means the popup is visible, for 10 frames.
	 */
	private int popupPoints;
	/**
	 * Frames since the popup appeared; it also shifts the popup 2 pixels per frame.
	 */
	private int popupFrame;
	private int popupWidth = 12;
	private int popupHeight = 10;
	/**
	 * World X in pixels and screen Y of the picked coin, where the popup is drawn.
	 */
	private int popupX;
	private int popupY;

	/**箭头提示：{开始距离, 结束距离, 帧, 帧, 动画计数}*/
	private int[][] stageBands = new int[][]{{200, 300, 0, 4, 0}, {450, 550, 0, 1, 0}, {750, 850, 0, 3, 0}, {1000, 1130, 0, 2, 0}};
	/**
	 * Current row of stageBands for the stage 0 arrow hint.
	 */
	private int bandIndex = 0;
	/** 箭头提示图片 */
	private Image arrowImage;
	/**箭头图片中每一帧的宽度*/
	private int arrowFrameWidth;
	/**箭头图片中每一帧的高度*/
	private int arrowFrameHeight;

	/**
	 * Public copy of the game-over state code used by paint and run.
	 */
	public static int gameOverState = 5;
	public static int keptSelectionState = 17;
	/**是否需要异步加载资源*/
	private boolean needsLoading = false;
	/**
	 * False while the canvas is hidden outside play; paint then covers the screen with a prompt,
	 * and the next key only restores focus.
	 */
	private boolean hasFocus = true;
	/**
	 * Set when hideNotify stopped the music, so a later key press or resume starts it again.
	 */
	private boolean musicSuspended = false;

	/** 更多游戏URL */
	private String storeUrl = "http://portal.example/gamecms/go/jpgd ";

	/** 关卡编号文字 */
	private static String[] levelNumbers = {"一", "二", "三","四"};

	/** 分页关卡选择菜单数据 */
	private PagedMenu levelMenu;
	/** 分页菜单背景图（menu11.png） */
	private Image levelMenuBackground;
	/** 分页菜单光标图标（co.pak_000042.png） */
	private Image levelMenuIcon;
	/** 关卡菜单当前选中项 */
	public static int menuResult = 0;
	/**离屏渲染缓冲区*/
	private Image offscreenBuffer = Image.createImage(320, 240);
	/**离屏 Graphics*/
	private Graphics offscreenGraphics;
	/**
	 * Image for the exit screens, created on first use and kept.
	 */
	private Image exitImage;
	/**
	 * Small proportional font for the exit texts and level labels; its width of the first label is
	 * passed to PagedMenu.
	 */
	public static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * When true, state 10 asks about returning to the main menu instead of running the exit flow.
	 */
	private boolean confirmMenu = false;

	/**
	 * Loader thread ticks; loading steps fire at ticks 10 to 35 and paint turns the count into the
	 * progress bar.
	 */
	private int loadTicks;
	/**
	 * Set by fire during the finish; the finish panel then shows savedScore instead of the
	 * counting score.
	 */
	private boolean showFinalScore = false;
	/**
	 * Highest stage unlocked, stored in the record store; the level menu lists savedStage + 1
	 * entries.
	 */
	private int savedStage = 0;
	/**
	 * Side of the slope being slid on; its sign picks the slide frame and the release timing.
	 */
	private byte slideDirection = 0;
	/**
	 * Surface touched this frame: 0 none, 1 platform or block, 2 arc, 3 slope; cleared before each
	 * collision pass.
	 */
	private byte contactType = 0;
	/**
	 * Frames between the release of two finish coins.
	 */
	private int framesPerItem = 15;
	/**
	 * Score already counted; it trails savedScore during the finish.
	 */
	private int score;
	private Image aboutImage;
	/**
	 * True after the music player last started successfully and has not been stopped.
	 */
	private boolean musicPlaying;

	/**
	 * Copied into baseY, the reference for HUD placement and the finish coin target.
	 */
	private int groundY;
	/**
	 * Height used for the loading bar scale and the first cloud spread.
	 */
	private int screenHeight;
	/** HUD 与收尾金币目标的基准坐标 */
	private int baseY;
	/**
	 * 构造函数 - 游戏初始化入口
	 * <p>设置全屏模式、加载存档、初始化关卡数据、启动主游戏线程
	 */
	public SlidingCanvas() {
		// Full screen gives the 240×320 area that all the fixed draw coordinates are written for.
		setFullScreenMode(true);
		// Reads savedStage before the level menu can need it.
		loadRecord();
		this.groundY = 176;
		this.screenHeight = 320;
		this.baseY = this.groundY;
		// State 0 makes the first paint pass straight on to the main menu.
		state = 0;
		// With this set, the first startLevel always goes through the loader thread, which also
		// creates the coins and the wind and splash images.
		needsLoading = true;
		// Loads the stage tables now, so the run loop and createObstacles find them before any
		// level starts.
		loadLevel(stage);
		// The same Runnable serves both threads; run tells them apart by comparing
		// Thread.currentThread() with mainThread and loadThread.
		mainThread = new Thread(this);
		mainThread.start();
	}

	/**
	 * 加载指定关卡的所有配置数据
	 * @param level 目标关卡编号
	 */
	private void loadLevel(int level) {
		// A new LevelData is built for each call and only the selected rows are kept.
		LevelData levelData = new LevelData();
		// Art tables are shared by stages 0 and 1, so levels 0 and 1 read index 0 and level 3
		// reads index 2; the spawn tables below are indexed by level directly.
		backgroundLayers = levelData.backgroundLayers[level <= 1 ? 0 : level - 1];
		obstacleSizes = levelData.obstacleSizes[level <= 1 ? 0 : level - 1];
		obstacleSpawns = levelData.obstacleSpawns[level];
		blockSpawns = levelData.blockSpawns[level];
		slopeSpawns = levelData.slopeSpawns[level];
		arcSpawns = levelData.arcSpawns[level];
		coinXs = levelData.coinXs[level];
		coinDistances = levelData.coinDistances[level];
		milestones = levelData.milestones[level];
	}

	/**
	 * 开始新关卡 - 重置所有游戏状态
	 */
	private synchronized void startLevel() {
		// Resets the per-run counters; spawn cursors and the player are reset later by
		// restartStage or by the loader.
		distance = 0;
		lives = 3;
		milestoneIndex = 0;
		finishing = false;
		// Clearing trailSprites arms the finish sequence again for the new stage.
		trailSprites = null;
		collectedCount = 0;

		// Stage 4 means all four stages are done: the ending screen starts with the player 50
		// pixels above the top, and stage returns to 0 for the next game.
		if (stage == 4) {
			playerY = -50;
			setState((byte) 4);
			stage =0;
			return;
		}

		// Reloads tables since stage may have changed since the last call.
		loadLevel(stage);
		// 第1关走异步加载流程
		if (stage == 0) {
			levelTheme = 0;
			loadTicks = 0;
			// obstacles is nulled so the state 2 screen and its key handler wait until the loader
			// fills slot 13.
			obstacles = null;
			loadThread = null;
			// A new thread is made each time; an earlier loader stops once loadThread no longer
			// refers to it.
			loadThread = new Thread(this);
			loadThread.start();
		} else {
			// Picks the theme and the background and obstacle sheets for stages 1 to 3 on the
			// calling thread.
			switch (stage) {
				default:
					break;
				case 1:
				case 0:
					levelTheme = 0;
					backgroundImage = loadImage("/back.png");
					obstacleImage = loadImage("/clog.png");
					break;
				case 2:
					levelTheme = 1;
					backgroundImage = loadImage("/back2.png");
					obstacleImage = loadImage("/clog2.png");
					break;
				case 3:
					levelTheme = 2;
					backgroundImage = loadImage("/back3.png");
					obstacleImage = loadImage("/clog3.png");
					break;
			}

			// Creates the slots from the new tables, so obstacles is ready at once and the state 2
			// screen can start play on its first paint.
			createObstacles();
			// On the first load the coins do not exist yet; the loader below lays out the stage.
			if (!needsLoading) {
				restartStage();
			}
		}
		// 需要时启动资源加载线程
		if (needsLoading) {
			// Before the first load has finished, needsLoading is still true, so a stage picked
			// from the level menu also runs the loader, which creates the slots again.
			levelTheme = 0;
			loadTicks = 0;
			obstacles = null;
			loadThread = null;
			loadThread = new Thread(this);
			loadThread.start();
		}
	}

	/**
	 * 来电暂停（手机）
	 */
	protected final void hideNotify() {
		if (state != 3 || state != 7) {
			hasFocus = false;
		}
		// 来电暂停（手机）
		if (musicPlaying) {
			// musicSuspended records that hiding stopped the music, so a later key can start it
			// again.
			stopMusic();
			musicSuspended = true;
		}
		// A running or paused game is forced into pause with the in-game menu page 2 ready behind
		// it; focus stays true so no prompt covers the pause screen.
		if (state == 3 || state == 7) {
			setState((byte) 7);
			hasFocus = true;
			menuDefault = 2;
			menuPage = 2;
			cursor = 0;
			menuItems = menuTable[menuPage];
		}
	}

	/**
	 * Nothing happens on return; resuming waits for a key press.
	 */
	protected final void showNotify() {
	}

	/**
	 * 按键按下事件处理 - 根据游戏状态分发处理
	 * @param keyCode 按下的键值
	 */
	public final void keyPressed(int keyCode) {
		// 选关菜单使用原始键值
		int pressedKey = keyCode;
		if (keyCode != -5 || keyCode != 53) {
			keyHeld = true;
		}
		// The first key after losing focus only restores it: its code becomes 99, which no case
		// below handles, while pressedKey keeps the real code for the level menu.
		if (!hasFocus) {
			if (keyCode != 999) {
				hasFocus = true;
				keyCode = 99;
			}

			// 恢复音乐（手机）
			if (!musicPlaying && musicSuspended) {
				playMusic();
				musicSuspended = false;
			}
		}

		// Dispatch by screen state; states 4 and 5 ignore keys while their screens run.
		switch (state) {
		case 5:
			return;

		case 4:
			return;

		case 2:
			// Slot 13 is the last one createObstacles fills, so its presence means loading is
			// done.
			if (obstacles == null) {
				return;
			}
			if (obstacles[13] == null) {
				return;
			}
			// Play starts, and every coin is moved 320 pixels above the view so none shows until
			// the spawner places it.
			this.setState((byte) 3);
			for (int i = 0; i < this.starSprites.length; i++)
				this.starSprites[i].y = -320 * this.scale;
			this.menuBackground = null;
			return;

		case 3:
			switch (keyCode) {
			// Fire or KEY_NUM5: from a surface (phase 0 or 2) starts a jump at 14 pixels per
			// frame, and during a plain jump a double jump at 16; during the finish it switches
			// the panel to savedScore.
			case -5:
			case 53:
				if (!finishing) {
					if (jumpPhase == 0 || jumpPhase == 2) {
						jumpPhase = 1;
						jumpSpeed = 14 * scale;
						moveMode = 0;
					} else if (jumpPhase == 1 && moveMode == 0) {
						// With animCounter at -1 the double-jump animation begins at its first
						// frame, 36.
						jumpSpeed = 16 * scale;
						moveMode = 1;
						animCounter = -1;
					}
				}
				if (finishing) {
					showFinalScore = true;
				}
				return;

			// Down or KEY_NUM8 during a plain jump: dive with jumpSpeed 7 pixels and three times
			// the base scroll speed.
			case -2:
			case 56:
				if (!finishing) {
					if (jumpPhase == 1 && moveMode == 0) {
						jumpSpeed = 7 * scale;
						scrollSpeed = baseSpeed * 3;
						moveMode = 2;
					}
				}
				return;

			case -4:
			case 54:
				return;

			// Up or KEY_NUM2 during a plain jump: boost for 10 frames with triple scroll and no
			// gravity, counted by boostFrames in run.
			case -1:
			case 50:
				if (!finishing) {
					if (jumpPhase == 1 && moveMode == 0) {
						boostFrames = 0;
						jumpSpeed = 5 * scale;
						scrollSpeed = baseSpeed * 3;
						moveMode = 3;
					}
				}

				return;

			// Left or KEY_NUM4 on a surface holds phase 4 until release; keyReleased then puts the
			// player back in the air.
			case -3:
			case 52:
				if (!finishing) {
					if (jumpPhase == 0 || jumpPhase == 2) {
						jumpPhase = 4;
					}
				}
				return;

			// -7 leaves play for the in-game menu page 2, whose item 2 resumes.
			case -7:
				setState((byte) 1);
				menuDefault = 2;
				menuPage = 2;
				cursor = 0;
				menuItems = menuTable[menuPage];
				return;

			// -6 pauses; the state 7 screen waits for -6 to resume.
			case -6:
				setState((byte) 7);
				return;

			default:
				return;
			}

		// In pause, both soft keys restart music that hideNotify suspended before leaving.
		case 7:
			switch (keyCode) {
			case -6:

				if (musicSuspended) {
					playMusic();
					musicSuspended = false;
				}
				setState((byte) 3);
				return;
			case -7:
				if (musicSuspended) {
					playMusic();
					musicSuspended = false;
				}
				setState((byte) 1);
				menuDefault = 2;
				menuPage = 2;
				cursor = 0;
				menuItems = menuTable[menuPage];
				return;

			default:
				return;
			}

		case 10:
			// Exit flow by exitChoice: at 0, -6 returns to the menu and -7 moves to 1; at 1, -7
			// quits and -6 opens storeUrl then quits; at 2, -7 returns and -6 opens storeUrl then
			// quits.
			if (!confirmMenu) {
				if (keyCode == -6 && exitChoice == 0) {
					state = 1;
					exitChoice = 0;
					return;
				}
				if (keyCode == -7 && exitChoice == 2) {
					state = 1;
					exitChoice = 0;
					return;
				}
				if (keyCode == -7 && exitChoice == 0) {
					exitChoice = 1;
					state = 10;
					return;
				}
				if (keyCode == -7 && exitChoice == 1) {
					exitChoice = 0;
					stopMusic();
					try {
						SlidingMidlet.quitApp();
					} catch (MIDletStateChangeException e) {
						e.printStackTrace();
					}
					return;
				}
				if (keyCode == -6 && exitChoice == 1) {
					exitChoice = 0;
					try {
						// A failing platformRequest is only printed; the app quits either way.
						SlidingMidlet.instance.platformRequest(this.storeUrl);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					stopMusic();
					try {
						SlidingMidlet.quitApp();
					} catch (MIDletStateChangeException e) {
						e.printStackTrace();
					}
					return;
				}
				if (keyCode == -6 && exitChoice == 2) {
					exitChoice = 0;
					try {
						SlidingMidlet.instance.platformRequest(this.storeUrl);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					stopMusic();
					try {
						SlidingMidlet.quitApp();
					} catch (MIDletStateChangeException e) {
						e.printStackTrace();
					}
					return;
				}
			}
			// Return-to-menu question: -6 goes to the fresh root page 0, -7 back to the in-game
			// page 2.
			if (confirmMenu) {
				if (keyCode == -6) {
					setState((byte) 1);
					menuDefault = 0;
					menuPage = 0;
					frame = 0;
					cursor = 0;
					menuItems = menuTable[menuPage];
					confirmMenu = false;
					return;
				}
				if (keyCode == -7) {
					setState((byte) 1);
					menuDefault = 2;
					menuPage = 2;
					cursor = 0;
					menuItems = menuTable[menuPage];
					confirmMenu = false;
					return;
				}
				return;
			}
			break;

		case 1:
			// Any key on the menu frees the help image left from states 6 and 8.
			helpImage = null;
			switch (keyCode) {
			case -5:
			case 53:
				// Acts on the highlighted item id, not on the cursor position.
				switch (menuItems[cursor]) {
				case 1:
					// New game: savedScore is set to score so the HUD starts from the counted
					// score; startLevel prepares the stage and state 2 shows loading.
					savedScore = score;
					startLevel();
					setState((byte) 2);
					menuBackground = null;
					return;

				case 2:
					// Continue resumes state 3 with the current run; lives are refilled only if
					// they reached 0.
					if (lives == 0) {
						lives = 3;
					}
					setState((byte) 3);
					menuBackground = null;
					return;

				// Item 17 opens the about screen, state 9.
				case 17:
					setState((byte) 9);
					return;
				case 3:
					exitChoice = 0;
					setState((byte) 10);
					return;
				case 4:
					menuPage = 3;
					cursor = 0;
					menuItems = menuTable[menuPage];
					return;
				case 5:
					menuPage = 6;
					cursor = 0;
					menuItems = menuTable[menuPage];
					return;
				case 6:// 选关
					// Re-reads savedStage so the level menu lists every stage unlocked so far.
					loadRecord();
					setState((byte) 90);
					return;

				// Items 12 and 13 show the two help images, states 8 and 6, which return to state
				// 1 on -7.
				case 12:
					setState((byte) 8);
					return;
				case 13:
					setState((byte) 6);
					return;
				case 9:
					menuPage = 4;
					cursor = 0;
					menuItems = menuTable[menuPage];
					return;

				case 10:
					menuPage = 5;
					cursor = 0;
					menuItems = menuTable[menuPage];
					return;

				case 14:
					menuPage = 3;
					cursor = 1;
					menuItems = menuTable[menuPage];
					return;

				case 15:
					menuPage = 3;
					cursor = 1;
					menuItems = menuTable[menuPage];
					return;

				case 16:
					menuPage = 3;
					cursor = 1;
					menuItems = menuTable[menuPage];
					return;

				case 11:
					confirmMenu = true;
					setState((byte) 10);
					return;
				case 0:
					exitChoice = 2;
					setState((byte) 10);
					return;
				// Music toggle; cursor follows the new state, and paint on page 4 derives it from
				// musicPlaying as well.
				case 7:
				case 8:
					if (musicPlaying) {
						stopMusic();
						cursor = 0;
					} else if (!musicPlaying) {
						playMusic();
						cursor = 1;
					}
				default:
					return;
				}

			case -1:
			case 52:
			case 56:
			case -4:
				if (menuPage == 4 || menuPage == 3) {
					return;
				}
				// These codes move to the next item with wrap-around, e.g. cursor 5 of 6 items
				// goes to 0; frame 1 restarts the title slide in paint. Pages 3 and 4 keep their
				// cursor.
				cursor = cursor + 1 >= menuItems.length ? 0 : cursor + 1;
				if (menuPage == 4 || menuPage == 3) {
					return;
				}
				frame = 1;
				return;

			case -2:
			case 54:
			case 50:
			case -3:
				if (menuPage == 4 || menuPage == 3) {
					return;
				}
				// Previous item with wrap-around: cursor 0 goes to the last index.
				cursor = cursor - 1 < 0 ? menuItems.length - 1 : cursor - 1;
				if (menuPage == 4 || menuPage == 3) {
					return;
				}
				frame = 1;
				return;

			// -7 steps back one page: 5 and 4 go to page 3, 3 and 6 to the root page in
			// menuDefault with cursor 1 or 2, which on pages 1 and 2 are items 4 and 5 that led
			// there.
			case -7:
				switch (menuPage) {
				case 5:
					menuPage = 3;
					cursor = 1;
					menuItems = menuTable[menuPage];
					return;

				case 4:
					menuPage = 3;
					cursor = 0;
					menuItems = menuTable[menuPage];
					return;

				case 3:
					menuPage = menuDefault;
					cursor = 1;
					menuItems = menuTable[menuPage];
					return;

				case 6:
					menuPage = menuDefault;
					cursor = 2;
					menuItems = menuTable[menuPage];
					break;
				}
				return;


			default:
				return;
			}
			// Help screens return to the menu on -7 without changing page or cursor.
			case 6:
	            if(keyCode == -7){
	                setState((byte)1);
	            }
	            break;

	        case 8:
	            if(keyCode == -7){
	                setState((byte)1);
	            }
	            break;

	        // The about screen returns to the menu on -7.
	        case 9:
	            switch(keyCode){
	            case -7:
	                setState((byte)1);
	            default:
	                return;
	            }

		// Level menu: PagedMenu moves on the raw key, and its current selection becomes the stage
		// when a confirm key is pressed.
		case 90:
	        levelMenu.moveSelection(pressedKey);
	        menuResult = levelMenu.getSelected();

	        // levelMenu is dropped on -7; paint in state 90 builds a new one on each call.
	        if (pressedKey == -7) {
                levelMenu = null;
                setState((byte)1);
	        }

	        // Confirm starts the chosen stage; menuResult indexes the unlocked stages, 0 to
	        // savedStage.
	        if (PagedMenu.isConfirmKey(pressedKey)) {
	            stage = (byte) menuResult;
	            startLevel();
	            setState((byte)2);
	        }

		}
	}

	/**
	 * 按键释放事件处理
	 * @param keyCode 释放的键值
	 */
	public final void keyReleased(int keyCode) {
		// Any release clears keyHeld, which in the finish coin phase otherwise ends that phase.
		keyHeld = false;
		if (state == 3) {
			switch (keyCode) {
			case -3:
			case 52:
				// Releasing left ends the hold and lets the player fall.
				if (jumpPhase == 4) {
					jumpPhase = 1;
				}
				break;
			}
		}
	}

	/**
	 * 从RMS加载存档
	 */
	private void loadRecord() {

		byte data[];
		RecordStore store;
		try {
			// The store is created when missing; record 1 holds one int, savedStage.
			store = RecordStore.openRecordStore("tkdz", true);
			// With no record, savedStage keeps its current value.
			if (store.getNumRecords() > 0) {
				data = store.getRecord(1);
				ByteArrayInputStream byteInput = new ByteArrayInputStream(data);
				DataInputStream dataInput = new DataInputStream(byteInput);
				savedStage = dataInput.readInt();
				dataInput.close();
				byteInput.close();
			}
			store.closeRecordStore();
		} catch (Exception e) {
			// Any failure is only logged and leaves savedStage unchanged.
			System.out.println("Can't load Role RMS");
			return;
		}
		return;

	}

	/**
	 * 保存当前关卡进度到RMS
	 */
	private void saveRecord() {

		byte data[];
		try {
			RecordStore store = RecordStore.openRecordStore("tkdz", true);
			ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
			DataOutputStream dataOutput;
			dataOutput = new DataOutputStream(byteOutput);
			// Writes savedStage as a 4-byte big-endian int, the format loadRecord reads back.
			dataOutput.writeInt(savedStage);
			data = byteOutput.toByteArray();
			// The first save adds the record, which gets id 1 in a new store; later saves
			// overwrite record 1.
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
			byteOutput.close();
			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println("Can't save Role RMS");
		}
		return;

	}

	/**
	 * 游戏画面绘制 - 根据当前状态渲染对应界面
	 * @param graphics 图形上下文
	 */
	protected final synchronized void paint(Graphics graphics) {
		// Draws the screen for state; some states also advance timers or change state from here,
		// so the paint rate drives those screens.
		switch (state) {
		case 1:
			fillScreen(graphics, 0xffffff);
			// At frame 0, right after setState, the menu art is loaded once; frame then counts up
			// to 8 for the title slide.
			if (frame == 0) {
				if (menuDefault == 0) {
					this.menuBackground = loadImage("/gameBack.png");
				} else {
					this.menuBackground = loadImage("/menu1.png");
				}
				this.menuTitleImage = loadImage("/menu5.png");
				this.triangleImage = loadImage("/sanjiao.png");
				frame = 1;
			}
			// Below 8 the title shows the strip's last column, from 8 on the column of the
			// highlighted item.
			frame = frame + 1 < 8 ? frame + 1 : 8;
			graphics.drawImage(menuBackground, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
			// The clip shows one 13-pixel column at x 66; drawing the strip at 66 - id * 13 brings
			// column id into it, e.g. item 17 draws at 66 - 221 = -155.
			graphics.setClip(66, 160 - menuTitleImage.getHeight() / 2, cursorWidth,menuTitleImage.getHeight());
			if (frame >= 8) {
				if (menuPage == 4) {
					if (musicPlaying) {
						cursor = 1;
					} else {
						cursor = 0;
					}
				}
				graphics.drawImage(menuTitleImage, 66 - menuItems[cursor] * cursorWidth,
						160 - menuTitleImage.getHeight() / 2, 0);
			} else {
				graphics.drawImage(menuTitleImage, 66 - (menuTitleImage.getWidth() - cursorWidth),
						160 - menuTitleImage.getHeight() / 2, 0);
			}
			int triWidth = triangleImage.getWidth();
			// The triangle sheet holds four rows; rows 2 and 3 are drawn right and left of the
			// title in the side layout.
			int triHeight = triangleImage.getHeight() / 4;
			// pulse bounces between 0 and 10 so the side arrows move in and out by one pixel per
			// paint.
			if (pulse >= 10) {
				pulseUp = false;
			} else if (pulse <= 0) {
				pulseUp = true;
			}
			if (pulseUp) {
				pulse++;
			}else {
				pulse--;
			}
			if (menuDefault == 0) {
				// Root page 0 draws 10-pixel rows chosen by frame / 3 above and below the title.
				drawSprite(graphics, triangleImage, 53, 123, triWidth, 10, 0, (frame / 3) * 10 , 20);
				drawSprite(graphics, triangleImage, 53, 182, triWidth, 10, 0, (frame / 3) * 10, 20);

			} else {
				drawSprite(graphics, triangleImage, 66 + cursorWidth + pulse, 160 - triHeight / 2, triWidth, triHeight, 0, triHeight * 2, 20);
				drawSprite(graphics, triangleImage, 66 - triWidth - pulse, 160 - triHeight / 2, triWidth, triHeight, 0, triHeight * 3, 20);
			}
			break;

		// Initial state: loads bj.png without keeping it and moves to the menu on the first paint.
		case 0:
			loadImage("/bj.png");
			setState((byte) 1);
			break;

		case 2:
			// loadingImage is loaded once when the loading screen opens.
			if (frame == 0) {
				loadingImage = loadImage("/zi.png");
				frame = 1;
			}
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, 320);
			graphics.setColor(0x0000ff);
			// Bar height is loadTicks out of 40 times screenHeight - 60 = 260 pixels, e.g. tick 20
			// gives 20 * 100 / 40 = 50 percent, or 130 pixels.
			graphics.fillRect(40, 30, 10, (loadTicks * 100 / 40 * (screenHeight - 60)) / 100);
			graphics.setColor(0xffff00);
			graphics.drawRect(39, 29, 12, screenHeight - 60);

			int loadingImageH = loadingImage.getHeight();
			drawSprite(graphics, loadingImage, 120 - loadingImage.getWidth() / 2, 160 - loadingImageH / 2,loadingImage.getWidth(), loadingImageH, 0, 0, 20);
			// Once slot 13 exists the menu art is freed and play starts even without a key press.
			if (obstacles != null && obstacles[13] != null) {
				menuTitleImage = null;
				triangleImage = null;
				levelMenuBackground = null;
				levelMenuIcon = null;
				System.gc();
				this.setState((byte) 3);
			}
			break;

		case 3:
			drawBackground(graphics);
			drawObstacles(graphics);

			// Arrow hints run only on stage 0; arrowImage and stageBands are cleared together
			// after the last band, so this check never reaches a null table.
			if (stage == 0 && arrowImage != null && distance > stageBands[0][0] * scale) {
				if (distance < stageBands[bandIndex][1] * scale) {
					// Counter / 3 % 3 + 2 cycles columns 2, 3, 4 for three paints each; 2 and 3
					// hold the band's two frames and column 4 is the counter itself, which is
					// skipped, so the arrow blinks off one third of the time.
					int idx = stageBands[bandIndex][4]++ / 3 % 3 + 2;
					if (idx < 4) drawSprite(graphics, arrowImage, 120, 0, arrowFrameWidth, arrowFrameHeight, stageBands[bandIndex][idx]*arrowFrameWidth, 0, 20);
				}
				// Bands 0 to 2 advance when the next band's start is passed; after the last band
				// ends the hint is freed.
				if (bandIndex <= 2) {
					if (distance > stageBands[bandIndex + 1][0] * scale) bandIndex++;
				} else {
					if (distance > stageBands[bandIndex][1] * scale) { arrowImage = null; stageBands = null; }
				}
			}

			drawPlayer(graphics);
			drawCoins(graphics);

			// Pickup popup: icon then stacked digits, drifting 2 pixels per frame, in the current
			// theme's column.
			if (popupPoints > 0) {
				drawSprite(graphics, iconImage, popupX - cameraOffset / scale + popupFrame * 2, popupY,
						popupWidth, popupHeight, levelTheme * popupWidth, 0, 20);
				drawNumber(graphics, iconImage, popupPoints, popupX - cameraOffset / scale + popupFrame * 2, popupY + popupHeight, popupWidth, popupHeight, levelTheme * popupWidth, 20);
            }
			// The crash splash shows for 10 paints after splashFrames is reset to 0; the clip
			// centres an image-sized window on the splash point and anchor 3 (HCENTER | VCENTER)
			// centres the image there.
			if (splashFrames < 10) {
                splashFrames++;
				graphics.setClip(splashX - cameraOffset / scale - splashWidth / 2,splashY - splashHeight / 2,splashWidth,splashHeight);
               graphics.drawImage(splashImage,splashX  - cameraOffset / scale, splashY,3);
            }

            // During the finish the score panel replaces the HUD.
            if (finishing) {
            	drawFinishEffects(graphics);
            } else {
                drawStatusPanel(graphics);
            }
			break;

		case 4:
			// Ending screen: black fill and two fire clips whose sheet rows step every 4 paints.
			graphics.setClip(0, 0, 240, 320);
			fillScreen(graphics, 0);
			graphics.setColor(0x000000);
			graphics.fillRect(0, 0, 240, 320);
			// frame 0 loads the fire sheet, which holds five rows stacked vertically.
			if (frame == 0) {
				fireImage = loadImage("/fire.png");
			}
			int fireWidth = fireImage.getWidth();
			int fireFrameHeight = fireImage.getHeight() / 5;
			frame++;
			graphics.setClip(24, 50, fireWidth, fireFrameHeight);
			graphics.drawImage(fireImage, 90, 50 - frame % 25 / 4 * fireFrameHeight, 20);
			graphics.setClip(110, 120, fireWidth, fireFrameHeight);
			graphics.drawImage(fireImage, 110, 120 - (frame + 3) % 25 / 4 * fireFrameHeight, 20);
			graphics.setColor(0xffffff);

			graphics.setClip(0, 0, 240, 320);
			graphics.fillRect(playerX / scale - 1, 0, 3, 320);
			// The player falls 6 pixels per paint from -50, and the menu returns once below 370,
			// after 71 paints (-50 + 6 * 71 = 376).
			playerY += 6;
			animCounter = animCounter + 1 > 2 ? 0 : animCounter + 1;
			animFrame = animCounter;
			drawPlayer(graphics);
			if (playerY > 240 + 130) {
				menuDefault = 0;
				menuPage = 0;
				menuItems = menuTable[menuPage];
				endImage = null;
				fireImage = null;
				setState((byte) 1);
			}
			break;

		// Game over shows end.png for 19 paints, then opens menu page 1 with menuDefault 1.
		case 5:
			graphics.setClip(0, 0, 240, 320);
			if (frame == 0) {
				endImage = loadImage("/end.png");
			}
			frame++;
			if (frame < 20) {
				graphics.drawImage(endImage, 120, 160, 3);
			} else {
				menuDefault = 1;
				menuPage = 1;
				menuItems = menuTable[menuPage];
				endImage = null;
				setState((byte) 1);
			}
			break;

		// Help screen: explain.png loaded once, centred on a dark fill; -7 leaves.
		case 6:
			if (frame == 0) {
				helpImage = loadImage("/explain.png");
				frame = 1;
			}
			graphics.setClip(0, 0, 240, 320);
			fillScreen(graphics, 0x1E2646);
			graphics.drawImage(helpImage, 120, 160, 3);
			break;

		// pause.png loads at frame 0; the soft keys in keyPressed leave this state.
		case 7:
			if (frame == 0) {
				pauseImage = loadImage("/pause.png");
			}
			frame++;
			graphics.setClip(0, 0, 240, 320);
			graphics.drawImage(pauseImage, 120, 160, 3);
			break;

		case 8:
			if (frame == 0) {
				helpImage = loadImage("/expound.png");
				frame = 1;
			}
			graphics.setClip(0, 0, 240, 320);
			fillScreen(graphics, 0x1E2646);
			graphics.drawImage(helpImage, 120, 160, 3);
			break;

		// Draws with the origin shifted by (32, 56) and shifts back, so the clip reset after the
		// switch uses screen coordinates.
		case 9:
			graphics.fillRect(0, 0, 320, 320);
			graphics.translate(32, 56);
			graphics.setColor(0);
			graphics.fillRect(0, 0, 320, 320);
			if (aboutImage == null) {
				aboutImage = loadImage("/about.png");
			}
			graphics.drawImage(aboutImage, 120 - (aboutImage.getWidth()) / 2 + 30,
					160 - (aboutImage.getHeight()) / 2, Graphics.VCENTER | Graphics.HCENTER);
			graphics.translate(-32, -56);
			break;

		// Exit texts depend on exitChoice; the left corner label matches the -6 action and the
		// right one -7.
		case 10:
			if (!this.confirmMenu) {
				if (exitImage == null) {
		            try {
		                    exitImage = Image.createImage("/last.png");
		            } catch (Exception e) {
		            	e.printStackTrace();
		            }
				}
	            graphics.setColor(0x000000);
	            graphics.fillRect(0, 0, 240, 320);
	            graphics.setColor(0xffffff);
				graphics.drawImage(exitImage, 0, 0, 0);
				graphics.setFont(font);
				if (exitChoice == 1 || exitChoice == 2) {
					if (exitChoice == 1) {
						graphics.drawString("更多精彩游戏", 120,
								(320 - this.font.getHeight()) / 2 - 30,
								Graphics.HCENTER | Graphics.TOP);
						graphics.drawString("尽在游戏频道", 120,
								(320 - this.font.getHeight()) / 2 - 10,
								Graphics.HCENTER | Graphics.TOP);
						graphics.drawString("wap.portal.example", 120,
								(320 - this.font.getHeight()) / 2 + 8,
								Graphics.HCENTER | Graphics.TOP);
						graphics.drawString("确认", 5, 320 - 5, Graphics.LEFT | Graphics.BOTTOM);
						graphics.drawString("退出", 235, 320 - 5, Graphics.RIGHT | Graphics.BOTTOM);
					} else {
						graphics.drawString("你是否要访", 120, (320 - this.font.getHeight()) / 2 - 30,
								Graphics.HCENTER | Graphics.TOP);
						graphics.drawString("问游戏频道", 120, (320 - this.font.getHeight()) / 2 - 10,
								Graphics.HCENTER | Graphics.TOP);
						graphics.drawString("并退出游戏", 120, (320 - this.font.getHeight()) / 2 + 8,
								Graphics.HCENTER | Graphics.TOP);
						graphics.drawString("确认", 5, 320 - 5, Graphics.LEFT | Graphics.BOTTOM);
						graphics.drawString("返回", 235, 320 - 5, Graphics.RIGHT | Graphics.BOTTOM);
					}
				} else {
					graphics.drawString("退出游戏", 120,
							(320 - this.font.getHeight()) / 2,
							Graphics.HCENTER | Graphics.TOP);
					graphics.drawString("否", 5, 320 - 5, Graphics.LEFT | Graphics.BOTTOM);
					graphics.drawString("是", 235, 320 - 5,
							Graphics.RIGHT | Graphics.BOTTOM);
				}
			} else {
				graphics.setColor(0x000000);
				graphics.fillRect(0, 0, 240, 320);
				graphics.setColor(0xffffff);
	            graphics.drawString("确认回主菜单", 120, (320 - font.getHeight())/2 - 30, Graphics.HCENTER | Graphics.TOP);
	            graphics.drawString("是", 5, 320 - 5, Graphics.LEFT | Graphics.BOTTOM);
	            graphics.drawString("否", 235, 320 - 5, Graphics.RIGHT | Graphics.BOTTOM);
	        }
			break;

	        // Level select is drawn landscape into the 320×240 offscreen buffer and copied rotated
	        // 90 degrees onto the 240×320 screen.
	        case 90: {


	            offscreenGraphics = offscreenBuffer.getGraphics();
	            offscreenGraphics.setColor(0x000000);
	            offscreenGraphics.fillRect(0, 0, 320, 240);

	            // savedStage 4 (all stages done) is clamped to 3 so the labels stay within the
	            // four levelNumbers.
	            if (this.savedStage == 4){
	            	this.savedStage =3;
	            }
	            // One label per unlocked stage.
	            String[] gateLabels = new String[this.savedStage+1];
	            for (int i = 0; i < this.savedStage+1; i++) {
	            	gateLabels[i] = "关卡" + levelNumbers[i];
	            }
	            // PagedMenu is rebuilt on every paint from the labels, with the width of the first
	            // label as item width.
	            this.levelMenu = new PagedMenu(null, gateLabels, 22, 12, gateLabels.length, 1, font.stringWidth(gateLabels[0]));
	            levelMenu.layoutY();
	            levelMenu.layoutX();
	            levelMenu.activate();
	            offscreenGraphics.setFont(font);
	            offscreenGraphics.setColor(0);
	            offscreenGraphics.setClip(0, 0, 320, 240);
	            offscreenGraphics.fillRect(0, 0, 320, 240);
	            if (levelMenu != null) {
	                // Menu art is created once here and freed again when loading reaches play in
	                // state 2.
	                if (levelMenuBackground == null) {
	                    try {
	                        levelMenuBackground = Image.createImage("/menu11.png");
	                        levelMenuIcon = Image.createImage("/co.pak_000042.png");
	                    } catch (IOException e) {}
	                }
	                PagedMenu.cursorImage = levelMenuIcon;
	                offscreenGraphics.setColor(0x000000);
	                offscreenGraphics.fillRect(0, 0, 320, 240);
	                offscreenGraphics.drawImage(levelMenuBackground, 0, 0, 0);
	                levelMenu.drawItems(offscreenGraphics);
	            }
	            graphics.drawRegion(offscreenBuffer, 0, 0, 320, 240, Sprite.TRANS_ROT90, 0, 0, Graphics.LEFT | Graphics.TOP);
	            break;
	        }

		default:
			break;
		}
		// Clip and colour are reset for the next paint and for the focus overlay.
		graphics.setClip(0,0,240,320);
		graphics.setColor(0);
		// While unfocused the whole screen is blanked and the prompt drawn rotated.
		if (!hasFocus) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, 320);
			drawRotatedImage(graphics, createRotatedText(graphics, "请按任意键继续"),120,110);
		}
	}

	/**
	 * 创建文字图像
	 * @param graphics 图形上下文
	 * @param text 要渲染的文字
	 * @return 文字图像
	 */
	private static Image createRotatedText(Graphics graphics, String text) {
	    // Renders white text on black into a mutable image exactly one string wide and one line
	    // high, using the Graphics object's current font.
	    Font font = graphics.getFont();
	    int textWidth = font.stringWidth(text);
	    int textHeight = font.getHeight();
	    Image textImage = Image.createImage(textWidth, textHeight);
	    Graphics imageGraphics = textImage.getGraphics();
	    imageGraphics.setColor(0, 0, 0);
	    imageGraphics.fillRect(0, 0, textWidth, textHeight);
	    imageGraphics.setColor(0xffffff);
	    imageGraphics.drawString(text, 0, 0, Graphics.TOP | Graphics.LEFT);
	    return textImage;
	}
	/**
	 * 绘制旋转图像（逐行扫描方式），位置固定
	 * @param graphics 图形上下文
	 * @param image 图像
	 * @param x X 坐标（未使用）
	 * @param y Y 坐标（未使用）
	 */
	private static void drawRotatedImage(Graphics graphics, Image image, int x, int y) {
	    // Copies the image row by row as one-pixel-wide columns, turning it 90 degrees clockwise:
	    // row i lands at x = height - i + 120 from y 110 downward, so the top row is rightmost.
	    if (image == null) return;
	    int width = image.getWidth();
	    int height = image.getHeight();
	    int[] rgbBuffer = new int[width];
	    for (int i = 0; i < height; i++) {
	        image.getRGB(rgbBuffer, 0, width, 0, i, width, 1);
	        graphics.setClip(0, 0, 240, 320);
	        graphics.drawRGB(rgbBuffer, 0, 1, height - i + 120, 110, 1, width, true);
	    }
	}

	/**
	 * 游戏线程主循环 - 处理逻辑更新和画面渲染
	 * <p>包含两个部分：
	 * <ol>
	 *   <li>主游戏循环（state==3时执行游戏逻辑）</li>
	 *   <li>资源加载循环（loadThread执行资源加载）</li>
	 * </ol>
	 */
	public final void run() {
		// Each thread loops while its field still names it; assigning a different value to
		// mainThread or loadThread ends that loop.
		Thread myThread = Thread.currentThread();
		while (myThread == this.mainThread) {
		    // Game logic steps only in state 3; other states just repaint at currentDelay.
		    if (state == 3) {
		        // Distance is kept in fixed point (1 pixel = scale = 10000), so distance / scale
		        // is the number of pixels scrolled. Speed grows by 3 scaled units per pixel. After
		        // 1000 px, baseSpeed = 50000 + 3000, which is 5.3 px per frame.
		        baseSpeed = 5 * scale + (this.distance / scale) * 3;
		        // Background and clouds stand still while crashed or in the finish coin phase.
		        if (this.jumpPhase == 3 || (this.jumpPhase == 7)) {

		        } else if (this.scrollSpeed >= 0) {
		            // bgScroll wraps to 0 after 320 pixels plus the scrolling layer's height, so
		            // the layer re-enters from the bottom.
		            this.bgScroll = this.bgScroll + this.scrollSpeed >= (320 + this.backgroundLayers[4][3]) * this.scale ? 0
		                    : this.bgScroll + this.scrollSpeed;
		            for (int i = 0; i < 3; i++) {
		                // Cloud i moves at scrollSpeed / (i + 2), half speed for the first, a
		                // third for the second, for parallax; once far enough above the top it
		                // respawns at 320 pixels with a random X of 90 to 239.
		                this.cloudPositions[i] = this.cloudPositions[i] - this.scrollSpeed / (i + 2);
		                if (this.cloudPositions[i] / scale < -(this.cloudHeights[i] + 50)) {
		                    this.cloudOffsets[i] = 90 + Math.abs(this.random.nextInt()) % 150;
		                    this.cloudPositions[i] = 320 * this.scale;
		                    this.cloudHeights[i] = ((byte) (Math.abs(this.random.nextInt()) % 104));
		                }
		            }

		        } else if (this.scrollSpeed < 0) {
		            // A negative scrollSpeed, which arc motion can produce, wraps the layer the
		            // other way and respawns clouds above the screen.
		            this.bgScroll = this.bgScroll + this.scrollSpeed <= 0 ? (320 + this.backgroundLayers[4][3]) * this.scale
		                    : this.bgScroll + this.scrollSpeed;
		            for (int i = 0; i < 3; i++) {
		                this.cloudPositions[i] = this.cloudPositions[i] - this.scrollSpeed / (i + 2);
		                if (this.cloudPositions[i] > 320 * scale) {
		                    this.cloudOffsets[i] = 90 + Math.abs(this.random.nextInt()) % 150;
		                    this.cloudPositions[i] = -(Math.abs(this.random.nextInt() % 200) * this.scale) - 104;
		                    this.cloudHeights[i] = ((byte) (Math.abs(this.random.nextInt()) % 104));
		                }
		            }
		        }
		        switch (this.jumpPhase) {

		        case 0:
		        case 2:
		        	// On a surface the camera creeps back toward 0 by one pixel per frame and
		        	// playerX moves by the same pixel, so player and obstacles shift together and
		        	// the player keeps its footing.
		        	if(this.cameraOffset < -1) {
		        		this.cameraOffset += this.unit;
		        		this.playerX -= this.unit;
		        	}

		            // scrollSpeed eases toward baseSpeed by 200 (0.02 pixels) per frame and snaps
		            // once within 200, e.g. a dive at 3 × 50000 takes about 500 frames to settle
		            // at the start of a stage.
		            if (this.scrollSpeed != baseSpeed) {
		                if (this.scrollSpeed > baseSpeed) {
		                	this.scrollSpeed -= 200;
		                } else {
		                	this.scrollSpeed += 200;
		                }
		                if (abs(this.scrollSpeed - baseSpeed) < 200) {
		                	this.scrollSpeed = baseSpeed;
		                }
		            }
		            // In the finish, once trail coins exist, scrolling stops and the player drops
		            // off screen; past 340 pixels the next stage is saved and started.
		            if (this.finishing && this.trailSprites != null) {
		            	this.scrollSpeed = 0;
		            	this.playerY += 6;
		                if (this.playerY > (320 + 20)) {
		                	this.stage++;
		                	this.savedStage = this.stage;
		                	this.saveRecord();
		                	this.startLevel();
		                }
		            }
		            break;

		        case 1:

		            // Boost: gravity and X motion pause for 10 frames, then scroll speed resets.
		            if (this.moveMode == 3 && this.boostFrames < 10) {

		                this.boostFrames++;
		                if (this.boostFrames >= 10) {
		                	this.scrollSpeed = baseSpeed;
		                }
		            } else {
		                // Gravity is 2 pixels per frame for plain and double jumps and 1 for dive
		                // and boost; e.g. a 14-pixel jump moves 12, 10, 8, 6, 4, 2 pixels, peaking
		                // 42 pixels out.
		                if (this.moveMode <= 1) {
		                	this.jumpSpeed -= this.unit << 1;
		                } else {
		                	this.jumpSpeed -= this.unit;
		                }
		                // X motion goes to playerX between leftLimit and rightLimit (49 and 100
		                // pixels) and to cameraOffset beyond them, so the player stays in that
		                // band on screen; the same split repeats below.
		                if (this.jumpSpeed > 0 && this.playerX < this.rightLimit) {
		                	this.playerX += this.jumpSpeed;
		                } else if (this.jumpSpeed > 0 && this.playerX >= this.rightLimit) {
		                	this.cameraOffset += this.jumpSpeed;
		                } else if (this.jumpSpeed <= 0 && this.playerX > this.leftLimit) {
		                	this.playerX += this.jumpSpeed;
		                } else if (this.jumpSpeed <= 0 && this.playerX <= this.leftLimit) {
		                	this.cameraOffset += this.jumpSpeed;
		                }

		            }
		            // During the finish the player drops 6 pixels per frame, stopping at 160 while
		            // points remain to count.
		            if (this.finishing) {
		            	if (this.savedScore != this.score) {
		            		if (this.playerY < 160) {
		            			this.playerY+=6;
		            		}
		            	} else {
		            		this.playerY+=6;
		            	}
		            }
			        break;

		        case 3:
		            // lifeLost ensures one crash costs exactly one life, even though this branch
		            // runs every frame.
		            if (!this.lifeLost) {
		            	this.lives--;
		            	this.lifeLost = true;
		            }
		            this.scrollSpeed = baseSpeed;
		            if(this.cameraOffset < -1) {
		            	this.cameraOffset += this.unit;
		            	this.playerX -= this.unit;
		            }
		            // A crash in the air keeps falling back under gravity until cameraOffset
		            // reaches 0; on the ground the player waits before restarting.
		            if (this.cameraOffset > 0) {
		                this.jumpSpeed -= this.unit;
		                if (this.jumpSpeed > 0 && this.playerX < this.rightLimit) {
		                	this.playerX += this.jumpSpeed;
		                } else if (this.jumpSpeed > 0 && this.playerX >= this.rightLimit) {
		                	this.cameraOffset += this.jumpSpeed;
		                } else if (this.jumpSpeed <= 0 && this.playerX > this.leftLimit) {
		                	this.playerX += this.jumpSpeed;
		                } else if (this.jumpSpeed <= 0 && this.playerX <= this.leftLimit) {
		                	this.cameraOffset += this.jumpSpeed;
		                }
		            } else {
		            	this.cameraOffset = 0;
		            	this.fallCounter++;
		                // After 16 grounded frames the run resumes at the last checkpoint, or at
		                // the start with game over when lives ran out.
		                if (this.fallCounter > 15) {
		                	this.restartStage();
		                	this.lifeLost = false;
		                    if (this.lives == 0) {
		                    	this.savedScore = this.score;
		                        this.setState((byte) 5);
		                    }
		                }
		            }
		            break;

		        // On an arc, jumpSpeed and scrollSpeed come from the collision step below; this
		        // only moves the player and counts frames without contact.
		        case 5:
		            if (this.jumpSpeed > 0 && this.playerX < this.rightLimit) {
		                this.playerX += this.jumpSpeed;
		            } else if (this.jumpSpeed > 0 && this.playerX >= this.rightLimit) {
		                this.cameraOffset += this.jumpSpeed;
		            } else if (this.jumpSpeed <= 0 && this.playerX > this.leftLimit) {
		                this.playerX += this.jumpSpeed;
		            } else if (this.jumpSpeed <= 0 && this.playerX <= this.leftLimit) {
		                this.cameraOffset += this.jumpSpeed;
		            }

		            // After more than 5 frames without contact the player is released into a plain
		            // fall with double scroll speed.
		            if (this.contactType == 0) {
		            	this.landTimer++;
		                if (this.landTimer > 5) {
		                	this.landTimer = 0;
		                	this.jumpPhase = 1;
		                	this.moveMode = 0;
		                	this.currentDelay = this.frameDelay;
		                	this.jumpSpeed = 0;
		                	this.scrollSpeed = baseSpeed<<1;
		                }
		            }
		            break;

		        case 6:
		            if (this.jumpSpeed > 0 && this.playerX < this.rightLimit) {
		                this.playerX += this.jumpSpeed;
		            } else if (this.jumpSpeed > 0 && this.playerX >= this.rightLimit) {
		                this.cameraOffset += this.jumpSpeed;
		            } else if (this.jumpSpeed <= 0 && this.playerX > this.leftLimit) {
		                this.playerX += this.jumpSpeed;
		            } else if (this.jumpSpeed <= 0 && this.playerX <= this.leftLimit) {
		                this.cameraOffset += this.jumpSpeed;
		            }

		            if (this.contactType == 0) {
		            	this.landTimer++;
		                // && binds first, so a negative slideDirection releases on the first frame
		                // without contact, while a positive one waits for more than 7 such frames.
		                if (this.landTimer > 7 && this.slideDirection > 0 || this.slideDirection < 0) {
		                	this.landTimer = 0;
		                	this.jumpPhase = 1;
		                	this.moveMode = 0;
		                	this.currentDelay = this.frameDelay;

		                	this.jumpSpeed = 0;
		                	this.scrollSpeed = baseSpeed<<1;
		                }
		            }
		            break;
		        }
		        if (this.jumpPhase != 3 && this.jumpPhase != 7) {
		            // contactType is rebuilt every frame; 0 after the pass means the player
		            // touched nothing.
		            this.contactType = 0;
	                for (int index = 0; index < this.obstacles.length; index++) {
	                    // Only slots whose bottom is at or below the top edge are tested, using
	                    // the screen transform (y - distance) / scale and x - cameraOffset /
	                    // scale.
	                    if ((this.obstacles[index].y - this.distance) / scale + this.obstacles[index].height > 0) {
	                    	// The player box is the current sprite frame's rectangle placed by its
	                    	// offsets, so the hit box changes with the animation.
	                    	if (intersects((this.playerX / scale) + this.spriteFrames[this.animFrame][4],
	                               this.playerY + this.spriteFrames[this.animFrame][5], this.spriteFrames[this.animFrame][2],
	                               this.spriteFrames[this.animFrame][3], this.obstacles[index].x - this.cameraOffset / scale,
	                               (this.obstacles[index].y - this.distance) / scale, this.obstacles[index].width, this.obstacles[index].height)) {
	                            // Platforms and blocks: contactState from the previous frame tells
	                            // whether the player's left edge was already past the obstacle's
	                            // right edge.
	                            if (index < 4 || index >= 9) {
	                                if (this.obstacles[index].contactState == 2) {
	                                	// Snaps the camera so the obstacle's right edge meets the
	                                	// player's left edge, e.g. obstacle x 60, width 30 and
	                                	// player left 55 give cameraOffset 35 pixels and an edge
	                                	// at 90 - 35 = 55.
	                                	this.cameraOffset = (this.obstacles[index].x + this.obstacles[index].width
	                                			- (this.playerX / scale + this.spriteFrames[this.animFrame][4])) * scale;

	                                    if (this.jumpPhase == 1 && this.moveMode <= 2) {
	                                    	this.scrollSpeed = baseSpeed;
	                                    }
	                                    // Holding left keeps phase 4; otherwise the player stands
	                                    // (phase 2) with an outward speed of one pixel.
	                                    if (this.jumpPhase == 4) {
	                                    	this.jumpPhase = 4;
	                                    } else {
	                                    	this.jumpPhase = 2;
	                                    }
	                                    this.jumpSpeed = this.unit;
	                                    this.contactType = 1;
	                                    this.currentDelay = this.frameDelay;
	                                } else {
	                                	// Touching a platform any other way is a crash; the splash
	                                	// goes to the player's front edge when the obstacle
	                                	// reaches further, else to the obstacle's middle.
	                                	this.jumpPhase = 3;
	                                    if (this.obstacles[index].x + this.obstacles[index].width - this.cameraOffset / scale > this.playerX / scale + this.spriteFrames[this.animFrame][4] + this.spriteFrames[this.animFrame][2]) {
	                                    	// Splash X is kept in world pixels, so paint subtracts
	                                    	// cameraOffset when drawing it.
	                                    	this.splashX = (this.playerX / scale + this.spriteFrames[this.animFrame][4] + this.spriteFrames[this.animFrame][2] + cameraOffset / scale);
	                                    	this.splashY = (this.playerY + this.spriteFrames[this.animFrame][3] + this.spriteFrames[this.animFrame][5] - 5);
	                                    } else {
	                                    	this.splashX = this.obstacles[index].x + this.obstacles[index].width / 2;
	                                    	this.splashY = ((this.obstacles[index].y - this.distance) / scale);
	                                    }
	                                    this.splashFrames = 0;
	                                    this.jumpSpeed = 0;
	                                    // Stops testing further slots for this frame.
	                                    break;
	                                }
	                            } else if (index >= 6) {
	                                SpriteData obstacle = this.obstacles[index];
	                                if (this.jumpPhase != 5) {
	                                    // dx and dy are the player's offset from the arc centre in
	                                    // pixels, and dist is their squared length, compared with
	                                    // the squared radius.
	                                    int dx = this.playerX / scale - (obstacle.centerX + obstacle.x - this.cameraOffset / scale);
	                                    int dy = this.playerY - (obstacle.centerY + (obstacle.y - this.distance) / scale);
	                                    int dist = dx * dx + dy * dy;
	                                    int r2 = obstacle.radius * obstacle.radius;
	                                    int angle = TrigLookup.atan2(dx, dy);
                                        // refineAngle gets the squared X and Y shares of dist in
                                        // parts of 10000, e.g. dx 3 and dy 4 give 9 * 10000 / 25 =
                                        // 3600 and 6400.
                                        angle = TrigLookup.refineAngle(angle, dx * dx * 10000 / dist, dy * dy * 10000 / dist);
	                                    // Angles more than 180 below startAngle are lifted by 360
	                                    // so a range that passes 360 compares correctly.
	                                    if (angle < obstacle.startAngle - 180) {
	                                        angle += 360;
	                                    }
	                                    // Outside the radius while still before the arc's left
	                                    // edge (contactState 0) is a crash; outside it within half
	                                    // a turn from startAngle and before endAngle latches the
	                                    // player on.
	                                    if (dist > r2 && obstacle.contactState == 0) {
	                                    	this.jumpPhase = 3;
	                                    	this.jumpSpeed = 0;
	                                    } else if (dist > r2 && angle >= obstacle.startAngle && angle < obstacle.startAngle + 180 && angle < obstacle.endAngle && this.playerY < (obstacle.y - this.distance) / scale + obstacle.height && obstacle.currentAngle < obstacle.endAngle) {
	                                        obstacle.currentAngle = (short) angle;
	                                        // bounceDx and bounceDy become the rim point at that
	                                        // angle, and the camera and jumpDeltaY take up the gap
	                                        // between player and rim so the player sits on it.
	                                        this.bounceDx = obstacle.radius * TrigLookup.cos(angle) / 1000;
	                                        this.bounceDy = obstacle.radius * TrigLookup.sin(angle) / 1000;
	                                        this.cameraOffset -= (Math.abs(dx) - Math.abs(this.bounceDx)) * sign(dx) * scale;
	                                        this.jumpDeltaY = (Math.abs(dy) - Math.abs(this.bounceDy)) * sign(dy) * scale;
	                                        this.jumpSpeed = 0;
	                                        this.scrollSpeed -= this.jumpDeltaY;
	                                        this.jumpPhase = 5;
	                                        this.contactType = 2;
	                                        this.currentDelay = this.frameDelay;
	                                    }
	                                }
	                                // While latched the angle advances by speed per frame up to
	                                // endAngle, and the player's speeds become the rim point's
	                                // change, e.g. a move from (20, 0) to (19, 3) gives jumpSpeed
	                                // -1 and scrollSpeed 3 pixels.
	                                if (this.jumpPhase == 5) {
	                                    if (obstacle.currentAngle < obstacle.endAngle) {
	                                        obstacle.currentAngle = (short) (obstacle.currentAngle + obstacle.speed);
	                                        if (obstacle.currentAngle > obstacle.endAngle) {
	                                            obstacle.currentAngle = obstacle.endAngle;
	                                        }
	                                        this.bounceAngle = obstacle.currentAngle;
	                                        int newDx = obstacle.radius * TrigLookup.cos(obstacle.currentAngle) / 1000;
	                                        int newDy = obstacle.radius * TrigLookup.sin(obstacle.currentAngle) / 1000;
	                                        this.jumpSpeed = (newDx - this.bounceDx) * scale;
	                                        this.scrollSpeed = (newDy - this.bounceDy) * scale;
	                                        this.bounceDx = newDx;
	                                        this.bounceDy = newDy;
	                                        this.contactType = 2;
	                                    } else {
	                                        // At the end angle scroll speed is capped at 7 pixels
	                                        // per frame and contact ends, which starts the release
	                                        // timer of phase 5.
	                                        if (this.scrollSpeed > 7 * scale) {
	                                        	this.scrollSpeed = 7 * scale;
	                                        }
	                                        this.contactType = 0;
	                                    }
	                                }
	                                // Testing goes on past this arc only without a crash and when
	                                // the player is either not latched or has finished a type 7
	                                // arc.
	                                if (this.jumpPhase == 3 || (this.jumpPhase == 5 && (this.contactType != 0 || this.obstacles[index].typeId != 7))) {
	                                    break;
	                                }
	                            } else if (index >= 4) {
	                                SpriteData obstacle = this.obstacles[index];
	                                if (this.jumpPhase != 6) {
	                                    // A negative contactState ends in a crash at the slope's
	                                    // position.
	                                    if (obstacle.contactState < 0) {
	                                    	this.jumpPhase = 3;
	                                    	this.splashX = obstacle.x;
	                                    	this.splashY = ((obstacle.y - this.distance) / scale);
	                                    	this.splashFrames = 0;
	                                    } else if (obstacle.side >= 0 || this.playerY >= (obstacle.y - this.distance) / scale || obstacle.contactState >= 2) {
	                                        // Boarding needs playerY within the slope's height,
	                                        // shifted back by one frame of scroll.
	                                        if (this.playerY >= (obstacle.y - this.distance) / scale - this.scrollSpeed / scale && this.playerY <= (obstacle.y - this.distance) / scale + obstacle.height - this.scrollSpeed / scale) {
	                                            // offset grows with how far down the slope the
	                                            // player is, moving the surface line; if playerX
	                                            // lies past that line (dx > 0) the slot is skipped,
	                                            // otherwise the camera moves by dx to put the player
	                                            // on it.
	                                            int offset = this.playerY * scale - (obstacle.y - this.distance - (this.scrollSpeed << 1));
	                                            if (obstacle.side > 0) {
	                                                int dx;
	                                                if ((dx = this.playerX - (obstacle.x * scale - this.cameraOffset + offset)) > 0) continue;
	                                                this.cameraOffset -= dx;
	                                            } else if (obstacle.side < 0) {
	                                                int dx;
	                                                if ((dx = this.playerX - ((obstacle.x + obstacle.width) * scale - this.cameraOffset - offset)) > 0) continue;
	                                                this.cameraOffset -= dx;
	                                            }
	                                            // Slide speed starts at twice baseSpeed in pixels,
	                                            // e.g. 10 at distance 0.
	                                            obstacle.speed = (baseSpeed<<1) / scale;
	                                            this.jumpPhase = 6;
	                                            this.jumpSpeed = 0;
	                                            this.slideDirection = obstacle.side;
	                                            this.contactType = 3;
	                                            this.currentDelay = this.frameDelay;
	                                        }
	                                    } else {
	                                    	this.jumpPhase = 3;
	                                    	this.splashX = (this.playerX / scale + this.spriteFrames[this.animFrame][4] + this.spriteFrames[this.animFrame][2] - 10 + this.cameraOffset / scale);
	                                    	this.splashY = (this.playerY + this.spriteFrames[this.animFrame][3] + this.spriteFrames[this.animFrame][5] - 5);
	                                    	this.splashFrames = 0;
	                                    }
	                                } else if (this.playerY < (obstacle.y - this.distance) / scale + obstacle.height - this.scrollSpeed / scale) {
	                                	this.jumpSpeed = obstacle.speed * scale * TrigLookup.cos(obstacle.angle) / 1000;
	                                	this.scrollSpeed = obstacle.speed * scale * TrigLookup.sin(obstacle.angle) / 1000;
	                                	this.contactType = 3;
	                                }
	                                // Testing stops after a crash or while on a positive-side
	                                // slope.
	                                if (this.jumpPhase == 3 || (this.jumpPhase == 6 && this.obstacles[index].side > 0)) {
	                                    break;
	                                }
	                            }
	                        }
	                    }
	                }
	                // Touching nothing while standing or holding means the player went off an edge
	                // and starts to fall.
	                if (this.contactType == 0 && (this.jumpPhase == 2 || this.jumpPhase == 4)) {
	                	this.jumpPhase = 1;
	                	this.moveMode = 0;
	                	this.jumpSpeed = 0;
	                	this.currentDelay = this.frameDelay;
	                }

	                // Coins use the player box shrunk by collisionMargin; a hit adds 100 to
	                // savedScore, starts the popup there and parks the coin 320 pixels above the
	                // view.
	                for (int i = 0; i < this.starSprites.length; i++) {
	                    if ((this.starSprites[i].y - this.distance) / scale + this.starSprites[i].height > 0
	                            && intersects(this.playerX / scale + this.spriteFrames[this.animFrame][4] + this.collisionMargin,
	                                    this.playerY + this.spriteFrames[this.animFrame][5] + this.collisionMargin,
	                                    this.spriteFrames[this.animFrame][2] - (this.collisionMargin << 1),
	                                    this.spriteFrames[this.animFrame][3] - (this.collisionMargin << 1),
	                                    this.starSprites[i].x - this.cameraOffset / scale,
	                                    (this.starSprites[i].y - this.distance) / scale,
	                                    this.starSprites[i].width, this.starSprites[i].height)) {
	                    	this.popupPoints = 100;
	                    	this.savedScore += this.popupPoints;
	                    	this.popupX = this.starSprites[i].x;
	                    	this.popupY = ((this.starSprites[i].y - this.distance) / scale);
	                    	this.starSprites[i].y = -320 * scale;
	                    }
	                }
		            // At distance 0 on stage 0 the arrow sheet, four frames side by side, and a
		            // fresh stageBands table are set up.
		            if (stage == 0 && distance == 0) {
		            	if (arrowImage == null) {
		            		arrowImage = loadImage("/arrowhead.png");
		            	}
		            	arrowFrameWidth = arrowImage.getWidth() / 4;
		            	arrowFrameHeight = arrowImage.getHeight();
		            	stageBands = new int[][]{{200, 300, 0, 4, 0}, {450, 550, 0, 1, 0}, {750, 850, 0, 2, 0}, {1000, 1130, 0, 3, 0}};
		            	bandIndex = 0;
		            }
	                // distance advances after the collision pass, so collisions use this frame's
	                // positions before the scroll.
	                this.distance += this.scrollSpeed;
	                // At most one checkpoint is passed per frame.
	                if (this.distance > this.milestones[this.milestoneIndex + 1] * scale) {
	                	this.milestoneIndex++;
	                }
	                // ahead is the distance at the bottom screen edge; an entry spawns once it is
	                // reached there, so objects enter from the bottom, e.g. at distance 1000
	                // pixels entries up to 1320 are due. Each kind spawns at most one entry per
	                // frame.
	                int ahead = this.distance + 320 * scale;
	                int count = this.obstacleSpawns.length;
	                int slot;
	                // Platform spawning stops 20 pixels after the last entry; slot spawnIndex % 4
	                // is reused, replacing the oldest platform.
	                if (ahead < (this.obstacleSpawns[count - 1][1] + 20) * scale && ahead >= this.obstacleSpawns[this.spawnIndex % count][1] * scale) {
	                	this.obstacles[this.spawnIndex % 4].x = this.obstacleSpawns[this.spawnIndex % count][0];
	                	this.obstacles[this.spawnIndex % 4].height = this.obstacleSpawns[this.spawnIndex % count][2];
	                	this.obstacles[this.spawnIndex % 4].y = this.obstacleSpawns[this.spawnIndex % count][1] * scale;
	                	this.spawnIndex++;
	                }
	                count = this.slopeSpawns.length;
	                // Slopes copy type, size, angle and side into the reused slot and stop 50
	                // pixels after the last entry.
	                if (ahead < (this.slopeSpawns[count - 1][1] + 50) * scale && ahead >= this.slopeSpawns[this.slopeSpawnIndex % count][1] * scale) {
	                	slot = this.slopeSpawnIndex % 2 + 4;
	                	this.obstacles[slot].x = this.slopeSpawns[this.slopeSpawnIndex % count][0];
	                	this.obstacles[slot].typeId = (byte) this.slopeSpawns[this.slopeSpawnIndex % count][4];
	                	this.obstacles[slot].width = this.obstacleSizes[this.obstacles[slot].typeId][2];
	                	this.obstacles[slot].height = this.obstacleSizes[this.obstacles[slot].typeId][3];
	                	this.obstacles[slot].y = this.slopeSpawns[this.slopeSpawnIndex % count][1] * scale;
	                	this.obstacles[slot].angle = this.slopeSpawns[this.slopeSpawnIndex % count][2];
	                	this.obstacles[slot].side = (byte) this.slopeSpawns[this.slopeSpawnIndex % count][3];
	                	this.slopeSpawnIndex++;
	                }
	                count = this.arcSpawns.length;
	                // Arcs copy type, size, angles, centre, radius and speed; currentAngle
	                // restarts at startAngle.
	                if ((ahead < (this.arcSpawns[count - 1][1] + 50) * scale)) {
	                    if (ahead > this.arcSpawns[this.arcSpawnIndex % count][1] * scale) {
	                        slot = this.arcSpawnIndex % 3 + 6;
	                        this.obstacles[slot].x = this.arcSpawns[this.arcSpawnIndex % count][0];
	                        this.obstacles[slot].typeId = (byte) this.arcSpawns[this.arcSpawnIndex % count][5];
	                        this.obstacles[slot].width = this.obstacleSizes[this.obstacles[slot].typeId][2];
	                        this.obstacles[slot].height = this.obstacleSizes[this.obstacles[slot].typeId][3];
	                        this.obstacles[slot].startAngle = this.obstacles[slot].currentAngle = (short) this.arcSpawns[this.arcSpawnIndex % count][2];
	                        this.obstacles[slot].endAngle = (short) this.arcSpawns[this.arcSpawnIndex % count][3];
	                        this.obstacles[slot].centerX = this.arcSpawns[this.arcSpawnIndex % count][6];
	                        this.obstacles[slot].centerY = this.arcSpawns[this.arcSpawnIndex % count][7];
	                        this.obstacles[slot].radius = this.arcSpawns[this.arcSpawnIndex % count][4];
	                        this.obstacles[slot].speed = this.arcSpawns[this.arcSpawnIndex % count][8];
	                        this.obstacles[slot].y = this.arcSpawns[this.arcSpawnIndex % count][1] * scale;
	                        this.arcSpawnIndex++;
	                    }
	                }
	                count = this.blockSpawns.length;
	                // Blocks only get a new Y; their X, size and contactState stay from creation.
	                if (ahead < (this.blockSpawns[count - 1] + 50) * scale && ahead >= this.blockSpawns[this.blockSpawnIndex % count] * scale) {
	                    slot = this.blockSpawnIndex % 5 + 9;
	                    this.obstacles[slot].y = this.blockSpawns[this.blockSpawnIndex % count] * scale;
	                    this.blockSpawnIndex++;
	                }
	                count = this.coinXs.length;
	                // Coins cycle over the 10 star slots and stop 20 pixels after the last entry.
	                if (ahead < (this.coinDistances[count - 1] + 20) * scale && ahead >= this.coinDistances[this.coinSpawnIndex % count] * scale) {
	                    slot = this.coinSpawnIndex % 10;
	                    this.starSprites[slot].x = this.coinXs[this.coinSpawnIndex % count];
	                    this.starSprites[slot].y = this.coinDistances[this.coinSpawnIndex % count] * scale;
	                    this.coinSpawnIndex++;
	                }

		            // contactState per slot for the next frame's pass: 0 player's left edge before
		            // the obstacle's left edge, 1 between its edges, 2 past its right edge; blocks
		            // count as passed while on an arc.
		            for (int i = 0; i < this.obstacles.length; i++) {
		                SpriteData obstacle = this.obstacles[i];
		                if ((this.playerX / scale) + this.spriteFrames[this.animFrame][4] < obstacle.x - this.cameraOffset / scale) {
		                	obstacle.contactState = 0;
		                } else if ((this.playerX / scale) + this.spriteFrames[this.animFrame][4] < obstacle.x + obstacle.width - this.cameraOffset / scale) {
		                	obstacle.contactState = 1;
		                } else {
		                	obstacle.contactState = 2;
		                }
		                if (this.jumpPhase == 5 && i >= 9) {
		                	this.obstacles[i].contactState = 2;
		                }
		            }
		        }

				 // Finish zone, measured from the second-last block entry: from 450 pixels before
				 // it, finishing is set with a backward speed of 10 pixels; from 300 pixels
				 // before, the first frame not airborne launches the player at 7 pixels and
				 // creates one trail coin per 100 uncounted points.
				 if (this.distance > (this.blockSpawns[this.blockSpawns.length - 2] - 300) * scale) {
			         if (this.jumpPhase != 1 && this.jumpPhase != 7 && this.trailSprites == null) {
			             this.jumpSpeed = 7 * scale;
			             this.moveMode = 0;
			             this.jumpPhase = 1;
			             // e.g. savedScore 1500 and score 1000 give 5 coins and pendingCount 75,
			             // so a new coin starts every 15 frames.
			             this.trailSprites = new SpriteInfo[(this.savedScore - this.score) / 100];
			             this.pendingCount = this.trailSprites.length * this.framesPerItem;
			             for (int i = 0; i < this.trailSprites.length; i++) {
			            	 this.trailSprites[i] = new SpriteInfo(this, i % 3 + 1, this.starImage.getWidth() / 6, this.starImage.getHeight());
			            	 this.trailSprites[i].startAngle = 180;
			            	 this.trailSprites[i].endAngle = 540;
			            	 this.trailSprites[i].frame = i % 2;
			             }
			         } else if (this.jumpSpeed <= 0 && this.savedScore != this.score) {
			        	 this.jumpPhase = 7;
			         }
			 } else if (this.distance > (this.blockSpawns[this.blockSpawns.length - 2] - 450) * scale) {
	                this.finishing = true;
	                this.jumpSpeed = -10 * this.unit;
	                this.scrollSpeed = baseSpeed;
	                this.moveMode = 0;
	         }

				// pendingCount falls by one per frame to 0, releasing coins one by one.
				if (this.jumpPhase == 7) {
					this.pendingCount = this.pendingCount - 1 < 0 ? 0 : this.pendingCount - 1;
			         // A held key or an empty coin array ends the phase.
			         if (this.keyHeld) {
			        	 this.jumpPhase = 1;
			        	 this.moveMode = 0;
			         }
			         if (this.trailSprites.length == 0) {
			        	 this.jumpPhase = 1;
			        	 this.moveMode = 0;
			         }
			         // Each released coin first circles the player at radius 25 from 180 to 540
			         // degrees in 5-degree steps (72 frames), then flies to (baseY - width, 0),
			         // rising 4 pixels per frame while X closes by about 4 × dx / dy so both reach
			         // the target together.
			         for (int i = this.collectedCount; i < this.trailSprites.length - this.pendingCount / this.framesPerItem; i++) {
			             if (this.trailSprites[i].startAngle <= this.trailSprites[i].endAngle) {
			            	 this.trailSprites[i].x = 25 * TrigLookup.cos(this.trailSprites[i].startAngle) / 1000 + this.playerX / scale + 15;
			            	 this.trailSprites[i].y = (25 * TrigLookup.sin(this.trailSprites[i].startAngle) / 1000 + this.playerY - 5) * scale;
			            	 this.trailSprites[i].startAngle += 5;
			             } else if (this.trailSprites[i].x < this.baseY - this.trailSprites[i].width && this.trailSprites[i].y > 0) {
			            	 int dx = this.trailSprites[i].x - (this.baseY - this.trailSprites[i].width);
			                 int dy = this.trailSprites[i].y / scale;
			                 this.trailSprites[i].x -= dx * this.scale / dy * 4 / this.scale;
			                 this.trailSprites[i].y -= 4 * this.scale;
			             } else {
			            	 // Arrival adds 100 to score; when the last coin arrives the player
			            	 // resumes falling.
			            	 this.trailSprites[i].x = this.baseY - this.trailSprites[i].width;
			            	 this.trailSprites[i].y = 0;
			            	 this.collectedCount++;
			            	 this.score += 100;
			                 if (this.collectedCount == this.trailSprites.length) {
			                	 this.jumpPhase = 1;
			                	 this.moveMode = 0;
			                 }
			             }
			         }
				}

		        // The popup hides after 10 frames.
		        if (this.popupPoints != 0) {
		            this.popupFrame++;
		            if (this.popupFrame >= 10) {
		            	this.popupFrame = 0;
		            	this.popupPoints = 0;
		            }
		        }
		        switch (this.jumpPhase) {
		        case 0:
		        case 2:
		        	// Running frames 0 to 2 cycle each frame.
		        	this.animCounter = this.animCounter + 1 > 2 ? 0 : this.animCounter + 1;
		        	this.animFrame = this.animCounter;
		            break;

		        case 1:
		            if (this.moveMode == 0) {
		            	// Plain jump: frame 3 while moving outward, 4 when falling back.
		            	this.animFrame = this.jumpSpeed >= 0 ? 3 : 4;
		            } else {
		                if (this.moveMode == 1) {
		                	this.animCounter = this.animCounter + 1 > 11 ? 11 : this.animCounter + 1;
		                    if (this.animCounter != 11) {
		                    	// 36 is the first double-jump frame; the counter stops at 11
		                    	// and then switches to the falling frame.
		                    	this.animFrame = 36 + this.animCounter;
		                    	// Double-jump frames run at a 20 ms frame delay.
		                    	this.currentDelay = 20;
		                    } else {
		                    	this.animFrame = 4;
		                    	this.currentDelay = this.frameDelay;
		                    }
		                } else {
		                    // Dive frame by |jumpSpeed| in pixels: above 7 frame 12, above 5 frame
		                    // 13, else 14.
		                    if (this.moveMode == 2) {

		                        if (abs(this.jumpSpeed / this.scale) > 7) {
		                            this.animFrame = 12;
		                        } else if (abs(this.jumpSpeed / this.scale) > 5) {
		                            this.animFrame = 13;
		                        } else if (abs(this.jumpSpeed / this.scale) >= 0) {
		                        	this.animFrame = 14;
		                        }

		                    } else {
		                        if (this.moveMode == 3) {
		                        	// Boost, like the finish coin phase, cycles frames 5 to 10 and
		                        	// shortens the delay by 2 ms per frame down to 20 ms;
		                        	// drawPlayer adds the wind effect to these frames.
		                        	this.animCounter = this.animCounter + 1 > 5 ? 0 : this.animCounter + 1;
		                        	this.animFrame = 5 + this.animCounter;
		                        	this.currentDelay -= 2;
		                            if (this.currentDelay < 20) {
		                            	this.currentDelay = 20;
		                            }
		                        }

		                    }

		                }
		            }
		            break;
		        case 3:
		            // Crash in the air: frame 15 for ten frames, then 16; on the ground frame 17.
		            if (this.cameraOffset > 0) {
		            	this.animCounter = this.animCounter + 1 > 19 ? 19 : this.animCounter + 1;
		                this.animFrame = 15 + (this.animCounter / 10);
		            } else if (this.cameraOffset <= 0) {
		                this.animFrame = 17;
		            }
		            break;

		        case 4:
		        	this.animCounter = this.animCounter + 1 > 1 ? 0 : this.animCounter + 1;
		            this.animFrame = 18 + this.animCounter;
		            break;

		        case 5:
		            // Arc spin picks one of twelve frames 24 to 35 per 30 degrees, e.g.
		            // bounceAngle 200 gives 24 + 6 = 30.
		            this.animFrame = 24 + (this.bounceAngle % 360) / 30;
		            break;

		        case 6:
		            if (this.slideDirection > 0) {
		                this.animFrame = 21;
		            } else {
		                this.animFrame = 22;
		            }
		            break;

		        case 7:
		        	this.animCounter = this.animCounter + 1 > 5 ? 0 : this.animCounter + 1;
		        	this.animFrame = 5 + this.animCounter;
		        	this.currentDelay -= 2;
		            if (this.currentDelay < 20) {
		            	this.currentDelay = 20;
		            }
		            break;
		    }

		}
		// Every state repaints once per loop; the sleep sets the frame rate, 30 ms by default.
		this.repaint();
        try {
            Thread.sleep(this.currentDelay);
        } catch (InterruptedException e) {
        	e.printStackTrace();
        }
    }

    // Loader loop: its work is spread five ticks apart at currentDelay, so paint can show progress
    // between image loads.
    while (myThread == this.loadThread) {
    	this.loadTicks++;
        // Tick 10 resets spawn cursors and the player as for a fresh start and loads the wind and
        // splash images.
        if (this.loadTicks == 10) {
        	this.distance = 0;
        	this.spawnIndex = 0;
        	this.blockSpawnIndex = 5;
        	this.slopeSpawnIndex = 0;
        	this.arcSpawnIndex = 0;
        	this.coinSpawnIndex = 0;
        	this.playerX = this.leftLimit;
        	this.playerY = 150;
        	this.cameraOffset = 0;
        	this.currentDelay = this.frameDelay;
        	this.jumpPhase = 1;
        	this.moveMode = 0;
        	this.fallCounter = 0;
        	this.windImage = loadImage("/wind.png");
            this.splashImage = loadImage("/peng.png");
            this.splashWidth = this.splashImage.getWidth();
            this.splashHeight = this.splashImage.getHeight();
        } else if (this.loadTicks == 15) {
            // Tick 15 loads the stage's theme art; stages 0 and 1 share it.
            if (stage <= 1) {
            	this.levelTheme = 0;
            	this.backgroundImage = loadImage("/back.png");
            	this.obstacleImage = loadImage("/clog.png");
            } else {
                if (stage == 2) {
                	this.levelTheme = 1;
                	this.backgroundImage = loadImage("/back2.png");
                	this.obstacleImage = loadImage("/clog2.png");
                } else if (stage == 3) {
                	this.levelTheme = 2;
                	this.backgroundImage = loadImage("/back3.png");
                	this.obstacleImage = loadImage("/clog3.png");
                }
            }
        } else if (this.loadTicks == 20) {
        	this.characterImage = loadImage("/man.png");
        } else if (this.loadTicks == 25) {
        	this.iconImage = loadImage("/icon2.png");
            // Clouds get a random X of 90 to 239, a Y within screenHeight and a respawn margin of
            // 0 to 103.
            for (int i = 0; i < 3; i++) {
            	this.cloudOffsets[i] = 90 + Math.abs(this.random.nextInt()) % 150;
            	this.cloudPositions[i] = Math.abs(this.random.nextInt()) % this.screenHeight;
            	this.cloudHeights[i] = (byte) (Math.abs(this.random.nextInt()) % 104);
            }
        } else if (this.loadTicks == 30) {
        	this.starImage = loadImage("/xing.png");
        	// Ten coin slots, each one sixth of the star sheet wide, matching its 3 themes × 2
        	// frames.
        	this.starSprites = new SpriteInfo[10];
            for (int i = 0; i < this.starSprites.length; i++) {
            	this.starSprites[i] = new SpriteInfo(this, Math.abs(this.random.nextInt() % 5) + 1, this.starImage.getWidth() / 6, this.starImage.getHeight());
            }
        } else if (this.loadTicks == 35) {
        	// Slots are created last, so slot 13 being set means every earlier step is done.
        	this.createObstacles();
        } else if (this.loadTicks >= 40) {
            // From tick 40 the loader ends itself and clears needsLoading, so later startLevel
            // calls load on the calling thread.
            if (this.obstacles[13] != null) {
            	this.loadThread = null;
            	this.needsLoading = false;
            }
        }
        try {
            Thread.sleep(this.currentDelay);
        } catch (InterruptedException e) {
        	e.printStackTrace();
        }
	    }
	}

	/**
	 * 创建所有障碍物实例
	 * <p>初始化14个SpriteData：4个平台 + 2个斜面 + 3个弧形 + 5个滚动障碍
	 */
	private void createObstacles() {
		// Builds all 14 slots anew: platforms take X from the first four entries, slopes and arcs
		// from the first two and three; blocks stand stacked at y = 0, h, 2h, 3h, 4h and are
		// marked passed so the player can land on them.
		this.obstacles = null;
		this.obstacles = new SpriteData[14];
		for (int i = 0; i < this.obstacles.length; i++) {
			if (i < 4) {
				this.obstacles[i] = new SpriteData(this, this.obstacleSpawns[i][0], 0, (byte) 1, (byte) 1, (byte) 1);
				this.obstacles[i].width = this.obstacleSizes[this.obstacles[i].typeId][2];
			} else if (i < 6) {
				this.obstacles[i] = new SpriteData(this, this.slopeSpawns[i - 4][0], this.slopeSpawns[i - 4][2],
						(byte) this.slopeSpawns[i - 4][3], (byte) this.slopeSpawns[i - 4][4],
						(byte) this.slopeSpawns[i - 4][5]);
			} else if (i < 9) {
				this.obstacles[i] = new SpriteData(this, this.arcSpawns[i - 6][0],
						(short) this.arcSpawns[i - 6][2], (short) this.arcSpawns[i - 6][3],
						(byte) this.arcSpawns[i - 6][4], (byte) this.arcSpawns[i - 6][5]);
				this.obstacles[i].width = this.obstacleSizes[this.obstacles[i].typeId][2];
				this.obstacles[i].height = this.obstacleSizes[this.obstacles[i].typeId][3];
				this.obstacles[i].centerX = this.arcSpawns[i - 6][6];
				this.obstacles[i].centerY = this.arcSpawns[i - 6][7];
			} else if (i < 14) {
				this.obstacles[i] = new SpriteData(this, 0, 0, (byte) 1, (byte) 0, (byte) 1);
				this.obstacles[i].width = this.obstacleSizes[this.obstacles[i].typeId][2];
				this.obstacles[i].height = this.obstacleSizes[this.obstacles[i].typeId][3];
				this.obstacles[i].y = (i - 9) * this.obstacles[i].height * this.scale;
				this.obstacles[i].contactState = 2;
			}
		}
	}

	/**
	 * 重置阶段状态 - 撞击后从检查点重新开始；生命耗尽时从关卡起点开始
	 * <p>重置所有生成器索引、角色位置、跳跃状态
	 */
	private void restartStage() {
		// Spawn cursors rewind; the branch below rebuilds the scene.
		spawnIndex = 0;
		blockSpawnIndex = 5;
		slopeSpawnIndex = 0;
		arcSpawnIndex = 0;
		coinSpawnIndex = 0;
		// Out of lives: back to distance 0, with platforms, slopes, arcs and coins parked 320
		// pixels above and blocks stacked again.
		if (lives == 0) {
			distance = 0;
			milestoneIndex = 0;
			for (int i = 0; i < obstacles.length; i++) {
				if (i < 9) {
					obstacles[i].y = -320 * scale;
				} else {
					obstacles[i].y = (i - 9) * obstacles[i].height * scale;
				}
			}
			for (int i = 0; i < starSprites.length; i++) {
				starSprites[i].y = -320 * scale;
			}
		} else {
			// Otherwise resume at the current checkpoint and replay the spawn rules against the
			// bottom edge until a pass spawns nothing, placing every entry up to it, e.g.
			// checkpoint 600 replays entries up to 920 pixels.
			distance = milestones[milestoneIndex] * scale;
			int spawned = 1;
			// Blocks are replayed from entry 0 here rather than 5.
			blockSpawnIndex = 0;
			int ahead = distance + 320 * scale;
			while (spawned != 0) {
				spawned = 0;
				int count = obstacleSpawns.length;
				if (ahead < (obstacleSpawns[count - 1][1] + 20) * scale
						&& ahead >= obstacleSpawns[spawnIndex % count][1] * scale) {
					spawned++;
					obstacles[spawnIndex % 4].x = obstacleSpawns[spawnIndex % count][0];
					obstacles[spawnIndex % 4].height = obstacleSpawns[spawnIndex % count][2];
					obstacles[spawnIndex % 4].y = obstacleSpawns[spawnIndex % count][1] * scale;
					spawnIndex++;
				}
				count = slopeSpawns.length;
				if (ahead < (slopeSpawns[count - 1][1] + 50) * scale
						&& ahead >= slopeSpawns[slopeSpawnIndex % count][1] * scale) {
					spawned++;
					int slot = slopeSpawnIndex % 2 + 4;
					obstacles[slot].x = slopeSpawns[slopeSpawnIndex % count][0];
					obstacles[slot].typeId = (byte) slopeSpawns[slopeSpawnIndex % count][4];
					obstacles[slot].width = obstacleSizes[obstacles[slot].typeId][2];
					obstacles[slot].height = obstacleSizes[obstacles[slot].typeId][3];
					obstacles[slot].y = slopeSpawns[slopeSpawnIndex % count][1] * scale;
					obstacles[slot].angle = slopeSpawns[slopeSpawnIndex % count][2];
					obstacles[slot].side = (byte) slopeSpawns[slopeSpawnIndex % count][3];
					slopeSpawnIndex++;
				}
				count = arcSpawns.length;
				if (ahead < (arcSpawns[count - 1][1] + 50) * scale
						&& ahead > arcSpawns[arcSpawnIndex % count][1] * scale) {
					spawned++;
					int slot = arcSpawnIndex % 3 + 6;
					obstacles[slot].x = arcSpawns[arcSpawnIndex % count][0];
					obstacles[slot].typeId = (byte) arcSpawns[arcSpawnIndex % count][5];
					obstacles[slot].startAngle = obstacles[slot].currentAngle = (short) arcSpawns[arcSpawnIndex
							% count][2];
					obstacles[slot].endAngle = (short) arcSpawns[arcSpawnIndex % count][3];
					obstacles[slot].centerX = arcSpawns[arcSpawnIndex % count][6];
					obstacles[slot].centerY = arcSpawns[arcSpawnIndex % count][7];
					obstacles[slot].radius = arcSpawns[arcSpawnIndex % count][4];
					obstacles[slot].speed = arcSpawns[arcSpawnIndex % count][8];
					obstacles[slot].width = obstacleSizes[obstacles[slot].typeId][2];
					obstacles[slot].height = obstacleSizes[obstacles[slot].typeId][3];
					obstacles[slot].y = arcSpawns[arcSpawnIndex % count][1] * scale;
					arcSpawnIndex++;
				}
				count = blockSpawns.length;
				if (ahead < (blockSpawns[count - 1] + 50) * scale
						&& ahead >= blockSpawns[blockSpawnIndex % count] * scale) {
					spawned++;
					int slot = blockSpawnIndex % 5 + 9;
					obstacles[slot].y = blockSpawns[blockSpawnIndex % count] * scale;
					// Placed under the runner at once, so marked as passed, as createObstacles does.
					obstacles[slot].contactState = 2;
					blockSpawnIndex++;
				}
				count = coinXs.length;
				if (ahead < (coinDistances[count - 1] + 20) * scale
						&& ahead >= coinDistances[coinSpawnIndex % count] * scale) {
					spawned++;
					int slot = coinSpawnIndex % 10;
					starSprites[slot].x = coinXs[coinSpawnIndex % count];
					starSprites[slot].y = coinDistances[coinSpawnIndex % count] * scale;
					coinSpawnIndex++;
				}
			}
		}
		// The player restarts airborne at the left limit, 150 pixels down, with the camera
		// centred.
		playerX = leftLimit;
		playerY = 150;
		cameraOffset = 0;
		currentDelay = frameDelay;
		jumpPhase = 1;
		moveMode = 0;
		fallCounter = 0;
	}

	/**
	 * 绘制背景 - 从 backgroundLayers 动态读取精灵源数据
	 * @param g 图形上下文
	 */
	private void drawBackground(Graphics g) {
		// Sky colour depends on the stage; stages 0 and 1 share one.
		switch (stage) {
		case 0:
		case 1:
			g.setColor(0x0099FF);
			break;
		case 2:
			g.setColor(0x663333);
			break;
		case 3:
			g.setColor(0x33CCFF);
			break;
		}
		g.fillRect(0, 0, 240, 320);

		// 平铺背景层
		for (int i = 0; i < 5; i++) {
			// Layer 3 is tiled in five rows 70 pixels apart and follows only the camera, not the
			// scroll.
			drawSprite(g, backgroundImage, -cameraOffset / scale, i * 70,
					backgroundLayers[3][2], backgroundLayers[3][3],
					backgroundLayers[3][0], backgroundLayers[3][1], 20);
		}

		// 云层
		drawSprite(g, backgroundImage, cloudOffsets[0] - cameraOffset / scale, cloudPositions[0] / scale,
				backgroundLayers[0][2], backgroundLayers[0][3],
				backgroundLayers[0][0], backgroundLayers[0][1], 20);

		// 滚动层
		drawSprite(g, backgroundImage, -cameraOffset / scale, 320- bgScroll / scale,
                backgroundLayers[4][2], backgroundLayers[4][3],
				backgroundLayers[4][0], backgroundLayers[4][1], 20);
	}

	/**
	 * 绘制所有障碍物
	 * @param g 图形上下文
	 */
	private void drawObstacles(Graphics g) {
		// Obstacles are drawn 10 pixels above the box run tests, with the source rectangle from
		// obstacleSizes by typeId.
		for (int i = 0; i < this.obstacles.length; i++) {
			if ((this.obstacles[i].y - this.distance) / scale + this.obstacles[i].height > 0) {
				drawSprite(g, this.obstacleImage,
						this.obstacles[i].x - this.cameraOffset / scale,
						(this.obstacles[i].y - this.distance) / scale - 10, this.obstacles[i].width,
						this.obstacles[i].height,
						obstacleSizes[this.obstacles[i].typeId][0],
						obstacleSizes[this.obstacles[i].typeId][1], 20);
			}
		}
	}

	/**
	 * 绘制角色 - 主角和风特效
	 * @param g 图形上下文
	 */
	private void drawPlayer(Graphics g) {
		// Frame offsets place the sprite relative to playerX in pixels and playerY, the same box
		// used for collisions.
		drawSprite(g, characterImage, this.playerX / scale + this.spriteFrames[this.animFrame][4],
				this.playerY + this.spriteFrames[this.animFrame][5], this.spriteFrames[this.animFrame][2],
				this.spriteFrames[this.animFrame][3], this.spriteFrames[this.animFrame][0], this.spriteFrames[this.animFrame][1], 20);
		// Frames 5 to 11 add one of the wind sheet's three rows, cycling with the frame number.
		if (this.animFrame >= 5 && this.animFrame <= 11) {
			drawSprite(g, windImage, this.playerX / scale + this.spriteFrames[this.animFrame][4] + 5,
					this.playerY + this.spriteFrames[this.animFrame][5],
					windImage.getWidth(), windImage.getHeight() / 3, 0,
					(this.animFrame - 5) % 3 * windImage.getHeight() / 3, 20);
		}
	}

	/**
	 * 绘制金币收集品
	 * @param g 图形上下文
	 */
	private void drawCoins(Graphics g) {
		for (int i = 0; i < starSprites.length; i++) {
			if (this.jumpPhase != 3) {
				// frame runs 0 to 2 × frameCount - 1, so frame / frameCount flips between the
				// theme's two columns; it stays frozen during a crash.
				this.starSprites[i].frame = this.starSprites[i].frame + 1 >= starSprites[i].frameCount << 1 ? 0: this.starSprites[i].frame + 1;
			}
			if ((this.starSprites[i].y - this.distance) / scale + this.starSprites[i].height > 0) {
				drawSprite(g, this.starImage,this.starSprites[i].x - this.cameraOffset / scale,
						(this.starSprites[i].y - this.distance) / scale,this.starSprites[i].width, this.starSprites[i].height,
						((levelTheme << 1)+ this.starSprites[i].frame / this.starSprites[i].frameCount)* this.starSprites[i].width, 0, 20);
			}
		}
	}

	/**
	 * 绘制 HUD 状态面板 —— 金币图标 + 分数 + 生命显示
	 *
	 */
    private void drawStatusPanel(Graphics g) {
		// HUD is placed through a (50, -30) translate from baseY: coin icon, six zero-padded
		// vertical digits of savedScore, and one life icon per 21 pixels.
		int offsetX = 50;
		int offsetY = -30;
        g.translate(offsetX, offsetY);
        // 金币图标
        drawSprite(g, iconImage, baseY - 28, 60, 28, iconImage.getHeight(), 47, 0, 20);
        // 分数
        drawPaddedNumber(g, iconImage, true, 6, this.savedScore, baseY - 26, 95, 8, 8, 38, 20);
        // 生命图标
        for (int i = 0; i< this.lives; i++) {
            drawSprite(g, this.iconImage, baseY - 14, 90 + i * 21, 14, 16, 24, 111, 20);
        }
        g.translate(-offsetX, -offsetY);

    }

	/***绘制收尾阶段动画 */
	private void drawFinishEffects(Graphics g) {
		// 金币飞向分数栏
         if (this.jumpPhase == 7) {
             // Only released coins are drawn, the same count run moves.
             for (int i = 0; i < trailSprites.length - this.pendingCount / this.framesPerItem; i++) {
                 this.trailSprites[i].frame =
                         this.trailSprites[i].frame + 1 >= (this.trailSprites[i].frameCount << 1)
                                 ? 0 : this.trailSprites[i].frame + 1;
                 drawSprite(g, this.starImage,
                         this.trailSprites[i].x, this.trailSprites[i].y / scale,
                         this.trailSprites[i].width, this.trailSprites[i].height,
                         ((levelTheme << 1)
                                 + this.trailSprites[i].frame / this.trailSprites[i].frameCount)
                                 * this.trailSprites[i].width,
                         0, 20);
             }
         }
         // 分数显示
         if (!showFinalScore) {
        	 // Counting score until fire is pressed, then savedScore.
        	 drawPaddedNumber(g, iconImage, true, 6, this.score, 160, 130, 12, 10, 0, 20);
         } else if (showFinalScore) {
        	 drawPaddedNumber(g, iconImage, true, 6, this.savedScore, 160, 130, 12, 10, 0, 20);
         }
	}

	/**
	 * 符号函数
	 * @param val 输入值
	 * @return 1（正数或零）或 -1（负数）
	 */
	private static int sign(int val) {
		// Zero maps to 1.
		return val >= 0 ? 1 : -1;
	}

	private static int abs(int value) {
		// Integer.MIN_VALUE stays negative because its negation overflows.
		return value >= 0 ? value : value * -1;
	}

	/**
	 * 逐位绘制数字（纵向排列）
	 */
	private void drawNumber(Graphics g, Image img, int value, int x, int y,
			int w, int h, int srcX, int anchor) {
		// Digits go top to bottom, h apart; digit d is row (d + 1) × h of the sheet, e.g. 100
		// draws rows 2, 1, 1. A negative value's '-' makes Integer.parseInt throw
		// NumberFormatException.
		String str = String.valueOf(value);
		int len = str.length();
		for (int i = 0; i < len; i++) {
			drawSprite(g, img, x, y + i * h, w, h, srcX,
					(Integer.parseInt(String.valueOf(str.charAt(i))) + 1)
							* h, 20);
		}
	}

	/**
	 * 右对齐补零绘制数字
	 * @param g 图形上下文
	 * @param img 数字图集
	 * @param leftToRight 未使用
	 * @param digits 数字总位数
	 * @param value 要显示的数值
	 * @param x 起始 X 坐标
	 * @param y 起始 Y 坐标
	 * @param charW 单字符宽度
	 * @param charH 单字符高度
	 * @param valueStartX 数字图中数字区的起始 X
	 * @param anchor 锚点（未使用）
	 */
	private void drawPaddedNumber(Graphics g, Image img, boolean leftToRight,
			int digits, int value, int x, int y, int charW, int charH,
			int valueStartX, int anchor) {
		// Leading pads use row 1, which is digit 0, e.g. 250 with 6 digits draws 0, 0, 0, 2, 5, 0
		// from rows 1, 1, 1, 3, 6, 1.
		String str = String.valueOf(value);
		int len = str.length();
		if (digits >= len) {
			for (int i = 0; i < digits - len; i++) {
				drawSprite(g, img, x, y + i * charH, charW, charH, valueStartX,
						charH, 20);
			}
			for (int i = digits - len; i < digits; i++) {
				drawSprite(g, img, x, y + i * charH, charW, charH,
						valueStartX, (Integer.parseInt(String.valueOf(str.charAt(i - (digits - len)))) + 1) * charH, 20);
			}
		} else {
			// A value with more digits than allowed draws nothing and is only logged.
			System.out.println("value的位数超出规定的bit");
		}
	}

	/**
	 * AABB 矩形碰撞检测
	 * @param x1 矩形1左上角 X
	 * @param y1 矩形1左上角 Y
	 * @param w1 矩形1宽度
	 * @param h1 矩形1高度
	 * @param x2 矩形2左上角 X
	 * @param y2 矩形2左上角 Y
	 * @param w2 矩形2宽度
	 * @param h2 矩形2高度
	 * @return 两个矩形是否重叠
	 */
	private static boolean intersects(int x1, int y1, int w1, int h1, int x2,
			int y2, int w2, int h2) {
		// Edges are inclusive, so boxes that only touch overlap, e.g. (0, 0, 10, 10) and (10, 0,
		// 5, 5).
		return x1 + w1 >= x2 && x2 + w2 >= x1 && y1 + h1 >= y2 && y2 + h2 >= y1;
	}

	/**
	 * 设置游戏状态并重置相关计数器
	 * @param newState 新状态码
	 */
	private void setState(byte newState) {
		// frame 0 tells paint to load the new screen's images on its next call.
		state = newState;
		frame = 0;
		pulse = 0;
	}

	/**
	 * 绘制精灵图（SpriteSheet 裁剪方式）
	 * @param g 图形上下文
	 * @param sheet 精灵图集
	 * @param destX 目标 X
	 * @param destY 目标 Y
	 * @param w 帧宽度
	 * @param h 帧高度
	 * @param srcX 源图集 X 偏移
	 * @param srcY 源图集 Y 偏移
	 * @param anchor 锚点（Graphics.LEFT/TOP/VCENTER/HCENTER 等）
	 */
	private static void drawSprite(Graphics g, Image sheet, int destX, int destY,
			int w, int h, int srcX, int srcY, int anchor) {
		// Clips to the destination and draws the whole sheet shifted by (srcX, srcY), so only that
		// region shows; callers pass anchor 20 (TOP | LEFT) so the shift lines up, and the clip
		// stays set afterwards.
		g.setClip(destX, destY, w, h);
		g.drawImage(sheet, destX - srcX, destY - srcY, anchor);
	}

	/**
	 * 填充图形上下文背景色
	 * @param g 图形上下文
	 * @param color RGB 颜色值
	 */
	private static void fillScreen(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, 240, 320);
	}

	/**
	 * 从资源路径加载图片
	 * @param path 资源路径（如 "/back.png"）
	 * @return 加载的图片，失败返回 null
	 */

	private static Image loadImage(String path) {
		// Returns null after printing an IOException.
		Image img = null;
		try {
			img = Image.createImage(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return img;
	}

	/**
	 * Single media player, kept between stop and start so music resumes.
	 */
	private Player player;
	/** Start or resume background music. */
	public final void playMusic() {
	    // The first call creates a MIDI player from /bad.mid, loops it forever (-1) and starts it;
	    // later calls start the same player again.
	    if (player == null) {
	        try {
	            player = Manager.createPlayer(
	                getClass().getResourceAsStream("/bad.mid"),
	                "audio/midi");
	            player.realize();
	            player.setLoopCount(-1);
	            player.start();
	            musicPlaying = true;
	        } catch (IOException e) {
	            e.printStackTrace();
	        } catch (MediaException e) {
	            e.printStackTrace();
	        }
	        return;
	    }
	    try {
	        player.start();
	        musicPlaying = true;
	    } catch (MediaException e) {
	        e.printStackTrace();
	    }
	}

	/** Pause background music. */
	public final void stopMusic() {
	    // Stops but keeps the player for playMusic; musicPlaying changes only when stop succeeds.
	    if (player != null) {
	        try {
	            player.stop();
	            musicPlaying = false;
	        } catch (MediaException e) {
	            e.printStackTrace();
	        }
	    }
	}
}
