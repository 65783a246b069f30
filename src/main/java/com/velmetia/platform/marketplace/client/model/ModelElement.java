package com.velmetia.platform.marketplace.client.model;

import java.io.Serializable;

/**
 * Base of the marketplace's model objects, which are read from the server's answers.
 */
public abstract class ModelElement implements Serializable {

	private static final long serialVersionUID = 1L;
}
