/*
 * Mutable record of one business log entry, made of sixty-two string fields that are each read and
 * written through their own getter and setter with no checks or conversion. Every field starts as
 * a non-null string, so a fresh instance can be read field by field without null checks. Only
 * RETCODE, TRANSMSG and CORPSERNO start non-empty. The field names match those of InsertJnl one
 * for one and in the same order, so copying between the two is a name-for-name assignment. Those
 * three defaults differ from InsertJnl's empty ones.
 */
package com.icbc.cosp.hrpub.bean;

/**
 * Holds no behaviour beyond storage: no field depends on another, so values can be set in any
 * order and any number of times, and the last call wins.
 */
public class BusiLog {
    private String ZONENO = "";
    private String BRNO = "";
    private String TELLERNO = "";
    private String APPCODE = "";
    private String TRXCODE = "";
    private String TERMNO = "";
    /**
     * COSP_SERNO, TRXSERNO and the other *_SERNO fields are Strings, so leading zeros in a value
     * are kept and comparing two of them is text comparison; for example "10" sorts before "9".
     */
    private String COSP_SERNO = "";
    private String TRXSERNO = "";
    private String EVENT_SERNO = "";
    private String PRE_SERNO = "";
    private String EX_SERNO = "";
    private String REVTRANF = "";
    private String CHANLTYPE = "";
    private String TRXTYPE = "";
    /**
     * Amounts are kept as text with no parsing, so "12.50" is stored and returned exactly as given
     * and any arithmetic must convert it first; an untouched field holds "", which BigDecimal or
     * Double parsing rejects.
     */
    private String AMOUNT = "";
    private String AMOUNT1 = "";
    private String AMOUNT2 = "";
    private String DRACCNO = "";
    private String DRACCNAME = "";
    private String DRBANK = "";
    private String CRACCNO = "";
    private String CRACCNAME = "";
    private String CRBANK = "";
    private String AGENTNO = "";
    private String MERNO = "";
    private String SUMMARY = "";
    /**
     * Dates and times are plain strings with no format enforced; WORKDATE8 and WORKDATE are
     * separate fields, so setting one leaves the other unchanged.
     */
    private String WORKDATE8 = "";
    private String WORKDATE = "";
    private String WORKTIME = "";
    private String HOSTDATE = "";
    private String HOSTTIME = "";
    /**
     * RETCODE starts as a single space, not empty, so isEmpty() is false on a fresh instance while
     * trim().isEmpty() is true.
     */
    private String RETCODE = " ";
    /**
     * TRANSMSG also starts as a single space, the same as RETCODE.
     */
    private String TRANSMSG = " ";
    private String CORPUNITNO = "";
    private String CORPCUSTID = "";
    private String CORPCUSTNAME = "";
    /**
     * CORPSERNO starts as the text "0" rather than empty, so code that parses it as a number gets
     * 0 on an untouched instance instead of a parse error.
     */
    private String CORPSERNO = "0";
    private String CORPDATE = "";
    private String CORPTIME = "";
    private String CORPERRCODE = "";
    private String CORPERRMSG = "";
    private String TRXFLAG = "";
    /**
     * NOTE0 to NOTE6 are seven independent text slots with no link between them.
     */
    private String NOTE0 = "";
    private String NOTE1 = "";
    private String NOTE2 = "";
    private String NOTE3 = "";
    private String NOTE4 = "";
    private String NOTE5 = "";
    private String NOTE6 = "";
    private String YWZL = "";
    /**
     * The MAST fields are declared out of numeric order, with MAST050 last; the order has no
     * effect because each field has its own accessors.
     */
    private String MAST125 = "";
    private String MAST130 = "";
    private String MAST140 = "";
    private String MAST150 = "";
    private String MAST151 = "";
    private String MAST152 = "";
    private String MAST160 = "";
    private String MAST170 = "";
    private String MAST180 = "";
    private String MAST190 = "";
    private String MAST200 = "";
    private String MAST050 = "";

