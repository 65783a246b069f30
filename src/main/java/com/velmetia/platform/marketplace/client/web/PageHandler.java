/*
 * Per-page contract: handles selects a PageModel, onEntry and onSubmit react to it, and action
 * handlers can be added or removed.
 */
package com.velmetia.platform.marketplace.client.web;

public interface PageHandler {

	public String getId();
	
	public String getPageId(PageModel page);
	
	public boolean handles(PageModel page);
	
	public void onEntry(PageModel page);
	
	public String onSubmit(PageModel page, String actionName, Object[] parameters);

	public void addAction(PageActionHandler action);

	public void removeAction(PageActionHandler action);

	public void postExit();
	
}
