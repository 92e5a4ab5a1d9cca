/*
 * Runs a landscape bird-flying game on a portrait 240x320 full-screen canvas, together with its
 * menus, SMS unlock dialogs, local records and an online leaderboard. A thread started by the
 * constructor is the frame clock: each pass of run() first handles the purchase screens and any
 * pending MBoxClient request, then calls repaint(), and paint() switches on the static screen code
 * to both draw that screen and read its keys. keyPressed and keyReleased only fill the shared
 * keyStates slots, which each screen reads and then wipes with clearKeys. Many text screens are
 * drawn into a 320x240 off-screen buffer and turned onto the display with DirectGraphics. Images
 * are loaded and dropped in groups by loadResources and releaseResources, and goTo routes through
 * loading screen 1, which swaps those groups over a few frames.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import com.tencent.mbox.MBoxClient;
import com.tencent.mbox.cp.InfoListener;
import com.tencent.mbox.cp.ResponseInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import pribenex.Connector;

/**
 * Implements InfoListener so MBoxClient replies arrive in notify, and Runnable so run() can serve
 * as the game's frame loop on its own thread.
 */
public final class BirdGameCanvas extends FullCanvas implements InfoListener, Runnable {
	private long frameStart;
	private long frameTime;
	/**
	 * Target frame length in milliseconds. run sleeps only the remainder, so a frame that took 12
	 * ms sleeps 18 ms, and a frame that took longer is not slowed further.
	 */
	private long frameDelay = 30L;
	/**
	 * True only while sendSms is blocking the game thread. The purchase screens in run skip all
	 * input and countdown handling while it is set.
	 */
	private boolean sending;
	private boolean inputLocked = false;
	/**
	 * Set when a purchase is confirmed. While it is set, sendTicks counts frames until it equals
	 * sendTimeout, and only then is the SMS sent. This gives paint a few frames to show the
	 * sending text first, and drawBottomButtons hides the soft keys during the wait.
	 */
	private boolean sendPending = false;
	private int sendTicks = 0;
	private int sendTimeout = 5;
	private String shareMessage = "\u4e0a\u4f20\u79ef\u5206\u5373\u53ef\u4fdd\u5b58\u81f3\u793e\u533a\u5e76\u4e0e\u5176\u4ed6QQ\u73a9\u5bb6\u5206\u4eab\uff01";
	private int gameMode;
	/**
	 * Main menu length. It is static, so once loadResources(7) raises it to 10 for premiumEnabled,
	 * the larger count stays for the rest of the run.
	 */
	private static int menuCount = 7;
	private Image[] menuImages;
	/**
	 * Maps each main menu position to the action code that paint case 7 switches on, so entries
	 * can be reordered without changing the actions.
	 */
	private int[] menuActions = new int[menuCount];
	private boolean premiumEnabled = false;
	/**
	 * Maps each pause menu position to the action that drawMenu switches on. loadResources(3)
	 * fills it together with gameMenuImages.
	 */
	private int[] menuIndexMap = new int[6];
	private boolean musicPlaying = false;
	/**
	 * Challenge flight timer fields. flightTimeMs is now minus startTimeMs minus pausedTotalMs.
	 * pauseTimeMs marks the start of a pause, and every resume adds the gap to pausedTotalMs. For
	 * example, start at 1000, pause at 5000 and resume at 8000 adds 3000, so at 10000 the flight
	 * time is 6000 ms.
	 */
	private static long startTimeMs;
	private static long flightTimeMs;
	private static long pauseTimeMs;
	private static long pausedTotalMs;
	/**
	 * Top five challenge times, kept in descending order by recordScore and persisted by
	 * writeRecords.
	 */
	private static long[] bestTimes = new long[5];
	/**
	 * Three letter indices (0 to 25) per top-five entry. drawLetter draws them from the letter
	 * strip, and drawRanking edits them.
	 */
	private static int[][] rankData = new int[5][3];
	/**
	 * Holds the real level while challenge mode replaces currentLevel with a random one. It is
	 * copied back before records are saved.
	 */
	private int savedLevel = 1;
	private boolean levelMusic = false;
	private Player bgmPlayer;
	private boolean lastSideLeft = false;
	/**
	 * Code of the purchase screen in progress (65, 71, 72 or 73). After a failed send, the retry
	 * screen returns to this screen, and the success screen picks its text and follow-up from it.
	 */
	private int pendingPurchase = 0;
	/**
	 * Persisted with the records. drawGame clears it when a level goal is reached without the
	 * start unlock, which then withdraws standardMode on the main menu.
	 */
	private boolean standardUnlocked = true;
	private DeviceInfo deviceInfo;
	private static int deviceType;
	private static String deviceId;
	private static String channelCode;
	private static String deviceModel;
	private static String deviceVersion;
	private static String deviceSerial;
	private static String deviceLanguage;
	/**
	 * Destination numbers and message bodies for the four purchases. The constructor fills them
	 * from DeviceInfo according to deviceType.
	 */
	private static String normalSmsCode;
	private static String challengeSmsCode;
	private static String birdSmsCode;
	private static String reviveSmsCode;
	private static String normalSmsText;
	private static String challengeSmsText;
	private static String birdSmsText;
	private static String reviveSmsText;
	private String serverKey;
	private String sms01Text;
	private String sms02Text;
	private String sms03Text;
	private String sms04Text;
	private Image gameMenuIcon;
	private Image buyIcon;
	private String birdTip = "\u83b7\u5f97\u4e09\u53ea\u5c3e\u968f\u7684\u5c0f\u9e1f\uff0c\u53ef\u4ee5\u5e2e\u60a8\u62b5\u6321\u4e09\u6b21\u98de\u6765\u4e91\u6735\u7684\u649e\u51fb\uff0c\u4e43\u957f\u9014\u65c5\u884c\u7684\u5fc5\u5907\u4fdd\u9669\u3002";
	private boolean resultShown = false;
	private Image smsIcon;
	private int scorePoints;
	private int normalScore;
	/**
	 * Packed RGB values for setColor on the leaderboard screen. -1 sets every bit, so the text
	 * colour is white.
	 */
	private int rankBgColor = 13107;
	private int rankPanelColor = 10053120;
	private int rankTabColor = 3381555;
	private int rankBorderColor = 16724787;
	private int rankTextColor = -1;
	/**
	 * Leaderboard cells: row 0 is the header, and rows 1 to 10 hold rank, score and nickname. run
	 * allocates it before each request, and notify fills it.
	 */
	private String[][] rankTable;
	private int rankTab = 0;
	private boolean rankLoading = false;
	private boolean rankLoaded = false;
	private boolean rankRequest = false;
	private int rankRequestType;
	/**
	 * Points granted for each follower bird turned into score, either beyond the limit of three or
	 * when a purchase tops up the flock.
	 */
	private int pointsPerBird = 100;
	private boolean shortCountdown = false;
	/**
	 * Soft key codes handed to MBoxClient. They match the -6 and -7 codes that mapKeyCode produces
	 * for the left and right soft keys.
	 */
	private int leftSoftKey = -6;
	private int rightSoftKey = -7;
	private boolean uploadRequested = false;
	/**
	 * RecordStore names. The first holds unlock, best times, initials and level. The second holds
	 * only the normal-mode score.
	 */
	private String recordName = "jilua";
	private String scoreRecordName = "qwe";
	/**
	 * Scroll state shared by every text screen. scrollOffset is zero or negative and shifts the
	 * lines upward. scrollText stops it once maxScrollRows rows have moved past a 160-pixel
	 * window.
	 */
	static int maxScrollRows;
	static int scrollOffset;
	private int bgScrollX;
	private int scrollX;
	private static int overlayColorBase = 117;
	private static int reservedFlag = 0;
	private static int reservedCounter = 0;
	private static int reservedFlagB = 0;
	/**
	 * The base value 117 shifted into the top byte, leaving the low 24 bits zero. Panel.draw
	 * receives it as the overlay colour for text panels.
	 */
	private static int overlayColor = overlayColorBase << 24;
	public static int spareCounter = 0;
	private static Font textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Row pitch for panel text: the font height plus two pixels of spacing.
	 */
	private int lineHeight = textFont.getHeight() + 2;
	/**
	 * numberOfSegments of the last SMS, scaled by 1024 when positive.
	 */
	private int smsSegments;
	private MessageConnection smsConnection = null;
	private TextWrapper gameConfig;
	private boolean bonusActive = false;
	private int priceTotal;
	private int priceUnit;
	private String aboutText;
	private boolean hasGameCenter = false;
	private String gameCenterUrl;
	private boolean challengeUnlocked;
	private boolean standardMode;
	private PurchaseItem startPurchase;
	private static String normalPurchaseText;
	private PurchaseItem challengePurchase;
	private static String challengePurchaseText;
	private PurchaseItem birdPurchase;
	private static String birdPurchaseText;
	private PurchaseItem revivePurchase;
	private static String revivePurchaseText;
	private boolean suppressHide = false;
	/**
	 * Index of resource0.pak, read once by the constructor. loadPackedImage looks names up in
	 * resourceNames and opens the matching entry by its index.
	 */
	private static DataInputStream packStream = null;
	private static String[] resourceNames;
	private static long[] resourceOffsets;
	private static int[] resourceSizes;
	private int lastKeyAction;
	/**
	 * Per-slot key flags: 0 to 4 hold up, down, left, right and fire; 5 to 9 hold number keys; 15
	 * and 16 hold the left and right soft keys; 17 and 18 hold '#' and '*'. A value of 1 means
	 * pressed since the last clearKeys.
	 */
	private static byte[] keyStates = new byte[19];
	private int lastKeyMapped;
	private boolean fastFall = false;
	private boolean anyKeyPressed = false;
	/**
	 * Current screen code. paint dispatches on it, and run, notify and hideNotify also change it.
	 * Being static, it is shared with the static helpers.
	 */
	private static int screen = 0;
	private boolean shaking = false;
	private static Image birdImage;
	private static Image loadBar;
	private static Image loadFrame;
	private int flapFrame = 0;
	private int animTick = 0;
	/**
	 * Source and target screens for loading screen 1. updateLoading selects which resource groups
	 * to swap from this pair.
	 */
	private int fromScreen;
	private int toScreen;
	private int menuIndex;
	private int menuAction = 0;
	private Image warningImage;
	private int menuSelectedAction = 0;
	private int menuCursor = 0;
	private int iconBlink;
	private int iconBlink2;
	private static Display display;
	private int returnScreen = 0;
	private String helpContent = "\u5de6\u8f6f\u952e\uff1a\u786e\u5b9a\n\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de\n\u6e38\u620f\u4e2d\u786e\u5b9a\u952e/5\u952e\uff1a\u63a7\u5236\u5c0f\u9e1f\u98de\u884c\u9ad8\u5ea6\u3002\n\u6e38\u620f\u4e2d\u9700\u8981\u63a7\u5236\u5c0f\u9e1f\u8eb2\u907f\u969c\u788d\u7269\u3002\u6e38\u620f\u4e2d\u53ef\u4ee5\u62ef\u6551\u6389\u961f\u7684\u5c0f\u9e1f\u3002\u6bcf\u53ea\u6389\u961f\u7684\u5c0f\u9e1f\u53ef\u4ee5\u62b5\u6d88\u4e00\u6b21\u78b0\u649e\uff0c\u78b0\u649e\u540e\u5c0f\u9e1f\u6d88\u5931\u3002\u4f46\u4e0d\u53ef\u62b5\u6d88\u4e0e\u5730\u9762\u78b0\u649e\u548c\u5929\u7a7a\u78b0\u649e\u7684\u6548\u679c\u3002\u6e38\u620f\u5206\u4e3a\u666e\u901a\u6a21\u5f0f\u548c\u6311\u6218\u6a21\u5f0f\u3002\u666e\u901a\u6a21\u5f0f\u4e00\u51714\u5173\uff0c\u73a9\u5bb6\u8fbe\u5230\u76f8\u5e94\u7684\u5206\u6570\u5373\u53ef\u8fc7\u5173\uff1b\u6311\u6218\u6a21\u5f0f\u4e0d\u9650\u5173\u5361\uff0c\u53ea\u8bb0\u5f55\u73a9\u5bb6\u98de\u884c\u65f6\u95f4\u3002";
	/**
	 * Landscape 320x240 buffer, created on first use. Rotated text screens draw into it through
	 * bufferGraphics and copy it to the portrait display with drawImageRotated270.
	 */
	private Image screenBuffer = null;
	private Graphics bufferGraphics;
	private int selectedRow = 0;
	private int selectedCol = 0;
	private int cursorBlink = 0;
	private boolean editMode = false;
	private int modeCursor = 0;
	private boolean challengeMode = false;
	private Image titleImage = null;
	private boolean showFlash = false;
	private int flashTick = 0;
	private Image flashImage = null;
	private boolean timerRunning = false;
	private int savedScreen = 0;
	private String[] textLines = null;
	private int logoTick;
	/**
	 * Screen shake state. paint adds random offsets within shakeRange to the base position for
	 * shakeTicks frames, and every game element adds shakeOffsetX and shakeOffsetY when drawn.
	 */
	private boolean shakeActive;
	private int shakeBaseX;
	private int shakeBaseY;
	private int shakeTicks;
	private int shakeRange;
	private int shakeOffsetX = 0;
	private int shakeOffsetY = 0;
	private Random random = new Random();
	private int textMarginY = 24;
	private boolean confirmOverwrite = false;
	private boolean uploadOk;
	private boolean showWarning = false;
	private int warningTick;
	private Image dayBgImage;
	private Image nightBgImage;
	private Image birdSprite;
	private Image dayCloud;
	private Image nightCloud;
	private TileMap dayMap = null;
	private TileMap nightMap = null;
	private Image gameOverImage = null;
	private Image[] obstacleImages;
	private Random tempRandom;
	/**
	 * Obstacles spawn with obstacleY in 72..135, which becomes the portrait x of the drawing.
	 * Stray birds spawn with x in 80..148.
	 */
	private int spawnMinY = 72;
	private int spawnMaxY = 135;
	private int spawnMinX = 80;
	private int spawnMaxX = 148;
	private Image followerImage = null;
	private Image strayBirdImage = null;
	private Image dieImage = null;
	private Image[] splashFrames = null;
	private Image moonImage = null;
	private Image starImage1 = null;
	private Image starImage2 = null;
	private Image scoreIcon = null;
	private Image digitFont = null;
	private Image readyImage = null;
	private Image tipIcon = null;
	private Image plusIcon = null;
	private Image countdownDigits = null;
	private Image levelImage = null;
	private Image clearImage = null;
	private Image softLeftKey = null;
	private Image softRightKey = null;
	private Image flyBirdImage = null;
	private Image flyBirdImage2 = null;
	private Image[] gameMenuImages = null;
	private Image backgroundImage = null;
	private Image titleBanner = null;
	private Image passImage = null;
	private Image musicIcon = null;
	private Image yesIcon = null;
	private Image noIcon = null;
	private Image closeIcon;
	private Image openIcon;
	private Image normalModeImage;
	private Image challengeModeImage;
	private static Image letterImage = null;
	private static Image topImage = null;
	private static Image[] logoImages;
	private static Image miaoImage = null;
	private int scrollSpeedA = 7;
	private int scrollSpeedB = 6;
	private int scrollSpeedC = 5;
	private int moveStep = 3;
	private int moonX = 125;
	/**
	 * Fixed portrait positions for the two star images drawn during night mode.
	 */
	private int[][] starPositions1 = { { 121, 308 }, { 134, 298 }, { 136, 275 }, { 140, 163 }, { 125, 98 }, { 138, 28 }, { 131, 130 } };
	private int[][] starPositions2 = { { 139, 313 }, { 119, 291 }, { 134, 240 }, { 120, 183 }, { 139, 63 }, { 126, 48 }, { 126, 137 } };
	private boolean dead = false;
	private boolean crashed = false;
	private int animFrames = 4;
	private int animTimer;
	private boolean birdDucked = false;
	/**
	 * Current collision box, recomputed by drawBird each frame. It is first set from the obstacle
	 * box and then reused for the pickup box.
	 */
	private int boxTop = 0;
	private int boxBottom = 0;
	private int boxLeft = 0;
	private int boxRight = 0;
	/**
	 * Bird box offsets inside the 35x42 sprite, used for picking up stray birds. The derived width
	 * and height are 11 and 18 in the upright pose, and 13 and 18 in the ducked pose.
	 */
	private int birdHitLeft = 10;
	private int birdHitTop = 9;
	private int birdHitRight = 21;
	private int birdHitBottom = 27;
	private int birdHitWidth = birdHitRight - birdHitLeft;
	private int birdHitHeight = birdHitBottom - birdHitTop;
	private int birdDuckLeft = 6;
	private int birdDuckTop = 8;
	private int birdDuckRight = 19;
	private int birdDuckBottom = 26;
	private int birdDuckHitWidth = birdDuckRight - birdDuckLeft;
	private int birdDuckHitHeight = birdDuckBottom - birdDuckTop;
	/**
	 * Smaller box offsets used against obstacles and tiles. The widths are 5 and 6 and the height
	 * is 13, so obstacle contact needs a deeper overlap than a pickup.
	 */
	private int obstacleLeft = 8;
	private int obstacleTop = 11;
	private int obstacleRight = 13;
	private int obstacleBottom = 24;
	private int obstacleWidth = obstacleRight - obstacleLeft;
	private int obstacleHeight = obstacleBottom - obstacleTop;
	private int obstacleDuckLeft = 13;
	private int obstacleDuckTop = 11;
	private int obstacleDuckRight = 19;
	private int obstacleDuckBottom = 24;
	private int obstacleDuckWidth = obstacleDuckRight - obstacleDuckLeft;
	private int obstacleDuckHeight = obstacleDuckBottom - obstacleDuckTop;
	/**
	 * Per-follower flap counters. They advance like animTimer to pick the frame of the two-frame
	 * follower strip.
	 */
	private int[] followerFrames = new int[10];
	/**
	 * Set after a follower absorbs a hit, so the same obstacle cannot take more birds. drawBird
	 * clears it once the other obstacle slot becomes the nearer one.
	 */
	private boolean hitProtected = false;
	private int dieFrame = 0;
	private boolean invincible;
	/**
	 * Invincibility clock. drawGame ends it 3000 ms, or 1500 ms with shortCountdown, after
	 * invincibleStart, excluding the time added to invinciblePausedTotal while paused.
	 */
	private long invincibleStart;
	private long invinciblePausedTotal;
	private long invinciblePauseTime;
	private int invincibleTick;
	private boolean nightMode = false;
	/**
	 * Scroll position of the tile map. It decreases by scrollSpeedA each frame and wraps by the
	 * map height, and drawBird uses it to turn screen positions into map rows.
	 */
	private static int mapScrollY;
	private int bgOffsetX = 24;
	private int bgScrollY;
	private int cloudScrollY = 0;
	/**
	 * Bird position in portrait coordinates. Climbing raises birdX, and falling lowers it down to
	 * a floor of -40. Both fields are static and shared with the static drawing helpers.
	 */
	private static int birdStartX = 120;
	private static int birdStartY = 70;
	private static int birdX = birdStartX;
	private static int birdY = birdStartY;
	/**
	 * Per-type obstacle sizes, plus the insets trimmed from the width for collisions. They are
	 * indexed by obstacleType, which runs 0..7.
	 */
	private int[] obstacleWidths = { 34, 41, 48, 56, 61, 68, 74, 81 };
	private int[] obstacleHeights = { 22, 26, 30, 34, 38, 43, 47, 51 };
	/**
	 * The two live obstacles. They travel by lowering obstacleX, which is the portrait y axis, and
	 * leapfrog each other when respawned.
	 */
	private int[] obstacleY = new int[2];
	private int[] obstacleX = new int[2];
	private int[] obstacleInset = { 10, 12, 15, 18, 19, 21, 22, 24 };
	private int[] obstacleType = new int[2];
	private int obstacleSpacing = 160;
	private int passedCount = 0;
	/**
	 * Difficulty step sizes. Normal levels change obstacle types every 30 passed obstacles, and
	 * challenge mode uses multiples of 10.
	 */
	private int levelStep = 30;
	private int levelUnit = 10;
	private int strayBirdX;
	private int strayBirdY;
	private int smallBirdWidth = 11;
	private int smallBirdHeight = 15;
	private int strayBirdFrame = 0;
	private int[] followerXs = new int[10];
	private int[] followerYs = new int[10];
	private boolean strayBirdVisible = true;
	/**
	 * True while the fire key is up, so the bird falls. keyPressed clears it to make the bird
	 * climb.
	 */
	private boolean holdingJump = true;
	private int followerCount = 0;
	private int splashX;
	private int splashY;
	private int splashFrame;
	/**
	 * Day and night period in passed obstacles. Night starts when passedCount equals 10 times
	 * spawnRound, and day returns 10 obstacles later.
	 */
	private int birdSpawnInterval = 10;
	private int spawnRound = 1;
	private int scoreTotal = 0;
	private boolean showIntro = true;
	private boolean countdownActive = true;
	private int countdownTick = 0;
	private boolean showBonus = false;
	private int bonusValue = 100;
	private int bonusTick = 0;
	private boolean boostActive = false;
	private int boostTick = 0;
	/**
	 * Boost after releasing fire: the bird keeps climbing for boostDuration ticks, then holds
	 * still for boostExtra more ticks before it falls again.
	 */
	private byte boostBaseTicks = 3;
	private int boostDuration = boostBaseTicks;
	private byte boostExtra = 6;
	private static int currentLevel = 1;
	/**
	 * Score needed to clear normal levels 1 to 4, indexed by currentLevel - 1.
	 */
	private int[] levelScoreGoals = { 1000, 1500, 2000, 2500 };
	private boolean levelClear = false;
	private Image minuteSeparator;
	private Image secondSeparator;
	private boolean newRecord = false;
	private int recordTick = 0;
	private int deadTicks = 0;

