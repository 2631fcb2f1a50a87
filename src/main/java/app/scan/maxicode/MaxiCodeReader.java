package app.scan.maxicode;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import app.scan.maxicode.ecc.MaxiCodeCorrector;

import java.util.Map;

/**
 * This implementation can detect and decode a MaxiCode in an image.
 */
public final class MaxiCodeReader implements Reader {

	/**
	 * Shared empty array, because results from this reader carry no points.
	 */
	public static final ResultPoint[] EMPTY_RESULTS = new ResultPoint[0];

	public final MaxiCodeCorrector corrector = new MaxiCodeCorrector();

	@Override
	public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException {
		return decode(image, null);
	}

	/**
	 * Locates and decodes a MaxiCode in an image.
	 */
	@Override
	public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException, ChecksumException, FormatException {

		// MaxiCode reader always assumes PURE_BARCODE mode and can't detect it.
		if(hints == null || !hints.containsKey(DecodeHintType.PURE_BARCODE)) {
			// A missing map or a map without the hint is reported as not found, not as a format
			// error.
			throw NotFoundException.getNotFoundInstance();
		}

		BitMatrix bits = extractMatrix(image.getBlackMatrix());

		DecoderResult decoderResult = this.corrector.decodeMessage(bits, hints);
		Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), EMPTY_RESULTS, BarcodeFormat.MAXICODE);

		String ecLevel = decoderResult.getECLevel();
		// The EC level is stored only when the decoder reports one.
		if(ecLevel != null) result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
		return result;
	}

	@Override
	public void reset() {
		// do nothing
	}

	/**
	 * This method detects a code in a "pure" image -- that is, pure monochrome image
	 * which contains only an unrotated, unskewed, image of a code, with some white border
	 * around it.
	 *
	 */
	public static BitMatrix extractMatrix(BitMatrix image) throws NotFoundException {
		int[] enclosingRectangle = image.getEnclosingRectangle();
		// A null rectangle means no code was found.
		if(enclosingRectangle == null) {
			throw NotFoundException.getNotFoundInstance();
		}
		int left = enclosingRectangle[0];
		int top = enclosingRectangle[1];
		int width = enclosingRectangle[2];
		int height = enclosingRectangle[3];

		// Now just read off the bits
		BitMatrix bits = new BitMatrix(30, 33);
		// The grid is 30 modules wide by 33 rows, and each cell is read at its centre. With height
		// 66, row 0 reads image row top+1 and row 32 reads top+65.
		for(int y = 0; y < 33; y++) {
			int iy = top + (y * height + height / 2) / 33;
			for(int x = 0; x < 30; x++) {
				// sample the module centre; odd rows are shifted by half a module
				int ix = left +
						(x * width + width / 2 + (y & 0x01) * width / 2) / 30;
				if(image.get(ix, iy)) {
					bits.set(x, y);
				}
			}
		}
		return bits;
	}

}
