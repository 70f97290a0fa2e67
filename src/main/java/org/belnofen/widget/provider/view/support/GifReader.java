/*
 * Reads a GIF only as far as its first graphic control extension and keeps that block's frame
 * delay for getDelay. After checking the signature and skipping the screen descriptor and the
 * global colour table, read walks the blocks, skipping other extensions and whole images through
 * skipColorTable and skipSubBlocks.
 */
package org.belnofen.widget.provider.view.support;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the frame delay of a GIF: the delay of its first graphic control extension, in ms (0 when it has none).
 */
public class GifReader {
    private int delay;

    public void read(File file) throws IOException {
        // Reset first, so a reused reader reports 0 rather than the last file's delay when this
        // file has no control extension.
        delay = 0;
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            byte[] header = new byte[6];
            in.readFully(header);
            if (!new String(header, "US-ASCII").startsWith("GIF")) {
                throw new IOException("not a GIF");
            }
            in.skipBytes(4);
            int packed = in.readUnsignedByte();
            in.skipBytes(2);
            skipColorTable(in, packed);
            while (true) {
                int block = in.readUnsignedByte();
                if (block == 0x21) {
                    int label = in.readUnsignedByte();
                    if (label == 0xF9) {
                        // Skips the block size and packed fields; e.g. delay bytes 0x0A 0x00 give
                        // 10 hundredths, so 100 ms.
                        in.readUnsignedByte();
                        in.readUnsignedByte();
                        // The delay is stored little-endian, in hundredths of a second.
                        delay = (in.readUnsignedByte() | (in.readUnsignedByte() << 8)) * 10;
                        return;
                    }
                    skipSubBlocks(in);
                } else if (block == 0x2C) {
                    in.skipBytes(8);
                    // The descriptor's own packed byte decides whether a local colour table
                    // follows; the code size byte and the image data sub-blocks come after it.
                    skipColorTable(in, in.readUnsignedByte());
                    in.readUnsignedByte();
                    skipSubBlocks(in);
                } else {
                    // Any other byte, such as the trailer, ends the scan with the delay left at 0.
                    return;
                }
            }
        }
    }

    private static void skipColorTable(DataInputStream in, int packed) throws IOException {
        if ((packed & 0x80) != 0) {
            // The table holds 2^(n+1) three-byte entries, n being the low three bits: n = 7 gives
            // 256 entries, 768 bytes.
            in.skipBytes(3 * (1 << ((packed & 0x07) + 1)));
        }
    }

    private static void skipSubBlocks(DataInputStream in) throws IOException {
        int size;
        while ((size = in.readUnsignedByte()) != 0) {
            in.skipBytes(size);
        }
    }

    public int getDelay() {
        return delay;
    }
}
