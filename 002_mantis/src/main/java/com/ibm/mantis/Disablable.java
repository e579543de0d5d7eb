package com.ibm.mantis;

/**
 * <p>
 * Implements a simple interface for components capable of disabling themselves
 * according to some condition or set of conditions.
 * </p>
 * <p>
 * An example set of conditions would be the "ifCondition" and "unlessCondition"
 * properties found in some Ant tasks. The "ifCondition" property must correspond
 * to the name of a defined property and the "unlessCondition" property must not
 * correspond to the name of a defined property in order for the component to be
 * considered enabled.
 * </p>
 * 
 * @see com.ibm.mantis.helper.DisablableHelper
 */
public interface Disablable {

    /**
     * @return A condition the must be met in order for this task to be enabled.
     */
    String getIfCondition();

    /**
     * @return A condition that if met will disable this task.
     */
    String getUnlessCondition();

}
