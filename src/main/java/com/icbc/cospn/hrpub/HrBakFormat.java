/*
 * Builds the outgoing message: when a result code is given it is written to the Public and
 * Trade/PUBLIC return-code fields, the Trade subtree is copied to a MAPS node, and MAPS is
 * serialized as XML in the chosen encoding. The two-argument wrap reads the success code and
 * message from properties and hands them to the four-argument wrap.
 */
package com.icbc.cospn.hrpub;

import com.icbc.cosp.logging.LogManager;
import com.icbc.cospn.runtime.ctx.CospChannelContext;
import com.icbc.cospn.runtime.ctx.xml.IXmlContext;
import com.icbc.cospn.runtime.spi.MessageWrapper;
import com.icbc.cospn.runtime.spi.anno.Desc;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.annotations.Input;
import com.icbc.ctp.jdbc.JDBCTemplate;

/**
 * 报文包装器
 * 
 * 设置返回代码信息后，将xml:Trade的内容以MAPS节点输出为报文
 */
@Input(name = { "wrapperKey", "wrapper", "encoding", "expandEmpty", "succCode",
		"succMsg" }, description = { "选择具体的包装器的XML标签", "格式化ID，默认：交易代码",
		"格式化编码，默认：上送XML的编码", "是否展开空节点", "交易成功时的返回代码", "交易成功时的返回信息", }, 
		mustInput = {false,false,false,false})
@Desc(info = "通过format进行报文包装")
public class HrBakFormat extends MessageWrapper {

	@Override
	public String wrap(IContext context, JDBCTemplate template)
			throws Exception {

		// These configured success values become the result code and message passed to the
		// four-argument wrap.
		String retCode = getProperty("succCode");
		String retMsg = getProperty("succMsg");

		return wrap(context, retCode, retMsg, template);

	}

	@Override
	public String wrap(IContext pContext, String resultCode, String resultDesc,
			JDBCTemplate template) throws Exception {
		Log logger = LogManager.getTradeLogger();
		if(logger == null) {
			logger = LogFactory.getCtpLog();
		}
		
		System.out.println(resultCode);
		System.out.println(resultDesc);
		// The format ID falls back to the transaction code when wrapper is blank. The resolved
		// wrapper is not used in building the output below.
		String wrapper = this.getProperty("wrapper");
		if (wrapper == null || wrapper.trim().equals("")) {
			wrapper = this.getProperty("trxCode");
		}

		String encoding = this.getProperty("encoding");
		if (encoding == null || encoding.trim().equals("")) {
			// The fallback encoding requires the context to be a CospChannelContext; any other
			// context type fails this cast.
			encoding = (((CospChannelContext)pContext).getEncoding());
		}
		// A null or blank result code leaves any return code and message already in the context
		// unchanged, and the message is written only together with a code.
		if (resultCode != null && !resultCode.trim().equals("")) {
			
			pContext.setValueAt("xml:Public/RetCode", resultCode);
			pContext.setValueAt("xml:Public/RetMsg", resultDesc);
			pContext.setValueAt("xml:Trade/PUBLIC/RETCODE", resultCode);
			pContext.setValueAt("xml:Trade/PUBLIC/TRANSMSG", resultDesc);
		}

		String key = this.getProperty("wrapperKey");
		// wrapperKey为XML标签，该标签指向的标签内容是另外的一个XML标签
		if (key != null && !key.trim().equals("")) {
			String value = (String) pContext.getValueAt(key);
			if (value != null && !value.trim().equals("")) {
				// For example, if the context value at wrapperKey is "X", a non-blank property
				// "wrapperX" replaces the wrapper.
				String oneWrapper = this.getProperty("wrapper" + value);
				if (oneWrapper != null && !oneWrapper.trim().equals("")) {
					wrapper = oneWrapper;
				}
			}
		}
		
		//按照MAPS报文返回
		pContext.setValueAt("xml:MAPS", pContext.getValueAt("xml:Trade"));
		
		// The whole Trade subtree, copied to MAPS, is serialized with the encoding property, or
		// the context's own encoding when it is blank.
		String result = ((IXmlContext)pContext).getXml("MAPS", encoding, false);
	
		return result;
	}

}
