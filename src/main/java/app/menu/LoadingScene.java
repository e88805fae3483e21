/*
 * A loading screen that spreads start-up work over successive update() calls and shows a clipped
 * progress bar while it runs. The step counter rises by 5 per update, and a few step values each
 * trigger one loading job: pausing sound, two sprite stages, menu assets, the title, the record
 * flag, and player data and bag. When the step reaches 100 it starts menu music if sound is
 * enabled, marks itself finished and switches the flow state. The three loaded flags survive
 * enter(), so re-entering repeats only the jobs that have no guard.
 */
package app.menu;

import app.sprite.Animation;
import app.data.DataLoader;
import app.geometry.Rect;
import app.graphics.GraphicsUtil;
import app.graphics.ScreenConfig;
import app.input.KeyBitRegistry;
import app.quest.QuestDialog;
import app.quest.TaskManager;
import app.screen.InventoryPanel;
import app.screen.ScreenManager;
import game.GameFlow;
import game.GameText;
import game.GameWorld;
import game.ImageCache;
import game.SaveManager;
import game.SoundManager;
import game.actor.Creature;
import game.battle.BattleManager;
import game.board.StageHelper;
import game.data.GameData;
import game.widget.AnimatedButton;
import game.widget.ButtonRegistry;
import game.widget.UiRenderer;
import ui.Screen;

import javax.microedition.lcdui.Graphics;

public class LoadingScene implements Screen {
    private Animation animation;
    private boolean finished;
    private byte step;
    /**
     * Guard flags that keep each heavy stage to one run per instance; enter() resets the step but
     * not these.
     */
    private boolean stageOneLoaded = false;
    private boolean stageTwoLoaded = false;
    private boolean menuAssetsLoaded = false;

    @Override
    public void enter() {
        this.step = 0;
        this.finished = false;
        this.animation = ImageCache.loadPair("/r12", 1201001);
        this.animation.setPosition(ScreenConfig.halfWidth, ScreenConfig.screenHeight - 20);
    }

    @Override
    public boolean isTransparent() {
        return false;
    }

    @Override
    public boolean isFinished() {
        return this.finished;
    }

    @Override
    public void update() {
        // The step values are multiples of 5, so each case matches exactly once per pass. Steps 0
        // to 95 take 20 updates, and the 21st update sees 100 and exits. 100 fits in a byte, whose
        // maximum is 127.
        if (this.step != 100) {
            switch (this.step) {
                case 5:
                    SoundManager.getInstance().pauseChannels();
                    break;
                case 20:
                    loadStageOne();
                    break;
                case 30:
                    loadStageTwo();
                    break;
                case 40:
                    loadMenuAssets();
                    break;
                case 50:
                    GameFlow.getInstance().loadTitle();
                    break;
                case 55:
                    SaveManager.loadHasRecord();
                    break;
                case 60:
                    SaveManager.loadPlayerData();
                    SaveManager.loadBag();
                    break;
                default:
                    break;
            }
            this.step = (byte) (this.step + 5);
        } else {
            exitToMenu();
        }
    }

    @Override
    public void render(Graphics g) {
        GraphicsUtil.clearScreen(g);
        this.animation.draw(g);
        // Clip frame 4 to the share of the progress bar reached so far
        Rect progressRect = this.animation.getFrameBounds(4);
        // Multiplying before dividing keeps precision: a 200-pixel frame at step 50 gives
        // 200*50/100 = 100 pixels, while step 0 gives an empty clip.
        progressRect.width = progressRect.width * this.step / 100;
        // Saving and restoring the clip keeps the narrowed rectangle from affecting later drawing.
        GraphicsUtil.pushClip(g);
        GraphicsUtil.setClipRect(g, progressRect);
        this.animation.drawFrame(g, 4, 0, this.animation.getX(), this.animation.getY());
        GraphicsUtil.popClip(g);
    }

    private void loadTexts() {
        UiRenderer.getInstance().init();
        String[] keys = { "y1", "y2", "y3", "y4", "y5" };
        // The colours pair by index with the keys, so "y3" gets 0xC99EFF; both arrays must stay
        // the same length and order.
        int[] colors = { 0xFFE59E, 0x91FF8C, 0xC99EFF, 0x9EFFEE, 0xFF6F6F };
        UiRenderer.registerStrings(colors, keys);
    }

