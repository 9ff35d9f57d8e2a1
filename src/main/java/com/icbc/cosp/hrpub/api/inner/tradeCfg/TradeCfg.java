/*
 * Parses one trade XML file into a configuration holding its URI and its input and output data
 * areas. It also records the file's modification time so a cache can tell when the configuration
 * is stale. The constructor walks the required config root, checks that only known attributes and
 * child tags appear, and rejects a blank description or URI. It then builds the input area before
 * the output area, handing both the same tag map. A file whose two areas both have no modules is
 * rejected.
 */
package com.icbc.cosp.hrpub.api.inner.tradeCfg;

import com.icbc.cosp.hrpub.util.file.xmlReader.IXmlNode;
import com.icbc.cosp.hrpub.util.file.xmlReader.VXmlReader;
import com.icbc.cosp.hrpub.util.trx.Component.Log1;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;

public final class TradeCfg {

    static private Charset FILE_CHARSET = Charset.forName("UTF-8");

    final static private String _TAG_description = "description";
    final static private String _TAG_URI = "URI";
    final static private String _TAG_inputs = "inputs";
    final static private String _TAG_outputs = "outputs";

    /**
     * Captured before parsing, so if the file is edited during the parse, the cache sees a newer
     * time on its next check and reparses.
     */
    final private long fileLastModifyTime;

    public long getFileLastModifyTime() {
        return this.fileLastModifyTime;
    }

    final private String URI;

    public String getURI() {
        return this.URI;
    }

    private final CfgInputs area_inputs; // 上送入数据区

    public CfgInputs getArea_inputs() {
        return this.area_inputs;
    }

    private final CfgOutputs area_outputs; // 下传出数据区

    public CfgOutputs getArea_outputs() {
        return this.area_outputs;
    }

    protected TradeCfg(final File xmlfile, final Log1 logger) throws Exception {

        this.fileLastModifyTime = xmlfile.lastModified();

        final IXmlNode x_config = VXmlReader.parse(xmlfile, FILE_CHARSET, false).getSonHandler("config");
        if (x_config == null)
            throw new Exception(xmlfile.getName() + "配置中未找到config根节点");

        // The root may carry no attributes and only the four listed tags as children; anything
        // else throws.
        _Funs.check_attrNames(x_config, null);
        _Funs.check_sonTagNames(x_config, new String[] { _TAG_description, _TAG_URI, _TAG_inputs, _TAG_outputs });

        final IXmlNode x_description = x_config.getSonHandler(_TAG_description);
        if (x_description == null)
            throw new Exception(x_config.getTagQName() + "->" + _TAG_description + "功能描述未定义");
        _Funs.check_attrNames(x_description, null);
        _Funs.check_sonTagNames(x_description, null);
        {
            // The description is only checked for being non-blank after trimming; its text is not
            // kept.
            String description = x_description.getValue("").trim();
            if (description.length() == 0)
                throw new Exception(x_config.getTagQName() + "->" + _TAG_description + "值无效");
        }

        final IXmlNode x_uri = x_config.getSonHandler(_TAG_URI);
        if (x_uri == null)
            throw new Exception(x_config.getTagQName() + "->" + _TAG_URI + "未定义");
        _Funs.check_attrNames(x_uri, null);
        _Funs.check_sonTagNames(x_uri, null);

        this.URI = x_uri.getValue("").trim();
        if (this.URI.length() == 0)
            throw new Exception(x_config.getTagQName() + "->" + _TAG_URI + "值无效");

        // One map, created fresh for each parse, is shared by both areas.
        final HashMap<String, String> inputXmlTagMap = new HashMap<String, String>();

        // Unlike description and URI, inputs and outputs are passed on without a null check here,
        // so either tag may be absent at this point.
        final IXmlNode x_inputs = x_config.getSonHandler(_TAG_inputs);
        area_inputs = new CfgInputs(logger, inputXmlTagMap, x_inputs);

        final IXmlNode x_outputs = x_config.getSonHandler(_TAG_outputs);
        area_outputs = new CfgOutputs(logger, inputXmlTagMap, x_outputs);

        // Either area alone may be empty: an output-only trade with zero input modules passes, but
        // zero modules in both fails.
        if (area_inputs.getModuleCount() == 0 && area_outputs.getModuleCount() == 0)
            throw new Exception("无任何有效的上送/下传数据区配置");

        logger.debug("配置文件解析成功...");
    }
}
