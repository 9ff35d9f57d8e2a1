/*
 * Builds the JSON request body for a trade by reading values from the transaction context at the
 * tag paths named in the configuration's input area. getInputData walks each input module in order
 * and adds its fields to one builder. A plain module yields keys of the form module.field, and a
 * loop module yields a list of maps under the module name. Each value is resolved and validated by
 * pri_getFieldInputValueByBasTag, which applies the default, the must-input rule and a byte-length
 * limit.
 */
package com.icbc.cosp.hrpub.api.inner.tradeData;

import com.icbc.apip.invoker.JsonBuilder;
import com.icbc.cosp.hrpub.api.inner.tradeCfg.AField;
import com.icbc.cosp.hrpub.api.inner.tradeCfg.AModule;
import com.icbc.cosp.hrpub.api.inner.tradeCfg.TradeCfg;
import com.icbc.cosp.hrpub.util.trx.Component.Log1;
import com.icbc.ctp.core.IContext;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TradeData_input {
    private final TradeCfg      cfg;
    private final IContext      context;
    private final Log1          logger;


    public TradeData_input(final IContext context, final Log1 logger, final TradeCfg tradeCfg) {
        this.context = context;
        this.logger = logger.copy(this.getClass());
        this.cfg = tradeCfg;
    }

    public JsonBuilder getInputData() throws Exception {
        /*
         * 获取交易上送数据
         */
        final JsonBuilder build = JsonBuilder.create();
        for (final AModule.Input _module : cfg.getArea_inputs().getModules()) {
            pri_getModuleInputData(_module, build);
        }
        return build;
    }

    public void pri_getModuleInputData(final AModule.Input module, final JsonBuilder build) throws Exception {

        final AField.Input[] fields = module.getFields();

        if (!module.isIsloop()) { // 非循环上送
            for (final AField.Input field : fields) {

                // Empty or absent values are skipped rather than sent, so an optional field with
                // no value and no default produces no key.
                final String _value = pri_getFieldInputValueByBasTag(field, module.getBasTag());
                if (_value == null || _value.length() <= 0)
                    continue;

                build.add(module.getName() + "." + field.getName(), _value);

            }
            return;

        }

        // Loop modules index rows through basTag, so an empty one is rejected before any lookup.
        if (module.getBasTag().length() == 0)
            throw new Exception(module.getDebugXmlPath() + "为循环上送区，但basTag属性无效");

        this.logger.debug("准备获取上送的明细数据");

        int i_pos = 1;
        final List<Map<String, String>> addList = new ArrayList<Map<String, String>>();
        // Rows are read until the first index whose area is absent, so a gap ends the loop: with
        // rows at [1], [2] and [4], only two rows are sent.
        while (true) {
            String _basTag = module.getBasTag();
            // For example, basTag a/b[?]/ at i_pos 2 becomes a/b[2]/, and the existence check uses
            // a/b[2] without the trailing slash. Every [?] in the tag is replaced.
            _basTag = _basTag.replaceAll("\\[\\?\\]", "\\[" + i_pos + "\\]");
            String s_checkTag = _basTag;
            if (s_checkTag.endsWith("/"))
                s_checkTag = _basTag.substring(0, _basTag.length() - 1);

            final Object _area = this.context.getValueAt(s_checkTag);
            if (_area == null) {
                // Having no row at [1] is an error, so a loop area is never sent as an empty list.
                if (addList.size() == 0) {
                    throw new Exception("上送循环数组区域[" + module.getName() + "][" + module.getBasTag() + "]无数据");
                }
                this.logger.debug("上送明细记录数量[" + addList.size() + "]");
                build.add(module.getName(), addList);
                break;
            }

            final Map<String, String> map1 = new HashMap<String, String>();

            for (final AField.Input field : fields) {

                final String _value = pri_getFieldInputValueByBasTag(field, _basTag);
                if (_value == null || _value.length() <= 0)
                    continue;

                map1.put(field.getName(), _value);

            }
            // A row is added even if all its fields were skipped, giving an empty map in the list.
            addList.add(map1);
            i_pos++;

        }
        return;
    }

    private static final Charset CHARSET = Charset.forName("GBK");

    public String pri_getFieldInputValueByBasTag(final AField.Input field, final String basTag) throws Exception {
        // The field tag is appended directly to basTag, so any separator must already be in one of
        // the two.
        final String _tag = basTag + field.getTag();
        String retValue = (String) this.context.getValueAt(_tag);
        // The default applies only when the context has no value; an empty string found in the
        // context is kept and does not fall back.
        if (retValue == null)
            retValue = field.getDefaultValue();

        if (field.isMustInput()) {
            if (retValue == null || retValue.length() == 0) {
                throw new Exception(field.getDebugXmlPath() + ",name[" + field.getName() + "][mustInput=true],来源节点["
                        + _tag + "]值无效,且无默认值");
            }
        }

        // 检查长度
        if (field.getMaxLength() > 0 && retValue != null && retValue.length() > 0) {
            // The limit counts GBK bytes, not characters: three Chinese characters take six bytes
            // and fail a maxLength of 5.
            if (retValue.getBytes(CHARSET).length > field.getMaxLength()) {
                throw new Exception(field.getDebugXmlPath() + ",name[" + field.getName() + "],值[" + retValue
                        + "]超过最大长度" + field.getMaxLength());
            }
        }

        return retValue;
    }
}
