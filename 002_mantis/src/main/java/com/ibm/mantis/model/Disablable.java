package com.ibm.mantis.model;

/**
 * Conditionally executable Ant task.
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
