/*
 * Builds a dynamic proxy for the servlet request interface that answers only attribute and
 * parameter-map calls.
 */
package com.galnetra;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/** A request with no parameters and no session that keeps its attributes in a map, for unit tests. */
public final class FakeRequest {
    private FakeRequest() {
    }

    /**
     * Because the caller passes the map in, it keeps a reference and can read what code under test
     * stored, as DataAccessTest does with "datalist".
     */
    public static HttpServletRequest create(Map<String, Object> attributes) {
        return (HttpServletRequest) Proxy.newProxyInstance(FakeRequest.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getAttribute": return attributes.get(args[0]);
                        case "setAttribute": attributes.put((String) args[0], args[1]); return null;
                        case "getParameterMap": return Collections.emptyMap();
                        // Any other method, such as getParameter or getSession, answers null.
                        default: return null;
                    }
                });
    }

    public static HttpServletRequest create() {
        // Each call gets a fresh HashMap, so two such requests share no attributes.
        return create(new HashMap<>());
    }
}
