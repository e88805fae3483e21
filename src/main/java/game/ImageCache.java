/*
 * Loads PNG image sets and sprites from XdfArchive resources named "<id>.png" and "<id>.sprite",
 * and keeps them in IntKeyMaps split into two tiers. Loads write to tier B when battleMode is true
 * and to tier A otherwise, while lookups read A first and then B. The remove and clear methods
 * touch only tier A. For recoloured frames, the loader first gathers the distinct nonzero palette
 * ids, reads "<id>.plte" from the archive named by resourcePrefix, and then loads one image per
 * palette. The getPair methods join a cached image and a cached sprite into an Animation, while
 * loadPair and loadImage(s) read the archive directly and skip the cache.
 */
package game;

import java.util.Vector;

import app.sprite.Animation;
import app.image.ImageSet;
import app.image.Sprite;
import app.util.IntKeyMap;
import app.util.ResourceLoader;
import app.util.Utils;
import app.util.XdfArchive;

/**
 * Two-tier cache for images and sprites loaded from resource archives.
 */
public final class ImageCache
{
    // Set B is filled when battleMode is set and is never cleared; set A is cleared by clearCaches
    private static IntKeyMap pngCacheB = new IntKeyMap();
    private static IntKeyMap spriteCacheB = new IntKeyMap();
    private static IntKeyMap pngCacheA = new IntKeyMap();
    private static IntKeyMap spriteCacheA = new IntKeyMap();

    private static String resourcePrefix = "r0";

    /**
     * Routes an object to the tier that battleMode selects; any type other than 1 or 2 is dropped
     * without being stored.
     */
    private static void store(Object img, byte type, int id, boolean battleMode) {
        if (battleMode) {
            switch (type) {
                case 1: pngCacheB.put(id, img); break;
                case 2: spriteCacheB.put(id, img); break;
            }
        } else {
            switch (type) {
                case 1: pngCacheA.put(id, img); break;
                case 2: spriteCacheA.put(id, img); break;
            }
        }
    }

    /**
     * Retrieves cached image/sprite by type and ID.
     * Checks Set A first, then Set B as fallback.
     */
    private static Object lookup(byte type, int id) {
        Object result = null;
        // An unknown type falls through with null, the same result as a cache miss.
        switch (type) {
            case 1:  // PNG
                result = pngCacheA.get(id);
                if (result == null) result = pngCacheB.get(id);
                break;
            case 2:  // Sprite
                result = spriteCacheA.get(id);
                if (result == null) result = spriteCacheB.get(id);
                break;
        }
        return result;
    }

    // Combines an object id and a frame/palette id into one cache key
    private static int makeKey(int objId, int frame) {
        // Example: objId 12 with frame 3 gives 12003, and frame 0 gives 12000, the key used by
        // getFrame and by unpaletted loads. Keys stay distinct only while frame is within 0..999.
        return objId * 1000 + frame;
    }

    /**
     * Sprites are keyed by the object id unchanged.
     */
    private static int toSlot(int id) {
        return id;
    }

    /**
     * Removes only from tier A: the image under (objId, frame) and the object's sprite. Matching
     * tier B entries remain and are still returned by lookup afterwards.
     */
    public static void removeFrame(int objId, int frame) {
        int frameKey = makeKey(objId, frame);
        int slotKey = toSlot(objId);
        pngCacheA.remove(frameKey);
        spriteCacheA.remove(slotKey);
    }

    /**
     * Targets the frame-0 image, which is the one stored when no palette list was given, together
     * with the sprite.
     */
    public static void removeImage(int objId) {
        removeFrame(objId, 0);
    }

    public static void removeImages(int[] objIds) {
        int i = 0;
        while (i < objIds.length) {
            removeImage(objIds[i]);
            i++;
        }
    }

    /**
     * Tier B is left intact, so anything loaded with battleMode set is still found afterwards.
     */
    public static void clearCaches() {
        pngCacheA.clear();
        spriteCacheA.clear();
    }

    /**
     * Returns null when neither tier holds the key; a paletted frame is fetched by passing its
     * palette id as subId.
     */
    public static ImageSet getFrameAt(int objId, int subId) {
        return (ImageSet) lookup((byte) 1, makeKey(objId, subId));
    }

