/*
 * One binding: the code to match, its one-bit mask, and whether that code is a game action.
 */
package app.input;

final class KeyBinding {
    public int keyCode;
    public long mask;
    public boolean useGameAction;
}
