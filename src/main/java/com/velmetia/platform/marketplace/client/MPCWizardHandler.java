package com.velmetia.platform.marketplace.client;

import com.velmetia.platform.marketplace.client.web.BrowserHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.eclipse.epp.internal.mpc.ui.wizards.MarketplaceWizard;
import org.eclipse.epp.internal.mpc.ui.wizards.Operation;
import org.eclipse.swt.widgets.Display;

public class MPCWizardHandler {

  protected static final String MPC_INSTALL_PARAM = "mpc_install";
  protected static final String MPC_STATE_PARAM = "mpc_state";

  private String state;

  protected void setState(String state) {
    this.state = state;
  }

  protected void appendParameter(String parameter, String value, boolean encode) {
    if (encode) {
      try {
        parameter = URLEncoder.encode(parameter, "UTF-8");
        value = URLEncoder.encode(value, "UTF-8");
      } catch (UnsupportedEncodingException ex) {
        throw new IllegalStateException(ex);
      }
    }

    if (state.indexOf('?') == -1) {
      state += '?';
    } else {
      state += '&';
    }
    state += parameter + "=" + value;
  }

  public String getState() {
    return state;
  }

  /**
   * Appends the parameter for immediately installing the node with id nid.
   */
  public void appendInstallCommand(String nid) {
    appendParameter(MPC_INSTALL_PARAM, nid, false);
  }

  /**
   * Adds an install operation for the node with id nid to the mpc_state parameter,
   * creating the parameter if it is missing.
   */
  public void appendInstallState(String nid) {
    String mpcState = state;
    //searching for the mpc_state= token
    int statePos = mpcState.indexOf(MPC_STATE_PARAM + "=");
    boolean hasState = false;
    if (statePos == -1) {
      mpcState += "&" + MPC_STATE_PARAM + "=";
      statePos = mpcState.length();
    } else {
      statePos += MPC_STATE_PARAM.length() + 1;
      hasState = mpcState.length() > statePos && Character.isLetterOrDigit(mpcState.charAt(statePos));
    }

    String installCommand = nid + "=" + Operation.INSTALL.name() + (hasState ? " " : "");
    try {
      installCommand = URLEncoder.encode(installCommand, "UTF-8");
    } catch (UnsupportedEncodingException ex) {
      throw new IllegalStateException(ex);
    }
    mpcState = mpcState.substring(0, statePos) + installCommand + mpcState.substring(statePos);
    state = mpcState;
  }

  /**
   * Closes the browser and then resumes the suspended MPC wizard with the current state.
   *
   * @param browserHandler handler for the browser from whence this wizard came
   * @param install whether to start the MPC install operation in the resumed wizard
   */
  public void restoreWizard(final BrowserHandler browserHandler, final boolean install) {
    final Display display = Display.getCurrent();
    final String mpcState = state;
    final Runnable resumeMpcRunnable = new Runnable() {
      @Override
      public void run() {
        MarketplaceWizard.resumeWizard(display, mpcState, install);
      }
    };
    Runnable closeBrowserRunnable = new Runnable() {
      @Override
      public void run() {
        browserHandler.close();
        display.asyncExec(resumeMpcRunnable);
      }
    };
    display.asyncExec(closeBrowserRunnable);
  }

  public static MPCWizardHandler suspendWizard(MarketplaceWizard wizard) {
    String state = (String) wizard.suspendWizard();
    MPCWizardHandler handler = new MPCWizardHandler();
    handler.state = state;
    return handler;
  }

}
