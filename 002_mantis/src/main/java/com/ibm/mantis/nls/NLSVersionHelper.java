package com.ibm.mantis.nls;

import com.ibm.mantis.helper.AbstractVersionHelper;

/**
 * <p>
 * Provides access to the version.txt file embedded in the NLS JAR
 * for retrieving the Mantis implementation version.
 * </p>
 */
public final class NLSVersionHelper extends AbstractVersionHelper {

    protected String getVersionPath() {
        // This is the location of version.txt inside the NLS JAR.
        return "/com/ibm/mantis/nls/version.txt";
    }
}
