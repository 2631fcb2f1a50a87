/*
 * Tests the MaxiCode reader, its Reed-Solomon corrector and an alphanumeric segment step, using
 * symbols built by the test itself. codewords lays out a mode 4 message with ZXing's encoder.
 * image draws those codewords into a pure bitmap through ZXing's own module-to-bit table, read by
 * reflection, so the reader tests need no stored images.
 */
package app.scan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.scan.decode.segment.AlphanumericSegmentDecoder;
import app.scan.decode.segment.DecoderContext;
import app.scan.maxicode.MaxiCodeReader;
import app.scan.maxicode.ecc.MaxiCodeCorrector;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

public class ScanTest {

    /**
     * PURE_BARCODE tells the reader the image holds only the symbol; the second test shows that
     * without it nothing is found.
     */
    private static final Map<DecodeHintType, ?> PURE = Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE);

    /** Data and error-correction codewords of a mode 4 symbol holding the text (code set A). */
    private static byte[] codewords(String text) {
        // 94 data codewords, the first being the mode, 4. Each character maps to its code set A
        // value: space is 32 and 'A' is 1, so 'H' is 8. Past the end of the text c is -1 and
        // becomes 33, as does any other character below 'A'.
        int[] data = new int[94];
        data[0] = 4;
        for (int i = 1; i < data.length; i++) {
            int c = i - 1 < text.length() ? text.charAt(i - 1) : -1;
            data[i] = c == ' ' ? 32 : c >= 'A' ? c - 'A' + 1 : 33;
        }
        byte[] all = new byte[144];
        int[] primary = new int[20];
        // The primary message is the first 10 data codewords plus 10 check codewords, filling
        // codewords 0 to 19.
        System.arraycopy(data, 0, primary, 0, 10);
        new ReedSolomonEncoder(GenericGF.MAXICODE_FIELD_64).encode(primary, 10);
        for (int i = 0; i < 20; i++) {
            all[i] = (byte) primary[i];
        }
        // The other 84 data codewords split by parity into two blocks of 42, and each block gets
        // 20 check codewords. Codeword j of a block goes to index 20 + 2j + half, so the last one
        // lands at 143 and fills all 144.
        for (int half = 0; half < 2; half++) {
            int[] block = new int[62];
            for (int j = 0; j < 42; j++) {
                block[j] = data[10 + 2 * j + half];
            }
            new ReedSolomonEncoder(GenericGF.MAXICODE_FIELD_64).encode(block, 20);
            for (int j = 0; j < 62; j++) {
                all[20 + 2 * j + half] = (byte) block[j];
            }
        }
        return all;
    }

    /** Draws the codewords as a pure 120 x 132 symbol inside a white border. */
    private static BinaryBitmap image(byte[] codewords) throws Exception {
        Field field = Class.forName("com.google.zxing.maxicode.decoder.BitMatrixParser").getDeclaredField("BITNR");
        field.setAccessible(true);
        int[][] bitnr = (int[][]) field.get(null);
        // Modules sit 4 pixels apart from (20, 14), and one black pixel at each far corner makes
        // the pure-barcode bounds span 120 by 132.
        int size = 160, left = 20, top = 14;
        int[] pixels = new int[size * size];
        java.util.Arrays.fill(pixels, 0xFFFFFFFF);
        pixels[top * size + left] = 0xFF000000;
        pixels[(top + 131) * size + left + 119] = 0xFF000000;
        for (int y = 0; y < 33; y++) {
            for (int x = 0; x < 30; x++) {
                int bit = bitnr[y][x];
                // bitnr is negative where a module holds no data. Bit n is bit 5 - n % 6 of
                // codeword n / 6, so bit 7 is the second-highest of codeword 1's six bits.
                if (bit >= 0 && ((codewords[bit / 6] >> (5 - bit % 6)) & 1) != 0) {
                    // One pixel at each cell centre, with odd rows shifted 2 pixels right for the
                    // hexagonal offset.
                    pixels[(top + 4 * y + 2) * size + left + 4 * x + 2 + 2 * (y & 1)] = 0xFF000000;
                }
            }
        }
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(size, size, pixels)));
    }

    @Test
    public void readerDecodesSymbolToItsText() throws Exception {
        Result result = new MaxiCodeReader().decode(image(codewords("HELLO MAXICODE")), PURE);
        assertEquals("HELLO MAXICODE", result.getText());
    }

    @Test(expected = NotFoundException.class)
    public void readerWithoutPureBarcodeHintFindsNothing() throws Exception {
        new MaxiCodeReader().decode(image(codewords("HELLO")));
    }

    @Test
    public void correctorRepairsDamagedCodewords() throws Exception {
        byte[] good = codewords("REPAIR ME");
        byte[] bad = good.clone();
        // One error in the primary block, and codewords 40 and 41, which fall one into each
        // interleaved block.
        bad[3] ^= 0x15;
        bad[40] ^= 0x2A;
        bad[41] ^= 0x01;
        MaxiCodeCorrector corrector = new MaxiCodeCorrector();
        corrector.correctBlocks(bad, 0, 10, 10, 0);
        corrector.correctBlocks(bad, 20, 84, 40, 1);
        corrector.correctBlocks(bad, 20, 84, 40, 2);
        // Indices 10 to 19, the primary check codewords, are left out of the comparison; 20 to 103
        // are the secondary data.
        for (int i = 0; i < 104; i++) {
            if (i < 10 || i >= 20) {
                assertEquals("codeword " + i, good[i], bad[i]);
            }
        }
    }

    @Test(expected = ChecksumException.class)
    public void correctorRejectsTooManyErrors() throws Exception {
        byte[] bad = codewords("X");
        // Eight bad codewords exceed the 5 errors that 10 check codewords can correct.
        for (int i = 0; i < 8; i++) {
            bad[i] ^= 0x3F;
        }
        new MaxiCodeCorrector().correctBlocks(bad, 0, 10, 10, 0);
    }

    @Test
    public void segmentStepPacksTriplesAndFallsBackAtTheEnd() {
        DecoderContext context = new DecoderContext("ABC12");
        new AlphanumericSegmentDecoder().decode(context);
        // "ABC" = 14, 15, 16: 1600 * 14 + 40 * 15 + 16 + 1 = 23017 = 89 * 256 + 233.
        assertArrayEquals(new char[] {89, 233, 0xFE}, context.getOutput().toCharArray());
        // The step stops after the three packed letters, leaving "12" unread, with no bits left
        // pending.
        assertEquals(3, context.position);
        assertEquals(0, context.getBitsLeft());
    }

    @Test(expected = IllegalArgumentException.class)
    public void segmentStepRejectsCharactersOutsideItsSet() {
        new AlphanumericSegmentDecoder().decode(new DecoderContext("ab"));
    }
}