	// Called when the player declines a purchase dialog.
	private void onPurchaseCancelled() {
		// 65 is the start unlock. If it was offered in the middle of a level, standardMode is
		// still set: it is dropped and the loading screen takes the player from gameplay back to
		// the main menu. Otherwise the dialog came from the main menu, which is simply shown
		// again.
		if (pendingPurchase == 65) {
			if (standardMode) {
				standardMode = false;
				goTo(0, 7);
				return;
			}
			screen = 7;
			return;
		}
		// 71 is the challenge unlock, which is only offered from mode select, so the player goes
		// back there.
		if (pendingPurchase == 71) {
			screen = 30;
			return;
		}
		// 72 is the follower purchase. The player goes back to the info screen 80, whose text is
		// rebuilt for the current flock size, with the same three cases as the pause menu.
		if (pendingPurchase == 72) {
			screen = 80;
			if (followerCount >= 3) {
				textLines = TextWrapper.wrap("\u60a8\u62e5\u6709\u7684\u8ddf\u968f\u5c0f\u9e1f\u5df2\u7ecf\u5230\u8fbe3\u53ea\u4e0a\u9650\u3002", 310, textFont, '\n');
				return;
			}
			// In normal mode, the birds already owned are worth pointsPerBird each on top-up. For
			// example, two birds make 200 points, and the message states that total.
			if (!challengeMode && followerCount != 0) {
				textLines = TextWrapper.wrap("\u4f60\u5f53\u524d\u62e5\u6709" + followerCount + "\u53ea\u8ddf\u968f\u5c0f\u9e1f\uff0c\u8d2d\u4e70\u540e\u5c0f\u9e1f\u5c06\u4f1a\u589e\u81f33\u53ea\uff0c\u5269\u4f59\u7684"
						+ followerCount + "\u53ea\u5c06\u4f1a\u8f6c\u6362\u6210" + (followerCount * pointsPerBird) + "\u5206\u3002", 310, textFont, '\n');
				return;
			}
			textLines = TextWrapper.wrap("\u4f60\u5f53\u524d\u62e5\u6709" + followerCount + "\u53ea\u8ddf\u968f\u5c0f\u9e1f\uff0c\u8d2d\u4e70\u540e\u5c0f\u9e1f\u5c06\u4f1a\u589e\u81f33\u53ea\u3002", 310, textFont, '\n');
			return;
		}
		// Any other code, such as the declined revive, ends the run. resultShown stops drawGame
		// from offering the revive again. A positive score for the current mode leads to the
		// upload prompt 59, and otherwise the game-over view on screen 0 is shown.
		resultShown = true;
		if (!challengeMode && normalScore > 0 || challengeMode && scorePoints > 0) {
			if (challengeMode) {
				textLines = TextWrapper.wrap("\u60a8\u7684\u79ef\u5206\u4e3a\uff1a\n" + scorePoints + "\n" + shareMessage, 310, textFont, '\n');
			} else {
				textLines = TextWrapper.wrap("\u60a8\u7684\u79ef\u5206\u4e3a\uff1a\n" + normalScore + "\n" + shareMessage, 310, textFont, '\n');
			}
			screen = 59;
			return;
		}
		screen = 0;
	}

