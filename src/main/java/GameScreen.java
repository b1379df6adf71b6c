/*
 * Runs a side-scrolling action game of five stages on a full-screen 240 by 320 MIDP canvas. It
 * also shows splash, menu, music choice, help, about, story, ending and game-over screens. The
 * constructor starts a thread whose run loop advances frameCounter and asks for repaints. Each
 * paint first calls updateGame, which uses the key held in pendingInput to move the hero, camera,
 * enemies, drops and platform, and then draws the screen that gameState selects. loadStage and
 * loadMap fill the per-stage state that every other method reads: mapTiles, enemyData rows read
 * through the col* indices, lightPositions, platformData and dropItemsData. Every method except
 * the constructor first compares one guard field with an entry of GuardTable.values, and on a
 * mismatch it returns at once, doing nothing or returning false or 0.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

// 游戏主场景类，构建游戏场景并处理游戏逻辑。
public final class GameScreen extends Canvas implements Runnable {
    /**
     * Replaced by the stage's own sheet on every loadStage call. drawMap clips each map cell to 24
     * by 24 and draws this sheet shifted under the clip, so a tile id selects one cell of a sheet
     * that is six cells wide.
     */
    public Image elementTileSet; // 当前关卡的地图图块
    /**
     * Time of the last tick in milliseconds. run ticks once at least 5 ms have passed since this
     * time. Setting it to 0 on a stage load makes the next loop pass tick at once.
     */
    private long lastTickTime = 0L;
    /**
     * Tick count that run raises by one per tick. It is the animation clock (divided by 2, 3, 5 or
     * 10) and the timer for the splash screens and the stage title. Past 280000 it wraps to 500,
     * and stage loads and the end of the story set it back to 0.
     */
    private int frameCounter = 0;
    /**
     * Written by pauseGame and resumeGame and read by the game thread, so it is volatile. While it
     * is true the run loop makes no ticks and asks for no repaints.
     */
    private volatile boolean isPaused = false;
    /**
     * Ends the run loop, after which run closes the music player and calls notifyDestroyed. It is
     * set by stopGame, by paint in gameState 5, and by drawEnding once the ending text has
     * scrolled away.
     */
    private volatile boolean shouldStopThread = false;
    /**
     * Read only by run, which calls notifyDestroyed on it once the loop has ended.
     */
    private MIDlet midlet = null; // 主游戏MIDlet引用
    /**
     * Highlighted menu row, 0 to 4. Confirming a row sets gameState to menuIndex + 1, so rows 0 to
     * 4 open play, music choice, help, about and exit (states 1 to 5).
     */
    private int menuIndex = 0;
    /**
     * False while the title picture and its prompt are on screen. The first key or tap sets it,
     * and updateGame uses up that key so it does not also act on the menu.
     */
    private boolean introFinished = false;
    /**
     * True until play has been chosen once. While it is true, drawMenu shows menuImages[0] on the
     * first row (menuImages[5] afterwards) and a confirming tap in pointerPressed also loads the
     * stage. Game over sets it back to true.
     */
    private boolean firstLaunch = true;
    /**
     * Screen state: -2 and -1 are the two splash pictures, 0 the menu, 1 play, 2 music choice, 3
     * help, 4 about, 5 exit and 7 game over. It starts at -2 so that the first paints show the
     * first splash picture.
     */
    private int gameState = -2;
    /**
     * Eight menu pictures. Indices 0 to 4 are the five menu rows, 5 replaces row 0 once play has
     * started, and 6 and 7 are the two music options.
     */
    private Image[] menuImages = null;
    /**
     * Highlight pictures with the same indices as menuImages, drawn over the selected row.
     */
    private Image[] menuSelectionImages = null;
    private Image mainTitleImage = null;
    private Image welcomeImage = null;
    /**
     * Four animation frames drawn on both sides of the chosen music option, changing every 5
     * ticks.
     */
    private Image[] menuFireEffect = null;
    /**
     * Set when a stage needs its title and curtain. paint then calls drawStageTitle, which clears
     * the flag once the curtain has opened. In stage 0 the flag is set only when the story ends.
     */
    private boolean stageLoading = false;
    private byte musicChoice = 0; // 0 播放音乐，1 关闭音乐
    /**
     * Created once, on the first loadStage, and set to loop without end. Until then it is null.
     * Every start or stop call sits in a try whose catch ignores the failure, so a null player is
     * silently skipped.
     */
    private Player bgmPlayer;
    /**
     * While true, paint overlays drawStory and its play branch draws no map and no hero.
     * loadStage(0) sets it, and drawStory clears it when the story ends or is skipped.
     */
    private boolean storyDisplayed = false;
    /**
     * Starts true so that the first play paint loads the current stage. The exit tests in
     * updateEnemies set it after raising stageIndex. updateGame, or the end of paint, then clears
     * it and calls loadStage.
     */
    private boolean stageLoadRequested = true;
    /**
     * Current stage, 0 to 4. It is the row read from levelConfig and selects every stage-specific
     * branch.
     */
    private int stageIndex = 0;
    /**
     * Set when the stage's gate enemy has fallen (row 12 in stage 0, row 9 in stage 2). While it
     * is false, the movement code holds the hero back at lightPositions[3]. Once it is true, paint
     * counts gateTimer up and plays the opening frames.
     */
    private boolean gateOpen = false;
    /**
     * Paints since gateOpen was set. The stage exits need it at 20 or more, and the exit test then
     * holds it at 20.
     */
    private int gateTimer = 0;
    /**
     * Both camera fields are the world position of the screen's top-left corner, and everything is
     * drawn at its world position minus the camera. The vertical limit is rows x 24 - 320, which
     * is 20 x 24 - 320 = 160 in stage 0. The horizontal limit is columns x 24 - 240, which is 1680
     * in stage 0.
     */
    private int cameraX = 0; // 相机的 X 坐标
    private int cameraY = 272;  //相机的Y坐标
    /**
     * Tile ids of the current stage in row-major order, one per 24 by 24 cell, so cell (row, col)
     * is at index row x columns + col. Ids below 1 are empty. The array is null until loadMap runs
     * and again after game over, and paint shows the centred yellow text while it is null.
     */
    private int[] mapTiles;

    // 图像和动画相关字段
    private Image skyImage;
    /**
     * Loaded once and kept for every stage. Only its width is read here, when the scroll offsets
     * are wrapped.
     */
    private Image bgImage;
    /**
     * Pictures for lights, the gate and the platform. Stage 0 loads light0 to light6. Stage 2
     * replaces the array with light3 to light6, so the same indices mean other pictures there.
     * Stages 3 and 4 drop the array.
     */
    private Image[] lightImages;
    // 每关地图的行数和列数
    private int[][] levelConfig = {{20, 80}, {12, 80}, {26, 30}, {30, 40}, {12, 40}};
    /**
     * World x and y of each light. In stage 0, rows 0 to 2 are animated lights. Row 3 is the gate
     * that blocks the hero until gateOpen is set.
     */
    private short[][] lightPositions = null;
    /**
     * One moving platform: [0] direction (0 rising, 1 sinking), [1] width, [2] x, [3] current top
     * y, [4] lowest point (largest y), [5] highest point (smallest y).
     */
    private short[][] platformData = null;

    // 玩家的状态
    private int heroX = 0; // 英雄的X坐标
    /**
     * The hero's box is about 43 pixels wide and 60 tall, with the feet at heroY + 60. The ground,
     * jump and landing code all test the map at that foot line.
     */
    private int heroY = 472; // 英雄的Y坐标
    /**
     * Pixels per tick that a held move key shifts the hero; the camera pans by a fixed 10 instead.
     */
    private int heroSpeed = 10;
    private byte heroState = 0; // 英雄的行动状态
    private boolean facingLeft = false; // 英雄是否面向左侧
    private boolean isJumping = false; // 是否在跳跃
    private int jumpFrame = 0; // 跳跃已进行的帧数

    // 玩家属性和动作
    private short heroMaxHealth = 200;
    /**
     * Lowered by each enemy or trap hit. When it reaches 0 or below, updateEnemies takes a life.
     * The HUD bars divide by heroMaxHealth and heroMaxPower, but pickups and respawns use the
     * literals 200 and 160.
     */
    private short heroHealth = 200;
    private short heroMaxPower = 160;
    /**
     * Spent by the special (50) and the heavy attack (80), refilled by KEY_STAR and by drops, and
     * capped at 160.
     */
    private short heroPower = 160;
    /**
     * Lost by dying or by falling below the map; at 0, game over follows. A drop of kind 4 adds
     * one with no cap.
     */
    private short heroLives = 3;
    /**
     * False from the moment health reaches 0 until about 100 ticks later, when updateEnemies
     * revives the hero where he fell with full health. While it is false, keyPressed stores no key
     * and enemies only patrol.
     */
    private boolean isHeroAlive = true;
    /**
     * Run frames: 0 to 3 facing left and 4 to 7 facing right, each set cycling every 2 ticks.
     */
    private Image[] heroRunImages = null;
    /**
     * Idle and hit frames are 0 to 2 facing left and 3 to 5 facing right. Frames 1 and 4 are used
     * for state 4, and 6 and 7 are the lying frames after death, left and right.
     */
    private Image[] heroIdleImages = null;
    /**
     * Jump frames: 0 and 1 facing left, 2 and 3 facing right.
     */
    private Image[] heroJumpImages = null;
    /**
     * HUD pictures: 0 is the frame, 1 the health bar and 2 the power bar. drawHero cuts each bar
     * to length with a clip.
     */
    private Image[] uiImages = null;
    /**
     * Attack frames for each side: 0 to 2 the basic swing, 3 the held combo pose, 4 the charge
     * pose for the special and for charging power, and 6 and 7 the heavy attack. Frame 0 is also
     * the falling pose in stage 0.
     */
    private Image[] heroAttackLeftImages = null;
    private Image[] heroAttackRightImages = null;
    private Image[] heroSkillImages = null;
    /**
     * Frames 0 to 4 are the charge glow, and frame 5 is the particle drawn during the special
     * attack.
     */
    private Image[] heroEffectImages;
    /**
     * Step counter of the current attack, hit recoil or death. drawHero and updateEnemies read it
     * to pick frames and the moment damage lands, and reset it to 0 when the action ends.
     */
    private int actionFrame = 0;
    /**
     * Number of basic attacks finished so far; drawHero uses it to switch between the swing and
     * the held pose.
     */
    private short comboCount = 0;
    private boolean isSpecialReady = false; // 是否准备使用特殊攻击
    /**
     * False until the special's particles are seeded. drawHero seeds them once per special and
     * clears this flag when the special ends.
     */
    private boolean particlesInitialized = false;
    /**
     * 100 particles stored as {screen x, screen y, x step, y step}. updateHeroSpecialRange adds
     * the camera position to compare them with enemies in world coordinates.
     */
    private int[][] particleData = null;
    /**
     * Scroll offsets that move one pixel against the hero's step when he moves sideways, and are
     * wrapped by image width.
     */
    private int skyScrollX;
    private int bgScrollX;
    /**
     * Set to 10 by a trap hit and to 20 by an enemy hit, and lowered by one each play tick. While
     * it is above 0, updateEnemies returns as soon as it reaches a touching trap or an enemy in
     * reach.
     */
    private short invincibleFrames = 0; // 无敌状态的持续帧数

    // NPC和敌人相关字段
    private Image[] enemyLeftImages = null;
    /**
     * Type 1 enemy frames for each side. Which files fill them, and how many, depends on the
     * stage; drawEnemies picks frames to match.
     */
    private Image[] enemyRightImages = null;
    /**
     * Four trap frames, drawn by paint for rows of type 0.
     */
    private Image[] trapImages = null;
    /**
     * 28 frames for type 2 enemies: 0 to 13 facing right and 14 to 27 facing left, in the same
     * order on both sides.
     */
    private Image[] miniBossImages = null;
    /**
     * Frames for type 3 enemies, loaded only in stages 3 and 4: 0 to 2 for walking and being hit,
     * 4 for attacking.
     */
    private Image[] minionImages = null;
    /**
     * One row per trap or enemy in the current stage, with 15 columns read through the col*
     * indices. x is the left edge and y the bottom, because enemies are drawn with a bottom-left
     * anchor, and the height reaches up from y. Type 0 rows are traps; types 1 to 3 are enemies
     * with separate picture sets.
     */
    private short[][] enemyData = null;
    /**
     * Rows 0 to lastTrapIndex are handled as traps by updateEnemies: they hurt on touch and cannot
     * be hit.
     */
    private int lastTrapIndex = 0;
    // 敌人数据各列的下标
    private short colType = 0;
    /**
     * Columns: 0 type; 1 active (1 alive, 0 defeated); 2 x; 3 y; 4 speed; 5 width; 6 patrol max x;
     * 7 patrol min x; 8 hp; 9 facing (0 left, 1 right); 10 damage to the hero; 11 animation (0
     * walk, 1 hit, 2 attacking, 3 hit by the heavy attack); 12 height; 13 own frame counter; 14
     * drop state (0 owed, -1 done).
     */
    private short colActive = 1;
    private short colX = 2;
    private short colY = 3;
    private short colSpeed = 4;
    private short colWidth = 5;
    private short colMaxX = 6;
    private short colMinX = 7;
    private short colHp = 8;
    private short colDir = 9;
    private short colDamage = 10;
    private short colAnim = 11;
    private short colHeight = 12;
    private short colFrame = 13;
    private short colDrop = 14;
    /**
     * Five pickup pictures, indexed by drop kind.
     */
    private Image[] dropImages = null;
    /**
     * Five drop slots of {x, y, kind}. Kind -1 marks a free slot, and 0 to 4 select the effect
     * applied in collectDrops.
     */
    private int[][] dropItemsData = null;
    private Image splashImage = null;
    /**
     * Ticks since the final enemy of stage 4 fell; at 50 the ending starts.
     */
    private int transitionTimer = 0;
    /**
     * Key code waiting to be handled, where 100 means none. keyPressed writes it. updateGame,
     * drawHero, updateEnemies and the range checks set it back to 100 once an action has used it.
     */
    private int pendingInput = 100;
    Random random;
    /**
     * Ticks the stage title stays up before the curtain opens, counted on frameCounter, which
     * stage loads reset to 0.
     */
    private int stageTitleFrames = 35;
    /**
     * Once set, paint stops drawing the sky, the last stage and the hero, so the ending text that
     * updateEnemies draws stays visible.
     */
    private boolean endingShown = false;
    /**
     * True while the heavy attack is hitting an enemy. updateGame then ignores keys and keeps the
     * attack going.
     */
    private boolean heavyAttackActive = false;
    /**
     * Vertical gap in pixels between the two lines of the stage title.
     */
    private short titleLineGap = 20;
    /**
     * Tap counter for pointerPressed. A tap on a row that is already selected adds 2 and confirms
     * it; a tap on another row sets the counter to 1.
     */
    private short menuPressCount = 0;

    //游戏文本
    String[] storyText;
    /**
     * Built on first use and set back to null after the scroll ends. Lines are drawn 20 pixels
     * apart.
     */
    String[] endingText;
    /**
     * Number of help pages. drawHelp computes it and updateGame reads it to stop paging. It is 0
     * until help has been drawn once, and then paging forward does nothing.
     */
    int pageCount;
    String[] aboutText;
    /**
     * Horizontal distance between the four curtain bars in drawStageTitle; 4 x 60 spans the
     * 240-pixel width.
     */
    int curtainSpacing = 60;
    /**
     * Shared counter used in turn as the story and ending scroll in pixels, the help page number,
     * the curtain step and the game-over delay. Each user sets it back to 0 when it is done, and
     * drawHelp wraps it into range in case another screen left it elsewhere.
     */
    int scrollIndex = 0;
    /**
     * Public static values. Each method compares one of these with the same index of
     * GuardTable.values before doing any work.
     */
    public static int guard0 = 19138;
    public static int guard1 = 48714;
    public static int guard2 = 19138;
    public static int guard3 = 55618;
    public static int guard4 = 13253;
    public static int guard5 = 53798;
    public static int guard6 = 37441;
    public static int guard7 = 34869;

    // 构造函数，初始化游戏场景和资源
    GameScreen(MIDlet midlet, Display display) {
        // Sets up the canvas and its arrays, loads the first splash picture and starts the game
        // thread. Stage data and most pictures wait for loadStage and drawMenu.
        setFullScreenMode(true);
        this.midlet = midlet;
        menuImages = new Image[8];
        menuSelectionImages = new Image[8];
        menuFireEffect = new Image[4];
        heroRunImages = new Image[8];
        heroIdleImages = new Image[8];
        heroJumpImages = new Image[4];
        uiImages = new Image[3];
        heroAttackLeftImages = new Image[8];
        heroAttackRightImages = new Image[8];
        // The particle array is created once for the whole game; drawHero reseeds its values for
        // each special.
        particleData = new int[100][4];
        heroEffectImages = new Image[6];
        heroSkillImages = new Image[10];
        random = new Random();
        try {
            // If loading fails, splashImage stays null and the error is only printed.
            splashImage = Image.createImage("/sp1" + ".png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The thread starts last, so every array above exists before run asks for the first
        // repaint.
        new Thread(this).start();
    }

    // 加载指定关卡的资源和数据
    protected final void loadStage(int stage) {
        // Hero, HUD and effect pictures load only into empty slots, so they are read once per
        // game. The branch for the given stage then places the hero and camera, reallocates the
        // enemy, trap and drop picture arrays, reads the map, and installs the enemy table. A
        // failing picture inside a stage's try skips the rest of that try, including loadMap, but
        // the enemy table is still set. Stage 0 ends by starting the story; the other stages start
        // the title card.
        if (guard4 != GuardTable.values[4]) {
            return;
        }
        // An IOException here stops the hero pictures that follow, but not the stage setup below
        // it.
        try {
            for (int i = 0; i < 8; i++) {
                if (heroRunImages[i] == null) {
                    heroRunImages[i] = Image.createImage("/r" + (i + 1) + ".png");
                }
            }
            for (int i = 0; i < 8; i++) {
                if (heroIdleImages[i] == null) {
                    heroIdleImages[i] = Image.createImage("/s" + (i + 1) + ".png");
                }
            }
            for (int i = 0; i < 4; i++) {
                if (heroJumpImages[i] == null) {
                    heroJumpImages[i] = Image.createImage("/j" + (i + 1) + ".png");
                }
            }
            for (int i = 0; i < 3; i++) {
                if (uiImages[i] == null) {
                    uiImages[i] = Image.createImage("/hero" + (i + 1) + ".png");
                }
            }
            for (int i = 0; i < 8; i++) {
                if (heroAttackLeftImages[i] == null) {
                    heroAttackLeftImages[i] = Image.createImage("/attack_left_" + (i + 1) + ".png");
                }
                if (heroAttackRightImages[i] == null) {
                    heroAttackRightImages[i] = Image.createImage("/attack_right_" + (i + 1) + ".png");
                }
            }
            for (int i = 0; i < 6; i++) {
                if (heroEffectImages[i] == null) {
                    heroEffectImages[i] = Image.createImage("/x" + (i + 1) + ".png");
                }
            }
            // Heavy attack effect: 0 to 4 face left, 5 to 9 face right.
            for (int i = 0; i < 10; i++) {
                if (heroSkillImages[i] == null) {
                    heroSkillImages[i] = Image.createImage("/skill" + (i + 1) + ".png");
                }
            }
            // Creating the player has its own catch, so a missing or unplayable sound file leaves
            // bgmPlayer null without stopping the load.
            try {
                if (bgmPlayer == null) {
                    bgmPlayer = Manager.createPlayer(getClass().getResourceAsStream("/bg.mid"), "audio/midi");
                    // A loop count of -1 makes the player repeat without end.
                    bgmPlayer.setLoopCount(-1);
                }
            } catch (Exception e) {}
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (stage == 0) {
            heroX = 0;
            heroY = 372;
            heroHealth = 200;
            // Lives below 3, as after a game over, go back up to 3; extra lives above 3 are kept.
            if (heroLives <= 3) {
                heroLives = 3;
            }
            heroPower = 160;
            cameraX = 0;
            cameraY = 160;
            // These arrays are new, so every null check below is true and these pictures are read
            // again each time this stage loads.
            miniBossImages = new Image[28];
            if (elementTileSet != null) {
                elementTileSet = null;
            }
            enemyLeftImages = new Image[12];
            enemyRightImages = new Image[12];
            trapImages = new Image[4];
            dropImages = new Image[5];
            lightImages = new Image[7];
            try {
                if (skyImage == null) {
                    skyImage = Image.createImage("/f0" + ".png");
                }
                if (bgImage == null) {
                    bgImage = Image.createImage("/b0_1" + ".png");
                }
                for (int i = 0; i < 7; i++) {
                    if (lightImages[i] == null) {
                        lightImages[i] = Image.createImage("/light" + i + ".png");
                    }
                }
                try {
                    // A failure here is ignored and leaves the tile sheet null; drawMap's catch
                    // then ends its drawing.
                    elementTileSet = Image.createImage("/element_0" + ".png");
                } catch (Exception e) {}
                for (int i = 0; i < 12; i++) {
                    if (enemyLeftImages[i] == null) {
                        enemyLeftImages[i] = Image.createImage("/enemy1_left_" + (i + 1) + ".png");
                    }
                }
                for (int i = 0; i < 12; i++) {
                    if (enemyRightImages[i] == null) {
                        enemyRightImages[i] = Image.createImage("/enemy1_right_" + (i + 1) + ".png");
                    }
                }
                for (int i = 0; i < 4; i++) {
                    if (trapImages[i] == null) {
                        trapImages[i] = Image.createImage("/enemy1_thorn_" + (i + 1) + ".png");
                    }
                }
                for (int i = 0; i < 5; i++) {
                    if (dropImages[i] == null) {
                        dropImages[i] = Image.createImage("/prop_" + (i + 1) + ".png");
                    }
                }
                for (int i = 0; i < 28; i++) {
                    if (miniBossImages[i] == null) {
                        miniBossImages[i] = Image.createImage("/xiaoboss" + (i + 1) + ".png");
                    }
                }
                // loadMap sizes the map from levelConfig[stageIndex], not from the stage argument,
                // and every caller shown passes stageIndex.
                loadMap("/d.dat");
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Rows 0 to 2 are animated lights. Row 3 at x 1848 keeps the hero from walking right
            // until gateOpen is set.
            lightPositions = new short[][]{{960, 288}, {598, 120}, {1222, 120}, {1848, 23}};
            // The stage 0 platform is 48 wide at x 1632 and moves between y 48 and 168 in steps of
            // 2, so each leg takes 60 ticks. It starts at 168, rising.
            platformData = new short[][]{{0, 48, 1632, 168, 168, 48}};
            // All five drop slots start free.
            dropItemsData = new int[][]{{0, 0, -1}, {0, 0, -1}, {0, 0, -1}, {0, 0, -1}, {0, 0, -1}};
            // Rows 0 and 1 are traps. Row 2 reads: type 1, active, x 800, bottom y 384, speed 3,
            // width 38, patrol from 800 to 940, 100 hp, facing left, 10 damage, height 44. Row 12
            // is the type 2 enemy with 500 hp whose defeat opens the exit.
            enemyData = new short[][]{{0, 1, 1272, 432, 0, 33, 0, 0, 100, 0, 40, 0, 30, 0, 0},
                    {0, 1, 620, 216, 0, 33, 0, 0, 100, 0, 40, 0, 30, 0, 0},
                    {1, 1, 800, 384, 3, 38, 940, 800, 100, 0, 10, 0, 44, 0, 0},
                    {1, 1, 140, 264, 2, 38, 260, 140, 100, 0, 10, 0, 44, 0, 0},
                    {1, 1, 180, 96, 2, 38, 310, 180, 100, 0, 10, 0, 44, 0, 0},
                    {1, 1, 480, 216, 1, 38, 620, 480, 100, 0, 10, 0, 44, 0, 0},
                    {1, 1, 750, 216, 2, 38, 960, 750, 100, 0, 10, 0, 44, 0, 0},
                    {1, 1, 1100, 216, 2, 38, 1360, 1100, 100, 0, 10, 0, 44, 0, 0},
                    {1, 1, 1246, 312, 3, 38, 1400, 1246, 100, 0, 10, 0, 44, 0, 0},
                    {1, 1, 1680, 384, 3, 38, 1880, 1680, 100, 0, 10, 0, 44, 0, 0},
                    {1, 1, 1610, 192, 1, 38, 1760, 1610, 100, 0, 10, 0, 44, 0, 0},
                    {1, 1, 480, 600, 1, 38, 600, 480, 100, 0, 10, 0, 44, 0, 0},
                    {2, 1, 1723, 96, 2, 38, 1780, 1723, 500, 0, 15, 0, 44, 0, 0}};
            // Rows 0 and 1 are the traps.
            lastTrapIndex = 1;
            // The column indices are set to the same values as their initializers; every stage
            // branch repeats this.
            colType = 0;
            colActive = 1;
            colX = 2;
            colY = 3;
            colSpeed = 4;
            colWidth = 5;
            colMaxX = 6;
            colMinX = 7;
            colHp = 8;
            colDir = 9;
            colDamage = 10;
            colAnim = 11;
            colHeight = 12;
            colFrame = 13;
            colDrop = 14;
            // Stage 0 begins with the scrolling story, and drawStory then sets stageLoading for
            // the title card.
            storyDisplayed = true;
            return;
        }
        // Stage 1 has 12 rows by 80 columns, and camera y -32 puts the map's bottom edge (288) on
        // the screen's bottom (320). It keeps lightPositions and platformData from before; neither
        // paint nor onPlatform reads them in this stage.
        if (stage == 1) {
            heroX = 0;
            heroY = 154;
            heroHealth = 200;
            heroPower = 160;
            cameraX = 0;
            cameraY = -32;
            if (elementTileSet != null) {
                elementTileSet = null;
            }
            miniBossImages = new Image[28];
            // In stages 1 to 3, type 1 enemies use five frames per side: 0 and 1 for attacking, 2
            // to 4 for walking and being hit.
            enemyLeftImages = new Image[5];
            enemyRightImages = new Image[5];
            trapImages = new Image[4];
            dropImages = new Image[5];
            try {
                if (skyImage == null) {
                    skyImage = Image.createImage("/f0" + ".png");
                }
                if (bgImage == null) {
                    bgImage = Image.createImage("/b0_1" + ".png");
                }
                try {
                    elementTileSet = Image.createImage("/1-2" + ".png");
                } catch (Exception e) {}
                for (int i = 0; i < 28; i++) {
                    if (miniBossImages[i] == null) {
                        miniBossImages[i] = Image.createImage("/xiaoboss" + (i + 1) + ".png");
                    }
                }
                for (int i = 0; i < 4; i++) {
                    if (trapImages[i] == null) {
                        trapImages[i] = Image.createImage("/enemy1_thorn_" + (i + 1) + ".png");
                    }
                }
                for (int i = 0; i < 5; i++) {
                    if (dropImages[i] == null) {
                        dropImages[i] = Image.createImage("/prop_" + (i + 1) + ".png");
                    }
                }
                for (int i = 0; i < 5; i++) {
                    if (enemyLeftImages[i] == null) {
                        enemyLeftImages[i] = Image.createImage("/bianfuleft" + i + ".png");
                    }
                }
                for (int i = 0; i < 5; i++) {
                    if (enemyRightImages[i] == null) {
                        enemyRightImages[i] = Image.createImage("/bianfuright" + i + ".png");
                    }
                }
                loadMap("/d1.dat");
            } catch (Exception e) {}
            dropItemsData = new int[][]{{0, 0, -1}, {0, 0, -1}, {0, 0, -1}, {0, 0, -1}, {0, 0, -1}};
            // Rows 0 to 2 are traps, rows 3 to 5 are type 1 with 20 damage, and rows 6 to 12 are
            // type 2 with 500 hp. This stage has no gate; reaching the right edge is the exit.
            enemyData = new short[][]{{0, 1, 380, 168, 0, 33, 0, 0, 100, 0, 40, 0, 30, 0, 0},
                    {0, 1, 652, 120, 0, 33, 0, 0, 100, 0, 40, 0, 30, 0, 0},
                    {0, 1, 818, 192, 0, 33, 0, 0, 100, 0, 40, 0, 30, 0, 0},
                    {1, 1, 360, 150, 2, 40, 540, 360, 100, 0, 20, 0, 36, 0, 0},
                    {1, 1, 420, 150, 2, 40, 600, 420, 100, 0, 20, 0, 36, 0, 0},
                    {1, 1, 1460, 230, 1, 40, 1640, 1460, 100, 0, 20, 0, 36, 0, 0},
                    {2, 1, 1760, 192, 2, 42, 1860, 1760, 500, 0, 25, 0, 60, 0, 0},
                    {2, 1, 1180, 240, 2, 42, 1340, 1180, 500, 0, 25, 0, 60, 0, 0},
                    {2, 1, 1320, 240, 3, 42, 1420, 1320, 500, 0, 25, 0, 60, 0, 0},
                    {2, 1, 940, 192, 3, 42, 1020, 940, 500, 0, 25, 0, 60, 0, 0},
                    {2, 1, 980, 192, 3, 42, 1090, 960, 500, 0, 25, 0, 60, 0, 0},
                    {2, 1, 360, 168, 1, 42, 400, 360, 500, 0, 25, 0, 60, 0, 0},
                    {2, 1, 120, 216, 2, 42, 260, 120, 500, 0, 25, 0, 60, 0, 0}};
            // Rows 0 to 2 are the traps.
            lastTrapIndex = 2;
            colType = 0;
            colActive = 1;
            colX = 2;
            colY = 3;
            colSpeed = 4;
            colWidth = 5;
            colMaxX = 6;
            colMinX = 7;
            colHp = 8;
            colDir = 9;
            colDamage = 10;
            colAnim = 11;
            colHeight = 12;
            colFrame = 13;
            colDrop = 14;
            // Starts the title card and the curtain on the next paint.
            stageLoading = true;
            return;
        }
        // Stage 2 has 26 rows by 30 columns, a world 720 wide and 624 tall. Its exit is at the
        // bottom left and opens once row 9 falls.
        if (stage == 2) {
            heroX = 48;
            heroY = 108;
            heroHealth = 200;
            if (elementTileSet != null) {
                elementTileSet = null;
            }
            heroPower = 160;
            cameraX = 0;
            cameraY = 0;
            miniBossImages = new Image[28];
            enemyLeftImages = new Image[5];
            enemyRightImages = new Image[5];
            trapImages = new Image[4];
            dropImages = new Image[5];
            // In this stage index 0 is the platform picture, 1 the closed gate, and 1 to 3 the
            // opening frames, as paint draws them.
            lightImages = new Image[4];
            try {
                if (skyImage == null) {
                    skyImage = Image.createImage("/f0" + ".png");
                }
                if (bgImage == null) {
                    bgImage = Image.createImage("/b0_1" + ".png");
                }
                try {
                    elementTileSet = Image.createImage("/1-3" + ".png");
                } catch (Exception e) {}
                try {
                    for (int i = 0; i < 4; i++) {
                        if (lightImages[i] == null) {
                            lightImages[i] = Image.createImage("/light" + (i + 3) + ".png");
                        }
                    }
                } catch (Exception e) {}
                for (int i = 0; i < 28; i++) {
                    if (miniBossImages[i] == null) {
                        miniBossImages[i] = Image.createImage("/xiaoboss" + (i + 1) + ".png");
                    }
                }
                for (int i = 0; i < 4; i++) {
                    if (trapImages[i] == null) {
                        trapImages[i] = Image.createImage("/enemy1_thorn_" + (i + 1) + ".png");
                    }
                }
                for (int i = 0; i < 5; i++) {
                    if (dropImages[i] == null) {
                        dropImages[i] = Image.createImage("/prop_" + (i + 1) + ".png");
                    }
                }
                for (int i = 0; i < 5; i++) {
                    if (enemyLeftImages[i] == null) {
                        enemyLeftImages[i] = Image.createImage("/bianfuleft" + i + ".png");
                    }
                }
                for (int i = 0; i < 5; i++) {
                    if (enemyRightImages[i] == null) {
                        enemyRightImages[i] = Image.createImage("/bianfuright" + i + ".png");
                    }
                }
                loadMap("/d2.dat");
            } catch (Exception e) {}
            // Only row 3 is used in this stage. Until gateOpen is set, it keeps the hero
            // right of x 56 while he is below y 454. paint does not draw rows 0 to 2 here.
            lightPositions = new short[][]{{-1, -1}, {-1, -1}, {-1, -1}, {40, 504}};
            // The platform is 48 wide at x 168 and moves between y 550 and 610. It starts at 610,
            // rising.
            platformData = new short[][]{{0, 48, 168, 610, 610, 550}};
            dropItemsData = new int[][]{{0, 0, -1}, {0, 0, -1}, {0, 0, -1}, {0, 0, -1}, {0, 0, -1}};
            // Rows 0 and 1 are traps and row 9 is the gate enemy. Rows 10 to 12 start inactive
            // with drop state -1, so they are not drawn, do not act and spawn no drop.
            enemyData = new short[][]{{0, 1, 360, 192, 0, 33, 0, 0, 100, 0, 40, 0, 30, 0, 0},
                    {0, 1, 408, 576, 0, 33, 0, 0, 100, 0, 40, 0, 30, 0, 0},
                    {1, 1, 300, 300, 1, 40, 120, 30, 200, 0, 20, 0, 36, 0, 0},
                    {1, 1, 640, 300, 2, 40, 700, 640, 200, 0, 20, 0, 36, 0, 0},
                    {1, 1, 630, 560, 2, 40, 700, 630, 200, 0, 20, 0, 36, 0, 0},
                    {1, 1, 40, 240, 1, 40, 120, 40, 200, 0, 20, 0, 36, 0, 0},
                    {1, 1, 300, 180, 2, 40, 460, 300, 200, 0, 20, 0, 36, 0, 0},
                    {1, 1, 400, 440, 2, 40, 500, 400, 200, 0, 20, 0, 36, 0, 0},
                    {1, 1, 300, 560, 3, 40, 420, 300, 200, 0, 20, 0, 36, 0, 0},
                    {2, 1, 284, 576, 3, 42, 360, 284, 500, 0, 25, 0, 60, 0, 0},
                    {-1, 0, 980, 192, 3, 42, 1090, 960, 500, 0, 25, 0, 60, 0, -1},
                    {-1, 0, 360, 168, 1, 42, 400, 360, 500, 0, 25, 0, 60, 0, -1},
                    {-1, 0, 120, 216, 2, 42, 260, 120, 500, 0, 25, 0, 60, 0, -1}};
            // Rows 0 and 1 are the traps.
            lastTrapIndex = 1;
            colType = 0;
            colActive = 1;
            colX = 2;
            colY = 3;
            colSpeed = 4;
            colWidth = 5;
            colMaxX = 6;
            colMinX = 7;
            colHp = 8;
            colDir = 9;
            colDamage = 10;
            colAnim = 11;
            colHeight = 12;
            colFrame = 13;
            colDrop = 14;
            stageLoading = true;
            return;
        }
        // Stage 3 has 30 rows by 40 columns, a world 960 wide and 720 tall. The hero starts on the
        // right with the camera at its right limit, 960 - 240 = 720, and leaves at the top right.
        if (stage == 3) {
            heroX = 865;
            heroY = 396;
            heroHealth = 200;
            heroPower = 160;
            cameraX = 720;
            cameraY = 180;
            miniBossImages = new Image[28];
            if (elementTileSet != null) {
                elementTileSet = null;
            }
            enemyLeftImages = new Image[5];
            enemyRightImages = new Image[5];
            trapImages = new Image[4];
            dropImages = new Image[5];
            minionImages = new Image[5];
            // Stages 3 and 4 draw no lights, so the array is released.
            if (lightImages != null) {
                lightImages = null;
            }
            try {
                if (skyImage == null) {
                    skyImage = Image.createImage("/f0" + ".png");
                }
                if (bgImage == null) {
                    bgImage = Image.createImage("/b0_1" + ".png");
                }
                try {
                    elementTileSet = Image.createImage("/1-4" + ".png");
                } catch (Exception e) {}
                for (int i = 0; i < 28; i++) {
                    if (miniBossImages[i] == null) {
                        miniBossImages[i] = Image.createImage("/xiaoboss" + (i + 1) + ".png");
                    }
                }
                for (int i = 0; i < 4; i++) {
                    if (trapImages[i] == null) {
                        trapImages[i] = Image.createImage("/enemy1_thorn_" + (i + 1) + ".png");
                    }
                }
                for (int i = 0; i < 5; i++) {
                    if (dropImages[i] == null) {
                        dropImages[i] = Image.createImage("/prop_" + (i + 1) + ".png");
                    }
                }
                for (int i = 0; i < 5; i++) {
                    if (enemyLeftImages[i] == null) {
                        enemyLeftImages[i] = Image.createImage("/bianfuleft" + i + ".png");
                    }
                }
                for (int i = 0; i < 5; i++) {
                    if (enemyRightImages[i] == null) {
                        enemyRightImages[i] = Image.createImage("/bianfuright" + i + ".png");
                    }
                }
                for (int i = 0; i < 5; i++) {
                    if (minionImages[i] == null) {
                        minionImages[i] = Image.createImage("/diren5_" + i + ".png");
                    }
                }
                loadMap("/d3.dat");
            } catch (Exception e) {}
            dropItemsData = new int[][]{{0, 0, -1}, {0, 0, -1}, {0, 0, -1}, {0, 0, -1}, {0, 0, -1}};
            // Rows 0 and 1 are traps, rows 2 to 5 are type 1, rows 6 and 7 are type 2, and rows 8
            // to 16 are type 3 with 15 damage and 200 hp.
            enemyData = new short[][]{{0, 1, 390, 240, 0, 33, 0, 0, 100, 0, 40, 0, 30, 0, 0},
                    {0, 1, 608, 672, 0, 33, 0, 0, 100, 0, 40, 0, 30, 0, 0},
                    {1, 1, 620, 442, 2, 40, 720, 620, 200, 0, 20, 0, 36, 0, 0},
                    {1, 1, 540, 542, 1, 40, 640, 540, 200, 0, 20, 0, 36, 0, 0},
                    {1, 1, 640, 542, 2, 40, 740, 640, 200, 0, 20, 0, 36, 0, 0},
                    {1, 1, 780, 624, 2, 40, 860, 780, 200, 0, 20, 0, 36, 0, 0},
                    {2, 1, 640, 168, 3, 42, 700, 640, 500, 0, 25, 0, 60, 0, 0},
                    {2, 1, 680, 168, 3, 42, 780, 680, 500, 0, 25, 0, 60, 0, 0},
                    {3, 1, 100, 336, 3, 28, 220, 100, 200, 0, 15, 0, 25, 0, 0},
                    {3, 1, 240, 336, 4, 28, 360, 240, 200, 0, 15, 0, 25, 0, 0},
                    {3, 1, 80, 600, 3, 28, 180, 80, 200, 0, 15, 0, 25, 0, 0},
                    {3, 1, 160, 600, 1, 28, 300, 160, 200, 0, 15, 0, 25, 0, 0},
                    {3, 1, 200, 480, 2, 28, 280, 200, 200, 0, 15, 0, 25, 0, 0},
                    {3, 1, 420, 288, 3, 28, 520, 420, 200, 0, 15, 0, 25, 0, 0},
                    {3, 1, 120, 168, 3, 28, 220, 120, 200, 0, 15, 0, 25, 0, 0},
                    {3, 1, 260, 96, 4, 28, 340, 260, 200, 0, 15, 0, 25, 0, 0},
                    {3, 1, 320, 96, 1, 28, 420, 320, 200, 0, 15, 0, 25, 0, 0}};
            lastTrapIndex = 1;
            colType = 0;
            colActive = 1;
            colX = 2;
            colY = 3;
            colSpeed = 4;
            colWidth = 5;
            colMaxX = 6;
            colMinX = 7;
            colHp = 8;
            colDir = 9;
            colDamage = 10;
            colAnim = 11;
            colHeight = 12;
            colFrame = 13;
            colDrop = 14;
            stageLoading = true;
            return;
        }
        // Stage 4 has 12 rows by 40 columns. Row 1 is the final enemy: type 1 with 1000 hp, width
        // 80, height 84 and 30 damage, drawn from six boss frames per side. Its defeat ends the
        // game.
        if (stage == 4) {
            heroX = 0;
            heroY = 180;
            heroHealth = 200;
            heroPower = 160;
            cameraX = 0;
            cameraY = -32;
            if (elementTileSet != null) {
                elementTileSet = null;
            }
            miniBossImages = new Image[28];
            enemyLeftImages = new Image[6];
            enemyRightImages = new Image[6];
            trapImages = new Image[4];
            dropImages = new Image[5];
            minionImages = new Image[5];
            if (lightImages != null) {
                lightImages = null;
            }
            try {
                if (skyImage == null) {
                    skyImage = Image.createImage("/f0" + ".png");
                }
                if (bgImage == null) {
                    bgImage = Image.createImage("/b0_1" + ".png");
                }
                try {
                    elementTileSet = Image.createImage("/element_0" + ".png");
                } catch (Exception e) {}
                for (int i = 0; i < 28; i++) {
                    if (miniBossImages[i] == null) {
                        miniBossImages[i] = Image.createImage("/xiaoboss" + (i + 1) + ".png");
                    }
                }
                for (int i = 0; i < 4; i++) {
                    if (trapImages[i] == null) {
                        trapImages[i] = Image.createImage("/enemy1_thorn_" + (i + 1) + ".png");
                    }
                }
                for (int i = 0; i < 5; i++) {
                    if (dropImages[i] == null) {
                        dropImages[i] = Image.createImage("/prop_" + (i + 1) + ".png");
                    }
                }
                for (int i = 0; i < 6; i++) {
                    if (enemyLeftImages[i] == null) {
                        enemyLeftImages[i] = Image.createImage("/boss_" + i + ".png");
                    }
                }
                for (int i = 0; i < 6; i++) {
                    if (enemyRightImages[i] == null) {
                        enemyRightImages[i] = Image.createImage("/boss_r_" + i + ".png");
                    }
                }
                for (int i = 0; i < 5; i++) {
                    if (minionImages[i] == null) {
                        minionImages[i] = Image.createImage("/diren5_" + i + ".png");
                    }
                }
                loadMap("/d4.dat");
            } catch (Exception e) {}
            dropItemsData = new int[][]{{0, 0, -1}, {0, 0, -1}, {0, 0, -1}, {0, 0, -1}, {0, 0, -1}};
            enemyData = new short[][]{{0, 1, 100, 240, 0, 33, 0, 0, 100, 0, 40, 0, 30, 0, 0},
                    {1, 1, 640, 216, 4, 80, 740, 640, 1000, 0, 30, 0, 84, 0, 0},
                    {2, 1, 640, 216, 3, 42, 700, 640, 500, 0, 25, 0, 60, 0, 0},
                    {2, 1, 680, 216, 3, 42, 780, 680, 500, 0, 25, 0, 60, 0, 0},
                    {3, 1, 180, 240, 3, 28, 260, 180, 200, 0, 15, 0, 25, 0, 0},
                    {3, 1, 20, 120, 4, 28, 100, 20, 200, 0, 15, 0, 25, 0, 0},
                    {3, 1, 110, 120, 3, 28, 220, 110, 200, 0, 15, 0, 25, 0, 0}};
            // Only row 0 is a trap.
            lastTrapIndex = 0;
            colType = 0;
            colActive = 1;
            colX = 2;
            colY = 3;
            colSpeed = 4;
            colWidth = 5;
            colMaxX = 6;
            colMinX = 7;
            colHp = 8;
            colDir = 9;
            colDamage = 10;
            colAnim = 11;
            colHeight = 12;
            colFrame = 13;
            colDrop = 14;
            stageLoading = true;
        }
    }

    // 在被击败的敌人位置生成掉落物品
    public final void spawnDrop(int index) {
        // Places a drop at the defeated row's x and y in the first free slot; when all five slots
        // are taken, nothing is placed.
        if (guard6 != GuardTable.values[6]) {
            return;
        }
        for (int i = 0; i < dropItemsData.length; i++) {
            if (dropItemsData[i][2] == -1) {
                dropItemsData[i][0] = enemyData[index][colX];
                dropItemsData[i][1] = enemyData[index][colY];
                if (index < enemyData.length) {
                    // Java's remainder keeps the sign, so random.nextInt() % 2 is -1, 0 or 1.
                    // Adding 2 and taking the absolute value gives kind 1, 2 or 3: full health, 40
                    // health, or full power.
                    dropItemsData[i][2] = Math.abs(random.nextInt() % 2 + 2);
                    return;
                }
                if (Math.abs(random.nextInt() % 2) == 0) {
                    dropItemsData[i][2] = 0;
                    return;
                }
                dropItemsData[i][2] = 4;
                return;
            }
        }
    }

    // 绘制掉落物品
    public final void drawDrops(Graphics graphics, int index) {
        // Draws every occupied slot at its world position minus the camera. drawEnemies calls this
        // once for each defeated row, and each call draws all the slots.
        if (guard5 != GuardTable.values[5]) {
            return;
        }
        for (int i = 0; i < dropItemsData.length; i++) {
            if (dropItemsData[i][2] != -1) {
                // Anchor 36 is BOTTOM | LEFT, so a drop's y is its bottom edge, just as for
                // enemies.
                graphics.drawImage(dropImages[dropItemsData[i][2]], dropItemsData[i][0] - cameraX, dropItemsData[i][1] - cameraY, 36);
            }
        }
    }

    // 英雄拾取掉落物品
    private void collectDrops() {
        // Tests each occupied slot against the hero, applies its effect on contact and frees the
        // slot. A drop is taken as a 15 by 15 box from its x and y. The hero spans heroX to heroX
        // + 42, and from heroY down by the height of the run frame with the slot's index. A dead
        // hero collects nothing.
        if (guard2 != GuardTable.values[2]) {
            return;
        }
        for (int i = 0; i < dropItemsData.length; i++) {
            if (dropItemsData[i][2] != -1 && isHeroAlive && dropItemsData[i][1] + 15 >= heroY
                    && dropItemsData[i][1] <= heroY + heroRunImages[i].getHeight()
                    && dropItemsData[i][0] + 15 >= heroX && dropItemsData[i][0] <= heroX + 42) {
                // Kinds: 0 adds 10 power, 1 refills health, 2 adds 40 health, 3 refills power, 4
                // adds a life. For example, health 180 with kind 2 becomes 220 and is cut back to
                // 200.
                switch (dropItemsData[i][2]) {
                    case 0:
                        heroPower += 10;
                        if (heroPower > 160) {
                            heroPower = 160;
                        }
                        break;
                    case 1:
                        heroHealth = 200;
                        break;
                    case 2:
                        heroHealth += 40;
                        if (heroHealth >= 200) {
                            heroHealth = 200;
                        }
                        break;
                    case 3:
                        heroPower = 160;
                        break;
                    case 4:
                        heroLives++;
                        break;
                    default:
                        break;
                }
                dropItemsData[i][2] = -1;
            }
        }
    }

    // 绘制所有敌人
    protected final void drawEnemies(Graphics graphics) {
        // Draws each active row with the picture set of its type and stage. colDir picks the
        // facing (1 right, 0 left) and colAnim the frame group. Animation 0 walks on the shared
        // frameCounter; animations 1 to 3 step on the row's own colFrame. Type 0 rows are not
        // drawn here, because paint draws the traps. For a defeated row it spawns the row's drop
        // once and then draws the drops.
        if (guard0 != GuardTable.values[0]) {
            return;
        }
        for (int i = 0; i < enemyData.length; i++) {
            if (enemyData[i][colActive] == 1) {
                if (stageIndex == 0) {
                    if (enemyData[i][colType] == 1) {
                        if (enemyData[i][colDir] == 1) {
                            if (enemyData[i][colAnim] == 1) {
                                // Stage 0 type 1 frames are 0 to 5 walking, 6 and 7 attacking, 8
                                // and 9 hit, and 10 and 11 hit by the heavy attack. Each two-frame
                                // pair switches every 3 counts; for example, colFrame 7 gives 7 /
                                // 3 % 2 + 8 = 8.
                                graphics.drawImage(enemyRightImages[enemyData[i][colFrame] / 3 % 2 + 8], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                            } else if (enemyData[i][colAnim] == 2) {
                                graphics.drawImage(enemyRightImages[enemyData[i][colFrame] / 3 % 2 + 6], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                            } else if (enemyData[i][colAnim] == 3) {
                                graphics.drawImage(enemyRightImages[enemyData[i][colFrame] / 3 % 2 + 10], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                            } else if (enemyData[i][colAnim] == 0) {
                                graphics.drawImage(enemyRightImages[frameCounter / 3 % 6], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                            }
                        } else if (enemyData[i][colDir] == 0) {
                            if (enemyData[i][colAnim] == 1) {
                                graphics.drawImage(enemyLeftImages[enemyData[i][colFrame] / 3 % 2 + 8], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                            } else if (enemyData[i][colAnim] == 2) {
                                graphics.drawImage(enemyLeftImages[enemyData[i][colFrame] / 3 % 2 + 6], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                            } else if (enemyData[i][colAnim] == 3) {
                                graphics.drawImage(enemyLeftImages[enemyData[i][colFrame] / 3 % 2 + 10], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                            } else if (enemyData[i][colAnim] == 0) {
                                graphics.drawImage(enemyLeftImages[frameCounter / 3 % 6], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                            }
                        }
                    }
                } else if ((stageIndex == 1 || stageIndex == 2 || stageIndex == 3) && enemyData[i][colType] == 1) {
                    if (enemyData[i][colDir] == 1) {
                        if (enemyData[i][colAnim] == 1) {
                            // In stages 1 to 3, type 1 uses frames 2 to 4 for walking and for both
                            // kinds of hit, and frames 0 and 1 for attacking.
                            graphics.drawImage(enemyRightImages[enemyData[i][colFrame] / 3 % 3 + 2], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                        } else if (enemyData[i][colAnim] == 2) {
                            graphics.drawImage(enemyRightImages[enemyData[i][colFrame] / 3 % 2], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                        } else if (enemyData[i][colAnim] == 3) {
                            graphics.drawImage(enemyRightImages[enemyData[i][colFrame] / 3 % 3 + 2], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                        } else if (enemyData[i][colAnim] == 0) {
                            graphics.drawImage(enemyRightImages[frameCounter / 3 % 3 + 2], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                        }
                    } else if (enemyData[i][colDir] == 0) {
                        if (enemyData[i][colAnim] == 1) {
                            graphics.drawImage(enemyLeftImages[enemyData[i][colFrame] / 3 % 3 + 2], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                        } else if (enemyData[i][colAnim] == 2) {
                            graphics.drawImage(enemyLeftImages[enemyData[i][colFrame] / 3 % 2], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                        } else if (enemyData[i][colAnim] == 3) {
                            graphics.drawImage(enemyLeftImages[enemyData[i][colFrame] / 3 % 3 + 2], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                        } else if (enemyData[i][colAnim] == 0) {
                            graphics.drawImage(enemyLeftImages[frameCounter / 3 % 3 + 2], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                        }
                    }
                }
                // Type 2, in every stage, faces right with frames 0 to 5 walking, 6 to 8
                // attacking, 9 to 11 hit and 12 and 13 hit by the heavy attack. The left-facing
                // set is the same shifted by 14.
                if ((stageIndex == 0 || stageIndex == 1 || stageIndex == 2 || stageIndex == 3 || stageIndex == 4) && enemyData[i][colType] == 2) {
                    if (enemyData[i][colDir] == 1) {
                        if (enemyData[i][colAnim] == 1) {
                            graphics.drawImage(miniBossImages[enemyData[i][colFrame] / 3 % 3 + 9], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                        } else if (enemyData[i][colAnim] == 2) {
                            graphics.drawImage(miniBossImages[enemyData[i][colFrame] / 3 % 3 + 6], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                        } else if (enemyData[i][colAnim] == 3) {
                            graphics.drawImage(miniBossImages[enemyData[i][colFrame] / 3 % 2 + 12], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                        } else if (enemyData[i][colAnim] == 0) {
                            graphics.drawImage(miniBossImages[frameCounter / 3 % 6], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                        }
                    } else if (enemyData[i][colDir] == 0) {
                        if (enemyData[i][colAnim] == 1) {
                            graphics.drawImage(miniBossImages[enemyData[i][colFrame] / 3 % 3 + 23], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                        } else if (enemyData[i][colAnim] == 2) {
                            graphics.drawImage(miniBossImages[enemyData[i][colFrame] / 3 % 3 + 20], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                        } else if (enemyData[i][colAnim] == 3) {
                            graphics.drawImage(miniBossImages[enemyData[i][colFrame] / 3 % 2 + 26], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                        } else if (enemyData[i][colAnim] == 0) {
                            graphics.drawImage(miniBossImages[frameCounter / 3 % 6 + 14], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                        }
                    }
                }
                // Type 3 appears only in stages 3 and 4, and both facings use the same frames.
                // colFrame / 3 % 1 is 0, so the attack frame is always 4.
                if ((stageIndex == 3 || stageIndex == 4) && enemyData[i][colType] == 3) {
                    if (enemyData[i][colDir] == 1) {
                        if (enemyData[i][colAnim] == 1) {
                            graphics.drawImage(minionImages[enemyData[i][colFrame] / 3 % 3], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                        } else if (enemyData[i][colAnim] == 2) {
                            graphics.drawImage(minionImages[enemyData[i][colFrame] / 3 % 1 + 4], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                        } else if (enemyData[i][colAnim] == 3) {
                            graphics.drawImage(minionImages[enemyData[i][colFrame] / 3 % 3], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                        } else if (enemyData[i][colAnim] == 0) {
                            graphics.drawImage(minionImages[frameCounter / 3 % 3], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                        }
                    } else if (enemyData[i][colDir] == 0) {
                        if (enemyData[i][colAnim] == 1) {
                            graphics.drawImage(minionImages[enemyData[i][colFrame] / 3 % 3], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                        } else if (enemyData[i][colAnim] == 2) {
                            graphics.drawImage(minionImages[enemyData[i][colFrame] / 3 % 1 + 4], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                        } else if (enemyData[i][colAnim] == 3) {
                            graphics.drawImage(minionImages[enemyData[i][colFrame] / 3 % 3], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                        } else if (enemyData[i][colAnim] == 0) {
                            graphics.drawImage(minionImages[frameCounter / 3 % 3], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                        }
                    }
                }
                // The stage 4 final enemy uses frames 0 to 3 for walking and being hit, and 4 and
                // 5 for attacking.
                if (stageIndex == 4 && enemyData[i][colType] == 1) {
                    if (enemyData[i][colDir] == 1) {
                        if (enemyData[i][colAnim] == 1) {
                            graphics.drawImage(enemyRightImages[enemyData[i][colFrame] / 3 % 4], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                        } else if (enemyData[i][colAnim] == 2) {
                            graphics.drawImage(enemyRightImages[enemyData[i][colFrame] / 3 % 2 + 4], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                        } else if (enemyData[i][colAnim] == 3) {
                            graphics.drawImage(enemyRightImages[enemyData[i][colFrame] / 3 % 4], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                        } else if (enemyData[i][colAnim] == 0) {
                            graphics.drawImage(enemyRightImages[frameCounter / 3 % 4], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                        }
                    } else if (enemyData[i][colDir] == 0) {
                        if (enemyData[i][colAnim] == 1) {
                            graphics.drawImage(enemyLeftImages[enemyData[i][colFrame] / 3 % 4], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                        } else if (enemyData[i][colAnim] == 2) {
                            graphics.drawImage(enemyLeftImages[enemyData[i][colFrame] / 3 % 2 + 4], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                        } else if (enemyData[i][colAnim] == 3) {
                            graphics.drawImage(enemyLeftImages[enemyData[i][colFrame] / 3 % 4], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                        } else if (enemyData[i][colAnim] == 0) {
                            graphics.drawImage(enemyLeftImages[frameCounter / 3 % 4], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                        }
                    }
                }
            } else if (enemyData[i][colActive] == 0) {
                // colDrop 0 means the drop is still owed. Setting it to -1 keeps later frames from
                // spawning another.
                if (enemyData[i][colDrop] == 0) {
                    spawnDrop(i);
                    enemyData[i][colDrop] = -1;
                }
                drawDrops(graphics, i);
            }
        }
    }

    // 敌人在巡逻范围内来回移动
    protected final void patrolEnemy(int index) {
        // Moves an active row one speed step along its patrol range and turns it at either end.
        // The turn uses up that tick, and the last step can pass the bound by up to speed - 1. For
        // example, speed 3 from x 800 toward a maximum of 940 reaches 938, then 941, then turns.
        if (guard0 != GuardTable.values[0]) {
            return;
        }
        if ((stageIndex == 0 || stageIndex == 1 || stageIndex == 2 || stageIndex == 3 || stageIndex == 4) && enemyData[index][colActive] == 1) {
            if (enemyData[index][colDir] == 0) {
                if (enemyData[index][colX] > enemyData[index][colMinX]) {
                    enemyData[index][colX] -= enemyData[index][colSpeed];
                    return;
                }
                enemyData[index][colDir] = 1;
                return;
            }
            if (enemyData[index][colDir] == 1) {
                if (enemyData[index][colX] < enemyData[index][colMaxX]) {
                    enemyData[index][colX] += enemyData[index][colSpeed];
                    return;
                }
                enemyData[index][colDir] = 0;
            }
        }
    }

    // 英雄进入巡逻范围时敌人向英雄靠近
    protected final void chaseHero(int index) {
        // Steps a row toward the hero and turns it to face him when his left edge (heroX) or right
        // edge (heroX + 43) lies inside the row's patrol range and his middle (heroY + 45) is
        // within the row's height above its bottom y. A row whose x lies between heroX and heroX +
        // 43 does not move. updateEnemies calls patrolEnemy right after this, so both moves can
        // apply in one tick.
        if (guard1 != GuardTable.values[1]) {
            return;
        }
        if (isHeroAlive && enemyData[index][colActive] == 1 && (heroX > enemyData[index][colMinX] && heroX < enemyData[index][colMaxX] && heroY + 30 + 15 < enemyData[index][colY]
                && heroY + 30 + 15 > enemyData[index][colY] - enemyData[index][colHeight] || heroX + 43 > enemyData[index][colMinX] && heroX + 43 < enemyData[index][colMaxX]
                && heroY + 30 + 15 < enemyData[index][colY] && heroY + 30 + 15 > enemyData[index][colY] - enemyData[index][colHeight])) {
            if (heroX + 43 < enemyData[index][colX]) {
                enemyData[index][colDir] = 0;
                enemyData[index][colX] -= enemyData[index][colSpeed];
                if (enemyData[index][colX] == heroX) {
                    enemyData[index][colX] -= 0;
                    return;
                }
            } else if (heroX > enemyData[index][colX]) {
                enemyData[index][colDir] = 1;
                enemyData[index][colX] += enemyData[index][colSpeed];
                if (enemyData[index][colX] == heroX) {
                    enemyData[index][colX] += 0;
                }
            }
        }
    }

    // 判断英雄是否与敌人重叠
    protected final boolean overlapsEnemy(int index, int height) {
        // Box test between the hero and a row. In the general case the hero's box is heroX + 10 to
        // heroX + 31 across and heroY to heroY + height down; the row's box is x to x + width
        // across and y - height to y down. For type 1 in stages 3 and 4 it instead needs heroX or
        // heroX + 43 strictly inside the row's x range. updateEnemies uses it for traps with
        // height 55.
        if (guard3 != GuardTable.values[3]) {
            return false;
        }
        if (stageIndex != 3 && stageIndex != 4 || enemyData[index][colType] != 1) {
            if (heroX + 21 + 10 > enemyData[index][colX] && heroX + 10 < enemyData[index][colX] + enemyData[index][colWidth] && heroY < enemyData[index][colY]
                    && heroY + height > enemyData[index][colY] - enemyData[index][colHeight] || heroX + 10 < enemyData[index][colX] + enemyData[index][colWidth] && heroX + 21 + 10 > enemyData[index][colX]
                    && heroY < enemyData[index][colY] && heroY + height > enemyData[index][colY] - enemyData[index][colHeight]) {
                return true;
            }
            return false;
        }
        if (heroX > enemyData[index][colX] && heroX < enemyData[index][colX] + enemyData[index][colWidth] && heroY < enemyData[index][colY] && heroY + height > enemyData[index][colY] - enemyData[index][colHeight] || heroX + 43
                > enemyData[index][colX] && heroX + 43 < enemyData[index][colX] + enemyData[index][colWidth] && heroY < enemyData[index][colY] && heroY + height > enemyData[index][colY] - enemyData[index][colHeight]) {
            return true;
        }
        return false;
    }

    // 判断英雄是否在敌人的攻击范围内
    protected final boolean inEnemyReach(int index, int height) {
        // Reach test for melee. The point heroY + height must lie inside the row's vertical span,
        // and either a hero edge must lie inside the row's x range or half the hero's right edge
        // must be within width / 2 of half the row's right edge. For example, width 40 at x 600
        // gives a half right edge of 320; heroX 580 gives 623 / 2 = 311, which is 9 away and
        // counts. For type 1 in stages 3 and 4 the test is the same as in overlapsEnemy.
        if (guard6 != GuardTable.values[6]) {
            return false;
        }
        if (stageIndex != 3 && stageIndex != 4 || enemyData[index][colType] != 1) {
            if (heroX > enemyData[index][colX] && heroX < enemyData[index][colX] + enemyData[index][colWidth] && heroY + height < enemyData[index][colY] && heroY + height > enemyData[index][colY] - enemyData[index][colHeight] || heroX
                    + 43 > enemyData[index][colX] && heroX + 43 < enemyData[index][colX] + enemyData[index][colWidth] && heroY + height < enemyData[index][colY]
                    && heroY + height > enemyData[index][colY] - enemyData[index][colHeight] || Math.abs((heroX + 43) / 2 - (enemyData[index][colX] + enemyData[index][colWidth]) / 2)
                    < enemyData[index][colWidth] / 2 && heroY + height < enemyData[index][colY] && heroY + height > enemyData[index][colY] - enemyData[index][colHeight]) {
                return true;
            }
            return false;
        }
        if (heroX > enemyData[index][colX] && heroX < enemyData[index][colX] + enemyData[index][colWidth] && heroY < enemyData[index][colY] && heroY + height > enemyData[index][colY] - enemyData[index][colHeight] || heroX + 43
                > enemyData[index][colX] && heroX + 43 < enemyData[index][colX] + enemyData[index][colWidth] && heroY < enemyData[index][colY] && heroY + height > enemyData[index][colY] - enemyData[index][colHeight]) {
            return true;
        }
        return false;
    }

    // 更新游戏逻辑，处理玩家和敌人的行动。
    protected final void updateEnemies(Graphics graphics) {
        // Runs once per play tick from updateGame. It first handles the hero's death and revival,
        // then goes through the rows: traps hurt on touch; other active enemies swap blows when in
        // reach and otherwise chase and patrol; then each row is checked against the stage's exit
        // rule. A return inside the loop while the hero is invincible skips the remaining rows,
        // and their exit tests, for that tick.
        if (guard7 != GuardTable.values[7]) {
            return;
        }
        //-------------------------------------------------生命值-------------------------------------------------------------------
        if (heroHealth <= 0 && isHeroAlive) {
            // isHeroAlive flips in the same step, so each death costs one life only.
            heroLives--;
            isHeroAlive = false;
        }
        if (heroLives > 0) {
            if (!isHeroAlive) {
                // actionFrame doubles as the revive countdown: 101 ticks after death the hero
                // stands up where he fell, with full health.
                actionFrame++;
                if (actionFrame > 100) {
                    heroHealth = 200;
                    isHeroAlive = true;
                    actionFrame = 0;
                }
            }
        } else {
            // Reached with 0 lives whether or not the hero is currently down.
            gameState = 7;
        }
        for (int i = 0; i < enemyData.length; i++) {
            if (i <= lastTrapIndex) {
                // Trap clock: a trap hurts while colFrame / 10 % 4 is 2 or 3, that is, on counts
                // 20 to 39 of every 40. In stage 0, paint draws the trap from the same count, so
                // the frame shown matches the harm.
                enemyData[i][colFrame]++;
                if (isHeroAlive && overlapsEnemy(i, 55)) {
                    if (heroState == 8) {
                        actionFrame++;
                        // Hit recoil ends once actionFrame reaches 4, because 4 / 2 % 3 = 2.
                        if (actionFrame / 2 % 3 >= 2) {
                            heroState = 0;
                            actionFrame = 0;
                        }
                    }
                    if (invincibleFrames != 0) {
                        return;
                    }
                    // A trap hit costs 40 health, gives 10 ticks of invincibility and restarts the
                    // trap clock, so the next 20 counts are safe.
                    if (enemyData[i][colFrame] / 10 % 4 >= 2) {
                        heroHealth -= 40;
                        heroState = 8;
                        invincibleFrames = 10;
                        enemyData[i][colFrame] = 0;
                    }
                }
            } else if (i < enemyData.length) {
                if (isHeroAlive && enemyData[i][colActive] == 1) {
                    if (inEnemyReach(i, 40)) {
                        // The enemy turns toward the hero while he is in reach.
                        if (heroX < enemyData[i][colX]) {
                            enemyData[i][colDir] = 0;
                        } else if (heroX > enemyData[i][colX]) {
                            enemyData[i][colDir] = 1;
                        }
                        if (heroState == 5) {
                            // A basic attack lands only on an enemy the hero faces: facing left
                            // with the enemy on his left, or facing right with it on his right.
                            if (facingLeft && enemyData[i][colX] < heroX || !facingLeft && enemyData[i][colX] > heroX) {
                                enemyData[i][colAnim] = 1;
                            }
                            if (enemyData[i][colAnim] == 1) {
                                enemyData[i][colFrame]++;
                                // Damage lands when actionFrame / 2 % 3 reaches 2, at actionFrame
                                // 4. At 50 per swing, a 100 hp enemy falls in two swings and a 500
                                // hp one in ten.
                                if (actionFrame / 2 % 3 >= 2) {
                                    enemyData[i][colHp] -= 50;
                                    enemyData[i][colAnim] = 0;
                                    enemyData[i][colFrame] = 0;
                                    actionFrame = 0;
                                    heroState = 0;
                                    pendingInput = 100;
                                }
                                if (enemyData[i][colHp] <= 0) {
                                    enemyData[i][colActive] = 0;
                                }
                            }
                        } else if (heroState == 6) {
                            // The special and the heavy attack are settled by their own range
                            // tests.
                            updateHeroSpecialRange(i);
                        } else if (heroState == 7) {
                            updateHeavyAttackRange(i);
                        } else {
                            // Otherwise the enemy attacks. Its colFrame runs, and the hit lands
                            // when a stage- and type-specific test on the count passes, after
                            // which the count restarts. Each hit costs colDamage health, sets
                            // state 8 and gives 20 ticks of invincibility.
                            enemyData[i][colAnim] = 2;
                            enemyData[i][colFrame]++;
                            if (heroState == 8) {
                                actionFrame++;
                                if (actionFrame / 2 % 3 >= 2) {
                                    heroState = 0;
                                    actionFrame = 0;
                                }
                            }
                            if (invincibleFrames != 0) {
                                return;
                            }
                            if (stageIndex == 0) {
                                // Stage 0, any type: colFrame / 3 % 2 + 6 >= 7 holds on counts 3
                                // to 5, so a hit lands 3 counts after the count restarts.
                                if (enemyData[i][colFrame] / 3 % 2 + 6 >= 7) {
                                    heroState = 8;
                                    invincibleFrames = 20;
                                    heroHealth -= enemyData[i][colDamage];
                                    enemyData[i][colFrame] = 0;
                                }
                            } else if (stageIndex != 1 && stageIndex != 2 && stageIndex != 3) {
                                if (stageIndex == 4) {
                                    if (enemyData[i][colType] == 1) {
                                        // Final enemy in stage 4: counts whose / 3 is odd, first
                                        // at 3.
                                        if (enemyData[i][colFrame] / 3 % 2 + 4 >= 5) {
                                            heroState = 8;
                                            invincibleFrames = 20;
                                            heroHealth -= enemyData[i][colDamage];
                                            enemyData[i][colFrame] = 0;
                                        }
                                    } else if (enemyData[i][colType] == 2) {
                                        // Type 2: colFrame / 3 % 3 must be 2, first at count 6.
                                        if (enemyData[i][colFrame] / 3 % 3 + 6 >= 8) {
                                            heroState = 8;
                                            invincibleFrames = 20;
                                            heroHealth -= enemyData[i][colDamage];
                                            enemyData[i][colFrame] = 0;
                                        }
                                    } else if (enemyData[i][colType] == 3 && enemyData[i][colFrame] / 3 % 1 + 4 >= 4) {
                                        // x / 3 % 1 is 0, so for type 3 the test always passes and
                                        // a hit lands as soon as invincibility has run out.
                                        heroState = 8;
                                        invincibleFrames = 20;
                                        heroHealth -= enemyData[i][colDamage];
                                        enemyData[i][colFrame] = 0;
                                    }
                                }
                            } else if (enemyData[i][colType] == 1) {
                                // Type 1 in stages 1 to 3: counts 3 to 5 of every 6.
                                if (enemyData[i][colFrame] / 3 % 2 >= 1) {
                                    heroState = 8;
                                    invincibleFrames = 20;
                                    heroHealth -= enemyData[i][colDamage];
                                    enemyData[i][colFrame] = 0;
                                }
                            } else if (enemyData[i][colType] == 2) {
                                if (enemyData[i][colFrame] / 3 % 3 + 6 >= 8) {
                                    heroState = 8;
                                    invincibleFrames = 20;
                                    heroHealth -= enemyData[i][colDamage];
                                    enemyData[i][colFrame] = 0;
                                }
                            } else if (enemyData[i][colType] == 3 && enemyData[i][colFrame] / 3 % 1 + 4 >= 4) {
                                heroState = 8;
                                invincibleFrames = 20;
                                heroHealth -= enemyData[i][colDamage];
                                enemyData[i][colFrame] = 0;
                            }
                        }
                    } else {
                        // Out of reach, the enemy returns to its walk frames, steps toward a hero
                        // inside its patrol range and then patrols.
                        enemyData[i][colAnim] = 0;
                        chaseHero(i);
                        patrolEnemy(i);
                    }
                    // Enemies outside melee range are also tested against the special and heavy
                    // attack areas.
                    if (heroState == 6) {
                        updateHeroSpecialRange(i);
                    }
                    if (heroState == 7) {
                        updateHeavyAttackRange(i);
                    }
                } else if (enemyData[i][colActive] == 1 && !isHeroAlive) {
                    // While the hero is down, enemies only patrol.
                    enemyData[i][colAnim] = 0;
                    patrolEnemy(i);
                }
                if (stageIndex == 0) {
                    // Stage 0 exit. Once row 12 (type 2) is inactive, gateOpen opens the block
                    // at lightPositions[3], and paint advances gateTimer. After 20 paints the hero
                    // leaves by reaching heroX 1857 (right edge 1900) while heroY is above 60.
                    if (i == 12 && enemyData[i][colActive] == 0) {
                        gateOpen = true;
                        if (gateOpen && gateTimer >= 20) {
                            if (heroX + 43 >= 1900 && heroY + 60 < 120) {
                                stageIndex++;
                                stageLoadRequested = true;
                            }
                            // Holding gateTimer at 20 keeps the exit test passing on later
                            // ticks.
                            gateTimer = 20;
                        }
                    }
                } else if (stageIndex == 1) {
                    // Stage 1 exit: the hero's right edge at x 1900 or beyond.
                    if (heroX + 43 >= 1900) {
                        stageIndex++;
                        stageLoadRequested = true;
                    }
                } else if (stageIndex == 2) {
                    // Stage 2 exit, once row 9 has fallen and the gate has had 20 paints to open:
                    // heroX at 10 or less with his feet below y 550.
                    if (i == 9 && enemyData[i][colActive] == 0) {
                        gateOpen = true;
                        if (gateOpen && gateTimer >= 20) {
                            if (heroX <= 10 && heroY + 60 > 550) {
                                stageIndex++;
                                stageLoadRequested = true;
                            }
                            gateTimer = 20;
                        }
                    }
                } else if (stageIndex == 3) {
                    // Stage 3 exit: heroX 864 or more with his feet above y 120.
                    if (heroX >= 864 && heroY + 60 < 120) {
                        stageIndex++;
                        stageLoadRequested = true;
                    }
                } else if (stageIndex == 4 && i == 1 && enemyData[i][colActive] == 0) {
                    // Once row 1 of stage 4 falls, rows 2 and 3 are switched off as well (column 1
                    // is colActive), so drawEnemies drops their items too. After 50 more ticks the
                    // ending scroll runs.
                    enemyData[2][1] = 0;
                    enemyData[3][1] = 0;
                    transitionTimer++;
                    if (transitionTimer >= 50) {
                        endingShown = true;
                        // Drawn into the current paint. endingShown keeps paint from drawing over
                        // it afterwards.
                        drawEnding(graphics);
                    }
                }
            }
        }
    }

    // 处理英雄远程攻击对敌人的伤害
    protected final void updateHeavyAttackRange(int index) {
        // Hit test and damage for the heavy attack against one row. The area runs from heroX - 85
        // to heroX + 50 when facing left, or from heroX + 65 to heroX + 140 when facing right, and
        // from heroY + 20 to heroY + 48 down; this is where drawHero places the effect. A row is
        // hit if its point (x, y - 10) or (x + 38, y - 25) is inside. Damage lands at actionFrame
        // 8 or 9, when actionFrame / 2 % 5 reaches 4: 120 facing left, 105 facing right.
        if (guard2 != GuardTable.values[2]) {
            return;
        }
        // Marks the attack as running so updateGame ignores keys; it is cleared again on the
        // attack's last step.
        heavyAttackActive = true;
        if (actionFrame / 2 % 5 >= 4) {
            heavyAttackActive = false;
        }
        if (facingLeft) {
            if ((enemyData[index][colX] <= heroX - 85 || enemyData[index][colX] >= heroX + 50 || enemyData[index][colY] - 10 <= heroY + 20 || enemyData[index][colY] - 10 >= heroY + 20 + 28)
                    && (enemyData[index][colX] + 38 <= heroX - 85 || enemyData[index][colX] + 38 >= heroX + 50 || enemyData[index][colY] - 25 <= heroY + 20
                    || enemyData[index][colY] - 25 >= heroY + 20 + 28)) {
                // A row outside the area goes back to walking and patrols.
                enemyData[index][colAnim] = 0;
                patrolEnemy(index);
                return;
            }
            enemyData[index][colAnim] = 3;
            if (enemyData[index][colAnim] == 3) {
                enemyData[index][colFrame]++;
                if (actionFrame / 2 % 5 >= 4) {
                    enemyData[index][colHp] -= 120;
                    enemyData[index][colAnim] = 2;
                    enemyData[index][colFrame] = 0;
                    pendingInput = 100;
                }
                if (enemyData[index][colHp] <= 0) {
                    enemyData[index][colActive] = 0;
                    return;
                }
            }
        } else if (enemyData[index][colX] > heroX + 65 && enemyData[index][colX] < heroX + 65 + 75 && enemyData[index][colY] - 10 > heroY + 20
                && enemyData[index][colY] - 10 < heroY + 20 + 28 || enemyData[index][colX] + 38 > heroX + 65 && enemyData[index][colX] + 38 < heroX + 65 + 75
                && enemyData[index][colY] - 25 > heroY + 20 && enemyData[index][colY] - 25 < heroY + 20 + 28) {
            enemyData[index][colAnim] = 3;
            if (enemyData[index][colAnim] == 3) {
                enemyData[index][colFrame]++;
                if (actionFrame / 2 % 5 >= 4) {
                    enemyData[index][colHp] -= 105;
                    enemyData[index][colAnim] = 2;
                    enemyData[index][colFrame] = 0;
                    heavyAttackActive = false;
                    pendingInput = 100;
                }
                if (enemyData[index][colHp] <= 0) {
                    enemyData[index][colActive] = 0;
                    return;
                }
            }
        } else {
            enemyData[index][colAnim] = 0;
            patrolEnemy(index);
        }
    }

    // 处理必杀技粒子对敌人的伤害
    protected final void updateHeroSpecialRange(int index) {
        // Damage test for the special. Particles are in screen coordinates, so the camera is added
        // before comparing them with the row's world box, x to x + 38 across and y - 44 to y down.
        // A particle hits if its x or x + 25 is inside. Only the first hitting particle counts per
        // call.
        if (guard1 != GuardTable.values[1]) {
            return;
        }
        // Set before the scan, so every row passed in shows its hit frames even when no particle
        // touches it.
        enemyData[index][colAnim] = 1;
        int i = 0;
        while (i < 100) {
            if ((particleData[i][0] + cameraX <= enemyData[index][colX] || particleData[i][0] + cameraX >= enemyData[index][colX] + 38 || particleData[i][1] + cameraY >= enemyData[index][colY]
                    || particleData[i][1] + cameraY <= enemyData[index][colY] - 44) && (particleData[i][0] + cameraX + 25 <= enemyData[index][colX]
                    || particleData[i][0] + cameraX + 25 >= enemyData[index][colX] + 38 || particleData[i][1] + cameraY >= enemyData[index][colY]
                    || particleData[i][1] + cameraY <= enemyData[index][colY] - 44)) {
                i++;
                continue;
            }
            if (enemyData[index][colAnim] == 1) {
                enemyData[index][colFrame]++;
                // Damage of 150 needs colFrame / 3 to be odd and actionFrame above 30. That is the
                // step on which drawHero, later in the same paint, ends the special.
                if (enemyData[index][colFrame] / 3 % 2 + 8 >= 9) {
                    if (actionFrame > 30) {
                        enemyData[index][colHp] -= 150;
                    }
                    if (actionFrame > 31) {
                        enemyData[index][colAnim] = 2;
                        enemyData[index][colFrame] = 0;
                        actionFrame = 0;
                        pendingInput = 100;
                    }
                }
                if (enemyData[index][colHp] <= 0) {
                    enemyData[index][colActive] = 0;
                    return;
                }
            }
            break;
        }
    }

    // 取得坐标处的地图图块编号
    protected final int tileAt(int px, int py) {
        // Tile id at world pixel (px, py), or -1 outside the map. The index is py / 24 x columns +
        // px / 24; for example, in stage 0 (80 columns) px 100 and py 200 give row 8, column 4,
        // index 644. Columns are not bounded on their own, so an x at or past the row width reads
        // a cell of the next row. Java division rounds small negative values toward 0.
        if (guard6 != GuardTable.values[6]) {
            return 0;
        }
        int index;
        if ((index = py / 24 * levelConfig[stageIndex][1] + px / 24) < mapTiles.length && index >= 0) {
            return mapTiles[index];
        }
        return -1;
    }

    // 取得坐标处的地图图块下标
    protected final int tileIndexAt(int px, int py) {
        // Same lookup as tileAt but returns the cell index. Callers divide it by the column count
        // to get the row, and put the hero's feet on that row's top with row x 24 - 60.
        if (guard1 != GuardTable.values[1]) {
            return 0;
        }
        int index;
        if ((index = py / 24 * levelConfig[stageIndex][1] + px / 24) < mapTiles.length && index >= 0) {
            return index;
        }
        return -1;
    }

    // 移动升降平台
    protected final void movePlatform() {
        // Moves the platform 2 pixels per tick toward its current end and reverses it there, using
        // up that tick for the turn. Only stages 0 and 2 call it.
        if (guard3 != GuardTable.values[3]) {
            return;
        }
        if (platformData[0][0] == 0) {
            if (platformData[0][3] > platformData[0][5]) {
                platformData[0][3] -= 2;
                return;
            }
            platformData[0][0] = 1;
            return;
        }
        if (platformData[0][0] == 1) {
            if (platformData[0][3] < platformData[0][4]) {
                platformData[0][3] += 2;
                return;
            }
            platformData[0][0] = 0;
        }
    }

    // 判断英雄是否站在升降平台上
    private boolean onPlatform(int px, int py) {
        // True when (px, py) lies strictly inside the platform's width and within 8 pixels of its
        // top. In that case it also sets heroY to top - 60, so any call that returns true carries
        // the hero along with the platform. Stages other than 0 and 2 get false.
        if (guard1 != GuardTable.values[1]) {
            return false;
        }
        if (stageIndex != 0 && stageIndex != 2) {
            return false;
        }
        if (px > platformData[0][2] && px < platformData[0][2] + platformData[0][1] && py > platformData[0][3] - 8 && py < platformData[0][3] + 8) {
            heroY = platformData[0][3] - 60;
            return true;
        }
        return false;
    }

    // 绘制地图
    protected final void drawMap(Graphics graphics) {
        // Draws the visible part of the map. Columns run from cameraX / 24 for 11 cells, covering
        // 240 pixels plus a partial cell. Rows run from 0 up to 14 + cameraY / 23, which is 20
        // rows for cameraY 160. Each non-empty cell clips to its square and draws the whole sheet
        // shifted so that sheet cell ((id - 1) % 6, (id - 1) / 6) lands in it; id 8 uses sheet
        // column 1, row 1. Any exception ends drawing for this paint.
        if (guard0 != GuardTable.values[0]) {
            return;
        }
        switch (stageIndex) {
            case 0:
                try {
                    for (int row = 0; row < 14 + cameraY / 23; row++) {
                        for (int col = cameraX / 24; col < 11 + cameraX / 24; col++) {
                            // Ids below 1 are empty cells and are skipped.
                            if (row * levelConfig[stageIndex][1] + col < mapTiles.length && mapTiles[row * levelConfig[stageIndex][1] + col] >= 1) {
                                graphics.setClip(-cameraX + col * 24, -cameraY + row * 24, 24, 24);
                                graphics.drawImage(elementTileSet, col * 24 - (mapTiles[row * levelConfig[stageIndex][1] + col] - 1) % 6 * 24 - cameraX,
                                        row * 24 - (mapTiles[row * levelConfig[stageIndex][1] + col] - 1) / 6 * 24 - cameraY, 20);
                            }
                        }
                    }
                    graphics.setClip(0, 0, 240, 320);
                    return;
                } catch (Exception e) {
                    return;
                }
            case 1:
                try {
                    for (int row = 0; row < 14 + cameraY / 23; row++) {
                        for (int col = cameraX / 24; col < 11 + cameraX / 24; col++) {
                            if (row * levelConfig[stageIndex][1] + col < mapTiles.length && mapTiles[row * levelConfig[stageIndex][1] + col] >= 1) {
                                graphics.setClip(-cameraX + col * 24, -cameraY + row * 24, 24, 24);
                                graphics.drawImage(elementTileSet, col * 24 - (mapTiles[row * levelConfig[stageIndex][1] + col] - 1) % 6 * 24 - cameraX,
                                        row * 24 - (mapTiles[row * levelConfig[stageIndex][1] + col] - 1) / 6 * 24 - cameraY, 20);
                            }
                        }
                    }
                    graphics.setClip(0, 0, 240, 320);
                    return;
                } catch (Exception e) {
                    return;
                }
            case 2:
                try {
                    for (int row = 0; row < 14 + cameraY / 23; row++) {
                        for (int col = cameraX / 24; col < 11 + cameraX / 24; col++) {
                            if (row * levelConfig[stageIndex][1] + col < mapTiles.length && mapTiles[row * levelConfig[stageIndex][1] + col] >= 1) {
                                graphics.setClip(-cameraX + col * 24, -cameraY + row * 24, 24, 24);
                                graphics.drawImage(elementTileSet, col * 24 - (mapTiles[row * levelConfig[stageIndex][1] + col] - 1) % 6 * 24 - cameraX,
                                        row * 24 - (mapTiles[row * levelConfig[stageIndex][1] + col] - 1) / 6 * 24 - cameraY, 20);
                            }
                        }
                    }
                    graphics.setClip(0, 0, 240, 320);
                    return;
                } catch (Exception e) {
                    return;
                }
            case 3:
                try {
                    // Stage 3 divides the row bound by 24 and runs the emptiness test in its own
                    // try. If that test throws, the cell is still drawn.
                    for (int row = 0; row < 14 + cameraY / 24; row++) {
                        for (int col = cameraX / 24; col < 11 + cameraX / 24; col++) {
                            try {
                                if (row * levelConfig[stageIndex][1] + col >= mapTiles.length || mapTiles[row * levelConfig[stageIndex][1] + col] < 1) {
                                    continue;
                                }
                            } catch (Exception e) {}
                            graphics.setClip(-cameraX + col * 24, -cameraY + row * 24, 24, 24);
                            graphics.drawImage(elementTileSet, col * 24 - (mapTiles[row * levelConfig[stageIndex][1] + col] - 1) % 6 * 24 - cameraX,
                                    row * 24 - (mapTiles[row * levelConfig[stageIndex][1] + col] - 1) / 6 * 24 - cameraY, 20);
                        }
                    }
                    graphics.setClip(0, 0, 240, 320);
                    return;
                } catch (Exception e) {
                    return;
                }
            case 4:
                try {
                    for (int row = 0; row < 14 + cameraY / 23; row++) {
                        for (int col = cameraX / 24; col < 11 + cameraX / 24; col++) {
                            if (row * levelConfig[stageIndex][1] + col < mapTiles.length && mapTiles[row * levelConfig[stageIndex][1] + col] >= 1) {
                                graphics.setClip(-cameraX + col * 24, -cameraY + row * 24, 24, 24);
                                graphics.drawImage(elementTileSet, col * 24 - (mapTiles[row * levelConfig[stageIndex][1] + col] - 1) % 6 * 24 - cameraX,
                                        row * 24 - (mapTiles[row * levelConfig[stageIndex][1] + col] - 1) / 6 * 24 - cameraY, 20);
                            }
                        }
                    }
                    graphics.setClip(0, 0, 240, 320);
                    return;
                } catch (Exception e) {
                    break;
                }
            default:
                break;
        }
    }

    // 绘制英雄和状态栏
    protected final void drawHero(Graphics graphics) {
        // Draws the HUD and then the hero frame for heroState and facing. It also ends actions:
        // basic attacks, the special and the heavy attack finish here, setting heroState back to
        // 0, clearing pendingInput and spending power. Their length is therefore counted in
        // paints.
        if (guard2 != GuardTable.values[2]) {
            return;
        }
        // uiImages[0] is the HUD frame at the top-left corner.
        graphics.drawImage(uiImages[0], 0, 0, 0);
        // Each bar is clipped to a share of its width. Health uses 81 x heroHealth / 200, so 120
        // health gives 48 pixels. Power uses 57 x heroPower / 160, so 80 power gives 28.
        graphics.setClip(37, 4, 81 * heroHealth / heroMaxHealth, 23);
        graphics.drawImage(uiImages[1], 37, 4, 0);
        graphics.setClip(35, 16, 57 * heroPower / heroMaxPower, 21);
        graphics.drawImage(uiImages[2], 35, 16, 0);
        graphics.setClip(0, 0, 240, 320);
        if (facingLeft) {
            if (!isHeroAlive) {
                // Down and facing left: the lying frame, drawn 42 pixels lower.
                graphics.drawImage(heroIdleImages[6], heroX - cameraX, heroY - cameraY + 42, 0);
                return;
            }
            // States as set in updateGame: 0 idle, 1 walking left, 2 walking right, 3 jumping, 4
            // key -2 or KEY_NUM8, 5 attack, 6 special, 7 heavy attack, 8 hit, 9 charging power, 10
            // falling in stage 0.
            if (heroState == 1) {
                graphics.drawImage(heroRunImages[frameCounter / 2 % 4], heroX - cameraX, heroY - cameraY, 0);
                return;
            }
            if (heroState == 3) {
                graphics.drawImage(heroJumpImages[frameCounter / 2 % 2], heroX - cameraX, heroY - cameraY, 0);
                return;
            }
            if (heroState == 4) {
                graphics.drawImage(heroIdleImages[1], heroX - cameraX, heroY - cameraY, 0);
                return;
            }
            if (heroState == 5) {
                // The first three attacks play swing frames 0 to 2 and end at actionFrame 4, each
                // adding one to comboCount. After that, each attack shows held frame 3 while
                // comboCount rises by one per paint to 12, and then the count starts again at 0.
                if (comboCount < 3) {
                    graphics.drawImage(heroAttackLeftImages[actionFrame / 2 % 3], heroX - cameraX - 28, heroY - cameraY, 0);
                    if (actionFrame / 2 % 3 >= 2) {
                        comboCount++;
                        pendingInput = 100;
                        heroState = 0;
                        actionFrame = 0;
                        return;
                    }
                } else if (comboCount >= 3 && comboCount <= 12) {
                    comboCount++;
                    graphics.drawImage(heroAttackLeftImages[3], heroX - cameraX - 18, heroY - cameraY, 0);
                    if (comboCount >= 12) {
                        pendingInput = 100;
                        comboCount = 0;
                        heroState = 0;
                        actionFrame = 0;
                        return;
                    }
                }
            } else if (heroState == 6) {
                graphics.drawImage(heroAttackLeftImages[4], heroX - cameraX - 10, heroY - cameraY, 0);
                // The special shows the charge glow while actionFrame is at most 20 and particles
                // from 21 to 30. At 31 it ends, costs 50 power and clears the particle seed.
                if (actionFrame <= 20) {
                    graphics.drawImage(heroEffectImages[actionFrame % 5], heroX - cameraX - 30, heroY - cameraY, 0);
                    return;
                }
                if (actionFrame > 30) {
                    heroPower -= 50;
                    pendingInput = 100;
                    actionFrame = 0;
                    heroState = 0;
                    particlesInitialized = false;
                    return;
                }
                if (!particlesInitialized) {
                    // Seeded once per special. The x step abs(nextInt % 5 + 5) is 1 to 9, the y
                    // step abs(nextInt % 15 + 10) is 0 to 24, the start x is 0 to 211 and the
                    // start y is 0 to 302, all in screen coordinates.
                    for (int i = 0; i < 100; i++) {
                        particleData[i][2] = Math.abs(random.nextInt() % 5 + 5);
                        particleData[i][3] = Math.abs(random.nextInt() % 15 + 10);
                        particleData[i][0] = Math.abs(random.nextInt() % 212);
                        particleData[i][1] = Math.abs(random.nextInt() % 303);
                    }
                    particlesInitialized = true;
                }
                // Each paint moves every particle by its step, so they drift right and down across
                // the screen.
                for (int i = 0; i < 100; i++) {
                    particleData[i][0] += particleData[i][2];
                    particleData[i][1] += particleData[i][3];
                    graphics.drawImage(heroEffectImages[5], particleData[i][0], particleData[i][1], 0);
                }
            } else if (heroState == 7) {
                // Heavy attack facing left: effect frames 0 to 4 sit 85 pixels left of heroX, the
                // area that updateHeavyAttackRange tests. At actionFrame 8 the attack ends and
                // costs 80 power.
                graphics.drawImage(heroAttackLeftImages[frameCounter / 2 % 2 + 6], heroX - cameraX - 30, heroY - cameraY, 0);
                graphics.drawImage(heroSkillImages[actionFrame / 2 % 5], heroX - cameraX - 85, heroY - cameraY + 20, 0);
                if (actionFrame / 2 % 5 >= 4) {
                    heroPower -= 80;
                    pendingInput = 100;
                    heroState = 0;
                    actionFrame = 0;
                    return;
                }
            } else {
                if (heroState == 8) {
                    // Recoil frames follow actionFrame, which updateEnemies advances while the
                    // hero is being touched.
                    graphics.drawImage(heroIdleImages[actionFrame / 2 % 3], heroX - cameraX, heroY - cameraY, 0);
                    return;
                }
                if (heroState == 9) {
                    // State 9, charging power: the charge pose, with the glow cycling on
                    // frameCounter.
                    graphics.drawImage(heroAttackLeftImages[4], heroX - cameraX - 10, heroY - cameraY, 0);
                    graphics.drawImage(heroEffectImages[frameCounter / 2 % 5], heroX - cameraX - 30, heroY - cameraY, 0);
                    return;
                }
                if (heroState == 0) {
                    graphics.drawImage(heroIdleImages[frameCounter / 2 % 3], heroX - cameraX, heroY - cameraY, 0);
                    return;
                }
                // State 10 is only set while falling in stage 0.
                if (heroState == 10) {
                    graphics.drawImage(heroAttackLeftImages[0], heroX - cameraX - 18, heroY - cameraY, 0);
                    return;
                }
            }
        } else if (isHeroAlive) {
            if (heroState == 2) {
                graphics.drawImage(heroRunImages[frameCounter / 2 % 4 + 4], heroX - cameraX, heroY - cameraY, 0);
                return;
            }
            if (heroState == 3) {
                graphics.drawImage(heroJumpImages[frameCounter / 2 % 2 + 2], heroX - cameraX, heroY - cameraY, 0);
                return;
            }
            if (heroState == 4) {
                graphics.drawImage(heroIdleImages[4], heroX - cameraX, heroY - cameraY, 0);
                return;
            }
            if (heroState == 5) {
                if (comboCount < 3) {
                    graphics.drawImage(heroAttackRightImages[actionFrame / 2 % 3], heroX - cameraX, heroY - cameraY, 0);
                    if (actionFrame / 2 % 3 >= 2) {
                        comboCount++;
                        pendingInput = 100;
                        heroState = 0;
                        actionFrame = 0;
                        return;
                    }
                } else if (comboCount >= 3 && comboCount <= 12) {
                    comboCount++;
                    graphics.drawImage(heroAttackRightImages[3], heroX - cameraX, heroY - cameraY, 0);
                    if (comboCount >= 12) {
                        pendingInput = 100;
                        comboCount = 0;
                        heroState = 0;
                        actionFrame = 0;
                        return;
                    }
                }
            } else if (heroState == 6) {
                graphics.drawImage(heroAttackRightImages[4], heroX - cameraX, heroY - cameraY, 0);
                if (actionFrame <= 20) {
                    graphics.drawImage(heroEffectImages[actionFrame / 2 % 5], heroX - cameraX, heroY - cameraY, 0);
                    return;
                }
                if (actionFrame > 30) {
                    heroPower -= 50;
                    pendingInput = 100;
                    actionFrame = 0;
                    heroState = 0;
                    particlesInitialized = false;
                    return;
                }
                if (!particlesInitialized) {
                    for (int i = 0; i < 100; i++) {
                        particleData[i][2] = Math.abs(random.nextInt() % 5 + 5);
                        particleData[i][3] = Math.abs(random.nextInt() % 15 + 10);
                        particleData[i][0] = Math.abs(random.nextInt() % 212);
                        particleData[i][1] = Math.abs(random.nextInt() % 303);
                    }
                    particlesInitialized = true;
                }
                for (int i = 0; i < 100; i++) {
                    particleData[i][0] += particleData[i][2];
                    particleData[i][1] += particleData[i][3];
                    graphics.drawImage(heroEffectImages[5], particleData[i][0], particleData[i][1], 0);
                }
            } else if (heroState == 7) {
                // Facing right, the heavy effect uses frames 5 to 9, placed 65 pixels right of
                // heroX.
                graphics.drawImage(heroAttackRightImages[frameCounter / 2 % 2 + 6], heroX - cameraX, heroY - cameraY, 0);
                graphics.drawImage(heroSkillImages[actionFrame / 2 % 5 + 5], heroX - cameraX + 65, heroY - cameraY + 17, 0);
                if (actionFrame / 2 % 5 >= 4) {
                    heroPower -= 80;
                    pendingInput = 100;
                    heroState = 0;
                    actionFrame = 0;
                    return;
                }
            } else {
                if (heroState == 8) {
                    graphics.drawImage(heroIdleImages[actionFrame / 2 % 3 + 3], heroX - cameraX, heroY - cameraY, 0);
                    return;
                }
                if (heroState == 9) {
                    graphics.drawImage(heroAttackRightImages[4], heroX - cameraX, heroY - cameraY, 0);
                    graphics.drawImage(heroEffectImages[frameCounter / 2 % 5], heroX - cameraX, heroY - cameraY, 0);
                    return;
                }
                if (heroState == 0) {
                    graphics.drawImage(heroIdleImages[frameCounter / 2 % 3 + 3], heroX - cameraX, heroY - cameraY, 0);
                    return;
                }
                if (heroState == 10) {
                    graphics.drawImage(heroAttackRightImages[0], heroX - cameraX - 28, heroY - cameraY, 0);
                    return;
                }
            }
        } else {
            // Down and facing right: the lying frame, drawn 42 pixels lower.
            graphics.drawImage(heroIdleImages[7], heroX - cameraX, heroY - cameraY + 42, 0);
        }
    }

    // 根据游戏状态处理输入和逻辑
    protected final void updateGame(Graphics graphics) {
        // Per-paint logic, chosen by gameState. The menu, music and help states use pendingInput
        // to move a selection or change screen. Play (state 1) moves the hero by the pending key,
        // applies ground and jump physics and the camera, moves the platform, runs updateEnemies
        // and collectDrops, and loads a stage when one is requested. Game over counts down and
        // then resets the game.
        if (guard0 != GuardTable.values[0]) {
            return;
        }
        if (gameState == 0) {
            // The first key only closes the title picture.
            if (!introFinished && pendingInput != 100) {
                introFinished = true;
                pendingInput = 100;
                return;
            }
            switch (pendingInput) {
                case -5:
                    // -5 confirms the row and opens state menuIndex + 1; for example, row 2 opens
                    // help (state 3). Starting play clears firstLaunch, and the stage itself loads
                    // through stageLoadRequested in paint.
                    gameState = menuIndex + 1;
                    if (gameState == 1) {
                        firstLaunch = false;
                    }
                    pendingInput = 100;
                    break;
                case -2:
                    // The selection wraps: down from row 4 goes to 0, and up from 0 goes to 4.
                    menuIndex++;
                    if (menuIndex > 4) {
                        menuIndex = 0;
                    }
                    pendingInput = 100;
                    break;
                case -1:
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = 4;
                    }
                    pendingInput = 100;
                    break;
                default:
                    break;
            }
            return;
        }
        if (gameState == 1) {
            // Moving left at camera 0 can take heroX below 0; this puts it back at 5 on the next
            // tick.
            if (heroX <= 5) {
                heroX = 5;
            }
            // With music on, the player is asked to start on every play tick.
            if (musicChoice == 0) {
                try {
                    bgmPlayer.start();
                } catch (Exception e) {}
            }
            // Invincibility runs down once per play tick.
            if (invincibleFrames > 0) {
                invincibleFrames--;
            }
            if (!heavyAttackActive) {
                // Only the key in pendingInput is handled, so a newer press replaces an older one.
                // Keys that keyReleased clears stop acting as soon as they are let go.
                switch (pendingInput) {
                    // -5 and KEY_NUM5 both attack. actionFrame advances each tick the key stays
                    // pending. keyReleased keeps -5 pending after release but clears KEY_NUM5.
                    case -5:
                    case KEY_NUM5:
                        if (!heavyAttackActive) {
                            heroState = 5;
                            actionFrame++;
                        }
                        break;
                    // Move right with -4 or KEY_NUM6. This is ignored while the hero is hit
                    // (state 8).
                    case -4:
                    case KEY_NUM6:
                        if (heroState != 8 && !heavyAttackActive) {
                            actionFrame = 0;
                            if (!isJumping) {
                                heroState = 2;
                            } else {
                                heroState = 3;
                            }
                            facingLeft = false;
                            // The camera pans right 10 pixels while it is short of its limit,
                            // columns x 24 - 240 (1680 in stage 0), and the hero is more than 99
                            // pixels right of its left edge.
                            if (cameraX < 24 * levelConfig[stageIndex][1] - 240) {
                                if (Math.abs(cameraX - heroX) > 99) {
                                    cameraX += 10;
                                }
                                if (stageIndex != 0 && stageIndex != 4) {
                                    if (stageIndex == 1) {
                                        // Stage 1 blocks the step when the tile at the hero's
                                        // right edge, 20 pixels below his feet, is one of ids 7 to
                                        // 12.
                                        if (tileAt(heroX + 43 + 0, heroY + 60 + 20) != 7 && tileAt(heroX + 43 + 0, heroY + 60 + 20) != 8
                                                && tileAt(heroX + 43 + 0, heroY + 60 + 20) != 9 && tileAt(heroX + 43 + 0, heroY + 60 + 20) != 10
                                                && tileAt(heroX + 43 + 0, heroY + 60 + 20) != 11 && tileAt(heroX + 43 + 0, heroY + 60 + 20) != 12) {
                                            heroX += heroSpeed;
                                            // The scroll offsets move one pixel against the hero's
                                            // step.
                                            skyScrollX--;
                                            if (skyScrollX <= -skyImage.getWidth()) {
                                                skyScrollX = 0;
                                            }
                                            bgScrollX--;
                                            if (skyScrollX <= -bgImage.getWidth()) {
                                                bgScrollX = 0;
                                            }
                                        } else {
                                            heroX += 0;
                                            skyScrollX -= 0;
                                        }
                                    } else if (stageIndex == 2) {
                                        // Stage 2 blocks on ids 7, 10 to 13 and 16 to 22 at the
                                        // same point.
                                        if (tileAt(heroX + 43 + 0, heroY + 60 + 20) != 7 && tileAt(heroX + 43 + 0, heroY + 60 + 20) != 10
                                                && tileAt(heroX + 43 + 0, heroY + 60 + 20) != 11 && tileAt(heroX + 43 + 0, heroY + 60 + 20) != 12
                                                && tileAt(heroX + 43 + 0, heroY + 60 + 20) != 13 && tileAt(heroX + 43 + 0, heroY + 60 + 20) != 16
                                                && tileAt(heroX + 43 + 0, heroY + 60 + 20) != 17 && tileAt(heroX + 43 + 0, heroY + 60 + 20) != 18
                                                && tileAt(heroX + 43 + 0, heroY + 60 + 20) != 19 && tileAt(heroX + 43 + 0, heroY + 60 + 20) != 20
                                                && tileAt(heroX + 43 + 0, heroY + 60 + 20) != 21 && tileAt(heroX + 43 + 0, heroY + 60 + 20) != 22) {
                                            heroX += heroSpeed;
                                            skyScrollX--;
                                            if (skyScrollX <= -skyImage.getWidth()) {
                                                skyScrollX = 0;
                                            }
                                            bgScrollX--;
                                            if (skyScrollX <= -bgImage.getWidth()) {
                                                bgScrollX = 0;
                                            }
                                        } else {
                                            heroX += 0;
                                            skyScrollX -= 0;
                                        }
                                    }
                                } else if (tileAt(heroX + 43 + 0, heroY + 60 + 20) != 7 && tileAt(heroX + 43 + 0, heroY + 60 + 20) != 8
                                        && tileAt(heroX + 43 + 0, heroY + 60 + 20) != 9 && tileAt(heroX + 43 + 0, heroY + 60 + 20) != 13
                                        && tileAt(heroX + 43 + 0, heroY + 60 + 20) != 14 && tileAt(heroX + 43 + 0, heroY) != 7
                                        && tileAt(heroX + 43 + 0, heroY) != 8 && tileAt(heroX + 43 + 0, heroY) != 9 && tileAt(heroX + 43 + 0, heroY) != 13
                                        && tileAt(heroX + 43 + 0, heroY) != 14) {
                                    // Stages 0 and 4 reach this step only when the tile at the
                                    // right edge is none of ids 7 to 9, 13 and 14, both 20 pixels
                                    // below the feet and at head height.
                                    heroX += heroSpeed;
                                    skyScrollX--;
                                    if (skyScrollX <= -skyImage.getWidth()) {
                                        skyScrollX = 0;
                                    }
                                    bgScrollX--;
                                    if (skyScrollX <= -bgImage.getWidth()) {
                                        bgScrollX = 0;
                                    }
                                } else {
                                    heroX += 0;
                                    skyScrollX -= 0;
                                }
                                if (stageIndex == 3) {
                                    // Stage 3 blocks on ids 12 to 14 below the right edge.
                                    if (tileAt(heroX + 43 + 0, heroY + 60 + 20) != 12 && tileAt(heroX + 43 + 0, heroY + 60 + 20) != 13
                                            && tileAt(heroX + 43 + 0, heroY + 60 + 20) != 14) {
                                        heroX += heroSpeed;
                                        skyScrollX--;
                                        if (skyScrollX <= -skyImage.getWidth()) {
                                            skyScrollX = 0;
                                        }
                                        bgScrollX--;
                                        if (skyScrollX <= -bgImage.getWidth()) {
                                            bgScrollX = 0;
                                        }
                                    } else {
                                        heroX += 0;
                                        skyScrollX -= 0;
                                    }
                                }
                            } else {
                                // With the camera at its limit, the hero walks on without tile
                                // checks, up to columns x 24 - 43 (1877 in stage 0).
                                heroX += heroSpeed;
                                if (heroX >= 24 * levelConfig[stageIndex][1] - 43) {
                                    heroX = 24 * levelConfig[stageIndex][1] - 43;
                                }
                            }
                            // Stage 0 gate: while it is closed, a step that would put the right
                            // edge at x 1848 or beyond, with heroY above 23, is cut back to heroX
                            // 1805.
                            if (stageIndex == 0 && !gateOpen && heroX + 43 + heroSpeed >= lightPositions[3][0] && heroY < lightPositions[3][1]) {
                                heroX = lightPositions[3][0] - 43;
                                skyScrollX -= 0;
                            }
                        }
                        break;
                    // Move left with -3 or KEY_NUM4.
                    case -3:
                    case KEY_NUM4:
                        if (heroState != 8 && !heavyAttackActive) {
                            actionFrame = 0;
                            if (!isJumping) {
                                heroState = 1;
                            } else {
                                heroState = 3;
                            }
                            facingLeft = true;
                            if (cameraX > 0) {
                                // The camera pans left 10 while the hero is within 99 pixels of
                                // its left edge; a pan that reaches 0 or below stops at 4.
                                if (Math.abs(heroX - cameraX) < 99) {
                                    cameraX -= 10;
                                    if (cameraX <= 0) {
                                        cameraX = 4;
                                    }
                                }
                                if (stageIndex != 0 && stageIndex != 4) {
                                    if (stageIndex == 1) {
                                        // Moving left tests the tile at heroX, 20 pixels below the
                                        // feet, with the same id lists as moving right.
                                        if (tileAt(heroX, heroY + 60 + 20) != 7 && tileAt(heroX, heroY + 60 + 20) != 8 && tileAt(heroX, heroY + 60 + 20) != 9
                                                && tileAt(heroX, heroY + 60 + 20) != 10 && tileAt(heroX, heroY + 60 + 20) != 11
                                                && tileAt(heroX, heroY + 60 + 20) != 12) {
                                            heroX -= heroSpeed;
                                            skyScrollX++;
                                            if (skyScrollX >= -skyImage.getWidth()) {
                                                skyScrollX = -skyImage.getWidth();
                                            }
                                            bgScrollX++;
                                            if (skyScrollX >= bgImage.getWidth()) {
                                                bgScrollX = 0;
                                            }
                                        } else {
                                            heroX += 0;
                                        }
                                    } else if (stageIndex == 2) {
                                        if (tileAt(heroX, heroY + 60 + 20) != 7 && tileAt(heroX, heroY + 60 + 20) != 10 && tileAt(heroX, heroY + 60 + 20) != 11
                                                && tileAt(heroX, heroY + 60 + 20) != 12 && tileAt(heroX, heroY + 60 + 20) != 13
                                                && tileAt(heroX, heroY + 60 + 20) != 16 && tileAt(heroX, heroY + 60 + 20) != 17
                                                && tileAt(heroX, heroY + 60 + 20) != 18 && tileAt(heroX, heroY + 60 + 20) != 19
                                                && tileAt(heroX, heroY + 60 + 20) != 20 && tileAt(heroX, heroY + 60 + 20) != 21
                                                && tileAt(heroX, heroY + 60 + 20) != 22) {
                                            heroX -= heroSpeed;
                                            skyScrollX++;
                                            if (skyScrollX >= -skyImage.getWidth()) {
                                                skyScrollX = -skyImage.getWidth();
                                            }
                                            bgScrollX++;
                                            if (skyScrollX >= bgImage.getWidth()) {
                                                bgScrollX = 0;
                                            }
                                        } else {
                                            heroX += 0;
                                        }
                                    }
                                } else if (tileAt(heroX, heroY + 60 + 20) != 7 && tileAt(heroX, heroY + 60 + 20) != 8 && tileAt(heroX, heroY + 60 + 20) != 9
                                        && tileAt(heroX, heroY + 60 + 20) != 13 && tileAt(heroX, heroY + 60 + 20) != 14 && tileAt(heroX, heroY) != 7 && tileAt(heroX, heroY) != 8
                                        && tileAt(heroX, heroY) != 9 && tileAt(heroX, heroY) != 13 && tileAt(heroX, heroY) != 14) {
                                    heroX -= heroSpeed;
                                    skyScrollX++;
                                    if (skyScrollX >= -skyImage.getWidth()) {
                                        skyScrollX = -skyImage.getWidth();
                                    }
                                    bgScrollX++;
                                    if (skyScrollX >= bgImage.getWidth()) {
                                        bgScrollX = 0;
                                    }
                                } else {
                                    heroX += 0;
                                }
                                if (stageIndex == 3) {
                                    if (tileAt(heroX, heroY + 60 + 20) != 12 && tileAt(heroX, heroY + 60 + 20) != 13 && tileAt(heroX, heroY + 60 + 20) != 14) {
                                        heroX -= heroSpeed;
                                        skyScrollX++;
                                        if (skyScrollX >= -skyImage.getWidth()) {
                                            skyScrollX = -skyImage.getWidth();
                                        }
                                        bgScrollX++;
                                        if (skyScrollX >= bgImage.getWidth()) {
                                            bgScrollX = 0;
                                        }
                                    } else {
                                        heroX += 0;
                                    }
                                }
                            } else if (heroX > 0) {
                                // At camera 0 the hero steps left without tile checks while heroX
                                // is above 0.
                                heroX -= heroSpeed;
                            }
                            // Stage 2 gate: while it is closed, the hero cannot pass left of x 56
                            // (40 + 16) while heroY is greater than 454 (504 - 50).
                            if (stageIndex == 2 && !gateOpen && heroX <= lightPositions[3][0] + 16 && heroY > lightPositions[3][1] - 50) {
                                heroX = lightPositions[3][0] + 16;
                                skyScrollX -= 0;
                            }
                        }
                        break;
                    // -2 or KEY_NUM8 sets state 4.
                    case -2:
                    case KEY_NUM8:
                        heroState = 4;
                        actionFrame = 0;
                        break;
                    // Jump with -1 or KEY_NUM2. This is not allowed while hit, during a heavy
                    // attack, or while falling (state 10).
                    case -1:
                    case KEY_NUM2:
                        if (heroState != 8 && !heavyAttackActive && heroState != 10) {
                            heroState = 3;
                            isJumping = true;
                            actionFrame = 0;
                        }
                        break;
                    // KEY_STAR: on the ground, each tick it is held adds 5 power, capped at
                    // 160.
                    case KEY_STAR:
                        if (!isJumping) {
                            heroState = 9;
                            heroPower += 5;
                        }
                        if (heroPower >= 160) {
                            heroPower = 160;
                        }
                        break;
                    // KEY_NUM7 starts the special attack, which needs at least 50 power.
                    // keyReleased keeps it pending, so the attack runs to its end without the key
                    // held.
                    case KEY_NUM7:
                        if (!heavyAttackActive) {
                            if (heroPower >= 50) {
                                isSpecialReady = true;
                            } else {
                                isSpecialReady = false;
                            }
                            if (isSpecialReady) {
                                heroState = 6;
                                actionFrame++;
                            }
                        }
                        break;
                    // KEY_NUM9 starts the heavy attack, which needs at least 80 power. It
                    // stays pending too, and the branch below carries the attack on.
                    case KEY_NUM9:
                        if (heroPower >= 80) {
                            heroState = 7;
                            actionFrame++;
                        }
                        break;
                    default:
                        // With no handled key the hero goes back to idle, unless he is in the air
                        // or in a heavy attack. A jump keeps state 3 until it lands.
                        if (!heavyAttackActive && heroState != 3) {
                            heroState = 0;
                        }
                        break;
                }
            } else {
                // During a heavy attack the attack advances each tick while power is 80 or more,
                // whatever key is held.
                if (heroPower >= 80) {
                    isSpecialReady = true;
                } else {
                    isSpecialReady = false;
                }
                if (isSpecialReady) {
                    heroState = 7;
                    actionFrame++;
                }
            }
            // 站立时检查脚下是否有地面，没有则下落
            if (heroState == 2 || heroState == 0 || heroState == 1 || heroState == 5 || heroState == 6 || heroState == 7 || heroState == 9 || heroState == 4) {
                int offset;
                // Facing right, the two foot probes sit at heroX + 25 and heroX + 15; facing left,
                // at heroX + 40 and heroX + 30.
                if (!facingLeft) {
                    offset = -15;
                } else {
                    offset = 0;
                }
                if (!isJumping) {
                    if (stageIndex == 0) {
                        // Stages 0 and 2 test the platform first, and onPlatform has already set
                        // heroY when it matches.
                        if (!onPlatform(heroX + 21 - 5, heroY + 60)) {
                            // With no solid tile (ids 1 to 6, 15 or 16) under either probe, the
                            // hero falls 12 pixels and takes state 10.
                            if (tileAt(heroX + 40 + offset, heroY + 60) != 1 && tileAt(heroX + 30 + offset, heroY + 60) != 1
                                    && tileAt(heroX + 40 + offset, heroY + 60) != 2 && tileAt(heroX + 30 + offset, heroY + 60) != 2
                                    && tileAt(heroX + 40 + offset, heroY + 60) != 3 && tileAt(heroX + 30 + offset, heroY + 60) != 3
                                    && tileAt(heroX + 40 + offset, heroY + 60) != 4 && tileAt(heroX + 30 + offset, heroY + 60) != 4
                                    && tileAt(heroX + 40 + offset, heroY + 60) != 5 && tileAt(heroX + 30 + offset, heroY + 60) != 5
                                    && tileAt(heroX + 40 + offset, heroY + 60) != 6 && tileAt(heroX + 30 + offset, heroY + 60) != 6
                                    && tileAt(heroX + 40 + offset, heroY + 60) != 15 && tileAt(heroX + 30 + offset, heroY + 60) != 15
                                    && tileAt(heroX + 40 + offset, heroY + 60) != 16 && tileAt(heroX + 30 + offset, heroY + 60) != 16) {
                                heroY += 12;
                                heroState = 10;
                                // Below the map's bottom, which is rows x 24 or 480 in stage 0, a
                                // life is lost. The hero restarts at the stage's start with full
                                // health and power, or game over follows at 0 lives.
                                if (heroY > levelConfig[stageIndex][0] * 24) {
                                    heroLives--;
                                    if (heroLives > 0) {
                                        heroX = 0;
                                        heroY = 372;
                                        heroHealth = 200;
                                        heroPower = 160;
                                        cameraX = 0;
                                        cameraY = 160;
                                    } else {
                                        gameState = 7;
                                    }
                                }
                            } else {
                                // Standing: the feet snap to the top of the row under heroX + 21.
                                // For example, feet at y 470 in stage 0 lie in row 19, so heroY
                                // becomes 19 x 24 - 60 = 396.
                                heroY = tileIndexAt(heroX + 21, heroY + 60) / levelConfig[stageIndex][1] * 24 - 60;
                                if (heroState == 10) {
                                    heroState = 0;
                                }
                            }
                        }
                        // The camera follows down by 12 (or 2 while on the platform) when the hero
                        // is more than 75 below its top, up to rows x 24 - 320. It comes back up
                        // by 2 when he is within 65.
                        if (cameraY <= 24 * levelConfig[stageIndex][0] - 320 && Math.abs(heroY - cameraY) > 75) {
                            if (onPlatform(heroX + 21 - 5, heroY + 60)) {
                                cameraY += 2;
                            } else {
                                cameraY += 12;
                            }
                            if (cameraY >= 24 * levelConfig[stageIndex][0] - 320) {
                                cameraY = 24 * levelConfig[stageIndex][0] - 320;
                            }
                        }
                        if (cameraY > 0 && Math.abs(heroY - cameraY) < 65) {
                            cameraY -= 2;
                            if (cameraY >= 24 * levelConfig[stageIndex][0] - 320) {
                                cameraY = 24 * levelConfig[stageIndex][0] - 320;
                            }
                        }
                    } else if (stageIndex == 1) {
                        // Stage 1 stands on ids 1 to 6. Its 288-pixel map fits on screen, so there
                        // is no vertical camera movement.
                        if (tileAt(heroX + 40 + offset, heroY + 60) != 1 && tileAt(heroX + 30 + offset, heroY + 60) != 1 && tileAt(heroX + 40 + offset, heroY + 60) != 2
                                && tileAt(heroX + 30 + offset, heroY + 60) != 2 && tileAt(heroX + 40 + offset, heroY + 60) != 3
                                && tileAt(heroX + 30 + offset, heroY + 60) != 3 && tileAt(heroX + 40 + offset, heroY + 60) != 4
                                && tileAt(heroX + 30 + offset, heroY + 60) != 4 && tileAt(heroX + 40 + offset, heroY + 60) != 5
                                && tileAt(heroX + 30 + offset, heroY + 60) != 5 && tileAt(heroX + 40 + offset, heroY + 60) != 6
                                && tileAt(heroX + 30 + offset, heroY + 60) != 6) {
                            heroY += 12;
                            if (heroY > levelConfig[stageIndex][0] * 24) {
                                heroLives--;
                                if (heroLives > 0) {
                                    heroX = 0;
                                    heroY = 154;
                                    heroHealth = 200;
                                    heroPower = 160;
                                    cameraX = 0;
                                    cameraY = -32;
                                } else {
                                    gameState = 7;
                                }
                            }
                        } else {
                            heroY = tileIndexAt(heroX + 21, heroY + 60) / levelConfig[stageIndex][1] * 24 - 60;
                        }
                    } else if (stageIndex == 3) {
                        // Stage 3 also stands on ids 7 to 11.
                        if (tileAt(heroX + 40 + offset, heroY + 60) != 1 && tileAt(heroX + 30 + offset, heroY + 60) != 1 && tileAt(heroX + 40 + offset, heroY + 60) != 2
                                && tileAt(heroX + 30 + offset, heroY + 60) != 2 && tileAt(heroX + 40 + offset, heroY + 60) != 3
                                && tileAt(heroX + 30 + offset, heroY + 60) != 3 && tileAt(heroX + 40 + offset, heroY + 60) != 4
                                && tileAt(heroX + 30 + offset, heroY + 60) != 4 && tileAt(heroX + 40 + offset, heroY + 60) != 5
                                && tileAt(heroX + 30 + offset, heroY + 60) != 5 && tileAt(heroX + 40 + offset, heroY + 60) != 6
                                && tileAt(heroX + 30 + offset, heroY + 60) != 6 && tileAt(heroX + 40 + offset, heroY + 60) != 7
                                && tileAt(heroX + 30 + offset, heroY + 60) != 7 && tileAt(heroX + 40 + offset, heroY + 60) != 8
                                && tileAt(heroX + 30 + offset, heroY + 60) != 8 && tileAt(heroX + 40 + offset, heroY + 60) != 9
                                && tileAt(heroX + 30 + offset, heroY + 60) != 9 && tileAt(heroX + 40 + offset, heroY + 60) != 10
                                && tileAt(heroX + 30 + offset, heroY + 60) != 10 && tileAt(heroX + 40 + offset, heroY + 60) != 11
                                && tileAt(heroX + 30 + offset, heroY + 60) != 11) {
                            heroY += 12;
                            if (heroY > levelConfig[stageIndex][0] * 24) {
                                heroLives--;
                                if (heroLives > 0) {
                                    // Stage 3 restarts at x 865, y 396 with the camera at 720,
                                    // 180.
                                    heroX = 865;
                                    heroY = 396;
                                    heroHealth = 200;
                                    heroPower = 160;
                                    cameraX = 720;
                                    cameraY = 180;
                                } else {
                                    gameState = 7;
                                }
                            }
                        } else {
                            heroY = tileIndexAt(heroX + 21, heroY + 60) / levelConfig[stageIndex][1] * 24 - 60;
                        }
                        if (cameraY <= 24 * levelConfig[stageIndex][0] - 320 && Math.abs(heroY - cameraY) > 75) {
                            if (onPlatform(heroX + 21 - 5, heroY + 60)) {
                                cameraY += 2;
                            } else {
                                cameraY += 12;
                            }
                            if (cameraY >= 24 * levelConfig[stageIndex][0] - 320) {
                                cameraY = 24 * levelConfig[stageIndex][0] - 320;
                            }
                        }
                        if (cameraY > 0 && Math.abs(heroY - cameraY) < 65) {
                            cameraY -= 2;
                        }
                    } else if (stageIndex == 2) {
                        if (!onPlatform(heroX + 21 - 5, heroY + 60)) {
                            // Stage 2 stands on ids 1 to 6, 23 and 28.
                            if (tileAt(heroX + 40 + offset, heroY + 60) != 1 && tileAt(heroX + 30 + offset, heroY + 60) != 1
                                    && tileAt(heroX + 40 + offset, heroY + 60) != 2 && tileAt(heroX + 30 + offset, heroY + 60) != 2
                                    && tileAt(heroX + 40 + offset, heroY + 60) != 3 && tileAt(heroX + 30 + offset, heroY + 60) != 3
                                    && tileAt(heroX + 40 + offset, heroY + 60) != 4 && tileAt(heroX + 30 + offset, heroY + 60) != 4
                                    && tileAt(heroX + 40 + offset, heroY + 60) != 5 && tileAt(heroX + 30 + offset, heroY + 60) != 5
                                    && tileAt(heroX + 40 + offset, heroY + 60) != 6 && tileAt(heroX + 30 + offset, heroY + 60) != 6
                                    && tileAt(heroX + 40 + offset, heroY + 60) != 23 && tileAt(heroX + 30 + offset, heroY + 60) != 23
                                    && tileAt(heroX + 40 + offset, heroY + 60) != 28 && tileAt(heroX + 30 + offset, heroY + 60) != 28) {
                                heroY += 12;
                                if (heroY > levelConfig[stageIndex][0] * 24) {
                                    heroLives--;
                                    if (heroLives > 0) {
                                        heroX = 48;
                                        heroY = 108;
                                        heroHealth = 200;
                                        heroPower = 160;
                                        cameraX = 0;
                                        cameraY = 0;
                                    } else {
                                        gameState = 7;
                                    }
                                }
                            } else {
                                heroY = tileIndexAt(heroX + 21, heroY + 60) / levelConfig[stageIndex][1] * 24 - 60;
                            }
                        }
                        if (cameraY <= 24 * levelConfig[stageIndex][0] - 320 && Math.abs(heroY - cameraY) > 75) {
                            if (onPlatform(heroX + 21 - 5, heroY + 60)) {
                                cameraY += 2;
                            } else {
                                cameraY += 12;
                            }
                            if (cameraY >= 24 * levelConfig[stageIndex][0] - 320) {
                                cameraY = 24 * levelConfig[stageIndex][0] - 320;
                            }
                        }
                        // Stage 2 pans up only while cameraY is above 70.
                        if (cameraY > 70 && Math.abs(heroY - cameraY) < 65) {
                            cameraY -= 2;
                        }
                    } else if (stageIndex == 4) {
                        // Stage 4 stands on ids 1 to 6, 15 and 16.
                        if (tileAt(heroX + 40 + offset, heroY + 60) != 1 && tileAt(heroX + 30 + offset, heroY + 60) != 1 && tileAt(heroX + 40 + offset, heroY + 60) != 2
                                && tileAt(heroX + 30 + offset, heroY + 60) != 2 && tileAt(heroX + 40 + offset, heroY + 60) != 3
                                && tileAt(heroX + 30 + offset, heroY + 60) != 3 && tileAt(heroX + 40 + offset, heroY + 60) != 4
                                && tileAt(heroX + 30 + offset, heroY + 60) != 4 && tileAt(heroX + 40 + offset, heroY + 60) != 5
                                && tileAt(heroX + 30 + offset, heroY + 60) != 5 && tileAt(heroX + 40 + offset, heroY + 60) != 6
                                && tileAt(heroX + 30 + offset, heroY + 60) != 6 && tileAt(heroX + 40 + offset, heroY + 60) != 15
                                && tileAt(heroX + 30 + offset, heroY + 60) != 15 && tileAt(heroX + 40 + offset, heroY + 60) != 16
                                && tileAt(heroX + 30 + offset, heroY + 60) != 16) {
                            heroY += 12;
                            if (heroY > levelConfig[stageIndex][0] * 24) {
                                heroLives--;
                                if (heroLives > 0) {
                                    heroX = 0;
                                    heroY = 180;
                                    heroHealth = 200;
                                    heroPower = 160;
                                    cameraX = 0;
                                    cameraY = -32;
                                } else {
                                    gameState = 7;
                                }
                            }
                        } else {
                            heroY = tileIndexAt(heroX + 21, heroY + 60) / levelConfig[stageIndex][1] * 24 - 60;
                        }
                        if (cameraY <= 24 * levelConfig[stageIndex][0] - 320 && Math.abs(heroY - cameraY) > 75) {
                            if (onPlatform(heroX + 21 - 5, heroY + 60)) {
                                cameraY += 2;
                            } else {
                                cameraY += 12;
                            }
                            if (cameraY >= 24 * levelConfig[stageIndex][0] - 320) {
                                cameraY = 24 * levelConfig[stageIndex][0] - 320;
                            }
                        }
                        if (cameraY > 0 && Math.abs(heroY - cameraY) < 65) {
                            cameraY -= 2;
                        }
                    }
                }
            }
            // 跳跃：先上升，之后下落直到落地
            try {
                // The jump rises 10 pixels a tick on ticks 1 to 5, 6 on ticks 6 to 8 and 2 on
                // ticks 9 and 10, 72 pixels in all. The camera rises with the hero while he is
                // within 70 of its top; with the camera at 0 or above, he cannot go above y 0. The
                // whole step sits in a try whose catch ignores any exception.
                if (isJumping) {
                    jumpFrame++;
                    if (jumpFrame <= 5) {
                        heroY -= 10;
                        if (cameraY > 0) {
                            if (Math.abs(heroY - cameraY) < 70) {
                                cameraY -= 10;
                            }
                        } else if (heroY <= 0) {
                            heroY = 0;
                        }
                    } else if (jumpFrame <= 8) {
                        heroY -= 6;
                        if (cameraY > 0) {
                            if (Math.abs(heroY - cameraY) < 70) {
                                cameraY -= 6;
                            }
                        } else if (heroY <= 0) {
                            heroY = 0;
                        }
                    } else if (jumpFrame <= 10) {
                        heroY -= 2;
                        if (cameraY > 0) {
                            if (Math.abs(heroY - cameraY) < 70) {
                                cameraY -= 2;
                            }
                        } else if (heroY <= 0) {
                            heroY = 0;
                        }
                    } else {
                        // From tick 11 the hero falls 15 pixels a tick until the foot row has a
                        // solid tile under the front, back or middle probe. Facing right with
                        // heroX 100, the front column is 142 / 24 = 5, the back 95 / 24 = 3 and
                        // the middle 120 / 24 = 5.
                        int frontCol;
                        int backCol;
                        int midCol;
                        if (!facingLeft) {
                            frontCol = (heroX + 42) / 24;
                            backCol = (heroX - 5) / 24;
                            midCol = (heroX + 20) / 24;
                        } else {
                            frontCol = (heroX - 5) / 24;
                            backCol = (heroX + 42) / 24;
                            midCol = (heroX + 20) / 24;
                        }
                        int footRow;
                        int front = (footRow = (heroY + 60) / 24) * levelConfig[stageIndex][1] + frontCol;
                        int back = footRow * levelConfig[stageIndex][1] + backCol;
                        int mid = footRow * levelConfig[stageIndex][1] + midCol;
                        // The front cell is tested against the stage's own solid list; the back
                        // and middle cells only against ids 1 to 6.
                        if (front >= 0 && front < mapTiles.length) {
                            if (stageIndex == 0) {
                                if (mapTiles[front] != 1 && mapTiles[front] != 2 && mapTiles[front] != 3 && mapTiles[front] != 4 && mapTiles[front] != 5
                                        && mapTiles[front] != 6 && mapTiles[front] != 15 && mapTiles[front] != 16 && mapTiles[back] != 1 && mapTiles[back] != 2
                                        && mapTiles[back] != 3 && mapTiles[back] != 4 && mapTiles[back] != 5 && mapTiles[back] != 6 && mapTiles[mid] != 1
                                        && mapTiles[mid] != 2 && mapTiles[mid] != 3 && mapTiles[mid] != 4 && mapTiles[mid] != 5 && mapTiles[mid] != 6
                                        && !onPlatform(heroX + 21 - 5, heroY + 60)) {
                                    heroY += 15;
                                    if (heroY > levelConfig[stageIndex][0] * 24) {
                                        heroLives--;
                                        if (heroLives > 0) {
                                            heroX = 0;
                                            heroY = 372;
                                            heroHealth = 200;
                                            heroPower = 160;
                                            cameraX = 0;
                                            cameraY = 160;
                                        } else {
                                            gameState = 7;
                                        }
                                    }
                                    if (cameraY <= 24 * levelConfig[stageIndex][0] - 320 && Math.abs(heroY - cameraY) > 70) {
                                        cameraY += 15;
                                        if (cameraY >= 24 * levelConfig[stageIndex][0] - 320) {
                                            cameraY = 24 * levelConfig[stageIndex][0] - 320;
                                        }
                                    }
                                } else {
                                    // Landing ends the jump, and the ground check on the next tick
                                    // snaps the feet to the tile top.
                                    heroState = 0;
                                    jumpFrame = 0;
                                    isJumping = false;
                                }
                            } else if (stageIndex == 1) {
                                if (mapTiles[front] != 1 && mapTiles[front] != 2 && mapTiles[front] != 3 && mapTiles[front] != 4 && mapTiles[front] != 5
                                        && mapTiles[front] != 6 && mapTiles[back] != 1 && mapTiles[back] != 2 && mapTiles[back] != 3 && mapTiles[back] != 4
                                        && mapTiles[back] != 5 && mapTiles[back] != 6 && mapTiles[mid] != 1 && mapTiles[mid] != 2 && mapTiles[mid] != 3
                                        && mapTiles[mid] != 4 && mapTiles[mid] != 5 && mapTiles[mid] != 6) {
                                    heroY += 15;
                                    if (heroY > levelConfig[stageIndex][0] * 24) {
                                        heroLives--;
                                        if (heroLives > 0) {
                                            heroX = 0;
                                            heroY = 154;
                                            heroHealth = 200;
                                            heroPower = 160;
                                            cameraX = 0;
                                            cameraY = -32;
                                        } else {
                                            gameState = 7;
                                        }
                                    }
                                } else {
                                    heroState = 0;
                                    jumpFrame = 0;
                                    isJumping = false;
                                }
                            } else if (stageIndex == 3) {
                                if (mapTiles[front] != 1 && mapTiles[front] != 2 && mapTiles[front] != 3 && mapTiles[front] != 4 && mapTiles[front] != 5
                                        && mapTiles[front] != 6 && mapTiles[front] != 7 && mapTiles[front] != 8 && mapTiles[front] != 9 && mapTiles[front] != 10
                                        && mapTiles[front] != 11 && mapTiles[back] != 1 && mapTiles[back] != 2 && mapTiles[back] != 3 && mapTiles[back] != 4
                                        && mapTiles[back] != 5 && mapTiles[back] != 6 && mapTiles[mid] != 1 && mapTiles[mid] != 2 && mapTiles[mid] != 3
                                        && mapTiles[mid] != 4 && mapTiles[mid] != 5 && mapTiles[mid] != 6) {
                                    heroY += 15;
                                    if (heroY > levelConfig[stageIndex][0] * 24) {
                                        heroLives--;
                                        if (heroLives > 0) {
                                            heroX = 865;
                                            heroY = 396;
                                            heroHealth = 200;
                                            heroPower = 160;
                                            cameraX = 720;
                                            cameraY = 368;
                                        } else {
                                            gameState = 7;
                                        }
                                    }
                                    if (cameraY <= 24 * levelConfig[stageIndex][0] - 320 && Math.abs(heroY - cameraY) > 70) {
                                        cameraY += 15;
                                        if (cameraY >= 24 * levelConfig[stageIndex][0] - 320) {
                                            cameraY = 24 * levelConfig[stageIndex][0] - 320;
                                        }
                                    }
                                } else {
                                    heroState = 0;
                                    jumpFrame = 0;
                                    isJumping = false;
                                }
                            } else if (stageIndex == 2) {
                                if (mapTiles[front] != 1 && mapTiles[front] != 2 && mapTiles[front] != 3 && mapTiles[front] != 4 && mapTiles[front] != 5
                                        && mapTiles[front] != 6 && mapTiles[front] != 23 && mapTiles[front] != 28 && mapTiles[back] != 1 && mapTiles[back] != 2
                                        && mapTiles[back] != 3 && mapTiles[back] != 4 && mapTiles[back] != 5 && mapTiles[back] != 6 && mapTiles[mid] != 1
                                        && mapTiles[mid] != 2 && mapTiles[mid] != 3 && mapTiles[mid] != 4 && mapTiles[mid] != 5 && mapTiles[mid] != 6
                                        && !onPlatform(heroX + 21 - 5, heroY + 60)) {
                                    heroY += 15;
                                    if (heroY > levelConfig[stageIndex][0] * 24) {
                                        heroLives--;
                                        if (heroLives > 0) {
                                            heroX = 48;
                                            heroY = 108;
                                            heroHealth = 200;
                                            heroPower = 160;
                                            cameraX = 0;
                                            cameraY = 0;
                                        } else {
                                            gameState = 7;
                                        }
                                    }
                                    if (cameraY <= 24 * levelConfig[stageIndex][0] - 320 + 50 && Math.abs(heroY - cameraY) > 70) {
                                        cameraY += 15;
                                        if (cameraY >= 24 * levelConfig[stageIndex][0] - 320) {
                                            cameraY = 24 * levelConfig[stageIndex][0] - 320;
                                        }
                                    }
                                } else {
                                    heroState = 0;
                                    jumpFrame = 0;
                                    isJumping = false;
                                }
                            } else if (stageIndex == 4) {
                                if (mapTiles[front] != 1 && mapTiles[front] != 2 && mapTiles[front] != 3 && mapTiles[front] != 4 && mapTiles[front] != 5
                                        && mapTiles[front] != 6 && mapTiles[front] != 15 && mapTiles[front] != 16 && mapTiles[back] != 1 && mapTiles[back] != 2
                                        && mapTiles[back] != 3 && mapTiles[back] != 4 && mapTiles[back] != 5 && mapTiles[back] != 6 && mapTiles[mid] != 1
                                        && mapTiles[mid] != 2 && mapTiles[mid] != 3 && mapTiles[mid] != 4 && mapTiles[mid] != 5 && mapTiles[mid] != 6) {
                                    heroY += 15;
                                    if (heroY > levelConfig[stageIndex][0] * 24) {
                                        heroLives--;
                                        if (heroLives > 0) {
                                            heroX = 0;
                                            heroY = 180;
                                            heroHealth = 200;
                                            heroPower = 160;
                                            cameraX = 0;
                                            cameraY = -32;
                                        } else {
                                            gameState = 7;
                                        }
                                    }
                                    if (cameraY <= 24 * levelConfig[stageIndex][0] - 320 && Math.abs(heroY - cameraY) > 70) {
                                        cameraY += 15;
                                        if (cameraY >= 24 * levelConfig[stageIndex][0] - 320) {
                                            cameraY = 24 * levelConfig[stageIndex][0] - 320;
                                        }
                                    }
                                } else {
                                    heroState = 0;
                                    jumpFrame = 0;
                                    isJumping = false;
                                }
                            }
                        } else {
                            // When the front cell lies outside the map, the hero keeps falling and
                            // the fall-out rule applies.
                            heroY += 15;
                            if (stageIndex == 0) {
                                if (heroY > levelConfig[stageIndex][0] * 24) {
                                    heroLives--;
                                    if (heroLives > 0) {
                                        heroX = 0;
                                        heroY = 372;
                                        heroHealth = 200;
                                        heroPower = 160;
                                        cameraX = 0;
                                        cameraY = 160;
                                    } else {
                                        gameState = 7;
                                    }
                                }
                            } else if (stageIndex == 1) {
                                if (heroY > levelConfig[stageIndex][0] * 24) {
                                    heroLives--;
                                    if (heroLives > 0) {
                                        heroX = 0;
                                        heroY = 154;
                                        heroHealth = 200;
                                        heroPower = 160;
                                        cameraX = 0;
                                        cameraY = -32;
                                    } else {
                                        gameState = 7;
                                    }
                                }
                            } else if (stageIndex == 2) {
                                if (heroY > levelConfig[stageIndex][0] * 24) {
                                    heroLives--;
                                    if (heroLives > 0) {
                                        heroX = 48;
                                        heroY = 108;
                                        heroHealth = 200;
                                        heroPower = 160;
                                        cameraX = 0;
                                        cameraY = 0;
                                    } else {
                                        gameState = 7;
                                    }
                                }
                            } else if (stageIndex == 3) {
                                if (heroY > levelConfig[stageIndex][0] * 24) {
                                    heroLives--;
                                    if (heroLives > 0) {
                                        heroX = 865;
                                        heroY = 396;
                                        heroHealth = 200;
                                        heroPower = 160;
                                        cameraX = 720;
                                        cameraY = 368;
                                    } else {
                                        gameState = 7;
                                    }
                                }
                            } else if (stageIndex == 4 && heroY > levelConfig[stageIndex][0] * 24) {
                                heroLives--;
                                if (heroLives > 0) {
                                    heroX = 0;
                                    heroY = 180;
                                    heroHealth = 200;
                                    heroPower = 160;
                                    cameraX = 0;
                                    cameraY = -32;
                                } else {
                                    gameState = 7;
                                }
                            }
                            if (cameraY <= 24 * levelConfig[stageIndex][0] - 320 && Math.abs(heroY - cameraY) > 70) {
                                cameraY += 15;
                                if (cameraY >= 24 * levelConfig[stageIndex][0] - 320) {
                                    cameraY = 24 * levelConfig[stageIndex][0] - 320;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {}
            // Only stages 0 and 2 have a moving platform.
            if (stageIndex == 0 || stageIndex == 2) {
                movePlatform();
            }
            // Enemies update after the hero has moved, so hits use this tick's position.
            updateEnemies(graphics);
            collectDrops();
            // A stage change requested by updateEnemies loads at once, after the timers, the gate
            // and the frame clock have been reset.
            if (stageLoadRequested) {
                stageLoadRequested = false;
                lastTickTime = 0L;
                frameCounter = 0;
                gateOpen = false;
                gateTimer = 0;
                loadStage(stageIndex);
                return;
            }
        } else {
            if (gameState == 2) {
                // Music screen: -5 applies the choice (start or stop the player) and returns to
                // the menu, and -2 and -1 toggle between the two options.
                storyDisplayed = false;
                switch (pendingInput) {
                    case -5:
                        switch (musicChoice) {
                            case 0:
                                try {
                                    bgmPlayer.start();
                                } catch (Exception e) {}
                                gameState = 0;
                                pendingInput = 100;
                                return;
                            case 1:
                                try {
                                    bgmPlayer.stop();
                                } catch (Exception e) {}
                                gameState = 0;
                                pendingInput = 100;
                                return;
                            default:
                                return;
                        }
                    case -2:
                        musicChoice++;
                        if (musicChoice > 1) {
                            musicChoice = 0;
                        }
                        pendingInput = 100;
                        break;
                    case -1:
                        musicChoice--;
                        if (musicChoice < 0) {
                            musicChoice = 1;
                        }
                        pendingInput = 100;
                        break;
                    default:
                        break;
                }
                return;
            }
            if (gameState == 3) {
                storyDisplayed = false;
                switch (pendingInput) {
                    // Help: -4 and -3 page forward and back within 0 to pageCount - 1, and -5
                    // returns to the menu.
                    case -4:
                        if (scrollIndex < pageCount - 1) {
                            scrollIndex++;
                        }
                        pendingInput = 100;
                        break;
                    case -3:
                        if (scrollIndex > 0) {
                            scrollIndex--;
                        }
                        pendingInput = 100;
                        break;
                    default:
                        break;
                }
                if (pendingInput == -5) {
                    gameState = 0;
                    pendingInput = 100;
                    return;
                }
            } else if (gameState == 4) {
                // About: -5 returns to the menu.
                storyDisplayed = false;
                if (pendingInput == -5) {
                    gameState = 0;
                    pendingInput = 100;
                    return;
                }
            } else {
                if (gameState == 5) {
                    // Exit: paint sets the stop flag in this state.
                    storyDisplayed = false;
                    return;
                }
                // Game over shows for 11 ticks. Then everything resets to a fresh game at stage 0
                // via the menu. With mapTiles null, paint shows the loading text until the map is
                // read again.
                if (gameState == 7 && ++scrollIndex > 10) {
                    // heroLives stays at 0 here; loadStage(0) raises it back to 3.
                    gameState = 0;
                    stageIndex = 0;
                    firstLaunch = true;
                    stageLoadRequested = true;
                    // Drops are cleared so none carry over into the new game.
                    for (int i = 0; i < dropItemsData.length; i++) {
                        dropItemsData[i][2] = -1;
                    }
                    storyDisplayed = false;
                    lastTickTime = 0L;
                    frameCounter = 0;
                    gateOpen = false;
                    gateTimer = 0;
                    stageLoading = false;
                    mapTiles = null;
                    isHeroAlive = true;
                    scrollIndex = 0;
                }
            }
        }
    }

    /**
     * Each repaint runs one logic step through updateGame and then draws the splash, the screen
     * for gameState, the story and stage-title overlays, and finally any pending stage load. Game
     * speed therefore follows the rate of paints. The clip is reset and the screen cleared to
     * black first.
     */
    protected final void paint(Graphics graphics) {
        if (guard6 != GuardTable.values[6]) {
            return;
        }
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 240, 320);
        updateGame(graphics);
        drawSplash(graphics);
        if (gameState == 0) {
            drawMenu(graphics);
        } else if (gameState == 1 && mapTiles != null && !storyDisplayed) {
            // The play scene needs a loaded map and no story on screen.
            if (!endingShown) {
                // The sky is drawn fixed at the top-left and does not scroll with the camera.
                graphics.drawImage(skyImage, 0, 0, 0);
            }
            if (stageIndex == 0) {
                drawMap(graphics);
                for (int i = 0; i < 4; i++) {
                    if (i < 3) {
                        // Three lights cycle every 10 ticks. lightPositions[3] shows
                        // lightImages[4] while the block stands, then frames 4 to 6 over 10
                        // paints once gateOpen is set, and after that nothing.
                        graphics.drawImage(lightImages[frameCounter / 10 % 3], lightPositions[i][0] - cameraX, lightPositions[i][1] - cameraY, 0);
                    } else if (i == 3) {
                        if (!gateOpen) {
                            graphics.drawImage(lightImages[4], lightPositions[i][0] - cameraX, lightPositions[i][1] - cameraY, 0);
                        } else {
                            gateTimer++;
                            if (gateTimer <= 10) {
                                graphics.drawImage(lightImages[gateTimer / 5 % 3 + 4], lightPositions[i][0] - cameraX, lightPositions[i][1] - cameraY, 0);
                            }
                        }
                    }
                }
                // The stage 0 platform is drawn with lightImages[3] at its current x and y.
                graphics.drawImage(lightImages[3], platformData[0][2] - cameraX, platformData[0][3] - cameraY, 0);
                drawEnemies(graphics);
                // Stage 0 traps animate on their own colFrame, in step with the harm window in
                // updateEnemies. The other stages animate their traps on frameCounter.
                for (int i = 0; i < 2; i++) {
                    if (enemyData[i][colType] == 0) {
                        graphics.drawImage(trapImages[enemyData[i][colFrame] / 10 % 4], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                    }
                }
            } else if (stageIndex == 1) {
                drawMap(graphics);
                for (int i = 0; i < 3; i++) {
                    if (enemyData[i][colType] == 0) {
                        graphics.drawImage(trapImages[frameCounter / 10 % 4], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                    }
                }
                drawEnemies(graphics);
            } else if (stageIndex == 2) {
                drawMap(graphics);
                for (int i = 0; i < 3; i++) {
                    if (enemyData[i][colType] == 0) {
                        graphics.drawImage(trapImages[frameCounter / 10 % 4], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                    }
                }
                drawEnemies(graphics);
                // Stage 2 draws its platform with lightImages[0] and the gate at
                // lightPositions[3].
                graphics.drawImage(lightImages[0], platformData[0][2] - cameraX, platformData[0][3] - cameraY, 0);
                if (!gateOpen) {
                    graphics.drawImage(lightImages[1], lightPositions[3][0] - cameraX, lightPositions[3][1] - cameraY, 0);
                } else {
                    // gateTimer counts paints: 1 to 4 show frame 1, 5 to 9 frame 2 and 10 frame 3,
                    // and after that nothing is drawn.
                    gateTimer++;
                    if (gateTimer <= 10) {
                        graphics.drawImage(lightImages[gateTimer / 5 % 3 + 1], lightPositions[3][0] - cameraX, lightPositions[3][1] - cameraY, 0);
                    }
                }
            } else if (stageIndex == 3) {
                drawMap(graphics);
                for (int i = 0; i < 3; i++) {
                    if (enemyData[i][colType] == 0) {
                        graphics.drawImage(trapImages[frameCounter / 10 % 4], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                    }
                }
                drawEnemies(graphics);
            } else if (stageIndex == 4 && !endingShown) {
                drawMap(graphics);
                for (int i = 0; i < 3; i++) {
                    if (enemyData[i][colType] == 0) {
                        graphics.drawImage(trapImages[frameCounter / 10 % 4], enemyData[i][colX] - cameraX, enemyData[i][colY] - cameraY, 36);
                    }
                }
                drawEnemies(graphics);
            }
            if (!endingShown) {
                drawHero(graphics);
            }
        } else if (gameState == 1 && !stageLoading && !storyDisplayed) {
            // Play with no map yet shows the centred yellow text.
            graphics.setColor(255, 255, 0);
            graphics.drawString("\u52a0\u8f7d\u4e2d............", 120, 160, 17);
        } else if (gameState == 2) {
            // Music screen: both options, the highlight on the chosen one, and fire frames on both
            // sides at y 117 + 28 x musicChoice.
            graphics.drawImage(menuImages[6], 120, 119, 17);
            graphics.drawImage(menuImages[7], 120, 147, 17);
            switch (musicChoice) {
                case 0:
                    graphics.drawImage(menuSelectionImages[6], 120, 119, 17);
                    break;
                case 1:
                    graphics.drawImage(menuSelectionImages[7], 120, 147, 17);
                    break;
                default:
                    break;
            }
            graphics.drawImage(menuFireEffect[frameCounter / 5 % 4], 45, musicChoice * 28 + 117, 20);
            graphics.drawImage(menuFireEffect[frameCounter / 5 % 4], 175, musicChoice * 28 + 117, 20);
        } else if (gameState == 3) {
            drawHelp(graphics);
        } else if (gameState == 4) {
            drawAbout(graphics);
        } else if (gameState == 5) {
            // Exit: run sees the flag, closes the player and calls notifyDestroyed.
            shouldStopThread = true;
        } else if (gameState == 7) {
            // setColor(0) is black, painted over anything drawn above.
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(255, 0, 0);
            graphics.drawString("GAME OVER", 120, 160, 17);
        }
        // The story and the stage title are drawn over whatever the state branch drew.
        if (storyDisplayed) {
            drawStory(graphics);
        }
        if (stageLoading) {
            drawStageTitle(graphics);
        }
        // Catches the paint on which play was just chosen from the menu by key. updateGame handled
        // the menu on that paint and left the request open. This block covers the screen with the
        // centred yellow text and loads the stage.
        if (stageLoadRequested && gameState == 1) {
            graphics.setColor(0);
            graphics.setClip(0, 0, 240, 320);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(255, 255, 0);
            graphics.drawString("\u52a0\u8f7d\u4e2d............", 120, 160, 17);
            stageLoadRequested = false;
            lastTickTime = 0L;
            frameCounter = 0;
            gateOpen = false;
            gateTimer = 0;
            loadStage(stageIndex);
        }
    }

    // 绘制启动画面
    protected final void drawSplash(Graphics graphics) {
        // Shows two splash pictures on white, centred at x 120 with their top at y 80. The first
        // stays until frameCounter reaches 20 and the second until 40, and then the menu opens.
        // frameCounter is not reset in between, so the second picture shows for ticks 20 to 39.
        // Each picture is released after use.
        if (guard1 != GuardTable.values[1]) {
            return;
        }
        if (gameState == -2) {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, 240, 320);
            graphics.drawImage(splashImage, 120, 80, 17);
            if (frameCounter >= 20) {
                gameState = -1;
                splashImage = null;
                try {
                    splashImage = Image.createImage("/sp2.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                System.gc();
                return;
            }
        } else if (gameState == -1) {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, 240, 320);
            graphics.drawImage(splashImage, 120, 80, 17);
            if (frameCounter >= 40) {
                gameState = 0;
                splashImage = null;
                System.gc();
            }
        }
    }

    // 绘制主菜单
    protected final void drawMenu(Graphics graphics) {
        // Loads the menu pictures on first use, starts the music when it is on, and draws the
        // title picture with a prompt line. After the intro it clears to black and draws the five
        // rows at y 35 to 147, 28 apart and centred at x 120, with the highlight on menuIndex. The
        // tap areas in pointerPressed (x 68 to 173, each row 23 pixels tall) follow these
        // positions.
        if (guard7 != GuardTable.values[7]) {
            return;
        }
        try {
            if (mainTitleImage == null) {
                mainTitleImage = Image.createImage("/111.png");
            }
            if (welcomeImage == null) {
                welcomeImage = Image.createImage("/huawen.png");
            }
            for (int i = 0; i < 8; i++) {
                if (menuImages[i] == null) {
                    menuImages[i] = Image.createImage("/a" + i + ".png");
                }
                if (menuSelectionImages[i] == null) {
                    menuSelectionImages[i] = Image.createImage("/b" + i + ".png");
                }
            }
            for (int i = 0; i < 4; i++) {
                if (menuFireEffect[i] == null) {
                    menuFireEffect[i] = Image.createImage("/fire_ju_" + (i + 1) + ".png");
                }
            }
        } catch (IOException e) {
            System.out.println("dfgsgsdgdsgdsgfdgd");
        }
        if (musicChoice == 0) {
            try {
                bgmPlayer.start();
            } catch (Exception e) {}
        }
        graphics.drawImage(mainTitleImage, 0, 0, 0);
        graphics.setColor(111, 234, 249);
        graphics.drawString("\u6309\u4efb\u610f\u952e\u8fdb\u5165", 120, 265, 17);
        if (introFinished) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.drawImage(welcomeImage, 0, 188, 0);
            if (firstLaunch) {
                // Row 0 shows a different picture once play has been started.
                graphics.drawImage(menuImages[0], 120, 35, 17);
            } else {
                graphics.drawImage(menuImages[5], 120, 35, 17);
            }
            graphics.drawImage(menuImages[1], 120, 63, 17);
            graphics.drawImage(menuImages[2], 120, 91, 17);
            graphics.drawImage(menuImages[3], 120, 119, 17);
            graphics.drawImage(menuImages[4], 120, 147, 17);
            switch (menuIndex) {
                case 0:
                    if (firstLaunch) {
                        graphics.drawImage(menuSelectionImages[0], 120, 35, 17);
                        break;
                    }
                    graphics.drawImage(menuSelectionImages[5], 120, 35, 17);
                    break;
                case 1:
                    graphics.drawImage(menuSelectionImages[menuIndex], 120, 63, 17);
                    break;
                case 2:
                    graphics.drawImage(menuSelectionImages[menuIndex], 120, 91, 17);
                    break;
                case 3:
                    graphics.drawImage(menuSelectionImages[menuIndex], 120, 119, 17);
                    break;
                case 4:
                    graphics.drawImage(menuSelectionImages[menuIndex], 120, 147, 17);
                    break;
                default:
                    break;
            }
        }
        if (gameState == 1) {
            if (mainTitleImage != null) {
                mainTitleImage = null;
            }
            for (int i = 0; i < 6; i++) {
                if (menuImages[i] != null) {
                    menuImages[i] = null;
                }
                if (menuSelectionImages[i] != null) {
                    menuSelectionImages[i] = null;
                }
            }
            System.gc();
        }
    }

    // 滚动显示游戏背景故事
    private void drawStory(Graphics graphics) {
        // Lines start at y 300 and scroll up 1 px per tick, 20 px apart, so 14 lines take 300 + 14
        // x 20 = 580 ticks. Key -6 or KEY_NUM5 skips the story. Either way, stageLoading starts the
        // title card and frameCounter 0 restarts its timer.
        if (guard2 != GuardTable.values[2]) {
            return;
        }
        try {
            graphics.setColor(2945724);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            if (storyText == null) {
                storyText = new String[]{"     \u6e38\u620f\u80cc\u666f      ", "\u963f\u745e\u65af\u8d77\u521d\u662f",
                        "\u51a5\u754c\u4e4b\u795e\uff0c\u540e", "\u88ab\u5b99\u65af\u5c01\u4e3a\u6218",
                        "\u795e\u3002\u5f53\u65f6\u8eab\u5904", "\u51a5\u754c\u4e4b\u65f6\uff0c\u66fe",
                        "\u7ecf\u8d25\u7ed9\u4e86\u51a5\u754c", "\u53e6\u4e00\u5f3a\u6a2a\u7684\u654c",
                        "\u4eba\u2014\u2014\u9ab7\u9ac5\u738b", "\u4ed6\u6210\u4e3a\u6218\u795e\u540e",
                        "\u5f97\u5230\u4e86\u52bf\u4e0d\u53ef", "\u6321\u7684\u795e\u529b\uff0c\u51b3",
                        "\u5b9a\u91cd\u8fd4\u51a5\u754c\uff0c", "\u518d\u6218\u9ab7\u9ac5\u738b\u3002"};
            }
            // Scrolling goes on while the last line's position, 300 - scrollIndex + length x 20,
            // is above 0.
            if (300 - scrollIndex + storyText.length * 20 > 0) {
                for (int i = 0; i < storyText.length; i++) {
                    graphics.setColor(2945724);
                    graphics.drawString(storyText[i], 120, 300 - scrollIndex + i * 20, 17);
                }
                scrollIndex++;
                if (pendingInput == -6 || pendingInput == KEY_NUM5) {
                    stageLoading = true;
                    pendingInput = 100;
                    storyText = null;
                    frameCounter = 0;
                    scrollIndex = 0;
                    storyDisplayed = false;
                }
            } else {
                stageLoading = true;
                scrollIndex = 0;
                frameCounter = 0;
                storyDisplayed = false;
                storyText = null;
            }
            graphics.setColor(0);
            // A black band over the top 30 pixels hides the lines as they scroll into it.
            graphics.fillRect(0, 0, 240, 30);
            return;
        } catch (Exception e) {
            return;
        }
    }

    // 滚动显示结局文字，结束后退出
    private void drawEnding(Graphics graphics) {
        // Clears the screen and scrolls the ending lines up one pixel per call, starting at y 300
        // and 20 pixels apart; 17 lines take 300 + 17 x 20 = 640 calls. When they have left the
        // screen it sets shouldStopThread, so the game ends. updateEnemies calls it on each play
        // tick once the final enemy's timer has run out.
        if (guard6 != GuardTable.values[6]) {
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        try {
            graphics.setColor(2945724);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            if (endingText == null) {
                endingText = new String[]{"     \u6e38\u620f\u7ed3\u675f      ", "\u795e\u7684\u6218\u4e89\u662f\u6ca1",
                        "\u6709\u65f6\u95f4\u6982\u5ff5\u7684", "\u8fd9\u4e00\u573a\u5927\u6218\u6301",
                        "\u7eed\u4e86\u767e\u5e74\u4e4b\u4e45", "\u9ab7\u9ac5\u738b\u7531\u4e8e\u7528",
                        "\u5c3d\u4e86\u9b54\u529b\uff0c\u4e0d", "\u5f97\u4e0d\u91cd\u65b0\u8eb2\u5165",
                        "\u51a5\u754c\u7684\u6700\u6df1\u5904", "\u8fdb\u884c\u4f11\u517b\u3002\u963f",
                        "\u745e\u65af\u867d\u7136\u53d6\u5f97", "\u4e86\u6700\u540e\u7684\u80dc\u5229",
                        "\u53ef\u4e5f\u6d88\u8017\u751a\u5de8", "\u91cd\u56de\u795e\u754c\u540e\u4e5f",
                        "\u5f00\u59cb\u8c03\u517b\u751f\u606f", "\u51c6\u5907\u4e0b\u4e00\u6b21\u7684",
                        "\u5927\u6218\u3002"};
            }
            if (300 - scrollIndex + endingText.length * 20 > 0) {
                for (int i = 0; i < endingText.length; i++) {
                    graphics.setColor(2945724);
                    graphics.drawString(endingText[i], 120, 300 - scrollIndex + i * 20, 17);
                }
                scrollIndex++;
            } else {
                scrollIndex = 0;
                shouldStopThread = true;
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 30);
            return;
        } catch (Exception e) {
            return;
        }
    }

    // 绘制操作指导页面
    private void drawHelp(Graphics graphics) {
        // Shows the help lines six to a page: 12 lines make (12 - 1) / 6 + 1 = 2 pages, stored in
        // pageCount for updateGame. A scrollIndex outside 0 to pageCount - 1, left by another
        // screen, is wrapped into range; for example, 5 becomes (5 + 2) % 2 = 1. Lines are
        // outlined at y 35 + 30 x i, and << and >> mark pages before and after.
        if (guard7 != GuardTable.values[7]) {
            return;
        }
        String[] lines = {"\u64cd\u4f5c\u6307\u5bfc", "\u65b9\u5411\u952e\u5de6\u548c4", "\u952e\u5de6\u8dd1\u52a8",
                "\u65b9\u5411\u952e\u53f3\u548c6", "\u952e\u53f3\u8dd1\u52a8", "\u65b9\u5411\u952e\u4e0a\u548c2",
                "\u952e\u8df3\u8dc3", "\u6570\u5b575\u952e:\u653b\u51fb", "\u4e2d\u952e5\u952e\u786e\u8ba4",
                "\u6570\u5b571\u952e:\u5fc5\u6740", "\u6570\u5b57*\u952e\u56de\u84dd",
                "\u53f3\u8f6f\u952e\u547c\u51fa\u83dc\u5355"};
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        pageCount = (lines.length - 1) / 6 + 1;
        if (scrollIndex >= pageCount || scrollIndex < 0) {
            scrollIndex = (scrollIndex + pageCount) % pageCount;
        }
        int first = scrollIndex * 6;
        graphics.setColor(2945724);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        for (int i = 0; i < 6 && first + i < lines.length; i++) {
            drawOutlinedString(graphics, lines[first + i], 120, 35 + i * 30);
        }
        graphics.setColor(255, 255, 255);
        if (scrollIndex != 0) {
            graphics.drawString("<<", 120, 250, 20);
        }
        if (scrollIndex != pageCount - 1) {
            graphics.drawString(">>", 120, 250, 24);
        }
    }

    // 绘制关于页面
    private void drawAbout(Graphics graphics) {
        if (guard3 != GuardTable.values[3]) {
            return;
        }
        if (aboutText == null) {
            aboutText = new String[]{"", "\u67d0\u67d0\u6e38\u620f", "\u5f00\u53d1\u5de5\u4f5c\u5ba4",
                    "\u5ba2\u670d\u7535\u8bdd\u53ca\u90ae\u7bb1", " 000-00000000", "support@", "studio.example"};
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        drawOutlinedString(graphics, "\u5173    \u4e8e", 120, 30);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        for (int i = 0; i < aboutText.length; i++) {
            drawOutlinedString(graphics, aboutText[i], 120, 35 + i * 18);
        }
    }

    // 绘制带描边的文字
    public final void drawOutlinedString(Graphics graphics, String text, int x, int y) {
        // Draws text centred on x with its top at y, in three outline layers: four copies 2 pixels
        // off in one colour, four copies 1 pixel off in a second colour, then the text itself in a
        // dark colour. That is nine drawString calls, and the graphics colour is left at the last
        // one.
        if (guard3 != GuardTable.values[3]) {
            return;
        }
        graphics.setColor(9539471);
        graphics.drawString(text, x - 2, y, 17);
        graphics.drawString(text, x + 2, y, 17);
        graphics.drawString(text, x, y - 2, 17);
        graphics.drawString(text, x, y + 2, 17);
        graphics.setColor(16644601);
        graphics.drawString(text, x - 1, y, 17);
        graphics.drawString(text, x + 1, y, 17);
        graphics.drawString(text, x, y - 1, 17);
        graphics.drawString(text, x, y + 1, 17);
        graphics.setColor(36, 31, 32);
        graphics.drawString(text, x, y, 17);
    }

    // 显示关卡标题，之后播放拉幕过场
    private void drawStageTitle(Graphics graphics) {
        // Shows two text lines for the stage on black while frameCounter is at most 35, then opens
        // a curtain. Four black bars start at x 0, 60, 120 and 180, each 120 - 4 x scrollIndex
        // wide, so they overlap at first and leave gaps from step 16 (56 wide). The last bars are
        // drawn at step 21 (36 wide), and step 22 clears stageLoading and scrollIndex.
        if (guard2 != GuardTable.values[2]) {
            return;
        }
        if (frameCounter <= stageTitleFrames) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(255, 255, 0);
            if (stageIndex == 0) {
                graphics.drawString("\u7b2c\u4e00\u5173", 120, 160, 17);
                graphics.drawString("\u9146\u90fd\u9b3c\u57ce", 120, 160 + titleLineGap, 17);
                return;
            }
            if (stageIndex == 1) {
                graphics.drawString("\u7b2c\u4e8c\u5173", 120, 160, 17);
                graphics.drawString("\u8f6e\u56de\u96a7\u9053", 120, 160 + titleLineGap, 17);
                return;
            }
            if (stageIndex == 2) {
                graphics.drawString("\u7b2c\u4e09\u5173", 120, 160, 17);
                graphics.drawString("\u5341\u6bbf\u960e\u7f57", 120, 160 + titleLineGap, 17);
                return;
            }
            if (stageIndex == 3) {
                graphics.drawString("\u7b2c\u56db\u5173", 120, 160, 17);
                graphics.drawString("\u9b54\u795e\u91d1\u9876", 120, 160 + titleLineGap, 17);
                return;
            }
            if (stageIndex == 4) {
                graphics.drawString("\u7b2c\u4e94\u5173", 120, 160, 17);
                graphics.drawString("\u4e07\u795e\u70bc\u72f1", 120, 160 + titleLineGap, 17);
                return;
            }
        } else {
            graphics.setColor(0);
            if (stageLoading) {
                scrollIndex++;
            }
            if (scrollIndex < 22) {
                for (int i = 0; i < 4; i++) {
                    graphics.fillRect(i * curtainSpacing, -20, 120 - scrollIndex * 4, 640);
                }
            } else {
                stageLoading = false;
                scrollIndex = 0;
            }
        }
    }

    // 从资源文件读取关卡地图
    public final void loadMap(String path) {
        // Reads exactly rows x columns bytes for the current stageIndex into mapTiles.
        if (guard3 != GuardTable.values[3]) {
            return;
        }
        int size = levelConfig[stageIndex][0] * levelConfig[stageIndex][1];
        mapTiles = new int[size];
        byte[] bytes = new byte[size];
        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));
        try {
            stream.readFully(bytes);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Bytes are signed, so values above 127 become negative ids, which drawMap treats as
        // empty. If the file is shorter than the map, readFully fails, the error is printed and
        // the cells it did not fill stay 0, which is empty.
        for (int i = 0; i < size; i++) {
            mapTiles[i] = bytes[i];
        }
    }

    // 主游戏线程运行方法。
    public final void run() {
        // Game loop. A tick raises frameCounter by one and asks for a full-screen repaint; it
        // happens when 5 ms or more have passed since the last tick, and otherwise the thread
        // sleeps 50 ms. repaint only queues a paint, so the check just after a tick usually fails
        // and ticks end up spaced by the sleep. When shouldStopThread is set, it closes the music
        // player and asks the MIDlet to end.
        if (guard7 != GuardTable.values[7]) {
            return;
        }
        while (!shouldStopThread) {
            if (!isPaused) {
                if (System.currentTimeMillis() - lastTickTime >= 5L) {
                    lastTickTime = System.currentTimeMillis();
                    frameCounter++;
                    // Wrapping to 500 keeps the counter positive, and limits below 500, such as
                    // the splash ones, stay passed.
                    if (frameCounter > 280000) {
                        frameCounter = 500;
                    }
                    repaint(0, 0, 240, 320);
                    continue;
                }
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            if (bgmPlayer != null) {
                bgmPlayer.close();
                bgmPlayer = null;
                System.gc();
            }
        } catch (Exception e) {}
        midlet.notifyDestroyed();
    }

    // 暂停游戏。
    public final void pauseGame() {
        // Stops ticking and the music; a missing player just ends the try.
        if (guard6 != GuardTable.values[6]) {
            return;
        }
        isPaused = true;
        try {
            bgmPlayer.stop();
            return;
        } catch (Exception e) {
            return;
        }
    }

    // 恢复游戏。
    public final void resumeGame() {
        // Resumes ticking and restarts the music player without reading musicChoice.
        if (guard0 != GuardTable.values[0]) {
            return;
        }
        isPaused = false;
        try {
            bgmPlayer.start();
            return;
        } catch (Exception e) {
            return;
        }
    }

    // 停止游戏。
    public final void stopGame() {
        // Asks the game thread to end; run then closes the player and destroys the MIDlet.
        if (guard5 != GuardTable.values[5]) {
            return;
        }
        shouldStopThread = true;
    }

    // 处理键盘按键按下事件。
    protected final void keyPressed(int keyCode) {
        // -7 during play, outside the story, returns to the menu with the game kept as it is, and
        // choosing the first row carries on. While the hero is down no key is stored, though -7
        // still works. Any other key replaces pendingInput, so only the latest press counts.
        if (guard4 != GuardTable.values[4]) {
            return;
        }
        if (keyCode == -7 && gameState == 1 && !storyDisplayed) {
            gameState = 0;
        }
        if (!isHeroAlive) {
            return;
        }
        pendingInput = keyCode;
    }

    // 处理键盘按键释放事件。
    protected final void keyReleased(int keyCode) {
        // Release sets pendingInput back to 100 (no key), except for -5, KEY_NUM7 and KEY_NUM9,
        // which stay pending until the game consumes them. Movement therefore stops on release,
        // while an attack started with -5 or KEY_NUM7 runs on without the key held.
        if (guard1 != GuardTable.values[1]) {
            return;
        }
        if (-5 == pendingInput) {
            return;
        }
        if (pendingInput == KEY_NUM7) {
            return;
        }
        if (pendingInput == KEY_NUM9) {
            return;
        }
        pendingInput = 100;
    }

    // 处理触屏按下事件。
    protected final void pointerPressed(int pointerX, int pointerY) {
        // Touch input. On the menu, a tap on a row selects it, and a tap on the row already
        // selected confirms it, opening state menuIndex + 1; while firstLaunch is set, that
        // confirm also loads the stage. The music screen works the same way and confirms through
        // pendingInput -5. During play a tap only skips the story, and on help and about any tap
        // returns to the menu.
        if (guard4 != GuardTable.values[4]) {
            return;
        }
        if (gameState == 0) {
            // Any tap closes the title picture, and the same tap is still tested against the rows.
            if (!introFinished && pointerX > 0) {
                introFinished = true;
            }
            if (pointerX >= 68 && pointerX <= 173 && pointerY >= 35 && pointerY <= 58) {
                if (menuIndex != 1 && menuIndex != 2 && menuIndex != 3 && menuIndex != 4) {
                    // A tap on the highlighted row adds 2, which confirms it. A tap on another row
                    // sets the counter back to 1.
                    menuPressCount += 2;
                } else {
                    menuPressCount = 0;
                    menuPressCount++;
                }
                menuIndex = 0;
            } else if (pointerX >= 68 && pointerX <= 173 && pointerY >= 63 && pointerY <= 86) {
                if (menuIndex != 0 && menuIndex != 2 && menuIndex != 3 && menuIndex != 4) {
                    menuPressCount += 2;
                } else {
                    menuPressCount = 0;
                    menuPressCount++;
                }
                menuIndex = 1;
            } else if (pointerX >= 68 && pointerX <= 173 && pointerY >= 91 && pointerY <= 114) {
                if (menuIndex != 0 && menuIndex != 1 && menuIndex != 3 && menuIndex != 4) {
                    menuPressCount += 2;
                } else {
                    menuPressCount = 0;
                    menuPressCount++;
                }
                menuIndex = 2;
            } else if (pointerX >= 68 && pointerX <= 173 && pointerY >= 119 && pointerY <= 142) {
                if (menuIndex != 0 && menuIndex != 2 && menuIndex != 1 && menuIndex != 4) {
                    menuPressCount += 2;
                } else {
                    menuPressCount = 0;
                    menuPressCount++;
                }
                menuIndex = 3;
            } else if (pointerX >= 68 && pointerX <= 173 && pointerY >= 147 && pointerY <= 170) {
                if (menuIndex != 0 && menuIndex != 2 && menuIndex != 3 && menuIndex != 1) {
                    menuPressCount += 2;
                } else {
                    menuPressCount = 0;
                    menuPressCount++;
                }
                menuIndex = 4;
            }
            if (menuPressCount >= 2) {
                gameState = menuIndex + 1;
                if (firstLaunch) {
                    loadStage(stageIndex);
                }
                if (gameState == 1) {
                    firstLaunch = false;
                }
                menuPressCount = 0;
                return;
            }
        } else if (gameState == 1) {
            // During the story, a tap skips it as the left soft key does, so the stage title and
            // the curtain follow.
            if (pointerX > 0 && storyDisplayed) {
                pendingInput = -6;
                return;
            }
        } else if (gameState == 2) {
            storyDisplayed = false;
            // The two music options are hit-tested at the same positions where paint draws them, y
            // 119 and 147.
            if (pointerX >= 68 && pointerX <= 173 && pointerY >= 119 && pointerY <= 142) {
                if (musicChoice == 1) {
                    menuPressCount = 0;
                    menuPressCount++;
                } else {
                    menuPressCount += 2;
                }
                musicChoice = 0;
                menuIndex = 0;
            } else if (pointerX >= 68 && pointerX <= 173 && pointerY >= 147 && pointerY <= 170) {
                if (musicChoice == 0) {
                    menuPressCount = 0;
                    menuPressCount++;
                } else {
                    menuPressCount += 2;
                }
                musicChoice = 1;
                menuIndex = 0;
            }
            if (menuPressCount >= 2) {
                // The second tap confirms as Fire does: updateGame starts or stops the player and
                // returns to the menu.
                pendingInput = -5;
                menuPressCount = 0;
                return;
            }
        } else if (gameState == 3) {
            // Any tap on the help page returns to the menu.
            menuPressCount++;
            if (menuPressCount >= 1) {
                gameState = 0;
                menuPressCount = 0;
                return;
            }
        } else if (gameState == 4) {
            menuPressCount++;
            if (menuPressCount >= 1) {
                gameState = 0;
                menuPressCount = 0;
            }
        }
    }

    // 处理触屏松开事件。
    protected final void pointerReleased(int pointerX, int pointerY) {
        if (guard0 != GuardTable.values[0]) {
            return;
        }
    }
}