    private void loadMenuAssets() {
        if (!this.menuAssetsLoaded) {
            TaskManager.getInstance().reset();
            TaskManager.getInstance().loadRecords();
            BattleManager.initBattlers();
            BattleManager.getInstance().initComponents();
            this.menuAssetsLoaded = true;
            InventoryPanel.getInstance().init();
            ScreenManager.getInstance().layout();
            InventoryPanel.getInstance().loadResources();
            GameFlow.getInstance().createPageLabels();
            GameWorld.getInstance().initStates();
        }
    }

    private void exitToMenu() {
        if (GameText.soundEnabled) {
            SoundManager.getInstance().playMusicLoop("/r4", "menu.mid", 1);
            SoundManager.getInstance().setVolume(SaveManager.optionLevel);
        }
        // Dropping the animation frees it, but render() must not run after this point, because it
        // dereferences the field.
        this.animation = null;
        this.finished = true;
        // Changing the flow state is the last step, after music and the finished flag are set.
        GameFlow.getInstance().changeState((byte) 5);
    }

    /**
     * Runs at step 20, before stage two at step 30, so these sprites and data exist before the
     * later stages use them.
     */
    private void loadStageOne() {
        if (!this.stageOneLoaded) {
            registerStageOneSprites();
            GameFlow.getInstance().advance();
            GameData.loadAll();
            DataLoader.getInstance().load();
            this.stageOneLoaded = true;
        }
    }

    private void loadStageTwo() {
        if (!this.stageTwoLoaded) {
            registerStageTwoSprites();
            BattleManager.initMasks();
            loadTexts();
            this.stageTwoLoaded = true;
        }
    }

    private void registerStageOneSprites() {
        int[] r16AnimFiles = { 5005001, 5004003, 5004004, 5004005, 5004006, 5004007,
                5004009, 5004013, 5004015, 5004017,
                5004018, 310013, 310015, 310004,
                310005, 310003, 310008, 5004019,
                5004020, 5004021, 5004022 };
        // The same path and id list are loaded twice with different type bytes (1 and 2); the
        // second list is a subset of the first.
        ImageCache.loadFramesOfType("/r16", r16AnimFiles, null, (byte) 1, true);

        int[] r16MoveFiles = { 5005001, 5004003, 5004004, 5004013, 310003,
                310015, 310004, 310005, 5004015, 5004017,
                5004018, 5004020, 5004021 };
        ImageCache.loadFramesOfType("/r16", r16MoveFiles, null, (byte) 2, true);

        QuestDialog.loadResources();

        int[] r22Files = { 2200001, 2200002, 2200003 };
        ImageCache.loadFramesOfType("/r22", r22Files, null, (byte) 1, true);

        int[] r22MoveFiles = { 2200001, 2200002 };
        ImageCache.loadFramesOfType("/r22", r22MoveFiles, null, (byte) 2, true);
    }

    /**
     * Each getPair call comes after a load call whose id list includes that id: 5003004 and
     * 5010008 from coreFrames, and 1100010 from the single-frame load.
     */
    private void registerStageTwoSprites() {
        int[] coreFrames = { 100005, 100002, 100003, 100004, 103001, 103002, 108001,
                5003003, 5003004, 5003007, 5010001,
                5010002, 5010004, 5010005, 5010006, 5010008, 5010009 };
        ImageCache.loadFrames("/r1", coreFrames, null, true);

        ImageCache.loadFramesOfType("/r1", new int[] { 100001 }, null, (byte) 1, true);
        ButtonRegistry.initOptionKeys(ImageCache.getPair(5003004));
        ImageCache.loadFrames("/r11", new int[] { 701001 }, null, true);
        StageHelper.setStage(ImageCache.getPair(5010008));

        GameWorld.detailButton = new AnimatedButton(ImageCache.getPair(5010009), 0, 0, false);
        // Binds the detail button to the key-0 bit from the key registry.
        GameWorld.detailButton.setKeyMask(KeyBitRegistry.key0Bit);

        ImageCache.loadFrame("/r10", 1100010, null, true);
        Creature.sprites = ImageCache.getPair(1100010);
    }
}
