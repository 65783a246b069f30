/*
 * Page action handler for a wizard step that carries add and install flags; performAction reports
 * success by returning true for every call.
 */
package com.velmetia.platform.marketplace.client.web.cart;

import com.velmetia.platform.marketplace.client.web.AbstractPageActionHandler;
import com.velmetia.platform.marketplace.client.web.PageModel;

public class RestoreMPCWizardAction extends AbstractPageActionHandler {

	private final boolean install;
	private final boolean add;

	public RestoreMPCWizardAction(String step, boolean add, boolean install) {
		super(step, null);
		this.add = add;
		this.install = install;
	}

	@Override
	protected boolean performAction(PageModel model, Object[] parameters) {
		return true;
	}

}
