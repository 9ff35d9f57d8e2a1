-- Schema of the tables the steps and helpers read and write.

-- response-code mapping (HrCospPub.pdata_respconv)
create table tbcfg_respcodecfg (
  resname   varchar(40),
  orespcode varchar(20),
  irespcode varchar(20),
  respmsg   varchar(256)
);

-- data dictionary (HrCospPub.queryDict)
create table cospn_dictionary_hn (
  keyword varchar(60),
  dvalue  varchar(512)
);

-- card bins (HrCospPub.queryCardbin)
create table cospn_cardtype (
  card_bin  varchar(19),
  card_type varchar(20),
  card_org  varchar(20),
  card_len  varchar(2)
);

-- zone and branch by city code or line number (HrCospPub.queryZonebrno)
create table cospn_zonebrno (
  city_code varchar(10),
  lhh       varchar(10),
  branch_no varchar(10),
  city_name varchar(60)
);

-- channel configuration per app, trade and host (HrCospPub.qryChannelConf)
create table cospn_channel_conf (
  app_code varchar(20), trx_code varchar(20), host_tm varchar(10),
  qry_level varchar(10), cosp_serno_tag varchar(100), date_tag varchar(100), serno_tag varchar(100),
  fk1_tag varchar(100), ori_date_tag varchar(100), ori_serno_tag varchar(100), ori_fk1_tag varchar(100),
  retrans_flag varchar(10), retrans_tag varchar(100), retrans_value varchar(100), trade_type varchar(10),
  chantype varchar(10), oapp varchar(20), grade varchar(10), preflag varchar(10), prodid varchar(20),
  cobprodid varchar(20), flag1 varchar(10), flag2 varchar(10), flag3 varchar(10), field1 varchar(100),
  field2 varchar(100), field3 varchar(100), field4 varchar(100), field5 varchar(100), field6 varchar(100),
  field7 varchar(100), field8 varchar(100), field9 varchar(100), ori_cosp_serno_tag varchar(100),
  app_seq varchar(10)
);

-- app parameters by group (HrCospPub.conect87273)
create table app_param_data (
  app_code   varchar(20),
  group_id   number(10),
  para_name  varchar(60),
  para_value varchar(512)
);

-- the 87273 card lookup's address: HostStandIn's card87273.port on this machine
insert into app_param_data (app_code, group_id, para_name, para_value) values ('HRYC', 0, 'SERVERIP_PORT', '127.0.0.1|18273');

-- platform serial numbers (HrCospPub.getCospTrxSeq)
create sequence SEQ_COSPN_TRXSEQ start with 1;

-- the journal of every trade, and its reversal (InsertJnlOpStep, CancleUpdJnlOpStep and the other journal steps); all text
create table busi_log (
  zoneno varchar(100),
  brno varchar(100),
  tellerno varchar(100),
  appcode varchar(100),
  trxcode varchar(100),
  termno varchar(100),
  cosp_serno varchar(100),
  trxserno varchar(100),
  event_serno varchar(100),
  pre_serno varchar(100),
  ex_serno varchar(100),
  revtranf varchar(100),
  chanltype varchar(100),
  trxtype varchar(100),
  amount varchar(100),
  amount1 varchar(100),
  amount2 varchar(100),
  draccno varchar(100),
  draccname varchar(256),
  drbank varchar(256),
  craccno varchar(100),
  craccname varchar(256),
  crbank varchar(256),
  agentno varchar(100),
  merno varchar(100),
  summary varchar(256),
  workdate varchar(100),
  worktime varchar(100),
  hostdate varchar(100),
  hosttime varchar(100),
  retcode varchar(100),
  transmsg varchar(512),
  corpunitno varchar(100),
  corpcustid varchar(100),
  corpcustname varchar(256),
  corpserno varchar(100),
  corpdate varchar(100),
  corptime varchar(100),
  corperrcode varchar(100),
  corperrmsg varchar(512),
  trxflag varchar(100),
  note0 varchar(100),
  note1 varchar(100),
  note2 varchar(100),
  note3 varchar(100),
  note4 varchar(100),
  note5 varchar(100),
  note6 varchar(100)
);

-- the old applications' journal (IsNewApp "0")
create table mastls (
  mast010 varchar(100),
  mast020 varchar(100),
  mast030 varchar(100),
  mast040 varchar(100),
  mast050 varchar(100),
  mast055 varchar(100),
  mast060 varchar(100),
  mast070 varchar(100),
  mast080 varchar(100),
  mast090 varchar(100),
  mast100 varchar(100),
  mast110 varchar(100),
  mast115 varchar(100),
  mast120 varchar(100),
  mast125 varchar(100),
  mast130 varchar(100),
  mast140 varchar(100),
  mast150 varchar(512),
  mast151 varchar(100),
  mast152 varchar(100),
  mast160 varchar(100),
  mast170 varchar(100),
  mast180 varchar(100),
  mast190 varchar(100),
  mast200 varchar(100),
  mast210 varchar(100)
);

-- app parameters: where each parameter lands and which index group it belongs to (GetSysParametersOpStep, GetZzsParametersOpStep)
create table app_param (
  app_code    varchar(20),
  para_name   varchar(60),
  xml_path    varchar(200),
  unique_flag varchar(10)
);

-- the steps each trade runs in turn (DyncodeOpstep)
create table app_dyncode (
  trxcode varchar(20),
  flag    varchar(1),
  appcode varchar(20),
  class0 varchar(200), class1 varchar(200), class2 varchar(200), class3 varchar(200), class4 varchar(200),
  class5 varchar(200), class6 varchar(200), class7 varchar(200), class8 varchar(200), class9 varchar(200)
);
