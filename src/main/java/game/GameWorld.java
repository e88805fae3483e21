/*
 * Holds the single world object that runs a stage. It reads a map file from the /r5 archive and
 * builds tiles, sprite layers, a text box and a menu bar from it, then updates and draws them
 * every frame. update and render switch on a byte state: 2 runs the world and 35 hands the frame
 * to the Sequencer. An optional currentState screen sits on top and can hold the world back. Calls
 * must come in order: enterStage resets everything and opens the intro screen, loadMap reads the
 * header fields that loadTiles and initTextBox use, and startNewGame switches to state 2 and
 * builds the ObjectManager.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import core.BattleSession;
import core.SoundBank;
import app.graphics.GameCanvasBase;
import app.graphics.GraphicsUtil;
import app.graphics.ScreenConfig;
import app.sprite.TileSet;
import app.util.ResourceLoader;
import app.util.XdfArchive;
import app.map.Animation;
import app.map.MapRenderer;
import app.map.TiledLayer;
import app.map.Viewport;
import game.battle.Actor;
import game.battle.BattleManager;
import game.battle.Overlay;
import game.data.GameData;
import game.data.WaveData;
import game.stage.EffectManager;
import game.stage.MessageBox;
import game.stage.MessageBubble;
import game.stage.NotificationStack;
import game.stage.SpriteList;
import game.objects.Pickup;
import game.board.StageHelper;
import game.widget.AnimatedButton;
import game.widget.ButtonRegistry;
import game.widget.UiRenderer;
import itembar.ItemBarHolder;
import app.screen.ItemBarScreen;
import app.screen.PartnerScreen;
import app.screen.ScreenManager;
import sequence.Sequencer;
import app.quest.TaskManager;
import ui.Screen;
import app.menu.PaymentScene;
import ui.scene.ActionScreen;
import ui.scene.ContinueScreen;
import ui.scene.IntroScreen;
import ui.scene.MainMenuScreen;
import ui.scene.MapScreen;
import ui.scene.SaveConfirmScreen;
import ui.scene.StageScreen;

public class GameWorld {

    private static GameWorld instance;

    /**
     * World mode read by update and render: 2 runs and draws the world, 35 passes the frame to the
     * Sequencer, and any other value only advances the animation sets. resetGame sets it to 0;
     * startNewGame and returnToGame set it to 2.
     */
    private byte state;

    /**
     * When set, renderWorld clears the screen again after the tile map is painted, so only sprites
     * and the later layers show.
     */
    private boolean paused = false;

    public byte maxMonsterLevel;

    public byte minMonsterLevel;

    /**
     * Built anew for each map file; startNewGame calls trigger() and playStartup calls activate()
     * on it, so both need a map to have been read.
     */
    private MapTrigger mapTrigger;

    /**
     * Text resource name from the map file; initTextBox loads it from /r13 unless it ends with
     * "null", and releaseMapData clears it.
     */
    private String textName;

    /**
     * Second data name from the map file, loaded by loadMap after the main file; releaseMapData
     * does not clear it, so it keeps its previous value when a file gives no names.
     */
    private String extraMapName;

    public TextBox textBox;

    /**
     * Archive entry names for the tile images and tile data, written by readMapHeader and read by
     * loadTiles.
     */
    public String tileImageName;

    public String tileDataName;

    /**
     * Row range for the MapRenderer, from the map header: both negative means no renderer, both
     * zero means every row (see loadTiles).
     */
    private short firstRow;

    private short lastRow;

    public TileMap tileMap;

    /**
     * Created by loadTiles with a size that fits the row range, and dropped by clearTiles.
     */
    private MapRenderer mapRenderer;

    public Viewport viewport;

    /**
     * Each set holds eight pairs handed to an Animation in initAnimSets; setAnimPhase plays all
     * three together, and set A's frame count fixes the vibration length.
     */
    public static final byte[][] offsetsA = {
            {  0, -2 }, {  0,  2 }, {  0, -2 }, {  0,  2 },
            {  0, -2 }, {  0,  2 }, {  0, -2 }, {  0,  2 }, };

    public static final byte[][] offsetsB = {
            { -4,  0 }, {  0,  4 }, {  4,  0 }, { -4, -4 },
            { -4,  0 }, {  0,  4 }, {  4,  0 }, { -4, -4 }, };

    public static final byte[][] offsetsC = {
            { -2, -2 }, {  2,  2 }, {  0,  2 }, {  0, -2 },
            {  0,  2 }, {  0, -2 }, {  0,  2 }, {  0, -2 }, };

    /**
     * Static so other classes can reach them; the constructor builds them once, update advances
     * them, and startNewGame stops them.
     */
    public static Animation animSetA;

    public static Animation animSetB;

    public static Animation animSetC;

    /**
     * Created by startNewGame around the viewport and tile map and set to null by resetGame;
     * updateSystems calls it, so state 2 must not run between a reset and the next startNewGame.
     */
    public ObjectManager objectManager;

    public byte stageX;

    public byte stageY;

    /**
     * Key for the kind-14 pickup in spriteLayers; set by enterStageById and reset to 0 when the
     * pickup's stage is already current or a new game starts.
     */
    private int stageId;

    /**
     * Entry index taken from a pickup; used at once when its stage is already loaded, otherwise
     * kept for the stage about to be entered. startNewGame zeroes it.
     */
    public static int pendingIndex;

    /**
     * Replaced with a fresh SceneData by every resetGame, so a reference kept across stages points
     * at the old layers.
     */
    public static SceneData spriteLayers;

    /**
     * One reusable screen; openLootScreen reloads its pack on each call.
     */
    private StageScreen lootScreen = new StageScreen((byte) 2);

    public ItemBarScreen menuState;

    public Screen walkState;

    /**
     * Overlay screen or null. update drops it once it reports finished; setGameState and the open
     * methods replace it directly.
     */
    public Screen currentState;

    public MessageBubble statusBar;

    public MessageBox hudOverlay;

    public SoundBank textCommands;

    public NotificationStack dialogBox = new NotificationStack();

    public SpriteList menuBar;

    public static AnimatedButton detailButton;

    /**
     * Set to null by resetGame; updateInterface and renderHud call it, so it must be set again
     * before the world runs.
     */
    public PlayScene actionMenu;

    public static GameWorld getInstance()  {
        if ( instance == null ) {
            instance = new GameWorld();
        }
        return instance;
    }

    /**
     * The animation sets are built before initMapView because the tile map takes animSetA as its
     * scroller.
     */
    private GameWorld()  {
        initAnimSets();
        initMapView();
        spriteLayers = new SceneData();
        this.hudOverlay = new MessageBox();
        this.textCommands = new SoundBank();
    }

    private byte getState()  {
        return this.state;
    }

    public void setState( byte state )  {
        switch ( state ) {
            default:
                this.state = state;
                return;
        }
    }

    /**
     * An open overlay screen is updated first. Once it reports finished it is dropped in the same
     * frame, and the world runs from the next frame, so the key that closed the screen (a soft
     * key that also opens a menu) does not act on the world.
     */
    public void update()  {
        if ( this.currentState != null ) {
            this.currentState.update();
            if ( this.currentState.isFinished() ) {
                this.currentState = null;
            }
            // the world only keeps running under a screen that is still open and not modal
            if ( this.currentState == null || this.currentState.isTransparent() ) {
                return;
            }
        }
        // State 2 steps the battle session, item bar and world systems, and reads the soft-key
        // buttons only while isPlaying; state 35 steps only the Sequencer.
        switch ( this.state ) {
            case 2:
                updateFrame();
                if ( isPlaying() ) {
                    advanceMenus();
                }
                break;
            case 35:
                Sequencer.getInstance().update();
                break;
            default:
                break;
        }
        // The shared animations advance in every state, whenever no open screen holds the world
        // back.
        advanceAnimSets();
    }

    /**
     * The overlay screen draws last, so it covers the world; a screen that is finished but not yet
     * dropped by update is skipped.
     */
    public void render( Graphics graphics )  {
        switch ( this.state ) {
            case 2:
                renderWorld( graphics );
                if ( isPlaying() ) {
                    renderPanels( graphics );
                }
                break;
            case 35:
                Sequencer.getInstance().render( graphics );
                break;
            default:
                break;
        }
        // Draw current screen overlay if active
        if ( this.currentState != null && ! this.currentState.isFinished() ) {
            this.currentState.render( graphics );
        }
    }

    public void setPaused( boolean paused )  {
        this.paused = paused;
    }

    /**
     * No map is read here; the stored stageX and stageY are what loadMap later uses to name the
     * file. Game state 6 opens the intro screen.
     */
    private void enterStage( int mapType, int stage )  {
        resetGame();
        this.stageX = ( byte ) mapType;
        this.stageY = ( byte ) stage;
        setGameState((byte) 6);
    }

    /**
     * Saved player data is loaded first, so handleAction receives the saved stage pair.
     */
    public void startStage()  {
        SaveManager.loadPlayerData();
        getInstance().handleAction(SaveManager.progress.stageX, SaveManager.progress.stageY);
    }

    private void updateFrame()  {
        BattleSession.getSession().update();
        ItemBarHolder.getInstance().update();
        updateSystems();
    }

    /**
     * Waits until the main object is ready. Left opens game state 1 (walkState) and right opens
     * state 7 (ScreenManager); if both finish in one frame, right wins because it is set last.
     */
    private void advanceMenus()  {
        if ( ! spriteLayers.mainObject.isReady() ) return;
        if ( ButtonRegistry.dpadLeft.isFinished2() ) {
            setGameState((byte) 1);
        }
        if ( ButtonRegistry.dpadRight.isFinished2() ) {
            setGameState((byte) 7);
        }
    }

    private void renderPanels( Graphics graphics )  {
        ButtonRegistry.dpadRight.render( graphics );
        ButtonRegistry.dpadLeft.render( graphics );
    }

    /**
     * Finished sprites are removed before effects tick and the text box updates, and releaseAll
     * runs before the HUD and object manager update. The scratch rectangle is fitted last, so it
     * uses the viewport bounds as they stand after the object update.
     */
    private void updateSystems()  {
        TaskManager.getInstance().update();
        this.menuBar.tickAll();
        MessageSystem.getInstance().update();
        updateInterface();
        spriteLayers.removeFinished();
        EffectManager.getInstance().tick();
        this.textBox.update();
        spriteLayers.releaseAll();
        updateHud();
        this.objectManager.update();
        Actor.adjustScratchRect( this.viewport.getBounds() );
    }

    /**
     * The clip is pushed only around the map layers, so the Hud, messages and renderHud draw
     * outside it. The Hud draws here only while no battle is active.
     */
    public void renderWorld( Graphics graphics )  {
        GraphicsUtil.pushClip(graphics);
        // Map type 10 fills the screen with a fixed value instead of clearing it.
        if ( this.stageX == 10 ) {
            GraphicsUtil.fillScreen(graphics, 11258594);
        } else {
            GraphicsUtil.clearScreen(graphics);
        }
        this.tileMap.paint(graphics);
        // Paused hides the tile map by clearing over it; sprites, the menu bar and effects still
        // draw.
        if ( this.paused ) {
            GraphicsUtil.clearScreen(graphics);
        }
        spriteLayers.render(graphics);
        this.menuBar.drawAll( graphics );
        EffectManager.getInstance().draw( graphics );
        GraphicsUtil.popClip( graphics );
        if ( ! BattleSession.getSession().isActive() ) {
            Hud.render(graphics);
        }
        MessageSystem.getInstance().render( graphics );
        renderHud( graphics );
    }

    /**
     * The action menu and the buttons and monsters update only while a battle is active.
     * Otherwise the Hud updates. The main object steps only while the text box shows no entry and
     * the layers are loaded.
     */
    private void updateInterface()  {
        if ( BattleSession.getSession().isActive() ) {
            this.actionMenu.update();
            Actor.updateAndRemove(spriteLayers.buttons);
            Actor.updateAndRemove(spriteLayers.monsters);
        } else {
            Hud.update();
        }
        if ( ! this.textBox.isIdle() ) {
            return;
        }
        if ( spriteLayers.isLoaded() ) {
            spriteLayers.mainObject.step();
        }
    }

    /**
     * True only in world state 2 with an active battle, and only while the text box shows no
     * entry.
     */
    public boolean isPlaying()  {
        if ( ! this.textBox.isIdle() ) {
            return false;
        }
        if ( this.state == 2 && BattleSession.getSession().isActive() ) {
            return true;
        }
        return false;
    }

    public void updateHud()  {
        this.dialogBox.update();
        this.statusBar.tick();
        this.hudOverlay.update();
    }

    /**
     * The order sets the stacking: item bar 25 above the screen height, action menu, text box,
     * status bar at half height, overlay, and the dialog box on top.
     */
    public void renderHud( Graphics graphics )  {
        ItemBarHolder.getInstance().render( graphics, ScreenConfig.screenHeight - 25 );
        this.actionMenu.render( graphics );
        this.textBox.render( graphics );
        this.statusBar.paint(graphics, ScreenConfig.halfHeight);
        this.hudOverlay.draw(graphics, 0);
        this.dialogBox.draw(graphics);
    }

    /**
     * The extra data file, if the map named one, is loaded after the main file into the same
     * SceneData.
     */
    public void loadMap()  {
        String fileName = buildMapFileName( this.stageX, this.stageY );
        readMapFile( spriteLayers, fileName );
        if ( this.extraMapName != null ) {
            spriteLayers.loadData( this.extraMapName );
        }
    }

    /**
     * The read order must match the .gdf layout exactly: header, names, level data, an optional
     * entry point, layer header, NPCs, monsters, then the menu bar list. Any failure is only
     * printed, so the fields read before it keep their new values and the rest keep the old ones.
     */
    private void readMapFile( SceneData layers, String fileName )  {
        try {
            // The same /r5 archive also holds the tile resources that loadTiles reads.
            ResourceLoader entry = new XdfArchive("/r5").getResource(fileName);
            DataInputStream stream = new DataInputStream(
                new ByteArrayInputStream(entry.getData()));
            readMapHeader(stream);
            readMapNames(stream);
            this.mapTrigger = new MapTrigger();
            this.mapTrigger.load(stream);
            // The monster level range is present only when a positive count precedes it. Otherwise
            // minMonsterLevel and maxMonsterLevel keep their previous values.
            if (stream.readShort() > 0) {
                this.minMonsterLevel = stream.readByte();
                this.maxMonsterLevel = stream.readByte();
            }
            layers.loadHeader(stream);
            layers.loadNpcs(stream);
            layers.loadMonsters(stream);
            this.menuBar = new SpriteList();
            this.menuBar.load(stream);
            stream.close();
            stream = null;
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * The two names are read only when a positive count comes first; otherwise neither field is
     * written.
     */
    private void readMapNames( DataInputStream stream ) throws Exception  {
        if ( stream.readShort() > 0 ) {
            this.textName = stream.readUTF();
            this.extraMapName = stream.readUTF();
        }
    }

    /**
     * Needs textName from a loaded map. A name ending in "null" leaves a new box that is not
     * loaded, opened, or given a font or panel.
     */
    public void initTextBox()  {
        this.textBox = new TextBox();
        if ( this.textName.endsWith( "null" ) ) return;
        this.textBox.load("/r13", this.textName);
        this.textBox.open();
        this.textBox.setFont(UiRenderer.font);
        this.textBox.setPanel(UiRenderer.getInstance().renderer);
    }

    /**
     * The box is closed only when asked and when one exists, but the box and text name are always
     * dropped.
     */
    private void releaseMapData( boolean releasePanel )  {
        if ( releasePanel && this.textBox != null ) {
            this.textBox.close();
        }
        this.textBox  = null;
        this.textName = null;
    }

    /**
     * Sets the font again before each entry; returns whatever showEntry reports.
     */
    public boolean showTextEntry( int entryId )  {
        this.textBox.setFont(UiRenderer.font);
        return this.textBox.showEntry( entryId );
    }

    /**
     * Drops the per-stage objects (tiles, sprite layers, caches, text, sound, effects, object
     * manager), zeroes stageX and stageY, and sets state 0. System.gc is requested after the
     * references are gone, so the freed data can be collected before the next load.
     */
    private void resetGame()  {
        this.dialogBox   = new NotificationStack();
        this.paused      = false;
        this.actionMenu  = null;
        clearTiles( true );
        spriteLayers = new SceneData();
        BattleManager.getInstance().detachAnimation();
        ImageCache.clearCaches();
        releaseMapData( true );
        SoundManager.getInstance().stopChannels();
        EffectManager.getInstance().clear();
        this.objectManager = null;
        this.stageX        = ( byte ) 0;
        this.stageY        = ( byte ) 0;
        Sequencer.getInstance().reset();
        System.gc();
        setState((byte) 0);
    }

    /**
     * Example: mapType 3 and stage 2 give "m3_2.gdf"; mapType 10 and stage 1 give "m10_1.gdf".
     */
    private static String buildMapFileName( int mapType, int stage )  {
        StringBuffer buffer = new StringBuffer();
        buffer.append( "m" );
        buffer.append( mapType );
        buffer.append( '_' );
        buffer.append( stage );
        buffer.append( ".gdf" );
        return buffer.toString();
    }

    /**
     * The viewport covers the whole screen and tiles are 16 by 16. Actor.map is static, so actors
     * share this tile map.
     */
    private void initMapView()  {
        this.viewport = new Viewport(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        this.tileMap  = new TileMap( 16, 16 );
        this.tileMap.setView( this.viewport );
        this.tileMap.setScroller( animSetA );
        Actor.map = this.tileMap;
    }

    /**
     * The leading short is read and thrown away; then come the two UTF names and the two row
     * shorts, in that order.
     */
    private void readMapHeader( DataInputStream stream ) throws Exception  {
        stream.readShort();
        this.tileImageName = stream.readUTF();
        this.tileDataName  = stream.readUTF();
        this.firstRow      = stream.readShort();
        this.lastRow       = stream.readShort();
    }

    /**
     * Needs readMapHeader to have run. Entry 0 is used as images and entry 1 as tile data,
     * matching the order of the names passed in.
     */
    public void loadTiles()  {
        XdfArchive xdfArchive = new XdfArchive ("/r5");
        ResourceLoader[] entries = xdfArchive.getResources( new String[] {
                this.tileImageName, this.tileDataName } );
        TileSet tileSet = TileSet.create
            ( entries[ 0 ].loadImages(), 16, 16);
        short[][][] tiles = TiledLayer.
            loadTiles ( entries[ 1 ] );
        this.tileMap.setTiles( tileSet, tiles );
        // When both rows are negative, or the layout index is 18, the map is painted without a
        // MapRenderer.
        if ( ( this.firstRow < 0 && this.lastRow < 0 ) ||
             ScreenConfig.layoutIndex == 18 ) {
            this.tileMap.setRenderer((MapRenderer) null);
        } else {
            int screenWidth = ScreenConfig.screenWidth;
            // no row range given: use all rows of the map
            if ( this.firstRow == 0 && this.lastRow == 0 ) {
                this.firstRow = 0;
                this.lastRow = ( short ) ( this.tileMap.getRows() - 1 );
            }
            // Pixel height of the row range, capped at the screen: rows 2 to 11 with a 16-pixel
            // cell height give 10 × 16 = 160, cut to screenHeight if the screen is shorter.
            int height = ( this.lastRow - this.firstRow + 1 ) *
                this.tileMap.getCellHeight();
            if ( height > ScreenConfig.screenHeight ) {
                height = ScreenConfig.screenHeight;
            }
            this.mapRenderer = new MapRenderer(screenWidth, height);
            this.tileMap.setRenderer(this.mapRenderer);
            this.tileMap.setRange( this.firstRow, this.lastRow );
        }
    }

    /**
     * Does nothing when reset is false; resetGame passes true.
     */
    private void clearTiles( boolean reset )  {
        if ( reset ) {
            this.tileMap.clearTiles();
            this.mapRenderer = null;
        }
    }

    public void refreshMenu()  {
        this.menuBar.initAll();
    }

    private void initAnimSets()  {
        animSetA = new Animation( offsetsA );
        animSetB = new Animation( offsetsB );
        animSetC = new Animation( offsetsC );
    }

    private void advanceAnimSets()  {
        animSetA.advance();
        animSetB.advance();
        animSetC.advance();
    }

    /**
     * Needs the map, tiles and text box loaded, since mapTrigger, mainObject, menuBar and textBox
     * are used here. The main object is updated and attached to a new ObjectManager, and one full
     * frame runs before the action screen opens, so the stage is settled when it first shows.
     */
    public void startNewGame()  {
        setState((byte) 2);
        GameCanvasBase.keyState.reset();
        MessageSystem.getInstance().reset();
        resetAnimSets();
        this.stageId = 0;
        this.objectManager = new ObjectManager(this.viewport, this.tileMap);
        spriteLayers.mainObject.update();
        BattleManager.getInstance().refreshPages();
        this.objectManager.attach(spriteLayers.mainObject, true);
        this.objectManager.update();
        this.mapTrigger.trigger();
        Actor.adjustScratchRect( this.viewport.getBounds() );
        updateFrame();
        this.tileMap.fireCallback();
        // Only the first name, the stage music, is played here; "die.mid" is not.
        String[] trackNames = SoundManager.getInstance().selectTracks(this.stageX, this.stageY);
        SoundManager.getInstance().playMusic(trackNames[0], -1);
        TaskManager.getInstance().refresh();
        currentState = new ActionScreen((byte) 2);
        currentState.enter();
        pendingIndex = 0;
        StageHelper.showMoveHint();
        // A new game with no save record writes one at once.
        if ( ! SaveManager.getHasRecord() ) {
            saveProgress();
        }
    }

    public void playStartup()  {
        this.mapTrigger.activate();
        ImageCache.loadFrame( "/r6", 600001, null, false );
        BattleManager.getInstance().loadBattleSprite();
        spriteLayers.mainObject.stopCountdown();
    }

    public boolean isAtStage( int stageX, int stageY )  {
        return this.stageX == stageX && this.stageY == stageY;
    }

    /**
     * Control also needs no overlay screen; the state test repeats the one in isPlaying.
     */
    public boolean isControllable()  {
        if ( ! isPlaying() ) {
            return false;
        }
        if ( getState() != 2 ) {
            return false;
        }
        if ( this.currentState != null ) {
            return false;
        }
        return true;
    }

    /**
     * All three sets share one phase. When report is set, the device also vibrates for as long as
     * the shake lasts (the frames of set A times the frame time), only if vibration is on.
     */
    public void setAnimPhase( int phase, boolean report )  {
        applyAnimPhase( animSetA, phase );
        applyAnimPhase( animSetB, phase );
        applyAnimPhase( animSetC, phase );
        if ( report ) {
            vibrate( animSetA.getFrameCount() * GameCanvasBase.frameDelayMs );
        }
    }

    /**
     * The phase becomes the animation's speed before it is played.
     */
    public static void applyAnimPhase( Animation animation, int phase )  {
        animation.setSpeed( phase );
        animation.play();
    }

    private void resetAnimSets()  {
        animSetA.stop();
        animSetB.stop();
        animSetC.stop();
    }

    /**
     * Skipped unless SaveManager.optionEnabled is set; the duration is in milliseconds.
     */
    public static void vibrate( int durationMs )  {
        if ( SaveManager.optionEnabled ) {
            GameMidlet.getInstance().vibrate(durationMs);
        }
    }

    /**
     * Finds the kind-14 sprite keyed by stageId and casts it to Pickup.
     */
    private Pickup getPickup()  {
        return (Pickup) spriteLayers.findInKind(14, this.stageId);
    }

    /**
     * Battle state is saved and progress reset first. The pickup supplies a map type, a stage and
     * an entry index. If that stage is current, the main object loads the entry and both indexes
     * clear; in state 35 the stage is entered at once; otherwise an action screen (mode 3) opens
     * and stageId and pendingIndex stay set.
     */
    public void enterStageById( int id )  {
        BattleManager.getInstance().saveState();
        SaveManager.progress.reset();
        this.stageId = id;
        Pickup pickup = getPickup();
        int kind  = pickup.getKind();
        int level = pickup.getLevel();
        pendingIndex = pickup.getValue();
        SceneData layers = spriteLayers;
        if ( isAtStage( kind, level ) ) {
            layers.mainObject.loadEntry(pendingIndex);
            pendingIndex = 0;
            this.stageId = 0;
        } else if ( this.state == 35 ) {
            enterPickupStage();
        } else {
            currentState = new ActionScreen((byte) 3);
            currentState.enter();
        }
    }

    public void returnToGame()  {
        Hud.getInstance().setMode(( byte ) 8);
        setState((byte) 2);
    }

    /**
     * Resets the world to state 0, then hands control to the item bar.
     */
    public void restartGame()  {
        resetGame();
        Hud.getInstance().setLayer(( byte ) 8);
        StageHelper.reset();
        ItemBarHolder.getInstance().enter();
    }

    /**
     * Action 4 with param 1 only switches the Hud layer to 5 while GameText.state is 5. Every
     * other case clears the Hud, ends the battle session and enters the stage named by the two
     * values, so handleAction(3, 2) later loads m3_2.gdf.
     */
    public void handleAction( int actionType, int param )  {
        if ( actionType == 4 && param == 1 ) {
            switch ( GameText.state ) {
                case 5:
                    Hud.getInstance().setLayer(( byte ) 5);
                    return;
                default:
                    break;
            }
        }
        Hud.getInstance().clear();
        BattleSession.getSession().end();
        enterStage( actionType, param );
    }

    /**
     * Relies on stageId set by an earlier enterStageById.
     */
    public void enterPickupStage()  {
        Pickup pickup = getPickup();
        enterStage( pickup.getKind(), pickup.getLevel() );
    }

    /**
     * The has-record flag is set and written before the bag and player data.
     */
    public void saveProgress()  {
        BattleManager.getInstance().saveState();
        SaveManager.setHasRecord(true);
        SaveManager.saveHasRecord();
        SaveManager.saveBag();
        SaveManager.savePlayerData();
        ItemBarHolder.getInstance().enter();
    }

    /**
     * getInstance() returns this same object, so the screen just loaded becomes the overlay.
     */
    public void openLootScreen( int packId )  {
        this.lootScreen.loadPack( packId );
        this.lootScreen.enter();
        this.currentState = getInstance().lootScreen;
    }

    /**
     * Sets a cached animation, at frame param, as the top layer of the matching actor's overlay;
     * nothing happens when no actor matches. clearEntity removes it again.
     */
    public void applyIntEvent( int keyType, int targetX, int targetY, int param )  {
        Overlay entity = findEntity( keyType, targetX, targetY );
        if ( entity != null ) {
            app.sprite.Animation anim = ImageCache.getPair( 5010002 );
            anim.setFrame(param);
            entity.setTopAnimation(anim);
        }
    }

    public void clearEntity( int keyType, int targetX, int targetY )  {
        Overlay entity = findEntity( keyType, targetX, targetY );
        if ( entity != null ) {
            entity.setTopAnimation(null);
        }
    }

    /**
     * Works like applyIntEvent, but sets the bottom layer from a different cached animation;
     * clearEntityState removes it.
     */
    public void applyByteEvent( int keyType, int targetX, int targetY, byte value )  {
        Overlay entity = findEntity( keyType, targetX, targetY );
        if ( entity != null ) {
            app.sprite.Animation animation = ImageCache.getPair(5010001);
            animation.setFrame( value );
            entity.setBottomAnimation( animation );
        }
    }

    public void clearEntityState( int keyType, int targetX, int targetY )  {
        Overlay entity = findEntity( keyType, targetX, targetY );
        if ( entity != null ) {
            entity.setBottomAnimation((app.sprite.Animation) null);
        }
    }

    /**
     * Null when no actor matches the key and position.
     */
    private Overlay findEntity( int keyType, int targetX, int targetY )  {
        Overlay entity = null;
        Actor actor = spriteLayers
            .findObject( keyType, targetX, targetY );
        if ( actor != null ) {
            entity = actor.getOverlay();
        }
        return entity;
    }

    public boolean isBusy()  {
        return false;
    }

    /**
     * The shop's item ids go to the shared PartnerScreen, which becomes the overlay.
     */
    public void showShop( int shopId )  {
        WaveData shopData = GameData.getShop(shopId);
        PartnerScreen.getInstance().setGoods(shopData.itemIds);
        this.currentState = PartnerScreen.getInstance();
        this.currentState.enter();
    }

    public void openOptions()  {
        currentState = new ActionScreen((byte) 4);
        currentState.enter();
    }

    /**
     * Must run before setGameState(1) or setGameState(3), which reuse these two screens.
     */
    public void initStates()  {
        menuState = new ItemBarScreen();
        walkState = new MainMenuScreen();
    }

    /**
     * States 1, 3 and 7 reuse shared screens and the others build new ones; an unlisted code
     * enters the current screen again.
     */
    public void setGameState( byte state )  {
        switch ( state ) {
            case 1:
                currentState = walkState;
                break;
            case 2:
                currentState = new MapScreen();
                break;
            case 3:
                currentState = menuState;
                break;
            case 4:
                currentState = new ContinueScreen();
                break;
            case 6:
                currentState = new IntroScreen();
                break;
            case 7:
                currentState = ScreenManager.getInstance();
                break;
            case 8:
                currentState = new SaveConfirmScreen();
                break;
            case 10:
                currentState = new ActionScreen((byte) 7);
                break;
            case 11:
                currentState = new PaymentScene();
                break;
            default:
                break;
        }
        currentState.enter();
    }

    public void openSaveMenu()  {
        this.currentState = new ActionScreen((byte) 3);
        this.currentState.enter();
    }

    public boolean isInWorld()  {
        return this.state == 2;
    }
}
