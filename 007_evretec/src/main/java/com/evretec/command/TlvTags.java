/*
 * Holds TLV tag names as four-character uppercase hex strings, mostly DF-prefixed with a few 5F
 * and 1F tags, so other code can refer to a tag by constant name.
 */
package com.evretec.command;

public class TlvTags {

	/**
	 * These are plain Strings, so they match other tag text only with the same letter case, e.g.
	 * "DF1A" but not "df1a".
	 */
	public static final String tagDF35 = "DF35";
	public static final String tagDF01 = "DF01";
	public static final String tagDF02 = "DF02";
	public static final String tagDF03 = "DF03";
	public static final String tagDF04 = "DF04";
	public static final String tagDF05 = "DF05";
	public static final String tagDF06 = "DF06";
	public static final String tagDF08 = "DF08";
	public static final String tagDF09 = "DF09";
	public static final String tagDF13 = "DF13";
	public static final String tagDF18 = "DF18";
	public static final String tagDF19 = "DF19";
	public static final String tagDF1A = "DF1A";
	public static final String tagDF1B = "DF1B";
	public static final String tagDF1C = "DF1C";
	public static final String tagDF0A = "DF0A";
	public static final String tagDF0B = "DF0B";
	public static final String tag5F0C = "5F0C";
	public static final String tag5F0D = "5F0D";
	public static final String tagDF20 = "DF20";
	public static final String tag5F0A = "5F0A";

	public static final String tag5F0B = "5F0B";

	public static final String tag5F0F = "5F0F";

	public static final String tag1F01 = "1F01";
	public static final String tag5F01 = "5F01";

}
