/*
 * Runs GameMIDlet in the emulator's headless app on a 240x320 device and acts as the platform for
 * tests. Keys and pointer events go through the emulator's DisplayAccess, and lifecycle calls go
 * through MIDletBridge, each time on a fresh thread. Most actions end with an empty callSerially
 * round trip, so the event thread has caught up before the caller reads state. GameScreen fields
 * are read and written by reflection by name, and a setup that must not be split by a game tick
 * goes through onEventThread. close has to run after each instance before another can start.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// 测试用：在无界面的模拟器里启动游戏的MIDlet，像平台一样传递按键和触屏，并读写游戏的字段
final class Phone {
    /**
     * Key codes as the emulator sends them: negative codes are game actions and soft keys,
     * positive codes are the character values, so '*' is 42 and '2' is 50.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int STAR = 42, NUM2 = 50, NUM4 = 52, NUM5 = 53, NUM6 = 54, NUM7 = 55, NUM8 = 56, NUM9 = 57;
    /**
     * Every wait fails after one minute.
     */
    private static final long TIME_OUT = 60000L;

    final MIDlet midlet;
    final GameScreen screen;

    // 由模拟器启动一个新的MIDlet，等到游戏场景成为当前画面
    Phone() throws Exception {
        System.setProperty("java.awt.headless", "true");
        midlet = asPlatform(() -> {
            // The options pick memory record storage, the system class loader and a resizable
            // 240x320 device, with GameMIDlet as the class to start.
            Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "GameMIDlet"});
            return MIDletBridge.getCurrentMIDlet();
        });
        // The screen becomes current only once startApp has run, so this polls instead of reading
        // it at once.
        waitUntil("the game screen is current", () -> Display.getDisplay(midlet).getCurrent() instanceof GameScreen);
        screen = (GameScreen) Display.getDisplay(midlet).getCurrent();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    // 等到条件成立，超时则测试失败
    static void waitUntil(String what, Condition condition) throws Exception {
        // The condition is tried before any sleep, so one that already holds returns at once; an
        // exception thrown by it, such as a failed assert, ends the wait right away.
        long end = System.currentTimeMillis() + TIME_OUT;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting until " + what);
            }
            Thread.sleep(5);
        }
    }

    // 等待游戏线程再走n帧，并等这些帧在事件线程里画完
    void ticks(int n) throws Exception {
        // The arrays let the lambda keep counts between polls. Changes of frameCounter are
        // counted, not frames: several frames between two 5 ms polls count as one, so at least n
        // frames have passed when it returns.
        final int[] seen = {0};
        final int[] last = {num("frameCounter")};
        waitUntil(n + " ticks pass", () -> {
            int now = num("frameCounter");
            if (now != last[0]) {
                seen[0]++;
                last[0] = now;
            }
            return seen[0] >= n;
        });
        onEventThread(() -> { });
    }

    private DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    // 按下按键，经平台的事件线程送到游戏，等游戏收到它
    void press(int key) throws Exception {
        display().keyPressed(key);
        onEventThread(() -> { });
    }

    // 松开按键，等游戏收到它
    void release(int key) throws Exception {
        display().keyReleased(key);
        onEventThread(() -> { });
    }

    // 按下后等待一帧再松开
    void hit(int key) throws Exception {
        // Two counted ticks between press and release ensure at least one whole tick sees the key
        // held, wherever in a tick the press came.
        press(key);
        ticks(2);
        release(key);
    }

    // 点击屏幕
    void tap(int x, int y) throws Exception {
        // Press and release are sent back to back, with no tick between them.
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        onEventThread(() -> { });
    }

    // 在平台的事件线程里执行，与paint和按键串行，用来布置场景
    void onEventThread(Runnable work) throws Exception {
        // If work throws, done stays false, and the caller sees a timeout after a minute instead
        // of the exception.
        final boolean[] done = {false};
        Display.getDisplay(midlet).callSerially(() -> {
            work.run();
            done[0] = true;
        });
        waitUntil("the event thread ran the work", () -> done[0]);
    }

    interface Values {
        boolean hold(int[] values);
    }

    // 在事件线程里一次读出几个字段（布尔值记为1和0），读到的是两帧之间一致的状态
    int[] read(String... names) throws Exception {
        // Booleans become 1 or 0 and other numbers are truncated to int; all fields are read in
        // one event-thread step, so no tick falls between them.
        int[] values = new int[names.length];
        onEventThread(() -> {
            for (int i = 0; i < names.length; i++) {
                Object value = get(names[i]);
                values[i] = value instanceof Boolean ? ((Boolean) value ? 1 : 0) : ((Number) value).intValue();
            }
        });
        return values;
    }

    // 等到在事件线程里一次读出的字段满足条件，返回那一步读到的值
    int[] waitFor(String what, Values condition, String... names) throws Exception {
        // seen keeps the snapshot that satisfied the condition, so the caller gets those exact
        // values and not a later read.
        int[][] seen = {null};
        waitUntil(what, () -> condition.hold(seen[0] = read(names)));
        return seen[0];
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on the given class itself, which is why
        // destroyed() passes MIDlet.class.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    // 读取游戏场景的字段
    Object get(String name) {
        try {
            return field(GameScreen.class, name).get(screen);
        } catch (Exception e) {
            // The exception is unchecked so that get can be used inside Runnable bodies, which
            // cannot throw checked exceptions.
            throw new RuntimeException(e);
        }
    }

    int num(String name) {
        // Widening through Number serves byte, short and int fields alike.
        return ((Number) get(name)).intValue();
    }

    boolean flag(String name) {
        return (Boolean) get(name);
    }

    // 写入游戏场景的字段，数值按字段的类型转换
    void set(String name, Object value) {
        try {
            Field f = field(GameScreen.class, name);
            // Reflection will not narrow an Integer into a short or byte field and throws instead,
            // so such values are converted first; for example, 300 is stored as (short) 300.
            if (f.getType() == short.class) {
                value = ((Number) value).shortValue();
            } else if (f.getType() == byte.class) {
                value = ((Number) value).byteValue();
            }
            f.set(screen, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // 当前关卡的敌人表：类型、是否活动、x、脚下的y、速度、宽、右界、左界、生命、方向、伤害、动画、高、帧、掉落
    short[][] enemies() {
        // Field.get returns the game's own array, so writes into its rows change the live enemies.
        return (short[][]) get("enemyData");
    }

    // 当前关卡的地图，每格一个图块编号
    int[] tiles() {
        return (int[]) get("mapTiles");
    }

    // MIDlet是否已告知平台结束
    boolean destroyed() throws Exception {
        // The flag belongs to the MIDlet base class, not to GameScreen, so it is read there.
        return (Boolean) field(MIDlet.class, "destroyed").get(midlet);
    }

    // 等过启动画面，按一键去掉标题的提示，显示菜单
    void toMenu() throws Exception {
        waitUntil("the title shows", () -> num("gameState") == 0);
        // Any key clears the title's prompt; fire is used here.
        hit(FIRE);
        waitUntil("the menu entries show", () -> flag("introFinished"));
    }

    // 从菜单开始新游戏，跳过故事，等到关卡标题和拉幕结束
    void toPlay() throws Exception {
        toMenu();
        // Fire on the first entry starts a new game, which shows the story first.
        hit(FIRE);
        waitUntil("the story scrolls", () -> flag("storyDisplayed"));
        // The left soft key stays down until the story flag drops, and only then is released.
        press(LEFT_SOFT);
        waitUntil("the story is skipped", () -> !flag("storyDisplayed"));
        release(LEFT_SOFT);
        // stageLoading covers the stage title and the curtain, so play begins once it is false.
        waitUntil("play starts", () -> !flag("stageLoading"));
    }

    interface PlatformCall<T> {
        T call() throws Exception;
    }

    // 在一个新线程里做平台的调用：模拟器按线程记住当前的MIDlet，这样测试之间不会残留
    static <T> T asPlatform(PlatformCall<T> work) throws Exception {
        // Slot 0 holds the result and slot 1 any throwable; join makes both visible to this
        // thread.
        final Object[] result = new Object[2];
        Thread thread = new Thread(() -> {
            try {
                result[0] = work.call();
            } catch (Throwable e) {
                result[1] = e;
            }
        });
        thread.start();
        thread.join();
        if (result[1] != null) {
            throw new RuntimeException((Throwable) result[1]);
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    // 平台暂停MIDlet
    void pauseApp() throws Exception {
        asPlatform(() -> {
            MIDletBridge.getMIDletAccess(midlet).pauseApp();
            return null;
        });
    }

    // 平台再次启动MIDlet
    void startApp() throws Exception {
        asPlatform(() -> {
            MIDletBridge.getMIDletAccess(midlet).startApp();
            return null;
        });
    }

    // 游戏线程是否还在运行
    static boolean gameThreadRunning() {
        // Looks for any live thread whose stack contains GameScreen.run, whatever that thread is
        // named.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals("GameScreen") && frame.getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }

    // 由平台销毁MIDlet，等游戏线程结束：它最后告知平台，平台再换上启动器，之后下一个MIDlet才能启动
    void close() throws Exception {
        // An exit from the menu has already ended the MIDlet, so destroyApp is sent only to one
        // that is still live.
        if (!destroyed()) {
            asPlatform(() -> {
                MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
                return null;
            });
        }
        waitUntil("the game thread ends", () -> !gameThreadRunning());
    }
}
