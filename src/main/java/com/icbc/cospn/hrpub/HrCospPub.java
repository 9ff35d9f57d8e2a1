/*
 * Static helpers for a transaction context: spelling amounts in Chinese capital numerals,
 * converting between fen and yuan strings, date arithmetic, and database lookups for sequences, a
 * key-value dictionary, card bins and zone-to-branch rows. The account and card checks (the
 * check-digit routines, get_acctype, get_zonebrno) build result maps holding Errcode, Errmsg and
 * Pantype, and the zone lookups fall back to a socket query (conect87273) when a credit card
 * matches no zone row. Several methods read and write shared IContext paths under xml:Channel,
 * xml:Public and xml:Trade. conectMasterApi brackets its call with conectMasterApiChannel and
 * conectMasterApiChannelRestore, which swap the event and channel serials and then put them back.
 * Many methods catch their own exceptions and report failure through a return code or an empty
 * value.
 */
package com.icbc.cospn.hrpub;

import com.icbc.cosp.hrpub.api.runtime.ApiInvokerExecuter;
import com.icbc.cosp.logging.LogManager;
import com.icbc.cosp.util.NetUtil;
import com.icbc.cospn.dsr.tc.cdsr.DsrXmlLoader;
import com.icbc.cospn.dsr.tc.opsteps.NewDsrOpStep;
import com.icbc.cospn.event.BranchEventSernoManager;
import com.icbc.cospn.tc.opsteps.BranchChannelLogOpStep;
import com.icbc.cospn.util.ContextUtil;
import com.icbc.cospn.util.DateUtil;
import com.icbc.cospn.util.DbUtil;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.exception.ContextEvaluateException;
import com.icbc.ctp.core.impl.AbstractComponent;
import com.icbc.ctp.core.impl.InputParameter;
import com.icbc.ctp.core.impl.OutputParameter;
import com.icbc.ctp.core.impl.ParameterType;
import com.icbc.ctp.jdbc.JDBCTemplate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every member is static, so apart from the database reached through DbUtil, the only shared state
 * is the IContext each caller passes in.
 */
public class HrCospPub {
	// 金额转大写的单位
	public static final String[] UNIT = { "仟", "佰", "拾", "万", "仟", "佰", "拾", "亿", "仟", "佰", "拾", "万", "仟", "佰", "拾", "元" };
	 // 金额转大写的数字
	 public static final char[] DIGIT = { '零', '壹', '贰', '叁', '肆', '伍', '陆', '柒', '捌', '玖' };
	 
	 // 金额的正则表达式（单位为分）
	 public static final String CURRENCY_FEN_REGEX = "\\-?[0-9]+";

	/**
	 * 将浮点数转化为大写金额
	 * @param _amount
	 * @return
	 */
	public static String number2UpperCase(double _amount){
		// The sign is dropped, so -5 and 5 give the same words.
		_amount = Math.abs(_amount);
		// Rounded to fen first, so a fraction such as 0.999 carries into the integer part.
		_amount = Double.parseDouble(new DecimalFormat("0.00").format(_amount));
		
		StringBuffer result = new StringBuffer();
		StringBuffer result_intStr = new StringBuffer();
		
		// Truncates to the integer part; the fraction is recovered further down as _amount - num.
		long num = (long) _amount;
		// One capital digit per decimal digit, with no units yet; 10005 gives 壹零零零伍 and len 5.
		String intStr = getUpperCase(num);
		int len = intStr.length();
		
		// regex_01 collapses any run of zero digits together with their units into a single 零,
		// e.g. 零仟零佰零拾 becomes 零; regex_00 only merges repeated 零 characters.
		String regex_01 = "(零.)+";
		String regex_00 = "(零)+";
		String rep_str = "零";
		char zero = '零';
		
		// Up to 16 digits fit the UNIT table; longer numbers are written as bare digits followed
		// by 元 in the else branch.
		if (len <= 16) {
			
			int index = 0;
			// Interleaves digits with units; for 10005 the loop starts at UNIT[11] and builds
			// 壹万零仟零佰零拾伍元, 10 characters long.
			for (int i = 16 - len; i < 16; i++) {
				result_intStr.append(intStr.charAt(index++));
				result_intStr.append(UNIT[i]);
			}
			String temp_intStr = result_intStr.toString();
			
			
			// Each digit now takes two characters, so each four-digit group is 8 characters. The
			// blocks below slice by multiples of 8 from the right end: the last 8 characters are
			// the 元 group, the 8 before them the 万 group, then the 亿 group, then the top 万 group.
			int temp_len= temp_intStr.length();
			result_intStr =new StringBuffer(); 
			
			// 万之前
			if (len >= 13) {
				String str = temp_intStr.substring(0, temp_len-24).replaceAll(regex_01,
						rep_str);
				// If the collapse left a trailing 零, the group's own unit was swallowed with the
				// zeros, so that 零 is replaced by the group unit; e.g. 壹拾零万 collapses to 壹拾零 and
				// is rebuilt as 壹拾万.
				result_intStr.append(str.charAt(str.length() - 1) == zero ? str.substring(0, str.length() - 1)+'万' : str);
				
			}
			// 亿之前
			if (len >= 9) {
				// Start is clamped at 0 because with 9 to 12 digits the 亿 group is shorter than 8
				// characters and begins at the start of the string.
				int start = temp_len-24 < 0 ? 0 : temp_len-24;
				String str = temp_intStr.substring(start, temp_len-16).replaceAll(regex_01,
						rep_str);
				
				result_intStr.append(str.charAt(str.length() - 1) == zero ? str.substring(0, str.length() - 1)+'亿' : str);
			}
			// 万之前
			if (len >= 5) {
				int start = temp_len-16 < 0 ? 0 : temp_len-16;
				String str = temp_intStr.substring(start, temp_len-8).replaceAll(regex_01,
						rep_str);
				// For 100000 this slice is 壹拾零万, and the same trailing-零 rule turns it into 壹拾万.
				result_intStr.append(str.charAt(str.length() - 1) == zero ? str.substring(0, str.length() - 1)+'万' : str);
			}
			// 元
			if (len >= 1) {
				int start = temp_len-8 < 0 ? 0 : temp_len-8;
				String str = temp_intStr.substring(start, temp_len).replaceAll(regex_01,
						rep_str);
				// An all-zero 元 group collapses to 零 and leaves just 元, so 100000 ends up as 壹拾万元.
				result_intStr.append(str.charAt(str.length() - 1) == zero ? str.substring(0, str.length() - 1)+'元' : str);
			}
			// Adjacent groups can each contribute a leading or trailing 零, so repeated 零 are
			// merged once more across group borders.
			String last_intStr = result_intStr.toString().replaceAll(regex_00, rep_str);
			
			// Happens only for a zero integer part: 零元 collapses to 零, is turned into 元 above, and
			// is rebuilt here as 零元.
			if(last_intStr.length() == 1) {
				last_intStr = zero + last_intStr;
				result_intStr = new StringBuffer(last_intStr);
			}
			else {
				//“亿”后紧跟“万”时，将该“万”替换为“零”
				int w_index = last_intStr.lastIndexOf('万');
				// An all-zero 万 group still emits its 万, so 100005000 first gives 壹亿万伍仟元; w_index
				// finds that 万 directly after 亿 and the result becomes 壹亿零伍仟元. The len >= 9 guard
				// keeps this step off amounts below one 亿.
				if (len >= 9 && w_index > 0 && last_intStr.charAt(w_index - 1)== '亿') {
						
					last_intStr = last_intStr.substring(0, w_index) + zero + last_intStr.substring(w_index + 1);
					
					result_intStr = new StringBuffer(last_intStr);
					}
				}
			// Merges any 零 run that the 万 replacement may have created next to an existing 零.
			result.append(result_intStr.toString().replaceAll(regex_00, zero+""));
		} else {
			result_intStr.append(intStr);
			result_intStr.append("元");
			result.append(result_intStr);
		}
		
		result.append("");
		// The fraction is rounded to two places; a zero fraction parses to 0.0, so the amount ends
		// in 整 instead of 角 and 分.
		double decimal = Double.parseDouble(new DecimalFormat("0.00")
				.format(_amount - num));
		// 小数部分存在
		if (decimal > 0) {
			StringBuffer result_floatStr = new StringBuffer();
			String decimalStr = new DecimalFormat("0.00").format(_amount - num);
			len = decimalStr.length();
			// decimalStr is "0.xx" here, so chars 2..4 are the jiao and fen digits; the amount was
			// rounded to fen above, so rounding cannot yield "1.00".
			decimalStr = decimalStr.substring(2, len > 5 ? 4 : len);
			// Each digit is spelled separately and both units are always written, so 12.05 ends in
			// 零角伍分 and 12.50 in 伍角零分.
			result_floatStr.append(getUpperCase(Long.parseLong(decimalStr
					.substring(0, 1))));
			result_floatStr.append("角");
			result_floatStr.append(getUpperCase(Long.parseLong(decimalStr
					.substring(1, 2))));
			result_floatStr.append("分");
			result.append(result_floatStr);
		} else {
			result.append("整");
		}
		return result.toString();
	}
	
	/**
	 * 去除空格
	 * 
	 * @param obj
	 * @return
	 */
	public static String stringTrim(Object obj) {
		String str = "";
		try {
			// Any exception from toString is swallowed, so the caller always gets a non-null
			// string.
			str = obj == null ? "" : obj.toString().trim();
		} catch (Exception e) {
			str = "";
		}
		return str;
	}

