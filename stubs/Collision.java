public final class Collision { public static Contact test(Body a, Body b) { return null; } }
