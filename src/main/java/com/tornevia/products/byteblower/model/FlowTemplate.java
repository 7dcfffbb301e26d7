package com.tornevia.products.byteblower.model;

/**
 * A flow template of a project.
 */
public abstract class FlowTemplate {
	protected final ByteBlowerProject project;

	protected FlowTemplate(ByteBlowerProject project) {
		this.project = project;
	}
}
