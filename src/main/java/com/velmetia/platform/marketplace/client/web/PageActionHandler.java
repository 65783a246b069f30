/*
 * Action hook: handles picks action names, and onSubmit processes them.
 */
package com.velmetia.platform.marketplace.client.web;

public interface PageActionHandler {

	public String onSubmit(PageModel model, Object[] parameters);
	
	public boolean handles(String actionName);

}
