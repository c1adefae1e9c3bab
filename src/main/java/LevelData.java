public final class LevelData {
	public static final int[] staticBodyCounts = new int[30];
	public static final int[] shotCounts = new int[30];
	public static final int[][] shotTypes = new int[30][];
}
