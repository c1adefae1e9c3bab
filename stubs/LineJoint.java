import org.jbox2d.dynamics.World;
import org.jbox2d.dynamics.joints.DistanceJointDef;

// Stands in for the phone game's physics engine (not available): a line joint holds two bodies
// at their first distance (a JBox2D distance joint); the game draws it from centre to centre.
public class LineJoint extends Joint {
	private final Body a;
	private final Body b;
	private boolean made;

	LineJoint(Body a, Body b) {
		this.a = a;
		this.b = b;
	}

	public Vec2 getStart() {
		return a.getPosition();
	}

	public Vec2 getEnd() {
		return b.getPosition();
	}

	void push(World w) {
		if (!made) {
			DistanceJointDef def = new DistanceJointDef();
			def.initialize(a.b2, b.b2, a.b2.getPosition(), b.b2.getPosition());
			w.createJoint(def);
			made = true;
		}
	}
}
