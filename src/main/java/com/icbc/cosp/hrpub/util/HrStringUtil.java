/*
 * Small string helpers: a check that a trimmed string holds only '0' characters, and two splitters
 * that, unlike String.split, take the separator literally and keep every empty field, including
 * leading and trailing ones.
 */
package com.icbc.cosp.hrpub.util;

import java.util.ArrayList;

public class HrStringUtil {

    /***
     * <pre>
     *  判断输入串是否全部为数字0
     *  为空、长度为0、存在非0字符都返回false
     * </pre>
     */
    public static boolean isAllChar0(String code) {
        // Surrounding whitespace is ignored, so " 000 " counts as all zeros.
        if(code == null || code.trim().length() == 0) {
            return false ;
        }
        String str = code.trim() ;
        for(int i = 0 ; i<str.length() ; i++) {
            if( str.charAt(i) != '0') {
                return false;
            }
        }
        return true ;
    }
    
    /**
     * 按分割符分割字符串（不会过滤掉空串，连续分割符之间返回空串）
     */
    public static String[] split(String source, String splitStr) {
        if (source == null || source.length() == 0) {
            return new String[0];
        }
        // An empty or null separator could not advance the scan, so the whole source is returned
        // as one field.
        if (splitStr == null || splitStr.length() == 0) {
            return new String[]{source};
        }
        ArrayList<String> list = new ArrayList<String>();
        String ls_str;
        int begin =0;
        int pos  = source.indexOf(splitStr);
        while(pos >= 0) {
            ls_str = source.substring(begin,pos);
            list.add(ls_str);
            // Skipping the full separator length stops overlapping matches: "aaa" split on "aa"
            // gives "" and "a".
            begin = pos + splitStr.length();
            pos = source.indexOf(splitStr, begin);            
        }
        // The text after the last separator is always added, so "a,,b," split on "," gives four
        // fields: a, empty, b, empty.
        list.add(source.substring(begin));
        String[] ret = list.toArray(new String[0]);
        list = null;
        return ret;
    }

    /**
     * 按分割符分割字符串（不会过滤掉空串，连续分割符之间返回空串）<br>
     * 注：此处是按字符分割，上面是按分割符串方式分割
     */
    public static String[] split(String source, char pChar) {
        if (source == null || source.length() == 0) {
            return new String[0];
        }
        ArrayList<String> list = new ArrayList<String>();
        String ls_str;
        int begin =0;
        int pos  = source.indexOf(pChar);
        while(pos >= 0) {
            ls_str = source.substring(begin,pos);
            list.add(ls_str);
            begin = pos+1 ;
            pos = source.indexOf(pChar, begin);            
        }
        list.add(source.substring(begin));
        String[] ret = list.toArray(new String[0]);
        list = null;
        return ret;
    }

}
