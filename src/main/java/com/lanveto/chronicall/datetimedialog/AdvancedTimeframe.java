package com.lanveto.chronicall.datetimedialog;

import com.lanveto.chronicall.datetime.Timeframe;

/**
 * A timeframe narrowed to a time of day and to days of the week (Sunday first).
 */
public class AdvancedTimeframe
{
	private Timeframe timeframe;
	private Timeframe timeOfDay;
	private boolean[] daysOfWeek;
	
	public AdvancedTimeframe(Timeframe timeframe, Timeframe timeOfDay, boolean[] daysOfWeek)
	{
		this.timeframe = timeframe;
		this.timeOfDay = timeOfDay;
		this.daysOfWeek = daysOfWeek;
	}
	
	public Timeframe getTimeframe()
	{
		return timeframe;
	}
	
	public Timeframe getTimeOfDay()
	{
		return timeOfDay;
	}
	
	public boolean[] getDaysOfWeek()
	{
		return daysOfWeek;
	}
}
