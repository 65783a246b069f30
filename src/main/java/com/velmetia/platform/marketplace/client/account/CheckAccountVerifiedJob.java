package com.velmetia.platform.marketplace.client.account;

import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;
import com.velmetia.platform.marketplace.client.rest.RestClient;

import java.io.IOException;

import org.apache.http.conn.HttpHostConnectException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/***
 * Checks on the server whether the current account has been verified and marks the account as verified if so.
 * Otherwise the job reschedules itself while an account is present.
 */
public class CheckAccountVerifiedJob extends Job {

  private static CheckAccountVerifiedJob instance;
  private final static long RESCHEDULE_CHECK_MS = 1000 * 10;

  // Creates the job; once scheduled it reschedules itself until the account is verified.
  public CheckAccountVerifiedJob() {
    super("Check account verified");
    setSystem(true);
    setPriority(Job.SHORT);
  }

  public static CheckAccountVerifiedJob get() {
    if (instance == null) {
      instance = new CheckAccountVerifiedJob();
    }
    return instance;
  }

  @Override
  protected IStatus run(IProgressMonitor monitor) {
    try {
      RestClient client = MarketplaceClientPlugin.getDefault().getRestClient();
      if (client == null) {
        // no client available yet, check again later
        schedule(RESCHEDULE_CHECK_MS);
      } else {
        AccountManager accountManager = AccountManager.get();
        boolean verified = client.isAccountVerified();
        if (verified) {
          if (accountManager.getAccount() != null) {
            accountManager.getAccount().setVerified(true);
          }
          return Status.OK_STATUS;
        } else {
          if (accountManager.getAccount() == null) {
            // no account anymore, don't reschedule.
            return Status.OK_STATUS;
          }
          schedule(RESCHEDULE_CHECK_MS);
        }
      }
    } catch (IOException e) {
      if (e instanceof HttpHostConnectException) {
        schedule(RESCHEDULE_CHECK_MS);
      } else {
        MarketplaceClientPlugin.logError(e);
      }
    }
    return Status.OK_STATUS;
  }

}
