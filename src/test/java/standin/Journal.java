package standin;

import com.icbc.cosp.hrpub.util.db.VDbPoolFuns;

import java.util.LinkedHashMap;
import java.util.Map;

/** Builds journal-step contexts and reads the journal rows back, for the journal step tests. */
public final class Journal {
	/**
	 * Never reset, so serials stay unique across every test in the run.
	 */
	private static int serial = 0;

	private Journal() {
	}

	/** A fresh 20-character platform serial. */
	public static synchronized String cospSerno() {
		// 8 fixed characters plus a 12-digit counter, e.g. the first call gives
		// "19991231000000000001".
		return String.format("19991231%012d", ++serial);
	}

	/** Trade/PUBLIC fields every journal step needs, for a type-3 trade. */
	public static Map<String, String> tradePublic() {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("ZONENO", "01901");
		fields.put("BRNO", "00088");
		fields.put("TELLERNO", "901");
		fields.put("TRXTYPE", "3");
		fields.put("AMOUNT", "100.00");
		fields.put("CHANLTYPE", "01");
		fields.put("MAST125", "125");
		fields.put("MAST130", "130");
		fields.put("YWZL", "01");
		fields.put("WORKDATE", "20261212");
		fields.put("WORKTIME", "101010");
		return fields;
	}

	/** Trade/PUBLIC fields for a trade of this type; all but type 3 carry a valid debit and credit account. */
	public static Map<String, String> tradePublic(String trxType) {
		Map<String, String> fields = tradePublic();
		fields.put("TRXTYPE", trxType);
		if (!trxType.equals("3")) {
			fields.put("DRACCNO", "1901001234567890139");
			fields.put("CRACCNO", "1901001234567890139");
		}
		return fields;
	}

	/** The row's TRXFLAG as a peer sees it during a call, or what stopped the read. */
	public static String flagNow(String cospSerno) {
		// Returns the exception text instead of throwing, so a failed or blocked read can be
		// recorded as a value.
		try {
			return row(cospSerno).get("TRXFLAG");
		} catch (Exception e) {
			return e.toString();
		}
	}

	/**
	 * Field values go into the XML unescaped, so they must hold no markup characters.
	 */
	public static FlowContext context(String cospSerno, Map<String, String> tradePublic) throws Exception {
		StringBuilder body = new StringBuilder("<Channel><AppCode>HR01</AppCode><TrxCode>T100</TrxCode><CospSerno>")
				.append(cospSerno).append("</CospSerno></Channel><Trade><PUBLIC>");
		for (Map.Entry<String, String> field : tradePublic.entrySet())
			body.append('<').append(field.getKey()).append('>').append(field.getValue()).append("</")
					.append(field.getKey()).append('>');
		return Flows.context(body.append("</PUBLIC></Trade>").toString());
	}

	/** A step with its inputs as literals and errCode, errMsg, hostRetCode and hostRetMsg under xml:Out. */
	public static String step(String type, String... inputs) {
		StringBuilder step = new StringBuilder("<step class='" + type + "' id='s'>");
		// Inputs come as name, value pairs; an odd count throws, and each value is quoted as a
		// literal, so it cannot hold a single quote.
		for (int i = 0; i < inputs.length; i += 2)
			step.append("<input name='").append(inputs[i]).append("' src=\"'").append(inputs[i + 1]).append("'\"/>");
		for (String output : new String[] { "errCode", "errMsg", "hostRetCode", "hostRetMsg" })
			step.append("<output name='").append(output).append("' target='xml:Out/").append(output).append("'/>");
		return step.append("</step>").toString();
	}

	/** The busi_log row with this platform serial, as column name to value. */
	public static Map<String, String> row(String cospSerno) throws Exception {
		return rowOf("busi_log", "cosp_serno", cospSerno);
	}

	/** The mastls row with this 8-character serial (MAST050). */
	public static Map<String, String> mastls(String mast050) throws Exception {
		return rowOf("mastls", "mast050", mast050);
	}

	public static int count(String table, String column, String value) throws Exception {
		return VDbPoolFuns.getCount(table, column + " = ?", new Object[] { value });
	}

	/**
	 * get(0) throws when no row matches and returns only the first when several do; only the value
	 * is bound, table and column are spliced in.
	 */
	private static Map<String, String> rowOf(String table, String column, String value) throws Exception {
		return VDbPoolFuns.getList("select * from " + table + " where " + column + " = ?", new Object[] { value },
				rs -> {
					Map<String, String> row = new LinkedHashMap<String, String>();
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
						row.put(rs.getMetaData().getColumnName(i), rs.getString(i));
					return row;
				}).get(0);
	}
}
