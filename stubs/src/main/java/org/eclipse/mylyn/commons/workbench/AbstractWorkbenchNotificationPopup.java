/*
 * Stand-in for Mylyn's workbench notification popup (outside code, not served): hands on to the
 * platform's JFace notification popup of the same release.
 */
package org.eclipse.mylyn.commons.workbench;

import org.eclipse.jface.notifications.AbstractNotificationPopup;
import org.eclipse.swt.widgets.Display;

public abstract class AbstractWorkbenchNotificationPopup extends AbstractNotificationPopup {

	public AbstractWorkbenchNotificationPopup(Display display) {
		super(display);
	}

	public AbstractWorkbenchNotificationPopup(Display display, int style) {
		super(display, style);
	}
}
