/*
 * Drives the real MIDlet through Phone and checks the title, menu, music setting, help, about,
 * exit and pause by reading GameScreen fields by name. gameState tells the scene; these tests take
 * 0 as the menu, 2 as the music setting, 3 as help and 4 as about, and menuIndex as the highlight.
 * Each test builds its own Phone, and tearDown closes it so the next test can launch a fresh
 * MIDlet. Waits poll with a timeout rather than sleep a fixed time, because the game thread ticks
 * on its own schedule.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

// 启动、菜单、音乐设置、帮助、关于、退出、暂停和恢复，都经模拟器里运行的MIDlet
public class MenuTest {
    /**
     * Set by each test; it stays null if the constructor throws, which tearDown checks before
     * closing.
     */
    private Phone phone;

    @After
    public void tearDown() throws Exception {
        if (phone != null) {
            phone.close();
        }
    }

    /**
     * The field is read afresh on each call, because exit sets bgmPlayer to null.
     */
    private Player player() throws Exception {
        return (Player) phone.get("bgmPlayer");
    }

    // 在菜单上把高亮移到第index项后按确定
    private void open(int index) throws Exception {
        // index must be a menu entry, 0 to 4 as the wrap test shows; the highlight wraps, so the
        // loop reaches any of them.
        while (phone.num("menuIndex") != index) {
            phone.hit(Phone.DOWN);
        }
        phone.hit(Phone.FIRE);
    }

    // 点击菜单第index项的触屏区域
    private void tapEntry(int index) throws Exception {
        // Rows are 28 px apart from y 40 at x 120; for example, entry 2 is tapped at (120, 96).
        phone.tap(120, 40 + 28 * index);
    }

    @Test
    public void launchShowsBothSplashesThenTheTitleUntilAKey() throws Exception {
        phone = new Phone();
        List<Integer> states = new ArrayList<>();
        int[] switchedAt = new int[2];
        // Records each distinct gameState seen while polling; switchedAt[state + 1] keeps
        // frameCounter when state -1 and state 0 first appear, so slot 0 marks the end of the
        // first splash and slot 1 the end of the second.
        Phone.waitUntil("the title shows", () -> {
            int state = phone.num("gameState");
            if (states.isEmpty() || states.get(states.size() - 1) != state) {
                states.add(state);
                if (state > -2) {
                    switchedAt[state + 1] = phone.num("frameCounter");
                }
            }
            return state == 0;
        });
        // Exactly two splash states then the title, with nothing between; the frame checks say the
        // first splash lasts at least 20 frames and both together at least 40.
        assertEquals("[-2, -1, 0]", states.toString());
        assertTrue(switchedAt[0] >= 20);
        assertTrue(switchedAt[1] >= 40);
        // After a few ticks introFinished is still false, so time alone does not clear the title's
        // prompt.
        phone.ticks(3);
        assertFalse("the prompt stays until a key", phone.flag("introFinished"));
        phone.hit(Phone.NUM2);
        Phone.waitUntil("the menu entries show", () -> phone.flag("introFinished"));
        assertEquals(0, phone.num("gameState"));
    }

    @Test
    public void menuKeysMoveTheHighlightWrapAndFireOpens() throws Exception {
        phone = new Phone();
        phone.toMenu();
        // Five entries: four downs reach 4, a fifth wraps to 0, and up from 0 wraps back to 4.
        for (int i = 1; i <= 4; i++) {
            phone.hit(Phone.DOWN);
            assertEquals(i, phone.num("menuIndex"));
        }
        phone.hit(Phone.DOWN);
        assertEquals(0, phone.num("menuIndex"));
        phone.hit(Phone.UP);
        assertEquals(4, phone.num("menuIndex"));
        phone.hit(Phone.UP);
        assertEquals(3, phone.num("menuIndex"));
        assertEquals(0, phone.num("gameState"));
        // Fire on entry 3 opens about, state 4, asynchronously, hence the wait.
        phone.hit(Phone.FIRE);
        Phone.waitUntil("about opens", () -> phone.num("gameState") == 4);
    }

    @Test
    public void aTapDismissesThePromptAndASecondTapOpensTheEntry() throws Exception {
        phone = new Phone();
        Phone.waitUntil("the title shows", () -> phone.num("gameState") == 0);
        // The first tap anywhere only clears the prompt; after that, a tap highlights a row, a
        // second tap on the highlighted row opens it, and a tap anywhere leaves help or about.
        phone.tap(120, 300);
        assertTrue(phone.flag("introFinished"));
        tapEntry(2);
        assertEquals(2, phone.num("menuIndex"));
        assertEquals("one tap only highlights", 0, phone.num("gameState"));
        tapEntry(2);
        assertEquals(3, phone.num("gameState"));
        phone.tap(10, 10);
        assertEquals("a tap leaves help", 0, phone.num("gameState"));
        tapEntry(3);
        tapEntry(3);
        assertEquals(4, phone.num("gameState"));
        phone.tap(10, 10);
        assertEquals("a tap leaves about", 0, phone.num("gameState"));
    }

    @Test
    public void musicSettingStopsAndStartsThePlayer() throws Exception {
        phone = new Phone();
        phone.toPlay();
        assertEquals(Player.STARTED, player().getState());
        // Right soft during play returns to the menu while the music keeps its state.
        phone.hit(Phone.RIGHT_SOFT);
        Phone.waitUntil("the menu shows", () -> phone.num("gameState") == 0);
        open(1);
        Phone.waitUntil("the music setting opens", () -> phone.num("gameState") == 2);
        // In the setting, down picks choice 1 and fire applies it, which stops the player; up
        // later picks 0, which starts it again.
        phone.hit(Phone.DOWN);
        assertEquals(1, phone.num("musicChoice"));
        phone.hit(Phone.FIRE);
        Phone.waitUntil("back to the menu", () -> phone.num("gameState") == 0);
        assertNotEquals(Player.STARTED, player().getState());
        // A few menu ticks must not restart the player, so the choice outlasts the menu's own
        // updates.
        phone.ticks(3);
        assertNotEquals("the menu keeps it stopped", Player.STARTED, player().getState());
        // The highlight is still on entry 1 after the setting closes, so fire alone reopens it.
        phone.hit(Phone.FIRE);
        Phone.waitUntil("the music setting opens", () -> phone.num("gameState") == 2);
        phone.hit(Phone.UP);
        assertEquals(0, phone.num("musicChoice"));
        phone.hit(Phone.FIRE);
        Phone.waitUntil("back to the menu", () -> phone.num("gameState") == 0);
        assertEquals(Player.STARTED, player().getState());
    }

    @Test
    public void musicTapsPickAnOptionAndASecondTapAppliesIt() throws Exception {
        phone = new Phone();
        phone.toPlay();
        phone.hit(Phone.RIGHT_SOFT);
        Phone.waitUntil("the menu shows", () -> phone.num("gameState") == 0);
        tapEntry(1);
        tapEntry(1);
        assertEquals(2, phone.num("gameState"));
        // Option rows: y 150 hits choice 1 and y 125 hits choice 0; the first tap on a row picks
        // it, and a second tap on the same row applies it and returns.
        phone.tap(120, 150);
        assertEquals(1, phone.num("musicChoice"));
        assertEquals("one tap only picks", 2, phone.num("gameState"));
        assertEquals(Player.STARTED, player().getState());
        phone.tap(120, 150);
        Phone.waitUntil("back to the menu", () -> phone.num("gameState") == 0);
        assertNotEquals(Player.STARTED, player().getState());
        tapEntry(1);
        tapEntry(1);
        phone.tap(120, 125);
        phone.tap(120, 125);
        Phone.waitUntil("back to the menu", () -> phone.num("gameState") == 0);
        assertEquals(0, phone.num("musicChoice"));
        assertEquals(Player.STARTED, player().getState());
    }

    @Test
    public void helpPagesWithLeftAndRightAndFireReturns() throws Exception {
        phone = new Phone();
        phone.toMenu();
        open(2);
        // pageCount is part of the wait because help reports its two pages only once it opens;
        // right and left then stop at the ends instead of wrapping.
        Phone.waitUntil("help shows its pages", () -> phone.num("gameState") == 3 && phone.num("pageCount") == 2);
        assertEquals(0, phone.num("scrollIndex"));
        phone.hit(Phone.RIGHT);
        assertEquals(1, phone.num("scrollIndex"));
        phone.hit(Phone.RIGHT);
        assertEquals("the last page stays", 1, phone.num("scrollIndex"));
        phone.hit(Phone.LEFT);
        assertEquals(0, phone.num("scrollIndex"));
        phone.hit(Phone.LEFT);
        assertEquals("the first page stays", 0, phone.num("scrollIndex"));
        phone.hit(Phone.FIRE);
        Phone.waitUntil("back to the menu", () -> phone.num("gameState") == 0);
    }

    @Test
    public void aboutShowsUntilFire() throws Exception {
        phone = new Phone();
        phone.toMenu();
        open(3);
        // aboutText is filled after the scene opens; the screen then stays on about until fire.
        Phone.waitUntil("about shows", () -> phone.num("gameState") == 4 && phone.get("aboutText") != null);
        phone.ticks(3);
        assertEquals(4, phone.num("gameState"));
        phone.hit(Phone.FIRE);
        Phone.waitUntil("back to the menu", () -> phone.num("gameState") == 0);
    }

    @Test
    public void exitEndsTheThreadClosesThePlayerAndEndsTheMidlet() throws Exception {
        phone = new Phone();
        phone.toPlay();
        // The player is kept before exit, because exit clears the field and the closed state is
        // checked on this reference.
        Player player = player();
        phone.hit(Phone.RIGHT_SOFT);
        Phone.waitUntil("the menu shows", () -> phone.num("gameState") == 0);
        phone.hit(Phone.UP);
        assertEquals(4, phone.num("menuIndex"));
        // Only press, not hit: hit waits for ticks, and ticks stop once the game thread ends, so
        // the wait would time out.
        phone.press(Phone.FIRE);
        Phone.waitUntil("the game thread ends", () -> !Phone.gameThreadRunning());
        assertTrue("the MIDlet told the platform it has ended", phone.destroyed());
        assertNull(phone.get("bgmPlayer"));
        assertEquals(Player.CLOSED, player.getState());
    }

    @Test
    public void pauseStopsTheTicksAndTheMusicAndStartAppResumesThem() throws Exception {
        phone = new Phone();
        phone.toPlay();
        // The platform's pause must stop the music as well as the ticks.
        phone.pauseApp();
        Phone.waitUntil("the music stops", () -> player().getState() != Player.STARTED);
        int frame = phone.num("frameCounter");
        // An observation window: the ticks stay still while the MIDlet is paused (one tick may
        // have been under way when pauseApp came).
        Thread.sleep(500);
        assertTrue(phone.num("frameCounter") - frame <= 1);
        // startApp on the existing screen resumes it instead of building another; ten further
        // ticks show the thread running again with the music restarted.
        phone.startApp();
        phone.ticks(10);
        assertEquals(Player.STARTED, player().getState());
    }
}
