/*
 * Holds one record of payment and transaction data as a plain mutable bean made of text fields, an
 * int count and an array of ProjectBill entries, each reached through its own getter and setter.
 * The no-argument constructor gives every String field an empty string and the count zero, but
 * leaves the array null. No method checks, converts or derives anything: values come out exactly
 * as they were last put in, the pairs share no state, and no order of calls is required.
 */
package com.icbc.cosp.hrpub.bean;

/**
 * Instances are open to change by any caller holding a reference, since every field has a public
 * setter and nothing is final.
 */
public class Omcp {
	private String paymentType;
	private String bizCode;
	private String channelType;
	private String bizZone;
	/**
	 * Dates and times here, such as trxDate, hostTime, WORKDATE and WORKTIME, are plain strings
	 * with no format enforced. A new instance holds "" for each until it is set.
	 */
	private String trxDate;
	private String trxTime;
	private String orderRefGuid;
	private String transRefGuid;
	/**
	 * Stored separately from bizCode above. Setting one leaves the other as it was, so nothing
	 * keeps the two in step.
	 */
	private String busiCode;
	private String serialNo;
	private String drAcct;
	private String hostDate;
	private String hostTime;
	private String customerNo;
	private String customerType;
	private String custName;
	private String TRX_ORIGIN;
	private String agentno;
	private String catrFlag;
	private String cardFlag;
	private String custAcct;
	/**
	 * Kept apart from custAcct. Each has its own pair of accessors and its own empty default.
	 */
	private String custAcctNo;
	private String bankNo;
	private String bankName;
	private String telNo;
	private String localFlag;
	private String trxZoneNo;
	private String trxBrNo;
	private String trxTeller;
	private String actBrno;
	private String servFace;
	private String transMark;
	private String payRemark;
	private String payInfo;
	/**
	 * Amounts are held as text, like every other value here except the bill count. The class never
	 * parses, adds or compares them, so any numeric format or range checks fall to whoever writes
	 * or reads them.
	 */
	private String dueAmount;
	private String totalAmount;
	private String bankFlag;
	private String payState;
	private String corpCis;
	private String payClass;
	private String paySubClass;
	private String projectId;
	private String trxsqnb;
	private String trxsqns;
	private String WORKDATE;
	private String WORKTIME;
	private String custRemark;
	private String specialFlag;
	/**
	 * Independent of totalAmount and of the entries in projectBill. No method sums the bills into
	 * this field, so it reflects only what was last passed to setProjecttotalAmount.
	 */
	private String projecttotalAmount;
	/**
	 * Count of project bills, kept apart from the array below. Setting one never updates the
	 * other. For example, after setProjectBill with a three-element array this still reads 0 until
	 * setProjectBillNum(3) is also called.
	 */
	private int projectBillNum;
	/**
	 * The only field the constructor leaves unset, so it is null on a new instance. Code that
	 * loops over getProjectBill() needs a null check first, even when getProjectBillNum() returns
	 * 0.
	 */
	private ProjectBill[] projectBill;
	private String CHANSERNO;
	private String CHANTYPE;
	private String CHANLNO;
	private String MAC;
	private String IP;
	private String OAPP;
	private String GRADE;
	private String MSERIALN;
	private String OSERIALN;
	private String PREFLAG;
	private String AUTHZONE;
	private String AUTHBRNO;
	private String AUTHFLAG;
	private String TELLPASS;
	private String TRITMSP;
	private String TIME_STAMP;
	private String PRODID;
	private String COBPRODID;
	private String FLAG1;
	private String FLAG2;
	private String FLAG3;
	private String FIELD1;
	private String FIELD2;
	private String FIELD3;
	private String FIELD4;
	private String FIELD5;
	private String FIELD6;
	private String FIELD7;
	private String FIELD8;
	private String FIELD9;
	private String TRXMODE;
	private String IsNewApp;
	private String citeDsr;
	private String hostId;
	private String areaId;
	private String IsToThird;
	
