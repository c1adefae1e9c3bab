public class LineJoint extends Joint { public Vec2 getStart() { return null; } public Vec2 getEnd() { return null; } }
