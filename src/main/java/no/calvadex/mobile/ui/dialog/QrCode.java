/*
 * Turns text into a square grid of dark and light modules. encode picks the smallest version that
 * fits, pads the data codewords and appends Reed-Solomon bytes. It then paints fixed patterns
 * first, marking each in a parallel function grid, and the codeword bits last into every unmarked
 * cell. Because placeData skips marked cells, the patterns must be drawn before it runs.
 */
package no.calvadex.mobile.ui.dialog;

import java.nio.charset.StandardCharsets;

/**
 * Minimal QR code encoder (ISO/IEC 18004): byte mode, error correction level L, versions 1 to 4
 * (up to 78 bytes), mask pattern 0. Enough for an instance name.
 */
final class QrCode {

    /**
     * Indexed by version with slot 0 unused: data and error-correction codeword counts for level
     * L, each version being a single block.
     */
    private static final int[] DATA_CODEWORDS = {0, 19, 34, 55, 80};
    private static final int[] EC_CODEWORDS = {0, 7, 10, 15, 20};

    private QrCode() {
    }

    /** The modules (true = dark) as [y][x], or null when the text is too long. */
    static boolean[][] encode(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int version = 1;
        // The extra two bytes cover the 4-bit mode and 8-bit length header. A 20-byte name needs
        // 22, more than version 1's 19, so it gets version 2.
        while (version <= 4 && bytes.length + 2 > DATA_CODEWORDS[version]) {
            version++;
        }
        if (version > 4) {
            return null;
        }
        byte[] data = dataCodewords(bytes, DATA_CODEWORDS[version]);
        byte[] ec = reedSolomon(data, EC_CODEWORDS[version]);
        byte[] all = new byte[data.length + ec.length];
        System.arraycopy(data, 0, all, 0, data.length);
        System.arraycopy(ec, 0, all, data.length, ec.length);

        int size = 17 + 4 * version;
        boolean[][] modules = new boolean[size][size];
        boolean[][] function = new boolean[size][size];
        // Timing lines on row and column 6 alternate dark and light; the finders drawn next
        // overwrite their ends.
        for (int i = 0; i < size; i++) {
            set(modules, function, 6, i, i % 2 == 0);
            set(modules, function, i, 6, i % 2 == 0);
        }
        finder(modules, function, 3, 3);
        finder(modules, function, size - 4, 3);
        finder(modules, function, 3, size - 4);
        // One alignment pattern centred 7 modules in from the bottom-right corner: a dark centre
        // and dark outer ring around a light ring.
        if (version > 1) {
            for (int dy = -2; dy <= 2; dy++) {
                for (int dx = -2; dx <= 2; dx++) {
                    set(modules, function, size - 7 + dx, size - 7 + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
                }
            }
        }
        formatBits(modules, function, size);
        placeData(modules, function, all, size);
        return modules;
    }

    private static byte[] dataCodewords(byte[] bytes, int capacity) {
        byte[] out = new byte[capacity];
        int bit = 0;
        bit = put(out, bit, 0x4, 4);
        bit = put(out, bit, bytes.length, 8);
        for (byte b : bytes) {
            bit = put(out, bit, b & 0xFF, 8);
        }
        // Up to four zero terminator bits are skipped, not written, since the array starts zeroed;
        // whole bytes left then alternate 0xEC and 0x11.
        bit += Math.min(4, capacity * 8 - bit);
        int index = (bit + 7) / 8;
        for (boolean ec = true; index < capacity; ec = !ec) {
            out[index++] = (byte) (ec ? 0xEC : 0x11);
        }
        return out;
    }

    /**
     * Writes the low length bits of value, most significant first, ORing into out, and returns the
     * next bit position.
     */
    private static int put(byte[] out, int bit, int value, int length) {
        for (int i = length - 1; i >= 0; i--, bit++) {
            if (((value >>> i) & 1) != 0) {
                out[bit >>> 3] |= (byte) (0x80 >>> (bit & 7));
            }
        }
        return bit;
    }

    /**
     * The first loop builds the generator polynomial with roots 2^0 to 2^(degree-1), stored
     * without its leading 1. The second divides the data by it, and the remainder is the error
     * correction.
     */
    private static byte[] reedSolomon(byte[] data, int degree) {
        byte[] divisor = new byte[degree];
        divisor[degree - 1] = 1;
        int root = 1;
        for (int i = 0; i < degree; i++) {
            for (int j = 0; j < degree; j++) {
                divisor[j] = (byte) multiply(divisor[j] & 0xFF, root);
                if (j + 1 < degree) {
                    divisor[j] ^= divisor[j + 1];
                }
            }
            root = multiply(root, 0x02);
        }
        byte[] result = new byte[degree];
        for (byte b : data) {
            int factor = (b ^ result[0]) & 0xFF;
            System.arraycopy(result, 1, result, 0, degree - 1);
            result[degree - 1] = 0;
            for (int i = 0; i < degree; i++) {
                result[i] ^= (byte) multiply(divisor[i] & 0xFF, factor);
            }
        }
        return result;
    }

    /**
     * GF(256) multiplication: shift-and-add from the top bit of y, reducing by 0x11D whenever the
     * value reaches bit 8.
     */
    private static int multiply(int x, int y) {
        int z = 0;
        for (int i = 7; i >= 0; i--) {
            z = (z << 1) ^ ((z >>> 7) * 0x11D);
            z ^= ((y >>> i) & 1) * x;
        }
        return z;
    }

    private static void set(boolean[][] modules, boolean[][] function, int x, int y, boolean dark) {
        modules[y][x] = dark;
        function[y][x] = true;
    }

    /**
     * Fills the 9 by 9 area around a centre: distances 2 and 4 light (4 being the separator), the
     * rest dark, clipped at the grid edge.
     */
    private static void finder(boolean[][] modules, boolean[][] function, int cx, int cy) {
        int size = modules.length;
        for (int dy = -4; dy <= 4; dy++) {
            for (int dx = -4; dx <= 4; dx++) {
                int x = cx + dx;
                int y = cy + dy;
                int dist = Math.max(Math.abs(dx), Math.abs(dy));
                if (x >= 0 && x < size && y >= 0 && y < size) {
                    set(modules, function, x, y, dist != 2 && dist != 4);
                }
            }
        }
    }

    /** Format information for level L (01) and mask 0, with its BCH code, in both copies. */
    private static void formatBits(boolean[][] m, boolean[][] f, int size) {
        // Level L is 01 and mask 000, so the five data bits are 01000 = 8. Ten check bits follow,
        // and all 15 are XORed with 0x5412.
        int data = 1 << 3;
        int rem = data;
        for (int i = 0; i < 10; i++) {
            rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
        }
        int bits = ((data << 10) | rem) ^ 0x5412;
        for (int i = 0; i <= 5; i++) {
            set(m, f, 8, i, bit(bits, i));
        }
        set(m, f, 8, 7, bit(bits, 6));
        set(m, f, 8, 8, bit(bits, 7));
        set(m, f, 7, 8, bit(bits, 8));
        for (int i = 9; i < 15; i++) {
            set(m, f, 14 - i, 8, bit(bits, i));
        }
        for (int i = 0; i < 8; i++) {
            set(m, f, size - 1 - i, 8, bit(bits, i));
        }
        for (int i = 8; i < 15; i++) {
            set(m, f, 8, size - 15 + i, bit(bits, i));
        }
        set(m, f, 8, size - 8, true);
    }

    private static boolean bit(int value, int i) {
        return ((value >>> i) & 1) != 0;
    }

    /** Zigzag placement of the codewords, then mask 0 ((x + y) even) on every data module. */
    private static void placeData(boolean[][] m, boolean[][] f, byte[] codewords, int size) {
        int i = 0;
        // Column pairs run leftward from the right edge. Column 6 holds the vertical timing line,
        // so the pair reaching it shifts one left.
        for (int right = size - 1; right >= 1; right -= 2) {
            if (right == 6) {
                right = 5;
            }
            for (int vert = 0; vert < size; vert++) {
                for (int j = 0; j < 2; j++) {
                    int x = right - j;
                    // The first pair runs bottom to top; each following pair reverses direction.
                    boolean upward = ((right + 1) & 2) == 0;
                    int y = upward ? size - 1 - vert : vert;
                    if (!f[y][x]) {
                        if (i < codewords.length * 8) {
                            m[y][x] = bit(codewords[i >>> 3], 7 - (i & 7));
                            i++;
                        }
                        // Mask 0 flips every data cell where x + y is even, including cells left
                        // light after the last codeword bit.
                        m[y][x] ^= (x + y) % 2 == 0;
                    }
                }
            }
        }
    }
}
