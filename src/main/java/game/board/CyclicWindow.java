/*
 * Tracks a cursor over count items together with a window of windowSize consecutive indexes that
 * follows it. Stepping past either end wraps the cursor and snaps the window to that end of the
 * range. Stepping past a window edge inside the range slides the window just far enough to hold
 * the cursor. The move-to-enabled methods skip indexes switched off in enabled, which starts with
 * every entry true.
 */
package game.board;

public class CyclicWindow {
    private int windowStart;
    private int windowEnd;
    private int cursor;
    private int windowSize;
    private int count;
    private boolean[] enabled;

    public CyclicWindow(int count, int size) {
        this.count = count;
        this.windowSize = Math.min(count, size);
        this.enabled = new boolean[this.count];
        for (int i = 0; i < enabled.length; i++) {
            enabled[i] = true;
        }
        reset();
    }

    public CyclicWindow(int count) {
        this(count, count);
    }

    public void reset() {
        setWindowStart(0);
        cursor = 0;
    }

    public boolean isEnabled(int index) {
        if (index < 0 || index >= count) {
            return false;
        }
        return enabled[index];
    }

    public void moveToNextEnabled() {
        // Tries each other index once in forward wrapping order; if none is enabled the cursor
        // stays where it is.
        for (int i = 1; i < count; i++) {
            if (isEnabled((cursor + i) % count)) {
                advance(i);
                return;
            }
        }
    }

    public void moveToPreviousEnabled() {
        for (int i = 1; i < count; i++) {
            // Java's % keeps the sign of the left operand, so a negative result is lifted back
            // into 0..count-1.
            int prev = (cursor - i) % count;
            if (prev < 0) {
                prev += count;
            }
            if (isEnabled(prev)) {
                retreat(i);
                return;
            }
        }
    }

    public void advance(int step) {
        if (step < 0) {
            throw new IllegalArgumentException();
        }
        if (count == 1) {
            return;
        }
        cursor += step;
        // With count 5 and window size 3: cursor 4 advanced by 1 wraps to 0 and the window becomes
        // 0..2; cursor 2 advanced by 1 from window 0..2 shifts the window to 1..3.
        if (cursor >= count) {
            cursor %= count;
            setWindowStart(cursor);
        } else if (cursor > windowEnd) {
            setWindowEnd(cursor);
        }
    }

    public void retreat(int step) {
        if (step < 0) {
            throw new IllegalArgumentException();
        }
        if (count == 1) {
            return;
        }
        cursor -= step;
        if (cursor < 0) {
            cursor %= count;
            cursor += count;
            setWindowEnd(cursor);
        } else if (cursor < windowStart) {
            setWindowStart(cursor);
        }
    }

    private void setWindowStart(int windowStart) {
        this.windowStart = windowStart;
        windowEnd = this.windowStart + windowSize - 1;
        // Clamps at the last item: start 4 with size 3 and count 5 becomes the window 2..4.
        if (windowEnd > count - 1) {
            windowEnd = count - 1;
            this.windowStart = windowEnd - windowSize + 1;
        }
    }

    public int getWindowStart() {
        return windowStart;
    }

    private void setWindowEnd(int windowEnd) {
        this.windowEnd = windowEnd;
        windowStart = this.windowEnd - windowSize + 1;
        if (windowStart < 0) {
            windowStart = 0;
            this.windowEnd = windowStart + windowSize - 1;
        }
    }

    public int getWindowEnd() {
        return windowEnd;
    }

    public void scrollTo(int steps) {
        // Replays single steps from index 0, so the window ends where step-by-step navigation
        // would have left it.
        reset();
        for (int i = 0; i < steps; i++) {
            advance(1);
        }
    }

    public int getCursor() {
        return cursor;
    }

    public int getCount() {
        return count;
    }
}
