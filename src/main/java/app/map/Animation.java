/*
 * Steps through a table of per-frame (x, y) pairs and scales each pair by a speed factor to give
 * the pixel offset that callers read after every advance. setSpeed selects mode 1 and halts
 * playback, so play must follow it. advance is then called once per tick. In mode 1 the offsets
 * drop back to zero one step after the last frame.
 */
package app.map;

public class Animation {
    private byte mode;
    private int frameIndex;
    private int loopStart;
    private boolean playing;
    private byte speed;
    /**
     * Each row is an (x, y) pair: index 0 is x and index 1 is y, and both are multiplied by speed.
     */
    private byte[][] frames;
    private int offsetY;
    private int offsetX;

    public Animation(byte[][] frames) {
        this.frames = frames;
    }

    /**
     * The speed is stored as a byte, so values outside -128..127 wrap around.
     */
    public void setSpeed(int speed) {
        this.mode = 1;
        this.playing = false;
        this.speed = (byte) speed;
    }

    public void play() {
        this.frameIndex = 0;
        this.playing = true;
    }

    public void stop() {
        this.offsetX = 0;
        this.offsetY = 0;
        this.frameIndex = 0;
        this.playing = false;
    }

    public boolean isPlaying() {
        return this.playing;
    }

    public int getOffsetY() {
        return this.offsetY;
    }

    public int getOffsetX() {
        return this.offsetX;
    }

    public void advance() {
        if (this.playing) {
            // Mode 1 runs once: the step after its last frame resets offsets to zero through stop.
            if (this.mode == 1 && this.frameIndex >= this.frames.length) {
                stop();
                return;
            }
            // Example: frame {2, -1} at speed 3 gives offsetX 6 and offsetY -3. While mode is
            // still 0, neither branch below increments frameIndex, so frame 0 repeats.
            this.offsetX = this.frames[this.frameIndex][0] * this.speed;
            this.offsetY = this.frames[this.frameIndex][1] * this.speed;
            if (this.mode == 1) {
                this.frameIndex++;
            } else if (this.mode == 2) {
                this.frameIndex++;
                if (this.frameIndex >= this.frames.length) {
                    this.frameIndex = 0;
                }
                // The index wraps to 0 first, so a positive loopStart stops playback once the
                // index reaches it.
                if (this.loopStart > 0 && this.frameIndex >= this.loopStart) {
                    stop();
                }
            }
        }
    }

    public int getFrameCount() {
        return this.frames.length;
    }
}
