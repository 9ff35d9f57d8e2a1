/*
 * Holds one element of a parsed XML tree: its tag name, text value, attributes, parent and
 * children. The child map holds only the first child of each tag name. Later children of the same
 * name hang off that first one in a doubly linked chain, numbered from 1. addSon builds both
 * structures and sets the depth; getSon, getAttributeValue and getTagPath read them, and they
 * lowercase lookup keys when the ignore-case flag is set.
 */
package com.icbc.cosp.hrpub.util.file.xmlReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

final class _AXmlNode {

	
	// 标签名
	private final String qName;
	private final boolean ignoreCaseFlag;
	// 节点值
	private String  value ="";
	// 上一级
	private _AXmlNode parent = null;
	
	// 同一级下兄弟下一个
	private _AXmlNode sameTagBrotheNext = null;
	// 同一级下兄弟上一个
	private _AXmlNode sameTagBrothePre = null;
	// 级号
	private int levelPos = 0;
	// 同级下同标签名位置号号
	private int sameTagBrotherPos = 1;
	
	// 下一级
	private HashMap<String,_AXmlNode> sonMap = null;
	
	// 属性
	private HashMap<String,String> attrsMap = null; 
	
	/**
	 * 节点构造函数
	 * @param qName
	 * @param attrsMap
	 * @param ignoreCaseFlag
	 */
	public _AXmlNode(String qName,HashMap<String,String> attrsMap,boolean ignoreCaseFlag) {
		this.qName = qName;
		this.ignoreCaseFlag = ignoreCaseFlag;
		
		this.attrsMap = attrsMap;
		this.levelPos = 0;
		this.sameTagBrotherPos = 1;
	}
	
	public String getTagQName() {
		return this.qName;
	}
	public boolean isIgnoreCaseFlag() {
		return this.ignoreCaseFlag;
	}
	
	/**
	 * 获得子标签名列表【用于调试用】
	 * @return
	 */
	public String[] getSonTagNames() {
		// Only the first child of each name is a map value, so each distinct tag name appears
		// once, in its original case; the result is null when no child was ever added.
		if(sonMap == null) {return null;}
		ArrayList<String> list = new ArrayList<String>(sonMap.size());
		Iterator<Entry<String, _AXmlNode>> iter = sonMap.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, _AXmlNode> entry = iter.next();
			_AXmlNode val = entry.getValue();
			list.add(val.qName);
		}
		
		return list.toArray(new String[]{});
	}
	/**
	 * 获得属性名列表【用于调试用】
	 * @return	属性名列表
	 */
	public String[] getAttrNames() {
		if(attrsMap == null) {
			return null;
		}
		ArrayList<String> list = new ArrayList<String>(attrsMap.size());
		Iterator<Entry<String, String>> iter = attrsMap.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, String> entry = iter.next();
			list.add(entry.getKey());
		}
		return list.toArray(new String[]{});
	}
	
	/**
	 * 获得上一级节点
	 * @return
	 */
	public _AXmlNode getParent() {
		return parent;
	}
	
	/**
	 * 获得同标签内下一套
	 * @return	同标签内下一套
	 */
	public _AXmlNode getSameTagBrotherNext() {
		return sameTagBrotheNext;
	}
	public _AXmlNode getSameTagBrotherPre() {
		return sameTagBrothePre;
	}
	
	/**
	 * 获得相对根节点的全名称路径
	 * @return 相对根节点的全名称路径  全名称路径（标签/标签）
	 */
	public String getTagPath() {
		return getTagPath(false);
	}
	/**
	 * 获得调试用相对根节点的最全名称路径（包括同名标签下的顺序号）
	 * @return 相对根节点的最全名称路径（包括同名标签下的顺序号）【标签(序号)/标签...】
	 */
	public String getTagPathForDebug() {
		return getTagPath(true);
	}
	
	/**
	 * 获得相对根节点的全名称路径
	 * @param addBrotherPosFlag	是否添加同上一级下同名标签位置号(同标签下多数情况没有此需求)
	 * @return 相对根节点的全名称路径  全名称路径（标签/标签）
	 */
	private String getTagPath(boolean addBrotherPosFlag) {
		// 当前字段的标识名
		StringBuilder ret = new StringBuilder();
		_AXmlNode cur = this;
		
		while (cur != null) {
			// 根节点不算路径的一级
			if(cur.levelPos > 0) {
				if(ret.length()>0) {
					ret.insert(0, '/');
				}
				if(addBrotherPosFlag && cur.sameTagBrotherPos > 1) {
					ret.insert(0, cur.qName + "("+cur.sameTagBrotherPos+")");
				}else {
					ret.insert(0,cur.qName);
				}
				
			}
			cur = cur.parent;
		}
		
		return ret.toString();
		
	};

	/**
	 * 获得对应的值
	 * @return
	 */
	public String getValue() {
		return value;
	}
	
	/**
	 * 获得本标签的属性值
	 * @param name
	 * @return
	 */
	public String getAttributeValue(String name) {
		if(attrsMap == null) {return null;}
		
		String attrValue = null;
		// In ignore-case mode the keys are stored lowercased, so the lookup name is lowercased
		// too, and name must then be non-null.
		if(ignoreCaseFlag) {
			attrValue = ((attrValue=attrsMap.get(name.toLowerCase()))==null)?null:attrValue;
		}else {
			attrValue = attrsMap.get(name);
		}
		return (attrValue==null)?null:attrValue;
	}
	
	/**
	 * 获得子标签节点
	 * @param name
	 * @return
	 */
	public _AXmlNode getSon(String name) {
		// A null or empty name returns this node itself, which turns empty path segments into
		// no-ops for callers.
		if(name == null || name.length()==0) {return this;}
		
		if(sonMap == null) {return null;}
		
		if(ignoreCaseFlag) {
			return sonMap.get(name.toLowerCase());
		}else {
			return sonMap.get(name);
		}
				
	}

	/**
	 * 是否有子节点
	 * @return
	 */
	public boolean hasSon() {
		if(sonMap != null) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * 是否有属性
	 * @return
	 */
	public boolean hasAttribute() {
		if(attrsMap!=null) {
			return true;
		}else {
			return false;
		}
	}
	/**
	 * 设置对应的值
	 * @param value
	 */
	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * 添加子标签
	 * @param node	子标签
	 */
	public void addSon(_AXmlNode node) {
		node.parent = this;
		node.levelPos = this.levelPos + 1;
		// Looks for an existing child of the same name; in ignore-case mode the name is
		// case-folded, so B and b share one chain.
		_AXmlNode preBrather = this.getSon(node.qName);
		
		// 注意兄弟标签总共排列
		if(preBrather != null) {
			// 取最后一套
			while(preBrather.sameTagBrotheNext != null) {
				preBrather = preBrather.sameTagBrotheNext;
			}
			node.sameTagBrotherPos = preBrather.sameTagBrotherPos + 1;
			preBrather.sameTagBrotheNext = node;
			node.sameTagBrothePre = preBrather;
			return;
		}
		
		if(this.sonMap == null) {
			this.sonMap = new HashMap<String,_AXmlNode>();
		}
		
		if(ignoreCaseFlag) {
			this.sonMap.put(node.qName.toLowerCase(),node);
		}else {
			this.sonMap.put(node.qName,node);
		}
		
		node.sameTagBrotherPos = 1;
	}
}
