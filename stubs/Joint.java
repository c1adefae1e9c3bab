public abstract class Joint {}
