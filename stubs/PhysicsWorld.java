public class PhysicsWorld { public PhysicsWorld() {} public static PhysicsWorld load(LevelResource r) { return null; }
  public void addWorld(PhysicsWorld w) {} public void addBody(Body b) {} public int getBodyCount() { return 0; }
  public Body[] getBodies() { return null; } public int getJointCount() { return 0; } public Joint[] getJoints() { return null; }
  public void setGravity(Vec2 g) {} public void step() {} }
