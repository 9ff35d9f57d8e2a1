/*
 * Plain holder of sixty public text fields, all empty by default, read and written by direct field
 * access with no accessors. Most fields put a PRE prefix on a name found in BusiLog and InsertJnl;
 * for example PREZONENO sits beside ZONENO there. WORKDATE, MAST050, COSP_SERNO, TRXSERNO and
 * TRXCODE keep the unprefixed names.
 */
package com.icbc.cosp.hrpub.bean;

public class CancelDsr {
    public String IsNewApp = "";
    public String citeDsr = "";
    public String hostId = "";
    public String areaId = "";
    public String IsToThird = "";
    public String PREZONENO = "";
    public String PREBRNO = "";
    public String PRETELLERNO = "";
    public String PREAPPCODE = "";
    public String PRETRXCODE = "";
    public String PRETERMNO = "";
    public String PRECOSP_SERNO = "";
    public String PRETRXSERNO = "";
    public String PREEVENT_SERNO = "";
    /**
     * PREPRE_SERNO is the name PRE_SERNO with the same PRE prefix added.
     */
    public String PREPRE_SERNO = "";
    public String PREEX_SERNO = "";
    public String PREREVTRANF = "";
    public String PRECHANLTYPE = "";
    public String PRETRXTYPE = "";
    public String PREAMOUNT = "";
    public String PREAMOUNT1 = "";
    public String PREAMOUNT2 = "";
    public String PREDRACCNO = "";
    public String PREDRACCNAME = "";
    public String PREDRBANK = "";
    public String PRECRACCNO = "";
    public String PRECRACCNAME = "";
    public String PRECRBANK = "";
    public String PREAGENTNO = "";
    public String PREMERNO = "";
    public String PRESUMMARY = "";
    public String PREWORKDATE8 = "";
    /**
     * WORKDATE has no PRE prefix, unlike its neighbours PREWORKDATE8 and PREWORKTIME, so code that
     * fills this object by prefixing names must treat it separately.
     */
    public String WORKDATE = "";
    public String PREWORKTIME = "";
    public String PREHOSTDATE = "";
    public String PREHOSTTIME = "";
    public String PRERETCODE = "";
    public String PRETRANSMSG = "";
    public String PRECORPUNITNO = "";
    public String PRECORPCUSTID = "";
    public String PRECORPCUSTNAME = "";
    public String PRECORPSERNO = "";
    public String PRECORPDATE = "";
    public String PRECORPTIME = "";
    public String PRECORPERRCODE = "";
    public String PRECORPERRMSG = "";
    public String PRETRXFLAG = "";
    public String PRENOTE0 = "";
    public String PRENOTE1 = "";
    public String PRENOTE2 = "";
    public String PRENOTE3 = "";
    public String PRENOTE4 = "";
    public String PRENOTE5 = "";
    public String PRENOTE6 = "";
    public String MAST050 = "";
    /**
     * PRE_COSP_SERNO and PRECOSP_SERNO are two separate fields, as are PRE_TRXSERNO and
     * PRETRXSERNO; writing one leaves the other at its own value.
     */
    public String PRE_COSP_SERNO = "";
    public String COSP_SERNO = "";
    public String TRXSERNO = "";
    public String PRE_TRXSERNO = "";
    public String TRXCODE = "";

    public CancelDsr() {
    }
}
