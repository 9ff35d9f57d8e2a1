/*
 * Copies a trade response back into the transaction context following the configuration's output
 * area. For each output module, the response entry under the module's name is written field by
 * field to context paths built from basTag and the field tag. A loop module expects a list of maps
 * and fills one indexed row per element.
 */
package com.icbc.cosp.hrpub.api.inner.tradeData;

import com.icbc.cosp.hrpub.api.inner.tradeCfg.AField;
import com.icbc.cosp.hrpub.api.inner.tradeCfg.AModule;
import com.icbc.cosp.hrpub.api.inner.tradeCfg.TradeCfg;
import com.icbc.cosp.hrpub.util.trx.Component.Log1;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.exception.ContextEvaluateException;

import java.util.List;
import java.util.Map;

public final class TradeData_output {
	private final TradeCfg cfg;
	private final IContext context;
	private final Log1 logger;

	public TradeData_output(final IContext context, final Log1 logger, final TradeCfg tradeCfg) {
		this.context = context;
		this.logger = logger.copy(this.getClass());
		this.cfg = tradeCfg;
	}

	public void setOutPutData(Map<String, Object> resp) throws Exception {

		for (final AModule.Output _module : cfg.getArea_outputs().getModules()) {
			Object module_data = resp.get(_module.getName());
			pri_setModuleOutputData(_module, module_data);
		}
		return;

	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void pri_setModuleOutputData(final AModule.Output module, Object module_data) throws Exception {

		final AField.Output[] fields = module.getFields();

		if (!module.isIsloop()) { // 非循环区

			// An absent module entry is not an error here: map stays null and every field's target
			// path is set to null.
			Map map = null;
			if (module_data != null) {
				if (!(module_data instanceof Map))
					throw new Exception("返回数据区[" + module.getName() + "]不是Map数据区");
				map = (Map) module_data;
			}

			for (final AField.Output field : fields) {
				pri_setFieldOutputData(field, map, module.getBasTag());
			}

			return;
		}

		// 循环区
		if (module_data == null)
			return;
		// Absent loop data, returned just above, writes nothing and leaves existing context rows
		// untouched; data that is present must be a List.
		if (!(module_data instanceof List))
			throw new Exception("返回数据域[" + module.getName() + "]不是循环列表数据区");

		List list = (List) module_data;
		// 开始循环设置数据
		for (int i = 0; i < list.size(); i++) {
			Object _map = list.get(i);
			// The first null or non-Map element ends the copy, so later elements are ignored even
			// if valid.
			if (_map == null)
				break;
			if (!(_map instanceof Map))
				break;
			// Rows are numbered from 1: element 0 fills basTag with [?] replaced by [1].
			String _basTag = module.getBasTag().replaceAll("\\[\\?\\]", "\\[" + (i + 1) + "\\]");

			for (final AField.Output field : fields) {
				pri_setFieldOutputData(field, (Map<?, ?>) _map, _basTag);
			}

		}

	}

	private void pri_setFieldOutputData(AField.Output field, Map<?, ?> area, String _basTag)
			throws ContextEvaluateException {
		String s_value = null;
		if (area != null) {
			// Values are matched by field name and stored as their toString text. A key not
			// present writes null rather than skipping the path.
			Object value = area.get(field.getName());
			if (value != null) {
				s_value = value.toString();
			}
		}
		context.setValueAt(_basTag + field.getTag(), s_value);

		
	}
}