    /**
     * Leaves every field at its declared default; no constructor takes values, so an instance is
     * filled through the setters.
     */
    public BusiLog() {
    }

    /**
     * Getters return the stored reference directly; String is immutable, so callers cannot change
     * the record through the returned value.
     */
    public String getZONENO() {
        return this.ZONENO;
    }

    /**
     * Setters store the argument as given, with no trimming, length check or null check, so
     * setZONENO(null) makes getZONENO() return null.
     */
    public void setZONENO(String ZONENO) {
        this.ZONENO = ZONENO;
    }

    public String getBRNO() {
        return this.BRNO;
    }

    public void setBRNO(String BRNO) {
        this.BRNO = BRNO;
    }

    public String getTELLERNO() {
        return this.TELLERNO;
    }

    public void setTELLERNO(String TELLERNO) {
        this.TELLERNO = TELLERNO;
    }

    public String getAPPCODE() {
        return this.APPCODE;
    }

    public void setAPPCODE(String APPCODE) {
        this.APPCODE = APPCODE;
    }

    public String getTRXCODE() {
        return this.TRXCODE;
    }

    public void setTRXCODE(String TRXCODE) {
        this.TRXCODE = TRXCODE;
    }

    public String getTERMNO() {
        return this.TERMNO;
    }

    public void setTERMNO(String TERMNO) {
        this.TERMNO = TERMNO;
    }

    public String getCOSP_SERNO() {
        return this.COSP_SERNO;
    }

    public void setCOSP_SERNO(String COSP_SERNO) {
        this.COSP_SERNO = COSP_SERNO;
    }

    public String getTRXSERNO() {
        return this.TRXSERNO;
    }

    public void setTRXSERNO(String TRXSERNO) {
        this.TRXSERNO = TRXSERNO;
    }

    public String getEVENT_SERNO() {
        return this.EVENT_SERNO;
    }

    public void setEVENT_SERNO(String EVENT_SERNO) {
        this.EVENT_SERNO = EVENT_SERNO;
    }

    public String getPRE_SERNO() {
        return this.PRE_SERNO;
    }

    public void setPRE_SERNO(String PRE_SERNO) {
        this.PRE_SERNO = PRE_SERNO;
    }

    public String getEX_SERNO() {
        return this.EX_SERNO;
    }

    public void setEX_SERNO(String EX_SERNO) {
        this.EX_SERNO = EX_SERNO;
    }

    public String getREVTRANF() {
        return this.REVTRANF;
    }

    public void setREVTRANF(String REVTRANF) {
        this.REVTRANF = REVTRANF;
    }

    public String getCHANLTYPE() {
        return this.CHANLTYPE;
    }

    public void setCHANLTYPE(String CHANLTYPE) {
        this.CHANLTYPE = CHANLTYPE;
    }

    public String getTRXTYPE() {
        return this.TRXTYPE;
    }

    public void setTRXTYPE(String TRXTYPE) {
        this.TRXTYPE = TRXTYPE;
    }

    /**
     * Returns the text last set; for example "100.00" stays "100.00" and is not normalised to
     * "100".
     */
    public String getAMOUNT() {
        return this.AMOUNT;
    }

    public void setAMOUNT(String AMOUNT) {
        this.AMOUNT = AMOUNT;
    }

    public String getAMOUNT1() {
        return this.AMOUNT1;
    }

    public void setAMOUNT1(String AMOUNT1) {
        this.AMOUNT1 = AMOUNT1;
    }

    public String getAMOUNT2() {
        return this.AMOUNT2;
    }

    public void setAMOUNT2(String AMOUNT2) {
        this.AMOUNT2 = AMOUNT2;
    }

    public String getDRACCNO() {
        return this.DRACCNO;
    }

    public void setDRACCNO(String DRACCNO) {
        this.DRACCNO = DRACCNO;
    }

    public String getDRACCNAME() {
        return this.DRACCNAME;
    }

    public void setDRACCNAME(String DRACCNAME) {
        this.DRACCNAME = DRACCNAME;
    }

    public String getDRBANK() {
        return this.DRBANK;
    }

