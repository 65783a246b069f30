/*
 * Resolves the cart wizard page id from the "step" query parameter, proposing the given step, and
 * falls back to "CartStep" when the base lookup yields null.
 */
package com.velmetia.platform.marketplace.client.web.cart;

import com.velmetia.platform.marketplace.client.web.AbstractPageHandler;
import com.velmetia.platform.marketplace.client.web.PageModel;

public class CartWizardPageHandler extends AbstractPageHandler.ByQuery {

	public CartWizardPageHandler(String proposedStep) {
		super("step", proposedStep);
	}

	@Override
	public String getPageId(PageModel model) {
		String step = super.getPageId(model);
		if (step == null) {
			step = "CartStep";
		}
		return step;
	}

}
