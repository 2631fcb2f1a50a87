package app.scan.decode.segment;

/**
 * One encodation step of the Data Matrix high-level encoder: it packs the characters of its
 * segment into codewords.
 */
public abstract class SegmentDecoder {

	public abstract void decode(DecoderContext context);

	public abstract int getSegmentLength();

	public abstract int encodeChar(char c, StringBuilder sb);

	public abstract void finish(DecoderContext context, StringBuilder buffer);

	/**
	 * Packs the first three values of the buffer into two codewords and removes them.
	 */
	static void flushBlock(DecoderContext context, StringBuilder buffer) {
		int v = 1600 * buffer.charAt(0) + 40 * buffer.charAt(1) + buffer.charAt(2) + 1;
		context.appendPad((char) (v / 256));
		context.appendPad((char) (v % 256));
		buffer.delete(0, 3);
	}
}
