/* Stand-in for the platform's channel context with its message encoding. */
package com.icbc.cospn.runtime.ctx;

import com.icbc.ctp.channel.ChannelContext;

public interface CospChannelContext extends ChannelContext {
	String getEncoding();
}
