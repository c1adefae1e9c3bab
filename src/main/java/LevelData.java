// Per-level tables, index level - 1.
public final class LevelData {
	private static final int P = GameState.penguinType;
	private static final int A = GameState.penguinAltType;
	private static final int B = GameState.bombType;

	// The bodies Level_n.phy loads plus the level's goals.
	public static final int[] staticBodyCounts = { 4, 4, 5, 5, 5, 6, 9, 7, 5, 6, 5, 6, 5, 5, 6, 6, 7, 5, 6, 4, 4,
			4, 5, 4, 5, 5, 5, 4, 5, 7 };
	public static final int[] shotCounts = { 3, 3, 3, 3, 3, 3, 5, 4, 3, 3, 3, 3, 3, 3, 4, 3, 3, 3, 3, 3, 3, 3, 3,
			3, 3, 3, 3, 3, 4, 4 };
	// At most one bomb shot, and only where the level has a debris set left for it (2, 3, 4, 5, 9).
	public static final int[][] shotTypes = { { P, P, P }, { B, P, P }, { P, B, P }, { P, A, B }, { P, B, P },
			{ P, A, P }, { P, A, P, A, P }, { P, P, A, A }, { P, B, P }, { A, A, A }, { P, P, P }, { P, A, P },
			{ P, P, A }, { A, P, A }, { P, P, A, A }, { P, A, P }, { P, P, P }, { A, A, P }, { P, P, P },
			{ P, A, P }, { A, P, A }, { P, P, P }, { P, A, P }, { P, P, P }, { P, A, P }, { A, A, P },
			{ P, P, A }, { P, P, P }, { P, A, P, A }, { P, A, P, A } };
}
