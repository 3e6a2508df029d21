import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the game canvas on first start and runs it on its own thread.
 */
public class M extends MIDlet {
    public static M instance;
    public static GameCanvas canvas;
    public static Thread gameThread;

    protected void startApp() {
        if (canvas == null) {
            instance = this;
            canvas = new GameCanvas(Display.getDisplay(this));
            Display.getDisplay(this).setCurrent(canvas);
            gameThread = new Thread(canvas);
            gameThread.start();
        } else {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        GameCanvas.stopGame();
    }

    // Called by the game itself (state 10); runs on the game thread, so it must not wait for it.
    public static void shutdown() {
        GameCanvas.stopGame();
        instance.notifyDestroyed();
    }
}
