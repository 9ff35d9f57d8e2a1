/*
 * Builds the _AXmlNode tree from an XML file or string with a SAX parser and returns it wrapped as
 * IXmlNode. Each static parse creates a fresh InnerSaxParser, whose constructor makes a synthetic
 * root with an empty tag name. SAX callbacks then add each element under currentnode and move back
 * to its parent at its end tag, so the document element becomes the root's single child. The
 * parser factory turns namespace awareness on and turns external entities and external DTD loading
 * off.
 */
package com.icbc.cosp.hrpub.util.file.xmlReader;

import com.icbc.cosp.hrpub.util.HrCloseUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 用SAX方式操作XML
 * 
 *
 */
final class _Builder_SAX {
	
	private static class InnerSaxParser extends DefaultHandler {
		private StringBuilder textBuf = new StringBuilder();
		private final _AXmlNode rootnode;
		private _AXmlNode currentnode = null;
		/**
		 * True from an element's start until a child element ends, so only the text of elements
		 * without child elements is kept.
		 */
		private boolean isEnter = false;		// 模式：startElement->characters->endElement
		
		private final boolean ignoreTagCaseFlag;
		
		public InnerSaxParser(boolean ignoreTagCaseFlag) {
			this.ignoreTagCaseFlag = ignoreTagCaseFlag;
			
			rootnode = new _AXmlNode("",null,ignoreTagCaseFlag);
			currentnode = rootnode;
		}
		private HashMap<String, String> pri_copyAttributs(Attributes atts){
			// Returns null when there are no attributes, so the node reports none rather than
			// holding an empty map. Names are lowercased in ignore-case mode, and if two names
			// fold to the same key, the later one wins.
			if(atts.getLength()==0) {return null;}
			HashMap<String, String> attrsMap = new HashMap<String, String>();
			for (int i = 0; i < atts.getLength(); i++) {
				String name = atts.getQName(i);
				String value = atts.getValue(i);
				if(ignoreTagCaseFlag) {
					attrsMap.put(name.toLowerCase(), value);
				}else {
					attrsMap.put(name, value);
				}
			}
			return attrsMap;
		}
		
		@Override
		public void startDocument() {
			// nothing to do
		}
		@Override
		public void startElement(String namespaceUri, String localName,
				String qName, Attributes atts) {
			_AXmlNode node = new _AXmlNode(qName,pri_copyAttributs(atts),ignoreTagCaseFlag);
			this.currentnode.addSon(node);
			this.currentnode = node;
			this.textBuf = new StringBuilder();
			
			this.isEnter = true;
		}
		@Override
		public void endElement(String namespaceUri, String localName,
				String rawName) throws SAXException {
			// For <a>x<b>y</b>z</a>, b gets "y"; after b ends, isEnter is false, so z is skipped
			// and a keeps its empty value.
			if(isEnter) {
				this.currentnode.setValue(textBuf.toString());
			}
			this.currentnode = this.currentnode.getParent();
			this.isEnter = false;
		}
		@Override
		public void characters(char[] ch, int start, int length) {
			if(! this.isEnter) {return;}
			
			// SAX may deliver one text run in several calls, so the pieces are appended;
			// whitespace is kept untrimmed.
			textBuf.append(ch, start, length);
		}
		
		
		
		public IXmlNode parse(File file,Charset charset) throws SAXException, ParserConfigurationException, IOException {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			// 禁止加载外部实体与外部DTD
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			
			//把生成的SAXParserFactory类型的factory示例对象赋给SAXParser对象saxParser
			SAXParser saxParser = factory.newSAXParser();
			
			Reader reader = null;
			try {
				// The parser reads characters from this Reader, so decoding follows the given
				// charset.
				reader = new InputStreamReader(new FileInputStream(file),charset);
				InputSource source = new InputSource(reader);
				saxParser.parse(source, this);
			}finally {
				HrCloseUtil.close(reader);
			}
			// The reader is closed before the tree is wrapped; the tree is already complete once
			// parse returns.
			return new _XmlNodeImpl(this.rootnode);
		}
		
		public IXmlNode parse(String xmlString) throws SAXException, ParserConfigurationException, IOException {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			// 禁止加载外部实体与外部DTD
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			
			//把生成的SAXParserFactory类型的factory示例对象赋给SAXParser对象saxParser
			SAXParser saxParser = factory.newSAXParser();
			InputSource source = new InputSource(new StringReader(xmlString));
			saxParser.parse(source, this);
			return new _XmlNodeImpl(this.rootnode);
		}
	}

	
	// ----------------------------------------------------------
	
	public static IXmlNode parse(File file,Charset charset,boolean ignoreTagCaseFlag) throws SAXException, ParserConfigurationException, IOException {
		// A new parser on each call keeps currentnode and the text buffer from carrying over
		// between documents.
		InnerSaxParser parser = new InnerSaxParser(ignoreTagCaseFlag);
		return parser.parse(file,charset);
	}
	
	public static IXmlNode parse(String xml,boolean ignoreTagCaseFlag) throws SAXException, ParserConfigurationException, IOException {
		InnerSaxParser parser = new InnerSaxParser(ignoreTagCaseFlag);
		return parser.parse(xml);
	}
}
