/*
 * Servlet whose only job is to shut down the invokers held by Invokers when the container destroys
 * it; it answers no requests, and its init only passes the config on to GenericServlet.
 */
package com.icbc.cosp.hrpub.api.startup;

import com.icbc.apip.invoker.Invokers;

import java.io.IOException;

import javax.servlet.GenericServlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class ApiInvokerServlet extends GenericServlet {
    private static final long serialVersionUID = -4287255475262514011L;

    public ApiInvokerServlet() {
    }

    public void destroy() {
        try {
            Invokers.shutdown();
        } catch (Throwable ignored) {
            // failures during invoker shutdown are ignored
        }

        // Reached even when the shutdown throws, because any Throwable from it is swallowed above.
        super.destroy();
    }

    public void init(ServletConfig servletConfig) throws ServletException {
        super.init(servletConfig);
    }

    // only manages the invoker lifecycle; requests are not handled
    public void service(ServletRequest request, ServletResponse response) throws ServletException, IOException {
    }
}
