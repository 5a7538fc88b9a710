// Stand-in for the NetBeans platform's InstalledFileLocator, which finds nothing outside the
// platform: registered as a service, it resolves a relative path in the user folder.
package com.im.ijc.stubs;

import java.io.File;

import org.openide.modules.InstalledFileLocator;
import org.openide.util.lookup.ServiceProvider;

/**
 * Resolves the relative path in the folder named by the system property netbeans.user, as the
 * platform does for a user's files; null when the property is not set or the file is absent.
 */
@ServiceProvider(service = InstalledFileLocator.class)
public final class UserDirInstalledFileLocator extends InstalledFileLocator {

    @Override
    public File locate(String relativePath, String codeNameBase, boolean localized) {
        String userDir = System.getProperty("netbeans.user");
        if (userDir == null) {
            return null;
        }
        File file = new File(userDir, relativePath);
        return file.exists() ? file : null;
    }
}
