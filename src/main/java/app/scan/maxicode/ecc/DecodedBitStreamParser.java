/*
 * Calls ZXing's own MaxiCode bit stream decoder through reflection, looking the method up again on
 * each call.
 */
package app.scan.maxicode.ecc;

import com.google.zxing.FormatException;
import com.google.zxing.common.DecoderResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Turns corrected MaxiCode data codewords into text. ZXing keeps its parser package-private, so
 * this hands on to it.
 */
final class DecodedBitStreamParser {

	private DecodedBitStreamParser() {
	}

	static DecoderResult decode(byte[] datawords, int mode) throws FormatException {
		try {
			Method decode = Class.forName("com.google.zxing.maxicode.decoder.DecodedBitStreamParser")
					.getDeclaredMethod("decode", byte[].class, int.class);
			decode.setAccessible(true);
			return (DecoderResult) decode.invoke(null, datawords, mode);
		} catch (InvocationTargetException e) {
			// Unwraps the exception the decoder itself threw, so a FormatException for bad data
			// reaches the caller as one; anything else becomes an IllegalStateException.
			if (e.getCause() instanceof FormatException) {
				throw (FormatException) e.getCause();
			}
			throw new IllegalStateException(e.getCause());
		} catch (ReflectiveOperationException e) {
			// This branch is reached when the class or method cannot be found or accessed.
			throw new IllegalStateException(e);
		}
	}
}
