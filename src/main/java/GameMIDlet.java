/*
 * Hands the MIDlet lifecycle to one GameScreen: the first startApp builds it and makes it current,
 * a later startApp resumes it, and pause and destroy pass straight to it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// 游戏的MIDlet，手机启动的类，把生命周期交给游戏场景
public final class GameMIDlet extends MIDlet {
    private GameScreen gameScreen = null;

    // 首次启动时创建并显示游戏场景，暂停之后则恢复游戏
    protected void startApp() {
        // A null screen marks the first start, so pauseApp and destroyApp rely on startApp having
        // run once.
        if (gameScreen == null) {
            Display display = Display.getDisplay(this);
            gameScreen = new GameScreen(this, display);
            display.setCurrent(gameScreen);
            return;
        }
        gameScreen.resumeGame();
    }

    // 平台暂停MIDlet时暂停游戏
    protected void pauseApp() {
        gameScreen.pauseGame();
    }

    // 平台销毁MIDlet时停止游戏线程
    protected void destroyApp(boolean unconditional) {
        gameScreen.stopGame();
    }
}
