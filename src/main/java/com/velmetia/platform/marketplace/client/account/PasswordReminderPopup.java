/*
 * Shows a non-blocking notification asking a newly registered user to set a password. Clicking the
 * message or its background closes the popup and runs ChangePasswordCommand on the current
 * display. Both constructors apply the same settings: fading on, automatic close after 20 seconds,
 * and open returning without waiting.
 */
package com.velmetia.platform.marketplace.client.account;

import com.velmetia.platform.marketplace.client.commands.ChangePasswordCommand;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.mylyn.commons.workbench.AbstractWorkbenchNotificationPopup;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class PasswordReminderPopup extends AbstractWorkbenchNotificationPopup {

  public PasswordReminderPopup(Display display, int popupShellStyle) {
    super(display, popupShellStyle);
    setFadingEnabled(true);
    // 20 * 1000 ms, so the popup closes itself after 20 seconds.
    setDelayClose(20 * 1000);
    setBlockOnOpen(false);
  }

  public PasswordReminderPopup(Display display) {
    super(display);
    setFadingEnabled(true);
    setDelayClose(20 * 1000);
    setBlockOnOpen(false);
  }

  @Override
  protected String getPopupShellTitle() {
    return "Set a Password";
  }

  @Override
  protected void createContentArea(Composite parent) {
    Composite container = new Composite(parent, SWT.NO_FOCUS);
    GridLayout gridLayout = new GridLayout(1, false);
    GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.TOP).applyTo(container);
    container.setLayout(gridLayout);
    // The container and label take the parent's background so the content area matches the popup
    // shell.
    container.setBackground(parent.getBackground());

    Label messageLabel = new Label(container, SWT.WRAP | SWT.NO_FOCUS);
    messageLabel
        .setText("Thank you for registering on the Yatta Marketplace. Set a password for your account now to access your purchased solutions from anywhere.");
    messageLabel.setBackground(parent.getBackground());
    GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.TOP).applyTo(messageLabel);

    // Only mouseUp acts; the popup is closed before the command runs, and Display.getCurrent() is
    // used because mouse events arrive on the UI thread.
    MouseListener ml = new MouseListener() {
      @Override
      public void mouseUp(MouseEvent e) {
        PasswordReminderPopup.this.close();
        new ChangePasswordCommand().execute(Display.getCurrent());
      }

      @Override
      public void mouseDown(MouseEvent e) {
      }

      @Override
      public void mouseDoubleClick(MouseEvent e) {
      }
    };
    messageLabel.addMouseListener(ml);
    // Registered on both label and container so a click on the text or the space around it opens
    // the password dialog.
    container.addMouseListener(ml);
  }

  @Override
  protected Image getPopupShellImage(int maximumHeight) {
    // Returning null shows no title image.
    return null;
  }

}
