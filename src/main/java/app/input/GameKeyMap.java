package app.input;

final class GameKeyMap extends KeyBitRegistry {
    public GameKeyMap(int customKey1, int customKey2, int customKey3) {
        // The order fixes the bit positions: digits 0..9 get bits 0..9, star 10, pound 11, then
        // the game actions, then the three custom keys.
        key0Bit = this.addKeyBit(48);
        key1Bit = this.addKeyBit(49);
        key2Bit = this.addKeyBit(50);
        key3Bit = this.addKeyBit(51);
        key4Bit = this.addKeyBit(52);
        key5Bit = this.addKeyBit(53);
        key6Bit = this.addKeyBit(54);
        key7Bit = this.addKeyBit(55);
        key8Bit = this.addKeyBit(56);
        key9Bit = this.addKeyBit(57);
        keyStarBit = this.addKeyBit(42);
        keyPoundBit = this.addKeyBit(35);
        this.initKeys();
        customBit1 = this.addKeyBit(customKey1);
        customBit2 = this.addKeyBit(customKey2);
        customBit3 = this.addKeyBit(customKey3);
        this.initCombinedMasks();
    }
}
