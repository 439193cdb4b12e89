package com.evretec.command;

/**
 * Base of the K21 commands that send through {@link Transfer} and parse the reply with the
 * CommandBuffer helpers. A parsed field is read under the names the commands were written with
 * (ParsedBuffer, LLVarData, LLVarBuffer, BufferField, BufferResult); offset and nextOffset both
 * point just past the field.
 */
public abstract class BaseCommand extends CommandBuffer {

	public class BufferResult extends BufferSegment {
		public int nextOffset = 0;
	}

	public class BufferField extends BufferResult {
	}

	public class LLVarBuffer extends BufferField {
	}

	public class LLVarData extends LLVarBuffer {
	}

	public class ParsedBuffer extends LLVarData {
	}

	@Override
	protected ParsedBuffer getLLVARBuffer(byte[] orgBuf, int offset) {
		return toParsed(super.getLLVARBuffer(orgBuf, offset));
	}

	@Override
	protected ParsedBuffer getFIXBuffer(byte[] orgBuf, int fixedLength, int offset) {
		return toParsed(super.getFIXBuffer(orgBuf, fixedLength, offset));
	}

	private ParsedBuffer toParsed(BufferSegment segment) {
		ParsedBuffer parsed = new ParsedBuffer();
		parsed.data = segment.data;
		parsed.offset = segment.offset;
		parsed.nextOffset = segment.offset;
		return parsed;
	}
}
