/*
 * Loads the database connection settings once from a classpath properties file into static fields
 * and exposes them through static getters. The static block calls loads when the class is first
 * initialized, so every getter returns values that have already been read. url, driver_class,
 * UserName, Password and FABDatabase are required. Server, Port, Database and DbProvideType are
 * optional and stay null when absent. A missing required key or an unreadable file ends in an
 * IllegalStateException.
 */
package com.dradavo.report.service;

import java.io.InputStream;
import java.util.Properties;

public class JDBCService {

    private static String driver_class = null;
    private static String url = null;
    private static String Server=null;
    private static String Port=null;
    private static String Database=null;
	private static String UserName = null;
	private static String Password = null;
	private static String DbProvideType = null;
	private static String FABDatabase = null;


	/**
	 * Assigns the fields in the order the keys are checked, and stops at the first missing
	 * required key. Fields assigned before that point keep their new values. Being synchronized,
	 * two concurrent calls cannot interleave their assignments.
	 */
	public static synchronized void loads() {
    	
    	InputStream is = JDBCService.class.getResourceAsStream("/resources/orm/jdbc_oracle.properties");
        Properties dbProps = new Properties();
        // Try-with-resources on the existing stream closes it afterwards. If the file is absent
        // the stream is null, load throws, and the catch below handles it.
        try (is) {
        	dbProps.load(is);
			url = dbProps.getProperty("url");
			// These RuntimeExceptions are raised inside the try, so the catch rewraps them with
			// the file-level message.
			if(url== null) {
				throw new RuntimeException("参数：数据库连接地址不能为空");
			}
			
			driver_class = dbProps.getProperty("driver_class");
			if(driver_class==null) {
				throw new RuntimeException("参数：数据库驱动不能为空");
			}
			
			UserName = dbProps.getProperty("UserName");
			if(UserName==null) {
				throw new RuntimeException("参数：用户名不能为空");
			}
			
			Password = dbProps.getProperty("Password");
			if(Password==null) {
				throw new RuntimeException("参数：密码不能为空");
			}
			
			FABDatabase = dbProps.getProperty("FABDatabase");
			if(FABDatabase==null) {
				throw new RuntimeException("参数：方案表所在库名不能为空");
			}

			// Optional settings: no check, so the matching getters may return null.
			Server = dbProps.getProperty("Server");
			Port = dbProps.getProperty("Port");
			Database = dbProps.getProperty("Database");
			DbProvideType = dbProps.getProperty("DbProvideType");
        } catch (Exception e) {
            System.err.println("读取文件jdbc_oracle.properties失败，请检查文件及参数是否正确！");
            e.printStackTrace();
            // Rethrows with the cause chained, so callers and the static block see the failure
            // instead of silently getting null settings.
            throw new IllegalStateException("读取文件jdbc_oracle.properties失败：" + e.getMessage(), e);
        }
    } 
    
    static {

		// Runs on first use of the class. An exception here surfaces as
		// ExceptionInInitializerError, and later uses of the class fail with NoClassDefFoundError.
		loads();
    }

	/**
	 * @return the url
	 */

	public static String getUrl() {
		return url;
	}

	/**
	 * @return the driver
	 */

	public static String getDriver() {
		return driver_class;

	}


	/**
	 * @return the UserName
	 */

	public static String getUserName() {
		return UserName;

	}

	/**
	 * @return the Password
	 */

	public static String getPassword() {
		return Password;

	}

	/**
	 * @return the FABDatabase
	 */

	public static String getFABDatabase() {
		return FABDatabase;

	}

	/**
	 * @return the Server
	 */

	public static String getServer() {
		return Server;

	}

	/**
	 * @return the Port
	 */

	public static String getPort() {
		return Port;

	}

	/**
	 * @return the Database
	 */

	public static String getDataBase() {
		return Database;

	}

	/**
	 * @return the DbProvideType
	 */

	public static String DbProvideType() {
		return DbProvideType;

	}
}
