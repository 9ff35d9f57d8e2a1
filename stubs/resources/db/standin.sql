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
