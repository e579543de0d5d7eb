package com.ibm.mantis.tasks;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * FailOnErrorTask -- a task whose errors either fail the build or, when
 * failonerror is false, are logged so that the task goes on.
 */
public abstract class FailOnErrorTask extends Task {

	/**
	 * _failOnError -- whether an error fails the build.
	 */
	private boolean _failOnError = true;

	/**
	 * setFailOnError -- whether an error fails the build.
	 *
	 * @param failOnError	false to log errors and go on
	 */
	public void setFailOnError(boolean failOnError) {
		this._failOnError = failOnError;
	}

	/**
	 * fatal -- report an error that this task cannot recover from.
	 *
	 * @param message	What went wrong
	 * @param exp	The cause
	 * @exception   BuildException  If failonerror is true.
	 */
	protected void fatal(String message, Exception exp) {
		if (this._failOnError) {
			throw new BuildException(message, exp, this.getLocation());
		}

		this.log(message + ": " + exp.getMessage(), Project.MSG_ERR);
	}
}
