/*
 * Tile layer whose paint splits the view into three horizontal bands: the part above startCell and
 * the part below endCell are drawn by the layer's own paintRange, and the band between goes to the
 * MapRenderer, clipped and shifted by any playing scroller. findPath runs an A*-style search over
 * walkable tiles, keeping open and closed nodes in Vectors that are searched linearly, and returns
 * the route as PathNodes from goal back to start. getTileFlags turns a tile index into one bit, so
 * walkability becomes a mask test.
 */
package game;

import app.graphics.GraphicsUtil;
import app.map.Animation;
import app.map.MapRenderer;
import app.map.TiledLayer;
import game.actor.PathNode;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * Tile layer that can hand a band of rows to a renderer and finds paths over walkable tiles.
 */
public class TileMap extends TiledLayer {

    /**
     * When null, paint draws the whole view through paintRange.
     */
    private MapRenderer callback;

    /**
     * Pixel y where the renderer's band starts; endCell is the pixel y just past it. setRange sets
     * both.
     */
    private int startCell;

    private int endCell;

    /**
     * Each of the three flags lets paint skip one band; the constructor sets all of them true.
     */
    public boolean drawTop;

    public boolean drawMiddle;

    public boolean drawBottom;

    private Animation scroller;

    public TileMap(final int tilesAcross,
                   final int tilesDown) {

        super(tilesAcross, tilesDown);
        this.enableAll();
    }

    public void setRenderer(final MapRenderer mapCallback) {
        this.callback = mapCallback;
    }

    public void setRange(final int sub1,
                         final int sub2) {

        // Row indices become pixel y, with the end row inclusive: rows 2 to 4 with 16-pixel cells
        // give 32 and 80.
        this.startCell = sub1 * this.cellHeight;
        this.endCell = (sub2 + 1) * this.cellHeight;
    }

    private void enableAll() {
        this.drawTop = true;
        this.drawMiddle = true;
        this.drawBottom = true;
    }

    public void fireCallback() {
        if (this.callback != null) {
            // Only marks the renderer dirty; with no renderer nothing happens.
            this.callback.markDirty();
        }
    }

    public void setScroller(final Animation scroller) {
        this.scroller = scroller;
    }

    public void paint(final Graphics outputGraphics) {
        int viewX = this.view.getX();
        int viewY = this.view.getY();
        int viewW = this.view.getViewWidth();
        int viewH = this.view.getViewHeight();
        // The view's map width and height serve as the screen origin; an active scroller shifts it.
        int tileW = this.view.getMapWidth();
        int tileH = this.view.getMapHeight();
        int offset1 = 0;
        int offset2 = 0;

        if (this.scroller != null && this.scroller.isPlaying()) {
            offset1 = this.scroller.getOffsetX();
            offset2 = this.scroller.getOffsetY();
            tileW += offset1;
            tileH += offset2;
        }

        if (this.callback != null) {
            // Visible height of the top band; zero or less means the view starts at or below
            // startCell.
            int renderHeight = this.startCell - viewY;

            if (this.drawTop && renderHeight > 0) {
                this.paintRange(outputGraphics, viewX, viewY, viewW, renderHeight, tileW, tileH);
            }

            // The renderer gets the map y where its visible part begins, while the clip starts at
            // the screen y of startCell and spans the full band height.
            int verticalOffset = Math.max(viewY, this.startCell);
            int tileHeight = this.endCell - this.startCell;
            int middleTop = tileH + renderHeight;

            if (this.drawMiddle) {
                GraphicsUtil.pushClip(outputGraphics);
                outputGraphics.clipRect(tileW, middleTop, viewW, tileHeight);
                // The renderer sees the scroller offset through translate, while paintRange gets
                // it through tileW and tileH; the translate is undone before popClip.
                outputGraphics.translate(offset1, offset2);
                this.callback.render(outputGraphics, this, viewX, verticalOffset);
                outputGraphics.translate(-offset1, -offset2);
                GraphicsUtil.popClip(outputGraphics);
            }

            // Example: viewY 20, viewH 100, band 32 to 80, origin 0: top band 12 pixels at screen
            // 0, middle clipped from 12 for 48, bottom from map y 80 for 40 pixels at screen 60.
            int bottomStart = this.endCell - viewY;
            int newViewY = viewY + bottomStart;
            int newViewH = viewH - bottomStart;
            int newTileH = tileH + bottomStart;

            if (this.drawBottom && newViewH > 0) {
                this.paintRange(outputGraphics, viewX, newViewY, viewW, newViewH, tileW, newTileH);
            }
        } else {
            this.paintRange(outputGraphics, viewX, viewY, viewW, viewH, tileW, tileH);
        }
    }

