/*
 * Implements the read-only IXmlNode view over an _AXmlNode and resolves slash-separated paths one
 * tag at a time, starting from the wrapped node. Each navigation returns a new wrapper, so two
 * handles to the same node are not ==. The NotNil and ByDefaultEmpty variants build on getValue
 * and getAttrValue.
 */
package com.icbc.cosp.hrpub.util.file.xmlReader;

final class _XmlNodeImpl implements IXmlNode {
	private final _AXmlNode xmlnodes;
	
	protected _XmlNodeImpl(_AXmlNode xmlnodes) {
		this.xmlnodes = xmlnodes;
	}
	
	private _AXmlNode pri_getSonNode(String tagnames) {
		if(tagnames==null || tagnames.length()==0) {return this.xmlnodes;}
		
		// split drops trailing empty pieces, and getSon("") returns the same node, so A//B and
		// A/B/ resolve like A/B; the walk stops at the first missing tag and yields null.
		String[] keys = tagnames.split("/");
		_AXmlNode node = this.xmlnodes;
		
		for(int i=0;i<keys.length;i++) {
			// getSon returns only the first child of a name; later siblings with the same name are
			// reached through getSameTagBrotherNext.
			node = node.getSon(keys[i]);
			if(node == null) {
				break;
			}
		}
		return node;
	}
	
	@Override
	public IXmlNode getSonHandler(String tagnames) {
		if(tagnames == null || tagnames.length() == 0) {return this;}
		
		_AXmlNode node = pri_getSonNode(tagnames);
		return (node == null) ? null : (new _XmlNodeImpl(node));
	}
	
	@Override
	public IXmlNode getParentHandler() {
		_AXmlNode node = xmlnodes.getParent();
		return (node == null) ? null : (new _XmlNodeImpl(node));
	}
	
	@Override
	public IXmlNode getSameTagBrotherNext() {
		_AXmlNode node = xmlnodes.getSameTagBrotherNext();
		return (node == null) ? null : (new _XmlNodeImpl(node));
	}
	
	@Override
	public String getValue(String tagnames) {
		_AXmlNode node = pri_getSonNode(tagnames);
		return (node == null) ? null : node.getValue();
	}
	
	@Override
	public String getValueNotNil(String tagnames) throws Exception {
		String ret = getValue(tagnames);
		// Whitespace-only values are rejected too; an element with child elements has the value ""
		// and so fails here.
		if(ret == null || ret.trim().length()==0) {
			throw new Exception("节点["+tagnames+"]不存在或无有效值");
		}
		return ret;
	}
	
	@Override
	public String getValueByDefaultEmpty(String tagnames) {
		String ret = getValue(tagnames);
		return ((ret != null) ? ret : "");
	}

	@Override
	public String getAttrValue(String tagnames, String attrName) {
		_AXmlNode node = pri_getSonNode(tagnames);
		return (node == null) ? null : node.getAttributeValue(attrName);
		
	}
	
	@Override
	public String getAttrValueNotNil(String tagnames, String attrName) throws Exception {
		String ret = getAttrValue(tagnames,attrName);
		if(ret == null || ret.trim().length()==0) {			
			// The message shows this handle's path, not the path of the tagnames target.
			throw new Exception("["+getTagPathForDebug()+"]"+"属性["+attrName+"]不存在或空值");
		}
		return ret;
	}

	@Override
	public String getAttrValueByDefaultEmpty(String tagnames, String attrName) {
		String ret = getAttrValue(tagnames,attrName);
		return ((ret != null) ? ret : "");
	}

	
	@Override
	public String getTagQName() {
		return xmlnodes.getTagQName();
	}

	@Override
	public String getTagPathForDebug() {		
		return xmlnodes.getTagPathForDebug();
	}
	
	/**
	 * 有子节点标签
	 * @return
	 */
	public boolean hasSon() {
		return xmlnodes.hasSon();
	}

	/**
	 * 有属性
	 * @return
	 */
	public boolean hasAttribute() {
		return xmlnodes.hasAttribute();
	}
	
	public String[] getSonTagQNames() {
		return xmlnodes.getSonTagNames();
	}

	@Override
	public String[] getAttrQNames() {
		return xmlnodes.getAttrNames();
	}

}
