// Stands in for the phone game's physics engine (not available): the result of a touch test.
public class Contact {
}
