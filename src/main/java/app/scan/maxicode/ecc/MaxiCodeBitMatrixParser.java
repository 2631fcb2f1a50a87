package app.scan.maxicode.ecc;

import com.google.zxing.common.BitMatrix;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Reads the codewords of a 30 x 33 MaxiCode grid. ZXing keeps its parser package-private, so
 * this hands on to it.
 */
final class MaxiCodeBitMatrixParser {

	private final Object parser;
	private final Method readCodewords;

	MaxiCodeBitMatrixParser(BitMatrix bits) {
		try {
			Class<?> type = Class.forName("com.google.zxing.maxicode.decoder.BitMatrixParser");
			Constructor<?> constructor = type.getDeclaredConstructor(BitMatrix.class);
			constructor.setAccessible(true);
			parser = constructor.newInstance(bits);
			readCodewords = type.getDeclaredMethod("readCodewords");
			readCodewords.setAccessible(true);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	byte[] readCodewords() {
		try {
			return (byte[]) readCodewords.invoke(parser);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
