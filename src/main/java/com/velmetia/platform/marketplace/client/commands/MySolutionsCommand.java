/*
 * Handles its command by returning null and does nothing else, so invoking it has no visible
 * effect.
 */
package com.velmetia.platform.marketplace.client.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class MySolutionsCommand  extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        return null;
    }

}
