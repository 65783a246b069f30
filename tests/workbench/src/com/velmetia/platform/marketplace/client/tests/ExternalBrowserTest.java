/*
 * Checks that the account command and the open-URL command hand their URLs to the workbench's
 * external browser. The configured browser is replaced by a shell script that appends each URL it
 * gets to a temp file, and the test polls that file until the URL appears.
 */
package com.velmetia.platform.marketplace.client.tests;

import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;
import com.velmetia.platform.marketplace.client.commands.AccountManagementCommand;
import com.velmetia.platform.marketplace.client.commands.OpenExternalUrlCommand;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.Test;

public class ExternalBrowserTest {

	/**
	 * Wraps the checked IOException so read can serve as a Supplier inside waitFor.
	 */
	private static String read(Path file) {
		try {
			return Files.readString(file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Test
	public void accountPageAndUrlParameterGoToTheExternalBrowser() throws Exception {
		// the external browser of the workbench's browser support: a program that records the URLs it is given
		Path opened = Files.createTempFile("external-browser", ".txt");
		Path browser = Files.createTempFile("external-browser", ".sh");
		// $1 is the URL that %URL% in the parameters passes. The >> appends, so both URLs stay in
		// the file.
		Files.writeString(browser, "#!/bin/sh\necho \"$1\" >> '" + opened + "'\n");
		browser.toFile().setExecutable(true);
		// The browsers preference of org.eclipse.ui.browser holds the XML list of browsers, and
		// current="0" selects the first entry, this recorder.
		InstanceScope.INSTANCE.getNode("org.eclipse.ui.browser").put("browsers", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<web-browsers current=\"0\"><external name=\"Recorder\" location=\"" + browser + "\" parameters=\"%URL%\"/></web-browsers>");

		Workbench.execute(AccountManagementCommand.ACCOUNT_MANAGEMENT_ID);
		Workbench.waitFor("the account page is opened", () -> read(opened),
				text -> text.contains(MarketplaceClientPlugin.getDefault().getAccountUrl()));

		// The command takes the URL as a parameter under this ID.
		Workbench.execute(OpenExternalUrlCommand.COMMAND_ID,
				Map.of("com.velmetia.platform.marketplace.client.open_external_url.url", "https://www.vendor.example/tools"));
		Workbench.waitFor("the URL is opened", () -> read(opened), text -> text.contains("https://www.vendor.example/tools"));
	}
}
