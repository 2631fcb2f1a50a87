package app.scan.maxicode.ecc;

import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;
import com.google.zxing.common.reedsolomon.GenericGF;

import java.util.Map;

/**
 * <p>Error-corrects and decodes the codewords of a MaxiCode symbol.</p>
 *
 */
public final class MaxiCodeCorrector {

	public final ReedSolomonDecoder rsDecoder;

	public MaxiCodeCorrector() {
		rsDecoder = new ReedSolomonDecoder(GenericGF.MAXICODE_FIELD_64);
	}

	/**
	 * The main method of this class attempts to interpret a 2-D array of booleans
	 * as a MaxiCode symbol, and recover its data even in the presence
	 * of errors or damage.
	 */
	public DecoderResult decodeMessage(BitMatrix bits, Map<DecodeHintType, ?> hints) throws FormatException, ChecksumException {

		MaxiCodeBitMatrixParser parser = new MaxiCodeBitMatrixParser(bits);

		byte[] codewords = parser.readCodewords();

		// correct the first block: 10 data and 10 EC codewords
		correctBlocks(codewords, 0, 10, 10, 0);
		// The mode comes from the low four bits of the first codeword, so it is read only after
		// the primary block is corrected.
		int mode = codewords[0] & 0x0F;
		byte[] datawords;

		switch(mode) {

			case 2:
			case 3:
			case 4:
				// Modes 2–4 have 84 data and 40 EC codewords from offset 20. These are corrected
				// as even and odd halves of 42 data and 20 EC each.
				correctBlocks(codewords, 20, 84, 40, 1);
				correctBlocks(codewords, 20, 84, 40, 2);
				// 94 = 10 primary data codewords + 84 secondary data codewords.
				datawords = new byte[94];
				break;

			case 5:
				// Mode 5 halves hold 34 data and 28 EC codewords each.
				correctBlocks(codewords, 20, 68, 56, 1);
				correctBlocks(codewords, 20, 68, 56, 2);
				datawords = new byte[78];
				break;

			default:
				throw FormatException.getFormatInstance();
		}

		System.arraycopy(codewords, 0, datawords, 0, 10);
		// This skips primary EC codewords 10–19, so data offset 10 starts at codeword 20.
		System.arraycopy(codewords, 20, datawords, 10, datawords.length-10);

		return DecodedBitStreamParser.decode(datawords, mode);
	}

	/**
	 * <p>Given data and error-correction codewords received, possibly corrupted by errors, attempts to
	 * correct the errors in-place.</p>
	 *
	 */
	public final void correctBlocks(byte[] codewordBytes, int start, int dataCodewords, int ecCodewords, int mode) throws ChecksumException {

		int length = dataCodewords + ecCodewords;
		// Mode 0 corrects the whole block. Mode 1 takes the even positions and mode 2 the odd
		// positions, each at half length.
		int[] codewords = new int[length / (mode == 0 ? 1 : 2)];

		// de-interleave
		for(int i = 0; i < length; i++) {
			if(mode == 0 || (i % 2) == (mode - 1)) {
				codewords[i / (mode == 0 ? 1 : 2)] = codewordBytes[i + start] & 0xFF;
			}
		}

		try {
			rsDecoder.decode(codewords, ecCodewords / (mode == 0 ? 1 : 2));
		} catch(ReedSolomonException ex) {
			// Any Reed-Solomon failure surfaces as a checksum error.
			throw ChecksumException.getChecksumInstance();
		}

		// re-interleave
		for(int i = 0; i < dataCodewords; i++) {
			if(mode == 0 || (i % 2) == (mode - 1)) {
				codewordBytes[i + start] = (byte) codewords[i / (mode == 0 ? 1 : 2)];
			}
		}
	}

}
