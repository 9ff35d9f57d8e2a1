/*
 * Stand-in for the platform's context: the one class behind IContext, ChannelContext,
 * CospChannelContext, IXmlContext and MixedContext. It holds an XML-like tree addressed as
 * "xml:A/B/C", where "[n]" picks the n-th repeated node counting from 1, and a plain side map for
 * every key or expression without "xml:".
 */
package standin;

import com.icbc.cospn.runtime.ctx.CospChannelContext;
import com.icbc.cospn.runtime.ctx.mixed.MixedContext;
import com.icbc.cospn.runtime.ctx.xml.IXmlContext;
import com.icbc.ctp.core.exception.ContextEvaluateException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class FlowContext implements CospChannelContext, IXmlContext, MixedContext {
	private static final String XML = "xml:";

	private static final class TreeNode {
		final String name;
		Object value;
		final List<TreeNode> children = new ArrayList<TreeNode>();

		TreeNode(String name) {
			this.name = name;
		}
	}

	private final TreeNode root = new TreeNode("");
	private final Map<String, Object> side = new HashMap<String, Object>();
	private String encoding = "UTF-8";

	/** Reads a context document: each child of its document element becomes a top-level node. */
	public static FlowContext load(InputSource source) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source);
		FlowContext context = new FlowContext();
		if (doc.getXmlEncoding() != null)
			context.encoding = doc.getXmlEncoding();
		readElement(doc.getDocumentElement(), context.root);
		return context;
	}

	private static void readElement(Element element, TreeNode node) {
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				TreeNode child = new TreeNode(n.getNodeName());
				node.children.add(child);
				readElement((Element) n, child);
			}
		}
		if (node.children.isEmpty())
			node.value = element.getTextContent().trim();
	}

	public String getEncoding() {
		return encoding;
	}

	public Object get(String key) {
		if (key == null || !key.startsWith(XML))
			return side.get(key);
		try {
			return getValueAt(key);
		} catch (ContextEvaluateException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public void put(String key, Object value) {
		side.put(key, value);
	}

	public Object getValueAt(String expression) throws ContextEvaluateException {
		if (!expression.startsWith(XML))
			return side.get(expression);
		String[] segments = segments(expression);
		TreeNode parent = parentOf(segments, false);
		if (parent == null)
			return null;
		String last = segments[segments.length - 1];
		if (index(last) > 0) {
			TreeNode node = child(parent, last, false);
			return node == null ? null : valueOf(node);
		}
		List<TreeNode> named = named(parent, last);
		if (named.isEmpty())
			return null;
		if (named.size() == 1)
			return valueOf(named.get(0));
		List<Object> values = new ArrayList<Object>();
		for (TreeNode node : named)
			values.add(valueOf(node));
		return values;
	}

	public void setValueAt(String expression, Object value) throws ContextEvaluateException {
		if (!expression.startsWith(XML)) {
			side.put(expression, value);
			return;
		}
		String[] segments = segments(expression);
		TreeNode parent = parentOf(segments, true);
		String last = segments[segments.length - 1];
		if (value instanceof List && index(last) == 0) {
			parent.children.removeAll(named(parent, last));
			for (Object element : (List<?>) value) {
				TreeNode node = new TreeNode(last);
				parent.children.add(node);
				assign(node, element);
			}
			return;
		}
		assign(child(parent, last, true), value);
	}

	public void rmValueAt(String expression) throws ContextEvaluateException {
		if (!expression.startsWith(XML)) {
			side.remove(expression);
			return;
		}
		String[] segments = segments(expression);
		TreeNode parent = parentOf(segments, false);
		if (parent != null)
			parent.children.remove(child(parent, segments[segments.length - 1], false));
	}

	public String getXml(String rootPath, String xmlEncoding, boolean expandEmpty) {
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"").append(xmlEncoding).append("\"?>");
		if (rootPath == null || rootPath.length() == 0) {
			writeNode(out, root, "context", expandEmpty);
			return out.toString();
		}
		String path = rootPath.startsWith(XML) ? rootPath.substring(XML.length()) : rootPath;
		String[] segments = path.split("/");
		TreeNode parent = parentOf(segments, false);
		TreeNode node = parent == null ? null : child(parent, segments[segments.length - 1], false);
		if (node != null)
			writeNode(out, node, node.name, expandEmpty);
		return out.toString();
	}

	private static void writeNode(StringBuilder out, TreeNode node, String tag, boolean expandEmpty) {
		String text = node.value == null ? "" : escape(String.valueOf(node.value));
		if (node.children.isEmpty() && text.length() == 0 && !expandEmpty) {
			out.append('<').append(tag).append("/>");
			return;
		}
		out.append('<').append(tag).append('>').append(text);
		for (TreeNode child : node.children)
			writeNode(out, child, child.name, expandEmpty);
		out.append("</").append(tag).append('>');
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String[] segments(String expression) throws ContextEvaluateException {
		String path = expression.substring(XML.length());
		if (path.length() == 0)
			throw new ContextEvaluateException("empty context path [" + expression + "]");
		return path.split("/");
	}

	private static String name(String segment) {
		int pos = segment.indexOf('[');
		return pos < 0 ? segment : segment.substring(0, pos);
	}

	private static int index(String segment) {
		int pos = segment.indexOf('[');
		return pos < 0 ? 0 : Integer.parseInt(segment.substring(pos + 1, segment.indexOf(']')).trim());
	}

	private static List<TreeNode> named(TreeNode parent, String segment) {
		String name = name(segment);
		List<TreeNode> named = new ArrayList<TreeNode>();
		for (TreeNode child : parent.children)
			if (child.name.equals(name))
				named.add(child);
		return named;
	}

	/** The node holding the path's last segment, created when asked, or null when it is missing. */
	private TreeNode parentOf(String[] segments, boolean create) {
		TreeNode parent = root;
		for (int i = 0; i < segments.length - 1 && parent != null; i++)
			parent = child(parent, segments[i], create);
		return parent;
	}

	/** The node a segment picks (the first one without an index), created with any missing siblings when asked. */
	private static TreeNode child(TreeNode parent, String segment, boolean create) {
		int wanted = Math.max(index(segment), 1);
		List<TreeNode> named = named(parent, segment);
		if (named.size() >= wanted)
			return named.get(wanted - 1);
		if (!create)
			return null;
		TreeNode node = null;
		for (int i = named.size(); i < wanted; i++) {
			node = new TreeNode(name(segment));
			parent.children.add(node);
		}
		return node;
	}

	private static Object valueOf(TreeNode node) {
		if (node.children.isEmpty())
			return node.value;
		Map<String, List<Object>> groups = new LinkedHashMap<String, List<Object>>();
		for (TreeNode child : node.children)
			groups.computeIfAbsent(child.name, k -> new ArrayList<Object>()).add(valueOf(child));
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, List<Object>> group : groups.entrySet())
			map.put(group.getKey(), group.getValue().size() == 1 ? group.getValue().get(0) : group.getValue());
		return map;
	}

	@SuppressWarnings("unchecked")
	private static void assign(TreeNode node, Object value) {
		node.children.clear();
		node.value = null;
		if (!(value instanceof Map)) {
			node.value = value;
			return;
		}
		for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
			List<?> elements = entry.getValue() instanceof List ? (List<?>) entry.getValue()
					: Collections.singletonList(entry.getValue());
			for (Object element : elements) {
				TreeNode child = new TreeNode(entry.getKey());
				node.children.add(child);
				assign(child, element);
			}
		}
	}
}
