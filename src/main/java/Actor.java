// A penguin or bomb: a circle of the given radius and tag at exactly (x, y), at rest.
public class Actor {
	public Body body;

	public Actor(int x, int y, int type, int radius, boolean dynamic, boolean gravity, int param) {
		body = new Body(Shape.circle(radius), x, y);
		body.getShape().setType(type);
		body.setDynamic(dynamic);
		body.setGravityEnabled(gravity);
	}
}
