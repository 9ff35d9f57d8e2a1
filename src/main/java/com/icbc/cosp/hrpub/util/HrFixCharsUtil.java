/*
 * Keeps the older names for fixed-width splitting and padding by forwarding each call unchanged to
 * HrFixByteUtil; the pad helpers take the pad character before the length, the reverse of lpad and
 * rpad, so arguments must be reordered when moving callers across.
 */
package com.icbc.cosp.hrpub.util;

import java.nio.charset.Charset;

/**
 * @deprecated You should use the HrFixByteUtil instead them
 */
@Deprecated
public class HrFixCharsUtil {

    public static byte[][] splitCols(byte[] allBts, int[] len) throws Exception {
        return HrFixByteUtil.splitCols(allBts, len);
    }

    public static String[] splitCols(String allChars, int[] len, Charset charset) throws Exception {
        return HrFixByteUtil.splitCols(allChars, len, charset);
    }

    public static String leftPad(String data, char pad, int len) throws Exception {
        return HrFixByteUtil.lpad(data, len, pad);
    }
    
    public static String leftPad(String data, char pad, int len, Charset charset)
            throws Exception {

        return HrFixByteUtil.lpad(data, len, pad, charset);
    }

    public static String rightPad(String data, char pad, int len)
            throws Exception {

        return HrFixByteUtil.rpad(data, len, pad);
    }

    public static String rightPad(String data, char pad, int len, Charset charset)
            throws Exception {

        return HrFixByteUtil.rpad(data, len, pad, charset);
    }

}
