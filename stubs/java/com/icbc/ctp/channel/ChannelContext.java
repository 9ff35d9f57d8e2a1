/* Stand-in for the platform's channel context, the context type its formatters take. */
package com.icbc.ctp.channel;

import com.icbc.ctp.core.IContext;

public interface ChannelContext extends IContext {
}
