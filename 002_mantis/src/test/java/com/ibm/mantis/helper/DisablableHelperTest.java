/*
 * Checks how DisablableHelper.isDisabled combines a component's own flag with its if and unless
 * property names, looked up in an Ant Project. Each component is an anonymous Disablable2 that
 * returns fixed answers.
 */
package com.ibm.mantis.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.mantis.model.Disablable2;

import org.apache.tools.ant.Project;
import org.junit.Test;

public class DisablableHelperTest {

    private static Disablable2 component(final boolean disabled, final String ifCondition,
            final String unlessCondition) {
        return new Disablable2() {
            public boolean isDisabled() {
                return disabled;
            }

            public String getIfCondition() {
                return ifCondition;
            }

            public String getUnlessCondition() {
                return unlessCondition;
            }
        };
    }

    @Test
    public void ifUnlessAndTheOwnFlagDecide() {
        Project project = new Project();
        // "on" and "name" are set, and "off" never is.
        project.setProperty("on", "true");
        project.setProperty("name", "on");

        assertFalse(DisablableHelper.isDisabled(project, component(false, null, null)));
        assertFalse(DisablableHelper.isDisabled(project, component(false, "on", "off")));
        // "${name}" expands to "on", which is set, so the component stays enabled.
        assertFalse(DisablableHelper.isDisabled(project, component(false, "${name}", null)));
        // The if condition names a property that is not set, which disables the component.
        assertTrue(DisablableHelper.isDisabled(project, component(false, "off", null)));
        // The unless condition names a property that is set, which disables the component.
        assertTrue(DisablableHelper.isDisabled(project, component(false, null, "on")));
        // The component's own flag disables it even when its if condition holds.
        assertTrue(DisablableHelper.isDisabled(project, component(true, "on", null)));
    }
}
