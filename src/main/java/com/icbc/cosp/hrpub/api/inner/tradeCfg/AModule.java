/*
 * Describes one module of a trade template: a group of fields sharing a basTag prefix, optionally
 * marked as a loop area. The base reads and validates name, loop, basTag and mark. Input and
 * Output then accept only field children and build their field arrays in document order. For each
 * field they record the full tag, basTag plus the field's tag, as a key in maps the caller shares
 * across modules, and log a debug message when a key is reused. Output modules also log when a key
 * already appears in the input map. Map values are always empty strings; only the keys matter.
 */
package com.icbc.cosp.hrpub.api.inner.tradeCfg;

import com.icbc.cosp.hrpub.util.file.xmlReader.IXmlNode;
import com.icbc.cosp.hrpub.util.trx.Component.Log1;

import java.util.ArrayList;
import java.util.HashMap;

public class AModule {
	
	public static final class Input extends AbstactModule{
		private static final String TAG_FIELD = "field";		
		private final AField.Input[]fields;
		public AField.Input[] getFields() {
			return fields;
		}
		//-------------------------------
		protected Input(Log1 logger,HashMap<String, String> inputXmlTagMap,IXmlNode x_module) throws Exception {
			super(x_module);
			_Funs.check_sonTagNames(x_module, new String[]{TAG_FIELD});
			_Funs.check_attrNames(x_module, new String[]{"name","basTag","loop","mark"});
						
			ArrayList<AField.Input> _list = new ArrayList<>();
			IXmlNode x_field = x_module.getSonHandler(TAG_FIELD);
			while(x_field!=null){
				AField.Input f = new AField.Input(x_field);					
				
				// Plain concatenation with no separator added: basTag "/A" with tag "/b" gives
				// "/A/b".
				String _key = this.getBasTag() + f.getTag();//记录值
				String _value1 = inputXmlTagMap.get(_key);
				if (_value1!=null){
					// A repeated key does not fail; the field is still added, and only a debug
					// message is logged.
					logger.debug("有多个字段从["+_key+"]取值，请确保字段含义一致");
				}else{
					inputXmlTagMap.put(_key, "");
				}
				_list.add(f);
				x_field = x_field.getSameTagBrotherNext();
			}			
			this.fields = _list.toArray(new AField.Input[0]);		
		}				
	}
	
	
	public static final class Output extends AbstactModule{
		private static final String TAG_FIELD = "field";		
		private final AField.Output[]fields;
		public AField.Output[] getFields() {
			return fields;
		}
		//-------------------------------
		protected Output(Log1 logger,HashMap<String, String> inputXmlTagMap,HashMap<String, String> outputXmlTagMap,IXmlNode x_module) throws Exception {
			super(x_module);
			_Funs.check_sonTagNames(x_module, new String[]{TAG_FIELD});
			_Funs.check_attrNames(x_module, new String[]{"name","basTag","loop","mark"});

			ArrayList<AField.Output> _list = new ArrayList<>();
			IXmlNode x_field = x_module.getSonHandler(TAG_FIELD);
			while(x_field!=null){
				AField.Output f = new AField.Output(x_field);					
				
				String _key = this.getBasTag() + f.getTag();//记录值
				String _value1 = outputXmlTagMap.get(_key);
				if (_value1!=null){
					logger.debug("有多个字段设值到["+_key+"]，请确保输出字段含义一致");				
				}else{
					outputXmlTagMap.put(_key, "");
				}
				// Flags an output key that an input field also reads, because writing the result
				// back may overwrite the sent value.
				_value1 = inputXmlTagMap.get(_key);
				if (_value1!=null){
					logger.debug("上送区["+_key+"],在执行后可能会被覆盖掉原上送值，请确认");				
				}
				_list.add(f);
				x_field = x_field.getSameTagBrotherNext();
			}			
			this.fields = _list.toArray(new AField.Output[0]);		
		}		
		
	}
	
	
	private static abstract class AbstactModule{
		final private String debugXmlPath ;
		final private String name ;
		final private String basTag ;
		final private boolean isloop;
		final private String mark ;
		
		public String getDebugXmlPath() {
			return debugXmlPath;
		}
		public String getName() {
			return name;
		}
		public String getBasTag() {
			return basTag;
		}
		public boolean isIsloop() {
			return isloop;
		}
		public String getMark() {
			return mark;
		}


		public AbstactModule(IXmlNode  x_module) throws Exception{
			this.debugXmlPath = x_module.getTagPathForDebug();
			this.name = x_module.getAttrValue("", "name");
			if (name==null||name.trim().length()==0){
				throw new Exception(this.debugXmlPath+"未配置name属性");
			}
			if (this.name.length()!=this.name.trim().length()){
				throw new Exception(this.debugXmlPath+"属性name值["+this.name+"]非法");				
			}
			//loop <module name="处理1" loop="true" basTag="/CWT3202/applicantDept[?]">
			String  s = x_module.getAttrValue("", "loop");
			if (s != null){				
				if (s.equals("true")){
					this.isloop = true;
				}else if (s.equals("false")){
					this.isloop = false;			
				}else{
					throw new Exception(this.debugXmlPath+"属性loop值["+s+"]非法");						
				}
			}else{
				this.isloop = false;
			}
			
			//basTag
			this.basTag = x_module.getAttrValue("", "basTag");
			// basTag may be empty but must be present, and surrounding whitespace is rejected.
			if (this.basTag==null){
				throw new Exception(this.debugXmlPath+"未配置basTag属性");
			}
			if (this.basTag.length()!=this.basTag.trim().length()){
				throw new Exception(this.debugXmlPath+"属性basTag值["+this.basTag+"]非法");				
			}
			// A non-loop module must not contain "[?]" in basTag; a loop module must contain it,
			// which also rules out an empty basTag.
			if (!this.isloop){
				//isloop=false
				int i_index = this.basTag.indexOf("[?]");
				if (i_index<0){
					//不做什么
				}else{
					throw new Exception(this.debugXmlPath + " 定义为非循环区,basTag属性值中不允许包含[?]特征码");
				}			
			}else{
				if (this.basTag.length()==0){
					throw new Exception(this.debugXmlPath + " 定义为循环区loop=true,但basTag属性值为空");
				}
				
				int i_index = this.basTag.indexOf("[?]");
				if (i_index < 0){
					throw new Exception(this.debugXmlPath + " 定义为循环区loop=true,但basTag属性值中无[?]特征码");
				}
			}
			
			
			//mark
			this.mark = x_module.getAttrValue("", "mark");
			if (this.mark==null||this.mark.trim().length()==0){
				throw new Exception(this.debugXmlPath+"缺少有效mark属性");
			}
		}
	}
}
