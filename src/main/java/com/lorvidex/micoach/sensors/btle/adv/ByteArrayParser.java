/*
 * Static helpers: readUint8 and readUint16 turn Java's signed bytes into unsigned little-endian
 * values, and toHexString renders bytes as two upper-case hex digits each for logging.
 */
package com.lorvidex.micoach.sensors.btle.adv;

/**
 * Reads the little-endian numbers of Bluetooth LE data and writes bytes as hex for the log.
 * 
 */
public final class ByteArrayParser {

	/**
	 * Hex digits.
	 */
	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * Utility class.
	 */
	private ByteArrayParser() {
	}

	/**
	 * Writes bytes as hex.
	 * 
	 * @param bytes
	 *            the bytes, may be null
	 * @return the hex text, "null" for null
	 */
	public static String toHexString(final byte[] bytes) {
		if (bytes == null) {
			return "null";
		}
		StringBuilder text = new StringBuilder(bytes.length * 2);
		for (byte value : bytes) {
			// Masking after the shift removes sign extension; e.g. byte 0xA5 (-91) gives the
			// digits A and 5.
			text.append(HEX_DIGITS[(value >> 4) & 0x0F]).append(HEX_DIGITS[value & 0x0F]);
		}
		return text.toString();
	}

	/**
	 * Reads an unsigned 8-bit number.
	 * 
	 * @param bytes
	 *            the bytes
	 * @param offset
	 *            index of the number
	 * @return the number
	 */
	public static int readUint8(final byte[] bytes, final int offset) {
		// Masking turns a signed byte into 0 to 255; e.g. -1 becomes 255.
		return bytes[offset] & 0xFF;
	}

	/**
	 * Reads an unsigned little-endian 16-bit number.
	 * 
	 * @param bytes
	 *            the bytes
	 * @param offset
	 *            index of the low byte
	 * @return the number
	 */
	public static int readUint16(final byte[] bytes, final int offset) {
		// Low byte first: bytes 0x34 then 0x12 at offset give 0x1234 = 4660, and masking both
		// bytes keeps the result from going negative.
		return readUint8(bytes, offset) | (readUint8(bytes, offset + 1) << 8);
	}
}
