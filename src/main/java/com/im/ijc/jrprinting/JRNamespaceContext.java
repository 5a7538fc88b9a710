/*
 * Resolves the one prefix "jr" to the JasperReports namespace and that namespace back to "jr", so
 * XPath expressions can name its elements. Every other prefix maps to no namespace, and every
 * other namespace has no prefix.
 */
package com.im.ijc.jrprinting;

import java.util.Collections;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * Maps the prefix "jr" to the JasperReports namespace that JRXMLTemplateBuilder writes, for its
 * XPath lookups.
 */
public final class JRNamespaceContext implements NamespaceContext {

    private static final String PREFIX = "jr";
    private static final String NAMESPACE_URI = "http://jasperreports.sourceforge.net/jasperreports";

    @Override
    public String getNamespaceURI(String prefix) {
        // An unbound prefix gets XMLConstants.NULL_NS_URI rather than null, which is what the
        // NamespaceContext contract asks for.
        return PREFIX.equals(prefix) ? NAMESPACE_URI : XMLConstants.NULL_NS_URI;
    }

    @Override
    public String getPrefix(String namespaceURI) {
        return NAMESPACE_URI.equals(namespaceURI) ? PREFIX : null;
    }

    @Override
    public Iterator<String> getPrefixes(String namespaceURI) {
        return NAMESPACE_URI.equals(namespaceURI)
                ? Collections.singletonList(PREFIX).iterator()
                : Collections.<String>emptyIterator();
    }
}
