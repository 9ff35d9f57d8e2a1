package com.icbc.cosp.hrpub.util.db;

import java.sql.ResultSet;

public interface IRowMapper<T> {
    
    /**
    * 参照spring
    * 结果集中的当前行被映射成一个对象；
    * 此方法不需要调用next()方法推进结果集
    * 
    * 注意：此方法没兼容spring中的Object[]分散对象处理，可以自己封装对象后传递
    * @throws Exception 
    */
    T mapper(ResultSet rs ) throws Exception;

}
