/*
 * Helpers that let the tests act on the workbench from the JUnit thread. ui runs code on the UI
 * thread and rethrows its exceptions, and waitFor polls a value until a check passes or 30 seconds
 * run out. execute runs commands in a context built from the first workbench window, and further
 * helpers find the toolbar drop-down, its menu texts and the browser widgets in dialogs. Helpers
 * that touch widgets do so through ui, so tests call them from their own thread.
 */
package com.velmetia.platform.marketplace.client.tests;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.apache.http.client.fluent.Form;
import org.apache.http.client.fluent.Request;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

import com.velmetia.platform.marketplace.client.commands.ShowToolbarPopupCommand;

/** Helpers of the workbench tests. */
final class Workbench {

	private Workbench() {
	}

	/** Runs the callable on the UI thread; what it throws is thrown here, as the event loop would only log it. */
	static <T> T ui(Callable<T> callable) {
		// One-element arrays let the lambda pass out the result and the exception, since captured
		// locals must be effectively final.
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		Display.getDefault().syncExec(() -> {
			try {
				result[0] = callable.call();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			// Wraps the failure in an unchecked exception, so callers and lambdas need not declare
			// it and JUnit still reports the cause.
			throw new IllegalStateException(failure[0]);
		}
		// The cast is unchecked, so a wrong T only fails where the caller uses the value.
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	/** Waits until the value passes the check, and returns it. */
	static <T> T waitFor(String what, Supplier<T> value, Predicate<T> check) throws InterruptedException {
		// Polls every 200 ms for up to 30 s. The value is read once before the loop, so a check
		// that already passes returns without sleeping.
		long end = System.currentTimeMillis() + 30000;
		T current = value.get();
		while (!check.test(current) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			current = value.get();
		}
		// Past the deadline the check runs once more on the last value, and the message names what
		// was awaited and that value.
		assertTrue("timed out waiting until " + what + ", last seen: " + current, check.test(current));
		return current;
	}

	static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		// The boolean becomes the value, and the check passes when it is true.
		waitFor(what, condition::getAsBoolean, Boolean::booleanValue);
	}

	/** Signs in on the stub server's sign-in page and returns the token it hands over. */
	static String signInToken(String email, String password) throws Exception {
		// Posts the sign-in form with Apache's fluent HTTP client to the frontend URL taken from
		// the system property. The response's Location header is expected to carry the token:
		// everything after "token=" is returned, so ".../done?token=abc" gives "abc".
		String location = Request.Post(System.getProperty("velmetia.marketplace.frontendUrl") + "/signin")
				.bodyForm(Form.form().add("email", email).add("password", password).build()).execute().returnResponse()
				.getFirstHeader("Location").getValue();
		return location.substring(location.indexOf("token=") + "token=".length());
	}

	/** The marketplace drop-down of the main toolbar. */
	static ToolItem toolItem() {
		return ui(() -> find(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()));
	}

	/**
	 * Depth-first search through composites for the first toolbar item whose text is Marketplace.
	 * Returns null if there is none.
	 */
	private static ToolItem find(Control control) {
		if (control instanceof ToolBar) {
			for (ToolItem item : ((ToolBar) control).getItems()) {
				if ("Marketplace".equals(item.getText())) {
					return item;
				}
			}
		}
		if (control instanceof org.eclipse.swt.widgets.Composite) {
			for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
				ToolItem item = find(child);
				if (item != null) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Opens the drop-down through its command, as a click on it does, and returns the texts of its menu (which it then
	 * closes).
	 */
	static List<String> menuTexts() {
		return ui(() -> {
			ToolItem item = find(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			List<String> texts = new ArrayList<>();
			Display display = item.getDisplay();
			// The filter catches the Show event of the popup while the command runs. Reading its
			// items is posted with asyncExec and runs on a later turn of the event loop, filling
			// the list returned here, so the list can still be empty on return; callers poll it
			// with waitFor.
			Listener listener = event -> display.asyncExec(() -> {
				if (!(event.widget instanceof Menu)) {
					return;
				}
				Menu menu = (Menu) event.widget;
				for (MenuItem menuItem : menu.getItems()) {
					// Separators have empty text and are skipped. A disabled item gets a suffix,
					// for example "Sign in (disabled)".
					if (!menuItem.getText().isEmpty()) {
						texts.add(menuItem.getText() + (menuItem.isEnabled() ? "" : " (disabled)"));
					}
				}
				// Hiding the menu closes it so the next call can open it again.
				menu.setVisible(false);
			});
			display.addFilter(SWT.Show, listener);
			try {
				Event trigger = new Event();
				trigger.widget = item;
				// The event has no command, parameters or application context. Only the trigger
				// carries the tool item, as a click on it would.
				new ShowToolbarPopupCommand().execute(new ExecutionEvent(null, Collections.emptyMap(), trigger, null));
			} finally {
				// Removed in finally so menus shown later are not read.
				display.removeFilter(SWT.Show, listener);
			}
			return texts;
		});
	}

	/** Executes the command from the workbench window, as its menu item does. */
	static void execute(String commandId) throws InterruptedException {
		execute(commandId, Collections.emptyMap());
	}

	/**
	 * Looks up the command, polls until it is enabled, then runs it in a snapshot of the handler
	 * context. The first workbench window and its shell are set as active, so handlers that ask
	 * for the active window or shell get them.
	 */
	static void execute(String commandId, Map<String, String> parameters) throws InterruptedException {
		Command command = ui(() -> PlatformUI.getWorkbench().getService(ICommandService.class).getCommand(commandId));
		waitUntil(commandId + " is enabled", () -> ui(command::isEnabled));
		ui(() -> {
			IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
			IEvaluationContext context = handlers.createContextSnapshot(false);
			IWorkbenchWindow window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
			context.addVariable(ISources.ACTIVE_WORKBENCH_WINDOW_NAME, window);
			context.addVariable(ISources.ACTIVE_SHELL_NAME, window.getShell());
			// generateCommand binds the parameters by ID, and an empty map gives the command
			// without parameters.
			return handlers.executeCommandInContext(ParameterizedCommand.generateCommand(command, parameters), null, context);
		});
	}

	/** Waits for the dialog with this title and returns its browser widget once it shows a page at this path. */
	static Browser dialogBrowser(String title, String path) throws InterruptedException {
		// Scans all shells for a visible one with exactly this title whose first browser widget
		// shows a URL containing the path. A null result keeps the poll going.
		return waitFor("a dialog " + title + " shows " + path, () -> ui(() -> {
			for (Shell shell : Display.getDefault().getShells()) {
				Browser browser = shell.isVisible() && title.equals(shell.getText()) ? browserIn(shell) : null;
				if (browser != null && browser.getUrl().contains(path)) {
					return browser;
				}
			}
			return null;
		}), browser -> browser != null);
	}

	/**
	 * Depth-first search returning the first Browser in child order, or null.
	 */
	static Browser browserIn(Control control) {
		if (control instanceof Browser) {
			return (Browser) control;
		}
		if (control instanceof org.eclipse.swt.widgets.Composite) {
			for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
				Browser browser = browserIn(child);
				if (browser != null) {
					return browser;
				}
			}
		}
		return null;
	}

	/** Fills in the sign-in form of the page and sends it, as the user does. */
	static void submitSignIn(Browser page, String email, String password) throws InterruptedException {
		// Waits for the password field's markup. Then a single script sets both fields and clicks
		// the button, finding each by its element ID.
		waitUntil("the sign-in form is shown", () -> ui(() -> page.getText().contains("id=\"password\"")));
		ui(() -> page.execute("document.getElementById('email').value = '" + email + "';"
				+ "document.getElementById('password').value = '" + password + "';"
				+ "document.getElementById('signin').click();"));
	}
}
