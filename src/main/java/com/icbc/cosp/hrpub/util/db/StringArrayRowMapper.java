/*
 * Turns each row of a result set into an array of strings, one per column, with SQL null and empty
 * CLOBs turned into empty strings. Column count and CLOB presence are read from the metadata on
 * the first call and kept in fields, so one instance should serve the result set of one query
 * only.
 */
package com.icbc.cosp.hrpub.util.db;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

class StringArrayRowMapper implements IRowMapper<String[]>{
    private boolean initFlag = false;
    private ResultSetMetaData metadata;
    private boolean hasClobFlag = false ;
    private int columnCount = 0 ;
    
    //仅当第一次时判断查询类型是否有clob字段
    private void init(ResultSet rs) throws SQLException {
        metadata = rs.getMetaData();
        columnCount  = metadata.getColumnCount() ;
        String type;
        for (int i = 1; i <= columnCount; i++){
            type = metadata.getColumnTypeName(i).toUpperCase();
            // The scan stops at the first CLOB; the flag then makes every row check each column's
            // type name again.
            if(type.equals("CLOB")) {
                hasClobFlag = true;
                break ;
            }
        }
    }

    @Override
    public String[] mapper(ResultSet rs) throws Exception {
        if(initFlag == false) {
            init(rs);
            initFlag = true ;
        }
        String[] arr = new String[columnCount] ;
        for (int i = 1; i <= columnCount; i++){
            Object colValue = null;
            if(hasClobFlag == false){
                //此处代码只能根据第一次查询判断，如果不同的查询结构，则会出现问题
                //主要影响是clob类型的判断次数
                colValue = rs.getObject(i);
            }else{
                if (metadata.getColumnTypeName(i).equalsIgnoreCase("CLOB")){
                    Clob clob = rs.getClob(i);
                    if(clob!=null) {
                        // The CLOB is read whole into one string, with its length cast to int; a
                        // zero length leaves the value null and so it becomes an empty string.
                        int size = (int)clob.length() ;
                        if(size != 0) {
                            colValue = clob.getSubString(1, size);
                        }
                    }
                }else{
                    colValue = rs.getObject(i);
                }
            }
            arr[i-1] =  colValue == null ? "" : colValue.toString();
        }
        return arr ;
    }
}