	/**
	 * 获取系统时间,可以指定返回格式
	 * 
	 * @param dateNum
	 * @return String
	 */
	public static String getSysDate(int dateNum) {
		// The case labels match the length of the text each pattern describes, e.g. 8 for
		// yyyyMMdd; any other value falls back to the 19-character date-time form. The patterns go
		// to DateUtil exactly as written, HH24 and mi included.
		switch (dateNum) {
		case 6: // HH24miss
			return DateUtil.getSysDate("HH24miss");
		case 8: // yyyyMMdd
			return DateUtil.getSysDate("yyyyMMdd");
		case 10: // yyyy-MM-dd
			return DateUtil.getSysDate("yyyy-MM-dd");
		case 14: // yyyyMMddHH24miss
			return DateUtil.getSysDate("yyyyMMddHH24miss");
		case 19: // yyyy-MM-dd HH24:mi:ss
			return DateUtil.getSysDate("yyyy-MM-dd HH24:mi:ss");
		default: // yyyy-MM-dd HH24:mi:ss
			return DateUtil.getSysDate("yyyy-MM-dd HH24:mi:ss");
		}
	}
	
	/**
	 * 获取序列的下一个值,失败返回""
	 * 
	 * @param seqName
	 * @return String
	 */
	public static String getSequence(String seqName) {
		String re = "";
		try {
			// seqName is placed into the SQL text as is, so it must name an existing sequence; any
			// failure, including a missing sequence, returns an empty string.
			JDBCTemplate jdt = DbUtil.getJDBCTemplate();
			String sql = "select " + seqName + ".Nextval from dual";
			re = (jdt.queryForLong(sql)+"");
		} catch (Exception e) {
			re = "";
		}
		return re;
	}
	
	/**
	 * 获取公司流水号,如果获取失败返回""
	 * @param context
	 * @return
	 */
	public static String getCospTrxSeq(IContext context){
		String newSeq = "";
		try {
			// The new serial keeps the first 8 characters of the current CospSerno and appends the
			// sequence value, e.g. prefix ABCDEFGH and sequence 57 give ABCDEFGH57; the previous
			// value is kept in CospSerno_bak.
			String oldSeq = (String) context.getValueAt("xml:Channel/CospSerno");
			String seq = getSequence("SEQ_COSPN_TRXSEQ");
			// When the sequence lookup fails, the context is left untouched and an empty string is
			// returned.
			if (seq.equals("")) {
				return newSeq;
			}
			// Only ContextEvaluateException is caught here; a missing CospSerno or one shorter
			// than 8 characters throws from substring and propagates to the caller.
			newSeq = oldSeq.substring(0, 8) + seq;
			context.setValueAt("xml:Channel/CospSerno", newSeq);
			context.setValueAt("xml:Channel/CospSerno_bak", oldSeq);
		} catch (ContextEvaluateException e) {
			newSeq = "";
		}
		return newSeq;
	}

