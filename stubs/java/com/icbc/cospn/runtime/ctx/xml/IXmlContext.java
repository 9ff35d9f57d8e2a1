/* Stand-in for the platform's XML context: writes a subtree as XML text. */
package com.icbc.cospn.runtime.ctx.xml;

import com.icbc.ctp.core.IContext;

public interface IXmlContext extends IContext {
	String getEncoding();

	String getXml(String root, String encoding, boolean expandEmpty);
}
