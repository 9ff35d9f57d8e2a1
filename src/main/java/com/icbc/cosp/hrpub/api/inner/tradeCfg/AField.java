/*
 * Describes one field of a trade template, built from a field XML element. The shared base reads
 * the required name, tag and mark attributes and rejects name or tag values with surrounding
 * whitespace. Input fields also need mustInput set exactly to true or false and a positive integer
 * length, with an optional default value. Output fields allow only the three base attributes. Each
 * subclass passes its own list of allowed attribute names to _Funs.check_attrNames.
 */
package com.icbc.cosp.hrpub.api.inner.tradeCfg;

import com.icbc.cosp.hrpub.util.file.xmlReader.IXmlNode;

public class AField{
	
	/**
	 * 入参字段
	 */
	public static final	class Input extends AbstactField{
		private final boolean mustInput;
		private final String defaultValue;
		private final int maxLength;
		public boolean isMustInput() {
			return mustInput;
		}
		public String getDefaultValue() {
			return defaultValue;
		}
		public int getMaxLength() {
			return maxLength;
		}
		protected Input(IXmlNode x_field) throws Exception{
			super(x_field);
			// The base constructor runs first, so a missing name, tag or mark is reported before
			// an unexpected attribute name.
			_Funs.check_attrNames(x_field,new String[]{"name","tag","mark","mustInput","value","length"} );
			
			//mustInput
			String s = x_field.getAttrValue("", "mustInput");
			if (s==null||s.trim().length()==0){
				throw new Exception(super.getDebugXmlPath()+"缺少有效mustInput属性");
			}
			// Case- and space-sensitive: "True" or " true" is rejected as illegal.
			if (s.equals("true")){
				this.mustInput = true;
			}else if (s.equals("false")){
				this.mustInput = false;
			}else{
				throw new Exception(super.getDebugXmlPath()+"属性mustInput值["+s+"]非法");
			}
			
			//defaultValue
			this.defaultValue = x_field.getAttrValue("", "value");
			
			//maxLength
			String s1 = x_field.getAttrValue("", "length");
			if (s1==null||s1.trim().length()==0){
				throw new Exception(super.getDebugXmlPath()+"缺少有效length属性");
			}
			try{
				// Parses the untrimmed text, so " 10" passes the blank check but is then reported
				// as an illegal length.
				this.maxLength = Integer.parseInt(s1, 10);
			}catch(Exception e){
				throw new Exception(super.getDebugXmlPath()+"属性length值["+s1+"]非法");
			}
			if (this.maxLength<=0){
				throw new Exception(super.getDebugXmlPath()+"属性length值必须>0");
			}
		}
	}
	
	
	/**
	 * 返回字段
	 */
	public static final class Output extends AbstactField{
		protected Output(IXmlNode x_field) throws Exception{
			super(x_field);
			_Funs.check_attrNames(x_field,new String[]{"name","tag","mark"} );
		}
	}
	
	private static abstract class AbstactField{
		final private String debugXmlPath;
		final private String name ;
		final private String tag ;
		final private String mark;
		
		public String getDebugXmlPath() {
			return debugXmlPath;
		}
		public String getName() {
			return name;
		}
		public String getTag() {
			return tag;
		}
		public String getMark() {
			return mark;
		}
		protected AbstactField(IXmlNode  x_field) throws Exception{
			this.debugXmlPath = x_field.getTagPathForDebug();
			// Passes null as the allowed child tag list, unlike modules, which pass the field tag.
			_Funs.check_sonTagNames(x_field, null);	
			this.name = x_field.getAttrValue("", "name");
			if (name==null||name.trim().length()==0){
				throw new Exception(this.debugXmlPath+"缺少有效name属性");
			}
			// For example, name " id" has length 3 but trimmed length 2, so it is rejected; mark
			// is not held to this rule.
			if (this.name.length()!=this.name.trim().length()){
				throw new Exception(this.debugXmlPath+"属性name值["+this.name+"]非法");				
			}
			this.tag = x_field.getAttrValue("", "tag");
			if (this.tag==null||this.tag.trim().length()==0){
				throw new Exception(this.debugXmlPath+"缺少有效tag属性");
			}
			if (this.tag.length()!=this.tag.trim().length()){
				throw new Exception(this.debugXmlPath+"属性tag值["+this.tag+"]非法");				
			}
			this.mark = x_field.getAttrValue("", "mark");
			if (this.mark==null||this.mark.trim().length()==0){
				throw new Exception(this.debugXmlPath+"缺少有效mark属性");
			}
		}
	}
}
