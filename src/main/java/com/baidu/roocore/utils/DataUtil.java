package com.baidu.roocore.utils;

/**
 * Byte helpers for the TV protocols. Integers are big-endian (high byte first).
 */
public class DataUtil {

    public static int bytesToInt2(byte[] src, int offset) {
        return ((src[offset] & 0xFF) << 24)
                | ((src[offset + 1] & 0xFF) << 16)
                | ((src[offset + 2] & 0xFF) << 8)
                | (src[offset + 3] & 0xFF);
    }

    public static byte[] intToBytes2(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static byte[] hexStr2Bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static byte[] byteMerger(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] merged = new byte[length];
        int off = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, merged, off, part.length);
            off += part.length;
        }
        return merged;
    }
}
