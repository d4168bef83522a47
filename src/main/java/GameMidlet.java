import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet: the start. It shows the one GameCanvas, whose loop runs the game.
public class GameMidlet extends MIDlet {
	public static GameMidlet instance;

	protected void startApp() {
		// A resume after pauseApp keeps the canvas already shown.
		if (instance == null) {
			instance = this;
			Display.getDisplay(this).setCurrent(new GameCanvas());
		}
	}

	protected void pauseApp() {
	}

	// Called by GameCanvas.run once the exit menu item has ended the game loop.
	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
