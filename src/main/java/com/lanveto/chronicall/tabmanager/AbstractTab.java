package com.lanveto.chronicall.tabmanager;

import javax.swing.JPanel;

public abstract class AbstractTab extends JPanel
{
	private static final long serialVersionUID = 1L;
}
