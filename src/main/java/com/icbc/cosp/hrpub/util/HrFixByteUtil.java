/*
 * Splits fixed-width records into fields and pads strings to a fixed width, with every width
 * measured in encoded bytes rather than chars, so a multi-byte character counts by its byte size.
 * The string split encodes the text, hands it to the byte split, and decodes each piece with the
 * same charset. The padding methods without a charset fall back to GBK. Input too short for a
 * split and input too long for a pad both throw rather than being truncated.
 */
package com.icbc.cosp.hrpub.util;

import java.nio.charset.Charset;
import java.util.ArrayList;

public class HrFixByteUtil {

    /**
     * 按定长拆分字节数组，超出定长总长度的剩余字节作为最后一个元素返回
     */
    public static byte[][] splitCols(byte[] allBts, int[] lenArr) throws Exception {
        // A null array is rejected here, so a null string given to the string variant also fails
        // at this point.
        if (allBts == null || lenArr == null || lenArr.length == 0) {
            throw new Exception("定长字节数据拆分参数错误");
        }
        int allLength = 0;
        for (int i = 0; i < lenArr.length; i++) {
            if (lenArr[i] <= 0) {
                throw new Exception("定长拆分时第(" + i + ")个长度属性值[" + lenArr[i] + "]非法");
            }
            allLength = allLength + lenArr[i];
        }
        if (allBts.length < allLength) {
            throw new Exception("定长数据至少需要[" + allLength + "]字节，实际仅[" + allBts.length + "]字节 ");
        }

        ArrayList<byte[]> list = new ArrayList<byte[]>();
        byte[] _bs;
        int index = 0;
        for (int i = 0; i < lenArr.length; i++) {
            _bs = new byte[lenArr[i]];
            System.arraycopy(allBts, index, _bs, 0, _bs.length);
            list.add(_bs);
            index = index + lenArr[i];
        }
        // Example: lenArr {2,3} with 7 input bytes gives pieces of 2 and 3 bytes plus a 2-byte
        // remainder, so the result has lenArr.length+1 elements only when bytes are left over.
        int les_len = allBts.length - allLength;
        if (les_len > 0) {
            _bs = new byte[les_len];
            System.arraycopy(allBts, allLength, _bs, 0, _bs.length);
            list.add(_bs);
        }
        return list.toArray(new byte[0][]);
    }

    /**
     * 将定长数据拆分成单个字段，长度按charset编码后的字节计算，便于处理中文字符
     * 
     * @param charset
     *            编码格式
     */
    public static String[] splitCols(String allChars, int[] lenArr, Charset charset) throws Exception {
        if (charset == null) {
            throw new Exception("定长数据拆分参数charset错误");
        }
        byte[] bts = allChars == null ? null : allChars.getBytes(charset);
        byte[][] btsArr2 = splitCols(bts, lenArr);
        String[] ret = new String[btsArr2.length];
        for (int i = 0; i < ret.length; i++) {
            // Each piece is decoded on its own, so a width that cuts through a multi-byte
            // character yields replacement characters on both sides of the cut instead of an
            // error.
            ret[i] = new String(btsArr2[i], charset);
        }
        return ret;
    }

    /**
     * Charset used by the three-argument lpad and rpad to measure byte length.
     */
    private static final Charset DefaultCharset_Pad = Charset.forName("GBK");

    /**
     * 按指定长度左侧填充指定的字符<br>
     * 
     * 此方法主要按指定字节长度去做填充，一般用于处理中英文混合场景：<br>
     * 如：
     * lpad("123",6,'0')-->"000123"<br>
     * lpad("中文字符",16,'0')-->"00000000中文字符"<br>
     * <br>
     * 未指定charset时默认采用GBK编码计算字节长度
     * 
     * @param length
     *            指定的长度（长度位数是按照charset编码后的字节单位）
     * @param padChar
     *            需要拼串时的字符
     */
    public static String lpad(String data, int length, char padChar) throws Exception {
        return lpad(data, length, padChar, DefaultCharset_Pad);
    }
    public static String lpad(String data, int length, char padChar, Charset charset) throws Exception {
        String sourceString = data;
        if (sourceString == null) {
            sourceString = "";
        }
        byte[] bytes = sourceString.getBytes(charset);
        if (bytes.length == length) {
            return sourceString;
        }
        if (bytes.length > length) {
            throw new Exception("定长填充数据[" + sourceString + "]超最大长度[" + length + "]");
        }
        StringBuilder buf = new StringBuilder();
        // The pad count is the byte shortfall, one padChar per missing byte, so the result reaches
        // the target byte length only when padChar encodes to a single byte; e.g. "中文字符" is 8 GBK
        // bytes, so width 16 adds eight '0's.
        int count = length - bytes.length;
        for (int k = 0; k < count; k++) {
            buf.append(padChar);
        }
        buf.append(sourceString);
        return buf.toString();
    }

    /**
     * 按指定长度右侧填充指定的字符<br>
     * 如：
     * rpad("123",6,'0')-->"123000"<br>
     * 注：此方法主要按指定字节长度去做填充，一般用于处理中英文混合场景
     * 未指定charset时默认采用GBK编码计算字节长度
     */
    public static String rpad(final String data, int length, char padChar) throws Exception {
        return rpad(data, length, padChar, DefaultCharset_Pad);
    }
    public static String rpad(final String data, int length, char padChar, Charset charset) throws Exception {
        String sourceString = data;
        if (sourceString == null) {
            sourceString = "";
        }
        byte[] bytes = sourceString.getBytes(charset);
        if (bytes.length == length) {
            return sourceString;
        }
        if (bytes.length > length) {
            throw new Exception("定长填充数据[" + sourceString + "]超最大长度[" + length + "]");
        }
        StringBuilder buf = new StringBuilder();
        buf.append(sourceString);
        int count = length - bytes.length;
        for (int k = 0; k < count; k++) {
            buf.append(padChar);
        }
        return buf.toString();
    }

}
