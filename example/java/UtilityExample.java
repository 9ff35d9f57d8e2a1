/*
 * Exercises the hrpub utilities once on files under a new temp directory. It writes and parses a
 * GBK XML file and walks to a sibling item, writes then appends to a text file and reads its lines
 * back, zips both files, and builds then splits a fixed-width row. Each step prints its result,
 * and the temp files are left in place.
 */
import com.icbc.cosp.hrpub.util.HrFixByteUtil;
import com.icbc.cosp.hrpub.util.HrFixCharsUtil;
import com.icbc.cosp.hrpub.util.file.HrFileTxtUtil;
import com.icbc.cosp.hrpub.util.file.compress.HrFileCompressFactory;
import com.icbc.cosp.hrpub.util.file.xmlReader.IXmlNode;
import com.icbc.cosp.hrpub.util.file.xmlReader.VXmlReader;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * One short run of the utility library on files made in a temp folder.
 */
public class UtilityExample {
	public static void main(String[] args) throws Exception {
		Charset gbk = Charset.forName("GBK");
		File dir = Files.createTempDirectory("hrpub-example").toFile();

		File xml = new File(dir, "in/pay.xml");
		HrFileTxtUtil.saveToFile(xml, "<root><item id=\"1\">水费</item><item id=\"2\">电费</item></root>", gbk);
		IXmlNode item = VXmlReader.parse(xml, gbk).getSonHandler("root/item");
		System.out.println("xml: " + item.getValue("") + " id=" + item.getAttrValue("", "id") + ", next="
				+ item.getSameTagBrotherNext().getValue(""));

		File txt = new File(dir, "out/lines.txt");
		HrFileTxtUtil.saveToFile(txt, "first\n", gbk);
		HrFileTxtUtil.appendToFile(txt, "second\n", gbk);
		System.out.println("txt: " + Arrays.toString(HrFileTxtUtil.readFileLines(txt, gbk)));

		File zip = new File(dir, "zip/all.zip");
		boolean zipped = HrFileCompressFactory.getZipInstance(null).zipFiles(new File[] { xml, txt }, zip);
		System.out.println("zip: " + zipped + ", " + zip.length() + " bytes");

		// The widths given to splitCols, 8 then 6, are the same widths passed to the two padding
		// calls, in the same order.
		String row = HrFixCharsUtil.rightPad("张三", ' ', 8, gbk) + HrFixByteUtil.lpad("12", 6, '0', gbk);
		System.out.println("fixed: [" + row + "] -> "
				+ Arrays.toString(HrFixByteUtil.splitCols(row, new int[] { 8, 6 }, gbk)));
	}
}