	/**
	 * Never returns. Every frame handles remote requests and the purchase screens first, then
	 * paints, then sleeps out the frame, so SMS sending and MBoxClient calls block this thread and
	 * never the paint call.
	 */
	public final void run() {
		while (true) {
			frameStart = System.currentTimeMillis();
			// suppressHide is set around the MBoxClient call so that hideNotify does not switch to
			// the pause screen while the client is active.
			if (uploadRequested) {
				clearKeys();
				uploadRequested = false;
				suppressHide = true;
				MBoxClient client = new MBoxClient(cMIDlet.midlet, display, this, this, 240, 320, leftSoftKey, rightSoftKey, 101, 103, "");
				client.startMBox(1, 10);
				suppressHide = false;
			}
			// The table is allocated after requestData returns, and rankLoading shows the
			// connecting text until notify with type 12 fills the table. suppressHide stays set
			// here and is cleared by notify or by paint case 87.
			if (rankRequest) {
				clearKeys();
				rankRequest = false;
				suppressHide = true;
				MBoxClient client = new MBoxClient(cMIDlet.midlet, display, this, this, 240, 320, leftSoftKey, rightSoftKey, 101, 103, "");
				client.requestData(rankRequestType);
				rankTable = new String[11][3];
				rankLoading = true;
				screen = 87;
			}
			// Input for the upload prompt drawn by paint case 59. The left soft key saves
			// normalScore and uploads the current mode's score, and the right soft key returns to
			// screen 0.
			if (screen == 59) {
				if (keyStates[15] == 1) {
					int score;
					if (challengeMode) {
						score = scorePoints;
					} else {
						score = normalScore;
					}
					saveScore();
					screen = 0;
					suppressHide = true;
					MBoxClient client = new MBoxClient(cMIDlet.midlet, display, this, this, 240, 320, leftSoftKey, rightSoftKey, 101, 103, "");
					client.uploadUserData(score, "", 0, 1, "mmm", "mmmm", "aaaa");
					suppressHide = false;
					clearKeys();
				} else if (keyStates[16] == 1) {
					screen = 0;
					clearKeys();
				}
				scrollText();
			}
			// Follower purchase. The first confirm only starts the countdown. After sendTimeout
			// frames the message is sent, and success or failure moves to screen 66 or 67.
			if (screen == 72 && !sending) {
				if (!sendPending) {
					if (keyStates[15] == 1) {
						clearKeys();
						if (!sendPending) {
							sendPending = true;
							sendTicks = 0;
							textLines = TextWrapper.wrap("\u53d1\u9001\u4e2d...", 310, textFont, '\n');
						}
					} else if (keyStates[16] == 1) {
						clearKeys();
						screen = 81;
						textLines = TextWrapper.wrap(birdTip, 310, textFont, '\n');
					} else {
						scrollText();
					}
				}
				if (sendPending) {
					sendTicks++;
					if (sendTicks == sendTimeout) {
						sending = true;
						if (sendSms(birdSmsCode, birdSmsText)) {
							// Birds already owned are converted into points before refilling to three.
							if (followerCount > 0 && !challengeMode) {
								bonusTick = 0;
								showBonus = true;
								scoreTotal += pointsPerBird * followerCount;
								bonusValue = pointsPerBird * followerCount;
							}
							// The three cascading checks top the flock up to exactly three,
							// because each one raises followerCount into the next. Starting from
							// one bird, the second and third checks both run and place the new
							// birds 40 and 60 pixels behind the bird on birdY.
							if (followerCount == 0) {
								followerXs[followerCount] = birdX + shakeOffsetX;
								followerYs[followerCount] = birdY + shakeOffsetY - (5 + smallBirdHeight) * (followerCount + 1);
								followerCount++;
							}
							if (followerCount == 1) {
								followerXs[followerCount] = birdX + shakeOffsetX;
								followerYs[followerCount] = birdY + shakeOffsetY - (5 + smallBirdHeight) * (followerCount + 1);
								followerCount++;
							}
							if (followerCount == 2) {
								followerXs[followerCount] = birdX + shakeOffsetX;
								followerYs[followerCount] = birdY + shakeOffsetY - (5 + smallBirdHeight) * (followerCount + 1);
								followerCount++;
							}
							sending = false;
							screen = 66;
							sendPending = false;
						} else {
							sending = false;
							sendPending = false;
							screen = 67;
							textLines = TextWrapper.wrap(birdPurchaseText, 310, textFont, '\n');
						}
					}
				}
			}
			// The label lets the free-revive case leave the whole revive handling at once, without
			// starting a send.
			reviveScreen: {
				if (screen == 73 && !sending) {
					if (!sendPending) {
						if (keyStates[15] == 1) {
							// Without the start unlock, a revive costs nothing: it happens at once
							// and no message is sent.
							if (!startPurchase.isUnlocked()) {
								revive();
								clearKeys();
								break reviveScreen;
							}
							clearKeys();
							if (!sendPending) {
								sendPending = true;
								sendTicks = 0;
								textLines = TextWrapper.wrap("\u53d1\u9001\u4e2d...", 310, textFont, '\n');
							}
						} else if (keyStates[16] == 1) {
							// Declining the revive ends the run just like the default path of
							// onPurchaseCancelled: the score upload is offered when there is a
							// score, and otherwise play returns to screen 0.
							clearKeys();
							resultShown = true;
							if (!challengeMode && normalScore > 0 || challengeMode && scorePoints > 0) {
								if (challengeMode) {
									textLines = TextWrapper.wrap("\u60a8\u7684\u79ef\u5206\u4e3a\uff1a\n" + scorePoints + "\n" + shareMessage, 310, textFont, '\n');
								} else {
									textLines = TextWrapper.wrap("\u60a8\u7684\u79ef\u5206\u4e3a\uff1a\n" + normalScore + "\n" + shareMessage, 310, textFont, '\n');
								}
								screen = 59;
							} else {
								screen = 0;
							}
						} else {
							scrollText();
						}
					}
					if (sendPending) {
						sendTicks++;
						if (sendTicks == sendTimeout) {
							sending = true;
							// On success, screen 66 calls revive() when its confirm key is
							// pressed, because pendingPurchase is still 73.
							if (sendSms(reviveSmsCode, reviveSmsText)) {
								sending = false;
								screen = 66;
								sendPending = false;
							} else {
								sending = false;
								sendPending = false;
								screen = 67;
								textLines = TextWrapper.wrap(revivePurchaseText, 310, textFont, '\n');
							}
						}
					}
				}
			}
			// Start unlock dialog. Its price may take one or two messages, depending on
			// startPurchase.threshold, which the constructor derives from priceTotal / priceUnit.
			if (screen == 65 && !sending) {
				if (!sendPending) {
					if (keyStates[15] == 1) {
						clearKeys();
						if (!sendPending) {
							sendPending = true;
							sendTicks = 0;
							textLines = TextWrapper.wrap("\u53d1\u9001\u4e2d...", 310, textFont, '\n');
						}
					} else if (keyStates[16] == 1) {
						clearKeys();
						onPurchaseCancelled();
					} else {
						scrollText();
					}
				}
				if (sendPending) {
					sendTicks++;
					// The normal mode may need two messages; the first one only records progress.
					if (startPurchase.state == 0 && startPurchase.threshold == 2 && sendTicks == sendTimeout) {
						sending = true;
						if (sendSms(normalSmsCode, normalSmsText)) {
							sending = false;
							sendPending = false;
							// The screen stays 65 and the prompt is shown again, so completing the
							// purchase needs another confirmation and another send.
							startPurchase.save();
							textLines = TextWrapper.wrap(normalPurchaseText, 310, textFont, '\n');
						} else {
							sending = false;
							sendPending = false;
							screen = 67;
							textLines = TextWrapper.wrap(normalPurchaseText, 310, textFont, '\n');
						}
					} else if (sendTicks == sendTimeout) {
						sending = true;
						if (sendSms(normalSmsCode, normalSmsText)) {
							startPurchase.state = 2;
							startPurchase.save();
							sending = false;
							screen = 66;
							sendPending = false;
						} else {
							sending = false;
							sendPending = false;
							screen = 67;
							textLines = TextWrapper.wrap(normalPurchaseText, 310, textFont, '\n');
						}
					}
				}
			}
			// Challenge unlock dialog. One message stores state 2 for challengePurchase, which
			// drawModeSelect then accepts.
			if (screen == 71 && !sending) {
				if (!sendPending) {
					if (keyStates[15] == 1) {
						clearKeys();
						if (!sendPending) {
							sendPending = true;
							sendTicks = 0;
							textLines = TextWrapper.wrap("\u53d1\u9001\u4e2d...", 310, textFont, '\n');
						}
					} else if (keyStates[16] == 1) {
						clearKeys();
						onPurchaseCancelled();
					} else {
						scrollText();
					}
				}
				if (sendPending) {
					sendTicks++;
					if (sendTicks == sendTimeout) {
						sending = true;
						if (sendSms(challengeSmsCode, challengeSmsText)) {
							challengePurchase.state = 2;
							challengePurchase.save();
							sending = false;
							screen = 66;
							sendPending = false;
						} else {
							sending = false;
							sendPending = false;
							screen = 67;
							textLines = TextWrapper.wrap(challengePurchaseText, 310, textFont, '\n');
						}
					}
				}
			}
			// serviceRepaints makes paint finish inside this frame, so the measured frame time
			// includes the drawing and the key handling done there.
			repaint();
			serviceRepaints();
			try {
				frameTime = System.currentTimeMillis() - frameStart;
				// A negative difference, which means the clock moved backwards, skips the sleep
				// instead of passing a bad delay.
				if (frameTime >= 0L && frameTime < frameDelay) {
					Thread.sleep(frameDelay - frameTime);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * On failure it returns a blank 2x2 image instead of null, so the menus can still draw and
	 * measure the entry.
	 */
	private static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			e.printStackTrace();
			return Image.createImage(2, 2);
		}
	}

	// Inserts a flight time into the top five; returns its rank or -1.
	private int recordScore(long time) {
		// Finds the first slot holding a strictly smaller time, so ties rank below existing
		// entries. For example, with {9000, 7000, 5000, 0, 0} a time of 7000 gets rank 2, and any
		// time that is not above the fifth entry returns -1.
		int rank = -1;
		for (int i = 0; i < 5; i++) {
			if (time > bestTimes[i]) {
				rank = i;
				break;
			}
		}
		// Shifts the entries from the rank down by one so the last one drops off. Rank 4
		// overwrites the last slot directly and needs no shift.
		if (rank != -1 && rank != 4) {
			for (int i = 4; i > rank; i--) {
				bestTimes[i] = bestTimes[i - 1];
				rankData[i][0] = rankData[i - 1][0];
				rankData[i][1] = rankData[i - 1][1];
				rankData[i][2] = rankData[i - 1][2];
			}
		}
		if (rank != -1) {
			bestTimes[rank] = time;
			// The new entry starts with letter 0 in all three positions, and drawRanking's edit
			// mode lets the player change them.
			rankData[rank][0] = 0;
			rankData[rank][1] = 0;
			rankData[rank][2] = 0;
			// Challenge mode replaced currentLevel with a random level, so the real one is
			// restored before saveRecords persists it with the table.
			currentLevel = savedLevel;
			saveRecords();
		}
		return rank;
	}

	private void playMenuMusic() {
		// Track 5 is the menu tune. levelMusic is cleared after playMusic sets it, so hideNotify
		// closes this player instead of stopping it, and the pause screen resumes with the menu
		// track.
		playMusic(5);
		levelMusic = false;
	}

	private void playMusic(int track) {
		// Any previous player is closed first. Each step has its own try block, so if creation
		// fails, bgmPlayer stays null and the loop and start calls fail quietly.
		levelMusic = true;
		closeMusic();
		try {
			// Tracks are MIDI resources named by number: 1 to 4 follow currentLevel, and 5 is the
			// menu.
			bgmPlayer = Manager.createPlayer(getClass().getResourceAsStream("/" + track + ".mid"), "audio/midi");
			bgmPlayer.realize();
		} catch (Exception e) {
		}
		try {
			// A loop count of -1 repeats the track until it is stopped or closed.
			bgmPlayer.setLoopCount(-1);
		} catch (Exception e) {
		}
		try {
			bgmPlayer.start();
		} catch (Exception e) {
		}
	}

	private void stopMusic() {
		if (bgmPlayer != null) {
			try {
				// Stopping keeps the player. The pause screen still calls playMusic on resume,
				// which builds a fresh one.
				bgmPlayer.stop();
			} catch (Exception e) {
			}
		}
	}

	private void closeMusic() {
		if (bgmPlayer != null) {
			try {
				bgmPlayer.close();
				// bgmPlayer is cleared only when close succeeds. If close throws, the old player
				// stays referenced.
				bgmPlayer = null;
			} catch (Exception e) {
			}
		}
	}

	public final void notify(int type, ResponseInfo info) {
		// Any reply means the MBoxClient call is over, so hideNotify may pause the game again.
		suppressHide = false;
		if (type == 12) {
			int code = info.getCode();
			if (code == 0) {
				String message = info.getMessage();
				int end = 0;
				// Rows 1 to 10 are prefilled with their rank and a placeholder, so a short reply
				// still fills a complete table.
				for (int i = 0; i < 10; i++) {
					rankTable[i + 1][0] = "" + (i + 1);
					rankTable[i + 1][1] = "\u6682\u65e0\u6570\u636e";
				}
				// The reply is a '|' separated list of score and nickname pairs.
				for (int i = 0; i < 10; i++) {
					// Each pair is read as a score up to the next '|', then a nickname up to the
					// following '|', and the two characters after that are skipped. For example,
					// "500|amy|#|300|bob|" gives the rows (500, amy) and (300, bob), and the loop
					// stops once start reaches the last '|'.
					int start;
					if (i == 0) {
						start = end;
					} else {
						start = end + 1;
					}
					if (start >= message.lastIndexOf('|')) {
						break;
					}
					int separator = message.indexOf('|', start + 1);
					rankTable[i + 1][1] = message.substring(start, separator);
					int nameStart = separator + 1;
					end = message.indexOf('|', nameStart + 1);
					rankTable[i + 1][2] = message.substring(nameStart, end);
					end += 2;
				}
				rankLoading = false;
				rankLoaded = true;
				return;
			}
			// A failed request clears rankLoading without setting rankLoaded, so paint case 87
			// shows the prompt whose confirm starts the MBoxClient again.
			if (code == -1) {
				rankLoading = false;
				rankLoaded = false;
			}
			return;
		}
		// Upload replies with either code go to result screen 555. Any other code leaves the
		// current screen unchanged.
		if (type == 3) {
			int code = info.getCode();
			if (code == 0) {
				uploadOk = true;
				screen = 555;
				return;
			}
			if (code == -1) {
				uploadOk = false;
				screen = 555;
			}
		}
	}

	public BirdGameCanvas() {
		// Device details are gathered before the message bodies are built, because deviceType 0
		// embeds them in every body.
		deviceInfo = new DeviceInfo(cMIDlet.midlet);
		deviceType = DeviceInfo.deviceType();
		String[] channel = DeviceInfo.channelInfo(2);
		serverKey = channel[1];
		channelCode = channel[0];
		deviceSerial = DeviceInfo.deviceSerial();
		deviceLanguage = DeviceInfo.deviceLanguage();
		deviceModel = DeviceInfo.deviceModel();
		deviceVersion = DeviceInfo.deviceVersion();
		deviceId = DeviceInfo.deviceId();
		// deviceType 0 sends all four purchases to the number held in serverKey, with fixed
		// space-separated bodies that differ only in their closing fields.
		if (deviceType == 0) {
			sms01Text = channelCode + " " + "103" + " " + "101" + " " + "Z600" + " " + deviceSerial + " " + deviceLanguage + " " + deviceModel
					+ " " + deviceVersion + " " + deviceId + " " + "01" + " " + "01" + " " + "Z600";
			sms02Text = channelCode + " " + "103" + " " + "101" + " " + "Z600" + " " + deviceSerial + " " + deviceLanguage + " " + deviceModel
					+ " " + deviceVersion + " " + deviceId + " " + "03" + " " + "02" + " " + "Z600";
			sms03Text = channelCode + " " + "103" + " " + "101" + " " + "Z600" + " " + deviceSerial + " " + deviceLanguage + " " + deviceModel
					+ " " + deviceVersion + " " + deviceId + " " + "10" + " " + "03" + " " + "Z600";
			sms04Text = channelCode + " " + "103" + " " + "101" + " " + "Z600" + " " + deviceSerial + " " + deviceLanguage + " " + deviceModel
					+ " " + deviceVersion + " " + deviceId + " " + "10" + " " + "04" + " " + "Z600";
			normalSmsCode = serverKey;
			challengeSmsCode = serverKey;
			birdSmsCode = serverKey;
			reviveSmsCode = serverKey;
			normalSmsText = sms01Text;
			challengeSmsText = sms02Text;
			birdSmsText = sms03Text;
			reviveSmsText = sms04Text;
		}
		// deviceType 1 takes each body and number from DeviceInfo.smsCodes. The revive reuses the
		// follower purchase's body and number.
		if (deviceType == 1) {
			String[] normalCodes = deviceInfo.smsCodes(1, 103);
			normalSmsText = normalCodes[0];
			normalSmsCode = normalCodes[1];
			String[] challengeCodes = deviceInfo.smsCodes(2, 103);
			challengeSmsText = challengeCodes[0];
			challengeSmsCode = normalCodes[1];
			String[] birdCodes = deviceInfo.smsCodes(3, 103);
			birdSmsText = birdCodes[0];
			birdSmsCode = normalCodes[1];
			reviveSmsText = birdSmsText;
			reviveSmsCode = birdSmsCode;
		}
		// Index of the resource pack: name, offset and size of every packed file.
		try {
			packStream = new DataInputStream(getClass().getResourceAsStream("/resource0.pak"));
			// The header is a short base offset and a short entry count. Each entry then has a UTF
			// name, a long offset to which the base is added, and an int size.
			short baseOffset = packStream.readShort();
			short count = packStream.readShort();
			resourceNames = new String[count];
			resourceOffsets = new long[count];
			resourceSizes = new int[count];
			for (int i = 0; i < count; i++) {
				resourceNames[i] = packStream.readUTF();
				resourceOffsets[i] = packStream.readLong() + baseOffset;
				resourceSizes[i] = packStream.readInt();
			}
			packStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Records are read first, so standardUnlocked and currentLevel are known before the menus
		// and purchase checks use them.
		loadRecords();
		try {
			buyIcon = Image.createImage("/buy.png");
			gameMenuIcon = Image.createImage("/gameMenu4.png");
			softLeftKey = Image.createImage("/qd.png");
			softRightKey = Image.createImage("/fh.png");
			smsIcon = Image.createImage("/sms.png");
		} catch (Exception e) {
			System.out.println("\u80bf\u4e48\u4e86");
		}
		gameConfig = new TextWrapper("/qy", "N73");
		priceTotal = gameConfig.priceTotal();
		priceUnit = gameConfig.priceUnit();
		aboutText = gameConfig.helpText();
		hasGameCenter = gameConfig.hasGameCenter();
		// The premium menu with upload and leaderboard entries is tied to the config's game center
		// flag.
		premiumEnabled = hasGameCenter;
		gameCenterUrl = gameConfig.gameCenterUrl();
		// The GameCenterUrl property from the application descriptor replaces the config value
		// just read.
		gameCenterUrl = cMIDlet.midlet.getAppProperty("GameCenterUrl");
		standardMode = gameConfig.isStandardMode();
		gameMode = gameConfig.gameMode();
		challengeUnlocked = gameConfig.isChallengeUnlocked();
		normalPurchaseText = gameConfig.purchaseText(0);
		challengePurchaseText = gameConfig.purchaseText(1);
		// Price per message: 2 for deviceType 0 and 4 otherwise. With priceTotal at 4, the start
		// unlock takes 4/2 = 2 messages or 4/4 = 1, which becomes startPurchase's threshold.
		if (deviceType == 0) {
			priceUnit = 2;
		} else {
			priceUnit = 4;
		}
		priceTotal = 4;
		// The config's challenge flag is overridden, so challenge mode opens only through a
		// purchase or by finishing normal mode on screen 258.
		challengeUnlocked = false;
		standardMode = standardUnlocked;
		normalPurchaseText = "\u8d2d\u4e70\u5173\u5361\uff0c\u5f00\u542f\u6e38\u620f\u666e\u901a\u6a21\u5f0f\uff0c\u7ee7\u7eed\u81ea\u7531\u7ff1\u7fd4\u5929\u5357\u5730\u5317\u3002\n\u53ea\u9700\u652f\u4ed8\u4fe1\u606f\u8d394\u5143\uff0c\u9700\u53d1\u9001"
				+ (priceTotal / priceUnit)
				+ "\u6761\u77ed\u4fe1\uff0c"
				+ priceUnit
				+ "\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\u3002\u662f\u5426\u786e\u5b9a\uff1f";
		challengePurchaseText = "\u8d2d\u4e70\u201c\u5f00\u542f\u6311\u6218\u6a21\u5f0f\u201d\u7279\u6b8a\u9053\u5177\u529f\u80fd\uff0c\u8fce\u63a5\u66f4\u9ad8\u96be\u5ea6\u6311\u6218\uff0c\u62e5\u6709\u66f4\u5e7f\u9614\u5929\u5730\u3002\n\u53ea\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\u3002\u662f\u5426\u786e\u5b9a\uff1f";
		birdPurchaseText = "\u8d2d\u4e70\u201c\u83b7\u5f973\u53ea\u5c0f\u9e1f\u201d\u7279\u6b8a\u6280\u80fd\u529f\u80fd\u3002\u83b7\u5f97\u4e09\u53ea\u5c3e\u968f\u7684\u5c0f\u9e1f\uff0c\u5e2e\u60a8\u62b5\u6321\u4e09\u6b21\u98de\u6765\u4e91\u6735\u7684\u649e\u51fb\u3002\n\u53ea\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\u3002\u662f\u5426\u786e\u5b9a\uff1f";
		revivePurchaseText = "\u8d2d\u4e70\u201c\u539f\u5730\u590d\u6d3b\u201d\u7279\u6b8a\u6280\u80fd\u529f\u80fd\uff0c\u91cd\u83b7\u65b0\u751f\uff0c\u5728\u8fd9\u5e7f\u88a4\u7684\u5927\u5730\u4e0a\u7ee7\u7eed\u7ff1\u7fd4\u3002\n\u53ea\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\u3002\u662f\u5426\u786e\u5b9a\uff1f";
		// Each PurchaseItem is keyed by its name and restores its stored state through load, so
		// unlocks survive restarts.
		startPurchase = new PurchaseItem("game_start", (byte) (priceTotal / priceUnit));
		startPurchase.load();
		challengePurchase = new PurchaseItem("game_tiaoZhan", (byte) 1);
		challengePurchase.load();
		birdPurchase = new PurchaseItem("game_buyNiao", (byte) 1);
		birdPurchase.load();
		revivePurchase = new PurchaseItem("game_buyDie", (byte) 1);
		revivePurchase.load();
		RecordStore store = null;
		try {
			// The score store must hold exactly one record. A missing store, another record count
			// or a bad read all lead to resetScore, which zeroes normalScore.
			if ((store = RecordStore.openRecordStore(scoreRecordName, false)) == null) {
				throw new Exception();
			}
			if (store.getNumRecords() != 1) {
				throw new Exception();
			}
			byte[] record = store.getRecord(1);
			normalScore = new DataInputStream(new ByteArrayInputStream(record)).readInt();
			store.closeRecordStore();
		} catch (Exception e) {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception ignored) {
			}
			resetScore();
		}
		// gameMode 0 skips the logos and opens the orientation prompt 41. Other modes load the
		// logo group and show screen 2 first.
		if (gameMode == 0) {
			screen = 41;
		} else {
			loadResources(2);
			screen = 2;
		}
		// The frame thread starts last, so run never sees fields that are not yet set.
		new Thread(this).start();
	}

	/**
	 * Expects exactly one record. Any failure deletes the store and writes defaults: unlocked,
	 * level 1, and whatever best times and initials are already in memory.
	 */
	private void loadRecords() {
		RecordStore store = null;
		try {
			if ((store = RecordStore.openRecordStore(recordName, false)) == null) {
				throw new Exception();
			}
			if (store.getNumRecords() != 1) {
				throw new Exception();
			}
			readRecords(store.getRecord(1));
			store.closeRecordStore();
		} catch (Exception e) {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception ignored) {
			}
			try {
				RecordStore.deleteRecordStore(recordName);
			} catch (Exception ignored) {
			}
			standardUnlocked = true;
			currentLevel = 1;
			saveRecords();
		}
	}

	private void saveRecords() {
		RecordStore store = null;
		try {
			// The store is created if it is absent, record 1 is added the first time, and it is
			// overwritten after that. Errors only close the store, so a failed save loses the data
			// without a message.
			if ((store = RecordStore.openRecordStore(recordName, true)).getNumRecords() != 1) {
				byte[] data = writeRecords();
				store.addRecord(data, 0, data.length);
			} else {
				byte[] data = writeRecords();
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * The layout must match writeRecords: one boolean, five longs, fifteen ints and the level int,
	 * 105 bytes in all. A shorter record throws, and loadRecords then resets the store.
	 */
	private void readRecords(byte[] data) throws IOException {
		DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
		standardUnlocked = input.readBoolean();
		for (int i = 0; i < 5; i++) {
			bestTimes[i] = input.readLong();
		}
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 3; j++) {
				rankData[i][j] = input.readInt();
			}
		}
		currentLevel = input.readInt();
	}

	private byte[] writeRecords() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(bytes);
		output.writeBoolean(standardUnlocked);
		for (int i = 0; i < 5; i++) {
			output.writeLong(bestTimes[i]);
		}
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 3; j++) {
				output.writeInt(rankData[i][j]);
			}
		}
		output.writeInt(currentLevel);
		return bytes.toByteArray();
	}

	/**
	 * Persists only normalScore, using the same create-or-overwrite pattern as saveRecords.
	 */
	private void saveScore() {
		RecordStore store = null;
		try {
			if ((store = RecordStore.openRecordStore(scoreRecordName, true)).getNumRecords() != 1) {
				byte[] data = writeScore();
				store.addRecord(data, 0, data.length);
			} else {
				byte[] data = writeScore();
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception ignored) {
			}
		}
	}

	private byte[] writeScore() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(bytes);
		output.writeInt(normalScore);
		return bytes.toByteArray();
	}

	/**
	 * Deletes the score store and zeroes normalScore in memory, then rewrites the main record
	 * store. The score store is recreated by the next saveScore.
	 */
	private void resetScore() {
		try {
			RecordStore.deleteRecordStore(scoreRecordName);
		} catch (Exception e) {
		}
		normalScore = 0;
		saveRecords();
	}

	/**
	 * Searches the names linearly. A missing name leaves data null, and the createImage call then
	 * throws, which the logo loader catches.
	 */
	private static Image loadPackedImage(String name) throws IOException {
		byte[] data;
		int index = 0;
		while (true) {
			if (index >= resourceNames.length) {
				data = null;
				break;
			}
			if (!name.equals(resourceNames[index])) {
				index++;
				continue;
			}
			// The entry is opened as a separate resource named after its index. Any class can load
			// it with the absolute path, which is why a String's class is used.
			packStream = new DataInputStream(name.getClass().getResourceAsStream("/" + index));
			data = new byte[resourceSizes[index]];
			packStream.readFully(data);
			packStream.close();
			packStream = null;
			// Packed files are stored with every byte shifted up by 8.
			for (int i = 0; i < data.length; i++) {
				data[i] -= 8;
			}
			break;
		}
		return Image.createImage(data, 0, data.length);
	}

	/**
	 * Slot 3 scrolls back toward the first line and stops at offset 0. Slot 2 scrolls forward one
	 * font height per frame until the text end fits a 160-pixel window. For example, 20 rows at
	 * height 13 stop at -(260 - 160) = -100.
	 */
	private static void scrollText() {
		if (keyStates[3] >= 1 && scrollOffset < 0) {
			scrollOffset += textFont.getHeight();
		}
		if (keyStates[2] >= 1 && scrollOffset > -(maxScrollRows * textFont.getHeight() - 160)) {
			scrollOffset -= textFont.getHeight();
		}
	}

	/**
	 * Always covers the full 320-pixel width and centres each line at x 160. The clip leaves one
	 * font height free at the bottom, so scrolled text stops short of the panel edge.
	 */
	private void drawTextPanel(Graphics graphics, int x, int top, int width, int height, String[] lines) {
		scrollX--;
		bgScrollX--;
		Panel.draw(graphics, overlayColor, 0, top, 320, height);
		graphics.setClip(0, top, 320, height - textFont.getHeight());
		graphics.setColor(16777215);
		for (int i = 0; i < lines.length; i++) {
			graphics.drawString(lines[i], 160, top + 2 + scrollOffset + i * lineHeight, 17);
		}
		graphics.setClip(0, 0, 320, 240);
		graphics.setColor(16777215);
	}

	/**
	 * Fixed to four font heights plus 5 pixels, with rows spaced lineHeight + 6. Longer text needs
	 * scrollText to be reached.
	 */
	private void drawTextList(Graphics graphics, int x, int top, int width, String[] lines) {
		scrollX--;
		bgScrollX--;
		Panel.draw(graphics, overlayColor, 0, top, 320, (textFont.getHeight() << 2) + 5);
		graphics.setClip(0, top, 320, textFont.getHeight() << 2);
		graphics.setColor(16777215);
		for (int i = 0; i < lines.length; i++) {
			graphics.drawString(lines[i], 160, top + 2 + scrollOffset + i * (lineHeight + 6) + 6, 17);
		}
		graphics.setClip(0, 0, 320, 240);
		graphics.setColor(16777215);
	}

	private static void drawOutlinedText(Graphics graphics, String text, int x, int y, int outlineColor, int textColor, int anchor) {
		// Four copies offset by one pixel in white form the outline, and the text is drawn last in
		// colour 1 so it sits on top.
		graphics.setColor(-1);
		graphics.drawString(text, x + 1, y, anchor);
		graphics.drawString(text, x - 1, y, anchor);
		graphics.drawString(text, x, y + 1, anchor);
		graphics.drawString(text, x, y - 1, anchor);
		graphics.setColor(1);
		graphics.drawString(text, x, y, anchor);
	}

	/**
	 * Returns true only if the whole send ran without a throwable and the connection then closed.
	 * If the open itself failed, the connection is null and the result is false. suppressHide is
	 * left set, and the result screens 66 and 67 clear it.
	 */
	private boolean sendSms(String number, String text) {
		suppressHide = true;
		smsConnection = null;
		boolean sent = true;
		try {
			String address = "sms://" + number;
			smsConnection = (MessageConnection) Connector.open(address);
			TextMessage message = (TextMessage) smsConnection.newMessage("text");
			message.setAddress(address);
			message.setPayloadText(text);
			smsConnection.send(message);
			smsSegments = smsConnection.numberOfSegments(message);
			if (smsSegments > 0) {
				smsSegments <<= 10;
			}
			smsConnection.toString();
		} catch (Throwable t) {
			sent = false;
		}
		if (smsConnection != null) {
			try {
				smsConnection.close();
				return sent;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Normalises a raw key code in three passes. Directions become -1 to -4 through the game
	 * action. Codes 5 to 7 and 20 to 22 become the -5 to -7 fire and soft key codes. Letter codes
	 * are folded onto the digit, '#' and '*' codes, so 116 maps to 50, the same as the '2' key.
	 */
	private int mapKeyCode(int code) {
		// Negative codes are made positive first, so -6 from the left soft key becomes 6 and then
		// -6 again in the second pass.
		lastKeyAction = Math.abs(code);
		int rawCode = lastKeyAction;
		try {
			switch (getGameAction(code)) {
			case 1:
				lastKeyAction = -1;
				break;
			case 2:
				lastKeyAction = -3;
				break;
			case 5:
				lastKeyAction = -4;
				break;
			case 6:
				lastKeyAction = -2;
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
		switch (lastKeyAction) {
		case 5:
		case 20:
			lastKeyAction = -5;
			break;
		case 6:
		case 21:
			lastKeyAction = -6;
			break;
		case 7:
		case 22:
			lastKeyAction = -7;
			break;
		default:
			break;
		}
		// This pass checks the raw code and runs last, so a digit key always ends as its digit
		// code even if its game action was mapped above. keyPressed treats both forms as the same
		// slot.
		switch (rawCode) {
		case 35:
		case 106:
			lastKeyAction = 35;
			break;
		case 42:
		case 117:
			lastKeyAction = 42;
			break;
		case 48:
		case 109:
			lastKeyAction = 48;
			break;
		case 49:
		case 114:
			lastKeyAction = 49;
			break;
		case 50:
		case 116:
			lastKeyAction = 50;
			break;
		case 51:
		case 121:
			lastKeyAction = 51;
			break;
		case 52:
		case 102:
			lastKeyAction = 52;
			break;
		case 53:
		case 103:
			lastKeyAction = 53;
			break;
		case 54:
		case 104:
			lastKeyAction = 54;
			break;
		case 55:
		case 118:
			lastKeyAction = 55;
			break;
		case 56:
		case 98:
			lastKeyAction = 56;
			break;
		case 57:
		case 110:
			lastKeyAction = 57;
			break;
		default:
			break;
		}
		return lastKeyAction;
	}

	private static void clearKeys() {
		for (int i = 0; i < 19; i++) {
			keyStates[i] = 0;
		}
	}

	/**
	 * Also steers the bird. During play, pressing fire or 5 clears holdingJump so the bird climbs.
	 * During a boost it instead switches to fastFall with one extra climbing tick.
	 */
	public final void keyPressed(int code) {
		if (screen == 41) {
			anyKeyPressed = true;
		}
		int slot = -1;
		lastKeyMapped = mapKeyCode(code);
		// Slot layout: soft keys 15 and 16, fire 4, right 3, left 2, down 1, up 0, and the number
		// keys 0, 3, 9, 1 and 7 in slots 5 to 9, with '#' and '*' in 17 and 18.
		switch (lastKeyMapped) {
		case -7:
			slot = 16;
			break;
		case -6:
			slot = 15;
			break;
		case -5:
		case 53:
			if (!countdownActive && !dead && !levelClear) {
				if (boostActive) {
					fastFall = true;
					boostDuration = boostBaseTicks + 1;
					boostTick = 0;
				}
				holdingJump = false;
			}
			slot = 4;
			break;
		case -4:
		case 54:
			slot = 3;
			break;
		case -3:
		case 52:
			slot = 2;
			break;
		case -2:
		case 56:
			slot = 1;
			break;
		case -1:
		case 50:
			slot = 0;
			break;
		case 35:
			slot = 17;
			break;
		case 42:
			slot = 18;
			break;
		case 48:
			slot = 5;
			break;
		case 49:
			slot = 8;
			break;
		case 51:
			slot = 6;
			break;
		case 55:
			slot = 9;
			break;
		case 57:
			slot = 7;
			break;
		default:
			break;
		}
		if (slot != -1) {
			keyStates[slot] = 1;
		}
	}

	/**
	 * Releasing fire during play makes the bird fall again and starts a boost, which drawGame runs
	 * down. clearKeys then wipes every slot, so a second key held at the same time is lost as
	 * well.
	 */
	public final void keyReleased(int code) {
		if (screen == 41) {
			anyKeyPressed = false;
		}
		lastKeyMapped = mapKeyCode(code);
		switch (lastKeyMapped) {
		case -5:
		case 53:
			if (!dead && !levelClear) {
				holdingJump = true;
				boostActive = true;
			}
			break;
		default:
			break;
		}
		clearKeys();
	}

	private static void drawImageRotated(Graphics graphics, Image image, int x, int y, int anchor) {
		// Rotates 90 degrees through the DirectGraphics extension. This is how portrait images
		// such as the background are laid into the landscape buffer.
		DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
		directGraphics.drawImage(image, x, y, anchor, 90);
	}

	/**
	 * Turns the landscape buffer back onto the portrait display, always drawn at the origin with a
	 * top-left anchor.
	 */
	private static void drawImageRotated270(Graphics graphics, Image image, int x, int y, int anchor) {
		DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
		directGraphics.drawImage(image, 0, 0, 20, 270);
	}

	/**
	 * Starts a run: the two obstacles begin off screen at 480 and 640, 160 apart, and the stray
	 * bird begins at 370. Normal mode starts at type currentLevel - 1, the first image of the
	 * three loaded for that level, while challenge mode starts at type 0.
	 */
	private void resetGame() {
		newRecord = false;
		recordTick = 0;
		fastFall = false;
		mapScrollY = 0;
		animTimer = 0;
		birdX = birdStartX;
		birdY = birdStartY;
		bgOffsetX = 34;
		bgScrollY = 0;
		cloudScrollY = 8;
		holdingJump = true;
		if (challengeMode) {
			obstacleType[0] = 0;
		} else {
			obstacleType[0] = currentLevel - 1;
		}
		obstacleY[0] = randomRange(spawnMinY, spawnMaxY);
		obstacleX[0] = 320 + obstacleSpacing;
		if (challengeMode) {
			obstacleType[1] = 0;
		} else {
			obstacleType[1] = currentLevel - 1;
		}
		obstacleY[1] = randomRange(spawnMinY, spawnMaxY);
		obstacleX[1] = 320 + (obstacleSpacing << 1);
		strayBirdX = randomRange(spawnMinX, spawnMaxX);
		strayBirdY = 370;
		strayBirdVisible = true;
		followerCount = 0;
		spawnRound = 1;
		nightMode = false;
		passedCount = 0;
		scoreTotal = 0;
		// Only normal mode shows the level card before the countdown.
		if (challengeMode) {
			showIntro = false;
		} else {
			showIntro = true;
		}
		countdownActive = true;
		countdownTick = 0;
		showBonus = false;
		boostActive = false;
		levelClear = false;
		deadTicks = 0;
		dead = false;
		crashed = false;
		dieFrame = 0;
		timerRunning = false;
		startTimeMs = 0L;
		flightTimeMs = 0L;
		pauseTimeMs = 0L;
		pausedTotalMs = 0L;
	}

	// Steps the loading screen between two screens, swapping resources at fixed ticks.
	private void updateLoading() {
		// Every load from gameplay to the main menu saves normalScore first.
		if (toScreen == 7 && fromScreen == 0) {
			saveScore();
		}
		if (fromScreen == 3) {
			if (toScreen == 7) {
				// Each transition follows the same schedule: release at tick 0, load at tick 5,
				// and start the music and switch screens at tick 10. Setting animTick to -1 means
				// the final increment leaves it at 0 for the next goTo.
				switch (animTick) {
				case 0:
					releaseResources(3);
					releaseResources(0);
					closeMusic();
					break;
				case 5:
					loadResources(7);
					break;
				case 10:
					if (musicPlaying) {
						playMenuMusic();
					}
					animTick = -1;
					screen = 7;
					break;
				default:
					break;
				}
			}
		} else if (fromScreen == 7) {
			if (toScreen == 0) {
				switch (animTick) {
				case 0:
					releaseResources(7);
					closeMusic();
					break;
				case 5:
					loadResources(0);
					break;
				case 10:
					if (musicPlaying) {
						playMusic(currentLevel);
					}
					animTick = -1;
					screen = 0;
					break;
				default:
					break;
				}
			}
		} else if (fromScreen == 0) {
			// Gameplay to gameplay is the next-level restart. Everything for the old level is
			// dropped and rebuilt for the new currentLevel at tick 5, and any exception just skips
			// the rest of that step.
			if (toScreen == 0) {
				switch (animTick) {
				case 5:
					try {
						TileMap.dataCache = null;
						TileMap.imageCache = null;
						levelImage = null;
						dayMap = null;
						nightMap = null;
						dayBgImage = null;
						nightBgImage = null;
						obstacleImages = null;
						startSplash();
						if (currentLevel == 4) {
							passImage = Image.createImage("/tg.png");
							levelImage = Image.createImage("/d" + currentLevel + ".png");
						} else {
							levelImage = Image.createImage("/d" + currentLevel + ".png");
						}
						if (obstacleImages == null) {
							obstacleImages = new Image[3];
							for (int i = 0; i < 3; i++) {
								// Loads the three obstacle images for types currentLevel - 1 to
								// currentLevel + 1, the window that drawObstacle indexes in normal
								// mode.
								obstacleImages[i] = Image.createImage("/y" + (i + currentLevel) + ".png");
							}
						}
						loadBackgrounds();
						dayMap = new TileMap();
						nightMap = new TileMap();
						String[] layers = new String[4];
						switch (currentLevel) {
						case 1:
						case 2:
							layers[1] = "lay2";
							layers[2] = "lay3";
							layers[3] = "lay4";
							break;
						case 3:
							layers[1] = "lay2";
							layers[2] = "lay3";
							layers[3] = "lay4";
							break;
						case 4:
							layers[1] = "lay2";
							layers[2] = "lay3";
							layers[3] = "lay4";
							break;
						default:
							break;
						}
						layers[0] = "tu" + currentLevel;
						dayMap.load("/dt_b.map", layers);
						nightMap.load("/dt_h.map", layers);
						if (challengeMode) {
							obstacleType[0] = 0;
						} else {
							obstacleType[0] = currentLevel - 1;
						}
						obstacleY[0] = randomRange(spawnMinY, spawnMaxY);
						obstacleX[0] = 320 + obstacleSpacing;
						if (challengeMode) {
							obstacleType[1] = 0;
						} else {
							obstacleType[1] = currentLevel - 1;
						}
						obstacleY[1] = randomRange(spawnMinY, spawnMaxY);
						obstacleX[1] = 320 + (obstacleSpacing << 1);
						strayBirdX = randomRange(spawnMinX, spawnMaxX);
						strayBirdY = 370;
						resetGame();
						break;
					} catch (Exception e) {
						break;
					}
				case 10:
					if (musicPlaying) {
						playMusic(currentLevel);
					}
					animTick = -1;
					screen = toScreen;
					break;
				default:
					break;
				}
			} else if (toScreen == 7) {
				switch (animTick) {
				case 0:
					releaseResources(0);
					closeMusic();
					break;
				case 5:
					loadResources(7);
					break;
				case 10:
					if (musicPlaying) {
						playMenuMusic();
					}
					animTick = -1;
					screen = 7;
					break;
				default:
					break;
				}
			}
		}
		// Coming from the music prompt, nothing is released here, because paint case 10 already
		// dropped that group before calling goTo.
		if (fromScreen == 10) {
			switch (animTick) {
			case 5:
				loadResources(7);
				break;
			case 10:
				if (musicPlaying) {
					playMenuMusic();
				}
				animTick = -1;
				screen = 7;
				break;
			default:
				break;
			}
		}
		animTick++;
	}

	/**
	 * Switches to loading screen 1, which runs updateLoading every frame. animTick is not reset
	 * here, because the previous transition ended by leaving it at 0.
	 */
	private void goTo(int from, int to) {
		fromScreen = from;
		toScreen = to;
		screen = 1;
	}

	private void drawMenu(Graphics graphics) {
		// The locked-feature notice covers the pause menu for 29 frames and blocks its input, then
		// frees its image.
		if (showWarning) {
			if (warningImage == null) {
				try {
					warningImage = Image.createImage("/weikaiqi.png");
				} catch (Exception e) {
				}
			}
			graphics.setColor(1);
			graphics.fillRect(0, 0, 240, 320);
			graphics.drawImage(warningImage, 120, 160, 3);
			warningTick++;
			if (warningTick > 28) {
				warningImage = null;
				warningTick = 0;
				showWarning = false;
			}
			return;
		}
		graphics.setClip(0, 0, 240, 320);
		graphics.drawImage(backgroundImage, 0, 0, 20);
		// Centres the six icons from the right. For example, with 30-pixel icons the row is (30 +
		// 5) * 5 = 175 wide, so right = 240 - 32 = 208, and the icons are centred at 208, 173 and
		// so on down to 33.
		int right = 240 - (240 - (gameMenuImages[0].getWidth() + 5) * 5) / 2;
		int top = 0;
		for (int i = 0; i < 6; i++) {
			top = (320 - gameMenuImages[i].getHeight()) / 2;
			graphics.drawImage(gameMenuImages[i], right - i * (gameMenuImages[0].getWidth() + 5), top, 17);
		}
		if (drawFlyButton(graphics, right - 10 - menuIndex * (gameMenuImages[0].getWidth() + 5), top - 30 - 10, iconBlink)) {
			iconBlink = -1;
		}
		iconBlink++;
		drawBottomButtons(graphics, true, true);
		// Slot 3 moves to the previous entry and slot 2 to the next, wrapping within 0..5.
		// menuAction is then looked up, so the switch below sees the action and not the position.
		if (keyStates[3] >= 1) {
			menuIndex--;
			clearKeys();
		} else if (keyStates[2] >= 1) {
			menuIndex++;
			clearKeys();
		}
		menuIndex = menuIndex < 0 ? 5 : menuIndex;
		menuIndex = menuIndex > 5 ? 0 : menuIndex;
		menuAction = menuIndexMap[menuIndex];
		if (keyStates[16] >= 1) {
			screen = 0;
			clearKeys();
		}
		if (keyStates[4] >= 1 || keyStates[15] >= 1) {
			clearKeys();
			switch (menuAction) {
			case 0:
				// Resuming adds the paused span to the challenge timer and the invincibility
				// clock, because paint case 0 stamped pauseTimeMs and invinciblePauseTime when the
				// menu opened.
				if (timerRunning) {
					pausedTotalMs += System.currentTimeMillis() - pauseTimeMs;
				}
				if (invincible) {
					invinciblePausedTotal += System.currentTimeMillis() - invinciblePauseTime;
				}
				screen = 0;
				return;
			case 1:
				returnScreen = 3;
				screen = 22;
				return;
			case 2:
				textLines = TextWrapper.wrap(helpContent, 310, textFont, '\n');
				returnScreen = 3;
				screen = 20;
				return;
			case 3:
				screen = 98;
				break;
			case 4:
				// The follower shop is closed until the start unlock is owned, and the notice is
				// shown instead.
				if (!startPurchase.isUnlocked()) {
					showWarning = true;
					warningTick = 0;
					return;
				}
				screen = 80;
				if (followerCount >= 3) {
					textLines = TextWrapper.wrap("\u60a8\u62e5\u6709\u7684\u8ddf\u968f\u5c0f\u9e1f\u5df2\u7ecf\u5230\u8fbe3\u53ea\u4e0a\u9650\u3002", 310, textFont, '\n');
					break;
				}
				if (!challengeMode && followerCount != 0) {
					textLines = TextWrapper.wrap("\u4f60\u5f53\u524d\u62e5\u6709" + followerCount + "\u53ea\u8ddf\u968f\u5c0f\u9e1f\uff0c\u8d2d\u4e70\u540e\u5c0f\u9e1f\u5c06\u4f1a\u589e\u81f33\u53ea\uff0c\u5269\u4f59\u7684"
							+ followerCount + "\u53ea\u5c06\u4f1a\u8f6c\u6362\u6210" + (followerCount * pointsPerBird) + "\u5206\u3002", 310, textFont, '\n');
					break;
				}
				textLines = TextWrapper.wrap("\u4f60\u5f53\u524d\u62e5\u6709" + followerCount + "\u53ea\u8ddf\u968f\u5c0f\u9e1f\uff0c\u8d2d\u4e70\u540e\u5c0f\u9e1f\u5c06\u4f1a\u589e\u81f33\u53ea\u3002", 310, textFont, '\n');
				return;
			case 5:
				uploadRequested = true;
				return;
			default:
				break;
			}
		}
	}

	// Draws the flapping cursor bird; returns true when its animation cycle ends.
	private boolean drawFlyButton(Graphics graphics, int x, int y, int tick) {
		// The clip shows one 30x25 frame of the two-frame strip: the top frame for ticks 0 to 3
		// and the lower frame for ticks 4 to 6. When it returns true, callers set the tick to -1
		// so their increment restarts the cycle at 0, giving 8 frames per flap.
		graphics.setClip(x, y, 30, 25);
		if (tick < 4) {
			graphics.drawImage(flyBirdImage, x, y, 20);
			return false;
		}
		if (tick < 7) {
			graphics.drawImage(flyBirdImage, x, y - 25, 20);
			return false;
		}
		graphics.drawImage(flyBirdImage, x, y - 25, 20);
		return true;
	}

	public final void showCanvas() {
		display = Display.getDisplay(cMIDlet.midlet);
		display.setCurrent(this);
	}

	public static void hideCanvas() {
		display.setCurrent(null);
	}

	/**
	 * The letter strip holds 16x16 glyphs stacked vertically, so letter n is shown by drawing the
	 * strip n*16 pixels higher inside a 16x16 clip.
	 */
	private static void drawLetter(Graphics graphics, int letter, int x, int y) {
		graphics.setClip(x, y, 16, 16);
		graphics.drawImage(letterImage, x, y - (letter << 4), 20);
	}

	/**
	 * The five entries are columns running leftward from the top image, 31 pixels apart. Each
	 * column has three letters at y 50, 66 and 82 and the time below them at y 178.
	 */
	private void drawRanking(Graphics graphics) {
		graphics.drawImage(backgroundImage, 0, 0, 20);
		int topX = 240 - topImage.getWidth() - 5;
		int topY = 320 - topImage.getHeight() >> 1;
		graphics.drawImage(topImage, topX, topY, 20);
		int columnX = topX - 31;
		cursorBlink++;
		for (int row = 0; row < 5; row++) {
			if (selectedRow == row && editMode) {
				for (int col = 0; col < 3; col++) {
					// The selected letter is hidden while cursorBlink is 3 to 6 and visible while
					// it is 0 to 2. It wraps to -1 at 6, so the blink repeats every seven frames.
					if (selectedCol == col && cursorBlink >= 3) {
						if (cursorBlink >= 6) {
							cursorBlink = -1;
						}
					} else {
						drawLetter(graphics, rankData[row][col], columnX - row * 31, 50 + (col << 4));
					}
				}
			} else {
				for (int col = 0; col < 3; col++) {
					drawLetter(graphics, rankData[row][col], columnX - row * 31, 50 + (col << 4));
				}
			}
			drawTimer(bestTimes[row], columnX - row * 31, 178, graphics);
		}
		if (editMode) {
			drawBottomButtons(graphics, true, false);
			// Confirming the initials saves them with the restored level, returns to screen 0 and
			// reloads the gameplay digit images that the ranking screen had replaced with the menu
			// set.
			if (keyStates[15] == 1) {
				currentLevel = savedLevel;
				saveRecords();
				newRecord = false;
				screen = 0;
				try {
					digitFont = Image.createImage("/sz.png");
					minuteSeparator = Image.createImage("/fen1.png");
					secondSeparator = Image.createImage("/dian1.png");
				} catch (Exception e) {
				}
				clearKeys();
			}
		} else {
			drawBottomButtons(graphics, false, true);
			if (keyStates[16] == 1) {
				screen = 7;
				clearKeys();
			}
		}
		if (editMode) {
			// Slots 0 and 1 move between the three letters, and slots 2 and 3 step the selected
			// letter through 0..25. Both wrap at the ends.
			if (keyStates[0] == 1) {
				if (selectedCol == 0) {
					selectedCol = 2;
				} else {
					selectedCol--;
				}
			} else if (keyStates[1] == 1) {
				if (selectedCol == 2) {
					selectedCol = 0;
				} else {
					selectedCol++;
				}
			} else if (keyStates[2] == 1) {
				if (rankData[selectedRow][selectedCol] == 25) {
					rankData[selectedRow][selectedCol] = 0;
				} else {
					rankData[selectedRow][selectedCol]++;
				}
			} else if (keyStates[3] == 1) {
				if (rankData[selectedRow][selectedCol] == 0) {
					rankData[selectedRow][selectedCol] = 25;
				} else {
					rankData[selectedRow][selectedCol]--;
				}
			}
			clearKeys();
		}
	}

	/**
	 * Shows the challenge title card on screen 50, whose confirm key starts the game through the
	 * loading screen.
	 */
	private void startChallenge() {
		challengeMode = true;
		try {
			titleImage = Image.createImage("/tzm.png");
		} catch (Exception e) {
		}
		screen = 50;
	}

	private void drawModeSelect(Graphics graphics) {
		// Asks whether to discard saved progress. Confirming resets the level and score and starts
		// normal mode from level 1. Declining continues from the saved level through the loading
		// screen.
		if (confirmOverwrite) {
			if (screenBuffer == null) {
				screenBuffer = Image.createImage(320, 240);
				bufferGraphics = screenBuffer.getGraphics();
			}
			bufferGraphics.setFont(textFont);
			bufferGraphics.setColor(1);
			bufferGraphics.fillRect(0, 0, 320, 240);
			bufferGraphics.setClip(0, 0, 320, 240);
			bufferGraphics.setColor(-1);
			bufferGraphics.drawString("\u662f\u5426\u8986\u76d6\u5b58\u6863\u5e76\u91cd\u65b0\u5f00\u59cb\u6e38\u620f\uff1f", 160, 120, 17);
			bufferGraphics.drawString("\u5426", 320, 0, 24);
			bufferGraphics.drawString("\u662f", 320, 240, 40);
			graphics.setClip(0, 0, 240, 320);
			drawImageRotated270(graphics, screenBuffer, 0, 0, 20);
			if (keyStates[15] == 1) {
				currentLevel = 1;
				confirmOverwrite = false;
				resetScore();
				normalScore = 0;
				saveRecords();
				challengeMode = false;
				try {
					titleImage = Image.createImage("/ptm.png");
				} catch (Exception e) {
				}
				screen = 50;
			} else if (keyStates[16] == 1) {
				confirmOverwrite = false;
				challengeMode = false;
				goTo(7, 0);
			}
			clearKeys();
			return;
		}
		graphics.drawImage(backgroundImage, 0, 0, 20);
		graphics.setClip(0, 0, 240, 320);
		graphics.drawImage(backgroundImage, 0, 0, 20);
		// Centres the two mode images, which are spaced 30 pixels apart, and the cursor bird
		// follows modeCursor from right to left.
		int right = 240 - (240 - (normalModeImage.getWidth() + 30)) / 2;
		int top = 0;
		for (int i = 0; i < 2; i++) {
			top = (320 - normalModeImage.getHeight()) / 2;
			if (i == 0) {
				graphics.drawImage(normalModeImage, right - 0 * (normalModeImage.getWidth() + 30), top, 17);
			} else {
				graphics.drawImage(challengeModeImage, right - 1 * (challengeModeImage.getWidth() + 30), top, 17);
			}
		}
		if (drawFlyButton(graphics, right - 10 - modeCursor * (normalModeImage.getWidth() + 30), top - 30, iconBlink)) {
			iconBlink = -1;
		}
		iconBlink++;
		drawBottomButtons(graphics, true, true);
		// The locked-challenge notice stays for 29 frames. The method returns before reading keys,
		// so input is ignored until it ends.
		if (showFlash) {
			try {
				if (flashImage == null) {
					flashImage = Image.createImage("/xj.png");
				}
			} catch (Exception e) {
			}
			graphics.setColor(1);
			graphics.fillRect(0, 0, 240, 320);
			graphics.drawImage(flashImage, 120, (320 - flashImage.getHeight()) / 2, 17);
			flashTick++;
			if (flashTick > 28) {
				flashTick = 0;
				showFlash = false;
				clearKeys();
			}
			return;
		}
		if (keyStates[16] == 1) {
			screen = 7;
		} else if (keyStates[15] != 1 && keyStates[4] != 1) {
			if (keyStates[2] == 1 || keyStates[3] == 1) {
				modeCursor = modeCursor == 0 ? 1 : 0;
			}
		} else if (modeCursor == 1) {
			// Challenge mode opens only when challengePurchase is unlocked or the config flag is
			// set. Otherwise the notice is shown.
			if (!challengePurchase.isUnlocked() && !challengeUnlocked) {
				showFlash = true;
			} else {
				startChallenge();
			}
		} else {
			// The records are reloaded so currentLevel reflects the saved progress. Level 1 starts
			// right away, and any later level asks before overwriting.
			loadRecords();
			if (currentLevel == 1) {
				challengeMode = false;
				try {
					titleImage = Image.createImage("/ptm.png");
				} catch (Exception e) {
				}
				screen = 50;
			} else {
				confirmOverwrite = true;
			}
		}
		clearKeys();
	}

	/**
	 * Called when the canvas leaves the screen. Unless suppressHide is set during SMS or
	 * MBoxClient calls, it moves to pause screen 40, remembers the screen to return to and, during
	 * play, stamps the pause time for both gameplay clocks.
	 */
	protected final void hideNotify() {
		if (suppressHide) {
			return;
		}
		if (screen != 40) {
			// Level music is stopped and menu music is closed. Both are rebuilt with playMusic
			// when screen 40 resumes.
			if (musicPlaying) {
				if (!levelMusic) {
					closeMusic();
				} else {
					stopMusic();
				}
			}
			savedScreen = screen;
			screen = 40;
			if (savedScreen == 0) {
				if (timerRunning) {
					pauseTimeMs = System.currentTimeMillis();
				}
				if (invincible) {
					invinciblePauseTime = System.currentTimeMillis();
				}
			}
		}
	}

	private void drawHelpText(Graphics graphics, int width, int height, String[] lines) {
		// Keeps a 30-pixel band at the top for the heading, and lines follow the plain font height
		// without the extra spacing of the panel helpers.
		graphics.setClip(0, 30, 320, 210);
		for (int i = 0; i < lines.length; i++) {
			drawOutlinedText(graphics, lines[i], 160, 30 + scrollOffset + i * textFont.getHeight(), -1, 1, 17);
		}
		graphics.setClip(0, 0, 320, 240);
	}

	/**
	 * Always starts a 10-tick shake with range 5 from the current offsets. paint then redraws the
	 * offsets for 11 frames in all before settling back on the base.
	 */
	private void startShake(int ticks, int range) {
		shakeBaseX = shakeOffsetX;
		shakeBaseY = shakeOffsetY;
		shakeTicks = 10;
		shakeRange = 5;
		shakeActive = true;
	}

	/**
	 * Restarts the run in place after a purchased or free revive. The pause since the crash is
	 * added to the timer, the bird returns to its start position, and a full 3000 ms invincibility
	 * begins, because shortCountdown is cleared.
	 */
	private void revive() {
		if (timerRunning) {
			pausedTotalMs += System.currentTimeMillis() - pauseTimeMs;
		}
		screen = 0;
		resultShown = false;
		dead = false;
		crashed = false;
		birdX = birdStartX;
		boostActive = false;
		holdingJump = true;
		hitProtected = false;
		invincible = true;
		shortCountdown = false;
		invincibleStart = System.currentTimeMillis();
		invinciblePausedTotal = 0L;
	}

	public final void paint(Graphics graphics) {
		// Random.nextInt() % shakeRange lies between -4 and 4 for range 5, so each frame jitters
		// the scene by up to 4 pixels on each axis.
		if (shaking) {
			if (shakeActive) {
				shakeOffsetX = shakeBaseX;
				shakeOffsetY = shakeBaseY;
				shakeOffsetX += random.nextInt() % shakeRange;
				shakeOffsetY += random.nextInt() % shakeRange;
				shakeTicks--;
			}
			if (shakeTicks < 0) {
				shakeTicks = 0;
				shakeActive = false;
				shakeOffsetX = shakeBaseX;
				shakeOffsetY = shakeBaseY;
				shaking = false;
			}
		}
		graphics.setFont(textFont);
		switch (screen) {
		case 0:
			graphics.setColor(1);
			graphics.fillRect(0, 0, 240, 320);
			drawGame(graphics);
			// The left soft key opens the pause menu, stamping the pause moments first so resuming
			// can exclude the time spent there.
			if (keyStates[15] == 1) {
				if (timerRunning) {
					pauseTimeMs = System.currentTimeMillis();
				}
				if (invincible) {
					invinciblePauseTime = System.currentTimeMillis();
				}
				loadResources(3);
				screen = 3;
				clearKeys();
				return;
			}
			// The right soft key is swallowed during play so it cannot reach later checks. Once
			// the run is over or cleared, it falls through to drawGame's result handling.
			if (keyStates[16] == 1 && !levelClear && !dead) {
				clearKeys();
				return;
			}
			break;
		case 1: {
			try {
				if (birdImage == null) {
					birdImage = Image.createImage("/feiNiao.png");
				}
				if (loadBar == null) {
					loadBar = Image.createImage("/load1.png");
				}
				if (loadFrame == null) {
					loadFrame = Image.createImage("/load2.png");
				}
			} catch (IOException e) {
			}
			graphics.setClip(0, 0, 240, 320);
			graphics.setColor(1);
			graphics.fillRect(0, 0, 240, 320);
			graphics.setClip(0, 0, 240, 320);
			graphics.drawImage(loadFrame, 115, 78, 20);
			// The loading frame fills by 19 pixels and the bird moves 17 pixels per tick of
			// animTick, so both reach the end as updateLoading switches screens at tick 10.
			graphics.setClip(115, 78 + animTick * 19, 10, 320);
			graphics.drawImage(loadBar, 115, 78, 20);
			graphics.setClip(0, 0, 240, 320);
			graphics.setClip(145, 53 + animTick * 17, 30, 25);
			if (flapFrame < 2) {
				graphics.drawImage(birdImage, 145, 53 + animTick * 17, 20);
			} else if (flapFrame < 3) {
				graphics.drawImage(birdImage, 145, 53 + animTick * 17 - 25, 20);
			} else {
				flapFrame = 0;
				graphics.drawImage(birdImage, 145, 53 + animTick * 17 - 25, 20);
			}
			flapFrame++;
			updateLoading();
			return;
		}
		case 2:
			graphics.setClip(0, 0, 240, 320);
			graphics.setColor(255, 144, 0);
			graphics.fillRect(0, 0, 240, 320);
			// gameMode 1 shows one logo for 25 frames. gameMode 2 shows the first logo for 25
			// frames and the second for the next 25, and both then free the logos and open the
			// orientation prompt.
			switch (gameMode) {
			case 1:
				graphics.drawImage(logoImages[0], 120, 160, 3);
				break;
			case 2:
				if (logoTick < 25) {
					graphics.drawImage(logoImages[0], 120, 160, 3);
					break;
				}
				graphics.setColor(1);
				graphics.fillRect(0, 0, 240, 320);
				graphics.drawImage(logoImages[1], 120, 160, 3);
				break;
			default:
				break;
			}
			logoTick++;
			switch (gameMode) {
			case 1:
				if (logoTick == 25) {
					clearKeys();
					screen = 41;
					logoImages = null;
					return;
				}
				break;
			case 2:
				if (logoTick == 50) {
					clearKeys();
					screen = 41;
					logoImages = null;
				}
				break;
			default:
				break;
			}
			return;
		case 3:
			drawMenu(graphics);
			return;
		case 7: {
			// The empty-save notice that the continue entry raises when the saved level is still
			// 1. It reuses confirmOverwrite and only waits for confirm.
			if (confirmOverwrite) {
				if (screenBuffer == null) {
					screenBuffer = Image.createImage(320, 240);
					bufferGraphics = screenBuffer.getGraphics();
				}
				bufferGraphics.setFont(textFont);
				bufferGraphics.setColor(1);
				bufferGraphics.fillRect(0, 0, 320, 240);
				bufferGraphics.setClip(0, 0, 320, 240);
				bufferGraphics.setColor(-1);
				bufferGraphics.drawString("\u5b58\u6863\u4e3a\u7a7a", 160, 120, 17);
				bufferGraphics.drawString("\u786e\u5b9a", 320, 240, 40);
				graphics.setClip(0, 0, 240, 320);
				drawImageRotated270(graphics, screenBuffer, 0, 0, 20);
				if (keyStates[15] == 1) {
					confirmOverwrite = false;
				}
				clearKeys();
				break;
			}
			graphics.setClip(0, 0, 240, 320);
			graphics.drawImage(titleBanner, 0, 0, 20);
			// Only the selected entry is drawn. The bird arrows above and below appear only when
			// there is an entry in that direction.
			int itemTop = (320 - menuImages[menuCursor].getHeight()) / 2;
			graphics.drawImage(menuImages[menuCursor], 4, itemTop, 20);
			if (menuCursor > 0) {
				graphics.setClip(9, 70, 30, 25);
				boolean cycleDone;
				if (iconBlink < 4) {
					graphics.drawImage(flyBirdImage2, 9, 70, 20);
					cycleDone = false;
				} else if (iconBlink < 7) {
					graphics.drawImage(flyBirdImage2, 9, 45, 20);
					cycleDone = false;
				} else {
					graphics.drawImage(flyBirdImage2, 9, 45, 20);
					cycleDone = true;
				}
				if (cycleDone) {
					iconBlink = -1;
				}
				iconBlink++;
			}
			if (menuCursor < menuCount - 1) {
				if (drawFlyButton(graphics, 9, 225, iconBlink2)) {
					iconBlink2 = -1;
				}
				iconBlink2++;
			}
			suppressHide = false;
			// A record that says the standard unlock was withdrawn overrides the config's
			// standardMode flag.
			if (!standardUnlocked && standardMode) {
				standardMode = standardUnlocked;
			}
			// Slots 0 and 1 move the cursor and stop at both ends. The wrap checks that follow
			// only apply if menuCursor is already out of range.
			if (keyStates[0] >= 1) {
				if (menuCursor > 0) {
					menuCursor--;
				}
				clearKeys();
			} else if (keyStates[1] >= 1) {
				if (menuCursor < menuCount - 1) {
					menuCursor++;
				}
				clearKeys();
			}
			menuCursor = menuCursor < 0 ? menuCount - 1 : menuCursor;
			menuCursor = menuCursor > menuCount - 1 ? 0 : menuCursor;
			menuSelectedAction = menuActions[menuCursor];
			if (keyStates[4] >= 1 || keyStates[15] >= 1) {
				clearKeys();
				switch (menuSelectedAction) {
				case 0:
					// Without the start unlock or standard mode, starting a game opens the paid
					// unlock dialog 65. Otherwise mode select 30 opens.
					if (!startPurchase.isUnlocked() && (!standardMode || !standardUnlocked)) {
						pendingPurchase = 65;
						textLines = TextWrapper.wrap(normalPurchaseText, 310, textFont, '\n');
						screen = 65;
						break;
					}
					screen = 30;
					break;
				case 1:
					if (!startPurchase.isUnlocked() && !challengeUnlocked && (!standardMode || !standardUnlocked)) {
						pendingPurchase = 65;
						textLines = TextWrapper.wrap(normalPurchaseText, 310, textFont, '\n');
						screen = 65;
						break;
					}
					loadRecords();
					// Saved level 1 means there is nothing to continue, so the empty-save notice
					// is shown. Otherwise normal play resumes from the saved level.
					if (currentLevel == 1) {
						confirmOverwrite = true;
						break;
					}
					challengeMode = false;
					goTo(7, 0);
					break;
				case 2:
					try {
						cMIDlet.midlet.platformRequest(gameCenterUrl);
						break;
					} catch (Exception e) {
						break;
					}
				case 3:
					returnScreen = 7;
					screen = 22;
					break;
				case 4:
					textLines = TextWrapper.wrap(helpContent, 310, textFont, '\n');
					returnScreen = 7;
					screen = 20;
					break;
				case 5:
					textLines = TextWrapper.wrap(aboutText, 310, textFont, '\n');
					screen = 21;
					break;
				case 6:
					screen = 99;
					break;
				case 7:
					editMode = false;
					screen = 23;
					break;
				case 8:
					uploadRequested = true;
					break;
				case 9:
					rankTab = 2;
					rankRequest = true;
					rankRequestType = 2005;
					break;
				default:
					break;
				}
				clearKeys();
			}
			return;
		}
		case 10:
			graphics.drawImage(backgroundImage, 0, 0, 20);
			graphics.drawImage(musicIcon, (240 - musicIcon.getWidth()) / 2, (320 - musicIcon.getHeight()) / 2, 20);
			graphics.drawImage(yesIcon, 0, 320, 36);
			graphics.drawImage(noIcon, 240, 320, 40);
			// Both answers set musicPlaying and go to the main menu. The prompt's images are
			// dropped at once because the loading screen never releases them.
			if (keyStates[15] == 1) {
				musicPlaying = true;
				goTo(10, 7);
				releaseResources(10);
			} else if (keyStates[16] == 1) {
				musicPlaying = false;
				goTo(10, 7);
				releaseResources(10);
			}
			clearKeys();
			return;
		case 20:
			if (screenBuffer == null) {
				screenBuffer = Image.createImage(320, 240);
				bufferGraphics = screenBuffer.getGraphics();
			}
			bufferGraphics.setFont(textFont);
			bufferGraphics.setClip(0, 0, 320, 240);
			drawImageRotated(bufferGraphics, backgroundImage, 0, 0, 20);
			bufferGraphics.setColor(-1);
			drawHelpText(bufferGraphics, 320, 210, textLines);
			drawOutlinedText(bufferGraphics, "\u6e38\u620f\u5e2e\u52a9 ", 160, 5, -1, 1, 17);
			graphics.setClip(0, 0, 240, 320);
			drawImageRotated270(graphics, screenBuffer, 0, 0, 20);
			drawBottomButtons(graphics, false, true);
			if (keyStates[16] == 1) {
				screen = returnScreen;
				clearKeys();
			}
			scrollText();
			return;
		case 21:
			if (screenBuffer == null) {
				screenBuffer = Image.createImage(320, 240);
				bufferGraphics = screenBuffer.getGraphics();
			}
			bufferGraphics.setFont(textFont);
			bufferGraphics.setClip(0, 0, 320, 240);
			drawImageRotated(bufferGraphics, backgroundImage, 0, 0, 20);
			bufferGraphics.setColor(1);
			drawHelpText(bufferGraphics, 320, 210, textLines);
			graphics.setClip(0, 0, 240, 320);
			drawImageRotated270(graphics, screenBuffer, 0, 0, 20);
			drawBottomButtons(graphics, false, true);
			if (keyStates[16] == 1) {
				screen = 7;
				clearKeys();
			}
			scrollText();
			return;
		case 22:
			graphics.drawImage(backgroundImage, 0, 0, 20);
			if (musicPlaying) {
				graphics.drawImage(openIcon, 120, 160, 17);
			} else {
				graphics.drawImage(closeIcon, 120, 160, 17);
			}
			drawBottomButtons(graphics, true, true);
			if (keyStates[16] == 1) {
				screen = returnScreen;
			} else {
				if (keyStates[15] != 1) {
					return;
				}
				// When toggled from the main menu, the menu track plays. When toggled from the
				// pause menu, the current level's track plays.
				musicPlaying = !musicPlaying;
				if (returnScreen == 7) {
					if (musicPlaying) {
						playMenuMusic();
					} else {
						stopMusic();
					}
				} else if (musicPlaying) {
					playMusic(currentLevel);
				} else {
					stopMusic();
				}
			}
			clearKeys();
			return;
		case 23:
			drawRanking(graphics);
			break;
		case 30:
			drawModeSelect(graphics);
			return;
		case 40: {
			// The pause image is recreated every frame and is not kept in a field.
			Image pauseImage = null;
			try {
				pauseImage = Image.createImage("/zt.png");
			} catch (Exception e) {
			}
			graphics.setColor(1);
			graphics.fillRect(0, 0, 240, 320);
			graphics.drawImage(pauseImage, 120, (320 - pauseImage.getHeight()) / 2, 17);
			drawBottomButtons(graphics, false, true);
			// Resuming restarts the music that was playing and, when returning to gameplay, adds
			// the pause span to both running clocks.
			if (keyStates[16] == 1) {
				screen = savedScreen;
				if (musicPlaying) {
					if (!levelMusic) {
						playMenuMusic();
					} else {
						playMusic(currentLevel);
					}
				}
				if (savedScreen == 0) {
					if (timerRunning) {
						pausedTotalMs += System.currentTimeMillis() - pauseTimeMs;
					}
					if (invincible) {
						invinciblePausedTotal += System.currentTimeMillis() - invinciblePauseTime;
					}
				}
			}
			clearKeys();
			return;
		}
		case 41: {
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, 320);
			graphics.setColor(-1);
			textLines = TextWrapper.wrap("\u672c\u6e38\u620f\u9700\u8981\u6a2a\u5c4f\u64cd\u4f5c\uff0c\u8bf7\u5c06\u624b\u673a\u9006\u65f6\u9488\u65cb\u8f6c\u3002\n\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 220, textFont, '\n');
			graphics.setClip(0, 0, 240, 320 - textFont.getHeight() - 5);
			for (int i = 0; i < textLines.length; i++) {
				graphics.drawString(textLines[i], 120, 120 + scrollOffset + i * textFont.getHeight(), 17);
			}
			graphics.setClip(0, 0, 240, 320);
			// anyKeyPressed is set only by keyPressed while this screen is shown, so a key held
			// from an earlier screen does not skip it.
			if (anyKeyPressed) {
				loadResources(10);
				screen = 10;
				clearKeys();
			}
			return;
		}
		case 50:
			graphics.drawImage(titleImage, 0, 0, 20);
			drawBottomButtons(graphics, true, true);
			// Confirm begins the game through the loading screen, and back returns to mode select.
			// Either way the title image is released.
			if (keyStates[15] != 1 && keyStates[4] != 1) {
				if (keyStates[16] == 1) {
					screen = 30;
					titleImage = null;
				}
			} else {
				titleImage = null;
				goTo(7, 0);
			}
			clearKeys();
			return;
		// Only drawing happens here. The keys for this prompt are read in run, which also starts
		// the upload.
		case 59:
			if (screenBuffer == null) {
				screenBuffer = Image.createImage(320, 240);
				bufferGraphics = screenBuffer.getGraphics();
			}
			bufferGraphics.setFont(textFont);
			bufferGraphics.setClip(0, 0, 320, 240);
			drawImageRotated(bufferGraphics, backgroundImage, 0, 0, 20);
			bufferGraphics.setColor(-1);
			drawHelpText(bufferGraphics, 320, 210, textLines);
			drawOutlinedText(bufferGraphics, "\u53d6\u6d88", 320, 0, -1, 1, 24);
			drawOutlinedText(bufferGraphics, "\u514d\u8d39\u4e0a\u4f20", 320, 240, -1, 1, 40);
			graphics.setClip(0, 0, 240, 320);
			drawImageRotated270(graphics, screenBuffer, 0, 0, 20);
			return;
		// The purchase dialogs 65, 71, 72 and 73 draw the same way. Their keys and sending are
		// handled in run.
		case 65:
			if (screenBuffer == null) {
				screenBuffer = Image.createImage(320, 240);
				bufferGraphics = screenBuffer.getGraphics();
			}
			bufferGraphics.setFont(textFont);
			bufferGraphics.setClip(0, 0, 320, 240);
			drawImageRotated(bufferGraphics, smsIcon, 0, 0, 20);
			drawTextPanel(bufferGraphics, 0, textMarginY, 320, 240 - (textMarginY << 1), textLines);
			drawImageRotated270(graphics, screenBuffer, 0, 0, 20);
			drawBottomButtons(graphics, true, true);
			return;
		case 66:
			suppressHide = false;
			newRecord = false;
			if (screenBuffer == null) {
				screenBuffer = Image.createImage(320, 240);
				bufferGraphics = screenBuffer.getGraphics();
			}
			bufferGraphics.setFont(textFont);
			bufferGraphics.setClip(0, 0, 320, 240);
			drawImageRotated(bufferGraphics, smsIcon, 0, 0, 20);
			Panel.draw(bufferGraphics, overlayColor, 0, textMarginY, 320, 240 - (textMarginY << 1));
			bufferGraphics.setColor(-1);
			bufferGraphics.drawString("\u8d2d\u4e70\u6210\u529f", 160, 95, 17);
			// pendingPurchase picks the success text, and the same code picks the follow-up when
			// the player confirms.
			if (pendingPurchase == 65) {
				bufferGraphics.drawString("\u60a8\u5df2\u6210\u529f\u5f00\u542f\u666e\u901a\u6a21\u5f0f", 160, 120, 17);
			} else if (pendingPurchase == 71) {
				bufferGraphics.drawString("\u60a8\u5df2\u6210\u529f\u5f00\u542f\u6311\u6218\u6a21\u5f0f", 160, 120, 17);
			} else if (pendingPurchase == 73) {
				bufferGraphics.drawString("\u60a8\u5df2\u6210\u529f\u8d2d\u4e70\u539f\u5730\u590d\u6d3b", 160, 120, 17);
			} else {
				bufferGraphics.drawString("\u60a8\u5df2\u6210\u529f\u8d2d\u4e703\u53ea\u5c0f\u9e1f\u8ddf\u968f", 160, 120, 17);
			}
			drawImageRotated270(graphics, screenBuffer, 0, 0, 20);
			drawBottomButtons(graphics, true, false);
			if (keyStates[15] == 1) {
				clearKeys();
				if (pendingPurchase == 65) {
					// With standardMode, the unlock interrupted a level at its goal, so play
					// returns with levelClear set to show the clear screen. Otherwise mode select
					// follows.
					if (standardMode) {
						screen = 0;
						levelClear = true;
						break;
					}
					screen = 30;
					break;
				}
				if (pendingPurchase == 71) {
					startChallenge();
					break;
				}
				if (pendingPurchase == 73) {
					revive();
					clearKeys();
					break;
				}
				// After a follower purchase, the time spent in the dialogs is added to both clocks
				// before play resumes.
				if (invincible) {
					invinciblePausedTotal += System.currentTimeMillis() - invinciblePauseTime;
				}
				if (timerRunning) {
					pausedTotalMs += System.currentTimeMillis() - pauseTimeMs;
				}
				screen = 0;
				// Fresh followers come with a short invincibility once play is running.
				if (!countdownActive && !showIntro) {
					invincible = true;
					shortCountdown = true;
					invincibleStart = System.currentTimeMillis();
					invinciblePausedTotal = 0L;
				}
			}
			return;
		case 67:
			suppressHide = false;
			if (screenBuffer == null) {
				screenBuffer = Image.createImage(320, 240);
				bufferGraphics = screenBuffer.getGraphics();
			}
			bufferGraphics.setFont(textFont);
			bufferGraphics.setClip(0, 0, 320, 240);
			drawImageRotated(bufferGraphics, smsIcon, 0, 0, 20);
			Panel.draw(bufferGraphics, overlayColor, 0, textMarginY, 320, 240 - (textMarginY << 1));
			bufferGraphics.setColor(-1);
			bufferGraphics.drawString("\u53d1\u9001\u5931\u8d25", 160, 90, 17);
			bufferGraphics.drawString("\u662f\u5426\u91cd\u8bd5?", 160, 120, 17);
			drawImageRotated270(graphics, screenBuffer, 0, 0, 20);
			try {
				if (yesIcon == null) {
					yesIcon = Image.createImage("/yes.png");
				}
				if (noIcon == null) {
					noIcon = Image.createImage("/no.png");
				}
			} catch (Exception e) {
			}
			graphics.drawImage(yesIcon, 0, 320, 36);
			graphics.drawImage(noIcon, 240, 320, 40);
			if (keyStates[15] == 1) {
				clearKeys();
				yesIcon = null;
				noIcon = null;
				// Retrying returns to the dialog that failed. Its prompt text was already restored
				// when the failure was handled.
				screen = pendingPurchase;
				break;
			}
			if (keyStates[16] == 1) {
				clearKeys();
				onPurchaseCancelled();
				yesIcon = null;
				noIcon = null;
			}
			return;
		case 70:
			return;
		case 71:
			if (screenBuffer == null) {
				screenBuffer = Image.createImage(320, 240);
				bufferGraphics = screenBuffer.getGraphics();
			}
			bufferGraphics.setFont(textFont);
			bufferGraphics.setClip(0, 0, 320, 240);
			drawImageRotated(bufferGraphics, smsIcon, 0, 0, 20);
			drawTextPanel(bufferGraphics, 0, textMarginY, 320, 240 - (textMarginY << 1), textLines);
			drawImageRotated270(graphics, screenBuffer, 0, 0, 20);
			drawBottomButtons(graphics, true, true);
			return;
		case 72:
			if (screenBuffer == null) {
				screenBuffer = Image.createImage(320, 240);
				bufferGraphics = screenBuffer.getGraphics();
			}
			bufferGraphics.setFont(textFont);
			bufferGraphics.setClip(0, 0, 320, 240);
			drawImageRotated(bufferGraphics, smsIcon, 0, 0, 20);
			drawTextPanel(bufferGraphics, 0, textMarginY, 320, 240 - (textMarginY << 1), textLines);
			drawImageRotated270(graphics, screenBuffer, 0, 0, 20);
			drawBottomButtons(graphics, true, true);
			return;
		case 73:
			if (screenBuffer == null) {
				screenBuffer = Image.createImage(320, 240);
				bufferGraphics = screenBuffer.getGraphics();
			}
			bufferGraphics.setFont(textFont);
			bufferGraphics.setClip(0, 0, 320, 240);
			drawImageRotated(bufferGraphics, smsIcon, 0, 0, 20);
			// Without the start unlock, the paid text is replaced by the free revive prompt,
			// matching run's free revive branch.
			if (!startPurchase.isUnlocked()) {
				textLines = TextWrapper.wrap("\u662f\u5426\u514d\u8d39\u590d\u6d3b\uff1f", 310, textFont, '\n');
			}
			drawTextPanel(bufferGraphics, 0, textMarginY, 320, 240 - (textMarginY << 1), textLines);
			drawImageRotated270(graphics, screenBuffer, 0, 0, 20);
			drawBottomButtons(graphics, true, true);
			return;
		case 80: {
			if (screenBuffer == null) {
				screenBuffer = Image.createImage(320, 240);
				bufferGraphics = screenBuffer.getGraphics();
			}
			bufferGraphics.setFont(textFont);
			bufferGraphics.setClip(0, 0, 320, 240);
			bufferGraphics.setColor(1);
			bufferGraphics.fillRect(0, 0, 320, 240);
			drawImageRotated(bufferGraphics, smsIcon, 0, 0, 20);
			drawImageRotated(bufferGraphics, gameMenuIcon, 160, 20, 17);
			int textTop = gameMenuIcon.getWidth() + 20 + 20;
			drawTextList(bufferGraphics, 0, textTop, 320, textLines);
			drawImageRotated270(graphics, screenBuffer, 0, 0, 20);
			// With a full flock, confirm is cleared before it is checked, so only the back key
			// works.
			if (followerCount >= 3) {
				if (keyStates[15] >= 1) {
					clearKeys();
				}
				drawBottomButtons(graphics, false, true);
			} else {
				drawBottomButtons(graphics, true, true);
			}
			if (keyStates[15] >= 1) {
				textLines = TextWrapper.wrap(birdTip, 310, textFont, '\n');
				screen = 81;
				clearKeys();
			} else if (keyStates[16] >= 1) {
				screen = 3;
				clearKeys();
			}
			scrollText();
			return;
		}
		case 81: {
			if (screenBuffer == null) {
				screenBuffer = Image.createImage(320, 240);
				bufferGraphics = screenBuffer.getGraphics();
			}
			bufferGraphics.setFont(textFont);
			bufferGraphics.setClip(0, 0, 320, 240);
			bufferGraphics.setColor(1);
			bufferGraphics.fillRect(0, 0, 320, 240);
			drawImageRotated(bufferGraphics, smsIcon, 0, 0, 20);
			bufferGraphics.drawImage(buyIcon, 160, 15, 17);
			int textTop = 15 + buyIcon.getWidth() + 15;
			drawTextList(bufferGraphics, 0, textTop, 320, textLines);
			drawImageRotated270(graphics, screenBuffer, 0, 0, 20);
			drawBottomButtons(graphics, true, true);
			// Confirm opens the paid dialog 72 with the follower purchase text. Back returns to
			// info screen 80, rebuilt for the current flock size.
			if (keyStates[15] >= 1) {
				textLines = TextWrapper.wrap(birdPurchaseText, 310, textFont, '\n');
				pendingPurchase = 72;
				screen = 72;
			} else {
				if (keyStates[16] < 1) {
					return;
				}
				screen = 80;
				if (followerCount >= 3) {
					textLines = TextWrapper.wrap("\u60a8\u62e5\u6709\u7684\u8ddf\u968f\u5c0f\u9e1f\u5df2\u7ecf\u5230\u8fbe3\u53ea\u4e0a\u9650\u3002", 310, textFont, '\n');
				} else if (!challengeMode && followerCount != 0) {
					textLines = TextWrapper.wrap("\u4f60\u5f53\u524d\u62e5\u6709" + followerCount + "\u53ea\u8ddf\u968f\u5c0f\u9e1f\uff0c\u8d2d\u4e70\u540e\u5c0f\u9e1f\u5c06\u4f1a\u589e\u81f33\u53ea\uff0c\u5269\u4f59\u7684"
							+ followerCount + "\u53ea\u5c06\u4f1a\u8f6c\u6362\u6210" + (followerCount * pointsPerBird) + "\u5206\u3002", 310, textFont, '\n');
				} else {
					textLines = TextWrapper.wrap("\u4f60\u5f53\u524d\u62e5\u6709" + followerCount + "\u53ea\u8ddf\u968f\u5c0f\u9e1f\uff0c\u8d2d\u4e70\u540e\u5c0f\u9e1f\u5c06\u4f1a\u589e\u81f33\u53ea\u3002", 310, textFont, '\n');
				}
			}
			clearKeys();
			return;
		}
		case 87:
			suppressHide = false;
			// The header row is set on every frame, because run replaces rankTable with a fresh
			// array for each request.
			rankTable[0][0] = "\u6392\u540d";
			rankTable[0][1] = "\u5206\u6570";
			rankTable[0][2] = "QQ\u6635\u79f0";
			graphics.setColor(rankPanelColor);
			graphics.fillRect(0, 0, 240, 320);
			graphics.setColor(rankBgColor);
			graphics.fillRect(0, 50, 240, 245);
			graphics.setColor(rankTextColor);
			graphics.drawString("\u6392\u884c\u699c", 120, 2, 17);
			if (rankTab == 0) {
				graphics.setColor(rankBorderColor);
				graphics.drawRect(0, 25, 79, 25);
				graphics.fillRect(0, 25, 79, 3);
			} else {
				graphics.setColor(rankTabColor);
				graphics.fillRect(0, 25, 79, 25);
			}
			graphics.setColor(rankTextColor);
			graphics.drawString("\u76f8\u8fd1\u6392\u884c", 40, 29, 17);
			if (rankTab == 1) {
				graphics.setColor(rankBorderColor);
				graphics.drawRect(81, 25, 78, 25);
				graphics.fillRect(81, 25, 78, 3);
			} else {
				graphics.setColor(rankTabColor);
				graphics.fillRect(81, 25, 78, 25);
			}
			graphics.setColor(rankTextColor);
			graphics.drawString("\u597d\u53cb\u6392\u884c", 120, 29, 17);
			if (rankTab == 2) {
				graphics.setColor(rankBorderColor);
				graphics.drawRect(161, 25, 78, 25);
				graphics.fillRect(161, 25, 78, 3);
			} else {
				graphics.setColor(rankTabColor);
				graphics.fillRect(161, 25, 78, 25);
			}
			graphics.setColor(rankTextColor);
			graphics.drawString("\u5468\u6392\u884c", 200, 29, 17);
			graphics.setColor(rankTextColor);
			if (rankLoading) {
				graphics.drawString("\u8fde\u63a5\u4e2d...", 120, 150, 17);
			} else if (!rankLoaded) {
				graphics.drawString("\u4f60\u8fd8\u6ca1\u6709\u767b\u5f55\uff0c\u8bf7\u5148\u767b\u5f55\uff01", 120, 150, 17);
				graphics.drawString("\u767b\u5f55", 0, 320, 36);
			} else {
				for (int row = 0; row < 11; row++) {
					for (int col = 0; col < 3; col++) {
						if (rankTable[row][col] != null) {
							graphics.drawString(rankTable[row][col], 2 + col * 55, 56 + row * 20, 20);
						}
					}
				}
			}
			// Slots 2 and 3 cycle through the three tabs, and each tab change queues a new request
			// that run sends on its next pass.
			if (keyStates[2] >= 1) {
				rankTab--;
				if (rankTab < 0) {
					rankTab = 2;
				}
				switch (rankTab) {
				case 0:
					rankRequest = true;
					rankRequestType = 2002;
					break;
				case 1:
					rankRequest = true;
					rankRequestType = 2003;
					break;
				case 2:
					rankRequest = true;
					rankRequestType = 2005;
					break;
				default:
					break;
				}
				clearKeys();
			} else if (keyStates[3] >= 1) {
				rankTab++;
				if (rankTab > 2) {
					rankTab = 0;
				}
				switch (rankTab) {
				case 0:
					rankRequest = true;
					rankRequestType = 2002;
					break;
				case 1:
					rankRequest = true;
					rankRequestType = 2003;
					break;
				case 2:
					rankRequest = true;
					rankRequestType = 2005;
					break;
				default:
					break;
				}
				clearKeys();
			} else if (keyStates[16] >= 1) {
				screen = 7;
				clearKeys();
			} else if (keyStates[15] >= 1) {
				clearKeys();
				if (!rankLoading && !rankLoaded) {
					uploadRequested = true;
				}
			}
			graphics.drawString("\u8fd4\u56de", 240, 320, 40);
			return;
		case 98:
			if (screenBuffer == null) {
				screenBuffer = Image.createImage(320, 240);
				bufferGraphics = screenBuffer.getGraphics();
			}
			bufferGraphics.setFont(textFont);
			bufferGraphics.setColor(1);
			bufferGraphics.fillRect(0, 0, 320, 240);
			bufferGraphics.setClip(0, 0, 320, 240);
			bufferGraphics.setColor(-1);
			bufferGraphics.drawString("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", 160, 120, 17);
			bufferGraphics.drawString("\u5426", 320, 0, 24);
			bufferGraphics.drawString("\u662f", 320, 240, 40);
			graphics.setClip(0, 0, 240, 320);
			drawImageRotated270(graphics, screenBuffer, 0, 0, 20);
			// Leaving through the loading screen from pause menu 3 releases the pause menu images
			// together with the gameplay set.
			if (keyStates[15] == 1) {
				goTo(3, 7);
			} else if (keyStates[16] == 1) {
				screen = 3;
			}
			clearKeys();
			return;
		case 99:
			if (screenBuffer == null) {
				screenBuffer = Image.createImage(320, 240);
				bufferGraphics = screenBuffer.getGraphics();
			}
			bufferGraphics.setFont(textFont);
			bufferGraphics.setColor(1);
			bufferGraphics.fillRect(0, 0, 320, 240);
			bufferGraphics.setClip(0, 0, 320, 240);
			bufferGraphics.setColor(-1);
			bufferGraphics.drawString("\u662f\u5426\u9000\u51fa\uff1f", 160, 120, 17);
			bufferGraphics.drawString("\u5426", 320, 0, 24);
			bufferGraphics.drawString("\u662f", 320, 240, 40);
			graphics.setClip(0, 0, 240, 320);
			drawImageRotated270(graphics, screenBuffer, 0, 0, 20);
			if (keyStates[16] == 1) {
				screen = 7;
			} else if (keyStates[15] == 1) {
				cMIDlet.midlet.destroyApp(true);
			}
			clearKeys();
			return;
		case 100:
			if (screenBuffer == null) {
				screenBuffer = Image.createImage(320, 240);
				bufferGraphics = screenBuffer.getGraphics();
			}
			bufferGraphics.setFont(textFont);
			bufferGraphics.setColor(1);
			bufferGraphics.fillRect(0, 0, 320, 240);
			bufferGraphics.setClip(0, 0, 320, 240);
			bufferGraphics.setColor(-1);
			bufferGraphics.drawString("\u662f\u5426\u4fdd\u5b58\uff1f", 160, 120, 17);
			bufferGraphics.drawString("\u5426", 320, 0, 24);
			bufferGraphics.drawString("\u662f", 320, 240, 40);
			graphics.setClip(0, 0, 240, 320);
			drawImageRotated270(graphics, screenBuffer, 0, 0, 20);
			// Reached after a level clear. Either answer reloads gameplay for the new
			// currentLevel. Confirm saves first and shows the saved notice on screen 101.
			if (keyStates[15] == 1) {
				saveScore();
				saveRecords();
				screen = 101;
			} else if (keyStates[16] == 1) {
				goTo(0, 0);
			}
			clearKeys();
			return;
		case 101:
			if (screenBuffer == null) {
				screenBuffer = Image.createImage(320, 240);
				bufferGraphics = screenBuffer.getGraphics();
			}
			bufferGraphics.setFont(textFont);
			bufferGraphics.setColor(1);
			bufferGraphics.fillRect(0, 0, 320, 240);
			bufferGraphics.setClip(0, 0, 320, 240);
			bufferGraphics.setColor(-1);
			bufferGraphics.drawString("\u4fdd\u5b58\u6210\u529f", 160, 120, 17);
			bufferGraphics.drawString("\u786e\u5b9a", 320, 240, 40);
			graphics.setClip(0, 0, 240, 320);
			drawImageRotated270(graphics, screenBuffer, 0, 0, 20);
			if (keyStates[15] == 1) {
				goTo(0, 0);
			}
			clearKeys();
			return;
		case 258:
			if (screenBuffer == null) {
				screenBuffer = Image.createImage(320, 240);
				bufferGraphics = screenBuffer.getGraphics();
			}
			bufferGraphics.setFont(textFont);
			bufferGraphics.setClip(0, 0, 320, 240);
			drawImageRotated(bufferGraphics, backgroundImage, 0, 0, 20);
			bufferGraphics.setColor(-1);
			textLines = TextWrapper.wrap("\u606d\u559c\u4f60\u666e\u901a\u6a21\u5f0f\u5df2\u901a\u5173\uff0c\u6311\u6218\u6a21\u5f0f\u73b0\u5df2\u5f00\u542f\u3002", 310, textFont, '\n');
			drawHelpText(bufferGraphics, 320, 210, textLines);
			graphics.setClip(0, 0, 240, 320);
			drawImageRotated270(graphics, screenBuffer, 0, 0, 20);
			drawBottomButtons(graphics, true, false);
			// Screen 258 follows clearing level 4. The challenge mode is unlocked, and the player
			// returns to the main menu.
			if (keyStates[15] == 1) {
				screenBuffer = null;
				// Finishing the normal mode unlocks the challenge mode for free.
				challengePurchase.state = challengePurchase.threshold;
				challengePurchase.save();
				goTo(0, 7);
				clearKeys();
			}
			return;
		// The result screen for notify's upload reply. The right soft key returns to screen 0.
		case 555:
			graphics.setColor(1);
			graphics.fillRect(0, 0, 240, 320);
			graphics.setColor(-1);
			if (uploadOk) {
				graphics.drawString("\u4e0a\u4f20\u6210\u529f", 120, 140, 17);
			} else {
				graphics.drawString("\u4e0a\u4f20\u5931\u8d25", 120, 140, 17);
			}
			graphics.drawString("\u786e\u5b9a", 240, 320, 40);
			if (keyStates[16] >= 1) {
				screen = 0;
				clearKeys();
			}
			return;
		default:
			break;
		}
	}

	/**
	 * Day and night backgrounds follow currentLevel. A failure leaves the previous images, or null
	 * after a release.
	 */
	private void loadBackgrounds() {
		try {
			dayBgImage = Image.createImage("/bj" + currentLevel + "_b.png");
			nightBgImage = Image.createImage("/bj" + currentLevel + "_h.png");
		} catch (Exception e) {
		}
	}

	/**
	 * Shifting out the sign bit keeps the value non-negative before the modulo. For example, min
	 * 72 and max 135 give 64 possible offsets and a result in 72..135.
	 */
	private int randomRange(int min, int max) {
		tempRandom = new Random();
		int offset = (tempRandom.nextInt() >>> 1) % (max - min + 1);
		tempRandom = null;
		return Math.abs(offset + min);
	}

	/**
	 * Everything runs inside one try, so a single missing image silently skips the rest of that
	 * group.
	 */
	private void loadResources(int group) {
		try {
			switch (group) {
			case 0: {
				scorePoints = 0;
				if (currentLevel == 1 && !challengeMode) {
					normalScore = 0;
				}
				startSplash();
				// Challenge mode loads all eight obstacle types, stores the real level in
				// savedLevel and picks a random level from 1 to 4 for the scenery.
				if (challengeMode) {
					obstacleImages = null;
					if (obstacleImages == null) {
						obstacleImages = new Image[8];
						for (int i = 0; i < 8; i++) {
							obstacleImages[i] = Image.createImage("/y" + (i + 1) + ".png");
						}
					}
					miaoImage = Image.createImage("/miao.png");
					scoreIcon = Image.createImage("/sj.png");
					minuteSeparator = Image.createImage("/fen1.png");
					secondSeparator = Image.createImage("/dian1.png");
					savedLevel = currentLevel;
					// From here on, currentLevel is the random scenery level. recordScore and
					// drawRanking copy savedLevel back before saving records.
					currentLevel = randomRange(1, 4);
				} else {
					scoreIcon = Image.createImage("/jf.png");
					obstacleImages = null;
					if (obstacleImages == null) {
						obstacleImages = new Image[3];
						for (int i = 0; i < 3; i++) {
							obstacleImages[i] = Image.createImage("/y" + (i + currentLevel) + ".png");
						}
					}
				}
				levelImage = Image.createImage("/d" + currentLevel + ".png");
				dayMap = new TileMap();
				nightMap = new TileMap();
				String[] layers = new String[4];
				switch (currentLevel) {
				case 1:
				case 2:
					layers[1] = "lay2";
					layers[2] = "lay3";
					layers[3] = "lay4";
					break;
				case 3:
					layers[1] = "lay2";
					layers[2] = "lay3";
					layers[3] = "lay4";
					break;
				case 4:
					layers[1] = "lay2";
					layers[2] = "lay3";
					layers[3] = "lay4";
					break;
				default:
					break;
				}
				// Layer 0 of both maps uses the level's own tile data, and the day and night maps
				// share the other three layers.
				layers[0] = "tu" + currentLevel;
				dayMap.load("/dt_b.map", layers);
				nightMap.load("/dt_h.map", layers);
				clearImage = Image.createImage("/gx.png");
				readyImage = Image.createImage("/zb.png");
				tipIcon = Image.createImage("/tishi.png");
				plusIcon = Image.createImage("/jia.png");
				countdownDigits = Image.createImage("/sz2.png");
				digitFont = Image.createImage("/sz.png");
				starImage1 = Image.createImage("/x1.png");
				starImage2 = Image.createImage("/x2.png");
				moonImage = Image.createImage("/yue.png");
				splashFrames = new Image[4];
				for (int i = 0; i < 4; i++) {
					splashFrames[i] = Image.createImage("/yu" + (i + 1) + ".png");
				}
				dieImage = Image.createImage("/die.png");
				loadBackgrounds();
				followerImage = Image.createImage("/xn.png");
				strayBirdImage = Image.createImage("/xn2.png");
				gameOverImage = Image.createImage("/gameOver.png");
				birdSprite = Image.createImage("/niao.png");
				Image.createImage("/xn.png");
				dayCloud = Image.createImage("/fy1.png");
				nightCloud = Image.createImage("/fy2.png");
				strayBirdX = randomRange(spawnMinX, spawnMaxX);
				// resetGame runs last, so obstacle types follow the currentLevel just chosen
				// above.
				resetGame();
				return;
			}
			case 2:
				switch (gameMode) {
				case 1:
					if (logoImages == null) {
						logoImages = new Image[1];
						try {
							logoImages[0] = loadPackedImage("logo0.png");
							return;
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
					}
					break;
				case 2:
					if (logoImages == null) {
						logoImages = new Image[2];
						try {
							logoImages[0] = loadPackedImage("logo0.png");
							logoImages[1] = Image.createImage("/logo2.png");
							return;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
				}
				break;
			// Pause menu group. The fixed order of icons and action codes here is what drawMenu's
			// index mapping relies on.
			case 3:
				if (gameMenuImages == null) {
					gameMenuImages = new Image[6];
					for (int i = 0; i < 6; i++) {
						switch (i) {
						case 0:
							gameMenuImages[i] = loadImage("/gameMenu0.png");
							menuIndexMap[i] = 0;
							break;
						case 1:
							gameMenuImages[i] = loadImage("/gameMenu4.png");
							menuIndexMap[i] = 4;
							break;
						case 2:
							gameMenuImages[i] = loadImage("/gameMenu5.png");
							menuIndexMap[i] = 5;
							break;
						case 3:
							gameMenuImages[i] = loadImage("/gameMenu1.png");
							menuIndexMap[i] = 1;
							break;
						case 4:
							gameMenuImages[i] = loadImage("/gameMenu2.png");
							menuIndexMap[i] = 2;
							break;
						case 5:
							gameMenuImages[i] = loadImage("/gameMenu3.png");
							menuIndexMap[i] = 3;
							break;
						default:
							break;
						}
					}
				}
				if (flyBirdImage == null) {
					flyBirdImage = Image.createImage("/feiNiao.png");
					break;
				}
				return;
			case 7:
				// The premium menu adds the upload and leaderboard entries, with actions 8 and 9,
				// and raises menuCount to 10.
				if (premiumEnabled) {
					menuCount = 10;
					if (menuImages == null) {
						menuActions = new int[menuCount];
						menuImages = new Image[menuCount];
						for (int i = 0; i < menuCount; i++) {
							switch (i) {
							case 0:
								menuImages[i] = loadImage("/menuStart.png");
								menuActions[i] = 0;
								break;
							case 1:
								menuImages[i] = loadImage("/menuContine.png");
								menuActions[i] = 1;
								break;
							case 2:
								menuImages[i] = loadImage("/menusq.png");
								menuActions[i] = 8;
								break;
							case 3:
								menuImages[i] = loadImage("/menujf.png");
								menuActions[i] = 9;
								break;
							case 4:
								menuImages[i] = loadImage("/menuMore.png");
								menuActions[i] = 2;
								break;
							case 5:
								menuImages[i] = loadImage("/menuMusic.png");
								menuActions[i] = 3;
								break;
							case 6:
								menuImages[i] = loadImage("/menuPhb.png");
								menuActions[i] = 7;
								break;
							case 7:
								menuImages[i] = loadImage("/menuHelp.png");
								menuActions[i] = 4;
								break;
							case 8:
								menuImages[i] = loadImage("/menuAbout.png");
								menuActions[i] = 5;
								break;
							case 9:
								menuImages[i] = loadImage("/menuExit.png");
								menuActions[i] = 6;
								break;
							default:
								break;
							}
						}
					}
				} else {
					if (menuImages == null) {
						menuImages = new Image[menuCount];
						for (int i = 0; i < menuCount; i++) {
							switch (i) {
							case 0:
								menuImages[i] = loadImage("/menuStart.png");
								menuActions[i] = 0;
								break;
							case 1:
								menuImages[i] = loadImage("/menuContine.png");
								menuActions[i] = 1;
								break;
							case 2:
								menuImages[i] = loadImage("/menuMusic.png");
								menuActions[i] = 3;
								break;
							case 3:
								menuImages[i] = loadImage("/menuPhb.png");
								menuActions[i] = 7;
								break;
							case 4:
								menuImages[i] = loadImage("/menuHelp.png");
								menuActions[i] = 4;
								break;
							case 5:
								menuImages[i] = loadImage("/menuAbout.png");
								menuActions[i] = 5;
								break;
							case 6:
								menuImages[i] = loadImage("/menuExit.png");
								menuActions[i] = 6;
								break;
							default:
								break;
							}
						}
					}
				}
				if (backgroundImage == null) {
					backgroundImage = Image.createImage("/bj.png");
				}
				// The menu digit and separator images use the same fields as gameplay's, so each
				// screen loads its own set before drawing times.
				digitFont = Image.createImage("/sz11.png");
				minuteSeparator = Image.createImage("/mh11.png");
				secondSeparator = Image.createImage("/dian2.png");
				letterImage = Image.createImage("/ziMu.png");
				topImage = Image.createImage("/top.png");
				normalModeImage = Image.createImage("/pt.png");
				challengeModeImage = Image.createImage("/tz.png");
				closeIcon = Image.createImage("/close.png");
				openIcon = Image.createImage("/open.png");
				titleBanner = Image.createImage("/title.png");
				flyBirdImage = Image.createImage("/feiNiao.png");
				flyBirdImage2 = Image.createImage("/feiNiao2.png");
				break;
			case 10:
				musicIcon = Image.createImage("/is_music.png");
				yesIcon = Image.createImage("/yes.png");
				noIcon = Image.createImage("/no.png");
				backgroundImage = Image.createImage("/bj.png");
				break;
			default:
				return;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Mirrors loadResources by group, so that each screen keeps only its own images. Group 0 also
	 * clears the TileMap caches.
	 */
	private void releaseResources(int group) {
		switch (group) {
		case 0:
			TileMap.dataCache = null;
			TileMap.imageCache = null;
			scoreIcon = null;
			minuteSeparator = null;
			secondSeparator = null;
			scoreIcon = null;
			levelImage = null;
			dayMap = null;
			nightMap = null;
			clearImage = null;
			readyImage = null;
			tipIcon = null;
			plusIcon = null;
			countdownDigits = null;
			digitFont = null;
			starImage1 = null;
			starImage2 = null;
			moonImage = null;
			splashFrames = null;
			dieImage = null;
			dayBgImage = null;
			nightBgImage = null;
			obstacleImages = null;
			followerImage = null;
			strayBirdImage = null;
			gameOverImage = null;
			birdSprite = null;
			dayCloud = null;
			nightCloud = null;
			break;
		case 3:
			gameMenuImages = null;
			flyBirdImage = null;
			return;
		case 7:
			menuImages = null;
			digitFont = null;
			minuteSeparator = null;
			secondSeparator = null;
			normalModeImage = null;
			challengeModeImage = null;
			titleBanner = null;
			flyBirdImage = null;
			flyBirdImage2 = null;
			return;
		case 10:
			musicIcon = null;
			yesIcon = null;
			noIcon = null;
			return;
		default:
			break;
		}
	}

	// A follower absorbs the hit; without followers the bird dies.
	private void onObstacleHit() {
		// Invincibility after a revive or a follower purchase ignores obstacle hits entirely.
		if (invincible) {
			return;
		}
		if (followerCount > 0) {
			shaking = true;
			startShake(10, 5);
			followerCount--;
			// hitProtected keeps the same obstacle from taking another follower on the next
			// frames. drawBird clears it once the other obstacle becomes the nearer one.
			hitProtected = true;
			return;
		}
		startSplash();
		shaking = true;
		startShake(10, 5);
		dead = true;
	}

	/**
	 * Draws the bird and its followers, then runs all collision tests for the frame: tiles first,
	 * then the nearer obstacle, then the stray bird pickup in normal mode. It must run after the
	 * map scroll update, because the tile rows use mapScrollY.
	 */
	private void drawBird(Graphics graphics, int x, int y) {
		graphics.setClip(0, 0, 240, 320);
		if (dead) {
			crashed = true;
			// Death effects are split by position. This draws the parts above 110 after the map,
			// and drawGame draws the parts at 110 or below before it.
			if (splashX > 110) {
				drawSplash(graphics);
			}
			if (x > 110) {
				drawDeath(graphics, x, y);
			}
		} else {
			graphics.setClip(x, y, 35, 42);
			if (!holdingJump) {
				// While climbing, frames 0 to 3 show the ducked pose, which picks the ducked hit
				// boxes, and frames 4 to 6 show the other pose. The timer wraps after 7. Falling
				// always shows the second pose.
				if (animTimer < animFrames) {
					birdDucked = true;
					graphics.drawImage(birdSprite, x, y, 20);
				} else if (animTimer < (animFrames << 1) - 1) {
					birdDucked = false;
					graphics.drawImage(birdSprite, x, y - 42, 20);
				} else {
					animTimer = 0;
					birdDucked = false;
					graphics.drawImage(birdSprite, x, y - 42, 20);
				}
			} else {
				animTimer = 0;
				birdDucked = false;
				graphics.drawImage(birdSprite, x, y - 42, 20);
			}
		}
		if (!dead && !levelClear) {
			for (int i = 0; i < followerCount; i++) {
				if (i == 0) {
					if (!holdingJump) {
						// The first follower is kept level with the bird while climbing, and
						// within 35 - smallBirdWidth = 24 pixels of it while falling. Each later
						// follower stays within smallBirdWidth of the one before, so the flock
						// trails like a chain.
						if (x > followerXs[i] + smallBirdWidth - smallBirdWidth) {
							followerXs[i] = x - smallBirdWidth + smallBirdWidth;
						}
					} else if (x < followerXs[i] - 35 + smallBirdWidth) {
						followerXs[i] = x + 35 - smallBirdWidth;
					}
				} else if (!holdingJump) {
					if (followerXs[i] < followerXs[i - 1] - smallBirdWidth) {
						followerXs[i] = followerXs[i - 1] - smallBirdWidth;
					}
				} else if (followerXs[i] > followerXs[i - 1] + smallBirdWidth) {
					followerXs[i] = followerXs[i - 1] + smallBirdWidth;
				}
				int followerX = followerXs[i];
				int followerY = followerYs[i];
				graphics.setClip(followerX, followerY, smallBirdWidth, smallBirdHeight);
				if (followerFrames[i] < animFrames) {
					birdDucked = true;
					graphics.drawImage(followerImage, followerX, followerY, 20);
				} else if (followerFrames[i] < (animFrames << 1) - 1) {
					graphics.drawImage(followerImage, followerX, followerY - smallBirdHeight, 20);
				} else {
					followerFrames[i] = 0;
					birdDucked = false;
					graphics.drawImage(followerImage, followerX, followerY - smallBirdHeight, 20);
				}
				followerFrames[i]++;
				graphics.setClip(0, 0, 240, 320);
			}
		}
		if (!dead && !levelClear) {
			animTimer++;
		}
		graphics.setColor(1);
		graphics.setClip(0, 0, 240, 320);
		int hitWidth;
		int hitHeight;
		if (birdDucked) {
			hitWidth = obstacleDuckWidth;
			hitHeight = obstacleDuckHeight;
			boxTop = birdY + obstacleDuckTop;
			boxLeft = birdX + obstacleDuckLeft;
			boxBottom = boxTop + obstacleDuckWidth;
			boxRight = boxLeft + obstacleDuckHeight;
		} else {
			hitWidth = obstacleWidth;
			hitHeight = obstacleHeight;
			boxTop = birdY + obstacleTop;
			boxLeft = birdX + obstacleLeft;
			boxBottom = boxTop + obstacleWidth;
			boxRight = boxLeft + obstacleHeight;
		}
		// Ground and sky collision against the tile map, which wraps around vertically.
		int mapHeight = dayMap.tileHeight * dayMap.rows;
		// The map repeats vertically every mapHeight pixels. A box edge beyond the first copy is
		// measured from the next one. For example, with mapHeight 640 and scroll -600, a box top
		// at 50 uses base 40 and row (50 - 40) / tileHeight.
		int topScroll = mapScrollY;
		if (mapScrollY + mapHeight <= boxTop) {
			topScroll = mapScrollY + mapHeight;
		}
		int topRow = (boxTop - topScroll) / dayMap.tileHeight;
		int bottomScroll = mapScrollY;
		if (mapScrollY + mapHeight <= boxBottom) {
			bottomScroll = mapScrollY + mapHeight;
		}
		int bottomRow = (boxBottom - bottomScroll) / dayMap.tileHeight;
		// Tile value 1 on layer 0 counts as solid. Above x 125 the column comes from the box's far
		// edge, otherwise from its near edge. An invincible bird is pushed two steps away from the
		// edge it touched instead of dying.
		if (boxLeft > 125) {
			int column = boxRight / dayMap.tileWidth;
			if (!dead && !levelClear && (dayMap.tileAt(0, topRow, column) == 1 || dayMap.tileAt(0, bottomRow, column) == 1)) {
				if (invincible) {
					moveBird(1);
					moveBird(1);
				} else {
					dead = true;
					startSplash();
					shaking = true;
					startShake(10, 5);
				}
			}
		} else {
			int column = boxLeft / dayMap.tileWidth;
			if (!dead && !levelClear && (dayMap.tileAt(0, topRow, column) == 1 || dayMap.tileAt(0, bottomRow, column) == 1)) {
				if (invincible) {
					moveBird(0);
					moveBird(0);
				} else {
					dead = true;
					startSplash();
					shaking = true;
					startShake(10, 5);
				}
			}
		}
		// Only the obstacle nearer along the scroll axis is tested. When the nearer slot changes
		// from the one that last cost a follower, hitProtected is lifted.
		if (Math.abs(obstacleX[0] - boxLeft) < Math.abs(obstacleX[1] - boxLeft)) {
			if (!lastSideLeft && hitProtected) {
				hitProtected = false;
			}
			// Obstacles are stored with swapped axes, so obstacleY is passed as the x coordinate
			// and obstacleX as the y coordinate, matching how drawObstacle places them. The width
			// is trimmed by the type's inset.
			if (!dead && !levelClear && !hitProtected
					&& rectsOverlap(boxLeft, boxTop, hitWidth, hitHeight, obstacleY[0], obstacleX[0], obstacleHeights[obstacleType[0]],
							obstacleWidths[obstacleType[0]] - obstacleInset[obstacleType[0]])) {
				if (followerCount > 0) {
					lastSideLeft = true;
				}
				onObstacleHit();
			}
		} else {
			if (lastSideLeft && hitProtected) {
				hitProtected = false;
			}
			if (!dead && !levelClear && !hitProtected
					&& rectsOverlap(boxLeft, boxTop, hitWidth, hitHeight, obstacleY[1], obstacleX[1], obstacleHeights[obstacleType[1]],
							obstacleWidths[obstacleType[1]] - obstacleInset[obstacleType[1]])) {
				if (followerCount > 0) {
					lastSideLeft = false;
				}
				onObstacleHit();
			}
		}
		if (!challengeMode) {
			int pickupWidth;
			int pickupHeight;
			if (birdDucked) {
				pickupWidth = birdDuckHitWidth;
				pickupHeight = birdDuckHitHeight;
				boxTop = birdY + birdDuckTop;
				boxLeft = birdX + birdDuckLeft;
				boxBottom = boxTop + birdDuckHitWidth;
				boxRight = boxLeft + birdDuckHitHeight;
			} else {
				pickupWidth = birdHitWidth;
				pickupHeight = birdHitHeight;
				boxTop = birdY + birdHitTop;
				boxLeft = birdX + birdHitLeft;
				boxBottom = boxTop + birdHitWidth;
				boxRight = boxLeft + birdHitHeight;
			}
			if (!dead && !hitProtected && !levelClear && strayBirdVisible && rectsOverlap(boxLeft, boxTop, pickupWidth, pickupHeight, strayBirdX, strayBirdY, smallBirdWidth, smallBirdHeight)) {
				strayBirdVisible = false;
				// The new follower is placed (5 + smallBirdHeight) = 20 pixels further back for
				// each bird already in the flock.
				followerXs[followerCount] = x;
				followerYs[followerCount] = y - (5 + smallBirdHeight) * (followerCount + 1);
				followerCount++;
				// A fourth bird is turned into bonus points.
				if (followerCount >= 4) {
					followerCount--;
					if (!challengeMode) {
						bonusTick = 0;
						showBonus = true;
						scoreTotal += pointsPerBird;
						bonusValue = pointsPerBird;
					}
				}
			}
		}
	}

	/**
	 * Direction 0 adds moveStep to birdX, which is climbing. Direction 1 subtracts it, but only
	 * while birdX is above -40, so a fall can end a few pixels below that floor. Directions 2 and
	 * 3 shift birdY.
	 */
	private void moveBird(int direction) {
		switch (direction) {
		case 0:
			birdX += moveStep;
			return;
		case 1:
			if (birdX > -40) {
				birdX -= moveStep;
				return;
			}
			break;
		case 2:
			birdY += moveStep;
			return;
		case 3:
			birdY -= moveStep;
			break;
		default:
			break;
		}
	}

	/**
	 * Uses strict comparisons, so rectangles that only share an edge do not overlap. For example,
	 * a 10-wide box at x 0 and another at x 10 give no hit.
	 */
	private static boolean rectsOverlap(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
		if (x1 < x2 + width2 && x1 + width1 > x2 && y1 + height1 > y2 && y1 < y2 + height2) {
			return true;
		}
		return false;
	}

	private void drawObstacle(Graphics graphics, int type, int x, int y) {
		if (challengeMode) {
			graphics.drawImage(obstacleImages[type], x, y, 20);
			return;
		}
		// Normal mode holds only three images, starting at type currentLevel - 1. Type t therefore
		// uses index t - currentLevel + 1, which is valid only for types currentLevel - 1 to
		// currentLevel + 1.
		graphics.drawImage(obstacleImages[type - currentLevel + 1], x, y, 20);
	}

	// Respawns obstacles that left the screen and scores them.
	private void scrollObstacles(int firstType, int secondType, int narrowing) {
		// An obstacle counts as passed once its whole width has scrolled past 0. It scores 10
		// points and respawns 180 pixels behind the other one, with the new type and a lateral
		// range narrowed from the top by the given amount.
		if (obstacleX[0] < -obstacleWidths[obstacleType[0]]) {
			passedCount++;
			scoreTotal += 10;
			if (challengeMode) {
				scorePoints += 10;
			} else {
				normalScore += 10;
			}
			obstacleType[0] = firstType;
			// For example, with narrowing 8 the new obstacleY is drawn from 72..127 instead of
			// 72..135.
			obstacleY[0] = randomRange(spawnMinY, spawnMaxY - narrowing);
			obstacleX[0] = obstacleX[1] + obstacleSpacing + 20;
		}
		if (obstacleX[1] < -obstacleWidths[obstacleType[1]]) {
			passedCount++;
			scoreTotal += 10;
			if (challengeMode) {
				scorePoints += 10;
			} else {
				normalScore += 10;
			}
			obstacleType[1] = secondType;
			obstacleY[1] = randomRange(spawnMinY, spawnMaxY - narrowing);
			obstacleX[1] = obstacleX[0] + obstacleSpacing + 20;
		}
	}

	/**
	 * Challenge variant: extraGap both delays when an obstacle counts as passed and widens the
	 * spacing of its respawn. The lateral range is always narrowed by 20.
	 */
	private void scrollObstaclesWithOffset(int firstType, int secondType, int extraGap) {
		if (obstacleX[0] < -obstacleWidths[obstacleType[0]] - extraGap) {
			passedCount++;
			scoreTotal += 10;
			if (challengeMode) {
				scorePoints += 10;
			} else {
				normalScore += 10;
			}
			obstacleType[0] = firstType;
			obstacleY[0] = randomRange(spawnMinY, spawnMaxY - 20);
			obstacleX[0] = obstacleX[1] + obstacleSpacing + 20 + extraGap;
		}
		if (obstacleX[1] < -obstacleWidths[obstacleType[1]] - extraGap) {
			passedCount++;
			scoreTotal += 10;
			if (challengeMode) {
				scorePoints += 10;
			} else {
				normalScore += 10;
			}
			obstacleType[1] = secondType;
			obstacleY[1] = randomRange(spawnMinY, spawnMaxY - 20);
			obstacleX[1] = obstacleX[0] + obstacleSpacing + 20 + extraGap;
		}
	}

	private void drawDeath(Graphics graphics, int x, int y) {
		// The death strip holds three frames that are 41, 41 and 30 pixels tall. The first shows
		// for 4 ticks and the second for 3, and the last holds while the bird drops 6 pixels per
		// frame. crashed is set once it falls below 50.
		int[] frameHeights = { 41, 41, 30 };
		if (dieFrame < animFrames) {
			graphics.setClip(x, y, 240, frameHeights[0]);
			graphics.drawImage(dieImage, x, y, 20);
		} else if (dieFrame < (animFrames << 1) - 1) {
			graphics.setClip(x, y, 240, frameHeights[1]);
			graphics.drawImage(dieImage, x, y - frameHeights[0], 20);
		} else {
			graphics.setClip(x, y, 240, frameHeights[2]);
			graphics.drawImage(dieImage, x, y - frameHeights[0] - frameHeights[1], 20);
			if (birdX > -40) {
				birdX -= moveStep << 1;
			}
			if (birdX < 50) {
				crashed = true;
			}
		}
		dieFrame++;
		graphics.setClip(0, 0, 240, 320);
	}

	private void startSplash() {
		// The splash starts at the bird's current position along the flight axis, but always at
		// the fixed lateral position birdStartY - 10.
		splashX = birdX;
		splashY = birdStartY - 10;
		splashFrame = 0;
	}

	private void drawSplash(Graphics graphics) {
		// Each splash frame lasts 10 ticks, and the fourth repeats after tick 39. The splash
		// drifts 2 pixels per frame.
		if (splashFrame < 10) {
			graphics.drawImage(splashFrames[0], splashX + shakeOffsetX, splashY + shakeOffsetY, 20);
		} else if (splashFrame < 20) {
			graphics.drawImage(splashFrames[1], splashX + shakeOffsetX, splashY + shakeOffsetY, 20);
		} else if (splashFrame < 30) {
			graphics.drawImage(splashFrames[2], splashX + shakeOffsetX, splashY + shakeOffsetY, 20);
		} else if (splashFrame < 39) {
			graphics.drawImage(splashFrames[3], splashX + shakeOffsetX, splashY + shakeOffsetY, 20);
		} else {
			splashFrame = 0;
			graphics.drawImage(splashFrames[3], splashX + shakeOffsetX, splashY + shakeOffsetY, 20);
		}
		splashX -= 2;
		splashFrame++;
	}

	private void drawBottomButtons(Graphics graphics, boolean left, boolean right) {
		// The soft key images are hidden while a purchase send is counting down, so they are not
		// offered while input is ignored.
		if (sendPending) {
			return;
		}
		graphics.setClip(0, 0, 240, 320);
		if (left) {
			graphics.drawImage(softLeftKey, 0, 320, 36);
		}
		if (right) {
			graphics.drawImage(softRightKey, 240, 320, 40);
		}
	}

	// Draws a time as minutes, seconds and hundredths, stacked vertically.
	private void drawTimer(long millis, int x, int y, Graphics graphics) {
		// For example, 125430 ms gives 2 minutes, 5 seconds and (125430 - 120000 - 5000) / 10 = 43
		// hundredths, drawn as "2", then "05", then "43".
		long minutes = millis / 1000L / 60L;
		long seconds = millis / 1000L % 60L;
		long hundredths = (millis - minutes * 1000L * 60L - seconds * 1000L) / 10L;
		drawNumber(graphics, "" + minutes, digitFont, x, y);
		int digitHeight = digitFont.getHeight() / 10;
		graphics.setColor(-1);
		int top = y + digitHeight + 1;
		// The separator moves down by one more digit height when the minutes take two digits,
		// because digits stack downward on the portrait screen.
		if (minutes > 9L) {
			top = y + (digitHeight << 1) + 1;
		}
		graphics.drawImage(minuteSeparator, x, top, 20);
		top += minuteSeparator.getHeight() + 1;
		if (seconds > 9L) {
			drawNumber(graphics, "" + seconds, digitFont, x, top);
		} else {
			drawNumber(graphics, "0" + seconds, digitFont, x, top);
		}
		top += digitHeight << 1;
		graphics.drawImage(secondSeparator, x, top, 20);
		top += secondSeparator.getHeight() + 1;
		if (hundredths > 9L) {
			drawNumber(graphics, "" + hundredths, digitFont, x, top);
			return;
		}
		drawNumber(graphics, "0" + hundredths, digitFont, x, top);
	}

	/**
	 * Draws and advances one gameplay frame in this order: backgrounds, clouds, stray bird and
	 * obstacles, death effects, tile map, bird with collisions, then the overlays, movement,
	 * clock, crash handling and level goal. Scrolling and movement stop while dead or levelClear,
	 * but drawing goes on.
	 */
	private void drawGame(Graphics graphics) {
		if (invincible) {
			invincibleTick++;
			if (shortCountdown) {
				// A purchase's short invincibility lasts 1500 ms and a revive's lasts 3000 ms.
				// Paused time is excluded through invinciblePausedTotal.
				if (System.currentTimeMillis() - invincibleStart - invinciblePausedTotal >= 1500L) {
					invincible = false;
				}
			} else if (System.currentTimeMillis() - invincibleStart - invinciblePausedTotal >= 3000L) {
				invincible = false;
			}
		}
		graphics.setColor(255, 246, 220);
		graphics.fillRect(190, 0, 50, 320);
		graphics.setColor(108, 179, 39);
		graphics.fillRect(0, 0, 50, 320);
		if (!dead && !levelClear) {
			// The background tiles every 552 pixels, and two copies are drawn so the seam never
			// shows.
			bgScrollY -= scrollSpeedC;
			if (bgScrollY <= -552) {
				bgScrollY += 552;
			}
		}
		if (nightMode) {
			graphics.drawImage(nightBgImage, 240 - bgOffsetX - 192 + shakeOffsetX, bgScrollY + shakeOffsetY, 20);
			graphics.drawImage(nightBgImage, 240 - bgOffsetX - 192 + shakeOffsetX, bgScrollY + 552 + shakeOffsetY, 20);
			graphics.drawImage(moonImage, moonX, 160, 20);
			for (int i = 0; i < starPositions1.length; i++) {
				graphics.drawImage(starImage1, starPositions1[i][0] + shakeOffsetX, starPositions1[i][1] + shakeOffsetY, 20);
			}
			for (int i = 0; i < starPositions2.length; i++) {
				graphics.drawImage(starImage2, starPositions2[i][0] + shakeOffsetX, starPositions2[i][1] + shakeOffsetY, 20);
			}
		} else {
			graphics.drawImage(dayBgImage, 240 - bgOffsetX - 192 + shakeOffsetX, bgScrollY + shakeOffsetY, 20);
			graphics.drawImage(dayBgImage, 240 - bgOffsetX - 192 + shakeOffsetX, bgScrollY + 552 + shakeOffsetY, 20);
		}
		if (!dead && !levelClear) {
			cloudScrollY -= scrollSpeedB;
			// The cloud strip wraps by 320 once it has moved 328 + 6 = 334 pixels, and three
			// copies 320 apart cover the screen during the wrap.
			if (cloudScrollY <= -(328 + scrollSpeedB)) {
				cloudScrollY += 320;
			}
		}
		if (nightMode) {
			graphics.drawImage(nightCloud, 168 + shakeOffsetX, cloudScrollY + shakeOffsetY, 20);
			graphics.drawImage(nightCloud, 168 + shakeOffsetX, cloudScrollY + 320 + shakeOffsetY, 20);
			graphics.drawImage(nightCloud, 168 + shakeOffsetX, cloudScrollY + 640 + shakeOffsetY, 20);
		} else {
			graphics.drawImage(dayCloud, 168 + shakeOffsetX, cloudScrollY + shakeOffsetY, 20);
			graphics.drawImage(dayCloud, 168 + shakeOffsetX, cloudScrollY + 320 + shakeOffsetY, 20);
			graphics.drawImage(dayCloud, 168 + shakeOffsetX, cloudScrollY + 640 + shakeOffsetY, 20);
		}
		if (!countdownActive && !showIntro) {
			if (!challengeMode) {
				// A stray bird to pick up appears every other day and night cycle.
				if (passedCount != 0 && passedCount % (birdSpawnInterval << 1) == 0) {
					strayBirdVisible = true;
					strayBirdX = randomRange(spawnMinX, spawnMaxX);
					strayBirdY = 433;
					strayBirdFrame = 0;
				}
				if (strayBirdVisible) {
					graphics.setClip(strayBirdX + shakeOffsetX, strayBirdY + shakeOffsetY, smallBirdWidth, smallBirdHeight);
					if (strayBirdFrame < animFrames) {
						graphics.drawImage(strayBirdImage, strayBirdX + shakeOffsetX, strayBirdY + shakeOffsetY, 20);
					} else if (strayBirdFrame < (animFrames << 1) - 1) {
						graphics.drawImage(strayBirdImage, strayBirdX + shakeOffsetX, strayBirdY - smallBirdHeight + shakeOffsetY, 20);
					} else {
						strayBirdFrame = 0;
						graphics.drawImage(strayBirdImage, strayBirdX + shakeOffsetX, strayBirdY - smallBirdHeight + shakeOffsetY, 20);
					}
					if (!dead && !levelClear) {
						strayBirdY -= scrollSpeedA;
						strayBirdFrame++;
					}
					graphics.setClip(0, 0, 240, 320);
				}
			}
			// The swapped arguments turn obstacleY into the portrait x and obstacleX into the
			// portrait y, so the obstacles travel toward the top of the portrait screen.
			drawObstacle(graphics, obstacleType[0], obstacleY[0] + shakeOffsetX, obstacleX[0] + shakeOffsetY);
			drawObstacle(graphics, obstacleType[1], obstacleY[1] + shakeOffsetX, obstacleX[1] + shakeOffsetY);
			if (!dead && !levelClear) {
				obstacleX[0] -= scrollSpeedA;
				obstacleX[1] -= scrollSpeedA;
				// Challenge difficulty follows the passed count. Types 0 to 2 come in the first
				// five obstacles, then types 3 to 7 arrive at 40, 50, 60 and 70 passed, with the
				// extra gap growing from 70 to 100 pixels.
				if (challengeMode) {
					if (passedCount < 2) {
						scrollObstaclesWithOffset(0, 0, 0);
					} else if (passedCount < 4) {
						scrollObstaclesWithOffset(1, 1, 0);
					} else if (passedCount < 5) {
						scrollObstaclesWithOffset(2, 2, 0);
					} else if (passedCount < levelUnit << 2) {
						scrollObstaclesWithOffset(3, 3, 70);
					} else if (passedCount < levelUnit * 5) {
						scrollObstaclesWithOffset(4, 4, 75);
					} else if (passedCount < levelUnit * 6) {
						scrollObstaclesWithOffset(5, 5, 85);
					} else if (passedCount < levelUnit * 7) {
						scrollObstaclesWithOffset(6, 6, 95);
					} else {
						scrollObstaclesWithOffset(7, 7, 100);
					}
				} else {
					// Each normal level moves through four stages of 30 obstacles. Each stage
					// mixes in the next type in one slot before both slots use it, and the later
					// levels also narrow the lateral spawn range.
					switch (currentLevel) {
					case 1:
						if (passedCount < levelStep) {
							scrollObstacles(0, 0, 0);
							break;
						}
						if (passedCount < levelStep << 1) {
							scrollObstacles(0, 1, 0);
							break;
						}
						if (passedCount < levelStep * 3) {
							scrollObstacles(1, 1, 0);
							break;
						}
						if (passedCount < levelStep << 2) {
							scrollObstacles(1, 2, 0);
							break;
						}
						scrollObstacles(2, 2, 0);
						break;
					case 2:
						if (passedCount < levelStep) {
							scrollObstacles(1, 1, 0);
							break;
						}
						if (passedCount < levelStep << 1) {
							scrollObstacles(1, 2, 0);
							break;
						}
						if (passedCount < levelStep * 3) {
							scrollObstacles(2, 2, 0);
							break;
						}
						if (passedCount < levelStep << 2) {
							scrollObstacles(2, 3, 4);
							break;
						}
						scrollObstacles(3, 3, 4);
						break;
					case 3:
						if (passedCount < levelStep) {
							scrollObstacles(2, 2, 0);
							break;
						}
						if (passedCount < levelStep << 1) {
							scrollObstacles(2, 3, 0);
							break;
						}
						if (passedCount < levelStep * 3) {
							scrollObstacles(3, 3, 4);
							break;
						}
						if (passedCount < levelStep << 2) {
							scrollObstacles(3, 4, 8);
							break;
						}
						scrollObstacles(4, 4, 8);
						break;
					default:
						if (passedCount < levelStep) {
							scrollObstacles(3, 3, 0);
							break;
						}
						if (passedCount < levelStep << 1) {
							scrollObstacles(3, 4, 8);
							break;
						}
						if (passedCount < levelStep * 3) {
							scrollObstacles(4, 4, 8);
							break;
						}
						if (passedCount < levelStep << 2) {
							scrollObstacles(4, 5, 13);
							break;
						}
						scrollObstacles(5, 5, 13);
						break;
					}
				}
			}
		}
		graphics.setClip(0, 0, 240, 320);
		if (dead) {
			// Death effects at 110 or below are drawn before the map, and drawBird draws the rest
			// after it.
			if (splashX <= 110) {
				drawSplash(graphics);
			}
			if (birdX + shakeOffsetX <= 110) {
				drawDeath(graphics, birdX + shakeOffsetX, birdY + shakeOffsetY);
			}
		}
		graphics.setClip(0, 0, 240, 320);
		int mapWidth = dayMap.tileWidth * dayMap.columns;
		int mapHeight = dayMap.tileHeight * dayMap.rows;
		// The map scroll wraps once a whole map height has passed. A second copy is drawn below
		// once the first one's end rises above the screen bottom at 320.
		if (!dead && !levelClear && (mapScrollY -= scrollSpeedA) <= -mapHeight) {
			mapScrollY += mapHeight;
		}
		graphics.setClip(0, 0, 240, 320);
		if (nightMode) {
			nightMap.draw(graphics, 240 - mapWidth + shakeOffsetX, mapScrollY + shakeOffsetY, 0);
			if (mapScrollY <= -mapHeight + 320) {
				nightMap.draw(graphics, 240 - mapWidth + shakeOffsetX, mapScrollY + mapHeight + shakeOffsetY, 20);
			}
		} else {
			dayMap.draw(graphics, 240 - mapWidth + shakeOffsetX, mapScrollY + shakeOffsetY, 0);
			if (mapScrollY <= -mapHeight + 320) {
				dayMap.draw(graphics, 240 - mapWidth + shakeOffsetX, mapScrollY + mapHeight + shakeOffsetY, 20);
			}
		}
		// The bird blinks while invincible.
		if (invincible) {
			// The bird is skipped on every third frame while invincible, which makes it flash.
			if (invincibleTick % 3 != 0) {
				drawBird(graphics, birdX + shakeOffsetX, birdY + shakeOffsetY);
			}
		} else {
			drawBird(graphics, birdX + shakeOffsetX, birdY + shakeOffsetY);
		}
		if (levelClear) {
			// Clearing level 4 shows the final pass image and leads to the challenge unlock screen
			// 258. Earlier levels advance currentLevel and ask whether to save on screen 100.
			if (currentLevel > 3) {
				try {
					passImage = Image.createImage("/tg.png");
				} catch (Exception e) {
				}
				graphics.drawImage(passImage, (240 - passImage.getWidth()) / 2, (320 - passImage.getHeight()) / 2, 20);
			} else {
				graphics.drawImage(clearImage, (240 - clearImage.getWidth()) / 2, (320 - clearImage.getHeight()) / 2, 20);
			}
			drawBottomButtons(graphics, true, false);
			if (keyStates[15] == 1) {
				levelClear = false;
				if (currentLevel > 3) {
					screen = 258;
				} else {
					currentLevel++;
					screen = 100;
				}
				clearKeys();
				return;
			}
		}
		if (showIntro) {
			countdownTick++;
			graphics.drawImage(levelImage, (240 - levelImage.getWidth()) / 2, (320 - levelImage.getHeight()) / 2, 20);
			// The level card shows for 26 frames. The countdown then shows 3, 2 and 1 for 15
			// frames each, and the challenge clock starts at frame 45, about 1.35 s at the target
			// frame rate.
			if (countdownTick > 25) {
				countdownTick = 0;
				showIntro = false;
				countdownActive = true;
			}
		}
		if (countdownActive && !showIntro) {
			graphics.drawImage(readyImage, birdX + 20, birdY + 42, 20);
			if (countdownTick < 15) {
				drawNumber(graphics, "3", countdownDigits, birdX + 20 + 8 + 5, birdY + 42 + 50);
			} else if (countdownTick < 30) {
				drawNumber(graphics, "2", countdownDigits, birdX + 20 + 8 + 5, birdY + 42 + 50);
			} else if (countdownTick < 45) {
				drawNumber(graphics, "1", countdownDigits, birdX + 20 + 8 + 5, birdY + 42 + 50);
			} else {
				timerRunning = true;
				startTimeMs = System.currentTimeMillis();
				countdownActive = false;
				countdownTick = -1;
				drawNumber(graphics, "1", countdownDigits, birdX + 20 + 8 + 5, birdY + 42 + 50);
			}
			countdownTick++;
		}
		if (showBonus) {
			graphics.drawImage(tipIcon, birdX + 20, birdY + 37, 20);
			graphics.drawImage(plusIcon, birdX + 20 + 25, birdY + 37 + 8, 20);
			drawNumber(graphics, "" + bonusValue, countdownDigits, birdX + 20 + 25, birdY + 37 + 8 + 10);
			if (challengeMode) {
				if (bonusValue == 3) {
					graphics.drawImage(miaoImage, birdX + 20 + 25, birdY + 37 + 8 + 10 + 10, 20);
				} else {
					graphics.drawImage(miaoImage, birdX + 20 + 25, birdY + 37 + 8 + 10 + 20, 20);
				}
			}
			// The bonus badge stays up for 17 frames after it appears.
			if (bonusTick > 15) {
				bonusTick = -1;
				showBonus = false;
			}
			bonusTick++;
		}
		// Day and night alternate every birdSpawnInterval passed obstacles.
		if (passedCount == birdSpawnInterval * spawnRound) {
			nightMode = true;
		} else if (passedCount == birdSpawnInterval * (spawnRound + 1)) {
			nightMode = false;
			spawnRound += 2;
			if (!challengeMode) {
				showBonus = true;
				scoreTotal += 100;
				if (challengeMode) {
					scorePoints += 100;
				} else {
					normalScore += 100;
				}
				bonusValue = 100;
			}
		}
		if (!countdownActive && !showIntro && !dead && !levelClear) {
			// After fire is released, the boost climbs for boostDuration ticks, 4 pixels at a time
			// when fastFall is set. It then holds still for boostExtra ticks before falling
			// resumes, and pressing fire during this time extends the climb by one tick.
			if (boostActive) {
				boostTick++;
				if (boostTick <= boostDuration) {
					if (fastFall) {
						birdX += moveStep + 1;
					} else {
						moveBird(0);
					}
				}
				if (boostTick > boostDuration + boostExtra) {
					boostTick = 0;
					boostActive = false;
					fastFall = false;
					boostDuration = boostBaseTicks;
				}
			} else if (holdingJump) {
				moveBird(1);
			} else {
				moveBird(0);
			}
		}
		graphics.setColor(255, 0, 0);
		graphics.setClip(0, 0, 240, 320);
		if (challengeMode) {
			// The clock reads 0 until the countdown starts it and freezes at its last value once
			// the bird is dead.
			if (!timerRunning) {
				flightTimeMs = 0L;
			} else if (!dead) {
				flightTimeMs = System.currentTimeMillis() - startTimeMs - pausedTotalMs;
			}
			graphics.drawImage(scoreIcon, 207, 0, 20);
			drawTimer(flightTimeMs, 218, 46, graphics);
		} else {
			graphics.drawImage(scoreIcon, 207, 0, 20);
			drawNumber(graphics, "" + scoreTotal, digitFont, 219, 50);
		}
		if (crashed) {
			deadTicks++;
			// The challenge time is offered to the top five only once per crash. recordTick or
			// newRecord then block any further attempt.
			if (challengeMode && recordTick == 0 && !newRecord) {
				selectedRow = recordScore(flightTimeMs);
				if (selectedRow == -1) {
					recordTick++;
				} else {
					newRecord = true;
				}
			}
			if (!resultShown) {
				// Once the falling bird reaches the floor and no result has been shown yet, the
				// revive offer opens. Its dialog text is replaced with the free prompt when the
				// start unlock is missing.
				if (birdX <= -40) {
					if (timerRunning) {
						pauseTimeMs = System.currentTimeMillis();
					}
					pendingPurchase = 73;
					screen = 73;
					textLines = TextWrapper.wrap(revivePurchaseText, 310, textFont, '\n');
				}
				return;
			}
			// A new record moves to the initials editor after 40 frames, or once the bird has
			// dropped below 50. The menu digit images are loaded first, because that screen draws
			// times with them.
			if (newRecord) {
				recordTick++;
				if (recordTick > 40 || birdX < 50) {
					try {
						digitFont = Image.createImage("/sz11.png");
						minuteSeparator = Image.createImage("/mh11.png");
						secondSeparator = Image.createImage("/dian2.png");
					} catch (Exception e) {
					}
					editMode = true;
					screen = 23;
				}
				return;
			}
			graphics.drawImage(gameOverImage, (240 - gameOverImage.getWidth()) / 2, (320 - gameOverImage.getHeight()) / 2, 20);
			drawBottomButtons(graphics, true, true);
			// Confirm restarts the run in the same mode, and back returns to the main menu through
			// the loading screen.
			if (keyStates[15] == 1) {
				resultShown = false;
				deadTicks = 0;
				dead = false;
				crashed = false;
				dieFrame = 0;
				if (challengeMode) {
					resetGame();
				} else {
					resetGame();
				}
			} else if (keyStates[16] == 1) {
				resultShown = false;
				goTo(0, 7);
			}
			clearKeys();
			return;
		}
		// Reaching a normal level's goal without the start unlock withdraws standardUnlocked,
		// saves it and interrupts play with the unlock dialog 65. With the unlock, the level is
		// simply marked clear.
		if (!challengeMode && !levelClear && scoreTotal >= levelScoreGoals[currentLevel - 1]) {
			if (!startPurchase.isUnlocked()) {
				if (!levelClear) {
					standardUnlocked = false;
					saveRecords();
					pendingPurchase = 65;
					textLines = TextWrapper.wrap(normalPurchaseText, 310, textFont, '\n');
					screen = 65;
					return;
				}
			} else {
				levelClear = true;
			}
		}
	}

	// Draws a number from a vertical strip of ten digit glyphs.
	private static void drawNumber(Graphics graphics, String text, Image digits, int x, int y) {
		// The strip stacks ten digit glyphs, so each is one tenth of the image height. Characters
		// are stacked downward, and each is clipped to its own cell while the strip is shifted up
		// by digit * digitHeight. For example, "42" with a 100-pixel strip shows '4' from y - 40
		// and '2' from y + 10 - 20.
		int digitHeight = digits.getHeight() / 10;
		int width = digits.getWidth();
		for (int i = 0; i < text.length(); i++) {
			int digit = text.charAt(i) - 48;
			graphics.setClip(x, y + i * digitHeight, width, digitHeight);
			graphics.drawImage(digits, x, y + (i - digit) * digitHeight, 0);
		}
		graphics.setClip(0, 0, 240, 320);
	}
}
