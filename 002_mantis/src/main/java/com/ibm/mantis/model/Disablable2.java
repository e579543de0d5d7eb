package com.ibm.mantis.model;

/**
 * An explicitly disabled Ant task.
 */
public interface Disablable2 extends Disablable {

    /**
     * An explicitly disabled Ant task.
     * 
     * @return True if the task has been explicitly disabled
     */
    boolean isDisabled();

}