    public static ImageSet getFrame(int objId) {
        return (ImageSet) lookup((byte) 1, makeKey(objId, 0));
    }

    public static Sprite getSprite(int objId) {
        return (Sprite) lookup((byte) 2, toSlot(objId));
    }

    /**
     * Both parts must be cached, the image under (objId, subId) and the sprite under objId. If
     * either is missing the result is null rather than a partial Animation, and each call builds a
     * new Animation.
     */
    public static Animation getPairAt(int objId, int subId) {
        ImageSet img = getFrameAt(objId, subId);
        Sprite spr = getSprite(objId);
        if (img == null || spr == null) {
            return null;
        }
        return new Animation(img, spr);
    }

    public static Animation getPair(int objId) {
        return getPairAt(objId, 0);
    }

    /**
     * Runs the image pass first and then the sprite pass, and each pass opens the archive
     * separately.
     */
    public static void loadFrames(String resPath, int[] objIds, int[][] frameSets, boolean battleMode) {
        loadFramesOfType(resPath, objIds, frameSets, (byte) 1, battleMode);
        loadFramesOfType(resPath, objIds, frameSets, (byte) 2, battleMode);
    }

    public static void loadFrame(String resPath, int objId, int[] subIds, boolean battleMode) {
        loadFrameOfType(resPath, objId, subIds, (byte) 1, battleMode);
        loadFrameOfType(resPath, objId, subIds, (byte) 2, battleMode);
    }

    /**
     * When frameSets is not null it is indexed in step with objIds, so it needs at least
     * objIds.length entries. An empty objIds returns before any archive is opened.
     */
    public static void loadFramesOfType(String resPath, int[] objIds, int[][] frameSets, byte type, boolean battleMode) {
        if (objIds.length <= 0) {
            return;
        }

        XdfArchive archive = new XdfArchive(resPath);
        ResourceLoader[] loaders = null;
        int i = 0;
        int count = objIds.length;

        String[] resourceNames = new String[count];
        String ext = (type == 2) ? ".sprite" : ".png";  // Type 2 = Sprite
        while (i < count) {
            resourceNames[i] = new StringBuffer()
                .append(objIds[i])
                .append(ext)
                .toString();
            i++;
        }

        // loaders[i] is matched to objIds[i] by position.
        loaders = archive.getResources(resourceNames);
        i = 0;

        IntKeyMap paletteMap = new IntKeyMap();
        // Palettes are needed only in the PNG pass; the sprite pass ignores frameSets.
        if (frameSets != null && type == 1) {
            loadPalettes(frameSets, paletteMap);  // Type 1 = PNG
        }

        ResourceLoader palette = null;
        while (true) {
            if (i >= count) {
                return;
            }

            switch (type) {
                case 1:  // PNG
                    // Without a palette list the plain image is stored once, under objId*1000.
                    if (frameSets == null || frameSets[i] == null) {
                        store(loaders[i].loadImages(), (byte) 1, makeKey(objIds[i], 0), battleMode);
                    } else {
                        // Stores one image per listed palette id. For example, objId 7 with {0, 4}
                        // stores key 7000 from the plain image and key 7004 recoloured with
                        // 4.plte.
                        int j = 0;
                        while (j < frameSets[i].length) {
                            int paletteId = frameSets[i][j];
                            int frameKey = makeKey(objIds[i], paletteId);
                            palette = (ResourceLoader) paletteMap.get(paletteId);
                            ImageSet frame;
                            // Palette id 0 is never put into paletteMap by loadPalettes, so it
                            // always takes the plain-image path.
                            if (palette == null) {
                                frame = loaders[i].loadImages();
                            } else {
                                frame = loaders[i].load(palette, false);
                            }
                            store(frame, (byte) 1, frameKey, battleMode);
                            j++;
                        }
                    }
                    break;
                case 2:  // Sprite
                    // The sprite is built from this object's loader and stored under the plain
                    // objId.
                    store(new Sprite(loaders[i]), (byte) 2, objIds[i], battleMode);
                    break;
            }
            i++;
        }
    }

