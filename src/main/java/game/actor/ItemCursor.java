/*
 * Moves an owner actor along a list of stops shared with the caller. setSpeed and setStops must be
 * called before update(), which runs once per frame and switches between waiting out a stop's
 * waitFrames and following the Scroller toward the next stop. moveStep chooses the next index by
 * the move mode, and scrollToCurrent or jumpToCurrent carry the owner there.
 */
package game.actor;

import app.scroll.Scroller;
import game.battle.Actor;

import java.util.Vector;

/**
 * Moves its owner from stop to stop with a Scroller, waiting at each stop for its waitFrames.
 */
public class ItemCursor {
    private Actor owner;
    private Vector stops;
    /**
     * Current stop in stops; moveStep keeps it within 0..size-1.
     */
    private short index;
    /**
     * Direction through the list: true means rising indexes. Mode 3 ignores it.
     */
    private boolean forward;
    private byte moveMode;
    private Scroller scroller;
    private boolean finished = false;
    // 1: following the scroller, 2: waiting at a stop
    private byte state;
    private int timer;

    public ItemCursor(Actor actor) {
        this.owner = actor;
        this.scroller = new Scroller();
        // Starts in the waiting state with timer 0, so the first update() with two or more stops
        // moves on at once.
        this.state = 2;
        this.scroller.init(actor.getX(), actor.getY());
    }

    public void setSpeed(int speed, byte moveMode) {
        // Speed goes into the scroller's target; mode is kept for moveStep.
        this.scroller.setTarget(speed, 0);
        this.moveMode = moveMode;
    }

    public void setStops(Vector stops, int index, boolean forward) {
        // The vector is shared, not copied, so changes the caller makes to it show up in the
        // route.
        this.stops = stops;
        this.index = (short) index;
        this.forward = forward;
        this.finished = false;
    }

    public SpawnData currentStop() {
        return ((SpawnData) stops.elementAt(index));
    }

    public void update() {
        // With zero or one stop there is nowhere to go, so the owner is never moved.
        if (stops.size() <= 1) {
            return;
        }
        switch (state) {
            case 2:
                timer--;
                if (timer <= 0) {
                    // moveStep runs before state is set to 1, so any state that moveStep itself
                    // sets is overwritten here.
                    moveStep();
                    state = 1;
                }
                break;

            case 1:
                boolean done = this.scroller.advance();
                // The owner follows the scroller every frame; when the scroller reports done, the
                // wait of the reached stop starts.
                this.owner.setPosition(this.scroller.getX(), this.scroller.getY());
                if (done) {
                    startDelay();
                }
                break;
        }
    }

    private void jumpToCurrent() {
        this.owner.setPosition(currentStop().x, currentStop().y);
    }

    private void startDelay() {
        state = 2;
        // Waits for the frame count stored on the stop just reached.
        timer = currentStop().waitFrames;
    }

    private void scrollToCurrent() {
        this.scroller.moveTo(this.owner.getX(), this.owner.getY(),
                     currentStop().x, currentStop().y);
    }

    /**
     * forward holds the direction: true walks forward, false walks backward.
     */
    private void moveStep() {
        switch (this.moveMode) {
            // With three stops the visit order is 0, 1, 2, 1, 0, 1, and so on, because the end
            // stops are not visited twice in a row.
            case 1:
                // back and forth along the path
                if (forward) {
                    if (index < stops.size() - 1) {
                        index++;
                        scrollToCurrent();
                    } else {
                        forward = false;
                        index = (short) (stops.size() - 2);
                        scrollToCurrent();
                    }
                } else if (index > 1) {
                    index--;
                    scrollToCurrent();
                } else {
                    index = 0;
                    forward = true;
                    scrollToCurrent();
                }
                break;

            // Going forward with three stops gives 0, 1, 2, then a jump straight to 0. Going
            // backward it steps down to 0 and then jumps to the last stop.
            case 2:
                // loop, jumping from the last stop back to the first
                if (forward) {
                    if (index < stops.size() - 1) {
                        index++;
                        scrollToCurrent();
                    } else {
                        index = 0;
                        jumpToCurrent();
                        startDelay();
                    }
                } else if (index > 0) {
                    index--;
                    scrollToCurrent();
                } else {
                    index = (short) (stops.size() - 1);
                    jumpToCurrent();
                    startDelay();
                }
                break;

            // Walks forward to the last stop and then only sets finished, so no further target is
            // set.
            case 3:
                // once to the end
                if (index < stops.size() - 1) {
                    index++;
                    scrollToCurrent();
                } else {
                    finished = true;
                }
                break;
        }
    }
}
