/*
 * Holds a trade template's input modules, built in document order from the module children of an
 * inputs element. Each AModule.Input registers its field tags in the caller-supplied
 * inputXmlTagMap, which CfgOutputs also takes as a parameter.
 */
package com.icbc.cosp.hrpub.api.inner.tradeCfg;

import com.icbc.cosp.hrpub.util.file.xmlReader.IXmlNode;
import com.icbc.cosp.hrpub.util.trx.Component.Log1;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * field输入字段分区
 */
public class  CfgInputs{
	
	private static final String TAG_MODULE = "module";	
	//--------------------------------------------
	private final AModule.Input[] modules ;
	public AModule.Input[] getModules() {
		return modules;
	}
	public int getModuleCount(){
		return modules.length;
	}
	
	protected CfgInputs(Log1 logger,HashMap<String, String> inputXmlTagMap,IXmlNode x_inputs) throws Exception {
		// With no inputs element, modules is an empty array rather than null, so getModuleCount
		// returns 0 and the map stays untouched.
		if (x_inputs==null){
			this.modules= new AModule.Input[0];
			return;
		}		
		_Funs.check_attrNames(x_inputs, null);
		_Funs.check_sonTagNames(x_inputs, new String[]{TAG_MODULE});
		
		ArrayList<AModule.Input> _list = new ArrayList<>();
		//------------------------------------------------------
		IXmlNode x_module = x_inputs.getSonHandler(TAG_MODULE);
		while(x_module!=null){		
			AModule.Input _module = new AModule.Input(logger,inputXmlTagMap,x_module);			
			_list.add(_module);
			x_module = x_module.getSameTagBrotherNext();
		}
		this.modules = _list.toArray(new AModule.Input[0]);
	}	
}
