package game;

import app.geometry.Rect;
import app.graphics.GameCanvasBase;
import app.graphics.GraphicsUtil;
import app.input.KeyBitRegistry;
import app.text.StringTable;
import app.text.TextBlock;
import app.text.TextFormatter;
import app.text.TextRenderer;
import app.util.ResourceLoader;
import app.util.XdfArchive;
import game.board.Cell;
import game.board.CellGrid;
import game.widget.UiRenderer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * The dialogue box of one map and the strings of its text file (/r13, named by the map).
 *
 * File layout, all big-endian as DataInputStream reads it:
 * <pre>
 * short entryCount
 * entryCount times:
 *     short id          entry id
 *     short lineCount
 *     lineCount times:
 *         UTF line      DataOutputStream.writeUTF; may hold colour escapes such as "\y1"
 * </pre>
 * short sceneCount
 * sceneCount times:
 *     short id          scene id (game.Rewards)
 *     short cellCount
 *     cellCount times:  a scene command (game.board.Cell, run by sequence.Sequencer)
 *         short typeCode, int value, int score, int timer, short tagCount, tagCount ints
 * </pre>
 * The lines of an entry are kept in the string table under its id and shown joined with "\n".
 */
public class TextBox {
    private StringTable table = new StringTable();
    // scene id -> its commands (CellGrid; Sequencer.start rewinds it for each run)
    private Hashtable scenes = new Hashtable();
    private TextFormatter font;
    private TextRenderer panel;
    private boolean closed;
    // the entry showing, null when none
    private TextBlock page;
    private int firstLine;

    public TextBox() {
    }

    public void load(String archive, String name) {
        try {
            // The whole file is read into memory before parsing. Any error is printed, and
            // whatever was read before it stays loaded.
            ResourceLoader entry = new XdfArchive(archive).getResource(name);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(entry.getData()));
            int entries = in.readShort();
            for (int i = 0; i < entries; i++) {
                int id = in.readShort();
                int lines = in.readShort();
                for (int j = 0; j < lines; j++) {
                    // Every line goes under the entry's id; together they make up that entry.
                    table.put(in.readUTF(), id);
                }
            }
            int count = in.readShort();
            for (int i = 0; i < count; i++) {
                int id = in.readShort();
                // The cell count read here sizes the grid, so the inner loop reads exactly that
                // many commands.
                CellGrid scene = new CellGrid(in.readShort());
                for (int j = 0; j < scene.getCellCount(); j++) {
                    Cell cell = new Cell(in.readShort());
                    cell.value = in.readInt();
                    cell.score = in.readInt();
                    cell.timer = in.readInt();
                    cell.tags = new int[in.readShort()];
                    for (int k = 0; k < cell.tags.length; k++) {
                        cell.tags[k] = in.readInt();
                    }
                    scene.setCell(j, cell);
                }
                // A repeated scene id replaces the earlier scene.
                scenes.put(new Integer(id), scene);
            }
            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void open() {
        // Only clears the flag. An entry dropped by close() does not come back.
        closed = false;
    }

    public void close() {
        // Dropping the page makes isIdle() true, so a scene waiting on a text entry moves on.
        closed = true;
        page = null;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * True while no entry is showing.
     */
    public boolean isIdle() {
        return page == null;
    }

    public void setFont(TextFormatter font) {
        this.font = font;
    }

    public void setPanel(TextRenderer panel) {
        this.panel = panel;
    }

    public StringTable getStringTable() {
        return table;
    }

    /**
     * Scene id of this map as a command list, or null when the map has none.
     */
    public CellGrid getScene(int id) {
        return (CellGrid) scenes.get(new Integer(id));
    }

    /**
     * Shows entry id from its first line, when the file has it. The fire press that asked for it
     * is used up, so it does not also turn the page.
     */
    public boolean showEntry(int id) {
        String[] lines = table.getStrings(id);
        if (lines == null) {
            return false;
        }
        GameCanvasBase.keyState.clearBits(KeyBitRegistry.fireMask);
        // Wrapped to the text area's width, which is the band width less 16. A change to the band
        // changes the line breaks.
        page = font.layout(UiRenderer.joinLines(lines), textArea().width);
        // Each new entry starts from its top line.
        firstLine = 0;
        UiRenderer.setDefaultTextColor(panel);
        panel.setBlock(page);
        return true;
    }

    /**
     * Fire turns to the next page; after the last page the entry is gone.
     */
    public void update() {
        if (page == null) {
            return;
        }
        if (GameCanvasBase.keyState.isPressed(KeyBitRegistry.fireMask)) {
            firstLine += linesPerPage();
            if (firstLine >= page.getLineCount()) {
                page = null;
            }
        }
    }

    public void render(Graphics g) {
        if (page == null) {
            return;
        }
        Rect band = UiRenderer.getInstance().getBounds();
        UiRenderer.drawFrame(g, band.x, band.y, band.width, band.height);
        Rect area = textArea();
        // Every line is taken as tall as the first. The block is drawn shifted up by the lines
        // already paged past.
        int step = page.getLineHeight(0) + font.getLineGap();
        // The clip is pushed and popped around the draw. Lines outside the page are cut off and
        // the caller's clip comes back afterwards.
        GraphicsUtil.pushClip(g);
        GraphicsUtil.setClipRect(g, area);
        panel.draw(g, area.x, area.y - firstLine * step, Graphics.TOP | Graphics.LEFT, area);
        GraphicsUtil.popClip(g);
    }

    private int linesPerPage() {
        int step = page.getLineHeight(0) + font.getLineGap();
        int n = (textArea().height + font.getLineGap()) / step;
        // At least one line per page, so fire always advances, even when the area is shorter than
        // a line.
        return n < 1 ? 1 : n;
    }

    /**
     * The dialog band of UiRenderer less 8 pixels at the sides and 4 at top and bottom.
     */
    private Rect textArea() {
        Rect band = UiRenderer.getInstance().getBounds();
        return new Rect(band.x + 8, band.y + 4, band.width - 16, band.height - 8);
    }
}
