public class Body { public Shape getShape() { return null; } public void setShape(Shape s) {}
  public Vec2 getPosition() { return null; } public Vec2 getVelocity() { return null; } public int getAngle() { return 0; }
  public Vec2[] getVertices() { return null; } public void setEnabled(boolean b) {} public void setDynamic(boolean b) {}
  public void setGravityEnabled(boolean b) {} public void moveTo(Vec2 p) {} }
