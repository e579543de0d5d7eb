package com.ibm.mantis.helper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.tools.ant.util.FileUtils;

/**
 * <p>
 * Reads the version text embedded in a JAR. Subclasses name the resource
 * that holds it.
 * </p>
 */
public abstract class AbstractVersionHelper {

    /**
     * @return The absolute resource path of the version file
     */
    protected abstract String getVersionPath();

    /**
     * The version text held by the resource at {@link #getVersionPath()}.
     * 
     * @return The version, or null if the resource could not be read
     */
    public String getVersion() {
        InputStream in = getClass().getResourceAsStream(getVersionPath());

        if (in == null) {
            return null;
        }

        try {
            return FileUtils.readFully(new InputStreamReader(in, "UTF-8")).trim();
        } catch (IOException exp) {
            return null;
        } finally {
            FileUtils.close(in);
        }
    }
}
