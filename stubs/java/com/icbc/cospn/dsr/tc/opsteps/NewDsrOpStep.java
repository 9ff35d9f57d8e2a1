/*
 * Stand-in for the platform's DSR step: sends the named service request, carrying
 * xml:Trade/PUBLIC, to the host DsrXmlLoader names, as one line over TCP:
 *   <DSR service="EI50217" area="1901"><PUBLIC>...</PUBLIC></DSR>
 * and reads one line back:
 *   <DSR errCode="0" errMsg="" hostRetCode="0" hostRetMsg=""><PUBLIC>...</PUBLIC></DSR>
 * whose PUBLIC children are written into xml:Trade/PUBLIC. Codes are integer strings: "0" OK,
 * negative unknown, positive rejected. A host that can't be reached gives errCode "-1".
 */
package com.icbc.cospn.dsr.tc.opsteps;

import com.icbc.cospn.dsr.tc.cdsr.DsrXmlLoader;
import com.icbc.cospn.runtime.ctx.xml.IXmlContext;
import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.annotations.Reference;
import com.icbc.ctp.core.impl.OperationStep;
import com.icbc.ctp.jdbc.JDBCTemplate;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class NewDsrOpStep extends OperationStep {
	@Reference(name = "jdbcTemplate")
	private JDBCTemplate jdbcTemplate;
	@Reference(name = "dsrXmlLoader")
	private DsrXmlLoader dsrXmlLoader;

	public void setJdbcTemplate(JDBCTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	public void setDsrXmlLoader(DsrXmlLoader dsrXmlLoader) {
		this.dsrXmlLoader = dsrXmlLoader;
	}

	@Override
	protected int execute(IContext context) throws TranFailException {
		String publicXml = ((IXmlContext) context).getXml("Trade/PUBLIC", "UTF-8", false);
		String request = "<DSR service=\"" + getInputValue(context, "cdsrName") + "\" area=\""
				+ getInputValue(context, "areaId") + "\">" + publicXml.substring(publicXml.indexOf("?>") + 2) + "</DSR>\n";
		Element reply;
		try (Socket socket = new Socket(dsrXmlLoader.getHost(), dsrXmlLoader.getPort())) {
			socket.setSoTimeout(dsrXmlLoader.getTimeout());
			OutputStream out = socket.getOutputStream();
			out.write(request.getBytes(StandardCharsets.UTF_8));
			out.flush();
			String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))
					.readLine();
			reply = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(line))).getDocumentElement();
		} catch (Exception e) {
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "DSR host not reached: " + e.getMessage());
			setOutputValue(context, "hostRetCode", "-1");
			setOutputValue(context, "hostRetMsg", "");
			return -1;
		}
		for (Node n = reply.getFirstChild(); n != null; n = n.getNextSibling())
			for (Node field = n.getFirstChild(); field != null; field = field.getNextSibling())
				context.setValueAt("xml:Trade/PUBLIC/" + field.getNodeName(), field.getTextContent());
		for (String code : new String[] { "errCode", "errMsg", "hostRetCode", "hostRetMsg" })
			setOutputValue(context, code, reply.getAttribute(code));
		return "0".equals(reply.getAttribute("errCode")) && "0".equals(reply.getAttribute("hostRetCode")) ? 0 : -1;
	}
}
