/*
 * Stand-in for the platform's flow engine, and no more: it loads a context from XML and runs a
 * flow's items in order, printing each return value and, at the end, the whole context as XML.
 *   <step class id>     an OperationStep, with <input name src>, <output name target> and <property name value>
 *   <wrapper class>     a MessageWrapper with its <property> elements; prints what wrap returns
 *   <call class method> a static JavaStep method: the context, references, then the <arg> texts
 * Every @Reference field is filled by its name before a step runs: jdbcTemplate, dsrXmlLoader, TServers.
 * Usage: java standin.FlowRunner flow.xml context.xml
 */
package standin;

import com.icbc.cosp.tc.comm.CommServers;
import com.icbc.cospn.dsr.tc.cdsr.DsrXmlLoader;
import com.icbc.cospn.runtime.entity.Cosp;
import com.icbc.cospn.runtime.spi.MessageWrapper;
import com.icbc.cospn.util.DbUtil;
import com.icbc.ctp.core.annotations.Reference;
import com.icbc.ctp.core.impl.AbstractComponent;
import com.icbc.ctp.core.impl.InputParameter;
import com.icbc.ctp.core.impl.OperationStep;
import com.icbc.ctp.core.impl.OutputParameter;
import com.icbc.ctp.core.impl.ParameterType;
import com.icbc.ctp.jdbc.JDBCTemplate;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public final class FlowRunner {
	private FlowRunner() {
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: FlowRunner <flow.xml> <context.xml>");
			System.exit(2);
		}
		FlowContext context = FlowContext.load(new InputSource(new java.io.File(args[1]).toURI().toString()));
		run(parse(new InputSource(new java.io.File(args[0]).toURI().toString())), context, System.out);
		System.out.println(context.getXml(null, context.getEncoding(), false));
	}

	public static Element parse(InputSource source) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source).getDocumentElement();
	}

	/**
	 * Runs each item of the flow in order; an item that throws is reported and the flow goes on.
	 * The trade entity (app and trade code from xml:Channel) goes into the context as "_cosp" first.
	 */
	public static List<Object> run(Element flow, FlowContext context, PrintStream out) throws Exception {
		if (context.get("_cosp") == null)
			context.put("_cosp", new Cosp((String) context.getValueAt("xml:Channel/AppCode"),
					(String) context.getValueAt("xml:Channel/TrxCode")));
		List<Object> results = new ArrayList<Object>();
		for (Element item : children(flow, null)) {
			String label = item.getTagName() + " " + item.getAttribute("class") + " " + item.getAttribute("id")
					+ item.getAttribute("method");
			Object result;
			try {
				result = runItem(item, context);
			} catch (InvocationTargetException e) {
				result = e.getCause();
			} catch (Exception e) {
				result = e;
			}
			out.println(label.trim() + " -> " + (result instanceof Object[] ? Arrays.deepToString((Object[]) result) : result));
			results.add(result);
		}
		return results;
	}

	private static Object runItem(Element item, FlowContext context) throws Exception {
		Class<?> type = Class.forName(item.getAttribute("class"));
		if (item.getTagName().equals("call"))
			return call(type, item.getAttribute("method"), children(item, "arg"), context);
		Object component = type.getDeclaredConstructor().newInstance();
		for (Element property : children(item, "property"))
			((AbstractComponent) component).setProperty(property.getAttribute("name"), property.getAttribute("value"));
		if (item.getTagName().equals("wrapper"))
			return ((MessageWrapper) component).wrap(context, DbUtil.getJDBCTemplate());
		OperationStep step = (OperationStep) component;
		step.getDefinition().setId(item.getAttribute("id"));
		Map<String, InputParameter> inputs = new HashMap<String, InputParameter>();
		for (Element input : children(item, "input")) {
			InputParameter parameter = new InputParameter();
			parameter.setName(input.getAttribute("name"));
			parameter.setType(ParameterType.STRING);
			parameter.setSrc(input.getAttribute("src"));
			inputs.put(parameter.getName(), parameter);
		}
		Map<String, OutputParameter> outputs = new HashMap<String, OutputParameter>();
		for (Element output : children(item, "output")) {
			OutputParameter parameter = new OutputParameter();
			parameter.setName(output.getAttribute("name"));
			parameter.setType(ParameterType.STRING);
			parameter.setTarget(output.getAttribute("target"));
			outputs.put(parameter.getName(), parameter);
		}
		step.setInputMap(inputs);
		step.setOutputMap(outputs);
		injectReferences(step);
		return step.doExecute(context);
	}

	/** Fills every @Reference field of the component by its name, as the flow engine does. */
	public static void injectReferences(Object component) throws Exception {
		for (Class<?> type = component.getClass(); type != null; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				Reference reference = field.getAnnotation(Reference.class);
				if (reference == null)
					continue;
				field.setAccessible(true);
				field.set(component, reference(reference.name()));
			}
		}
	}

	private static Object reference(String name) {
		if (name.equals("jdbcTemplate"))
			return DbUtil.getJDBCTemplate();
		if (name.equals("dsrXmlLoader"))
			return new DsrXmlLoader();
		if (name.equals("TServers"))
			return new CommServers();
		throw new IllegalArgumentException("no reference named " + name);
	}

	/**
	 * Calls the static method whose parameters the arguments fill: a context parameter gets the
	 * context, a JDBCTemplate or DsrXmlLoader parameter its reference, and every other parameter
	 * the next <arg> text, as its type (an object type other than String gets null). Among
	 * overloads with as many text parameters, one that takes the texts as String is preferred.
	 */
	private static Object call(Class<?> type, String name, List<Element> args, FlowContext context) throws Exception {
		Method chosen = null;
		for (Method method : type.getMethods())
			if (method.getName().equals(name) && textParameters(method.getParameterTypes()) == args.size()
					&& (chosen == null || !takesStrings(chosen) && takesStrings(method)))
				chosen = method;
		if (chosen == null)
			throw new NoSuchMethodException(type.getName() + "." + name + " with " + args.size() + " arguments");
		Class<?>[] parameters = chosen.getParameterTypes();
		Object[] values = new Object[parameters.length];
		int next = 0;
		for (int i = 0; i < parameters.length; i++)
			values[i] = isContext(parameters[i]) ? context
					: isReference(parameters[i]) ? reference(parameters[i] == JDBCTemplate.class ? "jdbcTemplate" : "dsrXmlLoader")
					: convert(args.get(next++).getTextContent(), parameters[i]);
		return chosen.invoke(null, values);
	}

	private static boolean takesStrings(Method method) {
		for (Class<?> parameter : method.getParameterTypes())
			if (!isContext(parameter) && !isReference(parameter) && !parameter.isAssignableFrom(String.class))
				return false;
		return true;
	}

	private static boolean isContext(Class<?> type) {
		return type != Object.class && type.isAssignableFrom(FlowContext.class);
	}

	private static boolean isReference(Class<?> type) {
		return type == JDBCTemplate.class || type == DsrXmlLoader.class;
	}

	private static int textParameters(Class<?>[] parameters) {
		int count = 0;
		for (Class<?> parameter : parameters)
			count += isContext(parameter) || isReference(parameter) ? 0 : 1;
		return count;
	}

	private static Object convert(String text, Class<?> type) {
		if (type == int.class || type == Integer.class)
			return Integer.valueOf(text.trim());
		if (type == long.class || type == Long.class)
			return Long.valueOf(text.trim());
		if (type == double.class || type == Double.class)
			return Double.valueOf(text.trim());
		if (type == boolean.class || type == Boolean.class)
			return Boolean.valueOf(text.trim());
		return type.isAssignableFrom(String.class) ? text : null;
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag)))
				list.add((Element) n);
		return list;
	}
}
