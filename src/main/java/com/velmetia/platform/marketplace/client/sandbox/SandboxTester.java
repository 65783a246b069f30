/*
 * Answers two property tests for declarative expressions: whether a sandbox access URL is
 * configured, and whether a stored session exists for the configured sandbox environment. Each
 * test reads the plugin and AccountManager afresh, and reevaluate asks the workbench to rerun the
 * signed-in test.
 */
package com.velmetia.platform.marketplace.client.sandbox;

import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;
import com.velmetia.platform.marketplace.client.account.AccountManager;
import com.velmetia.platform.marketplace.client.model.js.Session;

import java.util.Optional;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.IEvaluationService;

public class SandboxTester extends PropertyTester
{
    private static final String NAMESPACE = "com.velmetia.platform.marketplace.client.sandbox";
    private static final String IS_SANDBOX = "isSandbox";
    private static final String IS_SANDBOX_ACCESS_SIGNED_IN = "isSandboxAccessSignedIn";

    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue)
    {
        // Stays null for any other property name, which makes the final comparison false.
        Boolean value = null;
        if (IS_SANDBOX.equals(property))
        {
            String sandboxAccessUrl = MarketplaceClientPlugin.getDefault().getSandboxAccessUrl();
            value = sandboxAccessUrl != null;
        }
        else if (IS_SANDBOX_ACCESS_SIGNED_IN.equals(property))
        {
            String environmentName = MarketplaceClientPlugin.getDefault().getSandboxAccessEnvironment();
            if (environmentName != null)
            {
                Session session = AccountManager.get().loadSession(environmentName);
                value = session != null;
            }
            else
            {
                value = false;
            }
        }
        // A null expected value counts as true; with isSandbox, no expected value and a configured
        // URL, TRUE.equals(true) passes.
        return Optional.ofNullable(expectedValue).orElse(Boolean.TRUE).equals(value);
    }

    // Asks the workbench to re-test the signed-in property so dependent UI elements refresh
    public static void reevaluate()
    {
        // asyncExec runs the request on the display thread, so callers on any thread may use this.
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
            IEvaluationService evaluationService = PlatformUI.getWorkbench().getService(IEvaluationService.class);
            evaluationService.requestEvaluation(String.format("%s.%s", NAMESPACE, IS_SANDBOX_ACCESS_SIGNED_IN));
        });
    }
}
