package game;

import app.graphics.GameCanvasBase;
import app.menu.ContinueScene;
import app.menu.LoadingScene;
import app.menu.NewGameScene;
import app.menu.OptionsScreen;
import app.menu.PauseScene;
import app.menu.SkipStoryScene;
import app.menu.TitleScene;
import app.sprite.Animation;
import game.widget.ButtonRegistry;
import game.widget.TextLabel;
import game.widget.Tooltip;
import sequence.Sequencer;
import ui.LoadingScreen;
import ui.Screen;
import ui.exit.ExitConfirmScreen;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

/**
 * Top-level state machine. It holds a base screen (the boot screens, then the title menu) or,
 * once a stage is entered, the running world, and one screen on top of that (a dialog, the
 * settings, help or about pages, the pause screen). The top screen takes the input; the base or
 * the world is drawn under it while the top screen is transparent.
 *
 * State codes: 1 settings, 2 about, 3 help, 4 exit, 5 title, 6 new game, 7 continue.
 */
public class GameFlow {

    /**
     * Made lazily. The GameCanvas constructor creates it first.
     */
    private static GameFlow instance;

    /**
     * The boot screens or the title; null while a stage runs.
     */
    private Screen base;

    /**
     * The screen over the base or over the world; null when there is none.
     */
    private Screen top;

    /**
     * The top screen that the pause screen covers; it comes back when the pause ends.
     */
    private Screen held;

    private PauseScene pauseScene;

    private TitleScene title;

    /**
     * Set once the title has been shown: from then on a stage entered through GameWorld is
     * followed.
     */
    private boolean booted;

    private boolean inWorld;

    /**
     * Volatile because pause writes it on the host's thread and update reads it in the frame loop.
     */
    private volatile boolean pauseRequested;

    /**
     * Panels of the settings, help and about pages, the volume and vibration captions, and the
     * volume value and on/off labels; made by createPageLabels.
     */
    private TextLabel settingsPanel;
    private TextLabel helpPanel;
    private TextLabel aboutPanel;
    private TextLabel volumeCaption;
    private TextLabel vibrationCaption;
    private TextLabel volumeValue;
    private TextLabel vibrationValue;

    /**
     * The soft keys come first: every dialog, the first one included, reads and draws them.
     */
    private GameFlow() {
        Animation keys = ImageCache.loadPair("/r1", 5003003);
        ButtonRegistry.initSoftKeys(keys);
        // The HUD uses the same soft-key sprites.
        Input.hudSprites = keys;
        this.pauseScene = new PauseScene();
        this.base = new LoadingScreen();
        // Entered here, so the first update already finds a started screen.
        this.base.enter();
    }

    public static GameFlow getInstance() {
        if (instance == null) {
            instance = new GameFlow();
        }
        return instance;
    }

    /**
     * Opens the screen of the code over what is showing; closing it shows that again.
     */
    public void setState(byte code) {
        // Unknown codes give null and change nothing.
        Screen screen = createScreen(code);
        if (screen == null) {
            return;
        }
        // Any earlier top screen is replaced, not kept.
        this.top = screen;
        screen.enter();
        // A screen can finish in enter (a new game with no record, continue with a record).
        if (this.top == screen && screen.isFinished()) {
            this.top = null;
        }
    }

    /**
     * Replaces the showing screens with the screen of the code.
     */
    public void changeState(byte code) {
        Screen screen = createScreen(code);
        if (screen == null) {
            return;
        }
        // Clearing held ensures that closing a pause cannot bring back a screen over the new base.
        this.top = null;
        this.held = null;
        this.base = screen;
        if (code == 5) {
            // Once set, followWorld starts watching the world's stage.
            this.booted = true;
        }
        screen.enter();
    }

    private Screen createScreen(byte code) {
        switch (code) {
            case 1:
                return OptionsScreen.createSettingsMenu(this.settingsPanel, this.volumeCaption,
                        this.vibrationCaption, this.volumeValue, this.vibrationValue);
            case 2:
                return OptionsScreen.createTextMenu(GameText.creditsLines, this.aboutPanel);
            case 3:
                return OptionsScreen.createPageMenu(GameText.descriptionLines, this.helpPanel);
            case 4:
                return new ExitConfirmScreen();
            case 5:
                // Made here if boot step 50 has not run. The same title is reused until a stage is
                // entered.
                if (this.title == null) {
                    loadTitle();
                }
                return this.title;
            case 6:
                return new NewGameScene();
            case 7:
                return new ContinueScene();
            default:
                return null;
        }
    }

    /**
     * Boot step (LoadingScene, step 20, between the sprites and the game data). Nothing in the
     * callers or the data shows a job due at this point, so it does nothing.
     */
    public void advance() {
    }

    /**
     * Boot step (LoadingScene, step 40, after the /r1 sprites are loaded): the labels of the
     * settings, help and about pages. The page titles are the menu labels of 100002, whose frames
     * follow the menu ids (5 settings, 7 help, 9 about).
     */
    public void createPageLabels() {
        // Until this step, codes 1 to 3 pass null panels.
        this.settingsPanel = new Tooltip(100002, 5);
        this.helpPanel = new Tooltip(100002, 7);
        this.aboutPanel = new Tooltip(100002, 9);
        this.volumeCaption = new Tooltip(108001, 0);
        this.vibrationCaption = new Tooltip(108001, 1);
        this.volumeValue = new Tooltip(100005, 2);
        this.vibrationValue = new Tooltip(100005, 0);
    }

