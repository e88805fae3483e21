/*
 * The title menu: a fade-in, then a cycling choice carousel whose current choice picture squeezes
 * to nothing and grows back when changed. loadAssets() must run before update() or render(),
 * because the constructor creates no frames or animations. update() runs phases 0 to 3: 0 fades in
 * over 40 ticks, 1 handles menu input and animation, 2 moves to 3, and 3 sets flow state 6. A
 * confirmed choice is mapped to a flow state. The scene never reports itself finished, so it
 * leaves only through those flow changes.
 */
package app.menu;

import app.sprite.Animation;
import app.anim.Frame;
import app.anim.FrameScaler;
import app.image.ImageSet;
import app.image.Sprite;
import app.graphics.GameCanvasBase;
import app.graphics.GraphicsUtil;
import app.graphics.ScreenConfig;
import app.input.KeyBitRegistry;
import app.util.ResourceLoader;
import app.util.XdfArchive;
import game.GameFlow;
import game.GameText;
import game.ImageCache;
import game.SaveManager;
import game.SoundManager;
import game.board.CyclicWindow;
import game.stage.EffectSpawner;
import game.widget.ButtonRegistry;
import game.widget.UiRenderer;
import ui.Screen;

import javax.microedition.lcdui.Graphics;

public class TitleScene implements Screen {

    /**
     * Static, so the fade-in phase can run only on the first entry across all instances, and only
     * when soft keys are in use.
     */
    private static boolean firstEntry = true;

    private int spriteCount;
    private Frame[] sprites;
    private Frame currentFrame;
    private Frame baseFrame;
    private Frame overlayFrame;
    /**
     * Chooses the squeeze axis: left and right keys squeeze the width, up and down keys squeeze
     * the height.
     */
    private boolean scaleWidth;
    private boolean transitioning;
    private boolean returning;
    private int selectedIndex;
    /**
     * Scale numerator over 12: 12 is full size and 0 is fully squeezed.
     */
    private int slideOffset;
    private Animation background;
    private Animation titleLogo;
    private Animation footer;
    private int fadeTicks;
    private int startIndex;
    private byte phase;
    private Animation menuButton;
    private Animation logoAnimation;
    private EffectSpawner touchArea;
    private EffectSpawner secondTouchArea;
    private int fadeAlpha;
    /**
     * Static choice ids, rebuilt on every enter(). Index i here must match sprites[i] from
     * loadAssets(), which uses the same condition.
     */
    private static byte[] menuChoices;
    private CyclicWindow choiceMenu;

    public TitleScene() {
        this.spriteCount = 7;
        this.scaleWidth = true;
        this.transitioning = false;
        this.returning = false;
        this.selectedIndex = 0;
        this.slideOffset = 12;
        this.touchArea = new EffectSpawner();
        this.secondTouchArea = new EffectSpawner();
        this.fadeAlpha = 100;
        init();
    }

    /**
     * Entering phase 0 restarts the fade at full cover; entering phase 1 starts menu music only if
     * the previous track has finished.
     */
    private void setPhase(byte phase) {
        this.phase = phase;
        switch (this.phase) {
            case 0:
                this.fadeAlpha = 100;
                break;
            case 1:
                playMenuMusic();
                break;
        }
    }

    @Override
    public void enter() {
        // The longer list adds id 5 at index 3. loadAssets() loads one more sprite at that index
        // under the same condition, so picture and id stay aligned.
        if (ScreenConfig.useFullScreen || GameText.soundEnabled) {
            menuChoices = new byte[] { 1, 3, 17, 5, 7, 9, 11 };
        } else {
            menuChoices = new byte[] { 1, 3, 17, 7, 9, 11 };
        }

        this.choiceMenu = new CyclicWindow(menuChoices.length);
        // With a saved record the cursor opens on index 1 (id 3, flow state 7); otherwise it opens
        // on index 0 (id 1, flow state 6).
        if (SaveManager.getHasRecord()) {
            this.startIndex = 1;
        } else {
            this.startIndex = 0;
        }

        this.selectedIndex = this.startIndex;
        // selectedIndex and the cursor both start at the same index, so no slide runs on entry.
        this.choiceMenu.scrollTo(this.startIndex);

        if (firstEntry) {
            firstEntry = false;
            if (ScreenConfig.useSoftKeys) {
                setPhase((byte) 0);
            } else {
                setPhase((byte) 1);
            }
        } else {
            setPhase((byte) 1);
        }
    }

