/*
 * Shows a scrollable, zoomable overview of the current tile map with the world's objects drawn on
 * it. enter builds a full-screen viewport and a MapView over the world's tile map, with 8-pixel
 * cells centered on the main object. It also creates four arrow buttons at the screen edges and
 * two zoom buttons tied to the star and pound keys. Each update steps the zoom buttons and changes
 * the cell size by one, kept between 1 and 16. It then steps the arrows and scrolls the viewport
 * 10 pixels in the first active direction. When no direction is active, the down d-pad button
 * closes the screen. render fills the background, draws a grid when the view reports a detail
 * level, then draws the map, the objects and the buttons.
 */
package ui.scene;

import app.graphics.GameCanvasBase;
import app.graphics.GraphicsUtil;
import app.graphics.ScreenConfig;
import app.input.KeyBitRegistry;
import app.map.Viewport;
import app.sprite.Animation;
import game.GameWorld;
import game.ImageCache;
import game.MapView;
import game.widget.AnimatedButton;
import game.widget.ButtonRegistry;
import ui.Screen;

import javax.microedition.lcdui.Graphics;

public class MapScreen implements Screen {
    private boolean done = true;
    private Viewport frame;
    private MapView mapView;
    private AnimatedButton[] buttons;
    private AnimatedButton zoomOutButton;
    private AnimatedButton zoomInButton;

    public void enter() {
        this.done = false;
        this.frame = new Viewport(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        this.mapView = new MapView(6, 6);
        this.mapView.setMap(GameWorld.getInstance().tileMap);
        this.mapView.setView(this.frame);
        Animation btnImg = ImageCache.getPair(5010004);
        this.buttons = new AnimatedButton[4];
        int idx;
        for(idx = 0; idx < this.buttons.length; ++idx) {
            // Button idx gets 11 + idx for both frame arguments, so up, down, left and right use
            // 11, 12, 13 and 14.
            this.buttons[idx] = new AnimatedButton(btnImg, 11 + idx, 11 + idx, false);
        }

        this.buttons[0].setPosition(ScreenConfig.halfWidth, 2);
        this.buttons[0].setKeyMask(KeyBitRegistry.upMask);
        this.buttons[1].setPosition(ScreenConfig.halfWidth, ScreenConfig.screenHeight - 2);
        this.buttons[1].setKeyMask(KeyBitRegistry.downMask);
        this.buttons[2].setPosition(2, ScreenConfig.halfHeight);
        this.buttons[2].setKeyMask(KeyBitRegistry.leftMask);
        this.buttons[3].setPosition(ScreenConfig.screenWidth - 2, ScreenConfig.halfHeight);
        this.buttons[3].setKeyMask(KeyBitRegistry.rightMask);
        // Both zoom buttons come from one sprite pair: zoom out takes the arguments 2 and 3, zoom
        // in takes 0 and 1.
        this.zoomOutButton = new AnimatedButton(ImageCache.getPair(5010005), 2, 3, false);
        this.zoomInButton = new AnimatedButton(ImageCache.getPair(5010005), 0, 1, false);
        this.zoomOutButton.setKeyMask(KeyBitRegistry.keyStarBit);
        this.zoomInButton.setKeyMask(KeyBitRegistry.keyPoundBit);
        // Layout 18 places the zoom buttons on one row at y 22, zoom out at x 71. Other layouts
        // stack both at the right edge, zoom out at y 18 above zoom in at y 36.
        if (ScreenConfig.layoutIndex == 18) {
            this.zoomInButton.setPosition(ScreenConfig.screenWidth - 2, 22);
            this.zoomOutButton.setPosition(71, 22);
        } else {
            this.zoomInButton.setPosition(ScreenConfig.screenWidth - 2, 36);
            this.zoomOutButton.setPosition(ScreenConfig.screenWidth - 2, 18);
        }

        this.mapView.setCellSize(8, 8);
        this.mapView.centerOn(GameWorld.spriteLayers.mainObject);
    }

    public boolean isTransparent() {
        return true;
    }

    public boolean isFinished() {
        return this.done;
    }

    public void update() {
        this.zoomOutButton.step();
        this.zoomInButton.step();
        int z;
        // Zoom out wins if both zoom buttons finish in the same update. A width of 2 becomes 1,
        // and a width of 1 stays 1.
        if (this.zoomOutButton.isFinished2()) {
            z = this.mapView.getCellWidth() - 1;
            if (z <= 1) {
                z = 1;
            }

            this.mapView.setCellSize(z, z);
        } else if (this.zoomInButton.isFinished2()) {
            // A width of 9 becomes 10, and a width of 16 stays 16.
            z = this.mapView.getCellWidth() + 1;
            if (z >= 16) {
                z = 16;
            }

            this.mapView.setCellSize(z, z);
        }

        for(z = 0; z < this.buttons.length; ++z) {
            this.buttons[z].step();
        }

        // A direction is active when its key is held or its on-screen button has finished. The
        // nesting gives the priority up, down, left, right, and only the first active direction
        // scrolls, so at most one axis moves per update.
        if (!GameCanvasBase.keyState.isHeld(KeyBitRegistry.upMask) && !this.buttons[0].isFinished2()) {
            if (!GameCanvasBase.keyState.isHeld(KeyBitRegistry.downMask) && !this.buttons[1].isFinished2()) {
                if (!GameCanvasBase.keyState.isHeld(KeyBitRegistry.leftMask) && !this.buttons[2].isFinished2()) {
                    if (!GameCanvasBase.keyState.isHeld(KeyBitRegistry.rightMask) && !this.buttons[3].isFinished2()) {
                        // Closing is checked only when no direction is active; resetAll then
                        // clears the button states.
                        if (ButtonRegistry.dpadDown.isFinished2()) {
                            ButtonRegistry.resetAll();
                            this.done = true;
                        }
                    } else {
                        // Right and down scroll by +10, and left and up by -10.
                        this.frame.scrollX(10);
                    }
                } else {
                    this.frame.scrollX(-10);
                }
            } else {
                this.frame.scrollY(10);
            }
        } else {
            this.frame.scrollY(-10);
        }

    }

    public void render(Graphics g) {
        GraphicsUtil.fillScreen(g, 2760513);
        int z;
        if (this.mapView.hasDetailLevel()) {
            // Grid spacing is twice the cell width: with 8-pixel cells, a line is drawn every 16
            // pixels across the whole screen.
            z = this.mapView.getCellWidth() << 1;
            g.setColor(1642540);

            int px;
            for(px = 0; px <= ScreenConfig.screenWidth; px += z) {
                GraphicsUtil.drawFullHeightLine(g, px);
            }

            for(px = 0; px <= ScreenConfig.screenHeight; px += z) {
                GraphicsUtil.drawFullWidthLine(g, px);
            }
        }

        // Objects are drawn after the map in the order npcs, monsters, kind14 and then the main
        // object, so the main object is painted last, over the rest.
        this.mapView.paint(g);
        this.mapView.drawObjects(g, GameWorld.spriteLayers.npcs);
        this.mapView.drawObjects(g, GameWorld.spriteLayers.monsters);
        this.mapView.drawObjects(g, GameWorld.spriteLayers.kind14);
        this.mapView.drawObject(g, GameWorld.spriteLayers.mainObject);

        for(z = 0; z < this.buttons.length; ++z) {
            this.buttons[z].render(g);
        }

        this.zoomOutButton.render(g);
        this.zoomInButton.render(g);
        ButtonRegistry.drawKey(g, (byte)4);
    }
}
