/*
 * Exercises the XML reader, the text file helpers and the zip factory on files in a JUnit
 * temporary directory. Each test writes its inputs with HrFileTxtUtil.saveToFile first, so later
 * steps rely on that helper creating parent directories and using the given charset.
 */
package com.icbc.cosp.hrpub.util.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.icbc.cosp.hrpub.util.file.compress.HrFileCompressFactory;
import com.icbc.cosp.hrpub.util.file.compress.IFileZip;
import com.icbc.cosp.hrpub.util.file.xmlReader.IXmlNode;
import com.icbc.cosp.hrpub.util.file.xmlReader.VXmlReader;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilitiesTest {
	private static final Charset GBK = Charset.forName("GBK");

	/**
	 * JUnit creates this directory for each test and deletes it afterwards.
	 */
	@TempDir
	File dir;

	@Test
	void xmlReaderFollowsPathsAttributesAndBrothers() throws Exception {
		File xml = new File(dir, "a.xml");
		HrFileTxtUtil.saveToFile(xml, "<Root><Bill no='1'><Name>水费</Name></Bill><Bill no='2'><Name>电费</Name></Bill>"
				+ "<Bill no='3'/><Empty> </Empty></Root>", GBK);
		// Parsing a file takes a charset; by default tags and attribute names match ignoring case,
		// as "root/bill/name" and "NO" show.
		IXmlNode root = VXmlReader.parse(xml, GBK);
		assertEquals("水费", root.getValue("root/bill/name"));
		// getSonHandler returns the first matching node; getSameTagBrotherNext moves to the next
		// sibling with the same tag and gives null after the last one.
		IXmlNode bill = root.getSonHandler("Root/Bill");
		assertEquals("1", bill.getAttrValue("", "NO"));
		bill = bill.getSameTagBrotherNext();
		assertEquals("电费", bill.getValue("Name"));
		assertEquals("Root", bill.getParentHandler().getTagQName());
		assertEquals("3", bill.getSameTagBrotherNext().getAttrValueNotNil("", "no"));
		assertNull(bill.getSameTagBrotherNext().getSameTagBrotherNext());
		// A whitespace-only value counts as empty, so getValueNotNil throws, while
		// getValueByDefaultEmpty turns a missing path into "".
		assertThrows(Exception.class, () -> root.getValueNotNil("Root/Empty"));
		assertEquals("", root.getValueByDefaultEmpty("Root/None"));

		// Passing false makes tag matching case-sensitive, so "A/B" finds nothing while "A/b"
		// does.
		IXmlNode strict = VXmlReader.parse("<A><b>1</b></A>", false);
		assertNull(strict.getValue("A/B"));
		assertEquals("1", strict.getValue("A/b"));
		assertThrows(Exception.class, () -> VXmlReader.parse(" "));
		assertThrows(Exception.class, () -> VXmlReader.parse(new File(dir, "none.xml"), GBK));
	}

	@Test
	void textFilesAreSavedAppendedAndRead() throws Exception {
		// The parent directories "new/dir" do not exist yet; saveToFile creates them.
		File txt = new File(dir, "new/dir/t.txt");
		HrFileTxtUtil.saveToFile(txt, "一\n", GBK);
		HrFileTxtUtil.appendToFile(txt, "二\n三", GBK);
		// Lines come back without line breaks, and a later saveToFile replaces the content rather
		// than appending.
		assertArrayEquals(new String[] { "一", "二", "三" }, HrFileTxtUtil.readFileLines(txt, GBK));
		HrFileTxtUtil.saveToFile(txt, "x", GBK);
		assertArrayEquals(new String[] { "x" }, HrFileTxtUtil.readFileLines(txt, GBK));
		assertThrows(Exception.class, () -> HrFileTxtUtil.readFileLines(new File(dir, "none"), GBK));
		// A null charset throws rather than falling back to a default.
		assertThrows(Exception.class, () -> HrFileTxtUtil.saveToFile(txt, "x", null));
	}

	@Test
	void zipsOneFileADirectoryAndSeveralFiles() throws Exception {
		File a = new File(dir, "src/a.txt");
		File b = new File(dir, "src/sub/b.txt");
		HrFileTxtUtil.saveToFile(a, "aaa", StandardCharsets.UTF_8);
		HrFileTxtUtil.saveToFile(b, "bbb", StandardCharsets.UTF_8);
		// The factory gives its zip implementation when passed null.
		IFileZip zip = HrFileCompressFactory.getZipInstance(null);

		File one = new File(dir, "out/one.zip");
		zip.zipFile(a, one);
		// A single file is stored under its bare name, without its directory path.
		assertEquals(List.of("a.txt"), entries(one));
		File all = new File(dir, "out/all.zip");
		zip.zipFile(new File(dir, "src"), all);
		// Zipping a directory stores paths relative to it, including a "sub/" directory entry; the
		// names are sorted because their order is not asserted.
		assertEquals(List.of("a.txt", "sub/", "sub/b.txt"), entries(all).stream().sorted().toList());
		// zipFiles replaces all.zip with a flat list, so b.txt loses its "sub/" prefix.
		zip.zipFiles(new File[] { a, b }, all);
		assertEquals(List.of("a.txt", "b.txt"), entries(all));

		// A missing source throws and leaves no target behind: one.zip, written earlier, no longer
		// exists afterwards.
		assertThrows(Exception.class, () -> zip.zipFile(new File(dir, "none"), one));
		assertFalse(one.exists());
	}

	/**
	 * Lists the entry names in the order the zip file stores them.
	 */
	private static List<String> entries(File zip) throws Exception {
		List<String> names = new ArrayList<String>();
		try (ZipFile file = new ZipFile(zip)) {
			file.stream().forEach(e -> names.add(e.getName()));
		}
		return names;
	}
}
