package com.lanveto.chronicall.connection;

import com.lanveto.chronicall.Tools;
import com.lanveto.chronicall.settings.Setting;
import com.lanveto.chronicall.settings.SettingsManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Holds the one connection to the chronicall database, whose JDBC URL is the DATABASE_URL setting.
 */
public class ConnectionManager
{
	private static ConnectionManager singleton;
	
	private Connection connection;
	
	static
	{
		// a web application's driver is not found by DriverManager until it is loaded
		try
		{
			Class.forName("org.postgresql.Driver");
		}
		catch(ClassNotFoundException e)
		{
			e.printStackTrace();
		}
	}
	
	private ConnectionManager()
	{
	}
	
	public static synchronized ConnectionManager getInstance()
	{
		if(singleton == null) singleton = new ConnectionManager();
		
		return singleton;
	}
	
	private synchronized Connection getConnection() throws SQLException
	{
		if(connection == null || connection.isClosed())
		{
			connection = DriverManager.getConnection(SettingsManager.getValue(Setting.DATABASE_URL));
		}
		return connection;
	}
	
	public Statement createStatement() throws SQLException
	{
		return getConnection().createStatement();
	}
	
	/**
	 * Runs the SQL and throws an Error if it fails
	 */
	public void execute(String sql)
	{
		Statement stmt = null;
		try
		{
			stmt = createStatement();
			stmt.execute(sql);
		}
		catch(SQLException e)
		{
			throw new Error(e.getMessage(), e);
		}
		finally
		{
			Tools.close(stmt);
		}
	}
	
	/**
	 * Runs the query and hands its results to the listener. Throws an Error if either fails
	 */
	public void executeQuery(String sql, ResultSetListener listener)
	{
		Statement stmt = null;
		try
		{
			stmt = createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			listener.processResultSet(rs);
			rs.close();
		}
		catch(Exception e)
		{
			throw new Error(e.getMessage(), e);
		}
		finally
		{
			Tools.close(stmt);
		}
	}
}
