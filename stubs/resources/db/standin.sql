-- The stand-in's own tables and sequences: what the platform keeps for itself.
create sequence SEQ_STANDIN_EVENT start with 1;

create table standin_channel_log (
  chanserno varchar(40),
  chantype  varchar(10),
  zoneno    varchar(10),
  ip        varchar(40),
  mac       varchar(40),
  cite_dsr  varchar(10),
  host_id   varchar(10),
  logged_at timestamp default current_timestamp
);

create table standin_message_log (
  cosp_serno varchar(40),
  direction  varchar(10),
  msg        varchar(4000),
  logged_at  timestamp default current_timestamp
);

create sequence SEQ_STANDIN_COSPSERNO start with 1;

create schema pckg_cospn_event_mng;

create alias pckg_cospn_event_mng.proc_cosp_serno_generate for "standin.Procedures.cospSernoGenerate";

create alias proc_cospn_message_log2 for "standin.Procedures.messageLog2";