    public void clearTiles() {
        super.clearTiles();
        // With the renderer dropped, later paints draw the whole view through paintRange.
        this.callback = null;
    }

    public boolean isWalkable(final int cellX,
                              final int cellY) {

        // Tile indices 0, 3 and 4 are walkable, through mask bits 0x1, 0x8 and 0x10.
        return this.getTileFlags(cellX, cellY, 0x1 | 0x8 | 0x10) != 0;
    }

    public int getTileFlags(final int cellX,
                          final int cellY,
                          final int flagMask) {

        int tileIndex = this.getTileIndex(cellX, cellY);

        // A bit is only tested if flagMask contains it: index 0 gives 1, 1 gives 2, 2 gives 4, 3
        // gives 8, 4 gives 16, 5 gives 32, 7 gives 64 and 6 gives 128; anything else gives 0.
        // Example: mask 0x9 returns 8 on tile 3 and 0 on tile 1.
        if ((flagMask & 0x1) != 0 && tileIndex == 0) {
            return 1;
        } else if ((flagMask & 0x4) != 0 && tileIndex == 2) {
            return 4;
        } else if ((flagMask & 0x2) != 0 && tileIndex == 1) {
            return 2;
        } else if ((flagMask & 0x20) != 0 && tileIndex == 5) {
            return 32;
        } else if ((flagMask & 0x10) != 0 && tileIndex == 4) {
            return 16;
        } else if ((flagMask & 0x8) != 0 && tileIndex == 3) {
            return 8;
        } else if ((flagMask & 0x40) != 0 && tileIndex == 7) {
            return 64;
        } else if ((flagMask & 0x80) != 0 && tileIndex == 6) {
            return 128;
        } else {
            return 0;
        }
    }

