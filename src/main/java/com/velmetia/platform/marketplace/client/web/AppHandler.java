/*
 * Binds page handlers to an SWT Browser, tracks which handler owns the loaded page and routes
 * JavaScript calls from the page to it. The constructor stores the instance as browser data and
 * registers location, progress and dispose listeners. Each location change rebinds the browser
 * functions; each completed load picks a new current handler, then calls postExit on the old one
 * and onEntry on the new one. A submit goes first to the global action handlers, then to the
 * current handler, whose returned id names the handler preferred when the next page loads.
 * Subclasses supply the functions through registerActionListeners.
 */
package com.velmetia.platform.marketplace.client.web;

import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;
import com.velmetia.platform.marketplace.client.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Display;

public abstract class AppHandler {

    public static interface ActionListener {
        /**
         * The returned boolean becomes the result of the JavaScript function call.
         */
        boolean actionPerformed(String function, Object[] parameters);
    }

    public static abstract class NameParameterActionListener implements ActionListener {

        private static final Object[] EMPTY_ARGS = new Object[0];

        @Override
        public boolean actionPerformed(String function, Object[] parameters) {
            // The first argument must be a String naming the action; otherwise nothing is called
            // and false is returned, which includes the case of no arguments.
            if (parameters.length > 0 && parameters[0] instanceof String) {
                String id = (String) parameters[0];
                return handleActionPerformed(id, extractArguments(parameters));
            }
            return false;
        }

        protected abstract boolean handleActionPerformed(String action, Object[] parameters);

        /**
         * Drops the action name: ["save", 3, "x"] becomes [3, "x"], while a lone argument yields
         * the shared empty array.
         */
        private static Object[] extractArguments(Object[] args) {
            if (args.length > 1) {
                Object[] subArr = new Object[args.length - 1];
                System.arraycopy(args, 1, subArr, 0, args.length - 1);
                return subArr;
            }
            return EMPTY_ARGS;
        }
    }

    /**
     * Exposes a JavaScript function of the given name on the browser and forwards each call, with
     * that name, to the listener.
     */
    private final class ActionListenerFunction extends BrowserFunction {
        private final ActionListener callback;

        public ActionListenerFunction(Browser browser, String name, ActionListener callback) {
            super(browser, name);
            this.callback = callback;
        }

        @Override
        public Object function(Object[] arguments) {
            try {
                // The base method's return value is discarded; only the listener's answer goes
                // back to the page.
                super.function(arguments);
                return callback.actionPerformed(getName(), arguments);
            } catch (RuntimeException e) {
                // Runtime failures are shown to the user and then rethrown, so the browser call
                // still fails.
                MarketplaceClientPlugin.showError(e);
                throw e;
            }
        }
    }

    /**
     * Its id and its reported page id are both "", so handles is true on any page; handleSubmit
     * offers each action to it before the current page handler.
     */
    private final AbstractPageHandler globalActionHandlers = new AbstractPageHandler("") {

        /*
         * (non-Javadoc)
         * 
         * @see com.velmetia.platform.marketplace.client.web.AbstractPageHandler#getPageId(com.velmetia.platform
         * .marketplace.client.web.PageModel)
         */
        @Override
        public String getPageId(PageModel model) {
            return "";
        }

    };
    private List<PageHandler> handlers = new ArrayList<>();
    private PageHandler defaultHandler;
    /**
     * Handler that owns the page after the last completed load; null when nothing matched and no
     * default is set.
     */
    private PageHandler currentHandler;
    /**
     * Handler named by the last submit; it is tried first on the next load and cleared right
     * after.
     */
    private PageHandler currentCandidate;
    private final PageModel pageModel;
    /**
     * Null until the first registration and again after disposeActionListeners.
     */
    private List<ActionListenerFunction> actionListenerFunctions;
    private String sessionId;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void changing(LocationEvent event) {
            // The default handlePageChanging returns true, letting every navigation proceed; false
            // from an override cancels it.
            event.doit = handlePageChanging(event);
        }

