/*
 * Plain stand-in for JxBrowser's navigation (a commercial renderer, not served). Pages are
 * rendered by SWT's Browser widget inside the BrowserView; a newer navigation cancels the ones not
 * yet done. Before an http(s) address is handed to the widget, it is checked that its host, or the
 * proxy chosen for it, can be reached; if not, a NavigationFinished error page with the NetError is
 * fired instead. Observers are called on the display thread.
 */
package com.teamdev.jxbrowser.navigation;

import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.navigation.event.NavigationFinished;
import com.teamdev.jxbrowser.net.NetError;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;

public final class Navigation {

	private static final int CONNECT_TIMEOUT_MS = 5000;

	private final Frame frame = new Frame(this);
	private final ExecutorService loader = Executors.newSingleThreadExecutor(task -> {
		Thread thread = new Thread(task, "Navigation");
		thread.setDaemon(true);
		return thread;
	});
	private final List<Consumer<NavigationFinished>> finishedObservers = new CopyOnWriteArrayList<>();
	private final AtomicLong latestNavigation = new AtomicLong();
	private volatile String url = "about:blank";
	private Browser widget;

	public void loadUrl(String address) {
		long navigation = latestNavigation.incrementAndGet();
		loader.execute(() -> {
			NetError error = navigation == latestNavigation.get() ? check(address) : null;
			widget.getDisplay().asyncExec(() -> {
				if (widget.isDisposed() || navigation != latestNavigation.get()) {
					return;
				}
				if (error == null) {
					widget.setUrl(address);
				} else {
					fire(new NavigationFinished(this, frame, error));
				}
			});
		});
	}

	@SuppressWarnings("unchecked")
	public <E> void on(Class<E> eventType, Consumer<E> observer) {
		if (eventType == NavigationFinished.class) {
			finishedObservers.add((Consumer<NavigationFinished>) observer);
		}
	}

	/** Stand-in wiring: the address the widget shows. */
	public String currentUrl() {
		return url;
	}

	/** Stand-in wiring: the BrowserView hands in the widget that renders the pages. */
	public void attach(Browser browser) {
		this.widget = browser;
		browser.addProgressListener(new ProgressAdapter() {
			@Override
			public void completed(ProgressEvent event) {
				url = browser.getUrl();
				fire(new NavigationFinished(Navigation.this, frame, null));
			}
		});
	}

	private void fire(NavigationFinished event) {
		for (Consumer<NavigationFinished> observer : finishedObservers) {
			observer.accept(event);
		}
	}

	private static NetError check(String address) {
		URI uri;
		try {
			uri = URI.create(address);
		} catch (IllegalArgumentException e) {
			return NetError.NAME_NOT_RESOLVED;
		}
		if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
			return null;
		}
		for (Proxy proxy : ProxySelector.getDefault().select(uri)) {
			if (proxy.type() != Proxy.Type.DIRECT) {
				return connect((InetSocketAddress) proxy.address()) ? null : NetError.PROXY_CONNECTION_FAILED;
			}
		}
		int port = uri.getPort() != -1 ? uri.getPort() : "https".equals(uri.getScheme()) ? 443 : 80;
		InetSocketAddress target = new InetSocketAddress(uri.getHost() == null ? "" : uri.getHost(), port);
		if (target.isUnresolved()) {
			return NetError.NAME_NOT_RESOLVED;
		}
		return connect(target) ? null : NetError.CONNECTION_REFUSED;
	}

	private static boolean connect(InetSocketAddress address) {
		try (Socket socket = new Socket()) {
			if (address.isUnresolved()) {
				throw new UnknownHostException(address.getHostString());
			}
			socket.connect(address, CONNECT_TIMEOUT_MS);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
