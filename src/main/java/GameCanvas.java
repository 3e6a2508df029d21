import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class GameCanvas extends FullCanvas implements Runnable, PlayerListener {

    private static byte[][] palettes;
    private static byte[][][] paletteSwaps;
    private static byte[] pngBuffer;
    private static byte[] buffer;
    private static int pngLength;
    private static int chunkStart;
    private static int[] crcTable;

    // PNG signature followed by the IHDR chunk (8-bit indexed colour); width and height are patched in
    public static byte[] pngHeader = new byte[] { (byte) 0x89, 0x50, 0x4E, 0x47, 0xD, 0xA, (byte) 0x1A, 0xA, 0x0,
            0x0, 0x0, 0xD, 0x49, 0x48, 0x44, 0x52, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
            0x8, 0x3, 0x0, 0x0, 0x0 };

    // empty IEND chunk
    public static byte[] pngFooter = new byte[] { 0x0, 0x0, 0x0, 0x0, 0x49, 0x45, 0x4E, 0x44, (byte) 0xAE,
            0x42, 0x60, (byte) 0x82 };

    public static short energy = -1;

    private static int value1;
    private static int value2;
    private static boolean flag1;
    private static Image bufferImage;
    private static Graphics bufferGraphics;
    private static short[][] table1;
    private static byte byteValue1;
    private static short shortValue1;
    private static short shortValue2;
    private static short shortValue3;
    private static short shortValue4;
    private static boolean flag2;
    private static int value3;
    private static int value4;
    private static long time1;
    private static int value5;
    private static short[][] table2;
    private static Image[] images;
    private static short[][] table3;
    private static short[][] table4;
    private static int value6;
    private static int value7;
    private static short[][][] table5;
    private static byte byteValue2;
    private static byte byteValue3;
    public static int value8;
    public static int value9;
    public static int value10;
    public static int value11;
    private static int screenWidth;
    private static int screenHeight;
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    private static byte byteValue4;
    private static boolean flag3;
    private static boolean flag4;
    private static int value12;
    private static int value13;
    public static int[][] table6;
    private static int[] table7;
    private static int value14;
    private static boolean flag5;
    private static boolean flag6;
    private static boolean flag7;
    private static short[][][] table8;
    private static short shortValue5;
    private static short[] table9;
    private static short[] table10;
    private static short[][] table11;
    private static int value15;
    private static int value16;
    private static boolean flag8;
    private static boolean flag9;
    private static int value17;
    private static int value18;
    private static int value19;
    private static Player musicPlayer;
    private static boolean flag10;
    private static byte byteValue5;
    private static int value20;
    private static boolean flag11;
    private static long time2;
    private static Image image1;
    private static short shortValue6;
    private static String[] imagePaths;
    private static char[] punctuation;
    private static String[] texts;
    private static byte byteValue6;
    private static int value21;
    private static int value22;
    private static boolean flag12;
    private static boolean flag13;
    private static long time3;
    private static boolean[][] grid1;
    private static boolean[][] grid2;
    private static short[] table12;
    private static byte[] table13;
    private static byte[] table14;
    private static long time4;
    private static int value23;
    public static short shortValue7;
    private static boolean flag14;
    private static boolean flag15;
    private static byte byteValue7;
    private static int value24;
    private static int value25;
    private static boolean flag16;
    private static int value26;
    private static int drawColor;
    private static boolean flag17;
    private static Image image2;
    private static int value27;
    private static int value28;
    private static int value29;
    private static int value30;
    private static short[] table15;
    private static short[] idList;
    public static short[][][] table16;
    private static int value31;
    private static boolean flag18;
    private static boolean flag19;
    private static long time5;
    private static int value32;
    private static int value33;
    private static byte byteValue8;
    public static int value34;
    private static byte byteValue9;
    public static int value35;
    private static byte byteValue10;
    public static int value36;
    private static int value37;
    private static int[] table17;
    private static int value38;
    private static int value39;
    private static int value40;
    public static boolean flag20;
    private static Image image3;
    private static Image image4;
    private static Image image5;
    private static Image image6;
    private static Image image7;
    private static int value41;
    private static int value42;
    private static long time6;
    private static long time7;
    public static int value43;
    public static int value44;
    public static int value45;
    public static boolean flag21;
    public static boolean flag22;
    private static int value46;
    private static boolean flag23;
    public static int value47;
    public static boolean flag24;
    private static long time8;
    private static long time9;
    private static int value48;
    private static int value49;
    private static int value50;
    private static int value51;
    public static World world;
    public static int value52;
    public static int value53;
    private static AnimatedSprite[] sprites;
    public static AnimatedSprite sprite1;
    public static AnimatedSprite sprite2;
    public static AnimatedSprite sprite3;
    public static AnimatedSprite sprite4;
    public static AnimatedSprite sprite5;
    public static AnimatedSprite sprite6;
    private static Random random;
    public static GameCanvas instance;
    private static Display display;
    private static int value54;
    private static boolean flag25;
    private static boolean flag26;
    private static boolean flag27;
    private static long time10;
    public static long time11;
    public static long time12;
    private static boolean flag28;
    private static boolean flag29;
    private static boolean flag30;
    private static Image image8;
    private static Image image9;
    private static Image image10;
    private static Image image11;
    private static Image image12;
    private static boolean flag31;
    private static boolean flag32;
    private static boolean flag33;
    private static boolean flag34;
    private static boolean flag35;
    private static int value55;
    private static int value56;
    private static boolean flag36;
    private static boolean flag37;
    private static byte byteValue11;
    private static byte byteValue12;
    private static byte byteValue13;
    private static byte byteValue14;
    private static boolean flag38;
    private static boolean flag39;
    private static int value57;
    private static boolean flag40;
    public static int value58;
    public static int value59;
    public static int value60;
    public static int value61;
    public static int value62;
    private static boolean flag41;
    private static boolean flag42;
    private static int value63;
    private static boolean flag43;
    private static int value64;
    private static short[] cosTable;
    private static int[][] menuKeyMap;
    private static int[][] gameKeyMap;
    private static int[] charTable;
    private static long time13;
    private static Effect[] effects;
    private static int[][] table18;
    private static int value65;
    private static int value66;
    private static int value67;
    private static int value68;
    private static int value69;
    public static boolean flag44;
    private static boolean flag45;
    private static boolean flag46;
    private static boolean flag47;
    private static boolean flag48;
    private static boolean flag49;
    private static byte byteValue15;
    private static Image image13;
    private static Image image14;
    private static int value70;
    private static int value71;
    private static int value72;
    private static int value73;
    private static boolean flag50;
    private static int[] table19;
    private static boolean flag51;
    private static String text;
    private static byte byteValue16;
    private static byte byteValue17;
    private static int value74;
    private static byte[] table20;
    private static byte byteValue18;
    private static byte byteValue19;
    private static byte byteValue20;
    private static byte byteValue21;
    private static int value75;
    private static byte byteValue22;
    private static String[] lines;
    private static int[] table21;
    private static int value76;
    private static boolean flag52;
    private static boolean flag53;
    private static boolean flag54;
    private static boolean flag55;
    private static boolean flag56;
    private static boolean flag57;
    private static int value77;
    public static final Font font;
    public static final int charWidth;
    public static final int fontHeight;
    public static int integrityKey0 = 11851;
    public static int integrityKey1 = 47981;
    public static int integrityKey2 = 49818;
    public static int integrityKey3 = 57524;
    public static int integrityKey4 = 19483;
    public static int integrityKey5 = 16130;
    public static int integrityKey6 = 8125;
    public static int integrityKey7 = 8149;

    static {
        value2 = 0;
        flag1 = false;
        table1 = new short[50][4];
        byteValue1 = 0;
        value10 = 0;
        value11 = 0;
        screenWidth = 240;
        screenHeight = 320;
        clipX = 0;
        clipY = 0;
        clipWidth = 240;
        clipHeight = 320;
        byteValue4 = -1;
        value12 = -1;
        value13 = 1;
        table7 = new int[2];
        flag5 = false;
        flag6 = false;
        flag7 = false;
        value17 = -1;
        value18 = -1;
        value19 = -1;
        value20 = -1;
        flag11 = false;
        time2 = 0L;
        image1 = null;
        shortValue6 = -1;
        imagePaths = new String[]{"/x.png", "/w.png", "/v.png", "/u.png"};
        punctuation = new char[]{'.', ',', ';', ':', '?', '!'};
        grid1 = new boolean[6][6];
        grid2 = new boolean[6][6];
        table12 = new short[1];
        table13 = new byte[]{0, 1, 1, 1, 1, 1};
        table14 = new byte[]{0, 0, 0, 0, 2, 0, 0, 1, 1};
        value23 = 0;
        shortValue7 = -1;
        byteValue7 = 0;
        drawColor = 16777215;
        image2 = null;
        idList = new short[]{35, 36, 47, 63, 64, 71, 88, 87, 89, 90, 92, 80, 82, 83, 129, 130, 131, 132, 133, 134, 135,
                136, 137, 138, 139, 140, 141, 142, 143, 144, 145, 146, 147, 97, 98, 99, -1};
        value34 = 3;
        value35 = 0;
        value36 = 0;
        value37 = 5;
        table17 = new int[]{1, 2, 3};
        value39 = -1;
        value40 = -1;
        value43 = 0;
        value44 = 0;
        value45 = 0;
        value47 = 60;
        value48 = 1;
        value49 = 2;
        value50 = 1;
        value51 = 2;
        sprites = new AnimatedSprite[5];
        random = new Random();
        flag26 = true;
        flag27 = true;
        time11 = 0L;
        time12 = 0L;
        flag28 = false;
        flag29 = false;
        flag30 = false;
        image8 = null;
        image9 = null;
        image10 = null;
        image11 = null;
        image12 = null;
        flag31 = false;
        flag32 = false;
        flag33 = false;
        flag34 = false;
        flag35 = false;
        value55 = -1;
        value56 = -1;
        flag36 = false;
        byteValue11 = 1;
        byteValue12 = 1;
        byteValue14 = 0;
        flag38 = false;
        value57 = 0;
        flag40 = true;
        value58 = -1;
        value59 = 20;
        flag41 = false;
        flag42 = false;
        value63 = 0;
        flag43 = false;
        value64 = -1;
        // cosine scaled by 1000, in steps of two degrees from 0 to 90
        cosTable = new short[]{1000, 999, 997, 994, 990, 984, 978, 970, 961, 951, 939, 927, 913, 898, 882, 866, 848, 829,
                809, 788, 766, 743, 719, 694, 669, 642, 615, 587, 559, 529, 500, 469, 438, 406, 374, 342, 309, 275, 241,
                207, 173, 139, 104, 69, 34, 0};
        menuKeyMap = new int[][]{{2, 52, -3}, {3, 54, -4}, {0, 50, -1}, {1, 56, -2}, {6, 49, -6, 53, 53, -5}, {7, 51, -7}};
        gameKeyMap = new int[][]{{1, 52, -3}, {2, 54, -4}, {19, 50, -1}, {15, 51}, {17, 55}, {18, 57}, {25, 56, -2},
                {16, 49, 53, 53, -5}, {21, 42, -6, -7}};
        charTable = new int[]{35, 0, 48, 0, 53, 2, 36, 0, 49, 0, 55, 2, 37, 0, 51, 0, 46, 2, 42, 0, 52, 2, 41, 0, 56, 2, 40,
                0, 58, 2, 38, 0, 57, 0, 47, 2, 43, 0, 50, 0, 54, 0, 62, 2, 39, 0, 60, 0, 45, 0, 44, 2, 33, 0, 50, 0, 45,
                0, 54, 0, 62, 2, 34, 0, 52, 0, 44};
        time13 = 0L;
        effects = new Effect[3];
        table18 = new int[3][8];
        flag47 = true;
        flag48 = false;
        flag49 = false;
        value70 = 0;
        value71 = 0;
        table19 = new int[7];
        byteValue22 = 0;
        value76 = -1;
        flag52 = false;
        flag53 = false;
        flag54 = false;
        flag55 = false;
        flag56 = false;
        flag57 = false;
        value77 = 0;
        // 64, 0 and 8 are MIDP's proportional face, plain style and small size.
        font = Font.getFont(64, 0, 8);
        charWidth = font.stringWidth("\u8861") + 2;
        fontHeight = font.getHeight();
    }

    // builds the CRC-32 lookup table used for the PNG chunk checksums
    private static final void initCrcTable() {
        // Does nothing unless integrityKey0 equals IntegrityKeys.keys[0]; each method below has
        // the same guard and returns null, false or 0 when it fails.
        if (integrityKey0 != IntegrityKeys.keys[0]) {
            return;
        }
        // Built once; dispose clears it so the next allocateBuffer rebuilds it.
        if (crcTable != null) {
            return;
        }
        crcTable = new int[256];
        for (int n = 0; n < 256; n++) {
            int c = n;
            int bit = 8;
            while (--bit >= 0) {
                if ((c & 1) != 0) {
                    // 0xedb88320 is the reflected CRC-32 polynomial that PNG uses; each entry
                    // processes one byte, bit by bit.
                    c = 0xedb88320 ^ c >>> 1;
                    continue;
                }
                c >>>= 1;
            }
            crcTable[n] = c;
        }
    }

    private static final void loadBlockData() {
        if (integrityKey0 != IntegrityKeys.keys[0]) {
            return;
        }
        if (palettes != null) {
            return;
        }
        try {
            DataInputStream is = new DataInputStream(Class.forName("M").getResourceAsStream("/e"));
            int count = is.read();
            // Each entry is a 2-byte big-endian length followed by raw PLTE data and that data's
            // 4-byte CRC.
            palettes = new byte[count][];
            for (int i = 0; i < count; i++) {
                short length = is.readShort();
                palettes[i] = new byte[length];
                int offset = 0;
                for (int remaining = length; (offset = is.read(palettes[i], offset, remaining)) < remaining; remaining -= offset) {}
            }
            is.close();
            is = null;
        } catch (Exception ioexception) {
        }
    }

    private static final void loadTileData() {
        if (integrityKey1 != IntegrityKeys.keys[1]) {
            return;
        }
        if (paletteSwaps != null) {
            return;
        }
        try {
            DataInputStream is = new DataInputStream(Class.forName("M").getResourceAsStream("/f"));
            // Per group: a variant count byte, then one length byte shared by all variants, then
            // that many bytes per variant. One length byte caps a set at 85 RGB colours.
            int count = is.read();
            paletteSwaps = new byte[count][][];
            for (int i = 0; i < count; i++) {
                int variants = is.read();
                paletteSwaps[i] = new byte[variants][];
                int length = is.read();
                for (int j = 0; j < variants; j++) {
                    int offset = 0;
                    int remaining = length;
                    paletteSwaps[i][j] = new byte[remaining];
                    for (; (offset = is.read(paletteSwaps[i][j], offset, remaining)) < remaining; remaining -= offset) {}
                }
            }
            is.close();
            is = null;
        } catch (Exception ioexception) {
        }
    }

    // copies a palette (without its CRC) and replaces every colour of each swap's base set by the matching variant colour
    private static byte[] applySwaps(byte paletteIndex, short[] swaps) {
        if (integrityKey6 != IntegrityKeys.keys[6]) {
            return null;
        }
        // The last 4 bytes of each palette entry are its PLTE CRC, dropped here because the caller
        // must recompute it after swapping.
        byte[] data = new byte[palettes[paletteIndex].length - 4];
        System.arraycopy(palettes[paletteIndex], 0, data, 0, data.length);
        for (int i = 0; i < swaps.length; i++) {
            // Each swap word packs a paletteSwaps group in its high byte and a variant in its low
            // byte: 0x0302 means group 3, variant 2. Variant 0 is the base set, so it maps every
            // colour to itself.
            int j = (swaps[i] >>> 8) & 0xff;
            int k = swaps[i] & 0xff;
            byte[] bb1 = paletteSwaps[j][0];
            byte[] bb2 = paletteSwaps[j][k];

            // Swaps apply in order, so a later base colour can match a colour that an earlier swap
            // just wrote.
            for (int l = 0; l < bb1.length; l += 3) {

                for (int p = 0; p < data.length; p += 3) {

                    if (data[p] == bb1[l] && data[p + 1] == bb1[l + 1]
                            && data[p + 2] == bb1[l + 2]) {
                        System.arraycopy(bb2, l, data, p, 3);
                    }
                }
            }
        }

        return data;
    }

    /**
     * Big-endian, as PNG requires. Taking a long lets CRC values at or above 2^31 pass as
     * unsigned. There is no bounds check, so pngBuffer must already be large enough.
     */
    private static final void writeInt(long value) {
        if (integrityKey7 != IntegrityKeys.keys[7]) {
            return;
        }
        pngBuffer[pngLength++] = (byte) ((value >>> 24) & 0xff);
        pngBuffer[pngLength++] = (byte) ((value >>> 16) & 0xff);
        pngBuffer[pngLength++] = (byte) ((value >>> 8) & 0xff);
        pngBuffer[pngLength++] = (byte) (value & 0xff);
    }

    // CRC-32 of length bytes starting at startIndex
    private static long rotateRight(byte[] in, int startIndex, int length) {
        if (integrityKey6 != IntegrityKeys.keys[6]) {
            return 0;
        }
        // Standard CRC-32: the register starts at all ones and the result is inverted and masked
        // to an unsigned 32-bit value.
        int n = -1;

        while (--length >= 0) {
            n = crcTable[(n ^ in[startIndex++]) & 0xff]
                    ^ (n >>> 8);
        }

        return ~n & 0xffffffffL;
    }

    // assembles an indexed PNG from the pixel data in buffer and the chosen palette
    private static final Image loadImages(byte paired, short[] colors) {
        if (integrityKey3 != IntegrityKeys.keys[3]) {
            return null;
        }

        // buffer layout: [0] width, [1] height, [2] default palette index, then from offset 4
        // width * height palette indices, then the 8 trailing IDAT bytes.
        int nranges = buffer[0] & 0xff;
        int sz = buffer[1] & 0xff;

        // -1 means use the palette index stored with the pixel data.
        if (paired == -1) {
            paired = buffer[2];
        }

        // When energy is set and the image's own palette index equals it, that palette is used
        // unswapped, overriding both arguments.
        if (energy != -1 && buffer[2] == energy) {
            paired = buffer[2];
            colors = null;
        }

        int paletteBytes = 0;

        int off = 4;
        int paletteSize = palettes[paired].length - 4;
        int finalSize = paletteSize + (nranges + 1) * sz + 80 + (13 + paletteBytes);

        System.arraycopy(pngHeader, 0, pngBuffer, 0, pngHeader.length);
        // IHDR width occupies bytes 16 to 19 and height 20 to 23, big-endian. Only the low bytes
        // are patched, so images are limited to 255x255.
        pngBuffer[19] = (byte) nranges;
        pngBuffer[23] = (byte) sz;

        // 8 signature bytes plus 4 length, 4 type and 13 IHDR data bytes give 29.
        pngLength = 29;

        // A PNG CRC covers the chunk type and data but not the length. Bytes 12 to 28 are "IHDR"
        // plus its 13 data bytes, hence 17.
        writeInt(rotateRight(pngBuffer, 12, 17));

        writeInt((long) paletteSize);
        chunkStart = pngLength;
        writeInt(1347179589L); // "PLTE"

        if (colors == null) {
            // With no swaps the palette is unchanged, so its stored CRC is copied along with it
            // instead of being recomputed.
            System.arraycopy(palettes[paired], 0, pngBuffer, pngLength, paletteSize + 4);
            pngLength += paletteSize + 4;
        } else {
            // Swapped colours change the chunk data, so the CRC is recomputed over the type and
            // data from chunkStart.
            System.arraycopy(applySwaps(paired, colors), 0, pngBuffer, pngLength, paletteSize);
            pngLength += paletteSize;
            writeInt(rotateRight(pngBuffer, chunkStart, pngLength - chunkStart));
        }

        if (paletteBytes != -1) {
            writeInt((long) (paletteBytes + 1));
            chunkStart = pngLength;
            writeInt(1951551059L); // "tRNS"

            // With paletteBytes at 0 the chunk is the single byte 0. Palette index 0 becomes fully
            // transparent and every later index stays opaque.
            for (int i = 0; i < paletteBytes; i++) {
                pngBuffer[pngLength++] = -1;
            }

            pngBuffer[pngLength++] = 0;
            writeInt(rotateRight(pngBuffer, chunkStart, pngLength - chunkStart));
        }

        int szpic = (nranges + 1) * sz;

        // IDAT length is the rows plus 11: 2 zlib header bytes, 5 stored-block header bytes and
        // the 4-byte Adler-32 that arrives with the trailing 8 bytes.
        writeInt((long) (szpic + 11));
        chunkStart = pngLength;
        writeInt(1229209940L); // "IDAT"
        // zlib header followed by a single stored deflate block
        pngBuffer[pngLength++] = 120;
        pngBuffer[pngLength++] = -38;
        pngBuffer[pngLength++] = 1;
        // LEN is little-endian and a stored block holds at most 65535 bytes, so (width + 1) *
        // height must stay within that. For 16x16, szpic is 17 * 16 = 272, giving LEN 0x10 0x01
        // and NLEN 0xEF 0xFE.
        pngBuffer[pngLength++] = (byte) (szpic & 0xff);
        pngBuffer[pngLength++] = (byte) (szpic >>> 8 & 0xff);
        // Each NLEN byte is the complement of the LEN byte two positions back, so this and the
        // next assignment write ~LEN low and then ~LEN high.
        pngBuffer[pngLength] = (byte) ~pngBuffer[pngLength - 2];
        pngLength++;
        pngBuffer[pngLength] = (byte) ~pngBuffer[pngLength - 2];
        pngLength++;

        int l = pngLength;
        int p = off;

        for (int i = 0; i < sz; i++) {
            // Each row begins with filter type 0 (None) so the raw indices decode unchanged.
            pngBuffer[pngLength++] = 0;
            System.arraycopy(buffer, p, pngBuffer, pngLength, nranges);

            pngLength += nranges;
            p += nranges;
        }

        // The 8 bytes after the pixels end the IDAT chunk, so they must be the Adler-32 of the row
        // data and the CRC of the IDAT chunk. Neither covers the palette, so both stay valid
        // whatever palette or swaps are chosen.
        System.arraycopy(buffer, p, pngBuffer, pngLength, 8);
        pngLength += 8;

        System.arraycopy(pngFooter, 0, pngBuffer, pngLength, pngFooter.length);
        pngLength += pngFooter.length;

        return Image.createImage(pngBuffer, 0, pngLength);
    }

    private static final boolean checkEnergy(short[] a, short[] b) {
        if (integrityKey3 != IntegrityKeys.keys[3]) {
            return false;
        }
        // Arrays are equal when both are null or when both have the same length and elements; one
        // null never matches.
        if (a == null && b == null) {
            return true;
        }
        if (a != null && b != null) {
            if (a.length != b.length) {
                return false;
            }
            for (int i = 0; i < a.length; i++) {
                if (a[i] != b[i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private static short[] decodeBuffer(short[] a) {
        if (integrityKey5 != IntegrityKeys.keys[5]) {
            return null;
        }
        if (a == null) {
            return null;
        }
        short[] copy = new short[a.length];
        System.arraycopy(a, 0, copy, 0, a.length);
        return copy;
    }

    public static final void allocateBuffer(int bufferLength) {
        if (integrityKey6 != IntegrityKeys.keys[6]) {
            return;
        }
        loadBlockData();
        loadTileData();
        // Both buffers are allocated only once; a later call with a larger length does not grow
        // them until dispose clears them.
        if (pngBuffer == null) {
            // 861 is the PNG overhead with a full 768-byte palette: 33 for signature and IHDR, 780
            // for PLTE, 13 for tRNS, 23 for IDAT framing and 12 for IEND.
            pngBuffer = new byte[bufferLength + 861];
        }
        if (buffer == null) {
            buffer = new byte[bufferLength];
        }
        initCrcTable();
    }

    public static final void dispose() {
        if (integrityKey1 != IntegrityKeys.keys[1]) {
            return;
        }
        // Clearing everything makes the next allocateBuffer reload both data files and rebuild the
        // buffers and CRC table.
        palettes = null;
        paletteSwaps = null;
        pngBuffer = null;
        buffer = null;
        crcTable = null;
    }

    public static final Image loadSprite(short data1, byte data2, short[] data3) {
        if (integrityKey2 != IntegrityKeys.keys[2]) {
            return null;
        }

        // The high byte of data1 selects the file and the low byte the entry: 0x0305 reads entry 5
        // of "/03". Only 1 to 9 are zero-padded, so 0 maps to "/0" and 10 to "/10".
        int fileIndex = (data1 >>> 8) & 0xff;
        int ind = data1 & 0xff;

        try {
            String name;

            if (fileIndex > 0 && fileIndex < 10) {
                name = "/0" + fileIndex + "";
            } else {
                name = "/" + fileIndex + "";
            }

            DataInputStream is = new DataInputStream(Class.forName(
                    "M").getResourceAsStream(name)
            );

            // Skips the leading byte and ind 2-byte entries to reach entry ind's absolute offset.
            // offset counts bytes consumed so the next skip lands exactly there.
            int offset = (int) is.skip(1 + 2 * ind);

            short spriteLength = is.readShort();
            offset += 2;
            is.skip(spriteLength - offset);

            short size = is.readShort();
            int read = 0;

            for (int remaining = size; (read = is.read(buffer, read, remaining)) < remaining; remaining -= read) {}

            is.close();
            is = null;

        } catch (Exception ioexception) {
        }

        return loadImages(data2, data3);
    }

    public static Image[] loadSpritesMID(byte fileIndex, Image[] gmInfoBuf, short[] charState, short[][] stringTable, byte data1, short[] data2)
    {
        if (integrityKey4 != IntegrityKeys.keys[4]) {
            return null;
        }

        try {
            String name;

            if (fileIndex > 0 && fileIndex < 10) {
                name = "/0" + fileIndex + "";
            } else {
                name = "/" + fileIndex + "";
            }

            markStep(201);
            DataInputStream is = new DataInputStream(Class.forName("M").getResourceAsStream(name));
            markStep(202);

            // The first byte is skipped, then a 2-byte offset is read. Skipping offset - 3 lands
            // at that absolute position, where the sequential entries start.
            is.skip(1);
            int spriteLength = is.readShort();
            is.skip(spriteLength - 3);
            int index = 0;
            short currenId = (short) 0xffff;
            Image img = null;
            short[] colors = null;

            for (short s : charState) {
                if (s == -1) {
                    continue;
                }

                // Slots that already hold an image and -1 entries in charState are left untouched;
                // the same array is returned.
                if (gmInfoBuf[s]  != null) {
                    continue;
                }

                short pngId = stringTable[s][0];

                short[] colors2 = data2;
                if (data2 == null) {
                    // 255 in either column means no swap. Otherwise the two values pack into one
                    // swap word; for example 3 and 2 give 0x0302.
                    if (stringTable[s][2] != 255 && stringTable[s][3] != 255) {
                        colors2 = new short[]{(short) ((stringTable[s][2] << 8) + stringTable[s][3])};
                    }
                }

                // Consecutive requests for the same entry reuse the Image when the colours match,
                // or rebuild it from the still-loaded buffer when they differ.
                if (pngId == currenId && checkEnergy(colors2, colors)) {
                    gmInfoBuf[s] = img;
                } else if (pngId == currenId && checkEnergy(colors2, colors) == false) {
                    gmInfoBuf[s] = loadImages(data1, colors2);
                    img = gmInfoBuf[s];
                    // The swaps are copied so a later change to the caller's array cannot alter
                    // the comparison.
                    colors = decodeBuffer(colors2);
                } else if (pngId != currenId) {
                    currenId = pngId;

                    // The stream only moves forward, so entries must be requested in ascending
                    // pngId order. Each skipped entry is a 2-byte length followed by that many
                    // bytes.
                    while (index != pngId) {
                        is.skip(is.readShort());
                        index++;
                    }

                    spriteLength = is.readShort();
                    int read = 0;
                    for (int remaining = spriteLength; (read = is.read(buffer, read, remaining)) < remaining; remaining -= read) {}

                    index++;
                    gmInfoBuf[s] = loadImages(data1, colors2);
                    img = gmInfoBuf[s];
                }

            }

            is.close();
            is = null;

        } catch (Exception ioexception) {

        }

        return gmInfoBuf;
    }

}
