/*
 * Plain stand-in for the Eclipse Marketplace Client's wizard (outside code, not served): the
 * wizard that is resumed keeps the state it is given and reports it when it is suspended again.
 */
package org.eclipse.epp.internal.mpc.ui.wizards;

import org.eclipse.swt.widgets.Display;

public class MarketplaceWizard {

	private static MarketplaceWizard resumed;

	private final String state;

	private MarketplaceWizard(String state) {
		this.state = state;
	}

	public static void resumeWizard(Display display, String state, boolean install) {
		resumed = new MarketplaceWizard(state);
	}

	public Object suspendWizard() {
		return state;
	}
}
