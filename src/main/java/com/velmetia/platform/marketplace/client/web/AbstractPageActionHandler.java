/*
 * Base for action handlers that pair one action id with a fixed target: onSubmit returns the
 * target only when performAction reports success, and null otherwise, which the page handler
 * passes on as no next page.
 */
package com.velmetia.platform.marketplace.client.web;

public abstract class AbstractPageActionHandler implements PageActionHandler {

    private final String action;
    private final String target;

    public AbstractPageActionHandler(String action, String target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public boolean handles(String action) {
        return WicketUtil.idMatches(this.action, action);
    }

    @Override
    public String onSubmit(PageModel model, Object[] parameters) {
        if(performAction(model, parameters)) {
            return target;
        }
        return null;
    }

    protected abstract boolean performAction(PageModel model, Object[] parameters);
    
}
