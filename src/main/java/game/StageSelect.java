/*
 * Singleton stage picker. update changes the big stage number with up and down and the small one
 * with left and right. It enters the chosen pair through GameWorld.handleAction when the left soft
 * key reports finished. render draws both numbers centred on the screen. Both start at 1 and are
 * bytes that this class never clamps.
 */
package game;

import app.graphics.GameCanvasBase;
import app.graphics.GraphicsUtil;
import app.graphics.ScreenConfig;
import app.input.KeyBitRegistry;
import game.widget.ButtonRegistry;
import javax.microedition.lcdui.Graphics;

/**
 * 选关界面控制器
 */
public class StageSelect {

    private static StageSelect instance;

    public static StageSelect getInstance() {
        if (instance == null) {
            instance = new StageSelect();
        }
        return instance;
    }

    private StageSelect() {
    }

    /** 当前选中的大关卡号 */
    byte bigStage = 1;

    /** 当前选中的小关卡号 */
    byte smallStage = 1;

    public void update() {
        // Vertical and horizontal keys are checked independently, so one update can change both
        // numbers, but each by at most one.
        if (GameCanvasBase.keyState.isPressed(KeyBitRegistry.upMask)) {
            bigStage--;
        } else if (GameCanvasBase.keyState.isPressed(KeyBitRegistry.downMask)) {
            bigStage++;
        }

        if (GameCanvasBase.keyState.isPressed(KeyBitRegistry.leftMask)) {
            smallStage--;
        } else if (GameCanvasBase.keyState.isPressed(KeyBitRegistry.rightMask)) {
            smallStage++;
        } else if (ButtonRegistry.softKeyLeft.isFinished2()) {
            enterStage();
        }
    }

    /** 进入选中的关卡 */
    private void enterStage() {
        GameWorld.getInstance().handleAction(bigStage, smallStage);
        // Progress is reset only after handleAction has run for the chosen stage.
        SaveManager.progress.reset();
    }

    public void render(Graphics g) {
        GraphicsUtil.clearScreen(g);
        g.setColor(0xFFFF00);
        g.drawString("大关：" + bigStage, ScreenConfig.halfWidth, ScreenConfig.halfHeight - 20, Graphics.HCENTER|Graphics.TOP);
        g.drawString("小关：" + smallStage, ScreenConfig.halfWidth, ScreenConfig.halfHeight + 20, Graphics.HCENTER|Graphics.TOP);
        ButtonRegistry.drawKey(g, (byte)1);
    }

}
