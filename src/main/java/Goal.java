// An ice cube to hit: a box tagged 7, or 9 on the bonus level. It floats where it is put until
// something strikes it. It is smaller than the +-15 px the canvas tests, so touching it counts.
public class Goal {
	public Body body;

	public Goal(int x, int y, boolean bonusLevel) {
		body = new Body(Shape.box(26, 26), x, y);
		body.getShape().setType(bonusLevel ? 9 : 7);
		body.setDynamic(true);
		body.setGravityEnabled(false);
	}
}
