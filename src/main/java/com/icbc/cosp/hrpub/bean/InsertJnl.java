/*
 * Plain holder of sixty-seven public text fields, all empty by default, filled and read by direct
 * field access. It starts with five fields, IsNewApp to IsToThird, which CancelDsr also starts
 * with. After them come the same sixty-two names as BusiLog's fields, in the same order.
 */
package com.icbc.cosp.hrpub.bean;

public class InsertJnl {
	public String IsNewApp = "";
	  public String citeDsr = "";
	  public String hostId = "";
	  public String areaId = "";
	  public String IsToThird = "";
    public String ZONENO = "";
    public String BRNO = "";
    public String TELLERNO = "";
    public String APPCODE = "";
    public String TRXCODE = "";
    public String TERMNO = "";
    public String COSP_SERNO = "";
    public String TRXSERNO = "";
    public String EVENT_SERNO = "";
    public String PRE_SERNO = "";
    public String EX_SERNO = "";
    public String REVTRANF = "";
    public String CHANLTYPE = "";
    public String TRXTYPE = "";
    /**
     * Amounts, like every field here, are text, so assignment applies no rounding or format.
     */
    public String AMOUNT = "";
    public String AMOUNT1 = "";
    public String AMOUNT2 = "";
    public String DRACCNO = "";
    public String DRACCNAME = "";
    public String DRBANK = "";
    public String CRACCNO = "";
    public String CRACCNAME = "";
    public String CRBANK = "";
    public String AGENTNO = "";
    public String MERNO = "";
    public String SUMMARY = "";
    public String WORKDATE8 = "";
    public String WORKDATE = "";
    public String WORKTIME = "";
    public String HOSTDATE = "";
    public String HOSTTIME = "";
    /**
     * RETCODE and TRANSMSG start empty here but as a single space in BusiLog, so a value copied
     * from a fresh BusiLog is " ", not "".
     */
    public String RETCODE = "";
    public String TRANSMSG = "";
    public String CORPUNITNO = "";
    public String CORPCUSTID = "";
    public String CORPCUSTNAME = "";
    /**
     * CORPSERNO defaults to "" here but "0" in BusiLog, so numeric parsing of an untouched
     * InsertJnl value fails where the BusiLog one gives 0.
     */
    public String CORPSERNO = "";
    public String CORPDATE = "";
    public String CORPTIME = "";
    public String CORPERRCODE = "";
    public String CORPERRMSG = "";
    public String TRXFLAG = "";
    public String NOTE0 = "";
    public String NOTE1 = "";
    public String NOTE2 = "";
    public String NOTE3 = "";
    public String NOTE4 = "";
    public String NOTE5 = "";
    public String NOTE6 = "";
    public String YWZL = "";
    public String MAST125 = "";
    public String MAST130 = "";
    public String MAST140 = "";
    public String MAST150 = "";
    public String MAST151 = "";
    public String MAST152 = "";
    public String MAST160 = "";
    public String MAST170 = "";
    public String MAST180 = "";
    public String MAST190 = "";
    public String MAST200 = "";
    public String MAST050 = "";

    /**
     * Sets nothing beyond the declared defaults; callers assign fields after construction.
     */
    public InsertJnl() {
    }
}
