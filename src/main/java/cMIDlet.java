import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the game canvas and runs it on a thread of its own.
 */
public final class cMIDlet extends MIDlet {
    static cMIDlet instance;
    private GameCanvas canvas;

    public cMIDlet() {
        instance = this;
    }

    protected void startApp() {
        // startApp runs again after a pause; the canvas and its thread are made only once.
        if (canvas == null) {
            canvas = new GameCanvas();
            canvas.activate();
            new Thread(canvas).start();
        }
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        GameCanvas.clearDisplay();
        notifyDestroyed();
    }
}
