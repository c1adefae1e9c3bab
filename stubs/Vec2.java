public final class Vec2 { public Vec2() {} public static Vec2 of(int x, int y) { return null; }
  public int getX() { return 0; } public int getY() { return 0; } public void set(Vec2 v) {} public void add(Vec2 v) {} }
