/*
 * A TiledLayer that draws a TileMap and actors, using one Scaler per axis to convert between map
 * coordinates and this layer's pixel coordinates. setMap must run before drawing or centring,
 * because those methods read map and rely on scalers calibrated from this layer's cell size
 * against the map's. When the cell size changes, the scalers are recalibrated and the view is
 * moved so the same map point stays centred. Actors are drawn by scaling their coordinates,
 * wrapping them through the view and passing the result to drawExtra.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.geometry.Scaler;
import app.map.TiledLayer;
import game.battle.Actor;

public class MapView extends TiledLayer {
    private TileMap map;
    private Scaler xMapper;
    private Scaler yMapper;

    public MapView(int cols, int rows) {
        super(cols, rows);
        xMapper = new Scaler();
        yMapper = new Scaler();
    }

    public void setMap(TileMap map) {
        this.map = map;

        // The layer gets one cell per map cell, so its pixel size is the map's cell count times
        // this layer's current cell size. For example, 20 columns at 8 px gives 160 px.
        int mapCols = this.map.getCols();
        int mapRows = this.map.getRows();
        int layerWidth = mapCols * this.cellWidth;
        int layerHeight = mapRows * this.cellHeight;

        this.setCellCounts(mapCols, mapRows);
        this.resize(layerWidth, layerHeight);
        xMapper.calibrate(getCellWidth(), map.getCellWidth());
        yMapper.calibrate(getCellHeight(), map.getCellHeight());
    }

    /**
     * Before setMap, map is null and only the cell size changes. After setMap, the viewport is
     * also re-centred.
     */
    public void setCellSize(int width, int height) {
        super.setCellSize(width, height);
        if (this.map != null) {
            this.updateViewport();
        }
    }

    // Keeps the view centred on the same map point after the cell size changes
    private void updateViewport() {
        // The centre is converted to map coordinates before recalibration, while the scalers still
        // match the old cell size; doing it after would convert with the new scale.
        int centerX = this.view.getX() + this.view.getViewWidth() / 2;
        int centerY = this.view.getY() + this.view.getViewHeight() / 2;
        int mapX = this.xMapper.toRaw(centerX);
        int mapY = this.yMapper.toRaw(centerY);

        this.xMapper.calibrate(getCellWidth(), this.map.getCellWidth());
        this.yMapper.calibrate(getCellHeight(), this.map.getCellHeight());

        // Subtracting half the view size places the saved map point in the middle of the view.
        int newX = this.xMapper.toDisplay(mapX) - this.view.getViewWidth() / 2;
        int newY = this.yMapper.toDisplay(mapY) - this.view.getViewHeight() / 2;
        this.view.setPosition(newX, newY);
    }

    /**
     * Cells with tile index 0 are left undrawn, and any other index fills the whole cell with one
     * fixed colour.
     */
    protected void drawSection(Graphics g, int col, int row, int x, int y) {
        int tileId = this.map.getTileIndex(col, row);

        if (tileId != 0) {
            g.setColor(5325752);
            g.fillRect(x, y, this.cellWidth, this.cellHeight);
        }
    }

    /**
     * Returns the scaled x after view.wrapX; drawObject passes this value to drawExtra as the
     * column.
     */
    private int columnOf(Actor obj) {
        int xPixel = this.xMapper.toDisplay(obj.getX());
        return this.view.wrapX(xPixel);
    }

    private int rowOf(Actor obj) {
        int yPixel = this.yMapper.toDisplay(obj.getY());
        return this.view.wrapY(yPixel);
    }

    public void drawObject(Graphics g, Actor obj) {
        int col = this.columnOf(obj);
        int row = this.rowOf(obj);
        obj.drawExtra(g, this, col, row);
    }

    /**
     * Every element must be an Actor or the cast fails. Actors are drawn in Vector order, so later
     * ones paint over earlier ones.
     */
    public void drawObjects(Graphics g, Vector objects) {
        int i = 0;
        while (i < objects.size()) {
            Actor obj = (Actor) objects.elementAt(i);
            this.drawObject(g, obj);
            i++;
        }
    }

    /**
     * All three detail checks use the same test, a cell width of at least 4.
     */
    public boolean hasDetailLevel() {
        return this.getCellWidth() >= 4;
    }

    public boolean hasDetail() {
        return this.getCellWidth() >= 4;
    }

    public boolean hasFullDetail() {
        return this.getCellWidth() >= 4;
    }

    /**
     * Unlike columnOf and rowOf, no wrapping is applied; the view is placed so that the actor's
     * scaled position is at its centre.
     */
    public void centerOn(Actor obj) {
        int xPixel = obj.getX();
        int yPixel = obj.getY();
        int newX = this.xMapper.toDisplay(xPixel) - this.view.getViewWidth() / 2;
        int newY = this.yMapper.toDisplay(yPixel) - this.view.getViewHeight() / 2;
        this.view.setPosition(newX, newY);
    }
}
