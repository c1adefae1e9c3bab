// Screen state, shape tags, request flags and the values shared by both canvases.
public final class GameState {
	public static final int levelCount = 30;
	// 1 is the intro; paint and keyPressed switch on this.
	public static int state = 1;
	public static int shotsLeft;
	public static boolean showRibbon;
	public static int[][] penguinFrames;
	public static int[][] smallPenguinFrames;
	public static int[][] bombFrames;
	// Per level, the time left (out of 1000) needed for 3 stars.
	public static int[] starThresholds = { 900, 880, 880, 860, 860, 860, 840, 840, 840, 880, 840, 820,
			820, 840, 820, 800, 820, 800, 820, 880, 800, 800, 780, 820, 780, 780, 760, 780, 760, 760 };
	// The same for the slower touch phones.
	public static int[] parTimesSlow = { 850, 830, 830, 810, 810, 810, 790, 790, 790, 830, 790, 770,
			770, 790, 770, 750, 770, 750, 770, 830, 750, 750, 730, 770, 730, 730, 710, 730, 710, 710 };

	// Shape tags; the level files use the same numbers.
	public static final int penguinType = 1;
	public static final int penguinAltType = 13;
	public static final int bombType = 14;
	public static final int iceType = 18;
	public static final int wallType = 19;
	public static final int movingBlockType = 20;
	public static final int movingBlockAltType = 21;
	public static final int upGateType = 26;
	public static final int downGateType = 27;
	public static final int leftGateType = 28;
	public static final int rightGateType = 29;

	public static String storeName;
	public static String facebookUrl;
	public static String moreGamesUrl;
	public static String sparkyUrl;
	public static String greedyUrl;
	public static String greedyAltUrl;
	public static String flummoxUrl;
	public static String snapUrl;
	public static String frozenUrl;

	public static volatile boolean requestIdle = true;
	public static volatile boolean loading;
	public static volatile boolean requestDone;
	public static volatile boolean scoreSubmitted;
	public static volatile boolean feedbackSubmitted;
	public static volatile boolean noConnection;
	public static String[] leaderNames = new String[0];
	public static String[] leaderScores = new String[0];
	public static String[] leaderCountries = new String[0];
	public static volatile int leaderCount;
	public static String playerRank;
}
