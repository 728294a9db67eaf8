/*
 * Assembles a chain of message handlers by instantiating each added class and wiring it as the
 * successor of the previously added one. build then hands out the head of that chain.
 */
package com.samsung.smartview.service.emp.spi.message;

import java.util.LinkedList;
import java.util.logging.Logger;

public final class EmpMessageHandlerBuilder {

    private final Logger logger = Logger.getLogger(EmpMessageHandlerBuilder.class.getName());

    private final LinkedList<EmpMessageHandler> handlers;

    public EmpMessageHandlerBuilder() {
        handlers = new LinkedList<EmpMessageHandler>();
    }

    /**
     * The class needs an accessible no-argument constructor. If instantiation fails, the error is
     * only logged and the class is skipped, so the next handler is linked to the last one that did
     * succeed.
     */
    public void addHandler(Class<? extends EmpMessageHandler> handlerClass) {
        try {
            EmpMessageHandler empMessageHandler = handlerClass.newInstance();

            if (!handlers.isEmpty()) {
                handlers.getLast().setMessageHandler(empMessageHandler);
            }

            handlers.addLast(empMessageHandler);
        } catch (Exception e) {
            logger.throwing(getClass().getSimpleName(), "addHandler", e);
        }
    }

    /**
     * Returns the head and empties the list so the builder can start a new chain; the handlers
     * keep their links to each other. With nothing added, getFirst throws NoSuchElementException.
     */
    public EmpMessageHandler build() {
        EmpMessageHandler empMessageHandler = handlers.getFirst();
        handlers.clear();
        return empMessageHandler;
    }
}
