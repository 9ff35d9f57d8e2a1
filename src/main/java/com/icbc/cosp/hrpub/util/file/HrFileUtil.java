/*
 * Creates a file's missing parent directories, returning true only when it made them and throwing
 * IOException when mkdirs fails.
 */
package com.icbc.cosp.hrpub.util.file;

import java.io.File;
import java.io.IOException;

/**
 * 文件工具类
 */
public final class HrFileUtil {
	private HrFileUtil() {
	}

	/**
	 * 创建文件的父目录
	 * @return 新建了目录时为true，目录已存在时为false
	 * @throws IOException 目录创建失败
	 */
	public static boolean createParentDirs(File file) throws IOException {
		// Made absolute so a bare relative name still yields a parent.
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent == null || parent.isDirectory())
			return false;
		if (!parent.mkdirs())
			throw new IOException("创建目录[" + parent.getPath() + "]失败");
		return true;
	}
}
