/*
 * Actions a host can be told to apply to a named service.
 */
package com.lanveto.chronicall.server;

public enum ServiceInstruction {
	START,
	STOP,
	RESTART
}
