/*
 * Holds one busi_log row as mutable fields, read and written through getters and setters. Every
 * String field starts non-null: most start as "", retCode and transMsg as a single space, and
 * corpSerno as "0", while the int trxType starts at -1. The public setters for retCode, transMsg,
 * corpErrCode and corpErrMsg pass their input through HrCospPub.subTextString with limits 8, 120,
 * 12 and 100. Their protected _set twins store the value untouched, and the DAO in this package
 * uses those when loading rows. clone returns a field-by-field copy.
 */
package com.icbc.cosp.hrpub.bean.BusiLogDtl;

import com.icbc.cospn.hrpub.HrCospPub;

public final class BusiLogDtl implements Cloneable{
    
    /**
     * The field name is upper-case, but it is reached as getZoneno/setZoneno; the DAO fills it
     * from the ZONENO column.
     */
    private String ZONENO = "";
    
    private String brno = "";
    private String tellerno = "";
    private String appCode = "";
    private String trxcode = "";
    private String termno = "";
    
    /**
     * Together with workDate and revtranf, this is the key the DAO uses to find a busi_log row.
     * Its last 8 characters are also matched against mastls.MAST050.
     */
    private String cosp_serno = "";//交易流水
    private String trxSerno = "";//第三方渠道外部交易流水
    private String event_serno = "";//第三方用户号码
    private String pre_serno = "";//来往记账原交易流水
    private String ex_serno = "";//来往记账交易流水
    /**
     * The DAO update methods call equals("0") on this value, so it must not be null there and must
     * be "0" for the update to proceed.
     */
    private String revtranf = "";//正反交易标志
    private String chanlType = "";//渠道类型("1":移动.互联网等,"9"ATM)
    /**
     * This is the only int field; it stays -1 until set, and the DAO sets it from the parsed
     * TRXTYPE column.
     */
    private int trxType = -1;//交易类型("1"消费/"3"代收/"4"代付)
    private String amount = "";//发生额
    private String amount1 = "";
    private String amount2 = "";
    private String drAccno = "";//付款方帐号
    private String drAccName = "";//付款方户名
    private String drBank = "";//付款方行号
    private String crAccno = "";//收款方帐号
    private String crAccName = "";//收款方户名
    private String crBank = "";//收款方行号
    private String agentNo = "";//手续费收取机构编号
    private String merno = "";//第三方商户号
    private String summary = "";//交易摘要
    /**
     * The DAO updates use this as an equality key, both for busi_log.workdate and for
     * mastls.MAST110.
     */
    private String workDate = "";
    private String workTime = "";
    private String hostDate = "";
    private String hostTime = "";
    
    /**
     * retCode and transMsg start as one space, unlike the other strings, which start empty.
     */
    private String retCode = " ";
    private String transMsg = " ";
    
    private String corpUnitNo = "";//企业代码
    private String corpCustId = "";//第三方客户号
    private String corpCustName = "";//第三方客户名
    /**
     * corpSerno starts as "0", not as "".
     */
    private String corpSerno = "0";//第三方流水号
    private String corpDate = "";//第三方日期
    private String corpTime = "";//第三方时间
    private String corpErrCode = "";//第三方错误码
    private String corpErrMsg = "";//第三方错误信息
    /**
     * The DAO update methods overwrite this with "0", "4" or "6", based on the third-party result,
     * before writing it to busi_log.trxflag and mastls.mast210.
     */
    private String trxFlag = "";//交易状态标志
    
    private String note0 = "";//备用
    private String note1 = "";//备用
    private String note2 = "";//备用
    private String note3 = "";//备用
    private String note4 = "";//备用
    private String note5 = "";//备用
    private String note6 = "";//备用
    
    public String getZoneno() {
        return ZONENO;
    }

    public String getBrno() {
        return brno;
    }

    public String getTellerno() {
        return tellerno;
    }

    public String getAppCode() {
        return appCode;
    }

    public String getTrxcode() {
        return trxcode;
    }

    public String getTermno() {
        return termno;
    }

