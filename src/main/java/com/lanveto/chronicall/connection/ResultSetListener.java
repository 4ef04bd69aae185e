package com.lanveto.chronicall.connection;

import java.sql.ResultSet;

public interface ResultSetListener
{
	public void processResultSet(ResultSet rs) throws Exception;
}