    public Vector findPath(int startX,
                           int startY,
                           int goalX,
                           int goalY,
                           final boolean diagonalAllowed,
                           final boolean useDistance) {

        Vector openSet = new Vector();
        Vector closedSet = new Vector();
        Vector pathNodes = new Vector();

        // With useDistance the four coordinates are pixels and are converted to cells first;
        // otherwise they are taken as cells.
        if (useDistance) {
            startX = this.toCellX(startX);
            startY = this.toCellY(startY);
            goalX = this.toCellX(goalX);
            goalY = this.toCellY(goalY);
        }

        // An out-of-bounds end, an unwalkable goal or a start equal to the goal gives an empty
        // Vector; the start tile itself is not tested for walkability.
        if (!this.inBounds(startX, startY) || !this.inBounds(goalX, goalY)) {
            return pathNodes;
        }

        if (!this.isWalkable(goalX, goalY)) {
            return pathNodes;
        }

        if (startX == goalX && startY == goalY) {
            return pathNodes;
        }

        // The start node has no parent; its cost calls run in the same order used for new
        // neighbours: parent, then G, H and F.
        PathNode startNode = new PathNode(startX, startY);
        startNode.computeIndex(this.cols);
        startNode.parent = null;
        startNode.computeGCost();
        startNode.computeHCost(goalX, goalY);
        startNode.computeFCost();
        openSet.addElement(startNode);
        PathNode goalNode = new PathNode(goalX, goalY);
        goalNode.computeIndex(this.cols);
        // Nodes are matched by this index, computed from the column count, not by object identity.
        int goalIdx = goalNode.index;
        boolean foundPath = false;

        while (openSet.size() > 0) {
            // Takes the open node with the lowest fCost, moves it to the closed set, then scans
            // the 3x3 block around it.
            PathNode currentNode = this.findLowestCost(openSet);
            openSet.removeElement(currentNode);
            closedSet.addElement(currentNode);

            for (int ny = currentNode.y - 1; ny <= currentNode.y + 1; ++ny) {
                for (int nx = currentNode.x - 1; nx <= currentNode.x + 1; ++nx) {
                    // Without diagonals the four corners are skipped, leaving the four orthogonal
                    // cells and the centre, which is then rejected as already closed.
                    if (!diagonalAllowed) {
                        if (nx == currentNode.x - 1) {
                            if (ny == currentNode.y - 1) {
                                continue;
                            }
                            if (ny == currentNode.y + 1) {
                                continue;
                            }
                        } else if (nx == currentNode.x + 1) {
                            if (ny == currentNode.y - 1) {
                                continue;
                            }
                            if (ny == currentNode.y + 1) {
                                continue;
                            }
                        }
                    }

                    if (!this.inBounds(nx, ny)) {
                        continue;
                    }

                    if (!this.isWalkable(nx, ny)) {
                        continue;
                    }

                    PathNode neighbor = new PathNode(nx, ny);
                    neighbor.computeIndex(this.cols);

                    // Closed cells are never revisited.
                    if (this.findClosedNode(closedSet, neighbor.index) != null) {
                        continue;
                    }

                    boolean validPath = true;

                    // A diagonal step is only allowed when both orthogonal cells it passes between
                    // are walkable, so paths never cut a corner.
                    if (nx == currentNode.x - 1) {
                        if (ny == currentNode.y - 1) {
                            if (this.isWalkable(currentNode.x - 1, currentNode.y)
                                && this.isWalkable(currentNode.x, currentNode.y - 1)) {

                                validPath = true;
                            } else {
                                validPath = false;
                            }
                        } else if (ny == currentNode.y + 1) {
                            if (this.isWalkable(currentNode.x - 1, currentNode.y)
                                && this.isWalkable(currentNode.x, currentNode.y + 1)) {

                                validPath = true;
                            } else {
                                validPath = false;
                            }
                        }
                    } else if (nx == currentNode.x + 1) {
                        if (ny == currentNode.y - 1) {
                            if (this.isWalkable(currentNode.x + 1, currentNode.y)
                                && this.isWalkable(currentNode.x, currentNode.y - 1)) {

                                validPath = true;
                            } else {
                                validPath = false;
                            }
                        } else if (ny == currentNode.y + 1) {
                            if (this.isWalkable(currentNode.x + 1, currentNode.y)
                                && this.isWalkable(currentNode.x, currentNode.y + 1)) {

                                validPath = true;
                            } else {
                                validPath = false;
                            }
                        }
                    }

                    if (!validPath) {
                        continue;
                    }

                    // A new cell joins the open set with the current node as parent. An open one
                    // is only reparented if its G cost through the current node, computed on a
                    // temporary node, is lower; its H cost is kept.
                    if (this.findOpenNode(openSet, neighbor.index) == null) {
                        openSet.addElement(neighbor);
                        neighbor.parent = currentNode;
                        neighbor.computeGCost();
                        neighbor.computeHCost(goalX, goalY);
                        neighbor.computeFCost();
                    } else {
                        neighbor = this.findOpenNode(openSet, neighbor.index);
                        PathNode existing = new PathNode(nx, ny);
                        existing.parent = currentNode;
                        existing.computeGCost();
                        if (existing.gCost < neighbor.gCost) {
                            neighbor.parent = currentNode;
                            neighbor.computeGCost();
                            neighbor.computeFCost();
                        }
                    }
                }
            }

            // The search ends as soon as the goal enters the open set, before it is expanded; an
            // emptied open set leaves foundPath false and the result empty.
            goalNode = this.findOpenNode(openSet, goalIdx);

            if (goalNode != null) {
                foundPath = true;

                break;
            }
        }

        if (foundPath) {
            // Following parents from the goal gives the route reversed: goal first, start last.
            for (PathNode reversePath = goalNode; reversePath != null; reversePath = reversePath.parent) {
                pathNodes.addElement(reversePath);
            }
        }

        return pathNodes;
    }

    /**
     * Linear scan by index, returning null when no node matches.
     */
    private PathNode findOpenNode(final Vector openSet,
                                  final int targetIndex) {

        PathNode foundNode = null;
        int openSetSize = openSet.size();

        for (int i = 0; i < openSetSize; ++i) {
            PathNode candidateNode = (PathNode)openSet.elementAt(i);
            if (candidateNode.index == targetIndex) {
                return candidateNode;
            }
        }

        return null;
    }

    private PathNode findClosedNode(final Vector closedSet,
                                    final int targetIndex) {

        PathNode foundNode = null;
        int closedSetSize = closedSet.size();

        for (int i = 0; i < closedSetSize; ++i) {
            PathNode candidateNode = (PathNode)closedSet.elementAt(i);
            if (candidateNode.index == targetIndex) {
                return candidateNode;
            }
        }

        return null;
    }

    private PathNode findLowestCost(final Vector openSet) {
        // Ties keep the earliest node because only a strictly lower fCost replaces it; it is only
        // called while the open set is non-empty.
        PathNode bestNode = (PathNode)openSet.elementAt(0);
        int openSetSize = openSet.size();

        for (int i = 1; i < openSetSize; ++i) {
            PathNode candidateNode = (PathNode)openSet.elementAt(i);
            if (candidateNode.fCost < bestNode.fCost) {
                bestNode = candidateNode;
            }
        }

        return bestNode;
    }
}
