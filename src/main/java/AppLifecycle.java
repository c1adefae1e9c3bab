// Lifecycle callbacks: the MIDlet implements them for the ad service, the canvases leave them empty.
public interface AppLifecycle {
	void constructorMainApp();

	void startMainApp();

	void resumeMainApp();
}