    /**
     * Wraps a single object into one-element arrays. A null subIds stays null, so the plain-image
     * path is used.
     */
    public static void loadFrameOfType(String resPath, int objId, int[] subIds, byte type, boolean battleMode) {
        int[] objIdArray = new int[1];
        objIdArray[0] = objId;
        int[][] frameArray = null;
        if (subIds != null) {
            frameArray = new int[1][];
            frameArray[0] = subIds;
        }
        loadFramesOfType(resPath, objIdArray, frameArray, type, battleMode);
    }

    /**
     * Reads the image and the sprite in one archive request and builds the Animation without
     * reading or filling either cache tier.
     */
    public static Animation loadPair(String resPath, int objId) {
        XdfArchive archive = new XdfArchive(resPath);
        ResourceLoader[] loaders = null;

        String[] resourceNames = new String[2];
        resourceNames[0] = new StringBuffer().append(objId).append(".png").toString();
        resourceNames[1] = new StringBuffer().append(objId).append(".sprite").toString();

        loaders = archive.getResources(resourceNames);

        ImageSet img = loaders[0].loadImages();
        Sprite spr = new Sprite(loaders[1]);
        return new Animation(img, spr);
    }

    /**
     * Reads a single image straight from the archive; nothing is cached.
     */
    public static ImageSet loadImage(String resPath, int objId) {
        XdfArchive arch = new XdfArchive(resPath);
        return arch.getResource(new StringBuffer()
            .append(objId)
            .append(".png")
            .toString()).loadImages();
    }

    /**
     * Result order follows objIds, and nothing is cached.
     */
    public static ImageSet[] loadImages(String resPath, int[] objIds) {
        XdfArchive arch = new XdfArchive(resPath);
        String[] resourceNames = new String[objIds.length];
        int i = 0;

        while (i < resourceNames.length) {
            resourceNames[i] = new StringBuffer()
                .append(objIds[i])
                .append(".png")
                .toString();
            i++;
        }

        ResourceLoader[] loaders = arch.getResources(resourceNames);
        ImageSet[] result = new ImageSet[loaders.length];
        i = 0;

        while (i < result.length) {
            result[i] = loaders[i].loadImages();
            i++;
        }

        return result;
    }

    /**
     * Changes the archive that later palette loads read from, which is separate from the resPath
     * used for images and sprites.
     */
    public static void setResourcePrefix(String prefix) {
        resourcePrefix = prefix;
    }

    /**
     * Leaves outputMap unchanged when either argument is null or when no nonzero palette id is
     * listed.
     */
    private static void loadPalettes(int[][] frameSets, IntKeyMap outputMap) {
        if (frameSets == null) {
            return;
        }
        if (outputMap == null) {
            return;
        }

        // Collects distinct nonzero ids across all sets so that each palette file is requested
        // once. For example, {{3,0},{3,5}} yields 3 and 5.
        Vector nonZeroPalettes = new Vector();
        int i = 0;
        while (i < frameSets.length) {
            if (frameSets[i] != null) {
                int j = 0;
                while (j < frameSets[i].length) {
                    if (frameSets[i][j] != 0) {
                        Utils.addUniqueInt(nonZeroPalettes, frameSets[i][j]);
                    }
                    j++;
                }
            }
            i++;
        }

        int[] paletteIds = Utils.toIntArray(nonZeroPalettes);

        if (paletteIds.length == 0) {
            return;
        }

        String[] names = new String[paletteIds.length];
        i = 0;
        while (i < names.length) {
            names[i] = new StringBuffer()
                .append(paletteIds[i])
                .append(".plte")
                .toString();
            i++;
        }

        // Palettes are read from the resourcePrefix archive, not from the archive holding the
        // images.
        XdfArchive arch = new XdfArchive(resourcePrefix);
        ResourceLoader[] paletteLoaders = arch.getResources(names);
        i = 0;
        // paletteLoaders[i] is matched to paletteIds[i] by position.
        while (i < paletteLoaders.length) {
            outputMap.put(paletteIds[i], paletteLoaders[i]);
            i++;
        }
    }
}