    /**
     * Boot step (LoadingScene, step 50): the title menu and its art.
     */
    public void loadTitle() {
        this.title = new TitleScene();
        this.title.loadAssets();
    }

    /**
     * A fresh game: with the records gone, loading gives the starting bag and player, whose stage
     * the world then enters.
     */
    public void restartGame() {
        // The bag must be loaded before the stage starts, since the stage comes from the loaded
        // player.
        SaveManager.loadBag();
        GameWorld.getInstance().startStage();
    }

    /**
     * "More games": the address comes from the application's MIDlet-Info-URL property; without
     * one nothing happens.
     */
    public void openMoreGames() {
        GameMidlet midlet = GameMidlet.getInstance();
        String url = midlet.getAppProperty("MIDlet-Info-URL");
        if (url == null) {
            return;
        }
        try {
            // The platform may need the MIDlet to end before it serves the request.
            if (midlet.platformRequest(url)) {
                midlet.exit();
            }
        } catch (ConnectionNotFoundException e) {
            // If the request fails, it is only logged and the game goes on.
            e.printStackTrace();
        }
    }

    /**
     * Ends the running story scene and the text entry it shows; the world goes on.
     */
    public static void stopAll() {
        Sequencer.getInstance().reset();
        GameWorld.getInstance().textBox.close();
        GameWorld.getInstance().setState((byte) 2);
    }

    /**
     * Called from the host's thread; the pause screen opens in the next frame.
     */
    public void pause() {
        // The sound stops at once. The screen itself waits for the frame thread.
        SoundManager.getInstance().pauseChannels();
        this.pauseRequested = true;
    }

    public void update() {
        // Soft keys are updated before any screen reads them this frame.
        ButtonRegistry.updateAll();
        // The pause opens before the top update, so the pause screen gets this frame's update.
        if (this.pauseRequested) {
            this.pauseRequested = false;
            openPause();
        }
        // Only one of top, base and world is updated per frame. The world stands still under any
        // top screen.
        if (this.top != null) {
            Screen screen = this.top;
            screen.update();
            // Closed only if still on top. update may have opened another screen.
            if (this.top == screen && screen.isFinished()) {
                closeTop();
            }
        } else if (this.base != null) {
            Screen screen = this.base;
            screen.update();
            if (this.base == screen && screen.isFinished()) {
                closeBase();
            }
        } else if (this.inWorld) {
            GameWorld.getInstance().update();
            // A running story scene can be skipped with the right soft key.
            if (Sequencer.getInstance().isRunning() && ButtonRegistry.softKeyRight.isFinished2()) {
                setTop(new SkipStoryScene());
            }
        }
        // Runs every frame, even under a dialog. A stage entered by new game or continue takes
        // over in the same frame.
        followWorld();
    }

    public void render(Graphics g) {
        // An opaque top hides what is beneath. The world is drawn instead of the base while a
        // stage runs.
        if (this.top == null || this.top.isTransparent()) {
            if (this.inWorld) {
                GameWorld.getInstance().render(g);
            } else if (this.base != null) {
                this.base.render(g);
            }
        }
        if (this.top != null) {
            this.top.render(g);
        }
    }

    private void setTop(Screen screen) {
        this.top = screen;
        screen.enter();
    }

    private void openPause() {
        // A second pause must not put the pause scene into held.
        if (this.top == this.pauseScene) {
            return;
        }
        // Keys held when the pause came do not act on the pause scene.
        GameCanvasBase.keyState.reset();
        this.held = this.top;
        setTop(this.pauseScene);
    }

    private void closeTop() {
        if (this.top == this.pauseScene) {
            // The music that the pause stopped starts again.
            SoundManager sound = SoundManager.getInstance();
            String track = sound.currentTrack();
            if (track != null) {
                sound.playMusic(track, -1);
            }
            // held may be null, leaving nothing over the base or world.
            this.top = this.held;
            this.held = null;
        } else {
            this.top = null;
        }
    }

    /**
     * The boot splash leads to the loading screen; the loading screen itself goes on to the
     * title through changeState.
     */
    private void closeBase() {
        if (this.base instanceof LoadingScreen) {
            this.base = new LoadingScene();
            this.base.enter();
        } else {
            // Any other finished base, the title included, leads to the title again.
            changeState((byte) 5);
        }
    }

    /**
     * A stage is entered through GameWorld (a fresh game, continue, or a game over's reload),
     * which gives the world its stage coordinates; GameWorld.restartGame clears them, which means
     * back to the title.
     */
    private void followWorld() {
        if (!this.booted) {
            return;
        }
        GameWorld world = GameWorld.getInstance();
        // Both coordinates at 0 means no stage.
        boolean inStage = world.stageX != 0 || world.stageY != 0;
        if (!this.inWorld && inStage) {
            this.inWorld = true;
            this.base = null;
            this.title = null;
            // A pause screen stays over the world. Its held screen returns when it closes.
            if (this.top != this.pauseScene) {
                this.top = null;
            }
        } else if (this.inWorld && !inStage) {
            this.inWorld = false;
            // changeState also clears top and held.
            changeState((byte) 5);
        }
    }
}
