package com.lanveto.chronicall.settings;

public enum Setting
{
	CHRONICALL_PATH("chronicall.path"),
	WEBSERVER_PORT("webserver.port"),
	DATABASE_URL("database.url"),
	DATABASE_SERVICE_NAME("database.service.name"),
	SERIAL_KEY("chronicall.serial"),
	DEBUG_OUTPUT("debug.output");
	
	private String key;
	
	private Setting(String key)
	{
		this.key = key;
	}
	
	public String getKey()
	{
		return key;
	}
}