    public void setDRBANK(String DRBANK) {
        this.DRBANK = DRBANK;
    }

    public String getCRACCNO() {
        return this.CRACCNO;
    }

    public void setCRACCNO(String CRACCNO) {
        this.CRACCNO = CRACCNO;
    }

    public String getCRACCNAME() {
        return this.CRACCNAME;
    }

    public void setCRACCNAME(String CRACCNAME) {
        this.CRACCNAME = CRACCNAME;
    }

    public String getCRBANK() {
        return this.CRBANK;
    }

    public void setCRBANK(String CRBANK) {
        this.CRBANK = CRBANK;
    }

    public String getAGENTNO() {
        return this.AGENTNO;
    }

    public void setAGENTNO(String AGENTNO) {
        this.AGENTNO = AGENTNO;
    }

    public String getMERNO() {
        return this.MERNO;
    }

    public void setMERNO(String MERNO) {
        this.MERNO = MERNO;
    }

    public String getSUMMARY() {
        return this.SUMMARY;
    }

    public void setSUMMARY(String SUMMARY) {
        this.SUMMARY = SUMMARY;
    }

    public String getWORKDATE8() {
        return this.WORKDATE8;
    }

    public void setWORKDATE8(String WORKDATE8) {
        this.WORKDATE8 = WORKDATE8;
    }

    public String getWORKDATE() {
        return this.WORKDATE;
    }

    public void setWORKDATE(String WORKDATE) {
        this.WORKDATE = WORKDATE;
    }

    public String getWORKTIME() {
        return this.WORKTIME;
    }

    public void setWORKTIME(String WORKTIME) {
        this.WORKTIME = WORKTIME;
    }

    public String getHOSTDATE() {
        return this.HOSTDATE;
    }

    public void setHOSTDATE(String HOSTDATE) {
        this.HOSTDATE = HOSTDATE;
    }

    public String getHOSTTIME() {
        return this.HOSTTIME;
    }

    public void setHOSTTIME(String HOSTTIME) {
        this.HOSTTIME = HOSTTIME;
    }

    /**
     * Returns " " until setRETCODE is called, which callers testing for an empty code must allow
     * for.
     */
    public String getRETCODE() {
        return this.RETCODE;
    }

    /**
     * Passing "" replaces the single-space default, so after setRETCODE("") both isEmpty() and
     * trim().isEmpty() are true.
     */
    public void setRETCODE(String RETCODE) {
        this.RETCODE = RETCODE;
    }

    public String getTRANSMSG() {
        return this.TRANSMSG;
    }

    public void setTRANSMSG(String TRANSMSG) {
        this.TRANSMSG = TRANSMSG;
    }

    public String getCORPUNITNO() {
        return this.CORPUNITNO;
    }

    public void setCORPUNITNO(String CORPUNITNO) {
        this.CORPUNITNO = CORPUNITNO;
    }

    public String getCORPCUSTID() {
        return this.CORPCUSTID;
    }

    public void setCORPCUSTID(String CORPCUSTID) {
        this.CORPCUSTID = CORPCUSTID;
    }

    public String getCORPCUSTNAME() {
        return this.CORPCUSTNAME;
    }

    public void setCORPCUSTNAME(String CORPCUSTNAME) {
        this.CORPCUSTNAME = CORPCUSTNAME;
    }

    /**
     * Returns "0" on an untouched instance; after setCORPSERNO("") that default is gone and
     * numeric parsing of the result fails.
     */
    public String getCORPSERNO() {
        return this.CORPSERNO;
    }

    public void setCORPSERNO(String CORPSERNO) {
        this.CORPSERNO = CORPSERNO;
    }

    public String getCORPDATE() {
        return this.CORPDATE;
    }

    public void setCORPDATE(String CORPDATE) {
        this.CORPDATE = CORPDATE;
    }

    public String getCORPTIME() {
        return this.CORPTIME;
    }

    public void setCORPTIME(String CORPTIME) {
        this.CORPTIME = CORPTIME;
    }

