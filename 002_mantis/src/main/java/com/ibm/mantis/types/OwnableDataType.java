/*
 * Ant data type that sends its log output to an owning task when one is set, otherwise to the
 * project, and resolves its refid to an object of its own runtime class.
 */
package com.ibm.mantis.types;

import java.util.Stack;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.DataType;

/**
 * Data type that may be owned by a task; logging is delegated to the owning
 * task when one is set.
 */
public abstract class OwnableDataType<T extends Task> extends DataType {
	protected T _owningTask;

	public void setOwningTask(T newTask) {
		_owningTask = newTask;
	}

	public T getOwningTask() {
		return _owningTask;
	}

	@Override
	public void log(String message, int level) {
		if (_owningTask != null) {
			_owningTask.log(message, level);
		} else {
			super.log(message, level);
		}
	}

	public void log(Throwable t) {
		log(t, org.apache.tools.ant.Project.MSG_ERR);
	}

	/**
	 * Fallback order is owning task, then project, then stderr; with neither, only levels at
	 * MSG_INFO or more urgent (lower numbers) are printed.
	 */
	public void log(Throwable t, int level) {
		if (_owningTask != null) {
			_owningTask.log(t, level);
		} else if (getProject() != null) {
			getProject().log(t.getMessage(), t, level);
		} else if (level <= org.apache.tools.ant.Project.MSG_INFO) {
			t.printStackTrace(System.err);
		}
	}

	@SuppressWarnings("unchecked")
	protected OwnableDataType<T> getBaseRef() {
		// The circular-reference check starts a stack holding this object and is skipped once
		// isChecked reports true.
		if (!isChecked()) {
			Stack<OwnableDataType<T>> stk = new Stack<OwnableDataType<T>>();
			stk.push(this);
			dieOnCircularReference(stk, getProject());
		}

		Object o = getRefid().getReferencedObject(getProject());

		// The target must be this object's runtime class or a subclass of it; any other type
		// raises a BuildException naming the refid.
		if (!this.getClass().isAssignableFrom(o.getClass())) {
			throw new BuildException(getRefid().getRefId() + " does not denote an instance of " + this.getClass().getName());
		} else {
			return (OwnableDataType<T>) o;
		}
	}
}
