package com.lanveto.controls;

import javax.swing.JDialog;

public class XimaDialog extends JDialog
{
	private static final long serialVersionUID = 1L;
}
