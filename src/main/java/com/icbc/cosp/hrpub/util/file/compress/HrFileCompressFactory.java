/*
 * Hands out a new Ant-based zip writer bound to the given logger.
 */
package com.icbc.cosp.hrpub.util.file.compress;

import com.icbc.cte.logging.Log;

public class HrFileCompressFactory {
	
	public static final IFileZip getZipInstance(Log logger) {
		return new FileZipAntImpl(logger);
	}
}
