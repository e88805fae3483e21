/*
 * Wraps one resource's bytes and a type code, and turns them into an ImageSet, a media Player or
 * an input stream. Type 5 data is a container whose header is parsed here; any other type is
 * treated as one encoded image. An optional second loader supplies palette bytes. Failures are
 * printed and give a null result.
 */
package app.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import app.image.ImageSet;
import app.image.RawImage;

public class ResourceLoader {

    private byte[] data;
    private byte type;

    /**
     * Only code in the same package can create these.
     */
    ResourceLoader(byte[] data, byte type) throws Exception {
        this.data = data;
        this.type = type;
    }

    // 加载图片，返回这个加载器的ImageSet
    public ImageSet loadImages() {
        return load(null, false);
    }


    // 类型5的数据: UTF 头, short, 是否多帧, 帧数据
    public ImageSet load(ResourceLoader paletteRef, boolean prerenderOnly) {
        ImageSet images = null;
        try {
            if (type == 5) {
                DataInputStream in = new DataInputStream(
                        new ByteArrayInputStream(data)
                );
                // Only the animation flag after the UTF header and the short is used here.
                in.readUTF(); // 跳过头部
                in.readShort(); // 跳过
                boolean isAnim = in.readBoolean();
                byte[][] frames = null;
                byte[] palette = paletteRef != null ? paletteRef.getData() : null;
                if (isAnim) {
                    // An animated container yields several frame byte arrays. A still one is
                    // wrapped as a single frame, so both paths share the decoding loop below.
                    frames = XdfArchive.readPngFrames(in, palette);
                } else {
                    frames = new byte[1][];
                    frames[0] = XdfArchive.readPng(in, palette);
                }
                in.close();
                in = null;
                int count = frames.length;
                if (prerenderOnly) {
                    RawImage[] rawImages = new RawImage[count];
                    for (int i = 0; i < count; i++) {
                        rawImages[i] = RawImage.fromBytes(frames[i], 0, frames[i].length);
                    }
                    images = new ImageSet(rawImages, isAnim);
                } else {
                    Image[] imgs = new Image[count];
                    for (int i = 0; i < count; i++) {
                        imgs[i] = Image.createImage(frames[i], 0, frames[i].length);
                    }
                    images = new ImageSet(imgs, isAnim);
                }
            } else {
                if (paletteRef != null) {
                    // The palette is written into this loader's own array, so later loads and
                    // getData see the replaced palette.
                    XdfArchive.replacePalette(data, paletteRef.getData());
                }
                if (prerenderOnly) {
                    RawImage[] rawImages = new RawImage[1];
                    rawImages[0] = RawImage.fromBytes(data, 0, data.length);
                    images = new ImageSet(rawImages, false);
                } else {
                    Image[] imgs = new Image[1];
                    imgs[0] = Image.createImage(data, 0, data.length);
                    images = new ImageSet(imgs, false);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // This is null when decoding threw, because the exception is caught and only printed.
        return images;
    }

    public Player createWavPlayer() {
        Player wavPlayer = null;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(
                    data));

            // Closing a ByteArrayInputStream has no effect, so the player can still read the bytes
            // after the close below.
            wavPlayer = Manager.createPlayer(in, "audio/x-wav");
            in.close();
            in = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return wavPlayer;
    }

    public Player createMidiPlayer() {
        Player midiPlayer = null;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(
                    data));
            midiPlayer = Manager.createPlayer(in, "audio/midi");
            in.close();
            in = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return midiPlayer;
    }

    public Player createMp3Player() {
        Player mpPlayer = null;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(
                    data));
            mpPlayer = Manager.createPlayer(in, "audio/mp3");
            in.close();
            in = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return mpPlayer;
    }

    /**
     * Each call returns a new stream positioned at the first byte. The caller owns it.
     */
    public InputStream openStream() {
        DataInputStream in = null;
        try {
            in = new DataInputStream(new ByteArrayInputStream(data));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return in;
    }

    public byte[] getData() {
        return data;
    }

}
