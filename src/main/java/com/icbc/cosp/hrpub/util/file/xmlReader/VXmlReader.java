package com.icbc.cosp.hrpub.util.file.xmlReader;

import java.io.File;
import java.nio.charset.Charset;

/**
 * xml文件内容读取类，通过xml文件构造根节点IXmlNode类。
 * <li>IXmlNode->getSonHandler(String tagnames)向下深入分析。
 *
 */
public final class VXmlReader {
	
	/**
	 * 对文件进行解析
	 * @param xmlFile 	xml文件
	 * @param charset	文件字符编码
	 * @param ignoreTagCaseFlag	读xml时TAG忽略大小写标志
	 * @return	读后根目录IXmlNode
	 * @throws Exception 
	 */
	public static IXmlNode parse(File xmlFile, Charset charset, boolean ignoreTagCaseFlag) throws Exception {
		if(xmlFile==null || ! xmlFile.exists() || ! xmlFile.isFile()) {
			throw new Exception("xml解析文件构造参数异常");
		}
		if(charset==null) {
			throw new Exception("xml解析文件构造参数charset异常");
		}
		
		// Parsed without external entities or external DTD loading.
		IXmlNode node = _Builder_SAX.parse(xmlFile,charset,ignoreTagCaseFlag);
		return node;
	}
	
	/**
	 * 对文件进行解析(默认不区分大小写)
	 * @param xmlFile 	xml文件
	 * @param charset	文件字符编码
	 * @return	读后根目录IXmlNode
	 * @throws Exception 
	 */
	public static IXmlNode parse(File xmlFile, Charset charset) throws Exception {
		return parse(xmlFile,charset,true);
	}

	
	/**
	 * 对文件格式的XML文本内容进行解析
	 * @param xmlString 	文件格式的XML文本内容
	 * @param ignoreTagCaseFlag	读xml时TAG忽略大小写标志
	 * @return	读后根目录IXmlNode
	 * @throws Exception 
	 */
	public static IXmlNode parse(String xmlString, boolean ignoreTagCaseFlag) throws Exception {
		// Blank or whitespace-only text is rejected before parsing.
		if(xmlString==null || xmlString.trim().length()==0) {
			throw new Exception("xml解析构造参数异常");
		}
		
		IXmlNode node = _Builder_SAX.parse(xmlString,ignoreTagCaseFlag);
		return node;
	}
	/**
	 * 对文件格式的XML文本内容进行解析(默认不区分大小写)
	 * @param xmlString 	文件格式的XML文本内容
	 * @return	读后根目录IXmlNode
	 * @throws Exception 
	 */
	public static IXmlNode parse(String xmlString) throws Exception {
		return parse(xmlString,true);
	}
}