    public String getCosp_serno() {
        return cosp_serno;
    }

    public String getTrxSerno() {
        return trxSerno;
    }

    public String getEvent_serno() {
        return event_serno;
    }

    public String getPre_serno() {
        return pre_serno;
    }

    public String getEx_serno() {
        return ex_serno;
    }

    public String getRevtranf() {
        return revtranf;
    }

    public String getChanlType() {
        return chanlType;
    }

    public int getTrxType() {
        return trxType;
    }

    public String getAmount() {
        return amount;
    }

    public String getAmount1() {
        return amount1;
    }

    public String getAmount2() {
        return amount2;
    }

    public String getDrAccno() {
        return drAccno;
    }

    public String getDrAccName() {
        return drAccName;
    }

    public String getDrBank() {
        return drBank;
    }

    public String getCrAccno() {
        return crAccno;
    }

    public String getCrAccName() {
        return crAccName;
    }

    public String getCrBank() {
        return crBank;
    }

    public String getAgentNo() {
        return agentNo;
    }

    public String getMerno() {
        return merno;
    }

    public String getSummary() {
        return summary;
    }

    public String getWorkDate() {
        return workDate;
    }

    public String getWorkTime() {
        return workTime;
    }

    public String getHostDate() {
        return hostDate;
    }

    public String getHostTime() {
        return hostTime;
    }

    public String getRetCode() {
        return retCode;
    }

    public String getTransMsg() {
        return transMsg;
    }

    public String getCorpUnitNo() {
        return corpUnitNo;
    }

    public String getCorpCustId() {
        return corpCustId;
    }

    public String getCorpCustName() {
        return corpCustName;
    }

    public String getCorpSerno() {
        return corpSerno;
    }

    public String getCorpDate() {
        return corpDate;
    }

    public String getCorpTime() {
        return corpTime;
    }

    public String getCorpErrCode() {
        return corpErrCode;
    }

    public String getCorpErrMsg() {
        return corpErrMsg;
    }

    public String getTrxFlag() {
        return trxFlag;
    }

    public String getNote0() {
        return note0;
    }

    public String getNote1() {
        return note1;
    }

    public String getNote2() {
        return note2;
    }

    public String getNote3() {
        return note3;
    }

    public String getNote4() {
        return note4;
    }

    public String getNote5() {
        return note5;
    }

    public String getNote6() {
        return note6;
    }

    /**
     * This writes the upper-case ZONENO field.
     */
    public void setZoneno(String zoneno) {
        ZONENO = zoneno;
    }

    public void setBrno(String brno) {
        this.brno = brno;
    }

