/*
 * Static conversions between hex, binary, decimal, ASCII and IEEE-754 float text, with zero
 * padding to fixed widths. One hex digit stands for four bits, one ASCII character for eight bits
 * or two hex digits, and a float for its 32-bit int pattern. The padding helpers rely on Commons
 * Lang leftPad and rightPad, which never shorten a value already at or above the length.
 */
package com.ai.abc.util;

import java.math.BigInteger;

import org.apache.commons.lang.StringUtils;

public class BinaryUtil {
    public static String hexToBinary(String hexText, int bitLength)
    {
        StringBuilder bits = new StringBuilder();
        for (char hexDigit : hexText.toCharArray())
        {
            // Each hex digit becomes exactly four bits, e.g. 'A' -> 1010 and '3' -> 0011, so zeros
            // inside the text are kept.
            bits.append(leftPadWithZero(Integer.toBinaryString(Character.digit(hexDigit, 16)), 4));
        }
        // The whole string is then padded to bitLength, e.g. ("A", 8) -> 00001010; a bitLength
        // under four times the digit count leaves it unchanged.
        return leftPadWithZero(bits.toString(), bitLength);
    }

    public static String binaryToHex(String binaryText)
    {
        String hexText = new BigInteger(binaryText, 2).toString(16);
        // BigInteger drops leading zeros, so the hex is padded back to ceil(bits / 4) digits, e.g.
        // 00000101 -> "5" -> "05".
        return leftPadWithZero(hexText, (binaryText.length() + 3) / 4);
    }

    public static String hexToDecimal(String hexText)
    {
        return new BigInteger(hexText, 16).toString();
    }

    public static String binaryToDecimal(String binaryText)
    {
        return new BigInteger(binaryText, 2).toString();
    }

    public static String hexToAscii(String hexText)
    {
        StringBuilder text = new StringBuilder();
        // Two hex digits per character; an odd trailing digit is ignored, e.g. "414" -> "A".
        for (int i = 0; i + 2 <= hexText.length(); i += 2)
        {
            text.append((char)Integer.parseInt(hexText.substring(i, i + 2), 16));
        }
        return text.toString();
    }

    public static String binaryToAscii(String binaryText)
    {
        StringBuilder text = new StringBuilder();
        // Eight bits per character; a final group shorter than eight bits is dropped.
        for (int i = 0; i + 8 <= binaryText.length(); i += 8)
        {
            text.append((char)Integer.parseInt(binaryText.substring(i, i + 8), 2));
        }
        return text.toString();
    }

    public static String asciiToHex(String text)
    {
        StringBuilder hexText = new StringBuilder();
        for (char c : text.toCharArray())
        {
            hexText.append(leftPadWithZero(Integer.toHexString(c), 2));
        }
        return hexText.toString();
    }

    public static String asciiToBinary(String text)
    {
        StringBuilder bits = new StringBuilder();
        for (char c : text.toCharArray())
        {
            bits.append(leftPadWithZero(Integer.toBinaryString(c), 8));
        }
        return bits.toString();
    }

    // IEEE-754 single precision
    public static String hexToFloat(String hexText)
    {
        // The cast keeps the low 32 bits of the parsed long as the float's bit pattern, e.g.
        // 3F800000 -> 1.0.
        return String.valueOf(Float.intBitsToFloat((int)Long.parseLong(hexText, 16)));
    }

    public static String binaryToFloat(String binaryText)
    {
        return String.valueOf(Float.intBitsToFloat((int)Long.parseLong(binaryText, 2)));
    }

    public static String floatToHex(String floatText)
    {
        return leftPadWithZero(Integer.toHexString(Float.floatToIntBits(Float.parseFloat(floatText))), 8);
    }

    public static String floatToBinary(String floatText)
    {
        // toBinaryString omits leading zeros of positive patterns, so padding to 32 restores the
        // full word, e.g. 1.0 -> 00111111100000000000000000000000.
        return leftPadWithZero(Integer.toBinaryString(Float.floatToIntBits(Float.parseFloat(floatText))), 32);
    }

    public static Byte bitStringToByte(String bitString, int radix)
    {
        // Parsed values from 128 to 255 wrap to negative bytes, e.g. ("11111111", 2) -> -1.
        return (byte)Integer.parseInt(bitString, radix);
    }

    public static String leftPadWithZero(String value, int length)
    {
        return leftPadWith(value, "0", length);
    }

    public static String leftPadWith(String value, String symbol, int length)
    {
        return StringUtils.leftPad(value, length, symbol);
    }

    public static String rightPadWith(String value, String symbol, int length)
    {
        return StringUtils.rightPad(value, length, symbol);
    }
}
