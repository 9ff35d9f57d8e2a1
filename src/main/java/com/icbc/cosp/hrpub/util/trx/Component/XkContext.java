package com.icbc.cosp.hrpub.util.trx.Component;

import com.icbc.cosp.hrpub.util.HrContextUtil;
import com.icbc.cospn.util.DateUtil;
import com.icbc.cte.logging.Log;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.exception.ContextEvaluateException;

/**
 * 进行上下文业务拓展
 */
public class XkContext {
	private final IContext context;
	private final Log logger;
	
    public XkContext(IContext context, Log logger) {
		this.context = context;
		this.logger = logger;
	}
	
	public IContext getContext() {
		return context;
	}

	public Log getLogger() {
		return logger;
	}

	/**
     * 将value对象放入到expression所指向的上下文的内存位置（绝对路径）
     * @param expression 上下文表达式（绝对路径）
     * @param value 数据对象
     * @throws ContextEvaluateException 异常
     */
    public void setValueAt(String expression,Object value) throws ContextEvaluateException
    {
    	context.setValueAt(expression, value);
    }
    
    /**
	 * 从上下文中获取指定内存表达式位置的值
	 * 
	 * @param expression 上下文表达式
	 * @return 上下文表达式对应的值
	 * @throws ContextEvaluateException 异常
	 */
	public Object getValueAt(String expression) throws ContextEvaluateException {
		return context.getValueAt(expression);
	}
	
	/**
	 * 取上下文中的字符串(取不到为空)
	 * @param expression 表达式
	 * @return 返回
	 * @throws ContextEvaluateException 异常
	 */
	public String getStringDefaultEmpty(String expression) throws ContextEvaluateException
	{
		Object ret=context.getValueAt(expression);
		return ret==null?"":ret.toString();
	}
	
	/**
	 * 取上下文中的字符串(不存在抛出异常)
	 * @param expression 表达式
	 * @return 返回
	 * @throws ContextEvaluateException 异常
	 */
	public String getStringNotNil(String expression) throws ContextEvaluateException {
		return getStringNotNil(expression,"");
	}	
		
	/**
	 * 取上下文中的字符串(不存在抛出由exceptionMsg描述的异常)
	 * @param expression 表达式
	 * @param exceptionMsg 异常描述
	 * @return 返回
	 * @throws ContextEvaluateException 异常
	 */
	public String getStringNotNil(String expression,String exceptionMsg) throws ContextEvaluateException
	{
		Object ret=context.getValueAt(expression);
		// A value that is blank after trimming counts as missing, like null.
		if(ret==null||ret.toString().trim().equals("")){
			// A blank custom message falls back to a default naming the path.
			if(exceptionMsg==null||exceptionMsg.trim().length()==0)
			{
				throw new ContextEvaluateException("上下文中xmlPath[" + expression + "]未赋值");
			}
			else
			{
				throw new ContextEvaluateException(exceptionMsg);
			}
		}else{
			return ret.toString();
		}
	}	
	
	 /**
     * 在上下文中清除指定内存表达式里面的值
     * @param expression 上下文表达式
     * @throws ContextEvaluateException 异常
     */
	public void rmValueAt(String expression) throws ContextEvaluateException {
		HrContextUtil.rmValueAt(this.context, expression);
	}
		
	/**
	 * 设置工作日期和工作时间
	 * @throws ContextEvaluateException 异常
	 */
	public final void setPublicWorkTime() throws ContextEvaluateException {
	      // 取系统时间
		String time = DateUtil.getSysDate("yyyymmddhh24miss");
		// The time string must hold at least 14 characters; 0-8 is the date and 8-14 the time.
		if (time == null || time.trim().length() == 0) throw new ContextEvaluateException("取工作日期异常");
		// 取工作日期
		context.setValueAt("xml:Trade/PUBLIC/WORKDATE", time.substring(0, 8));
		// 取工作时间
		context.setValueAt("xml:Trade/PUBLIC/WORKTIME", time.substring(8, 14));		
	}
	
	
	/**
	 * 取公共工作日期(8位)
	 * @return 返回
	 * @throws Exception 异常
	 */
	public final String getPublicWorkdate8() throws Exception {
		// 取工作日期
		String retString = (String) context.getValueAt("xml:Trade/PUBLIC/WORKDATE");
		// A missing date triggers a fill from the system clock and a retry; if the clock value
		// stored is not 8 long, the retry reports the format error.
		if (retString == null || retString.trim().length() == 0) {
			this.setPublicWorkTime();
			return getPublicWorkdate8();
		} else if (retString.length() == 8)
			return retString;
		else if (retString.length() == 10)
			return DateUtil.format(retString, "yyyy-MM-dd", "yyyyMMdd");
		else
			throw new ContextEvaluateException("上下文中[xml:Trade/PUBLIC/WORKDATE]参数值[" + retString + "]格式错误");
	}
	
	/**
	 * 获取工作日期
	 * 格式：yyyy-MM-dd(以split为分隔符)
	 * @param split 分隔符
	 * @return 返回yyyy-MM-dd格式的工作日期
	 * @throws Exception
	 */
	public final String getPublicWorkdate10(char split) throws Exception {
		String date = this.getPublicWorkdate8();
		// Splits yyyyMMdd into year, month and day, e.g. 20200131 with '/' gives 2020/01/31.
		return date.substring(0, 4) + split + date.substring(4, 6) + split + date.substring(6);
	}
	
	/**
	 * 取交易时间(6位)
	 * @return 返回
	 * @throws Exception 异常
	 */
	public final String getWorkTime6() throws Exception {
		// 取工作时间
		String retString = (String)  context.getValueAt("xml:Trade/PUBLIC/WORKTIME");
		// Any length other than 6 is replaced with the system time; a 6-character result is then
		// returned by the retry.
		if (retString == null || retString.length() != 6) {
			this.setPublicWorkTime();
			return getWorkTime6();
		}
		return  retString;
	}
	
	/**
	 * 获取工作时间
	 * 格式:HH:mm:ss(以split为分隔符)
	 * @param split 分隔符
	 * @return  返回HH:mm:ss格式的工作时间
	 * @throws Exception 
	 */
	public final String getWorkTime(char split) throws Exception {
		String time = this.getWorkTime6();

		// E.g. 093015 with ':' gives 09:30:15.
		return time.substring(0, 2) + split + time.substring(2, 4) + split + time.substring(4);
	}
	
	
	/**
	 * 获取平台流水号的后8位
	 * @return
	 * @throws ContextEvaluateException
	 */
	public final String getCospSerno8() throws ContextEvaluateException 
	{
		//平台流水
		String cosp_serno=this.getStringNotNil("xml:Channel/CospSerno");
		// Throws StringIndexOutOfBoundsException when the serial number is shorter than 8
		// characters.
		return cosp_serno.substring(cosp_serno.length()-8);
	}
}