    public void loadAssets() {
        ImageCache.loadFrames("/r2", new int[] { 0x30D41, 0x30D42, 0x30D43 }, null, false);

        int[] allSpriteIds = { 0x4E85, 0x4E86, 0x4E8B, 0x4E87, 0x4E88, 0x4E89, 0x4E8A };
        int[] noSettingsIds = { 0x4E85, 0x4E86, 0x4E8B, 0x4E88, 0x4E89, 0x4E8A };

        ImageSet[] sourceSprites;
        int frameCount;

        // This condition is the exact negation of the one in enter(), so the sprite count always
        // equals menuChoices.length.
        if (!ScreenConfig.useFullScreen && !GameText.soundEnabled) {
            sourceSprites = ImageCache.loadImages("/r2", noSettingsIds);
            frameCount = noSettingsIds.length;
            this.sprites = new Frame[frameCount];
            this.spriteCount = frameCount;
        } else {
            sourceSprites = ImageCache.loadImages("/r2", allSpriteIds);
            frameCount = allSpriteIds.length;
            this.sprites = new Frame[frameCount];
            this.spriteCount = frameCount;
        }

        for (int i = 0; i < frameCount; i++) {
            this.sprites[i] = new Frame(sourceSprites[i].getImage());
        }

        this.currentFrame = new Frame();
        this.currentFrame = this.sprites[0];

        ImageSet menuImage = ImageCache.loadImage("/r2", 0x4E84);
        this.baseFrame = new Frame(menuImage.getImage());

        this.overlayFrame = new Frame();
        this.overlayFrame = this.baseFrame;

        ImageCache.loadFrame("/r2", 0x30DA4, null, false);
        this.background = ImageCache.getPair(0x30DA4);
        this.background.setPosition(120, 280);

        ImageCache.loadFrames("/r1", new int[] { 0x186A2, 0x1A9CC }, null, false);
        this.menuButton = ImageCache.getPair(0x1A9CC);
        this.menuButton.setFrame(1);

        this.titleLogo = ImageCache.getPair(0x30D42);
        this.footer = ImageCache.getPair(0x30D43);

        // Configures two effect spawners that update() advances every tick and render() draws
        // behind and in front of the footer.
        this.secondTouchArea.configure(1, 2, 80, false, 20);
        this.touchArea.configure(2, 6, 120, true, 12);

        XdfArchive titleArchive = new XdfArchive("/r2");
        ResourceLoader[] titleResources = titleArchive.getResources(new String[] { "gameLogo.png", "gameLogo.sprite" });
        ImageSet logoImages = titleResources[0].loadImages();
        Sprite logoSprite = new Sprite(titleResources[1]);
        this.logoAnimation = new Animation(logoImages, logoSprite);

        // Clears the fade cover after loading; setPhase(0) raises it back to 100 if the fade-in
        // runs.
        this.fadeAlpha = 0;
    }

    private void playMenuMusic() {
        if (SoundManager.getInstance().isMusicDone()) {
            SoundManager.getInstance().playMusic("menu.mid", -1);
        }
    }

    private void init() {
    }

    @Override
    public void update() {
        this.touchArea.update();
        this.secondTouchArea.update();

        switch (this.phase) {
            case 0:
                if (this.fadeTicks >= 40) {
                    this.fadeTicks = 0;
                    this.fadeAlpha = 0;
                    setPhase((byte) 1);
                } else {
                    // A linear fade over 40 ticks: at tick 20 the alpha is 100 - 100*20/40 = 50.
                    // At tick 40 it drops to 0 and the menu phase begins.
                    this.fadeAlpha = 100 - 100 * this.fadeTicks / 40;
                    this.fadeTicks++;
                }
                break;
            case 1:
                handleMenuInput();
                break;
            case 2:
                setPhase((byte) 3);
                break;
            case 3:
                // Runs on every update while in phase 3, so the flow state is set repeatedly until
                // the flow replaces this scene.
                GameFlow.getInstance().setState((byte) 6);
                break;
        }
    }

