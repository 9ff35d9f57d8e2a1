package com.icbc.cosp.hrpub.util.file.xmlReader;

/**
 * xml文件接口(只读)，使用方式：
 * <li>（1）通过VXmlReader->parse方法生成根节点处理类
 * <li>（2）通过getSonHandler方法向下深层处理
 * 
 */
public interface IXmlNode {
	/**
	 * 获得tagnames标签的IXmlNode句柄
	 * 
	 * @param tagnames 标签名或者多标签路径（如:A/B）
	 * @return 标签的IXmlNode句柄，tagnames为空时返回当前接口。查找不到时返回null
	 */
	IXmlNode getSonHandler(String tagnames);

	/**
	 * 获得父节点处理句柄
	 * @return  父节点处理句柄
	 */
	IXmlNode getParentHandler();
	
	/**
	 * 获得同标签内下一套 处理句柄
	 * @return	同标签内下一套 处理句柄
	 */
	IXmlNode getSameTagBrotherNext();

	/**
	 * 获得相对路径下tagnames标签的节点值，用于xml简单处理
	 * <b>关于远相对路径的含义：</b>(1)VXmlReader->parse得到的根节点获得当前相对路径的路径基准；（2）通过getSonHandler获得的IXmlNode当前标签的下级；
	 * @param tagnames
	 * @return
	 */
	String getValue(String tagnames);
	/**
	 * 获得相对路径下tagnames标签的节点值(非空)，用于xml简单处理
	 * <b>关于远相对路径的含义：</b>(1)VXmlReader->parse得到的根节点获得当前相对路径的路径基准；（2）通过getSonHandler获得的IXmlNode当前标签的下级；
	 * @param tagnames
	 * @return
	 * @throws Exception 节点标签方问不到，或无有效取值时。
	 */
	String getValueNotNil(String tagnames) throws Exception;
	/**
	 * 获得相对路径下tagnames标签的节点值(为空置时，方问成功返回"")，用于xml简单处理
	 * <b>关于远相对路径的含义：</b>(1)VXmlReader->parse得到的根节点获得当前相对路径的路径基准；（2）通过getSonHandler获得的IXmlNode当前标签的下级；
	 * @param tagnames
	 * @return String(不会为null)
	 */
	String getValueByDefaultEmpty(String tagnames);

	/**
	 * 获得相对路径下tagnames标签的attrName属性的值，用于xml简单处理
	 * <b>关于远相对路径的含义：</b>(1)VXmlReader->parse得到的根节点获得当前相对路径的路径基准；（2）通过getSonHandler获得的IXmlNode当前标签的下级；
	 * @param tagnames 子节点标签，如：tag子节点名，多级路径名可用/分隔,如:A/B
	 * @param attrName 所获取的标签属性名
	 * @return attrName属性的值
	 */
	String getAttrValue(String tagnames, String attrName);
	
	/**
	 * 获得相对路径下tagnames标签的attrName属性的值(非空)，用于xml简单处理
	 * <b>关于远相对路径的含义：</b>(1)VXmlReader->parse得到的根节点获得当前相对路径的路径基准；（2）通过getSonHandler获得的IXmlNode当前标签的下级；
	 * @param tagnames 子节点标签，如：tag子节点名，多级路径名可用/分隔,如:A/B
	 * @param attrName 所获取的标签属性名
	 * @return attrName属性的值（非null，抛差时外）
	 * @throws Exception 抛异常时内容为错误说明
	 */
	String getAttrValueNotNil(String tagnames, String attrName) throws Exception;
	
	/**
	 * 获得相对路径下tagnames标签的attrName属性的值(为空置时，方问成功返回"")，用于xml简单处理
	 * <b>关于远相对路径的含义：</b>(1)VXmlReader->parse得到的根节点获得当前相对路径的路径基准；（2）通过getSonHandler获得的IXmlNode当前标签的下级；
	 * @param tagnames 子节点标签，如：tag子节点名，多级路径名可用/分隔,如:A/B
	 * @param attrName 所获取的标签属性名
	 * @return attrName属性的值（非null）
	 */
	String getAttrValueByDefaultEmpty(String tagnames, String attrName);
	
	/**
	 * 获得节点名称
	 * @return	节点名称
	 */
	String getTagQName();
	/**
	 * 获得从根节点到当前节点的路径名，斜杠“/”分隔符{如：tag名称1/tag名称2}
	 * @return 从根节点到当前节点的路径名，斜杠“/”分隔符{如：tag名称1/tag名称2}
	 */
	String getTagPathForDebug();
	/**
	 * 获得当前节点所有子节点的tag名称。
	 * @return	当前节点所有子节点
	 */
	String[] getSonTagQNames();
	/**
	 * 获得当前节点所有属性名
	 * @return	当前节点所有属性名
	 */
	String[] getAttrQNames();
}
