/*
 * Stand-in for the Eclipse Marketplace Client's wizard operation (outside code, not served).
 */
package org.eclipse.epp.internal.mpc.ui.wizards;

public enum Operation {
	INSTALL
}
