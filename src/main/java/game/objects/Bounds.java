/*
 * Holds a rectangle and a flag byte, filled by readBounds from a stream as four shorts and then
 * one byte, in that order.
 */
package game.objects;

import java.io.DataInputStream;

// Rectangle with flags read from map data.
public class Bounds
{
    public short x;
    public short y;
    public short width;
    public short height;
    public byte flags;	
    
    public void readBounds(DataInputStream p) throws Exception
    {
        x = p.readShort();
        y = p.readShort();
        width = p.readShort();
        height = p.readShort();
        flags = p.readByte();
    }
}