	/**
	 * 根据数字加减时间,返回"yyyy-MM-dd"格式时间字符窜
	 * @param date "yyyy-MM-dd"
	 * @param num
	 * @return
	 */
	public static String addDays(String date, int num) {
		Date d = null;
		try {
			// A date that does not parse is returned unchanged, so the caller cannot tell a failed
			// parse from num = 0.
			d = new SimpleDateFormat("yyyy-MM-dd").parse(date);
		} catch (ParseException e) {
			return date;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		// Calendar carries across month and year ends, and a negative num subtracts days.
		c.add(Calendar.DATE, num);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/**
	 * 获取两个日期之间的间隔天数，date1-date2
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static long getIntervalDays(String date1,String date2) {
		Date d1 = null;
		Date d2 = null;
		try {
			// Either date failing to parse yields 0, the same result as two equal dates.
			d1 = new SimpleDateFormat("yyyy-MM-dd").parse(date1);
			d2 = new SimpleDateFormat("yyyy-MM-dd").parse(date2);
		} catch (ParseException e) {
			return 0;
		}
		long quot = d1.getTime() - d2.getTime();
		// Integer division truncates toward zero, so the result is negative when date1 is earlier
		// and any part-day remainder is dropped.
		return quot / 1000 / 60 / 60 / 24;
	}
	
	/**
	 * 返回转换结果
	 * @param context
	 * @param resname
	 * @param orespcode
	 * @return
	 */
	public static int pdata_respconv(IContext context, String resname, String orespcode) {
		try {
			JDBCTemplate jdt = DbUtil.getJDBCTemplate();
			// Single quotes in both keys are doubled before they go into the SQL literal; the
			// matched row supplies the internal code and its message.
			String sql = "select IRESPCODE,RESPMSG " +
					"from tbcfg_respcodecfg t where t.resname = '" + resname.replace("'", "''") + "' and t.orespcode = '"+ orespcode.replace("'", "''") + "'";
			Map<String, Object> m = jdt.queryForMap(sql);
			// Written under both xml:Public and xml:Trade/PUBLIC so readers of either path see the
			// converted code.
			context.setValueAt("xml:Public/RetCode", stringTrim(m.get("IRESPCODE")));
			context.setValueAt("xml:Public/RetMsg", stringTrim(m.get("RESPMSG")));
			
			context.setValueAt("xml:Trade/PUBLIC/RETCODE", stringTrim(m.get("IRESPCODE")));
			context.setValueAt("xml:Trade/PUBLIC/TRANSMSG", stringTrim(m.get("RESPMSG")));
			return 0;
		} catch (Exception e) {
			// Any failure, including a failed lookup, keeps the original code and uses the message
			// under xml:Trade/CORP/TRANSMSG, or a fixed text if that is blank; the method returns
			// -1 even though these fallback values were written.
			String rm = stringTrim(context.get("xml:Trade/CORP/TRANSMSG"));
			rm = "".equals(rm) ? "第三方返回信息转换失败" : rm;
			try {
				context.setValueAt("xml:Public/RetCode", orespcode);
				context.setValueAt("xml:Public/RetMsg", rm);
				context.setValueAt("xml:Trade/PUBLIC/RETCODE", orespcode);
				context.setValueAt("xml:Trade/PUBLIC/TRANSMSG", rm);
			} catch (ContextEvaluateException e1) {
				e1.printStackTrace();
				return -1;
			}
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 *单独数字的转换
	 * @param num
	 * @return
	 */
	public static String getUpperCase(long num){
		// Delegates with is_original true, so the digits keep their order.
		return getUpperCase(num, true);
	}

	/**
	 * 数字金额大写转换，先写高位后写低位
	 * 
	 * @param num
	 * @return
	 */
	public static String getUpperCase(long num, boolean is_original) {
		StringBuffer result = new StringBuffer();
		String temp = null;
		// With is_original false the digit string is reversed first, so 123 gives 叁贰壹.
		if (is_original) {
			temp = String.valueOf(num);
		} else {
			temp = new StringBuffer(String.valueOf(num)).reverse().toString();
		}
		for (int i = 0; i < temp.length(); i++) {
			char c = temp.charAt(i);
			// Every character must be a digit; a negative num puts '-' here and Integer.parseInt
			// throws NumberFormatException.
			int index = Integer.parseInt(String.valueOf(c));
			result.append(DIGIT[index]);
		}
		return result.toString();
	}

	/**
	 * 分转化为元(自动判断分前补0)，返回带“,”的元币值
	 * @param amount 分币值
	 */
	public static String changeF2Y(long amount) {

		// flag remembers a minus sign so the digits are formatted without it and the sign is put
		// back at the end.
		int flag = 0;
		String amString = amount + "";
		if (amString.charAt(0) == '-') {
			flag = 1;
			amString = amString.substring(1);
		}
		StringBuffer result = new StringBuffer();
		// One or two fen digits need leading zeros: 5 gives 0.05 and 45 gives 0.45.
		if (amString.length() == 1) {
			result.append("0.0").append(amString);
		} else if(amString.length() ==2){
			result.append("0.").append(amString);
		} else {
			String intString = amString.substring(0, amString.length() - 2);
			// Walks the yuan digits from the right, adding a comma before the fourth, seventh and
			// later digits, then reverses; for 1234567 the buffer becomes 543,21, reverses to
			// 12,345, and .67 is appended.
			for (int i = 1; i <= intString.length(); i++) {
				if ((i - 1) % 3 == 0 && i != 1) {
					result.append(",");
				}
				result.append(intString.substring(intString.length() - i,
						intString.length() - i + 1));
			}
			result.reverse().append(".").append(amString.substring(amString.length() - 2));
		}
		
		if(flag == 1){
			return "-" + result.toString();
		} else {
			return result.toString();
		}
	
	}
	
	/**
	 * 分转化为元，保留两位小数(结果舍弃)，非法金额返回""
	 * @param amount 分币值
	 */
	public static String changeF2Y(String amount) {
		
		// $, ￥, commas and spaces are stripped first, so 1,234 is read as 1234 fen.
		String tamount = amount.replaceAll("\\$|\\￥|\\,|\\ ", "");
	    if (!tamount.matches(CURRENCY_FEN_REGEX)) 
	        return "";
	    
	     // Dividing whole fen by 100 at scale 2 is always exact, so ROUND_DOWN never drops a
	     // digit: 12345 gives 123.45 and -5 gives -0.05. Digit strings beyond the long range pass
	     // the regex but make Long.valueOf throw NumberFormatException.
	     return BigDecimal.valueOf(Long.valueOf(tamount)).divide(new BigDecimal(100), 2, BigDecimal.ROUND_DOWN).toString();
	}

	
	/**
	 * 元转化为分(结果舍弃)
	 * @param amount 元币值
	 */
	public static String changeY2F(double amount){
		
		// BigDecimal.valueOf uses the double's shortest decimal text, so 12.34 becomes exactly
		// 1234; setScale(0, 1) uses mode 1, ROUND_DOWN, truncating toward zero, so 12.345 gives
		// 1234 and -12.345 gives -1234.
		return BigDecimal.valueOf(amount).multiply(new BigDecimal(100)).setScale(0, 1).toString();
		
	}
	
	/**
	 * 元转化为分(结果舍弃)
	 * @param amount 元币值
	 */
	public static String changeY2F(String amount){
		
		String currency = amount.replaceAll("\\$|\\￥|\\,|\\ ", ""); //处理包含, ￥ 或者$的金额
	    // Works on the text itself, so no floating-point error enters the result.
	    int index = currency.indexOf(".");
	    int length = currency.length();
	    Long amLong = 0l;
	    // Four cases by the digits after the point: none appends 00 (12 gives 1200); two or more
	    // keeps the first two and drops the rest (12.345 gives 1234); one appends a 0 (1,234.5
	    // gives 123450); a trailing point appends 00 (12. gives 1200). Non-numeric text makes
	    // Long.valueOf throw NumberFormatException.
	    if(index == -1){
	        amLong = Long.valueOf(currency+"00");
	      }else if(length - index >= 3){
	        amLong = Long.valueOf(currency.substring(0, index+3).replace(".", ""));
	      }else if(length - index == 2){
	        amLong = Long.valueOf((currency.substring(0, index+2)).replace(".", "")+0);
	      }else{
	        amLong = Long.valueOf((currency.substring(0, index+1)).replace(".", "")+"00");
	    }
	    return amLong.toString();
	
	}
	
	/**
	 * 将数字格式化为带千分位的格式，如10,000.5，小数位数大于2则自动舍弃
	 * @param inNum
	 * @return
	 */
	public static String add_qfh(double inNum){
		String reStr = "";
		// The pattern shows at most two decimals and drops trailing zeros, so 10000.50 gives
		// 10,000.5. FLOOR rounds toward negative infinity: 1.239 gives 1.23 but -1.239 gives
		// -1.24.
		DecimalFormat d1 = new DecimalFormat("#,##0.##");
		d1.setRoundingMode(RoundingMode.FLOOR);
		reStr = d1.format(inNum);
		return reStr;
	}
    /**
     * 15位卡号按2121规则（Luhn算法）校验：
     * 从左起偶数位上的数字乘以2，乘积大于9时取十位与个位之和；
     * 再加上奇数位上的数字，所得的和加上校验位应能被10整除。
     * @param num
     * @return
     */
    public static boolean card2121Check15(String num) {
        // Any string that is not exactly 15 characters fails; characters are turned into digits by
        // subtracting '0'.
        if(num != null && num.length() == 15) {
            int even = 0;
            int evenSingleSum = 0;
            int evenSum = 0;
            int oddSum = 0;
            int sum = 0;
            int checkdigit = 0;
            for(int i = 0; i < 7; i++){
                // Indexes 1, 3, ..., 13 are doubled, and a two-digit product is replaced by its
                // digit sum, e.g. 7 gives 14 and then 5.
                even = (num.charAt(2*i+1) - '0') * 2;
                
                //如果两倍的值大于9时，将该两倍值的十位与个位数相加
                if(even > 9){
                    evenSingleSum = (even / 10) + (even % 10);
                    evenSum += evenSingleSum;
                }else {
                    evenSum += even;
                }
            }
            //由奇数位（1、3、5、7、9、11、13）获取数值
            for(int j = 0; j < 7; j++){
                // Indexes 0, 2, ..., 12 are added as they are; index 14 is the check digit and
                // stays out of both sums.
                oddSum += num.charAt(2*j) - '0';
            }
            sum = oddSum + evenSum;
            //对加法和加校验位求和，判断是否能被10整除，不能，则非法卡
            if(sum % 10 == 0){
            	if (((num.charAt(14) - '0') == 0)){
            		return true;
            	}
                return false;
            }
            
            checkdigit = 10 - (sum % 10); 
            if ((num.charAt(14) - '0') == checkdigit){
                return true;
            }
            return false;
        }
        return false;
    }
    /**
     * 
    * @Description: 16位按  2112规则
    
     */
    public static boolean card2112Check16(String num) {
        // Only exactly 16 characters can pass.
        if(num != null && num.length() == 16) {
      	  int i=0;
      	  int intSum21=0;
      	  int intSum12=0;
      	  for(i=0;i<15;i++){
      	   int intCardNoDigits=num.charAt(i) - '0';
      	   // Two sums over the first 15 digits, each product reduced to its digit sum: intSum21
      	   // weights index 0 by 2, index 1 by 1 and so on; intSum12 weights index 0 by 1, index 1
      	   // by 2 and so on.
      	   intSum21+=(((intCardNoDigits)*((i+1)%2+1)/10)+(intCardNoDigits)*((i+1)%2+1)%10);
      	   intSum12+=(((intCardNoDigits)*(i%2+1)/10)+(intCardNoDigits)*(i%2+1)%10);
      	  }
      	  // After the loop i is 15, so this reads the last digit.
      	  int intCardNoLastDigits = num.charAt(i) - '0';
      	  // Passes if either weighting is satisfied, i.e. sum % 10 equals (10 - last) % 10. For
      	  // 2000000000000006 intSum21 is 4 and (10 - 6) % 10 is 4, so it passes; with a last digit
      	  // of 8 it would pass through intSum12, which is 2.
      	  if((intSum21%10)-((10-intCardNoLastDigits)%10)==0||(intSum12%10)-((10-intCardNoLastDigits)%10)==0)
      	   return true;
      	  return false;
      	  }
      	return false;
       }
    /**
     * 
    * @Description: 19位按2112规则校验（从右往左）
    
     */
    public static boolean card2112Check19(String num)  {
    	  // Only exactly 19 characters can pass.
    	  if(num != null && num.length() == 19) {
    	  int i=0;
    	  int intSum21=0;
    	  for(i=0;i<18;i++){
    	   // Walks from index 17 leftward; i = 0 has weight 2, so the digit next to the check
    	   // digit is doubled and the weights then alternate 2, 1, 2 and so on.
    	   int intCardNoDigits=num.charAt(17-i) - '0'; 
    	   intSum21+=(((intCardNoDigits)*((i+1)%2+1)/10)+(intCardNoDigits)*((i+1)%2+1)%10);
    	  }
    	  // i is 18 after the loop, so this is the last digit, the check digit.
    	  int intCardNoLastDigits = num.charAt(i) - '0';
    	  // Accepts when sum % 10 equals (10 - check) % 10; for 0000000000000000018 the doubled 1
    	  // makes the sum 2, and a check digit of 8 satisfies it.
    	  if((intSum21%10)-((10-intCardNoLastDigits)%10)==0)
    	   return true;
    	  return false;
    	  }
    	return false;
       }
    
    
    /**
     * 计算19位账号的校验码：前17位各位数字乘以对应的权重系数后求和，
     * 再用97减去该和除以97的余数，所得即为校验码。
     * */
	public static int get_acc_chk(String acc_str) {
		// One weight per leading digit, exactly 17 entries, so acc_str needs at least 17
		// characters or charAt throws.
		int[] p={11, 13, 17, 19, 23, 29, 31, 37, 41, 43, 47,53,59,61,67,71,73}; 
		int k=0;
		for(int i=0;i<17;i++)
		 {
			k+=p[i]*(acc_str.charAt(i)-'0');
		}
		// The result lies in 1..97, and a sum divisible by 97 gives 97. For a 1 followed by
		// sixteen 0s the sum is 11 and the result is 86, which callers compare with the last two
		// characters parsed as an integer.
		k=97-(k%97);
		return k;
	}
	
	
	//获取bin,并判断是否为帐号
	public static Map<String ,String> get_acctype_old(String pan) {
		// The map starts as success, and each failure overwrites Errcode, Errmsg and Pantype; on
		// success Pantype carries the category.
		Map<String,String>rmap= new HashMap();
		String tmpstr="";
		int checkno=0,c1=0,c2=0,c3=0;
		// Dictionary keys are the length, then L, then a suffix; a 19-digit number reads 19Lbin,
		// 19Lfs and 19Llen.
		tmpstr=pan.length()+"L";//如19L
		rmap.put("Errcode", "0000");//默认成功
		rmap.put("Errmsg", "正常账(卡)号");
		 //判断卡/帐号长度，非15/16/19位则返回失败
		 if(!(pan.length()==19||pan.length()==16||pan.length()==15)){
			 rmap.put("Errcode", "0033");
			 rmap.put("Errmsg", "该账(卡)号长度不正确");
			 rmap.put("Pantype", "-11");
			 return rmap;
		 }
		String cardbin =queryDict(tmpstr+"bin");
		if(cardbin==null||"".equals(cardbin)){
			rmap.put("Errcode", "0034");
			rmap.put("Errmsg", "从数据字典中获取["+tmpstr+"bin]键值失败");
			rmap.put("Pantype", "-1");
			return rmap;
		}
		String cardfs =queryDict(tmpstr+"fs");
		if(cardfs==null||"".equals(cardfs)){
			rmap.put("Errcode", "0035");
			rmap.put("Errmsg", "从数据字典中获取["+tmpstr+"fs]键值失败");
			rmap.put("Pantype", "-2");
			return rmap;
		}
		String cardlen =queryDict(tmpstr+"len");
		if(cardlen==null||"".equals(cardlen)){
			rmap.put("Errcode", "0036");
			rmap.put("Errmsg", "从数据字典中获取["+tmpstr+"len]键值失败");
			rmap.put("Pantype", "-3");
			return rmap;
		}
		cardbin=cardbin.trim();
		cardfs=cardfs.trim();
		cardlen=cardlen.trim();
		// The three values are comma-separated lists read position by position, so they must hold
		// the same number of entries; entry i of fs is the Pantype for bin i.
		String[] cbin=cardbin.split(",");
		c1=cbin.length;
		String[] clen=cardlen.split(",");
		c2=clen.length;
		String[] cfs=cardfs.split(",");
		c3=cfs.length;
		if(c1!=c2||c1!=c3||c3!=c2){
			rmap.put("Errcode","0037");
			rmap.put("Errmsg","bin、fs、len三大要素个数不符");
			rmap.put("Pantype","-4");
			return rmap;
		 }
		// The first bin in list order that prefixes pan wins, so a shorter bin listed before a
		// longer one shadows it.
		for(int i=0;i<c1;i++){
			if(pan.startsWith(cbin[i])){ 
				//bin已配置，按卡号长度校验
				if(pan.length()==19 && !card2112Check19(pan)){
					rmap.put("Errcode","0040");
					rmap.put("Errmsg","19位卡号校验不正确,非法卡");
					rmap.put("Pantype","-4");
					return rmap;
				}
				if(pan.length()==16 && !card2112Check16(pan)){
					rmap.put("Errcode","0040");
					rmap.put("Errmsg","16位卡号校验不正确,非法卡");
					rmap.put("Pantype","-4");
					return rmap;
				}
				if(pan.length()==15 && !card2121Check15(pan)){
					rmap.put("Errcode","0040");
					rmap.put("Errmsg","15位卡号校验不正确,非法卡");
					rmap.put("Pantype","-4");
					return rmap;
				}
				rmap.put("Pantype",cfs[i]);
				return rmap;
			}
		}
		//未在bin配置中找到账号；对比是否19的帐号
		if(pan.length()==19){
			checkno = get_acc_chk(pan);
			if(checkno != Integer.parseInt(pan.substring(17))) {
				rmap.put("Errcode","0038");
				rmap.put("Errmsg","该账号校验位不正确或无此类卡");
				rmap.put("Pantype","-10");
				return rmap;
			}
			rmap.put("Pantype","0");//帐
			return rmap;
		}else{
			//bin未配置
			rmap.put("Errcode","0039");
			rmap.put("Errmsg","该卡bin未配置");
			rmap.put("Pantype","-5");
			return rmap;
		}		
	}

	/**
	 * 判断账(卡)号类型：19位先按账号校验位及首位判断是否为账号，
	 * 否则校验卡号并按cospn_cardtype表的bin判断卡类型(借/贷)
	 * */
	public static Map<String, String> get_acctype(String pan) {
		Map<String, String> rmap = new HashMap<String, String>();
		String cardtype = "";
		int panlen = 0;
		int checkno = 0;
		panlen = pan.length();
		rmap.put("Errcode", "0000");// 默认成功
		rmap.put("Errmsg", "正常账(卡)号");
		// 判断卡/帐号长度，非15/16/19位则返回失败
		if (!(panlen == 19 || panlen == 16 || panlen == 15)) {
			rmap.put("Errcode", "0033");
			rmap.put("Errmsg", "该账(卡)号长度不正确");
			rmap.put("Pantype", "-11");
			return rmap;
		}
		
		// A 19-digit number is tried as an account first: matching account check digits and a
		// leading digit below 5 make it an account (Pantype 0) with no card check or bin lookup.
		if (panlen == 19) {
			checkno = get_acc_chk(pan);
			// 按第一位数是否小于5来判断是账号还是卡
			if ((checkno == Integer.parseInt(pan.substring(17))) && (Integer
					.parseInt(pan.substring(0, 1)) < 5)) {
				rmap.put("Pantype", "0");// 帐
				return rmap;
			}else{
				// Otherwise it must pass the card check digit before the bin table is consulted.
				if (!card2112Check19(pan)) {
					rmap.put("Errcode", "0040");
					rmap.put("Errmsg", "19位卡号校验不正确,非法卡");
					rmap.put("Pantype", "-4");
					return rmap;
				}
				
				// 从cospn_cardtype中查找bin,判断卡类型(借/贷)
				List<Map<String, Object>> list = queryCardbin(panlen + "");
				boolean flag = false;
				for (Map<String, Object> m : list) {
					if (pan.startsWith(m.get("CARD_BIN").toString())) {
						cardtype = m.get("CARD_TYPE").toString();
						flag = true;
						break;
					}
				}
				
				if (flag) {
					// returnCardtype gives 1 or 2, or an empty string for a type name it does not
					// know, in which case Errcode stays 0000 and Pantype is empty.
					rmap.put("Pantype", returnCardtype(cardtype));
					return rmap;
				} else {
					// bin未配置
					rmap.put("Errcode", "0039");
					rmap.put("Errmsg", "该19位账(卡)bin未配置(或该账号校验位不正确)");
					rmap.put("Pantype", "-5");
					return rmap;
				}
			}
		} else if (panlen == 16) {
			// 16位卡号校验，不符则直接返回
			if (!card2112Check16(pan)) {
				rmap.put("Errcode", "0040");
				rmap.put("Errmsg", "16位卡号校验不正确,非法卡");
				rmap.put("Pantype", "-4");
				return rmap;
			}
			// 从cospn_cardtype中查找bin,判断卡类型(借/贷)
			List<Map<String, Object>> list = queryCardbin(panlen + "");
			boolean flag = false;
			for (Map<String, Object> m : list) {
				if (pan.startsWith(m.get("CARD_BIN").toString())) {
					cardtype = m.get("CARD_TYPE").toString();
					flag = true;
					break;
				}
			}
			
			if (flag) {
				rmap.put("Pantype", returnCardtype(cardtype));
				return rmap;
			} else {
				// bin未配置
				rmap.put("Errcode", "0039");
				rmap.put("Errmsg", "该16位卡bin未配置");
				rmap.put("Pantype", "-5");
				return rmap;
			}
		} else {// 15位
			if (!card2121Check15(pan)) {
				rmap.put("Errcode", "0040");
				rmap.put("Errmsg", "15位卡号校验不正确,非法卡");
				rmap.put("Pantype", "-4");
				return rmap;
			}
			// 从cospn_cardtype中查找bin,判断卡类型(借/贷)
			List<Map<String, Object>> list = queryCardbin(panlen + "");
			boolean flag = false;
			for (Map<String, Object> m : list) {
				if (pan.startsWith(m.get("CARD_BIN").toString())) {
					cardtype = m.get("CARD_TYPE").toString();
					flag = true;
					break;
				}
			}
			if (flag) {
				rmap.put("Pantype", returnCardtype(cardtype));
				return rmap;
			} else {
				// bin未配置
				rmap.put("Errcode", "0039");
				rmap.put("Errmsg", "该15位卡bin未配置");
				rmap.put("Pantype", "-5");
				return rmap;
			}
		}
	}
	
	/**
	 * 根据卡类型名称返回type：借记卡为1，贷记卡/准贷记卡为2，其他为""
	 * @param cardtype
	 * @return
	 */
	private static String returnCardtype(String cardtype){
		// Names are compared exactly, so any other stored text, including extra spaces, yields the
		// empty result.
		if ("借记卡".equals(cardtype)) {
			return "1";
		}else if ("贷记卡".equals(cardtype) || "准贷记卡".equals(cardtype)) {
			return "2";
		}else {
			return "";
		}
	}
	
	/**
	 * 从数据字典表中获取键值,如果没有,返回"".
	 * @param key
	 * @return 
	 */
	public static String queryDict(String key){
		// Passing null makes the two-argument form use DbUtil's default template.
		return queryDict(key, null);
	}
	
	/**
	 * 从数据字典表中获取键值,如果没有,返回"".
	 * @param key
	 * @param jdbcTemplate
	 * @return 
	 */
	public static String queryDict(String key , JDBCTemplate jdbcTemplate){
		String re = "";
		try {
			JDBCTemplate jdt = jdbcTemplate == null ? DbUtil.getJDBCTemplate() : jdbcTemplate;
			// Quotes in key are doubled for the SQL literal; only the first returned row is used,
			// and no row, a null DVALUE or any exception all give an empty string.
			List<Map<String,Object>> list = jdt.queryForList("select DVALUE from cospn_dictionary_hn where keyword = '"+ key.replace("'", "''") + "'");
			if (list != null && list.size() > 0 && list.get(0).get("DVALUE") != null) {
				re = list.get(0).get("DVALUE").toString();
			}
		} catch (Exception e) {
			re = "";
		}
		return re;
	}
	
	/**
	 * 按卡号长度查询卡bin及卡类型,如果没有,返回[].
	 * @param cardlen
	 * @return 
	 */
	public static List<Map<String,Object>> queryCardbin(String cardlen){
		List<Map<String,Object>> re = new ArrayList<Map<String,Object>>();
		try {
			JDBCTemplate jdt = DbUtil.getJDBCTemplate();
			// Only rows whose card_org contains 0102 and whose card_len equals cardlen come back,
			// in the order the database returns them; callers take the first matching prefix, so
			// that order decides between overlapping bins.
			re = jdt.queryForList("select card_bin,card_type from cospn_cardtype where card_org like '%0102%' and card_len = '"+ cardlen.replace("'", "''") + "'");
			// A null result or any failure becomes an empty list, so callers can iterate without a
			// null check and simply report the bin as unconfigured.
			if(re == null){
				re = new ArrayList<Map<String,Object>>();
			}
		} catch (Exception e) {
			re = new ArrayList<Map<String,Object>>();
		}
		return re;
	}
	
	/**
	 * 查询区域网点关联表,如果没有,返回[].
	 * @return 
	 */
	public static List<Map<String,Object>> queryZonebrno(){
		List<Map<String,Object>> re = new ArrayList<Map<String,Object>>();
		try {
			JDBCTemplate jdt = DbUtil.getJDBCTemplate();
			// Reads the whole table on every call; get_zonebrno and get_zonebrno2 each call it
			// once and scan the rows in memory.
			re = jdt.queryForList("select city_code,lhh,branch_no,city_name from cospn_zonebrno");
			if(re == null){
				re = new ArrayList<Map<String,Object>>();
			}
		} catch (Exception e) {
			re = new ArrayList<Map<String,Object>>();
		}
		return re;
	}
	
	
	/**
	 * 统一方法获取ZONE,BRNO
	 * 账号及卡按cospn_zonebrno表匹配区域网点，贷记卡匹配不到时发送87273查询
	 * 
	 * @param context
	 * @param jdbcTemplate
	 * @param dsrXmlLoader
	 * @param pan
	 * @return
	 */
	public static Map<String, String> get_zonebrno(IContext context, JDBCTemplate jdbcTemplate, DsrXmlLoader dsrXmlLoader, String pan){
		// Every return sets Errcode, Errmsg and Pantype; city_code and branch_no are added only on
		// success, zero-padded to five digits by df, so 123 becomes 00123.
		Map<String,String> rmap= new HashMap<String, String> ();
		String cardtype = "",cardbin = "";
		int checkno = 0;
		DecimalFormat df = new DecimalFormat("00000");
		int panlen = pan.length();
		rmap.put("Errcode", "0000");// 默认成功
		rmap.put("Errmsg", "正常账(卡)号");
		
		//判断是否19、16、15位长度
		if (!(panlen == 19 || panlen == 16 || panlen == 15)) {
			rmap.put("Errcode", "0033");
			rmap.put("Errmsg", "该账(卡)号长度不正确");
			rmap.put("Pantype", "-11");
			return rmap;
		}
		
		//15位、16位，若非法则直接返回
		if (panlen == 15){
			if(!card2121Check15(pan)){
				rmap.put("Errcode", "0040");
				rmap.put("Errmsg", "15位卡号校验码不正确,非法卡");
				rmap.put("Pantype", "-4");
				return rmap;
			}
		} else if (panlen == 16){
			if(!card2112Check16(pan)){
				rmap.put("Errcode", "0040");
				rmap.put("Errmsg", "16位卡号校验码不正确,非法卡");
				rmap.put("Pantype", "-4");
				return rmap;
			}
		}
		
		
		List<Map<String, Object>> dzb = HrCospPub.queryZonebrno();
		//账号(19)
		if (panlen == 19 && Integer.parseInt(pan.substring(0, 1)) < 5) {
			checkno = get_acc_chk(pan);
			if (checkno == Integer.valueOf(pan.substring(17))) {
		 
				 boolean iscExist = false;
				 String c_city_code = "";
				 String c_branch_no = "";
				 // Accounts are matched with CITY_CODE as a prefix of the whole number; the first
				 // row in table order wins.
				 for(Map<String,Object> m: dzb){
					 if(pan.startsWith(m.get("CITY_CODE").toString())){ 
						 iscExist = true;
						 c_city_code = m.get("CITY_CODE").toString();
						 c_branch_no = m.get("BRANCH_NO").toString();
						 break;
					 }
				 }
				 if(iscExist){
					 rmap.put("city_code", c_city_code);
					 rmap.put("branch_no", c_branch_no);
					 // Long.parseLong needs numeric table values; a non-numeric code throws
					 // NumberFormatException, which this method does not catch.
					 rmap.put("city_code", df.format(Long.parseLong(rmap.get("city_code"))));
					 rmap.put("branch_no", df.format(Long.parseLong(rmap.get("branch_no"))));
					 rmap.put("Pantype","0");
					 return rmap;
				 } else {
					 rmap.put("Errcode","9999");
					 rmap.put("Errmsg","该帐号未配置区域网点关联表或账号非法!");
					 rmap.put("Pantype","-6");
					 return rmap;
				 }
			}
		}
		
		//长度为19位，判断是否为卡
		if (panlen == 19 && !card2112Check19(pan)) {
			rmap.put("Errcode", "0040");
			rmap.put("Errmsg", "19位卡号校验码不正确,非法卡");
			rmap.put("Pantype", "-4");
			return rmap;
		} 
		// 从cospn_cardtype中查找bin
		List<Map<String, Object>> list = queryCardbin(panlen + "");
		boolean bflag = false;
		for (Map<String, Object> m : list) {
			if (pan.startsWith(m.get("CARD_BIN").toString())) {
				cardtype = returnCardtype(m.get("CARD_TYPE").toString());
				cardbin = m.get("CARD_BIN").toString();
				bflag = true;
				break;
			}
		}
		
		if (!bflag){
			rmap.put("Errcode", "0039");
			rmap.put("Errmsg", "该卡bin未配置");
			rmap.put("Pantype", "-5");
			return rmap;
		}
		
		
		//借记卡
		if ("1".equals(cardtype)) {//bin之后的部分按区域号匹配cospn_zonebrno表
			boolean isExist = false;
			String t_city_code = "";
			String t_branch_no = "";
			for (Map<String, Object> m : dzb) {
				// Debit cards match CITY_CODE against the digits right after the matched bin, so
				// bin length matters: with a 6-digit bin the city code is matched from the seventh
				// digit on.
				if(pan.substring(cardbin.length()).startsWith(m.get("CITY_CODE").toString())){ 
					isExist = true;
					t_city_code = m.get("CITY_CODE").toString();
					t_branch_no = m.get("BRANCH_NO").toString();
					break;
				}
			}
			if (isExist) {
				rmap.put("city_code", t_city_code);
				rmap.put("branch_no", t_branch_no);
				rmap.put("city_code", df.format(Long.parseLong(rmap.get("city_code"))));
				rmap.put("branch_no", df.format(Long.parseLong(rmap.get("branch_no"))));
				rmap.put("Pantype", "1");
				return rmap;
			} else {
				rmap.put("Errcode","9999");
				rmap.put("Errmsg","该卡号未配置区域网点关联表或卡号非法!");
				rmap.put("Pantype","-6");
				return rmap;
			}
		} else if ("2".equals(cardtype)) { //贷记卡
			 boolean isFind = false;
			 String tmp_city_code = "";
			 String tmp_branch_no = "";
			 for(Map<String,Object> m: dzb){
				//zonebrno表判断lhh
				if(pan.substring(cardbin.length()).startsWith(m.get("LHH").toString())){ 
					isFind = true;
					tmp_city_code = m.get("CITY_CODE").toString();
					tmp_branch_no = m.get("BRANCH_NO").toString();
					break;
				}
			}
			if (isFind) {
				rmap.put("city_code", df.format(Long.parseLong(tmp_city_code)));
				rmap.put("branch_no", df.format(Long.parseLong(tmp_branch_no)));
				rmap.put("Pantype","2");
				return rmap;
			} else { //找主机
				//发送87273，取返回的5位网点，5位区域，否则报错
				Map<String,String> cm = conect87273(pan);
				if("0000".equals(cm.get("RETCODE"))){
					rmap.put("city_code", cm.get("ZONE"));
					rmap.put("branch_no", cm.get("BRNO"));
					rmap.put("city_code", df.format(Long.parseLong(rmap.get("city_code"))));
					rmap.put("branch_no", df.format(Long.parseLong(rmap.get("branch_no"))));
					rmap.put("Pantype","2");
					return rmap;
				}else{
					rmap.put("Errcode", cm.get("RETCODE"));
					rmap.put("Errmsg", "上主机查询账(卡)号所在地错!");
					rmap.put("Pantype", "-1");
					return rmap;
				} 
			}
		}else{
			//卡类型未识别
			rmap.put("Errcode","33333");
			rmap.put("Errmsg","账（卡）号类型未识别！");
			rmap.put("Pantype","-2");
		} 
		return rmap;
	}
	
	 /**
	  * 查询数据库获取归属网点关系
	  * @param context
	  * @param jdbcTemplate
	  * @param dsrXmlLoader
	  * @param pan 要查询归属网点的账(卡)号
	  * @return 0成功，1失败
	  */
	public static int conectMaster(IContext context, JDBCTemplate jdbcTemplate, DsrXmlLoader dsrXmlLoader, String pan){
		//组装NewDsrOpStep，按EI59245查询归属关系
		HashMap<String, InputParameter> inputMap = new HashMap<String, InputParameter>();
		// areaId and cdsrName select what the step runs; the output parameters route its error and
		// host fields to xml:Public paths.
		InputParameter param1 = new InputParameter();
		param1.setName("areaId");
		param1.setType(ParameterType.STRING);
		param1.setSrc("'1901'");
		inputMap.put("areaId", param1);

		InputParameter param2 = new InputParameter();
		param2.setName("cdsrName");
		param2.setType(ParameterType.STRING);
		param2.setSrc("'EI59245'");
		inputMap.put("cdsrName", param2);

		HashMap<String, OutputParameter> outputMap = new HashMap<String, OutputParameter>();

		OutputParameter oparam1 = new OutputParameter();
		oparam1.setName("errCode");
		oparam1.setType(ParameterType.STRING);
		oparam1.setTarget("xml:Public/RetCode");
		outputMap.put("errCode", oparam1);

		OutputParameter oparam2 = new OutputParameter();
		oparam2.setName("errMsg");
		oparam2.setType(ParameterType.STRING);
		oparam2.setTarget("xml:Public/RetMsg");
		outputMap.put("errMsg", oparam2);

		OutputParameter oparam3 = new OutputParameter();
		oparam3.setName("hostRetCode");
		oparam3.setType(ParameterType.STRING);
		oparam3.setTarget("xml:Public/hostRetCode");
		outputMap.put("hostRetCode", oparam3);

		OutputParameter oparam4 = new OutputParameter();
		oparam4.setName("hostRetMsg");
		oparam4.setType(ParameterType.STRING);
		oparam4.setTarget("xml:Public/hostRetMsg");
		outputMap.put("hostRetMsg", oparam4);
		
		NewDsrOpStep ndsr = new NewDsrOpStep();
		ndsr.setInputMap(inputMap);
		ndsr.setDsrXmlLoader(dsrXmlLoader);
		ndsr.setOutputMap(outputMap);
		
		try {
			ndsr.setJdbcTemplate(jdbcTemplate == null ? DbUtil.getJDBCTemplate() : jdbcTemplate);
			// The number is written to the context before doExecute so the step can find it there;
			// the value stays in the context afterwards.
			context.setValueAt("xml:Trade/PUBLIC/CARDNO", pan);
			ndsr.doExecute(context);
		} catch (Exception e) {
			// Only an exception gives 1; a step that ends with an error code in xml:Public/RetCode
			// still returns 0, so callers must read that path.
			return 1;
		}
		return 0;
	}

	
	//通过api调用creditcard_info_V1_qurey.xml查询
	public static int conectMasterApi(IContext context,  String pan){
		// Falls back to the CTP log when getTradeLogger returns null.
		Log logger = LogManager.getTradeLogger();
		if (logger == null) {
			logger = LogFactory.getCtpLog();
		}
		
		//调用前切换渠道流水号，调用后恢复
		try {
			// conectMasterApiChannel catches its own errors and returns -1, and that result is
			// ignored, so the call proceeds with the old serials if the swap fails.
			conectMasterApiChannel(context);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		
		// pan is placed in ACCNO for the call, so the caller's value is saved first and put back
		// on both the normal and the exception path.
		String accno_bak = HrCospPub.stringTrim(context.get("xml:Trade/PUBLIC/ACCNO"));
		try {
	 
			String xmlFileName = "creditcard_info_V1_qurey.xml";
			logger.debug("URI config file name=["+xmlFileName+"]");
			context.setValueAt("xml:Trade/PUBLIC/ACCNO", pan);
			ApiInvokerExecuter executor = new ApiInvokerExecuter(context,logger, xmlFileName);
			ApiInvokerExecuter.Result result = executor.doSyncInvoke();
			
			logger.info("Api Invoker 调用结果:" + result.toString());
			// Serials and ACCNO are restored before the result is examined, so every outcome
			// returns with the caller's values back in place.
			conectMasterApiChannelRestore(context);
			context.setValueAt("xml:Trade/PUBLIC/ACCNO", accno_bak);
			// Only an OK result gives 0; unknown, failed and any other state all give -1.
			if (result.isOk())
			{
				return 0 ;
			}else if (result.isUnknown())
			{ 
				return -1;
			}else if (result.isFail()){
				if(result.isSendToHostFlag()){
					return -1;
				}
				return -1;
			}
			return -1;
		}catch (Exception e) {
			logger.error("交易处理异常", e);
			// On an exception the channel serials and ACCNO are restored.
			conectMasterApiChannelRestore(context);
			try {
				context.setValueAt("xml:Trade/PUBLIC/ACCNO", accno_bak);
			} catch (Exception e2) {
				logger.error("交易处理异常", e2);
			}
			return -1;
		}
	}
	
	/**
	 * 账/卡号归属查询【87273】增加后台发送的接口
	 * @param pan 账/卡号
	 * @return RETCODE、RETMSG、ZONE、BRNO，RETCODE为0000表示查询成功
	 */
	public static Map<String,String> conect87273(String pan){
		// The map starts as a failure with empty ZONE and BRNO, and only the full success path
		// overwrites it.
		Map<String,String> m = new HashMap<String,String>();
		Map<String,Object> map = null;
		m.put("RETCODE", "9999");//默认查询失败 
		m.put("RETMSG", "查询失败");
		m.put("ZONE", "");
		m.put("BRNO", "");
		Socket socket = null;
		BufferedReader is = null;
		PrintWriter os = null;
		// The request is the trade code, the number and a trailing separator, sent without a
		// newline.
		String sendstr = "87273|"+pan+"|";//客户号或卡号
		String readl = "";
		String[] rev = null;
		String sql = "select p.para_value SERVERIP_PORT from app_param_data p where p.app_code = 'HRYC' and p.group_id = 0 and p.para_name = 'SERVERIP_PORT'" ;
		try{
			map = DbUtil.getJDBCTemplate().queryForMap(sql);
			// The parameter holds host and port separated by |; a value without | throws inside
			// the try and returns the default failure.
			String[] server = HrCospPub.stringTrim(map.get("SERVERIP_PORT")).split("\\|");
			socket = new Socket(server[0].trim(), Integer.parseInt(server[1]));
			is = new BufferedReader(new InputStreamReader(socket
					.getInputStream()));
			os = new PrintWriter(socket.getOutputStream());
			os.write(sendstr);
			os.flush();
			// The 30-second read timeout is set after the write but before readLine, so it still
			// bounds the wait for the reply.
			socket.setSoTimeout(30000);
			readl = is.readLine();
			if(readl == null || "".equals(readl)){
				os.close();
				is.close();
				socket.close();
				m.put("RETMSG", "接收87273返回数据失败");
				return m;
			}else{
				rev = readl.split("\\^");
			}
			os.close();
			is.close();
			socket.close();
		}catch(Exception e){
			// map is non-null only if the parameter query succeeded, so an exception before that
			// is reported as missing configuration, while a later socket failure closes what was
			// opened and returns the default failure.
			if(map!=null && !map.isEmpty()){
				try {
					if (os != null) {
						os.close();
					}
					if (is != null) {
						is.close();
					}
					if (socket != null) {
						socket.close();
					}
					e.printStackTrace();
					return m;
				} catch (IOException e1) {
					e1.printStackTrace();
					return m;
				}
			}else{
				m.put("RETMSG", "未配置87273交易GTCG连接IP/PORT数据库参数");
				return m;
			}
		}
		//返回数据以^分隔：第1项为返回码，第4项前5位为网点、后5位为区域
		if(rev.length < 4){
			m.put("RETMSG", "87273返回数据格式错误["+readl+"]");
			return m;
		}
		// A host code other than 0000, or a field 3 shorter than 10, keeps RETCODE 9999; the
		// host's own code is not passed on.
		if(!"0000".equals(rev[0])){
			return m;
		}
		//判断返回的网点区域数据长度是否合法
		if(rev[3].length() < 10){
			return m;
		}
		m.put("RETCODE", "0000");//查询成功 
		m.put("RETMSG", "查询成功，87273返回["+readl+"]");
		m.put("BRNO", rev[3].substring(0, 5));
		m.put("ZONE", rev[3].substring(5, 10));
		return m;
	}
	
	public static int conectMasterApiChannel(IContext context){
		try {
			// All four fields are read before any write so blank ones can be replaced by defaults.
			String chantype = HrCospPub.stringTrim(context.get("xml:Channel/CHANTYPE"));
			String oapp = HrCospPub.stringTrim(context.get("xml:Channel/OAPP"));
			String servface = HrCospPub.stringTrim(context.get("xml:Trade/PUBLIC/SERVFACE"));
			String termid = HrCospPub.stringTrim(context.get("xml:Trade/PUBLIC/TERMID"));
			// The current serials go to the _old paths, which conectMasterApiChannelRestore copies
			// back later; this has to happen before the new serial overwrites them.
			context.setValueAt("xml:Channel/EventSerno_old", HrCospPub.stringTrim(context.get("xml:Channel/EventSerno")));
			context.setValueAt("xml:Channel/CHANSERNO_old", HrCospPub.stringTrim(context.get("xml:Channel/CHANSERNO")));
			
			
			// Blank values get fixed defaults, which are written back to the context and are not
			// undone by the restore method.
			chantype = "".equals(chantype) ? "502" : chantype;
			oapp = "".equals(oapp) ? "F-RFBP" : oapp;
			servface = "".equals(servface) ? "12" : servface;
			termid = "".equals(termid) ? "COSPN" : termid;
			
			// A new serial from BranchEventSernoManager, obtained on a new connection from the
			// data source, becomes both EventSerno and CHANSERNO.
			String eventSerno = BranchEventSernoManager.getCorpEventSerno(DbUtil.getJDBCTemplate().getDataSource().getConnection(),
					chantype, "001", "01901");
			context.setValueAt("xml:Channel/EventSerno", eventSerno);
			context.setValueAt("xml:Channel/CHANSERNO", eventSerno);
			context.setValueAt("xml:Channel/CHANTYPE", chantype);
			context.setValueAt("xml:Channel/OAPP", oapp);
			context.setValueAt("xml:Trade/PUBLIC/SERVFACE", servface);
			context.setValueAt("xml:Trade/PUBLIC/TERMID", termid);
			
		} catch (Exception e) {
			// Any failure gives -1, possibly after the _old paths were already written.
			return -1;
		}
		return 0;
	}
	
	public static int conectMasterApiChannelRestore(IContext context){
		try {
			// Copies only EventSerno and CHANSERNO back from the _old paths; CHANTYPE, OAPP,
			// SERVFACE and TERMID keep whatever conectMasterApiChannel wrote.
			context.setValueAt("xml:Channel/EventSerno", HrCospPub.stringTrim(context.get("xml:Channel/EventSerno_old")));
			context.setValueAt("xml:Channel/CHANSERNO", HrCospPub.stringTrim(context.get("xml:Channel/CHANSERNO_old")));
		} catch (Exception e) {
			return -1;
		}
		return 0;
	}

	
	
	/** 记录渠道日志，柜面渠道(101)且有IP时生成渠道流水号 */
	public static boolean HrBranchChannelLog(JDBCTemplate jdbcTemplate, IContext context, AbstractComponent ic) throws Exception{
		try {
			// citeDsr starts as false and hostId as 101; only the counter-channel branch below
			// switches citeDsr.
			HashMap<String, InputParameter> inputMap = new HashMap<String, InputParameter>();
			InputParameter param1 = new InputParameter();
			param1.setName("citeDsr");
			param1.setType(ParameterType.STRING);
			param1.setSrc("false");
			inputMap.put("citeDsr", param1);
			
			InputParameter param2 = new InputParameter();
			param2.setName("hostId");
			param2.setType(ParameterType.STRING);
			param2.setSrc("101");
			inputMap.put("hostId", param2);
			
			HashMap<String, OutputParameter> outputMap = new HashMap<String, OutputParameter>();
			OutputParameter oparam1 = new OutputParameter();
			oparam1.setName("errCode");
			oparam1.setType(ParameterType.STRING);
			oparam1.setTarget("xml:Public/RetCode");
			outputMap.put("errCode", oparam1);

			OutputParameter oparam2 = new OutputParameter();
			oparam2.setName("errMsg");
			oparam2.setType(ParameterType.STRING);
			oparam2.setTarget("xml:Public/RetMsg");
			outputMap.put("errMsg", oparam2);
			
			
			String ip = (String) XmlHrTool.Xml_GetElement(context, "xml:Trade/PUBLIC/IP");
			// A blank CHANTYPE is filled from TRX_ORIGIN and written back, so later steps see the
			// same channel.
			String channelNo = stringTrim(XmlHrTool.Xml_GetElement(context, "xml:Channel/CHANTYPE"));
			if ("".equals(channelNo)) {
				channelNo = stringTrim(XmlHrTool.Xml_GetElement(context, "xml:Trade/PUBLIC/TRX_ORIGIN"));
				ContextUtil.setValueAt(context, "xml:Channel/CHANTYPE", channelNo);
			} 
			
			if(ip == null){
				ip = "";
			}
			// MAC, IP and new serials are set only when an IP is present and the channel is 101;
			// otherwise the log step runs with the serials already in the context.
			if (!"".equals(ip)){
				if ("101".equals(channelNo)) {//柜面渠道生成渠道流水号
					String mac = (String) ContextUtil.getValueAt(context,"xml:Trade/PUBLIC/MAC");
					if(mac == null || "".equals(mac)){
						// Without a MAC in the context, the host's non-loopback MAC is used.
						mac = NetUtil.getUnLoopbackMac();
					}
					// The same InputParameter object is updated and put again, replacing the
					// earlier false value under citeDsr.
					param1.setName("citeDsr");
					param1.setType(ParameterType.STRING);
					param1.setSrc("'true'");
					inputMap.put("citeDsr", param1);
					ContextUtil.setValueAt(context,"xml:Channel/MAC", mac);
					ContextUtil.setValueAt(context,"xml:Channel/IP", ip);
					ContextUtil.setValueAt(context,"xml:Channel/CHANLNO", channelNo);
					
					String appCode = "HRPUB";
					String trxCode = "88988";
					String hostCount = "101";
					// app_seq from the channel configuration row feeds the serial; if no row
					// matches, qryChannelConf returns an empty map and app_seq is null.
					Map<String, String> tradeConf = qryChannelConf(jdbcTemplate, appCode, trxCode, hostCount);
					
					String zoneno = (String) ContextUtil.getValueAt(context, "xml:Channel/Zoneno");
					String eventSerno = BranchEventSernoManager.getCorpEventSerno(jdbcTemplate.getDataSource().getConnection(),
							channelNo, tradeConf.get("app_seq"), zoneno);
					ContextUtil.setValueAt(context, "xml:Channel/EventSerno", eventSerno);
					ContextUtil.setValueAt(context, "xml:Channel/CHANSERNO", eventSerno);
				}
			}
			
			BranchChannelLogOpStep BranchChannelLog  = new  BranchChannelLogOpStep();
			BranchChannelLog.setParent(ic);
			BranchChannelLog.setInputMap(inputMap);// 设置入参集合
			BranchChannelLog.setJdbcTemplate(jdbcTemplate);
			BranchChannelLog.setOutputMap(outputMap);//设置出参集合
			BranchChannelLog.doExecute(context);
		
			// 返回码非0则失败
			if (Integer.parseInt((String)context.getValueAt("xml:Public/RetCode"))!= 0) {
				return false;
			}
			
			return true;
			
		} catch (Exception e) {
			return false;
		}
	}
	
	public static Map<String, String> qryChannelConf(JDBCTemplate jdbcTemplate,String appCode,String trxCode,String hostCount) throws Exception{
		Map<String, String> map = new HashMap<String, String>();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// The column order of the select list fixes the getString positions below; adding or
		// moving a column means renumbering them.
		String qryConfSql = "select qry_level, cosp_serno_tag, date_tag, serno_tag, fk1_tag, "+
		 " ori_date_tag, ori_serno_tag,ori_fk1_tag, retrans_flag, retrans_tag, retrans_value, trade_type, "+
		 " chantype, oapp, grade, preflag,prodid, cobprodid, flag1, flag2, flag3, field1, field2, field3, "+
		 "field4, field5, field6, field7,field8, field9, ori_cosp_serno_tag, app_seq "+ 
		 "from cospn_channel_conf where app_code = ? and trx_code = ? and host_tm = ?";
				
			try {
				conn = jdbcTemplate.getDataSource().getConnection();
				ps = conn.prepareStatement(qryConfSql);
				ps.setString(1, appCode);
				ps.setString(2, trxCode);
				ps.setString(3, hostCount);
				rs = ps.executeQuery();
				// Only the first row is read; with no row the returned map is empty and every get
				// on it yields null.
				if(rs.next()){
					map.put("qry_level", rs.getString(1));
					map.put("cosp_serno_tag", rs.getString(2));
					map.put("date_tag", rs.getString(3));
					map.put("serno_tag", rs.getString(4));
					map.put("fk1_tag", rs.getString(5));
					map.put("ori_date_tag", rs.getString(6));
					map.put("ori_serno_tag", rs.getString(7));
					map.put("ori_fk1_tag", rs.getString(8));
					map.put("retrans_flag", rs.getString(9));
					map.put("retrans_tag", rs.getString(10));
					map.put("retrans_value", rs.getString(11));
					map.put("trade_type", rs.getString(12));
					map.put("chantype", rs.getString(13));
					map.put("oapp", rs.getString(14));
					map.put("grade", rs.getString(15));
					map.put("preflag", rs.getString(16));
					map.put("prodid", rs.getString(17));
					map.put("cobprodid", rs.getString(18));
					map.put("flag1", rs.getString(19));
					map.put("flag2", rs.getString(20));
					map.put("flag3", rs.getString(21));
					map.put("field1", rs.getString(22));
					map.put("field2", rs.getString(23));
					map.put("field3", rs.getString(24));
					map.put("field4", rs.getString(25));
					map.put("field5", rs.getString(26));
					map.put("field6", rs.getString(27));
					map.put("field7", rs.getString(28));
					map.put("field8", rs.getString(29));
					map.put("field9", rs.getString(30));
					map.put("ori_cosp_serno_tag", rs.getString(31));
					map.put("app_seq", rs.getString(32));
				}
			} finally {
				// Resources are released whether or not the query throws; SQL errors still
				// propagate to the caller.
				DbUtil.closeConnection(conn, ps, rs);
			}

		return map;
	}
	
	/**
	 * 获取ZONE,BRNO，逻辑同get_zonebrno
	 * @param context
	 * @param jdbcTemplate
	 * @param dsrXmlLoader
	 * @param ic
	 * @param pan 账(卡)号
	 * @return
	 */
	public static Map<String, String> get_zonebrno2(IContext context, JDBCTemplate jdbcTemplate, DsrXmlLoader dsrXmlLoader, AbstractComponent ic, String pan){
		// Follows the same steps and returns the same codes as get_zonebrno, so a change to one
		// usually belongs in both.
		Map<String,String> rmap= new HashMap<String, String> ();
		String cardtype = "",cardbin = "";
		int checkno = 0;
		DecimalFormat df = new DecimalFormat("00000");
		int panlen = pan.length();
		rmap.put("Errcode", "0000");// 默认成功
		rmap.put("Errmsg", "正常账(卡)号");
		
		//判断是否19、16、15位长度
		if (!(panlen == 19 || panlen == 16 || panlen == 15)) {
			rmap.put("Errcode", "0033");
			rmap.put("Errmsg", "该账(卡)号长度不正确");
			rmap.put("Pantype", "-11");
			return rmap;
		}
		
		//15位、16位，若非法则直接返回
		if (panlen == 15){
			if(!card2121Check15(pan)){
				rmap.put("Errcode", "0040");
				rmap.put("Errmsg", "15位卡号校验码不正确,非法卡");
				rmap.put("Pantype", "-4");
				return rmap;
			}
		} else if (panlen == 16){
			if(!card2112Check16(pan)){
				rmap.put("Errcode", "0040");
				rmap.put("Errmsg", "16位卡号校验码不正确,非法卡");
				rmap.put("Pantype", "-4");
				return rmap;
			}
		}
		
		
		List<Map<String, Object>> dzb = HrCospPub.queryZonebrno();
		//账号(19)
		if (panlen == 19 && Integer.parseInt(pan.substring(0, 1)) < 5) {
			checkno = get_acc_chk(pan);
			if (checkno == Integer.valueOf(pan.substring(17))) {
		 
				 boolean iscExist = false;
				 String c_city_code = "";
				 String c_branch_no = "";
				 for(Map<String,Object> m: dzb){
					 if(pan.startsWith(m.get("CITY_CODE").toString())){ 
						 iscExist = true;
						 c_city_code = m.get("CITY_CODE").toString();
						 c_branch_no = m.get("BRANCH_NO").toString();
						 break;
					 }
				 }
				 if(iscExist){
					 rmap.put("city_code", c_city_code);
					 rmap.put("branch_no", c_branch_no);
					 rmap.put("city_code", df.format(Long.parseLong(rmap.get("city_code"))));
					 rmap.put("branch_no", df.format(Long.parseLong(rmap.get("branch_no"))));
					 rmap.put("Pantype","0");
					 return rmap;
				 } else {
					 rmap.put("Errcode","9999");
					 rmap.put("Errmsg","该帐号未配置区域网点关联表或账号非法!");
					 rmap.put("Pantype","-6");
					 return rmap;
				 }
			}
		}
		
		//长度为19位，判断是否为卡
		if (panlen == 19 && !card2112Check19(pan)) {
			rmap.put("Errcode", "0040");
			rmap.put("Errmsg", "19位卡号校验码不正确,非法卡");
			rmap.put("Pantype", "-4");
			return rmap;
		} 
		// 从cospn_cardtype中查找bin
		List<Map<String, Object>> list = queryCardbin(panlen + "");
		boolean bflag = false;
		for (Map<String, Object> m : list) {
			if (pan.startsWith(m.get("CARD_BIN").toString())) {
				cardtype = returnCardtype(m.get("CARD_TYPE").toString());
				cardbin = m.get("CARD_BIN").toString();
				bflag = true;
				break;
			}
		}
		
		
		if (!bflag){
			rmap.put("Errcode", "0039");
			rmap.put("Errmsg", "该卡bin未配置");
			rmap.put("Pantype", "-5");
			return rmap;
		}
		
		
		//借记卡
		if ("1".equals(cardtype)) {//bin之后的部分按区域号匹配cospn_zonebrno表
			boolean isExist = false;
			String t_city_code = "";
			String t_branch_no = "";
			for (Map<String, Object> m : dzb) {
				if(pan.substring(cardbin.length()).startsWith(m.get("CITY_CODE").toString())){ 
					isExist = true;
					t_city_code = m.get("CITY_CODE").toString();
					t_branch_no = m.get("BRANCH_NO").toString();
					break;
				}
			}
			if (isExist) {
				rmap.put("city_code", t_city_code);
				rmap.put("branch_no", t_branch_no);
				rmap.put("city_code", df.format(Long.parseLong(rmap.get("city_code"))));
				rmap.put("branch_no", df.format(Long.parseLong(rmap.get("branch_no"))));
				rmap.put("Pantype", "1");
				return rmap;
			} else {
				rmap.put("Errcode","9999");
				rmap.put("Errmsg","该卡号未配置区域网点关联表或卡号非法!");
				rmap.put("Pantype","-6");
				return rmap;
			}
		} else if ("2".equals(cardtype)) { //贷记卡
			 boolean isFind = false;
			 String tmp_city_code = "";
			 String tmp_branch_no = "";
			 for(Map<String,Object> m: dzb){
				//zonebrno表判断lhh
				if(pan.substring(cardbin.length()).startsWith(m.get("LHH").toString())){ 
					isFind = true;
					tmp_city_code = m.get("CITY_CODE").toString();
					tmp_branch_no = m.get("BRANCH_NO").toString();
					break;
				}
			}
			if (isFind) {
				rmap.put("city_code", df.format(Long.parseLong(tmp_city_code)));
				rmap.put("branch_no", df.format(Long.parseLong(tmp_branch_no)));
				rmap.put("Pantype","2");
				return rmap;
			} else { //找主机
				//发送87273，取返回的5位网点，5位区域，否则报错
				Map<String,String> cm = conect87273(pan);
				if("0000".equals(cm.get("RETCODE"))){
					rmap.put("city_code", cm.get("ZONE"));
					rmap.put("branch_no", cm.get("BRNO"));
					rmap.put("city_code", df.format(Long.parseLong(rmap.get("city_code"))));
					rmap.put("branch_no", df.format(Long.parseLong(rmap.get("branch_no"))));
					rmap.put("Pantype","2");
					return rmap;
				}else{
					rmap.put("Errcode", cm.get("RETCODE"));
					rmap.put("Errmsg", "上主机查询账(卡)号所在地错!");
					rmap.put("Pantype", "-1");
					return rmap;
				} 
			}
		}else{
			//卡类型未识别
			rmap.put("Errcode","33333");
			rmap.put("Errmsg","账（卡）号类型未识别！");
			rmap.put("Pantype","-2");
		} 
		return rmap;
	}
	
	/**
	 * 查询数据库获取归属网点关系
	 * @param jdbcTemplate 
	 * @param dsrXmlLoader
	 * @param ic *
	 * @param context
	 * @param pan 要查询归属网点的账(卡)号
	 * @return 0成功，1失败
	 */
	public static int conectMaster2(IContext context, JDBCTemplate jdbcTemplate, DsrXmlLoader dsrXmlLoader,AbstractComponent ic, String pan){
		//组装NewDsrOpStep，按EI59245查询归属关系
		HashMap<String, InputParameter> inputMap = new HashMap<String, InputParameter>();
		// Builds the same step as conectMaster; the only difference is the setParent(ic) call
		// before it runs.
		InputParameter param1 = new InputParameter();
		param1.setName("areaId");
		param1.setType(ParameterType.STRING);
		param1.setSrc("'1901'");
		inputMap.put("areaId", param1);

		InputParameter param2 = new InputParameter();
		param2.setName("cdsrName");
		param2.setType(ParameterType.STRING);
		param2.setSrc("'EI59245'");
		inputMap.put("cdsrName", param2);

		HashMap<String, OutputParameter> outputMap = new HashMap<String, OutputParameter>();

		OutputParameter oparam1 = new OutputParameter();
		oparam1.setName("errCode");
		oparam1.setType(ParameterType.STRING);
		oparam1.setTarget("xml:Public/RetCode");
		outputMap.put("errCode", oparam1);

		OutputParameter oparam2 = new OutputParameter();
		oparam2.setName("errMsg");
		oparam2.setType(ParameterType.STRING);
		oparam2.setTarget("xml:Public/RetMsg");
		outputMap.put("errMsg", oparam2);

		OutputParameter oparam3 = new OutputParameter();
		oparam3.setName("hostRetCode");
		oparam3.setType(ParameterType.STRING);
		oparam3.setTarget("xml:Public/hostRetCode");
		outputMap.put("hostRetCode", oparam3);

		OutputParameter oparam4 = new OutputParameter();
		oparam4.setName("hostRetMsg");
		oparam4.setType(ParameterType.STRING);
		oparam4.setTarget("xml:Public/hostRetMsg");
		outputMap.put("hostRetMsg", oparam4);
		
		NewDsrOpStep ndsr = new NewDsrOpStep();
		ndsr.setParent(ic);
		ndsr.setInputMap(inputMap);
		ndsr.setDsrXmlLoader(dsrXmlLoader);
		ndsr.setOutputMap(outputMap);
		
		try {
			ndsr.setJdbcTemplate(jdbcTemplate == null ? DbUtil.getJDBCTemplate() : jdbcTemplate);
			//将pan写入CARDNO节点
			context.setValueAt("xml:Trade/PUBLIC/CARDNO", pan);
			ndsr.doExecute(context);
		} catch (Exception e) {
			// As in conectMaster, 0 means only that no exception occurred.
			return 1;
		}
		return 0;
	}
	
	/** 将具体某个xml路径下的内容赋值给另一个xml路径下，可以赋带层级的一个xml对象&一个字符串
	 * @param fromXmlPath 需要被复制的xml路径
	 * @param toXmlPath 目标xml路径 */
	public static void SetXmlPathToAnother(IContext context, String fromXmlPath,
			String toXmlPath) {
		try {
			// A missing source node leaves the target untouched.
			Object obj = context.getValueAt(fromXmlPath);
			// 空节点直接返回
			if (obj == null) {
				return;
			}
			// Maps are copied field by field through ReadObject.
			if (obj instanceof Map) {// 是对象
				ReadObject(context, obj, toXmlPath);
			} else {
				// 是数组
				if (obj instanceof List) {
					// 看是否为object
					int j = 1;
					// List items go to toXmlPath[1], [2] and so on, using 1-based indexes; map
					// items recurse and other items are cast to String.
					for (Object obj4 : (List) obj) {
						if (obj4 instanceof Map) {
							String xmlPathTmp3 = toXmlPath + "[" + j + "]";
							ReadObject(context, obj4, xmlPathTmp3);
						} else {
							try {
								context.setValueAt(toXmlPath + "[" + j + "]",
										(String) obj4);
							} catch (ContextEvaluateException e) {
								e.printStackTrace();
							}
						}
						j++;
					}
				} else {
					// 否则赋值当前节点 因为节点值有有字符串的，所以需要强转
					try {
						// Scalars are cast to String; a non-String value throws
						// ClassCastException, which the ContextEvaluateException handlers do not
						// catch.
						context.setValueAt(toXmlPath, (String) obj);
					} catch (ContextEvaluateException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (ContextEvaluateException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Recursive copy: each key extends the path with /key, nested maps recurse, list items get
	 * 1-based [i] suffixes and scalars are set as strings. E.g. {A={B=x}, C=[p, q]} under xml:T
	 * writes xml:T/A/B=x, xml:T/C[1]=p and xml:T/C[2]=q.
	 */
	@SuppressWarnings("unchecked")
	private static void ReadObject(IContext context, Object obj, String toXmlPath) {
		// 对象是Map,做相应的处理即可
		for (Map.Entry<String, Object> entry1 : (Set<Map.Entry<String, Object>>) ((Map) obj).entrySet()) {

			// 标签名
			Object obj1 = entry1.getKey();

			// 标签名处理的拼接字符串
			String xmlPathTmp = toXmlPath + "/" + (String) obj1;// 标签拼接

			// 获得标签值
			Object obj2 = entry1.getValue();
			if (obj2 instanceof Map) {
				ReadObject(context, obj2, xmlPathTmp);
			}

			else if (obj2 instanceof List) {
				// 看是否为object
				int i = 1;
				for (Object obj3 : (List) obj2) {
					if (obj3 instanceof Map) {
						String xmlPathTmp2 = xmlPathTmp + "[" + i + "]";
						ReadObject(context, obj3, xmlPathTmp2);
					} else {
						try {
							context.setValueAt(xmlPathTmp + "[" + i + "]",
									(String) obj3);
						} catch (ContextEvaluateException e) {
							e.printStackTrace();
						}
					}
					i++;
				}
			}

			else {
				try {
					context.setValueAt(xmlPathTmp, (String) obj2);
				} catch (ContextEvaluateException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 字符串截取（汉字,英文结合）
	 * @param str
	 * @param len
	 * @return
	 */
	public static String subTextString(String str,int len){
		// len is a width budget in which single-byte characters cost 1 and others cost 2; a null
		// string gives an empty string.
		if(str == null){
			return "";
		}else if(str.length() < len /2){
			return str;
		}
		int count = 0;
		StringBuffer sb = new StringBuffer();
		String[] ss = str.split("");
		for (int i = 0; i < ss.length; i++) {
			// Width is judged by the byte length in the platform default charset, so any character
			// taking more than one byte costs 2. For a张长12@#好asd and len 10 the count reaches 9 at
			// #, and 好 would make it 11, so a张长12@# is returned.
			count += ss[i].getBytes().length > 1 ? 2 : 1;
			if(count <= len ){
				sb.append(ss[i]);
			}else {
				break;
			}
		}
		
		return sb.toString();
	}
		
	public static void main(String[] args) {
		// Sample calls; get_acctype may reach the database through queryCardbin, and its result is
		// discarded.
		get_acctype("6222021901004109359");
		System.out.println("9558801901106284241".substring(0, 1));
		System.out.println(subTextString("a张长12@#好asd", 10));
	}
}