	/**
	 * Fills all 85 String fields with empty strings, so their getters on a fresh instance return
	 * "" rather than null. For example, new Omcp().getPayInfo().equals("") is true and needs no
	 * null guard. That default only lasts until a setter runs, because setters store null as
	 * given.
	 */
	public Omcp() {
		this.paymentType = "";
		this.bizCode = "";
		this.channelType = "";
		this.bizZone = "";
		this.trxDate = "";
		this.trxTime = "";
		this.orderRefGuid = "";
		this.transRefGuid = "";
		this.busiCode = "";
		this.serialNo = "";
		this.drAcct = "";
		this.hostDate = "";
		this.hostTime = "";
		this.customerNo = "";
		this.customerType = "";
		this.custName = "";
		this.TRX_ORIGIN = "";
		this.agentno = "";
		this.catrFlag = "";
		this.cardFlag = "";
		this.custAcct = "";
		this.custAcctNo = "";
		this.bankNo = "";
		this.bankName = "";
		this.telNo = "";
		this.localFlag = "";
		this.trxZoneNo = "";
		this.trxBrNo = "";
		this.trxTeller = "";
		this.actBrno = "";
		this.servFace = "";
		this.transMark = "";
		this.payRemark = "";
		this.payInfo = "";
		this.dueAmount = "";
		this.totalAmount = "";
		this.bankFlag = "";
		this.payState = "";
		this.corpCis = "";
		this.payClass = "";
		this.paySubClass = "";
		this.projectId = "";
		this.trxsqnb = "";
		this.trxsqns = "";
		this.WORKDATE = "";
		this.WORKTIME = "";
		this.custRemark = "";
		this.specialFlag = "";
		this.projecttotalAmount = "";
		
		// Zero matches the int default and marks a new instance as having no bills counted. The
		// ProjectBill array is deliberately not touched here, so it stays null.
		this.projectBillNum = 0;
		
		this.CHANSERNO = "";
		this.CHANTYPE = "";
		this.CHANLNO = "";
		this.MAC = "";
		this.IP = "";
		this.OAPP = "";
		this.GRADE = "";
		this.MSERIALN = "";
		this.OSERIALN = "";
		this.PREFLAG = "";
		this.AUTHZONE = "";
		this.AUTHBRNO = "";
		this.AUTHFLAG = "";
		this.TELLPASS = "";
		this.TRITMSP = "";
		this.TIME_STAMP = "";
		this.PRODID = "";
		this.COBPRODID = "";
		this.FLAG1 = "";
		this.FLAG2 = "";
		this.FLAG3 = "";
		this.FIELD1 = "";
		this.FIELD2 = "";
		this.FIELD3 = "";
		this.FIELD4 = "";
		this.FIELD5 = "";
		this.FIELD6 = "";
		this.FIELD7 = "";
		this.FIELD8 = "";
		this.FIELD9 = "";
		this.TRXMODE = "";
		this.IsNewApp = "";
		this.citeDsr = "";
		this.hostId = "";
		this.areaId = "";
		this.IsToThird = "";
	}
	/**
	 * Every getter in this class returns the stored field unchanged. Every setter overwrites it
	 * with no trimming, length check, format check or null guard.
	 */
	public String getPaymentType() {
		return paymentType;
	}
	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}
	public String getBizCode() {
		return bizCode;
	}
	public void setBizCode(String bizCode) {
		this.bizCode = bizCode;
	}
	public String getChannelType() {
		return channelType;
	}
	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}
	public String getBizZone() {
		return bizZone;
	}
	public void setBizZone(String bizZone) {
		this.bizZone = bizZone;
	}
	public String getTrxDate() {
		return trxDate;
	}
	public void setTrxDate(String trxDate) {
		this.trxDate = trxDate;
	}
	public String getTrxTime() {
		return trxTime;
	}
	public void setTrxTime(String trxTime) {
		this.trxTime = trxTime;
	}
	public String getOrderRefGuid() {
		return orderRefGuid;
	}
	public void setOrderRefGuid(String orderRefGuid) {
		this.orderRefGuid = orderRefGuid;
	}
	public String getTransRefGuid() {
		return transRefGuid;
	}
	public void setTransRefGuid(String transRefGuid) {
		this.transRefGuid = transRefGuid;
	}
	public String getBusiCode() {
		return busiCode;
	}
	public void setBusiCode(String busiCode) {
		this.busiCode = busiCode;
	}
	public String getSerialNo() {
		return serialNo;
	}
	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}
	public String getDrAcct() {
		return drAcct;
	}
	public void setDrAcct(String drAcct) {
		this.drAcct = drAcct;
	}
	public String getHostDate() {
		return hostDate;
	}
	public void setHostDate(String hostDate) {
		this.hostDate = hostDate;
	}
	public String getHostTime() {
		return hostTime;
	}
	public void setHostTime(String hostTime) {
		this.hostTime = hostTime;
	}
	public String getCustomerNo() {
		return customerNo;
	}
	public void setCustomerNo(String customerNo) {
		this.customerNo = customerNo;
	}
	public String getCustomerType() {
		return customerType;
	}
	public void setCustomerType(String customerType) {
		this.customerType = customerType;
	}
	public String getCustName() {
		return custName;
	}
	public void setCustName(String custName) {
		this.custName = custName;
	}
	public String getTRX_ORIGIN() {
		return TRX_ORIGIN;
	}
	/**
	 * The parameter differs from the field only in the case of its first letter. Java names are
	 * case-sensitive, so the bare TRX_ORIGIN on the left still refers to the field. Giving the
	 * parameter the field's exact name would shadow it and turn this line into a self-assignment,
	 * leaving the field unchanged.
	 */
	public void setTRX_ORIGIN(String tRX_ORIGIN) {
		TRX_ORIGIN = tRX_ORIGIN;
	}
	public String getAgentno() {
		return agentno;
	}
	public void setAgentno(String agentno) {
		this.agentno = agentno;
	}
	public String getCatrFlag() {
		return catrFlag;
	}
	public void setCatrFlag(String catrFlag) {
		this.catrFlag = catrFlag;
	}
	public String getCardFlag() {
		return cardFlag;
	}
	public void setCardFlag(String cardFlag) {
		this.cardFlag = cardFlag;
	}
	public String getCustAcct() {
		return custAcct;
	}
	public void setCustAcct(String custAcct) {
		this.custAcct = custAcct;
	}
	public String getCustAcctNo() {
		return custAcctNo;
	}
	public void setCustAcctNo(String custAcctNo) {
		this.custAcctNo = custAcctNo;
	}
	public String getBankNo() {
		return bankNo;
	}
	public void setBankNo(String bankNo) {
		this.bankNo = bankNo;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getTelNo() {
		return telNo;
	}
	public void setTelNo(String telNo) {
		this.telNo = telNo;
	}
	public String getLocalFlag() {
		return localFlag;
	}
	public void setLocalFlag(String localFlag) {
		this.localFlag = localFlag;
	}
	public String getTrxZoneNo() {
		return trxZoneNo;
	}
	public void setTrxZoneNo(String trxZoneNo) {
		this.trxZoneNo = trxZoneNo;
	}
	public String getTrxBrNo() {
		return trxBrNo;
	}
	public void setTrxBrNo(String trxBrNo) {
		this.trxBrNo = trxBrNo;
	}
	public String getTrxTeller() {
		return trxTeller;
	}
	public void setTrxTeller(String trxTeller) {
		this.trxTeller = trxTeller;
	}
	public String getActBrno() {
		return actBrno;
	}
	public void setActBrno(String actBrno) {
		this.actBrno = actBrno;
	}
	public String getServFace() {
		return servFace;
	}
	public void setServFace(String servFace) {
		this.servFace = servFace;
	}
	public String getTransMark() {
		return transMark;
	}
	public void setTransMark(String transMark) {
		this.transMark = transMark;
	}
	public String getPayRemark() {
		return payRemark;
	}
	public void setPayRemark(String payRemark) {
		this.payRemark = payRemark;
	}
	public String getPayInfo() {
		return payInfo;
	}
	public void setPayInfo(String payInfo) {
		this.payInfo = payInfo;
	}
	public String getDueAmount() {
		return dueAmount;
	}
	public void setDueAmount(String dueAmount) {
		this.dueAmount = dueAmount;
	}
	public String getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}
	public String getBankFlag() {
		return bankFlag;
	}
	public void setBankFlag(String bankFlag) {
		this.bankFlag = bankFlag;
	}
	public String getPayState() {
		return payState;
	}
	public void setPayState(String payState) {
		this.payState = payState;
	}
	public String getCorpCis() {
		return corpCis;
	}
	public void setCorpCis(String corpCis) {
		this.corpCis = corpCis;
	}
	public String getPayClass() {
		return payClass;
	}
	public void setPayClass(String payClass) {
		this.payClass = payClass;
	}
	public String getPaySubClass() {
		return paySubClass;
	}
	public void setPaySubClass(String paySubClass) {
		this.paySubClass = paySubClass;
	}
	public String getProjectId() {
		return projectId;
	}
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
	public String getTrxsqnb() {
		return trxsqnb;
	}
	public void setTrxsqnb(String trxsqnb) {
		this.trxsqnb = trxsqnb;
	}
	public String getTrxsqns() {
		return trxsqns;
	}
	public void setTrxsqns(String trxsqns) {
		this.trxsqns = trxsqns;
	}
	public String getWORKDATE() {
		return WORKDATE;
	}
	/**
	 * Uses the same case-shifted parameter as setTRX_ORIGIN, which is why the field needs no this.
	 * qualifier here.
	 */
	public void setWORKDATE(String wORKDATE) {
		WORKDATE = wORKDATE;
	}
	public String getWORKTIME() {
		return WORKTIME;
	}
	public void setWORKTIME(String wORKTIME) {
		WORKTIME = wORKTIME;
	}
	public String getCustRemark() {
		return custRemark;
	}
	public void setCustRemark(String custRemark) {
		this.custRemark = custRemark;
	}
	public String getSpecialFlag() {
		return specialFlag;
	}
	public void setSpecialFlag(String specialFlag) {
		this.specialFlag = specialFlag;
	}
	public String getProjecttotalAmount() {
		return projecttotalAmount;
	}
	public void setProjecttotalAmount(String projecttotalAmount) {
		this.projecttotalAmount = projecttotalAmount;
	}
	/**
	 * Returns only the stored count. It is never computed from the array's length, so the value
	 * can disagree with getProjectBill().length.
	 */
	public int getProjectBillNum() {
		return projectBillNum;
	}
	public void setProjectBillNum(int projectBillNum) {
		this.projectBillNum = projectBillNum;
	}
	/**
	 * Returns the very array reference that was stored, not a copy. Writing into the returned
	 * array therefore changes this bean's bills. The result is null if setProjectBill was never
	 * called or was last called with null.
	 */
	public ProjectBill[] getProjectBill() {
		return projectBill;
	}
	/**
	 * Keeps the caller's array reference itself. Later changes the caller makes to that array show
	 * up through getProjectBill. Passing null returns the field to its initial state, and
	 * projectBillNum is left as it was.
	 */
	public void setProjectBill(ProjectBill[] projectBill) {
		this.projectBill = projectBill;
	}
	public String getCHANSERNO() {
		return CHANSERNO;
	}
	/**
	 * Like the other upper-case fields from here on, most of which follow this pattern, the
	 * assignment relies on the parameter's lower-case first letter to tell it apart from the
	 * field.
	 */
	public void setCHANSERNO(String cHANSERNO) {
		CHANSERNO = cHANSERNO;
	}
	public String getCHANTYPE() {
		return CHANTYPE;
	}
	public void setCHANTYPE(String cHANTYPE) {
		CHANTYPE = cHANTYPE;
	}
	public String getCHANLNO() {
		return CHANLNO;
	}
	public void setCHANLNO(String cHANLNO) {
		CHANLNO = cHANLNO;
	}
	public String getMAC() {
		return MAC;
	}
	public void setMAC(String mAC) {
		MAC = mAC;
	}
	public String getIP() {
		return IP;
	}
	public void setIP(String iP) {
		IP = iP;
	}
	public String getOAPP() {
		return OAPP;
	}
	public void setOAPP(String oAPP) {
		OAPP = oAPP;
	}
	public String getGRADE() {
		return GRADE;
	}
	public void setGRADE(String gRADE) {
		GRADE = gRADE;
	}
	public String getMSERIALN() {
		return MSERIALN;
	}
	public void setMSERIALN(String mSERIALN) {
		MSERIALN = mSERIALN;
	}
	public String getOSERIALN() {
		return OSERIALN;
	}
	public void setOSERIALN(String oSERIALN) {
		OSERIALN = oSERIALN;
	}
	public String getPREFLAG() {
		return PREFLAG;
	}
	public void setPREFLAG(String pREFLAG) {
		PREFLAG = pREFLAG;
	}
	public String getAUTHZONE() {
		return AUTHZONE;
	}
	public void setAUTHZONE(String aUTHZONE) {
		AUTHZONE = aUTHZONE;
	}
	public String getAUTHBRNO() {
		return AUTHBRNO;
	}
	public void setAUTHBRNO(String aUTHBRNO) {
		AUTHBRNO = aUTHBRNO;
	}
	public String getAUTHFLAG() {
		return AUTHFLAG;
	}
	public void setAUTHFLAG(String aUTHFLAG) {
		AUTHFLAG = aUTHFLAG;
	}
	public String getTELLPASS() {
		return TELLPASS;
	}
	public void setTELLPASS(String tELLPASS) {
		TELLPASS = tELLPASS;
	}
	public String getTRITMSP() {
		return TRITMSP;
	}
	public void setTRITMSP(String tRITMSP) {
		TRITMSP = tRITMSP;
	}
	public String getTIME_STAMP() {
		return TIME_STAMP;
	}
	public void setTIME_STAMP(String tIME_STAMP) {
		TIME_STAMP = tIME_STAMP;
	}
	public String getPRODID() {
		return PRODID;
	}
	public void setPRODID(String pRODID) {
		PRODID = pRODID;
	}
	public String getCOBPRODID() {
		return COBPRODID;
	}
	public void setCOBPRODID(String cOBPRODID) {
		COBPRODID = cOBPRODID;
	}
	public String getFLAG1() {
		return FLAG1;
	}
	public void setFLAG1(String fLAG1) {
		FLAG1 = fLAG1;
	}
	public String getFLAG2() {
		return FLAG2;
	}
	public void setFLAG2(String fLAG2) {
		FLAG2 = fLAG2;
	}
	public String getFLAG3() {
		return FLAG3;
	}
	public void setFLAG3(String fLAG3) {
		FLAG3 = fLAG3;
	}
	/**
	 * FIELD1 through FIELD9 and FLAG1 through FLAG3 are independent slots with identical accessor
	 * pairs. The class gives them no ordering and no link to one another.
	 */
	public String getFIELD1() {
		return FIELD1;
	}
	public void setFIELD1(String fIELD1) {
		FIELD1 = fIELD1;
	}
	public String getFIELD2() {
		return FIELD2;
	}
	public void setFIELD2(String fIELD2) {
		FIELD2 = fIELD2;
	}
	public String getFIELD3() {
		return FIELD3;
	}
	public void setFIELD3(String fIELD3) {
		FIELD3 = fIELD3;
	}
	public String getFIELD4() {
		return FIELD4;
	}
	public void setFIELD4(String fIELD4) {
		FIELD4 = fIELD4;
	}
	public String getFIELD5() {
		return FIELD5;
	}
	public void setFIELD5(String fIELD5) {
		FIELD5 = fIELD5;
	}
	public String getFIELD6() {
		return FIELD6;
	}
	public void setFIELD6(String fIELD6) {
		FIELD6 = fIELD6;
	}
	public String getFIELD7() {
		return FIELD7;
	}
	public void setFIELD7(String fIELD7) {
		FIELD7 = fIELD7;
	}
	public String getFIELD8() {
		return FIELD8;
	}
	public void setFIELD8(String fIELD8) {
		FIELD8 = fIELD8;
	}
	public String getFIELD9() {
		return FIELD9;
	}
	public void setFIELD9(String fIELD9) {
		FIELD9 = fIELD9;
	}
	public String getTRXMODE() {
		return TRXMODE;
	}
	public void setTRXMODE(String tRXMODE) {
		TRXMODE = tRXMODE;
	}
	public String getIsNewApp() {
		return IsNewApp;
	}
	/**
	 * isNewApp differs from IsNewApp only in the case of its first letter, so the unqualified
	 * IsNewApp on the left is the field. setIsToThird below works the same way.
	 */
	public void setIsNewApp(String isNewApp) {
		IsNewApp = isNewApp;
	}
	/**
	 * Unlike the case-shifted setters, the parameters here, in setHostId and in setAreaId share
	 * their field's exact name. The this. qualifier is required: dropping it would assign the
	 * parameter to itself, and the field would keep its previous value.
	 */
	public String getCiteDsr() {
		return citeDsr;
	}
	public void setCiteDsr(String citeDsr) {
		this.citeDsr = citeDsr;
	}
	public String getHostId() {
		return hostId;
	}
	public void setHostId(String hostId) {
		this.hostId = hostId;
	}
	public String getAreaId() {
		return areaId;
	}
	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}
	public String getIsToThird() {
		return IsToThird;
	}
	/**
	 * Like every setter here, this stores whatever it is given, so passing null replaces the
	 * empty-string default from the constructor and later getIsToThird calls return null.
	 */
	public void setIsToThird(String isToThird) {
		IsToThird = isToThird;
	}
}
