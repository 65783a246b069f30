/*
 * Base page handler that decides whether it owns the current page and forwards form submits to a
 * list of action handlers. handles compares the id from getPageId with the handler's own id;
 * ByPath derives that id from the URL and ByQuery from a query parameter. onSubmit asks the first
 * accepting action handler for a target, then reports the action to the page model under a name
 * that the optional action mapping may rename or suppress.
 */
package com.velmetia.platform.marketplace.client.web;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractPageHandler implements PageHandler {

    /**
     * Stored for a null logical id so that a page action mapped to nothing can be told apart from
     * one with no mapping, which HashMap.get also reports as null.
     */
    private static final String MAP_DISABLED_ACTION_ID = "$$MAP_DISABLED_ACTION_ID$$";

    public static class ByPath extends AbstractPageHandler {

        public ByPath(String pageId) {
            super(pageId);
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.velmetia.platform.marketplace.client.web.AbstractPageHandler#getPageId(com.velmetia.platform
         * .marketplace.client.web.PageModel)
         */
        @Override
        public String getPageId(PageModel model) {
            // A substring test on the URL: id "login" matches ".../app/login", and also any URL
            // holding "/login" elsewhere, such as ".../loginHelp".
            if (model.getUrl().contains("/" + getId())) {
                return getId();
            }
            return null;
        }

    }

    public static class ByQuery extends AbstractPageHandler {

        private String parameter;

        public ByQuery(String parameter, String pageId) {
            super(pageId);
            this.parameter = parameter;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.velmetia.platform.marketplace.client.web.AbstractPageHandler#getPageId(com.velmetia.platform
         * .marketplace.client.web.PageModel)
         */
        @Override
        public String getPageId(PageModel model) {
            // The page id is the parameter's value, so with parameter "page" and id "cart", a URL
            // carrying page=cart is handled; a missing parameter gives null.
            return model.getQueryParameters().get(parameter);
        }

    }

    private final String pageId;
    private final List<PageActionHandler> actionHandlers = new ArrayList<>();
    /**
     * Created on the first addActionMapping; while null, mapAction returns every id unchanged.
     */
    private Map<String, String> actionMapping;

    public AbstractPageHandler(String pageId) {
        this.pageId = pageId;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.velmetia.platform.marketplace.client.web.PageHandler#getId()
     */
    @Override
    public String getId() {
        return pageId;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.velmetia.platform.marketplace.client.web.PageHandler#getPageId(com.velmetia.platform.marketplace
     * .client.web.PageModel)
     */
    @Override
    public abstract String getPageId(PageModel model);

    /*
     * (non-Javadoc)
     * 
     * @see com.velmetia.platform.marketplace.client.web.PageHandler#handles(com.velmetia.platform.marketplace
     * .client.web.PageModel)
     */
    @Override
    public boolean handles(PageModel model) {
        String pageId = getPageId(model);
        if (pageId != null && getId().equals(pageId)) {
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.velmetia.platform.marketplace.client.web.PageHandler#onEntry(com.velmetia.platform.marketplace
     * .client.web.PageModel)
     */
    @Override
    public void onEntry(PageModel model) {
        // default implementation does nothing
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.velmetia.platform.marketplace.client.web.PageHandler#postExit()
     */
    @Override
    public void postExit() {
        // default implementation does nothing
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.velmetia.platform.marketplace.client.web.PageHandler#onSubmit(com.velmetia.platform.marketplace
     * .client.web.PageModel, java.lang.String, java.lang.Object[])
     */
    @Override
    public String onSubmit(PageModel model, String action, Object[] parameters) {
        // default implementation tries to find the action handler and delegates to it
        PageActionHandler actionHandler = getActionHandler(action);
        // An action that no handler accepts returns null and fires no form action event.
        if (actionHandler != null) {
            // The target may be null even though a handler was found; the action is still reported
            // below.
            String target = actionHandler.onSubmit(model, parameters);
            // now we report the form action
            String currentAction = mapAction(action);
            if(currentAction != null) {
                model.fireFormActionPerformed(getId(), currentAction);
            }
            return target;
        }
        return null;
    }

    protected PageActionHandler getActionHandler(String action) {
        // The first handler in insertion order that accepts the action wins; later ones for the
        // same id are never reached.
        for (PageActionHandler actionHandler : actionHandlers) {
            if (actionHandler.handles(action)) {
                return actionHandler;
            }
        }
        return null;
    }

    @Override
    public void addAction(PageActionHandler action) {
        actionHandlers.add(action);
    }

    @Override
    public void removeAction(PageActionHandler action) {
        actionHandlers.remove(action);
    }

    public AbstractPageHandler with(PageActionHandler handler) {
        addAction(handler);
        return this;
    }

    public void addActionMapping(String pageActionId, String logicalActionId) {
        if (actionMapping == null) {
            actionMapping = new HashMap<>();
        }
        // Passing null turns off reporting of this page action rather than removing the mapping.
        actionMapping.put(pageActionId, logicalActionId == null ? MAP_DISABLED_ACTION_ID : logicalActionId);
    }

    public void removeActionMapping(String pageActionId) {
        if(actionMapping != null) {
            actionMapping.remove(pageActionId);
        }
    }

    public AbstractPageHandler withActionMapping(String pageActionId, String logicalActionId) {
        addActionMapping(pageActionId, logicalActionId);
        return this;
    }

    /**
     * Given mappings "save" to "store" and "delete" to null: "save" gives "store", "delete" gives
     * null so onSubmit skips the event, and an unmapped "open" comes back as "open".
     */
    public String mapAction(String pageActionId) {
        if (actionMapping == null) {
            return pageActionId;
        }
        String logicalActionId = actionMapping.get(pageActionId);
        if (logicalActionId == null) {
            return pageActionId;
        }
        if(MAP_DISABLED_ACTION_ID.equals(logicalActionId)) {
            return null;
        }
        return logicalActionId;
    }

}
