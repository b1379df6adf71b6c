/*
 * Plays the game through Phone in the emulator and checks running, jumping, combat, items, lives
 * and stage changes against exact numbers. Each test starts at stage 0 via toPlay, then arranges
 * the scene by writing GameScreen fields and rows of the live enemy table on the event thread, so
 * that no tick sees a half-written setup. clearEnemiesBut takes out the enemies a test does not
 * want, and loadStage reaches later stages through the game's own load path. Results come either
 * from direct reads or from waitFor, which returns the snapshot from the step where a condition
 * first held.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

// 新游戏、回菜单、跑、跳、姿势、蓄力、攻击、必杀、敌人和机关、掉落、生命、过关和结局，都经模拟器里运行的MIDlet
public class PlayTest {
    // 敌人表的列
    static final int TYPE = 0, ACTIVE = 1, X = 2, Y = 3, SPEED = 4, MAX_X = 6, MIN_X = 7, HP = 8, DIR = 9, FRAME = 13, DROP = 14;

    private Phone phone;

    @After
    public void tearDown() throws Exception {
        if (phone != null) {
            phone.close();
        }
    }

    // 开始新游戏，进入第0关
    private void play() throws Exception {
        phone = new Phone();
        phone.toPlay();
    }

    // 经游戏自己的换关流程载入第stage关（1到4），等英雄站稳
    private void loadStage(int stage) throws Exception {
        // Both fields are written in one event-thread step, so the game sees the new index
        // together with the request; the wait ends when the game clears the request after loading.
        phone.onEventThread(() -> {
            phone.set("stageIndex", stage);
            phone.set("stageLoadRequested", true);
        });
        Phone.waitUntil("stage " + stage + " loads", () -> !phone.flag("stageLoadRequested"));
        // He may start above his ground, so later positions are read only once he has landed.
        settle();
    }

    // 等英雄落地站稳
    private void settle() throws Exception {
        // Reads heroY, waits two ticks, and succeeds only if he is not jumping and heroY has not
        // changed; a fall between the reads keeps it polling.
        Phone.waitUntil("he stands still", () -> {
            int y = phone.num("heroY");
            phone.ticks(2);
            return !phone.flag("isJumping") && y == phone.num("heroY");
        });
    }

    // 把英雄放到(x, y)，相机放到(cameraX, cameraY)
    private void placeHero(int x, int y, int cameraX, int cameraY) throws Exception {
        // All four fields are written in one event-thread step, so no tick sees the hero moved
        // without his camera.
        phone.onEventThread(() -> {
            phone.set("heroX", x);
            phone.set("heroY", y);
            phone.set("cameraX", cameraX);
            phone.set("cameraY", cameraY);
        });
    }

    // 把第row个敌人放到脚下(x, y)，在原地不动，带hp点生命
    private void placeEnemy(int row, int x, int y, int hp) throws Exception {
        phone.onEventThread(() -> {
            // Writes straight into the live row: SPEED 0 keeps the enemy where it is placed, and
            // FRAME is reset to 0.
            short[] enemy = phone.enemies()[row];
            enemy[X] = (short) x;
            enemy[Y] = (short) y;
            enemy[SPEED] = 0;
            enemy[HP] = (short) hp;
            enemy[FRAME] = 0;
        });
    }

    // 除了keep之外的敌人都退出战斗（机关不动）
    private void clearEnemiesBut(int keep) throws Exception {
        phone.onEventThread(() -> {
            short[][] enemies = phone.enemies();
            for (int i = 0; i < enemies.length; i++) {
                // Rows of TYPE 0 are left as they are; every other row loses ACTIVE and gets DROP
                // -1, and keep -1 removes them all.
                if (i != keep && enemies[i][TYPE] != 0) {
                    enemies[i][ACTIVE] = 0;
                    enemies[i][DROP] = -1;
                }
            }
        });
    }

    @Test
    public void newGameLoadsStageZeroThenTheStoryTheTitleAndTheCurtain() throws Exception {
        phone = new Phone();
        phone.toMenu();
        phone.hit(Phone.FIRE);
        // Waiting for scrollIndex above 5 makes sure the story has really begun before checking
        // what the load built.
        Phone.waitUntil("the story scrolls", () -> phone.flag("storyDisplayed") && phone.num("scrollIndex") > 5);
        // Stage 0's map is 80 columns by 20 rows, which is 1600 tiles.
        assertEquals(1600, phone.tiles().length);
        assertNotNull(phone.get("skyImage"));
        Phone.waitUntil("the music plays", () -> ((Player) phone.get("bgmPlayer")).getState() == Player.STARTED);
        phone.press(Phone.LEFT_SOFT);
        // A single snapshot from the step where the story flag drops: the stage title must already
        // be up, and frameCounter at most 35; the curtain below opens only after frame 35, while
        // scrollIndex counts up.
        int[] title = phone.waitFor("the story ends", v -> v[0] == 0, "storyDisplayed", "stageLoading", "frameCounter");
        phone.release(Phone.LEFT_SOFT);
        assertEquals("the stage title shows", 1, title[1]);
        assertTrue(title[2] <= 35);
        phone.waitFor("the curtain opens", v -> v[0] > 35 && v[1] > 0, "frameCounter", "scrollIndex");
        Phone.waitUntil("play starts", () -> !phone.flag("stageLoading"));
        assertEquals(1, phone.num("gameState"));
        // After a new game has started, the first menu entry continues instead of starting over.
        assertFalse("the first entry now says continue", phone.flag("firstLaunch"));
    }

    @Test
    public void theStorySkipsWithFiveAndWithATap() throws Exception {
        phone = new Phone();
        phone.toMenu();
        phone.hit(Phone.FIRE);
        Phone.waitUntil("the story scrolls", () -> phone.flag("storyDisplayed"));
        // The 5 key skips the story as the left soft key does.
        phone.press(Phone.NUM5);
        assertEquals("the stage title follows", 1, phone.waitFor("the story ends", v -> v[0] == 0, "storyDisplayed", "stageLoading")[1]);
        // The first MIDlet is closed before a second Phone starts, because the emulator runs one
        // at a time.
        phone.close();

        phone = new Phone();
        phone.toMenu();
        phone.hit(Phone.FIRE);
        Phone.waitUntil("the story scrolls", () -> phone.flag("storyDisplayed") && phone.num("scrollIndex") > 5);
        // A tap in the middle of the screen also skips the story.
        phone.tap(120, 160);
        int[] title = phone.waitFor("the story ends", v -> v[0] == 0, "storyDisplayed", "stageLoading", "frameCounter");
        assertEquals("the stage title follows", 1, title[1]);
        assertTrue(title[2] <= 35);
    }

    @Test
    public void theRightSoftKeyGoesToTheMenuAndTheFirstEntryResumes() throws Exception {
        play();
        // From x 5, ten 10 px steps take him to x 105.
        phone.press(Phone.RIGHT);
        Phone.waitUntil("he runs", () -> phone.num("heroX") >= 105);
        phone.release(Phone.RIGHT);
        settle();
        int x = phone.num("heroX");
        int[] map = phone.tiles();
        // Right soft opens the menu on entry 0, and fire there continues: he keeps his x and the
        // map is the same array, so the stage was not reloaded.
        phone.hit(Phone.RIGHT_SOFT);
        assertEquals(0, phone.num("gameState"));
        assertEquals(0, phone.num("menuIndex"));
        phone.hit(Phone.FIRE);
        Phone.waitUntil("play goes on", () -> phone.num("gameState") == 1);
        phone.ticks(3);
        assertEquals(x, phone.num("heroX"));
        assertSame("the stage is not loaded again", map, phone.tiles());
    }

    @Test
    public void runMovesTenPixelsATickAndTheCameraFollows() throws Exception {
        play();
        phone.press(Phone.RIGHT);
        // From the start x of 5 he moves 10 px a tick, so every x he reaches ends in 5; for
        // example, 30 ticks give 305.
        Phone.waitUntil("he runs", () -> phone.num("heroX") >= 305);
        phone.release(Phone.RIGHT);
        settle();
        int x = phone.num("heroX");
        assertEquals("10 px steps from x 5", 5, x % 10);
        // heroY 372 is his height on stage 0's ground, where his feet are at 432.
        assertEquals("he runs on the ground", 372, phone.num("heroY"));
        // The camera has scrolled and keeps him at most 110 px from its left edge.
        assertTrue(phone.num("cameraX") > 0 && x - phone.num("cameraX") <= 110);
        // The 4 key runs left and turns him, and one hit of 6 turns him right again.
        phone.press(Phone.NUM4);
        Phone.waitUntil("he runs back", () -> phone.num("heroX") <= x - 100);
        phone.release(Phone.NUM4);
        assertTrue(phone.flag("facingLeft"));
        phone.hit(Phone.NUM6);
        assertFalse(phone.flag("facingLeft"));
    }

    @Test
    public void aWallTileStopsARun() throws Exception {
        play();
        // Stage 0 tests the tile at his head on the right edge: row 372 / 24, column 48 / 24.
        phone.onEventThread(() -> phone.tiles()[15 * 80 + 2] = 7);
        phone.press(Phone.RIGHT);
        phone.ticks(4);
        phone.release(Phone.RIGHT);
        // Four ticks with right held leave him at his start, x 5.
        assertEquals(5, phone.num("heroX"));
        // Going left, stage 0 also tests the tile 20 px below his feet on his left edge: row 452
        // / 24, column 305 / 24.
        placeHero(305, 372, 200, 160);
        // Row 18 is 452 / 24 and column 12 is 305 / 24, so the index is 18 * 80 + 12 = 1452.
        phone.onEventThread(() -> phone.tiles()[18 * 80 + 12] = 14);
        phone.press(Phone.LEFT);
        phone.ticks(4);
        phone.release(Phone.LEFT);
        assertEquals(305, phone.num("heroX"));
        // Stage 1 tests the tile 20 px below his feet on the right edge: row 212 / 24, column 2.
        loadStage(1);
        // Row 8, column 2 gives index 642.
        phone.onEventThread(() -> phone.tiles()[8 * 80 + 2] = 9);
        phone.press(Phone.RIGHT);
        phone.ticks(4);
        phone.release(Phone.RIGHT);
        assertEquals(5, phone.num("heroX"));
        // Tile 1 in the same cell lets him through, so whether he is blocked depends on the tile
        // number.
        phone.onEventThread(() -> phone.tiles()[8 * 80 + 2] = 1);
        phone.hit(Phone.RIGHT);
        assertTrue(phone.num("heroX") > 5);
    }

    @Test
    public void offALedgeHeFallsAndLandsOnTheGround() throws Exception {
        play();
        // The row 16 ledge of stage 0 ends at column 40 (x 983).
        placeHero(940, 324, 840, 160);
        settle();
        assertEquals(324, phone.num("heroY"));
        phone.press(Phone.RIGHT);
        int[] fall = phone.waitFor("he falls", v -> v[0] > 324, "heroY", "heroState");
        phone.release(Phone.RIGHT);
        // If the snapshot caught him above the ground, he must be in state 10; a first sample
        // already at 372 skips that check.
        if (fall[0] < 372) {
            assertEquals("in the air", 10, fall[1]);
        }
        settle();
        assertEquals(372, phone.num("heroY"));
        assertEquals(0, phone.num("heroState"));
    }

    // 把升降平台放到顶面top、正在上升，英雄站在上面
    private void rideThePlatform(int top, int x, int cameraX, int cameraY) throws Exception {
        phone.onEventThread(() -> {
            // Column 3 of row 0 is the platform's top, and column 0 is set to 0, the rising case;
            // heroY is top - 60, the same 60 px offset as on the ground.
            short[] platform = ((short[][]) phone.get("platformData"))[0];
            platform[0] = 0;
            platform[3] = (short) top;
            phone.set("heroX", x);
            phone.set("heroY", top - 60);
            phone.set("cameraX", cameraX);
            phone.set("cameraY", cameraY);
        });
        // After 20 ticks the top must have risen at least 20 px, and he must be within 2 px of top
        // - 60; from a top of 160 that means a top of 140 or less with him near y 80.
        phone.ticks(20);
        int[] now = new int[2];
        phone.onEventThread(() -> {
            now[0] = ((short[][]) phone.get("platformData"))[0][3];
            now[1] = phone.num("heroY");
        });
        assertTrue("the platform rises", now[0] <= top - 20);
        assertTrue("he rides with it", Math.abs(now[1] - (now[0] - 60)) <= 2);
    }

    @Test
    public void theMovingPlatformsCarryHim() throws Exception {
        play();
        // A platform on stage 0 near x 1630, then one on stage 2 near x 180.
        rideThePlatform(160, 1630, 1520, 40);
        loadStage(2);
        rideThePlatform(610, 180, 60, 304);
    }

    @Test
    public void jumpRisesSeventyTwoPixelsAndComesDown() throws Exception {
        play();
        // How far he has risen after each of the first ten jump frames; then he falls 15 px a
        // frame from the top, 72 px up.
        int[] rise = {0, 10, 20, 30, 40, 50, 56, 62, 68, 70, 72};
        phone.press(Phone.UP);
        Phone.waitUntil("he jumps", () -> phone.flag("isJumping"));
        phone.release(Phone.UP);
        Phone.waitUntil("he lands", () -> {
            int[] now = phone.read("jumpFrame", "heroY", "isJumping");
            if (now[2] == 1) {
                // Up to jump frame 10 he is at 372 - rise[frame]; after that, at 300 + 15 * (frame
                // - 10), so frame 12 is 330 and frame 14 is 360, and he is checked only while
                // isJumping is 1.
                int expected = now[0] <= 10 ? 372 - rise[now[0]] : 300 + 15 * (now[0] - 10);
                assertEquals("at jump frame " + now[0], expected, now[1]);
            }
            return now[2] == 0;
        });
        settle();
        assertEquals(372, phone.num("heroY"));
        // The 2 key also starts a jump.
        phone.hit(Phone.NUM2);
        assertTrue(phone.flag("isJumping"));
    }

    @Test
    public void aJumpLandsOnTheLedgeAboveAndHoldsInTheAir() throws Exception {
        play();
        // Under the row 16 ledge (feet 384) of stage 0.
        placeHero(800, 372, 700, 160);
        settle();
        phone.hit(Phone.UP);
        Phone.waitUntil("he lands", () -> !phone.flag("isJumping"));
        settle();
        assertEquals(324, phone.num("heroY"));
        // With the camera at the top, he cannot rise above y 0: from the row 4 ledge (y 36) he
        // reaches it on jump frame 4 and stays there until the rise ends.
        clearEnemiesBut(-1);
        placeHero(200, 36, 100, 0);
        phone.hit(Phone.UP);
        Phone.waitUntil("he lands", () -> {
            int[] now = phone.read("jumpFrame", "heroY", "isJumping");
            // Jump frame 4 would take him to 36 - 40 = -4, so from frame 4 through frame 10 his y
            // is held at 0.
            if (now[2] == 1 && now[0] >= 4 && now[0] <= 10) {
                assertEquals("at jump frame " + now[0], 0, now[1]);
            }
            return now[2] == 0;
        });
        settle();
        // Falling back, he lands on the row 4 ledge he started on, whose feet at 96 give 36.
        assertEquals(36, phone.num("heroY"));
    }

    @Test
    public void downHoldsThePose() throws Exception {
        play();
        phone.press(Phone.DOWN);
        phone.ticks(2);
        // Holding down, or the 8 key, keeps him in state 4; on release he returns to state 0
        // within two ticks.
        assertEquals(4, phone.num("heroState"));
        phone.release(Phone.DOWN);
        phone.ticks(2);
        assertEquals(0, phone.num("heroState"));
        phone.press(Phone.NUM8);
        phone.ticks(2);
        assertEquals(4, phone.num("heroState"));
        phone.release(Phone.NUM8);
    }

    @Test
    public void starChargesFivePowerATickUpTo160() throws Exception {
        play();
        // Starting at 100, filling takes (160 - 100) / 5 = 12 ticks, and each sample must be a
        // multiple of 5.
        phone.onEventThread(() -> phone.set("heroPower", 100));
        phone.press(Phone.STAR);
        Phone.waitUntil("the power is full", () -> {
            int power = phone.num("heroPower");
            assertEquals(0, power % 5);
            return power == 160;
        });
        // At full power he stays in state 9, and further ticks do not push power past 160.
        assertEquals(9, phone.num("heroState"));
        phone.ticks(3);
        assertEquals(160, phone.num("heroPower"));
        phone.release(Phone.STAR);
    }

    @Test
    public void attackHitsTheEnemyHeFacesInReachForFifty() throws Exception {
        play();
        clearEnemiesBut(2);
        // An enemy at x 30 is in reach in front of him at x 5; one swing takes 50, leaving 50 of
        // 100.
        placeEnemy(2, 30, 432, 100);
        phone.press(Phone.FIRE);
        phone.release(Phone.FIRE);
        Phone.waitUntil("the swing lands", () -> phone.enemies()[2][HP] < 100);
        assertEquals(50, phone.enemies()[2][HP]);
        // The next step waits for the swing to end and for pendingInput to read 100 again.
        Phone.waitUntil("the swing ends", () -> phone.num("heroState") == 0 && phone.num("pendingInput") == 100);
        // Facing away, the swing misses.
        phone.hit(Phone.LEFT);
        placeEnemy(2, 30, 432, 100);
        phone.hit(Phone.FIRE);
        phone.ticks(6);
        assertEquals(100, phone.enemies()[2][HP]);
    }

    @Test
    public void threeSwingsThenTheComboHoldsItsPose() throws Exception {
        play();
        // Each of the first three swings raises comboCount by one, and the check runs only after
        // he stands again.
        for (int swing = 1; swing <= 3; swing++) {
            phone.hit(Phone.FIRE);
            Phone.waitUntil("the swing ends", () -> phone.num("heroState") == 0);
            assertEquals(swing, phone.num("comboCount"));
        }
        // The fourth press holds a pose during which comboCount counts past 3 and then returns to
        // 0; most keeps the highest value seen, because polling may miss single values.
        int[] most = {0};
        phone.press(Phone.FIRE);
        phone.release(Phone.FIRE);
        Phone.waitUntil("the combo ends", () -> {
            most[0] = Math.max(most[0], phone.num("comboCount"));
            return most[0] > 3 && phone.num("comboCount") == 0;
        });
        assertTrue("the held pose counts on", most[0] > 3);
        assertEquals(0, phone.num("heroState"));
    }

    @Test
    public void specialAttackCostsFiftyAndItsParticlesHitForOneHundredFifty() throws Exception {
        play();
        clearEnemiesBut(2);
        // Every particle starts at the screen's corner and falls 5 px right and 10 px down a
        // tick, so it crosses this enemy (world x 20..58, y 230..274 with the camera at y 160) on
        // the last three ticks of the attack.
        phone.onEventThread(() -> phone.set("random", new Random() {
            public int nextInt() {
                return 0;
            }
        }));
        placeEnemy(2, 20, 274, 200);
        phone.press(Phone.NUM7);
        phone.release(Phone.NUM7);
        // The attack takes its power when it ends, and the hero stands again in the same tick.
        assertEquals(0, phone.waitFor("the special attack ends", v -> v[0] < 160, "heroPower", "heroState")[1]);
        // 160 - 50 leaves 110 power, and 200 - 150 leaves 50 HP.
        assertEquals(110, phone.num("heroPower"));
        assertEquals(50, phone.enemies()[2][HP]);

        // 40 is below the 50 the attack costs, so it does not start.
        phone.onEventThread(() -> phone.set("heroPower", 40));
        phone.hit(Phone.NUM7);
        phone.ticks(3);
        assertEquals("too little power starts nothing", 0, phone.num("heroState"));
        assertEquals(40, phone.num("heroPower"));
    }

    // 按9放重击，等它结束：结束时它才扣掉力量
    private void heavyAttack() throws Exception {
        int power = phone.num("heroPower");
        phone.press(Phone.NUM9);
        phone.release(Phone.NUM9);
        // Power, state and heavyAttackActive are read in one snapshot, because power drops only
        // when the attack ends, in the same tick that he stands again.
        phone.waitFor("the heavy attack ends", v -> v[0] < power && v[1] == 0 && v[2] == 0, "heroPower", "heroState", "heavyAttackActive");
    }

    @Test
    public void heavyAttackCostsEightyAndHitsTheEnemiesInItsBox() throws Exception {
        play();
        clearEnemiesBut(2);
        // Facing right, the box spans x 70..145 in front of him at x 5.
        placeEnemy(2, 60, 432, 200);
        heavyAttack();
        // Facing right, the hit takes 105 (200 - 105 = 95), and 160 - 80 leaves 80 power.
        assertEquals(95, phone.enemies()[2][HP]);
        assertEquals(80, phone.num("heroPower"));
        phone.press(Phone.RIGHT);
        // He moving off x 5 shows that keys work again after the attack.
        Phone.waitUntil("other keys work again", () -> phone.num("heroX") > 5);
        phone.release(Phone.RIGHT);
        // Facing left, the box spans x 215..350 around him at x 300, and a hit takes 120.
        phone.onEventThread(() -> {
            phone.set("heroX", 300);
            phone.set("cameraX", 200);
            phone.set("facingLeft", true);
            phone.set("heroPower", 160);
        });
        placeEnemy(2, 230, 432, 200);
        heavyAttack();
        // Facing left, the hit takes 120 (200 - 120 = 80), and power goes from 160 to 80 again.
        assertEquals(80, phone.enemies()[2][HP]);
        assertEquals(80, phone.num("heroPower"));

        // 70 is below the 80 the attack costs, so it does not start.
        phone.onEventThread(() -> phone.set("heroPower", 70));
        phone.hit(Phone.NUM9);
        phone.ticks(3);
        assertEquals("too little power starts nothing", 0, phone.num("heroState"));
        assertEquals(70, phone.num("heroPower"));
    }

    @Test
    public void enemiesPatrolChaseTheHeroAndStrikeInReach() throws Exception {
        play();
        clearEnemiesBut(2);
        // Far from the hero, row 2 walks between x 800 and 940 at 3 px a tick.
        phone.onEventThread(() -> {
            // At 934, facing right at 3 px a tick, his next step is 937, so he turns there or
            // later and then walks back.
            phone.enemies()[2][X] = 934;
            phone.enemies()[2][DIR] = 1;
        });
        Phone.waitUntil("he turns at the right end", () -> phone.enemies()[2][DIR] == 0);
        int turnedAt = phone.enemies()[2][X];
        assertTrue("he walked up to his end", turnedAt >= 937);
        phone.ticks(2);
        assertTrue(phone.enemies()[2][X] < turnedAt);
        // Moved to x 200 with bounds 0 to 400, he is close enough to the hero at x 5 to chase him.
        phone.onEventThread(() -> {
            short[] enemy = phone.enemies()[2];
            enemy[X] = 200;
            enemy[Y] = 432;
            enemy[MIN_X] = 0;
            enemy[MAX_X] = 400;
        });
        phone.ticks(3);
        assertTrue("he chases", phone.enemies()[2][X] < 200);
        int[] hit = phone.waitFor("he strikes", v -> v[0] < 200, "heroHealth", "heroState", "invincibleFrames");
        // The strike takes 10, leaving 190, and puts the hero in state 8 with more than 15 of his
        // 20 safe ticks left when seen.
        assertArrayEquals(new int[]{190, 8}, new int[]{hit[0], hit[1]});
        assertTrue(hit[2] > 15);
    }

    @Test
    public void aHitGivesTwentyTicksOfInvincibility() throws Exception {
        play();
        clearEnemiesBut(2);
        placeEnemy(2, 30, 432, 100);
        // invincibleFrames counts down from 20 after a hit, so it tells how many ticks ago the
        // first hit was when the test sees it.
        int[] first = phone.waitFor("the first hit", v -> v[0] < 200, "heroHealth", "frameCounter", "invincibleFrames");
        int[] next = phone.waitFor("the next hit", v -> v[0] < 190, "heroHealth", "frameCounter");
        // first[1] - (20 - first[2]) is the frame of the first hit; for example, seen at frame 500
        // with 18 ticks left, it was frame 498, so the next hit must come at frame 517 or later.
        assertTrue(next[1] - (first[1] - (20 - first[2])) >= 19);
        // The second strike also takes 10, leaving 180.
        assertEquals(180, next[0]);
    }

    @Test
    public void aTrapHurtsFortyOnlyInItsActivePhase() throws Exception {
        play();
        // Trap row 0 of stage 0 stands at x 1272 on the ground.
        int[] frame = new int[1];
        phone.onEventThread(() -> {
            phone.set("heroX", 1262);
            phone.set("cameraX", 1160);
            // FRAME 0 restarts the trap's cycle at the step where the start frame is taken.
            phone.enemies()[0][FRAME] = 0;
            frame[0] = phone.num("frameCounter");
        });
        int[] bite = phone.waitFor("the trap bites", v -> v[0] < 200, "heroHealth", "heroState", "frameCounter");
        // The bite comes at least 19 ticks after the restart, takes 40 (200 - 40 = 160) and puts
        // him in state 8.
        assertTrue(bite[2] - frame[0] >= 19);
        assertArrayEquals(new int[]{160, 8}, new int[]{bite[0], bite[1]});
    }

    @Test
    public void aBeatenEnemyDropsAnItemThatRefills() throws Exception {
        play();
        clearEnemiesBut(2);
        // Facing left at x 300, he reaches an enemy at x 265, whose drop lies out of his reach.
        phone.onEventThread(() -> {
            phone.set("heroX", 300);
            phone.set("cameraX", 200);
            phone.set("facingLeft", true);
            phone.set("heroHealth", 100);
            phone.set("heroPower", 100);
        });
        // 50 HP falls to a single 50-point swing.
        placeEnemy(2, 265, 432, 50);
        phone.press(Phone.FIRE);
        phone.release(Phone.FIRE);
        Phone.waitUntil("the enemy drops an item", () -> ((int[][]) phone.get("dropItemsData"))[0][2] != -1);
        int[] drop = ((int[][]) phone.get("dropItemsData"))[0].clone();
        assertEquals(0, phone.enemies()[2][ACTIVE]);
        // The item lies where the enemy stood, in slot 0, with its kind in column 2 and -1 meaning
        // empty.
        assertArrayEquals(new int[]{265, 432}, new int[]{drop[0], drop[1]});
        assertTrue("kind " + drop[2], drop[2] >= 1 && drop[2] <= 3);
        phone.ticks(3);
        // Three ticks later nothing has been picked up, because the item is out of his reach.
        assertArrayEquals(new int[]{100, 100}, new int[]{phone.num("heroHealth"), phone.num("heroPower")});
        phone.press(Phone.LEFT);
        Phone.waitUntil("he walks over it", () -> ((int[][]) phone.get("dropItemsData"))[0][2] == -1);
        phone.release(Phone.LEFT);
        // Kind 1 fills health to 200, kind 2 adds 40 to health, and kind 3 fills power to 160.
        int[] expected = {drop[2] == 1 ? 200 : drop[2] == 2 ? 140 : 100, drop[2] == 3 ? 160 : 100};
        assertArrayEquals(expected, new int[]{phone.num("heroHealth"), phone.num("heroPower")});
    }

    @Test
    public void dropsRefillUpToTheirCaps() throws Exception {
        play();
        clearEnemiesBut(-1);
        // {kind, health before, power before, lives before} and what each gives.
        int[][] cases = {{0, 200, 155, 3}, {1, 20, 100, 3}, {2, 180, 100, 3}, {3, 200, 5, 3}, {4, 200, 160, 3}};
        int[][] after = {{200, 160, 3}, {200, 100, 3}, {200, 100, 3}, {200, 160, 3}, {200, 160, 4}};
        for (int i = 0; i < cases.length; i++) {
            int[] c = cases[i];
            phone.onEventThread(() -> {
                phone.set("heroHealth", c[1]);
                phone.set("heroPower", c[2]);
                phone.set("heroLives", c[3]);
                int[] drop = ((int[][]) phone.get("dropItemsData"))[4];
                // Slot 4 is placed at x 20 on the ground, close enough to him at x 5 that he takes
                // it without moving.
                drop[0] = 20;
                drop[1] = 432;
                drop[2] = c[0];
            });
            Phone.waitUntil("he picks it up", () -> ((int[][]) phone.get("dropItemsData"))[4][2] == -1);
            assertArrayEquals("kind " + c[0], after[i], new int[]{phone.num("heroHealth"), phone.num("heroPower"), phone.num("heroLives")});
        }
    }

    @Test
    public void atZeroHealthALifeGoesAndHeRisesAfter101Ticks() throws Exception {
        play();
        clearEnemiesBut(-1);
        int[] frame = new int[1];
        phone.onEventThread(() -> {
            phone.set("heroHealth", 0);
            frame[0] = phone.num("frameCounter");
        });
        Phone.waitUntil("he lies down", () -> !phone.flag("isHeroAlive"));
        // Zero health costs one life, 3 to 2, as soon as he lies down.
        assertEquals(2, phone.num("heroLives"));
        phone.hit(Phone.RIGHT);
        // While he is down, right does not move him from x 5.
        assertEquals("keys wait while he is down", 5, phone.num("heroX"));
        Phone.waitUntil("he rises", () -> phone.flag("isHeroAlive"));
        // He rises after at least 100 ticks with full health of 200, and no further life is lost.
        assertTrue(phone.num("frameCounter") - frame[0] >= 100);
        assertEquals(200, phone.num("heroHealth"));
        assertEquals(2, phone.num("heroLives"));
    }

    @Test
    public void aFallBelowEachMapCostsALifeAndRestartsHimOnTheStagesGround() throws Exception {
        play();
        clearEnemiesBut(-1);
        // {stage, rows, start x, where he stands at the start (heroY)}
        int[][] stages = {{0, 20, 0, 372}, {1, 12, 0, 132}, {2, 26, 48, 108}, {3, 30, 865, 396}, {4, 12, 0, 180}};
        for (int[] stage : stages) {
            if (stage[0] > 0) {
                loadStage(stage[0]);
                clearEnemiesBut(-1);
            }
            assertEquals("stage " + stage[0] + " starts him on the ground", stage[3], phone.num("heroY"));
            phone.onEventThread(() -> {
                phone.set("heroLives", 3);
                phone.set("heroX", 400);
                // rows * 24 - 10 is 10 px above the bottom of the map; on stage 0, with 20 rows,
                // that is 470.
                phone.set("heroY", stage[1] * 24 - 10);
            });
            Phone.waitUntil("a life goes", () -> phone.num("heroLives") == 2);
            settle();
            assertEquals(stage[3], phone.num("heroY"));
            // He restarts at or left of the stage's start x, where a start of 0 shows as 5 after a
            // tick.
            assertTrue(phone.num("heroX") <= Math.max(5, stage[2]));
        }
    }

    @Test
    public void withNoLivesLeftGameOverShowsThenTheMenuWithAFreshGame() throws Exception {
        play();
        phone.onEventThread(() -> {
            phone.set("heroLives", 1);
            // 470 is below stage 0's ground, so the fall takes his last life.
            phone.set("heroY", 470);
        });
        Phone.waitUntil("game over shows", () -> phone.num("gameState") == 7);
        Phone.waitUntil("the menu shows", () -> phone.num("gameState") == 0);
        // Game over leads back to the menu with a new game: first entry, stage 0, 3 lives, 200
        // health and the start x.
        assertTrue(phone.flag("firstLaunch"));
        assertEquals(0, phone.num("stageIndex"));
        phone.hit(Phone.FIRE);
        Phone.waitUntil("a new game's story", () -> phone.flag("storyDisplayed"));
        assertEquals(3, phone.num("heroLives"));
        assertEquals(200, phone.num("heroHealth"));
        assertTrue(phone.num("heroX") <= 5);
    }

    // 不按键时等第stage关载入：在事件线程里首次看到它的那一步，标题在显示，英雄在该关的起点
    private void exitTo(int stage, int startX) throws Exception {
        // The snapshot comes from the step where stageIndex first has the new value, before any
        // tick could move him from the start.
        int[] now = phone.waitFor("stage " + stage + " loads", v -> v[0] == stage, "stageIndex", "stageLoading", "heroX");
        assertEquals("its title shows", 1, now[1]);
        // A play tick moves a start at x 0 to x 5.
        assertEquals("he starts at x " + startX, Math.max(5, startX), Math.max(5, now[2]));
    }

    @Test
    public void eachStageExitLoadsTheNextStageWithItsTitle() throws Exception {
        play();
        // Each exit is met with no key held, so no tick after the load moves him off the start.
        // Stage 0: the guard (row 12) is beaten; he stands on row 4 at the right edge.
        clearEnemiesBut(-1);
        // cameraX 1680 plus the 240 px screen reaches 1920, the right end of an 80-column map,
        // where x 1857 stands at the edge.
        placeHero(1857, 36, 1680, 0);
        exitTo(1, 0);
        // Stage 1: the right edge.
        settle();
        placeHero(1857, 180, 1680, -32);
        exitTo(2, 48);
        // Stage 2: the guard (row 9) is beaten; he stands at the bottom, left of the gate.
        settle();
        clearEnemiesBut(-1);
        placeHero(10, 516, 0, 304);
        exitTo(3, 865);
        // Stage 3: above row 5 at the right edge.
        settle();
        clearEnemiesBut(-1);
        placeHero(865, 36, 720, 0);
        exitTo(4, 0);
    }

    @Test
    public void theExitsStayShutUntilTheirConditions() throws Exception {
        play();
        // Stage 0 with its guard (row 12) standing.
        placeHero(1835, 36, 1680, 0);
        // With the guard still standing, running into the edge and holding for 25 more ticks
        // leaves him on stage 0.
        phone.press(Phone.RIGHT);
        Phone.waitUntil("he reaches the edge", () -> phone.num("heroX") >= 1875);
        phone.ticks(25);
        phone.release(Phone.RIGHT);
        assertEquals(0, phone.num("stageIndex"));
        // Stage 2 with its guard (row 9) standing: the gate holds him right of x 56.
        loadStage(2);
        // On stage 2 the gate stops him at exactly x 56, and he stays on stage 2.
        placeHero(100, 516, 0, 304);
        phone.press(Phone.LEFT);
        Phone.waitUntil("the gate stops him", () -> phone.num("heroX") == 56);
        phone.ticks(25);
        phone.release(Phone.LEFT);
        assertEquals(2, phone.num("stageIndex"));
        // Stage 3 at the right edge but on the ground.
        loadStage(3);
        // A fresh stage 3 starts him at its right edge, x 865, but on the ground, and 25 ticks
        // change nothing.
        phone.ticks(25);
        assertEquals(865, phone.num("heroX"));
        assertEquals(3, phone.num("stageIndex"));
    }

    @Test
    public void beatingTheLastBossEndsTheGame() throws Exception {
        play();
        loadStage(4);
        phone.onEventThread(() -> {
            phone.set("heroX", 600);
            phone.set("cameraX", 500);
        });
        // The boss in row 1 has 50 HP, so one swing from the hero at x 600 beats it; rows 2 and 3
        // are made active so that their removal can be seen.
        placeEnemy(1, 620, 216, 50);
        clearEnemiesBut(1);
        phone.onEventThread(() -> {
            phone.enemies()[2][ACTIVE] = 1;
            phone.enemies()[3][ACTIVE] = 1;
        });
        phone.press(Phone.FIRE);
        phone.release(Phone.FIRE);
        Phone.waitUntil("the boss falls", () -> phone.enemies()[1][ACTIVE] == 0);
        phone.ticks(2);
        // Two ticks after the boss falls, both rows are inactive.
        assertEquals("his guards vanish", 0, phone.enemies()[2][ACTIVE] + phone.enemies()[3][ACTIVE]);
        Phone.waitUntil("the ending scrolls", () -> phone.flag("endingShown") && phone.num("scrollIndex") > 5);
        // Skip to the ending's last lines.
        phone.onEventThread(() -> phone.set("scrollIndex", 620));
        // At the end of the ending the game thread stops and the MIDlet reports itself destroyed,
        // so tearDown sends no destroyApp.
        Phone.waitUntil("the game thread ends", () -> !Phone.gameThreadRunning());
        assertTrue("the MIDlet ends", phone.destroyed());
    }
}
