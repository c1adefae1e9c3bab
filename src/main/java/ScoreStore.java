/*
 * Keeps the player's progress in two RecordStores and mirrors it in static arrays. The constructor
 * sizes the arrays, opens the player store and loads the single progress record if there is one.
 * Each setter then changes the arrays and rewrites that whole record through saveProgress. Name
 * and uid go through readPlayer and writePlayer, which address records by id. Every method except
 * the constructor is static, and the array members stay null until the constructor has run.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

// Saved progress. store holds only the player's name (record 1) and uid (record 2); the level
// scores, stars, unlocks and shown achievements are one record of a second store.
public final class ScoreStore {
	public static RecordStore store;
	public static int[] levelScores;
	private static int[] stars;
	private static boolean[] unlocked;
	private static boolean[] achievementShown;
	private static RecordStore progress;

	public ScoreStore() {
		levelScores = new int[GameState.levelCount];
		stars = new int[GameState.levelCount];
		unlocked = new boolean[GameState.levelCount];
		// Ten achievement flags follow the level entries in the record.
		achievementShown = new boolean[10];
		open();
		try {
			progress = RecordStore.openRecordStore("FPProgress", true);
			if (progress.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(progress.getRecord(1)));
				for (int i = 0; i < GameState.levelCount; i++) {
					levelScores[i] = in.readInt();
					stars[i] = in.readInt();
					unlocked[i] = in.readBoolean();
				}
				for (int i = 0; i < 10; i++) {
					achievementShown[i] = in.readBoolean();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Level 1 is unlocked whatever the record says.
		unlocked[0] = true;
	}

	// The canvases read store without opening it, so it is opened once and kept open.
	public static void open() {
		try {
			if (store == null) {
				store = RecordStore.openRecordStore("FPPlayer", true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void close() {
	}

	private static void saveProgress() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// Each level writes an int score, an int star count and a one-byte boolean, 9 bytes in
			// all, so the record is 30 × 9 + 10 = 280 bytes.
			for (int i = 0; i < GameState.levelCount; i++) {
				out.writeInt(levelScores[i]);
				out.writeInt(stars[i]);
				out.writeBoolean(unlocked[i]);
			}
			for (int i = 0; i < 10; i++) {
				out.writeBoolean(achievementShown[i]);
			}
			byte[] data = bytes.toByteArray();
			// Record ids start at 1, so the first save adds record 1 and later saves overwrite it.
			if (progress.getNumRecords() == 0) {
				progress.addRecord(data, 0, data.length);
			} else {
				progress.setRecord(1, data, 0, data.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setUnlocked(int level, boolean b) {
		// Level index 0 can never be locked.
		unlocked[level] = b || level == 0;
		saveProgress();
	}

	public static boolean isUnlocked(int level) {
		return unlocked[level];
	}

	public static void setStars(int count, int level) {
		// Only a higher count is kept and saved, so a replay with fewer stars changes nothing.
		if (count > stars[level]) {
			stars[level] = count;
			saveProgress();
		}
	}

	public static int getStars(int level) {
		return stars[level];
	}

	public static void saveScore(int level, int score) {
		if (score > levelScores[level]) {
			levelScores[level] = score;
			saveProgress();
		}
	}

	public static int getBestScore(int level) {
		return levelScores[level];
	}

	public static boolean isAchievementShown(int i) {
		return achievementShown[i];
	}

	public static void setAchievementShown(int i, boolean b) {
		achievementShown[i] = b;
		saveProgress();
	}

	private static byte[] readPlayer(int id) {
		try {
			if (store.getNumRecords() >= id) {
				return store.getRecord(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static void writePlayer(int id, byte[] data) {
		try {
			// setRecord needs an existing id, so empty records are added first. Saving the uid
			// before any name creates an empty record 1.
			while (store.getNumRecords() < id) {
				store.addRecord(new byte[0], 0, 0);
			}
			store.setRecord(id, data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getPlayerName() {
		byte[] data = readPlayer(1);
		// An absent or empty record gives the empty name.
		return data == null || data.length == 0 ? "" : new String(data);
	}

	public static void savePlayerName(String name) {
		writePlayer(1, name.getBytes());
	}

	public static long getUid() {
		byte[] data = readPlayer(2);
		if (data == null || data.length == 0) {
			return 0;
		}
		// The uid is kept as decimal text; an absent or empty record gives 0.
		return Long.parseLong(new String(data));
	}

	public static void saveUid(long uid) {
		writePlayer(2, String.valueOf(uid).getBytes());
	}
}
