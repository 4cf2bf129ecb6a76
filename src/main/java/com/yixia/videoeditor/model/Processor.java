/*
 * Serializable set of CPU description strings, one field per processor property such as
 * architecture, variant, part, revision and hardware.
 */
package com.yixia.videoeditor.model;

import java.io.Serializable;

public class Processor implements Serializable {
	private static final long serialVersionUID = 1L;

	public String processor;
	public String cpu_architecture;
	public String cpu_implementer;
	public String cpu_variant;
	public String cpu_part;
	public String cpu_revision;
	public String bogoMIPS;
	public String serial;
	public String features;
	public String revision;
	public String hardware;
}
