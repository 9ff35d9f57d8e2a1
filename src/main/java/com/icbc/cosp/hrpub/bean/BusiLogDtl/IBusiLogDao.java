/*
 * Declares the busi_log operations: a free-form query, a lookup by work date, serial and reverse
 * flag, and two updates that record a third-party result on a forward record.
 */
package com.icbc.cosp.hrpub.bean.BusiLogDtl;

import com.icbc.cosp.hrpub.util.db.VDbProcess;
import com.icbc.cosp.hrpub.util.trx.EnumResult;

public interface IBusiLogDao
{
    //---------------------------------------------------------->
    //  说明:
    // 1.任何函数都必须说明其可能出现的异常情况!
    // 2.查询所有记录不提供该方法！
    //<----------------------------------------------------------
    
    public BusiLogDtl[] queryByWhereSql(String s_where, String[] parms) throws Exception;
 
    /**
     * Returns the first match or null. The factory's implementation accepts revtranf of 0 or 1
     * only.
     */
    public BusiLogDtl queryByCospSerno(String workdate8, String cosp_serno, int revtranf) throws Exception;
    
    public void update_afterToThird(VDbProcess process, BusiLogDtl busiLog, EnumResult thirdResult) throws Exception;
    public void update_afterToThirdForCancelTrx(VDbProcess process, BusiLogDtl busiLog, EnumResult thirdResult) throws Exception;

}