    public String getCORPERRCODE() {
        return this.CORPERRCODE;
    }

    public void setCORPERRCODE(String CORPERRCODE) {
        this.CORPERRCODE = CORPERRCODE;
    }

    public String getCORPERRMSG() {
        return this.CORPERRMSG;
    }

    public void setCORPERRMSG(String CORPERRMSG) {
        this.CORPERRMSG = CORPERRMSG;
    }

    public String getTRXFLAG() {
        return this.TRXFLAG;
    }

    public void setTRXFLAG(String TRXFLAG) {
        this.TRXFLAG = TRXFLAG;
    }

    public String getNOTE0() {
        return this.NOTE0;
    }

    public void setNOTE0(String NOTE0) {
        this.NOTE0 = NOTE0;
    }

    public String getNOTE1() {
        return this.NOTE1;
    }

    public void setNOTE1(String NOTE1) {
        this.NOTE1 = NOTE1;
    }

    public String getNOTE2() {
        return this.NOTE2;
    }

    public void setNOTE2(String NOTE2) {
        this.NOTE2 = NOTE2;
    }

    public String getNOTE3() {
        return this.NOTE3;
    }

    public void setNOTE3(String NOTE3) {
        this.NOTE3 = NOTE3;
    }

    public String getNOTE4() {
        return this.NOTE4;
    }

    public void setNOTE4(String NOTE4) {
        this.NOTE4 = NOTE4;
    }

    public String getNOTE5() {
        return this.NOTE5;
    }

    public void setNOTE5(String NOTE5) {
        this.NOTE5 = NOTE5;
    }

    public String getNOTE6() {
        return this.NOTE6;
    }

    public void setNOTE6(String NOTE6) {
        this.NOTE6 = NOTE6;
    }

    /**
     * YWZL sits between the NOTE and MAST fields in both this class and InsertJnl, but CancelDsr
     * has no field of that name.
     */
    public String getYWZL() {
        return this.YWZL;
    }

    public void setYWZL(String YWZL) {
        this.YWZL = YWZL;
    }

    public String getMAST125() {
        return this.MAST125;
    }

    public void setMAST125(String MAST125) {
        this.MAST125 = MAST125;
    }

    public String getMAST130() {
        return this.MAST130;
    }

    public void setMAST130(String MAST130) {
        this.MAST130 = MAST130;
    }

    public String getMAST140() {
        return this.MAST140;
    }

    public void setMAST140(String MAST140) {
        this.MAST140 = MAST140;
    }

    public String getMAST150() {
        return this.MAST150;
    }

    public void setMAST150(String MAST150) {
        this.MAST150 = MAST150;
    }

    public String getMAST151() {
        return this.MAST151;
    }

    public void setMAST151(String MAST151) {
        this.MAST151 = MAST151;
    }

    public String getMAST152() {
        return this.MAST152;
    }

    public void setMAST152(String MAST152) {
        this.MAST152 = MAST152;
    }

    public String getMAST160() {
        return this.MAST160;
    }

    public void setMAST160(String MAST160) {
        this.MAST160 = MAST160;
    }

    public String getMAST170() {
        return this.MAST170;
    }

    public void setMAST170(String MAST170) {
        this.MAST170 = MAST170;
    }

    public String getMAST180() {
        return this.MAST180;
    }

    public void setMAST180(String MAST180) {
        this.MAST180 = MAST180;
    }

    public String getMAST190() {
        return this.MAST190;
    }

    public void setMAST190(String MAST190) {
        this.MAST190 = MAST190;
    }

    public String getMAST200() {
        return this.MAST200;
    }

    public void setMAST200(String MAST200) {
        this.MAST200 = MAST200;
    }

    /**
     * MAST050 is the only MAST field that CancelDsr also carries under the same name.
     */
    public String getMAST050() {
        return this.MAST050;
    }

    /**
     * Like every setter here it returns nothing, so calls cannot be chained.
     */
    public void setMAST050(String MAST050) {
        this.MAST050 = MAST050;
    }
}
