public class Shape { public static Shape circle(int radiusPx) { return null; }
  public int getType() { return 0; } public void setType(int t) {} public int getRadius() { return 0; } }
