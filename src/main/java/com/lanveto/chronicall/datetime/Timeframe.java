package com.lanveto.chronicall.datetime;

public class Timeframe
{
	private long start;
	private long end;
	
	public Timeframe(long start, long end)
	{
		this.start = start;
		this.end = end;
	}
	
	public long getStartAsLong()
	{
		return start;
	}
	
	public long getEndAsLong()
	{
		return end;
	}
}
