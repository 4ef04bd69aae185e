package com.lanveto.chronicall.server;

public enum ServiceState {
	RUNNING,
	STOPPED,
	UNKNOWN
}
