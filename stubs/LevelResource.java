public class LevelResource { public LevelResource(String path) {} }