    public void setTellerno(String tellerno) {
        this.tellerno = tellerno;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public void setTrxcode(String trxcode) {
        this.trxcode = trxcode;
    }

    public void setTermno(String termno) {
        this.termno = termno;
    }

    public void setCosp_serno(String cosp_serno) {
        this.cosp_serno = cosp_serno;
    }

    public void setTrxSerno(String trxSerno) {
        this.trxSerno = trxSerno;
    }

    public void setEvent_serno(String event_serno) {
        this.event_serno = event_serno;
    }

    public void setPre_serno(String pre_serno) {
        this.pre_serno = pre_serno;
    }

    public void setEx_serno(String ex_serno) {
        this.ex_serno = ex_serno;
    }

    /**
     * No value check is made here. queryByCospSerno accepts only 0 or 1, and the updates require
     * "0".
     */
    public void setRevtranf(String revtranf) {
        this.revtranf = revtranf;
    }

    public void setChanlType(String chanlType) {
        this.chanlType = chanlType;
    }

    public void setTrxType(int trxType) {
        this.trxType = trxType;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAmount1(String amount1) {
        this.amount1 = amount1;
    }

    public void setAmount2(String amount2) {
        this.amount2 = amount2;
    }

    public void setDrAccno(String drAccNo) {
        this.drAccno = drAccNo;
    }

    public void setDrAccName(String drAccName) {
        this.drAccName = drAccName;
    }

    public void setDrBank(String drBank) {
        this.drBank = drBank;
    }

    public void setCrAccno(String crAccNo) {
        this.crAccno = crAccNo;
    }

    public void setCrAccName(String crAccName) {
        this.crAccName = crAccName;
    }

    public void setCrBank(String crBank) {
        this.crBank = crBank;
    }

    public void setAgentNo(String agentNo) {
        this.agentNo = agentNo;
    }

    public void setMerno(String merno) {
        this.merno = merno;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setWorkDate(String workDate) {
        this.workDate = workDate;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public void setHostDate(String hostDate) {
        this.hostDate = hostDate;
    }

    public void setHostTime(String hostTime) {
        this.hostTime = hostTime;
    }

    /**
     * The input goes through HrCospPub.subTextString with limit 8 before it is stored. setTransMsg
     * does the same with 120.
     */
    public void setRetCode(String retCode) {
        this.retCode = HrCospPub.subTextString(retCode,8);
    }

    public void setTransMsg(String transMsg) {
        this.transMsg = HrCospPub.subTextString(transMsg,120);
    }

    public void setCorpUnitNo(String corpUnitNo) {
        this.corpUnitNo = corpUnitNo;
    }

    public void setCorpCustId(String corpCustId) {
        this.corpCustId = corpCustId;
    }

    public void setCorpCustName(String corpCustName) {
        this.corpCustName = corpCustName;
    }

    public void setCorpSerno(String corpSerno) {
        this.corpSerno = corpSerno;
    }

    public void setCorpDate(String corpDate) {
        this.corpDate = corpDate;
    }

    public void setCorpTime(String corpTime) {
        this.corpTime = corpTime;
    }

    /**
     * The input goes through HrCospPub.subTextString with limit 12 here and 100 in setCorpErrMsg.
     * A value set this way is what the DAO updates write to corpErrCode and corpErrMsg.
     */
    public void setCorpErrCode(String corpErrCode) {
        this.corpErrCode = HrCospPub.subTextString(corpErrCode,12);
    }

    public void setCorpErrMsg(String corpErrMsg) {
        this.corpErrMsg = HrCospPub.subTextString(corpErrMsg,100);
    }

    public void setTrxFlag(String trxFlag) {
        this.trxFlag = trxFlag;
    }

    public void setNote0(String note0) {
        this.note0 = note0;
    }

    public void setNote1(String note1) {
        this.note1 = note1;
    }

    public void setNote2(String note2) {
        this.note2 = note2;
    }

    public void setNote3(String note3) {
        this.note3 = note3;
    }

    public void setNote4(String note4) {
        this.note4 = note4;
    }

    public void setNote5(String note5) {
        this.note5 = note5;
    }

    public void setNote6(String note6) {
        this.note6 = note6;
    }

    /**
     * This stores the value as given, skipping subTextString. It is protected, so it is reachable
     * from this package, where the DAO uses it for values read from the database.
     */
    protected void _setRetCode(String retCode1) {
        this.retCode = retCode1;
    }

    protected void _setTransMsg(String transMsg1) {
        this.transMsg = transMsg1;
    }

    /**
     * Like _setRetCode, this and _setCorpErrMsg bypass the limits of 12 and 100 applied by the
     * public setters.
     */
    protected void _setCorpErrCode(String corpErrCode1) {
        this.corpErrCode = corpErrCode1;
    }

    protected void _setCorpErrMsg(String corpErrMsg1) {
        this.corpErrMsg = corpErrMsg1;
    }

    //----------------------------------------------------//
    // clone方法: 此对象中的字段均为String或基本类型,所以没有
    //            进行深拷贝,仅进行浅拷贝.
    //----------------------------------------------------//
    @Override
    public BusiLogDtl clone() throws CloneNotSupportedException
    {
        // Because the class implements Cloneable, super.clone does not throw
        // CloneNotSupportedException here, despite the throws clause.
        return (BusiLogDtl) super.clone();
    }
    
}
