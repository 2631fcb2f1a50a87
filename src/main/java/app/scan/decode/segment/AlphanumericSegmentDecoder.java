/*
 * Maps characters read from a DecoderContext to small values and groups them three at a time. Each
 * full group is flushed as a block, and the segment ends when the next three characters cannot all
 * be taken or the input runs out. finish then rewinds past unflushed characters and may add a pad.
 */
package app.scan.decode.segment;

public final class AlphanumericSegmentDecoder
		extends SegmentDecoder {

	@Override
	public void decode(DecoderContext context) {
		StringBuilder buffer = new StringBuilder();
		while(context.hasMoreCharacters()) {
			char c = context.readChar();
			// position advances before mapping, so finish can rewind it by the number of values
			// still buffered.
			context.position++;
			encodeChar(c, buffer);
			if(buffer.length() % 3 == 0) {
				SegmentDecoder.flushBlock(context, buffer);
				// If the next three characters cannot all be taken here, mode 0 is set and the
				// loop stops.
				if(SegmentUtils.peekCount(context.getCodewords(), context.position, this.getSegmentLength()) != this.getSegmentLength()) {
					context.setEncodingMode(0);
					break;
				}
			}
		}
		this.finish(context, buffer);
	}

	@Override
	public int getSegmentLength() {
		return 3;
	}

	/**
	 * Carriage return maps to 0, '*' to 1, '>' to 2, space to 3, digits to 4..13 and A..Z to
	 * 14..39. For example, '5' gives 53-48+4 = 9 and 'Z' gives 90-65+14 = 39. Each character
	 * yields one value.
	 */
	@Override
	public int encodeChar(char c, StringBuilder sb) {
		switch(c) {
			case '*':
				sb.append((char) 1);
				break;
			
			case '>':
				sb.append((char) 2);
				break;
			
			case ' ':
				sb.append((char) 3);
				break;
			
			case '\r':
				sb.append((char) 0);
				break;
			
			default:
				if(c >= '0' && c <= '9') {
					sb.append((char) (c-48+4));
				} else
				if(c >= 'A' && c <= 'Z') {
					sb.append((char) (c-65+14));
				} else {
					SegmentUtils.rejectChar(c);
				}
		}
		return 1;
	}

	@Override
	public void finish(DecoderContext context, StringBuilder buffer) {
		context.trimCodewords();
		int symbolBytesLeft = context.getSymbolInfo().getDataCapacity() - context.getCodewordsUsed();
		context.position -= buffer.length();
        // The 0xFE pad is skipped only when the remaining codeword count equals symbolBytesLeft
        // and both are at most 1.
        if (context.getRemainingCodewords() > 1 ||
                symbolBytesLeft > 1 ||
                context.getRemainingCodewords() != symbolBytesLeft) {
        	context.appendPad('\u00fe');
        }
        if(context.getBitsLeft() < 0) {
        	context.setEncodingMode(0);
        }
	}
}
