/*
 * Tests parts of the web package on a bare Browser in its own shell: avatar loading off the UI
 * thread, removal of an app handler, reading form labels, opening a workbench browser and refusing
 * a login token. A fresh shell with a Browser is made before each test, and it is disposed after
 * the test together with any editors the test opened.
 */
package com.velmetia.platform.marketplace.client.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;
import com.velmetia.platform.marketplace.client.account.AccountManager;
import com.velmetia.platform.marketplace.client.account.AccountModel;
import com.velmetia.platform.marketplace.client.model.accounts.User;
import com.velmetia.platform.marketplace.client.web.AppHandler;
import com.velmetia.platform.marketplace.client.web.BrowserHandler;
import com.velmetia.platform.marketplace.client.web.BrowserUtil;
import com.velmetia.platform.marketplace.client.web.PageModel;
import com.velmetia.platform.marketplace.client.web.account.LoginAction;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The account model and the page handling of the web package. */
public class WebTest {

	/**
	 * Created on the UI thread in openBrowser and disposed with its shell in closeBrowser.
	 */
	private Browser browser;

	@Before
	public void openBrowser() {
		browser = Workbench.ui(() -> {
			Shell shell = new Shell(Display.getDefault());
			shell.setLayout(new FillLayout());
			Browser page = new Browser(shell, SWT.NONE);
			shell.open();
			return page;
		});
	}

	@After
	public void closeBrowser() {
		Workbench.ui(() -> {
			browser.getShell().dispose();
			// closeAllEditors' result is returned only because Workbench.ui takes a Callable.
			return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
		});
	}

	@Test
	public void avatarIsFetchedInTheBackgroundAndHandedToTheCallback() throws Exception {
		// Gson builds a User with only the email set.
		User user = new Gson().fromJson("{\"email\":\"" + WorkbenchTestRunner.EMAIL + "\"}", User.class);
		AccountModel model = new AccountModel(user);
		List<Object> handedOver = new CopyOnWriteArrayList<>();
		// The call must return null at once on the UI thread. The callback later records the image
		// and the thread it ran on.
		assertNull(Workbench.ui(() -> AccountModel.getDisplaySmallAvatar(model, (property, image) -> {
			handedOver.add(image);
			handedOver.add(Thread.currentThread());
		})));
		Workbench.waitUntil("the avatar is handed over", () -> handedOver.size() == 2);
		assertEquals(handedOver.get(0), model.getSmallAvatar());
		// The callback must not run on the display thread, which shows the fetch ran in the
		// background and was handed over from there.
		assertFalse(handedOver.get(1) == Display.getDefault().getThread());
	}

	@Test
	public void unsetHandlerRemovesTheHandlerFromTheBrowser() {
		// registerActionListeners is emptied so the handler installs without its actions. After
		// unsetHandler, BrowserUtil.getData asked with the handler's own class must find nothing.
		AppHandler handler = Workbench.ui(() -> new AppHandler(browser) {
			@Override
			protected void registerActionListeners() {
			}
		});
		Workbench.ui(() -> {
			AppHandler.unsetHandler(browser, handler);
			return null;
		});
		assertNull(Workbench.ui(() -> BrowserUtil.getData(browser, handler.getClass())));
	}

	@Test
	public void emptyLabelDoesNotStopReadingTheForm() throws Exception {
		// The first label for email is empty. Reading must go on past it, so getFormInput returns
		// the later label text Email.
		Workbench.ui(() -> browser.setText("<input id='email' value='a@b'><label for='email'></label>"
				+ "<label for='email'>Email</label>"));
		// setText renders asynchronously, so the page is polled before the model reads it.
		Workbench.waitUntil("the page is shown", () -> Workbench.ui(() -> browser.getText()).contains("Email"));
		PageModel model = new PageModel(browser, null);
		assertEquals("Email", Workbench.ui(() -> model.getFormInput("email").getLabel()));
	}

	@Test
	public void workbenchBrowserOpensTheGivenAddress() throws Exception {
		String address = MarketplaceClientPlugin.getDefault().getFrontendUrl() + "/product/given/live";
		// Opens a workbench browser under the id web-test and polls until its URL equals the
		// address exactly.
		BrowserHandler handler = Workbench.ui(() -> BrowserHandler.create("web-test", "Web test", null, address));
		Workbench.waitFor("the editor shows the address", () -> Workbench.ui(() -> handler.getBrowser().getUrl()),
				url -> url.equals(address));
	}

	@Test
	public void tokenTheServerRefusesIsNotKeptAndTheLoginNotReported() {
		// The server refuses the token "refused", so the action returns false and no
		// authentication token is kept.
		assertFalse(new LoginAction().actionPerformed("pluginSignIn", new Object[] { "refused" }));
		assertNull(AccountManager.get().getAuthenticationToken());
	}
}
