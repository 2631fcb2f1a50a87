package app.scan.decode.segment;

/**
 * Look-ahead and character checks shared by the segment steps.
 */
final class SegmentUtils {

	private SegmentUtils() {
	}

	/**
	 * Counts how many characters from the position on, up to count, the X12 set can encode.
	 */
	static int peekCount(String text, int position, int count) {
		int n = 0;
		while (n < count && position + n < text.length() && isX12(text.charAt(position + n))) {
			n++;
		}
		return n;
	}

	static void rejectChar(char c) {
		throw new IllegalArgumentException("Illegal character: " + c + " (0x" + Integer.toHexString(c) + ')');
	}

	private static boolean isX12(char c) {
		return c == '\r' || c == '*' || c == '>' || c == ' ' || (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z');
	}
}
