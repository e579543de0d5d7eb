package com.ibm.mantis.tasks.helpers;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Copy;

/**
 * A Copy run on behalf of another task. Its routine progress lines are
 * logged as verbose, so they stay out of the normal output.
 */
public class QuietCopy extends Copy {

	/**
	 * @param owner	The task this copy works for
	 */
	public QuietCopy(Task owner) {
		this.bindToOwner(owner);
	}

	/**
	 *	@see org.apache.tools.ant.Task#log(java.lang.String, int)
	 */
	@Override
	public void log(String msg, int msgLevel) {
		super.log(msg, msgLevel == Project.MSG_INFO ? Project.MSG_VERBOSE : msgLevel);
	}
}
