/*
 * Holds a trade template's output modules, built in document order from an outputs element. It
 * creates a fresh outputXmlTagMap, shared by its modules, to spot output tags that are set more
 * than once. It passes the caller's inputXmlTagMap through so each module can warn when an output
 * tag matches an input tag, so the input map must already be filled for those warnings to appear.
 */
package com.icbc.cosp.hrpub.api.inner.tradeCfg;

import com.icbc.cosp.hrpub.util.file.xmlReader.IXmlNode;
import com.icbc.cosp.hrpub.util.trx.Component.Log1;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 返回字段
 */
public class  CfgOutputs{


	private static final String TAG_MODULE = "module";	
	private final AModule.Output[]modules;	
	public AModule.Output[] getModules() {
		return modules;
	}
	public int getModuleCount(){
		return modules.length;
	}
	//--------------------------------------------	
	protected CfgOutputs(Log1 logger,HashMap<String, String> inputXmlTagMap,IXmlNode x_outputs) throws Exception {
		// With no outputs element, modules is an empty array rather than null, so getModuleCount
		// returns 0.
		if (x_outputs==null){
			this.modules= new AModule.Output[0];
			return;
		}
		_Funs.check_attrNames(x_outputs, null);
		_Funs.check_sonTagNames(x_outputs, new String[]{TAG_MODULE});
	
		// A local map, so duplicate output tags are detected only within this outputs element.
		HashMap<String, String> outputXmlTagMap = new HashMap<>();		
		ArrayList<AModule.Output> _list = new ArrayList<>();
		//------------------------------------------------------
		IXmlNode x_module = x_outputs.getSonHandler(TAG_MODULE);
		while(x_module!=null){		
			AModule.Output _module = new AModule.Output(logger,inputXmlTagMap,outputXmlTagMap,x_module);			
			_list.add(_module);
			x_module = x_module.getSameTagBrotherNext();
		}
		this.modules = _list.toArray(new AModule.Output[0]);		
	}	
}
