import org.jbox2d.dynamics.World;

// Stands in for the phone game's physics engine (not available): a joint between two bodies.
public abstract class Joint {
	abstract void push(World w);
}
