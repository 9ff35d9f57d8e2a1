/*
 * Closes any Closeable quietly: a null argument is ignored and any exception thrown by close is
 * swallowed.
 */
package com.icbc.cosp.hrpub.util;

import java.io.Closeable;

/**
 * 资源关闭工具类
 */
public final class HrCloseUtil {
	private HrCloseUtil() {
	}

	/**
	 * 关闭资源，对象为空时不处理，关闭异常时忽略
	 */
	public static void close(Closeable closeable) {
		if (closeable == null)
			return;
		try {
			closeable.close();
		} catch (Exception e) {
			// 关闭失败不影响调用方
		}
	}
}
