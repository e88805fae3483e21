/*
 * Registers codes 1 and 2 as bits 0 and 1 of its own registry, setting leftSoftBit and
 * rightSoftBit.
 */
package app.input;

final class KeyBindingsSoft extends KeyBitRegistry {
    KeyBindingsSoft() {
        leftSoftBit = this.addKeyBit(1);
        rightSoftBit = this.addKeyBit(2);
    }
}
