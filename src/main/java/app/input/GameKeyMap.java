/*
 * Builds the game key map by registering bindings in a fixed order, which fixes each bit. Digits 0
 * to 9 take bits 0 to 9, star takes 10 and pound 11. The five game actions from initKeys take 12
 * to 16, and the three custom keys 17 to 19. initCombinedMasks must run last because it reads the
 * custom bits.
 */
package app.input;

import javax.microedition.lcdui.Canvas;

final class GameKeyMap extends KeyBitRegistry {
    public GameKeyMap(int customKey1, int customKey2, int customKey3) {
        key0Bit = this.addKeyBit(Canvas.KEY_NUM0);
        key1Bit = this.addKeyBit(Canvas.KEY_NUM1);
        key2Bit = this.addKeyBit(Canvas.KEY_NUM2);
        key3Bit = this.addKeyBit(Canvas.KEY_NUM3);
        key4Bit = this.addKeyBit(Canvas.KEY_NUM4);
        key5Bit = this.addKeyBit(Canvas.KEY_NUM5);
        key6Bit = this.addKeyBit(Canvas.KEY_NUM6);
        key7Bit = this.addKeyBit(Canvas.KEY_NUM7);
        key8Bit = this.addKeyBit(Canvas.KEY_NUM8);
        key9Bit = this.addKeyBit(Canvas.KEY_NUM9);
        keyStarBit = this.addKeyBit(Canvas.KEY_STAR);
        keyPoundBit = this.addKeyBit(Canvas.KEY_POUND);
        this.initKeys();
        customBit1 = this.addKeyBit(customKey1);
        customBit2 = this.addKeyBit(customKey2);
        customBit3 = this.addKeyBit(customKey3);
        this.initCombinedMasks();
    }
}
