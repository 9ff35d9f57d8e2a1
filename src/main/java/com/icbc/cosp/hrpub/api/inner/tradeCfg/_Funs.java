/*
 * Whitelist checks for XML nodes used while parsing trade configuration. Each attribute or child
 * tag name found on a node must appear in the allowed array, or an exception naming the node path
 * and the offending name is thrown.
 */
package com.icbc.cosp.hrpub.api.inner.tradeCfg;

import com.icbc.cosp.hrpub.util.file.xmlReader.IXmlNode;

class _Funs {

    /**
     * A null allowed array means the node may have no attributes at all. A null name list from the
     * node means there is nothing to check. Matching is exact and case-sensitive, by equals.
     */
    static public void check_attrNames(final IXmlNode x, final String[] attrnames) throws Exception {
        final String[] arr = x.getAttrQNames();
        if (arr == null)
            return;
        for (final String fName : arr) {
            if (attrnames == null)
                throw new Exception(x.getTagPathForDebug() + "." + fName + "属性配置无法识别");

            boolean isAlow = false;
            for (final String eName : attrnames) {
                if (fName.equals(eName)) {
                    isAlow = true;
                    break;
                }
            }
            if (!isAlow) {
                throw new Exception(x.getTagPathForDebug() + "." + fName + "属性配置无法识别");
            }
        }
    }

    /**
     * Same rule as check_attrNames, applied to child tag names. Repeats of an allowed tag pass,
     * since only membership is tested.
     */
    static public void check_sonTagNames(final IXmlNode x, final String[] sonTagNames) throws Exception {
        final String[] arr = x.getSonTagQNames();
        if (arr == null)
            return;
        for (final String fName : arr) {
            if (sonTagNames == null)
                throw new Exception(x.getTagPathForDebug() + "->" + fName + "标签配置无法识别");

            boolean isAlow = false;
            for (final String eName : sonTagNames) {
                if (fName.equals(eName)) {
                    isAlow = true;
                    break;
                }
            }
            if (!isAlow) {
                throw new Exception(x.getTagPathForDebug() + "->" + fName + "标签配置无法识别");
            }
        }
    }

}
