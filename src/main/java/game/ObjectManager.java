package game;

import app.map.Viewport;
import game.battle.Actor;

/**
 * The camera of a stage: keeps the attached actor in the middle of the view, following it
 * vertically through the view's smoothing, and keeps the view within the tile map.
 */
public class ObjectManager {

    private Viewport view;

    private TileMap map;

    private Actor target;

    public ObjectManager(Viewport view, TileMap map) {
        this.view = view;
        this.map = map;
    }

    /**
     * With jump set, the view is put on the actor at once (the smoothing history is refilled
     * there); otherwise it moves there over the next updates.
     */
    public void attach(Actor target, boolean jump) {
        this.target = target;
        if (jump && target != null) {
            this.view.reset(target.getX() - this.view.getViewWidth() / 2,
                    target.getY() - this.view.getViewHeight() / 2);
            this.map.clampToView();
        }
    }

    public void update() {
        // With no actor attached, the view stays where it is.
        if (this.target == null) {
            return;
        }
        // Centring subtracts half the view. For example, an actor at 200 in a 176-wide view puts
        // the left edge at 112.
        this.view.setX(this.target.getX() - this.view.getViewWidth() / 2);
        this.view.smoothY(this.target.getY() - this.view.getViewHeight() / 2);
        // Clamped after both axes move, so the map edge wins over centring.
        this.map.clampToView();
    }
}
