package app.scan.decode.segment;

import com.google.zxing.datamatrix.encoder.SymbolInfo;

/**
 * The text being encoded, the position reached in it, the codewords written so far and the
 * symbol that holds them.
 */
public final class DecoderContext {

	private final String message;
	private final StringBuilder codewords = new StringBuilder();
	private SymbolInfo symbolInfo;
	private int encodingMode = -1;
	public int position;

	public DecoderContext(String message) {
		this.message = message;
	}

	public boolean hasMoreCharacters() {
		return position < message.length();
	}

	public char readChar() {
		return message.charAt(position);
	}

	public String getCodewords() {
		return message;
	}

	public String getOutput() {
		return codewords.toString();
	}

	public void appendPad(char codeword) {
		codewords.append(codeword);
	}

	public int getCodewordsUsed() {
		return codewords.length();
	}

	public int getRemainingCodewords() {
		return message.length() - position;
	}

	/**
	 * Picks the smallest symbol that holds the codewords written so far.
	 */
	public void trimCodewords() {
		if (symbolInfo == null || getCodewordsUsed() > symbolInfo.getDataCapacity()) {
			symbolInfo = SymbolInfo.lookup(getCodewordsUsed());
		}
	}

	public SymbolInfo getSymbolInfo() {
		return symbolInfo;
	}

	/**
	 * The encodation the encoder switches to next, or -1 while it stays.
	 */
	public int getBitsLeft() {
		return encodingMode;
	}

	public void setEncodingMode(int encodingMode) {
		this.encodingMode = encodingMode;
	}
}