    private void handleMenuInput() {
        // Input is read only while no slide runs, and at most one key acts per update. The cursor
        // moves at once, but the picture changes only at the midpoint of the slide.
        if (!this.transitioning) {
            if (GameCanvasBase.keyState.isPressed(KeyBitRegistry.leftMask)) {
                this.choiceMenu.retreat(1);
                this.transitioning = true;
                this.scaleWidth = true;
            } else if (GameCanvasBase.keyState.isPressed(KeyBitRegistry.rightMask)) {
                this.choiceMenu.advance(1);
                this.transitioning = true;
                this.scaleWidth = true;
            } else if (GameCanvasBase.keyState.isPressed(KeyBitRegistry.upMask)) {
                this.choiceMenu.retreat(1);
                this.transitioning = true;
                this.scaleWidth = false;
            } else if (GameCanvasBase.keyState.isPressed(KeyBitRegistry.downMask)) {
                this.choiceMenu.advance(1);
                this.transitioning = true;
                this.scaleWidth = false;
            } else if (ButtonRegistry.softKeyLeft.isFinished2()) {
                int currentSelection = this.choiceMenu.getCursor();
                // The cursor indexes menuChoices, which turns the position into a choice id.
                handleChoice(menuChoices[currentSelection]);
            }
        }

        if (this.transitioning) {
            // Shrink to zero, switch to the new choice, then grow back
            if (this.slideOffset <= 0) {
                this.returning = true;
                this.selectedIndex = this.choiceMenu.getCursor();
            }

            if (this.returning) {
                this.slideOffset += 4;
                if (this.slideOffset >= 12) {
                    this.slideOffset = 12;
                    this.returning = false;
                    this.transitioning = false;
                }
            } else {
                this.slideOffset -= 4;
            }
        }

        // Both frames are rescaled on every update, even when idle at 12/12. For example, a
        // 96-pixel width at offset 4 scales to 96*4/12 = 32.
        if (this.scaleWidth) {
            this.currentFrame = FrameScaler.scale(this.sprites[this.selectedIndex],
                    this.sprites[this.selectedIndex].width * this.slideOffset / 12,
                    this.sprites[this.selectedIndex].height);
            this.overlayFrame = FrameScaler.scale(this.baseFrame,
                    this.baseFrame.width * this.slideOffset / 12,
                    this.baseFrame.height);
        } else {
            this.currentFrame = FrameScaler.scale(this.sprites[this.selectedIndex],
                    this.sprites[this.selectedIndex].width,
                    this.sprites[this.selectedIndex].height * this.slideOffset / 12);
            this.overlayFrame = FrameScaler.scale(this.baseFrame,
                    this.baseFrame.width,
                    this.baseFrame.height * this.slideOffset / 12);
        }

        if (this.logoAnimation != null) {
            this.logoAnimation.update();
        }
    }

    @Override
    public void render(Graphics g) {
        // Layers are drawn back to front: the logo, the second effect, the footer, then the first
        // effect, with the menu or fade panel on top.
        GraphicsUtil.clearScreen(g);
        this.titleLogo.draw(g);
        this.secondTouchArea.draw(g);
        this.footer.draw(g);
        this.touchArea.draw(g);

        switch (this.phase) {
            case 0:
                // During the fade-in only the covering panel is drawn over the backdrop, with its
                // level taken from fadeAlpha.
                UiRenderer.drawPanel(g, 0, this.fadeAlpha);
                break;
            case 1:
            case 2:
            case 3:
                renderMenu(g, menuChoices);
                renderLogo(g);
                break;
        }
    }

    private void renderMenu(Graphics g, byte[] choices) {
        this.overlayFrame.draw(g, 120, 280, 3);
        this.currentFrame.draw(g, 120, 280, 3);
        // This animation is advanced from render() rather than update(), so its speed follows the
        // drawing rate.
        this.background.update();
        this.background.draw(g);
    }

    private void renderLogo(Graphics g) {
        if (this.logoAnimation == null) {
            return;
        }
        this.logoAnimation.drawAt(g, ScreenConfig.screenWidth - 10, 10);
    }

    @Override
    public boolean isTransparent() {
        return true;
    }

    @Override
    public boolean isFinished() {
        // Always false; leaving the title depends entirely on GameFlow state changes made by
        // handleChoice() or phase 3.
        return false;
    }

    /**
     * Maps a choice id to an action: ids 1, 3, 5, 7, 9 and 11 set flow states, and 17 opens the
     * extra-games entry. Any other id does nothing.
     */
    private void handleChoice(int id) {
        GameFlow flow = GameFlow.getInstance();
        switch (id) {
            case 1:
                flow.setState((byte) 6);
                break;
            case 3:
                flow.setState((byte) 7);
                break;
            case 5:
                flow.setState((byte) 1);
                break;
            case 7:
                flow.setState((byte) 3);
                break;
            case 9:
                flow.setState((byte) 2);
                break;
            case 11:
                flow.setState((byte) 4);
                break;
            case 17:
                flow.openMoreGames();
                break;
        }
    }
}
