package com.lanveto.chronicall.server;

/**
 * Validates the install each time the MainServlet starts.
 */
public class SystemValidatorInitializer implements Initializer
{
	@Override
	public void init()
	{
		new SystemValidator(HostFactory.getHost().getChronicallPath()).validateSystem();
	}
}