        @Override
        public void changed(LocationEvent event) {
            handlePageChanged(event);
        }

    };

    private final ProgressListener progressListener = new ProgressListener() {
        @Override
        public void changed(ProgressEvent event) {
        }

        @Override
        public void completed(ProgressEvent event) {
            handlePageLoaded(event);
        }
    };

    private final DisposeListener disposeListener = new DisposeListener() {
        @Override
        public void widgetDisposed(DisposeEvent e) {
            unregister((Browser) e.getSource());
        }
    };

    public AppHandler(Browser browser) {
        this(browser, null);
    }

    public AppHandler(Browser browser, PageViewer pageViewer) {
        this.pageModel = new PageModel(browser, pageViewer);
        // If a handler of the same class is already stored on this browser, it is unregistered
        // before this one is stored and registered.
        setHandler(browser, this);
    }

    protected void unregister(Browser browser) {
        if (!browser.isDisposed()) {
            browser.removeDisposeListener(disposeListener);
            browser.removeLocationListener(locationListener);
            browser.removeProgressListener(progressListener);
            disposeActionListeners();
        }
    }

    protected void register(Browser browser) {
        browser.addDisposeListener(disposeListener);
        browser.addLocationListener(locationListener);
        browser.addProgressListener(progressListener);
    }

    protected boolean handlePageChanging(LocationEvent event) {
        return true;
    }

    protected void handlePageChanged(LocationEvent event) {
        // Disposing first matters: registerActionListener skips names already in the list, so
        // without it the old functions would stay in place and no new ones would be created for
        // the new page.
        disposeActionListeners();
        registerActionListeners();
    }

    protected void handlePageLoaded(ProgressEvent event) {
        handlePageChanged();
    }

    /**
     * Picks the owner of the loaded page in this order: the submit candidate, the current handler,
     * the first other matching handler in list order, then the default. For example, if a submit
     * on the login page named the "home" handler and the new page matches both "home" and an
     * earlier listed handler, "home" wins.
     */
    protected void handlePageChanged() {
        pageModel.reset();
        PageHandler newHandler = null;
        if (this.currentCandidate != null && this.currentCandidate.handles(this.pageModel)) {
            newHandler = this.currentCandidate;
        }
        if (newHandler == null) {
            if (this.currentHandler != null && this.currentHandler.handles(this.pageModel)) {
                newHandler = this.currentHandler;
            }
            if (newHandler == null) {
                for (PageHandler handler : this.handlers) {
                    if (handler != this.currentHandler && handler != this.currentCandidate && handler.handles(this.pageModel)) {
                        newHandler = handler;
                        break;
                    }
                }
                if (newHandler == null) {
                    newHandler = this.defaultHandler;
                }
            }
        }
        // Cleared whether or not it was chosen, so a candidate only affects the one load after its
        // submit.
        this.currentCandidate = null;

        final PageHandler oldHandler = this.currentHandler;
        this.currentHandler = newHandler;
        // newHandler can be null when nothing matched and no default was set.
        onPageChanged(oldHandler, newHandler);
    }

    protected void onPageChanged(PageHandler oldHandler, PageHandler newHandler) {
        this.sessionId = pageModel.getSessionId();
        // register the listeners for the new page
        registerActionListeners();
        if (oldHandler != null) {
            // When the same handler keeps the page, it receives postExit and then onEntry.
            oldHandler.postExit();
        }
        if (newHandler != null) {
            newHandler.onEntry(pageModel);
        }
    }

    private void disposeActionListeners() {
        if (actionListenerFunctions != null) {
            final List<ActionListenerFunction> actionListeners = actionListenerFunctions;
            // Cleared before the loop so that any later registerActionListener starts a new list.
            actionListenerFunctions = null;
            for (ActionListenerFunction actionListener : actionListeners) {
                if (!actionListener.isDisposed()) {
                    actionListener.dispose();
                }
            }
        }
    }

    /**
     * Template method for providing the listeners known to the application handler. Using
     * {@link #registerActionListener(String, ActionListener)}.
     */
    protected abstract void registerActionListeners();

    /**
     * The first listener registered under a name wins until the list is disposed; later calls with
     * that name are ignored. functionName must not be null.
     */
    protected final void registerActionListener(String functionName, ActionListener listener) {
        if (actionListenerFunctions == null) {
            actionListenerFunctions = new ArrayList<>();
        }
        // only add it once
        for (ActionListenerFunction actionListenerFunction : actionListenerFunctions) {
            if (functionName.equals(actionListenerFunction.getName())) {
                return;
            }
        }
        final Browser browser = getPageModel().getBrowser();
        ActionListenerFunction function = new ActionListenerFunction(browser, functionName, listener);
        actionListenerFunctions.add(function);
    }

    /**
     * With withNameParam, the page passes the action name as the first argument and the rest as
     * parameters; without it, the JavaScript function name is the action and all arguments are
     * passed. Both always answer true to the page.
     */
    protected final void registerSubmitListener(String functionName, boolean withNameParam) {
        ActionListener listener;
        if (withNameParam) {
            listener = new NameParameterActionListener() {

                @Override
                protected boolean handleActionPerformed(String action, Object[] parameters) {
                    handleSubmit(action, parameters);
                    return true;
                }

            };
        } else {
            listener = new ActionListener() {

                @Override
                public boolean actionPerformed(String action, Object[] parameters) {
                    handleSubmit(action, parameters);
                    return true;
                }

            };
        }
        registerActionListener(functionName, listener);
    }

    protected void handleSubmit(String action, Object[] parameters) {
        // always try global action handlers first. If these cancel, we are done.
        final String globaltarget = getGlobalActionHandlers().onSubmit(this.pageModel, action, parameters);
        // A non-null target from a global action ends the submit; a global action that accepted
        // the action but returned null still lets the current handler see it.
        if (globaltarget != null) {
            return;
        }

        // Without a current page handler, the submit is dropped once the global handlers have seen
        // it.
        if (this.currentHandler == null) {
            return;
        }

        this.pageModel.reset();
        // The id the handler returns is resolved to the handler preferred on the next load; this
        // is null when the handler returned null.
        this.currentCandidate = onSubmit(this.currentHandler, action, parameters);
    }

    /**
     * Called to process the submit by the given {@code handler}.
     * 
     * @param handler the handler to process the action
     * @param action the action id. This id is, by default, is the same as the javascript
     *            {@code function} that performs registration. However, subclasses may override this
     *            method to change what id is submitted.
     * @param parameters the parameters as returned form the submit javascript function
     * @return the next {@code PageHandler} to be used to process the next page or {@code null}
     *         if the handler itself does not care about the page.
     */
    protected PageHandler onSubmit(PageHandler handler, String action, Object[] parameters) {
        if (handler != null) {
            final String candidateId = handler.onSubmit(this.pageModel, action, parameters);
            return findHandler(candidateId);
        }
        return null;
    }

    /**
     * Search order: the candidate, the current handler, then the rest by id in list order. A null
     * id gives null; an id that no handler has gives the default handler, or null when there is
     * none.
     */
    public PageHandler findHandler(String id) {
        if (id == null) {
            return null;
        }
        if (this.currentCandidate != null && id.equals(this.currentCandidate.getId())) {
            return this.currentCandidate;
        }
        if (this.currentHandler != null && id.equals(this.currentHandler.getId())) {
            return this.currentHandler;
        }
        for (PageHandler pageHandler : handlers) {
            if (pageHandler != this.currentHandler && pageHandler != this.currentCandidate) {
                if (id.equals(pageHandler.getId())) {
                    return pageHandler;
                }
            }
        }
        if (this.defaultHandler != null) {
            return this.defaultHandler;
        }
        return null;
    }

    public PageModel getPageModel() {
        return pageModel;
    }

    public PageHandler getCurrentHandler() {
        return currentHandler;
    }

    public PageHandler getDefaultHandler() {
        return defaultHandler;
    }

    /**
     * Returns the live list; addHandler appends even duplicates, while with skips a handler the
     * list already contains.
     */
    public List<PageHandler> getHandlers() {
        return handlers;
    }

    protected void addHandler(PageHandler handler) {
        getHandlers().add(handler);
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * getter for handler with a given type that is already stored in a Browser
     */
    public static <H extends AppHandler> H getHandler(Browser browser, Class<H> handlerType) {
        return BrowserUtil.getData(browser, handlerType);
    }

    private static void setHandler(Browser browser, AppHandler newHandler) {
        final Class<?> handlerClass = newHandler.getClass();
        final Object data = BrowserUtil.getData(browser, handlerClass);
        if (data != null) {
            // Storing the same instance again is a no-op, so its listeners are not added twice.
            if (data == newHandler) {
                return;
            }
            if (data instanceof AppHandler) {
                AppHandler oldHandler = (AppHandler) data;
                oldHandler.unregister(browser);
            }
        }
        BrowserUtil.setData(browser, newHandler);
        newHandler.register(browser);
    }

    /**
     * removes the app handler ONLY if it is the same as the current app handler.
     * 
     * @param browser
     * @param handler
     */
    public static void unsetHandler(Browser browser, AppHandler handler) {
        final Class<?> handlerClass = handler.getClass();
        final Object data = BrowserUtil.getData(browser, handlerClass);
        if (data != handler) {
            return;
        }
        // The data is cleared before unregistering, so this handler is no longer stored on the
        // browser.
        BrowserUtil.setData(browser, handlerClass, null);
        handler.unregister(browser);
    }

    public <T extends PageHandler> T with(T handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
        return handler;
    }

    public <T extends PageHandler> T withDefault(T handler) {
        this.defaultHandler = handler;
        return handler;
    }

    /**
     * Applies only to handlers present at call time, plus the default; handlers added later, and
     * those not derived from AbstractPageHandler, get none. A null default is skipped by the
     * instanceof test.
     */
    public AppHandler withDefaultActions(PageActionHandler... handlers) {
        final List<PageHandler> pageHandlers = getHandlers();
        for (PageHandler pageHandler : pageHandlers) {
            addActions(pageHandler, handlers);
        }
        final PageHandler defaultHandler = getDefaultHandler();
        addActions(defaultHandler, handlers);
        return this;
    }

    private void addActions(PageHandler pageHandler, PageActionHandler... handlers) {
        if (pageHandler instanceof AbstractPageHandler) {
            AbstractPageHandler aph = (AbstractPageHandler) pageHandler;
            for (PageActionHandler actionHandler : handlers) {
                aph.with(actionHandler);
            }
        }
    }

    /**
     * returns a handler for actions that can be invoked on any page, no matter which is currently
     * showing.
     */
    public AbstractPageHandler getGlobalActionHandlers() {
        return globalActionHandlers;
    }

    protected void closeAccountAppWindow() {
        Display display = Display.getCurrent();
        Runnable closeBrowserRunnable = new Runnable() {

            @Override
            public void run() {
                BrowserHandler browser = WorkbenchBrowserHandler.find(AccountManager.getAuthBrowserId());
                if (browser != null) {
                    browser.close();
                }
            }
        };
        // asyncExec runs the close later on the UI thread, after the current call has returned,
        // rather than inside it.
        display.asyncExec(closeBrowserRunnable);
    }
}
