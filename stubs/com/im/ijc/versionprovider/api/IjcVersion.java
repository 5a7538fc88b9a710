// Stand-in for the host application's API (com.im.ijc.versionprovider.api), written from its callers.
package com.im.ijc.versionprovider.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The host's version, read from version.properties beside this class.
 */
public final class IjcVersion {

    private final Properties properties = new Properties();

    private IjcVersion() {
        try (InputStream in = IjcVersion.class.getResourceAsStream("version.properties")) {
            properties.load(in);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public static IjcVersion get() {
        return new IjcVersion();
    }

    public String getVersion() {
        return properties.getProperty("version");
    }

    public String getBuildVersion() {
        return properties.getProperty("build");
    }
}
