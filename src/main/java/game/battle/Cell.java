/*
 * Holds a map cell's kind, id, rotation and variant plus three image indices: gridX and gridY pick
 * a frame set, and elevation picks a sprite. toLocation combines the two into an Animation.
 */
package game.battle;

import game.ImageCache;

public final class Cell {

   public byte kind;
   public short id;
   public short rotation,variant;

   private int gridX=0;
   private int elevation=0;
   private short gridY=0;//图片的格

   public Cell() {
   }

   public void setAnimation(int gx) {
      this.gridX=gx;
      // Makes the sprite index equal the grid column; call setElevation afterwards to make them
      // differ.
      this.elevation=gx;
   }
   public void setGridY(int gy) {
      this.gridY=(short)gy;
   }

   public void setGridX(int gx) {
      this.gridX=gx;
   }
   public int getGridX() {
      return this.gridX;
   }

   public void setElevation(int elevation) {
      this.elevation=elevation;
   }
   public int getElevation() {
      return elevation;
   }

   public app.sprite.Animation toLocation() {
      app.image.ImageSet af= ImageCache.getFrameAt(gridX,gridY);

      app.image.Sprite cur_zman = ImageCache.getSprite(elevation);
      // Returns null when either image lookup finds nothing.
      if(af==null||cur_zman==null) return null;

      return new app.sprite.Animation(af,cur_zman);
   }
}
