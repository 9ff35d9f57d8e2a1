package com.icbc.cosp.hrpub.util;

import java.text.DecimalFormat;

public class HrNumberUtil {

    /**
     * 检查两个double是否相等(误差1.E-4) 此方法考虑到运算中会有精度问题，因此做了误差比对
     * 主要用于3位小数精度的金额、数量、比例等类型直接的相等比较。
     */
    public static boolean equalsAmount(double d1, double d2) {
        // Tolerance 0.0001 covers values with three decimals, e.g. 0.1+0.2 vs 0.3 compares equal,
        // while 1.001 vs 1.002 does not.
        double sub = d1 - d2;
        if (Math.abs(sub) < 1.E-4) {
            return true;
        }
        return false;
    }
    
    /**
     * <pre>
     * 根据格式化字符格式化数字
     * @param i_amount 待格式化数字
     * @param i_format 格式化格式串。"#"表示该位数字可省略，如"#.##"表示最多保留两位小数,
     * "0"表示该位数字必须保留，如保留三位小数"#.000"
     * </pre>
     * @return String
     */
    public static String format(double i_amount, String i_format) {
        //变量定义
        DecimalFormat nf;

        //功能实现
        nf = new DecimalFormat();
        // applyPattern runs afterwards and may reset this setting from the pattern, so the pattern
        // decides whether the separator shows.
        nf.setDecimalSeparatorAlwaysShown(true);
        nf.applyPattern(i_format);

        return nf.format(i_amount);
    }
    
    
}
