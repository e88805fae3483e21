/*
 * A transparent two-stage payment prompt. The confirm stage offers left to pay and right to
 * cancel. Paying with at least 3000 deducts the amount from pageFocus and sets game state 10. With
 * less than 3000 it switches to a result stage, where only the left soft key closes it. Each entry
 * resets the buttons and the prompt text.
 */
package app.menu;

import game.GameWorld;
import game.battle.BattleManager;
import game.widget.ButtonRegistry;
import game.widget.UiRenderer;
import ui.Screen;

import javax.microedition.lcdui.Graphics;

/**
 * Payment confirmation dialog.
 * Asks whether to spend 3000 gold to play.
 */
public class PaymentScene implements Screen {

    private boolean finished;
    private boolean showResult; // true = showing result, false = confirming

    public PaymentScene() {
        this.finished = true;
    }

    @Override
    public void enter() {
        this.showResult = false;
        // Clearing button states first stops a key completion from the previous screen from
        // confirming the payment at once.
        ButtonRegistry.resetAll();
        UiRenderer.getInstance().setText(
                "\u60A8\u9700\u82B1\u8D393000\u91D1\u94B1\u8FDB\u884C\u6E38\u620F\uFF01\u7CBE\u5F69\u6E38\u620F\u662F\u5426\u53C2\u4E0E\uFF1F");
        this.finished = false;
    }

    @Override
    public boolean isTransparent() {
        return true;
    }

    @Override
    public boolean isFinished() {
        return this.finished;
    }

    @Override
    public void update() {
        // In the result stage the right soft key is ignored; only left dismisses it.
        if (this.showResult) {
            if (ButtonRegistry.softKeyLeft.isFinished2()) {
                this.finished = true;
            }
        } else {
            if (ButtonRegistry.softKeyLeft.isFinished2()) {
                // Check if player has enough money
                if (BattleManager.getInstance().pageFocus.getValue() < 3000) {
                    UiRenderer.getInstance().setText("\u60A8\u6CA1\u6709\u8DB3\u591F\u7684\u91D1\u94B1");
                    // The screen stays open so the message can be read; the next left-key
                    // completion then finishes it.
                    this.showResult = true;
                } else {
                    // Deduct money and switch game state
                    BattleManager.getInstance().pageFocus.decrease(3000);
                    // The game state is set only after the amount has been deducted, and only on
                    // this path.
                    GameWorld.getInstance().setGameState((byte) 10);
                    this.finished = true;
                }
            } else if (ButtonRegistry.softKeyRight.isFinished2()) {
                this.finished = true;
            }
        }
    }

    @Override
    public void render(Graphics g) {
        UiRenderer.getInstance().paint(g);
        if (this.showResult) {
            // The result stage offers a single key, matching the single exit in update().
            ButtonRegistry.drawKey(g, (byte) 1);
        } else {
            ButtonRegistry.drawKey(g, (byte) 1);
            ButtonRegistry.drawKey(g, (byte) 2);
        }
    }
}
