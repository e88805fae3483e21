/*
 * Plain record of an index, kind, layer and visibility flag.
 */
package game;

class RenderEntry {
    int index;
    byte kind;
    byte layer;
    boolean visible;
}
