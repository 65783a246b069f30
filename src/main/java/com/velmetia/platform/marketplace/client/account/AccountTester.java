package com.velmetia.platform.marketplace.client.account;

import com.velmetia.platform.marketplace.client.commands.ShowToolbarPopupCommand;

import java.util.Optional;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.services.IEvaluationService;

/**
 * Evaluates the properties related with the account status.
 */
public class AccountTester extends PropertyTester {

	private static final String NAMESPACE = "com.velmetia.platform.marketplace.client.account";

	// propertyTesters
	private static final String HAS_SERVER_CONNECTION = "hasServerConnection";
	private static final String IS_SIGNED_IN = "isSignedIn";

	/**
	 * Returns whether the tested property (signed in, or server connection)
	 * matches the expected value.
	 * <p>
	 * See {@link AccountManager#isSignedIn()}.
	 * </p>
	 */
	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		Boolean value = null;

		if (IS_SIGNED_IN.equals(property)) {
			value = AccountManager.get().isSignedIn();
		} else if (HAS_SERVER_CONNECTION.equals(property)) {
			value = AccountManager.get().hasServerConnection();
		}

		return Optional.ofNullable(expectedValue).orElse(Boolean.TRUE).equals(value);
	}

	/**
	 * Force reevaluation of all related properties, and refresh the toolbar drop-down's tooltip.
	 */
	public static void reevaluate() {
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			IEvaluationService evaluationService = PlatformUI.getWorkbench().getService(IEvaluationService.class);
			evaluationService.requestEvaluation(String.format("%s.%s", NAMESPACE, HAS_SERVER_CONNECTION));
			evaluationService.requestEvaluation(String.format("%s.%s", NAMESPACE, IS_SIGNED_IN));
			PlatformUI.getWorkbench().getService(ICommandService.class).refreshElements(ShowToolbarPopupCommand.COMMAND_ID, null);
		});
	}

}
