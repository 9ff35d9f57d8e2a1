/*
 * Zips one file, a directory's contents, or a file array into an archive.
 */
package com.icbc.cosp.hrpub.util.file.compress;

import java.io.File;

public interface IFileZip {

	boolean zipFile(File afile, File fileZipOut) throws Exception;

	boolean zipFiles(File[] strSourceFile, File fileZipOut) throws Exception;

}
