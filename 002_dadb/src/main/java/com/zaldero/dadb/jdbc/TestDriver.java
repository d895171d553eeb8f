/*
 * Checks that a DBCP BasicDataSource can open and close one connection through the driver class
 * named below.
 */
package com.zaldero.dadb.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.dbcp.BasicDataSource;

public class TestDriver {

	public static void main(String[] args) throws SQLException {
		BasicDataSource bs = new BasicDataSource();
 
        //设置数据库连接参数
        bs.setDriverClassName("com.zaldero.dadb.jdbc.Driver");
        // The URL is a bare ip:port with no "jdbc:" prefix, which is the form the driver's load
        // expects.
        bs.setUrl("127.0.0.1:9901" );
        bs.setUsername("root");
        bs.setPassword("root");
 
 
        //设置连接池在初始化时建立连接数量
        bs.setInitialSize(0);
        //最多连10个会话,超过10个会话将等待
        bs.setMaxActive(10);
 
 
        //获取一个连接
        Connection conn = bs.getConnection();
 
        System.out.println("连接成功!");
 
        conn.close();

	}

}
