package com.icbc.cosp.hrpub.util.trx;

/**
 * 结果码
 */
public enum EnumResult
{	 
	Ok ,		//成功
	Fail ,      //失败
	UnKnown;	//未知
	
	
	/**
	 * 判断是否成功
	 * @return
	 */
	public final boolean isOk()
	{
		// Exactly one of isOk, isFail and isUnknown is true for any value.
		return this.equals(EnumResult.Ok);		
	}
	 
	/**
	 * 判断是否未知
	 * @return
	 */
	public final boolean isUnknown()
	{
		return this.equals(EnumResult.UnKnown);		
	}
	
	/**
	 *判断是否失败
	 * @return
	 */
	public final boolean isFail()
	{
		return this.equals(EnumResult.Fail);		
	}		
}
