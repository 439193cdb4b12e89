package com.evretec.utils.log4j;

import org.apache.log4j.Logger;

import java.util.Vector;

/**
 * A node in the tree hierarchy used to provision subnodes waiting to be
 * instantiated.
 */
@SuppressWarnings("all")
class ProvisionNode extends Vector {
	private static final long serialVersionUID = -4479121426311014469L;

	/**
	 * The first waiting child logger is stored at index 0; later children are appended by whoever
	 * holds this node.
	 */
	ProvisionNode(Logger logger) {
		addElement(logger);
	}
}
