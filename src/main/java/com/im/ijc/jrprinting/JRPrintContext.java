/*
 * Holds named objects, such as the PrintSetup, that report code looks up while a report is filled.
 * A Builder fills it as a template is built and hands out unique parameter names. toJRPrintContext
 * returns the same instance, not a copy, so components added later through the builder or
 * addComponent still show. The map is a plain HashMap.
 */
package com.im.ijc.jrprinting;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;

public final class JRPrintContext {

    static final String KEY_COMPONENT_PRINTSETUP = "PRINTSETUP";

    private final Map<String, Object> components = Maps.newHashMap();

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private final JRPrintContext context;
        /**
         * Counter behind createNewParamName; each builder has its own.
         */
        private final AtomicInteger paramCounter = new AtomicInteger();

        private Builder() {
            context = new JRPrintContext();
        }

        public Builder addContextComponents(String key, Object value) {
            context.components.put(key, value);
            return this;
        }

        /**
         * Yields PARAM-0, PARAM-1 and so on, unique within one builder only; a new builder starts
         * again at 0.
         */
        public String createNewParamName() {
            return "PARAM-" + paramCounter.getAndIncrement();
        }

        public JRPrintContext toJRPrintContext() {
            return context;
        }
    }

    private JRPrintContext() {
    }

    public JasperReport getReport(String name) throws JRException {
        return (JasperReport) getComponent(name);
    }

    /**
     * A missing key, or one mapped to null, throws a JRException naming it. getReport casts the
     * result, so a component that is not a JasperReport fails there with ClassCastException.
     */
    public Object getComponent(String name) throws JRException {
        Object component = components.get(name);
        if (component == null) {
            throw new JRException("Component " + name + " not found in JRPrintContext");
        }
        return component;
    }

    /**
     * A repeated key replaces the earlier value.
     */
    public void addComponent(String key, Object value) {
        components.put(key, value);
    }
}
