package com.ibm.mantis.helper;

import com.ibm.mantis.model.Disablable;
import com.ibm.mantis.model.Disablable2;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectComponent;

/**
 * Given a disablable Ant component, answers whether or not it is disabled.
 */
public class DisablableHelper {

    /**
     * Is the given component, disabled?
     * 
     * @param pc A project component
     * @param d A disablable component
     * @return True if disabled
     */
    public static boolean isDisabled(ProjectComponent pc, Disablable d) {
        return isDisabled(pc.getProject(), d);
    }

    /**
     * Is the given component, disabled?
     * 
     * @param p The Ant project
     * @param d A disablable component
     * @return True if disabled
     */
    public static boolean isDisabled(Project p, Disablable d) {
        // An explicit isDisabled() on a Disablable2 wins over the conditions; when it returns
        // false the if/unless tests still apply.
        if (d instanceof Disablable2) {
            Disablable2 disablable2 = (Disablable2) d;

            if (disablable2.isDisabled()) {
                return true;
            }
        }

        // Both conditions are tested for either interface, so a Disablable2 is disabled if its
        // flag is set or either condition fails.
        return isDisabled(p, d.getIfCondition(), d.getUnlessCondition());
    }

    /**
     * Is the given component, disabled?
     * 
     * @param pc A project component
     * @param d A disablable component
     * @return True if disabled
     */
    public static boolean isDisabled(ProjectComponent pc, com.ibm.mantis.Disablable d) {
        return isDisabled(pc.getProject(), d);
    }

    /**
     * Is the given component, disabled?
     * 
     * @param p The Ant project
     * @param d A disablable component
     * @return True if disabled
     */
    public static boolean isDisabled(Project p, com.ibm.mantis.Disablable d) {
        // This interface has no explicit disable flag, so only the if/unless conditions count.
        return isDisabled(p, d.getIfCondition(), d.getUnlessCondition());
    }

    /**
     * Given the conditions defined for a disablable Ant component, answers
     * whether or not the component is disabled.
     * 
     * @param p The Ant project
     * @param ifCondition Enable condition
     * @param unlessCondition Disable condition
     * @return True if disabled
     */
    public static boolean isDisabled(Project p, String ifCondition, String unlessCondition) {
        // With no project there are no properties to look up, so the component is treated as
        // enabled.
        if (p == null) {
            return false;
        }

        /* Test the component enable/disable conditions */

        return !testIf(p, ifCondition) || !testUnless(p, unlessCondition);
    }

    /**
     * Returns true if the if condition is absent or satisfied (tests elsewhere
     * may still cause the component to be disabled).
     * 
     * @param p The Ant project
     * @param c An if condition
     * @return True if the if condition is absent or satisfied
     */
    private static boolean testIf(Project p, String c) {
        // ${...} references in the condition are expanded first, and the result names a property.
        // The test passes when there is no condition or that property is defined, whatever its
        // value.
        return !(c != null && p.getProperty(p.replaceProperties(c)) == null);
    }

    /**
     * Returns true if the unless condition is not satisfied (tests elsewhere
     * may still cause the component to be disabled).
     * 
     * @param p The Ant project
     * @param c An unless condition
     * @return True if the unless condition is not satisfied
     */
    private static boolean testUnless(Project p, String c) {
        // This mirrors testIf: it passes when there is no condition or the named property is not
        // defined.
        return !(c != null && p.getProperty(p.replaceProperties(c)) != null);
    }

}
