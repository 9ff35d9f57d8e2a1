/*
 * Stand-in for the response-side message formatter of the example trade. On the response pass
 * (formatId ending "_after") it takes the reply the step has just received on this thread, from
 * DataTransfer2.lastReceived(), reads it as XML in the "charset" property, and writes its leaves
 * under xml:Result (APPROOT/PUBLIC/RetCode becomes xml:Result/APPROOT/PUBLIC/RetCode). The request
 * pass leaves the context as it is.
 */
package standin;

import com.icbc.cosp.tc.comm.DataTransfer2;
import com.icbc.cospn.runtime.spi.MessageFormatter;
import com.icbc.ctp.channel.ChannelContext;
import com.icbc.ctp.core.exception.ContextEvaluateException;
import com.icbc.ctp.jdbc.JDBCTemplate;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class HostReplyFormatter implements MessageFormatter {
	private Properties properties = new Properties();
	private String errCode;
	private String errMsg;

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public void format(ChannelContext context, JDBCTemplate template) throws Exception {
		if (!properties.getProperty("formatId", "").endsWith("_after"))
			return;
		byte[] reply = DataTransfer2.lastReceived();
		if (reply == null) {
			errCode = "NO_REPLY";
			errMsg = "no reply received";
			return;
		}
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new InputStreamReader(new ByteArrayInputStream(reply),
						properties.getProperty("charset", "UTF-8"))))
				.getDocumentElement();
		write(context, "xml:Result/" + root.getTagName(), root);
	}

	private static void write(ChannelContext context, String path, Element element) throws ContextEvaluateException {
		boolean leaf = true;
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) {
				leaf = false;
				write(context, path + "/" + n.getNodeName(), (Element) n);
			}
		if (leaf)
			context.setValueAt(path, element.getTextContent());
	}

	public String getErrCode() {
		return errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}
}
