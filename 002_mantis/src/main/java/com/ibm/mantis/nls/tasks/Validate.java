/*
 * Checks message files with configured validators as an Ant task. For each fileset, every included
 * file is loaded as a MessageFile, then each enabled validator runs on it. Problems that
 * validators log at the validator warning, error or fatal levels are caught by the log override
 * into per-file lists, then printed under a one-line summary for that file. Counts run across all
 * files, and after everything is reported, any fatal problem fails the build.
 */
package com.ibm.mantis.nls.tasks;

import com.ibm.mantis.nls.MessageFile;
import com.ibm.mantis.nls.types.validators.Validator;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;

public class Validate extends Task {

	/*************************************************************************/
	/* Instance Variables                                                    */
	/*************************************************************************/

	private List<FileSet> _filesets = new LinkedList<FileSet>();
	private List<Validator> _validators = new LinkedList<Validator>();

	/**
	 * Per-file problem lists, filled by log and cleared before each file is validated.
	 */
	private List<String> _warnings = new LinkedList<String>();
	private List<String> _errors = new LinkedList<String>();
	private List<String> _fatals = new LinkedList<String>();

	/**
	 * Totals across every file of every fileset; they are never reset, so they drive the final
	 * message and the build failure.
	 */
	private int _totalProblems;
	private int _fatalCount;

	/**
	 * add -- add a new FileSet to the list.
	 *
	 * @param set	The new files to process.
	 */
	public void add(FileSet set) {
		this._filesets.add(set);
	}

	/**
	 * addConfigured -- add a validator to the work stack
	 *
	 * @param validator	The validator to process
	 */
	public void addConfigured(Validator validator) {
		// Disabled validators are dropped here; the rest get this task as owner before being
		// stored.
		if (!validator.isDisabled()) {
			validator.setOwningTask(this);
			this._validators.add(validator);
		}
	}

	/**
	 *	@see org.apache.tools.ant.Task#log(java.lang.String, int)
	 */
	@Override
	public void log(String msg, int msgLevel) {
		// trap validator problems by their log level
		if (msgLevel == Validator.LogLevel.WARNING.getLevel()) {
			// A message logged at one of the validator levels is held rather than printed, so it
			// can be grouped under its file; any other level passes straight to Ant.
			this._totalProblems++;
			this._warnings.add(msg);
		} else if (msgLevel == Validator.LogLevel.ERROR.getLevel()) {
			this._totalProblems++;
			this._errors.add(msg);
		} else if (msgLevel == Validator.LogLevel.FATAL.getLevel()) {
			this._totalProblems++;
			this._fatalCount++;
			this._fatals.add(msg);
		} else {
			super.log(msg, msgLevel);
		}
	}

	/**
	 *	@see org.apache.tools.ant.Task#execute()
	 */
	public void execute() {
		// iterate over fileset and create message file objects
		for (FileSet fs : this._filesets) {
			List<MessageFile> files = new LinkedList<MessageFile>();

			try {
				// All files of the fileset are loaded before any validation runs, so one
				// unreadable file aborts the task before that fileset is checked at all.
				for (String file : fs.getDirectoryScanner().getIncludedFiles()) {
					files.add(new MessageFile(new File(fs.getDir(), file)));
				}
			} catch (IOException exp) {
				throw new BuildException(exp);
			}

			this.log("validating " + files.size() + " file(s) from " + fs.getDir(), Project.MSG_VERBOSE);
			for (MessageFile file : files) {
				// Clearing here keeps each report to one file's problems, while the totals keep
				// counting.
				this._warnings.clear();
				this._errors.clear();
				this._fatals.clear();

				for (Validator validator : this._validators) {
					try {
						validator.validate(file);
					} catch (BuildException exp) {
						// A validator's BuildException does not stop the other validators; its
						// message is logged as a fatal problem.
						this.log(exp.getMessage(), Validator.LogLevel.FATAL.getLevel());
					}
				}

				// For example, 2 warnings and 1 fatal give "<absolute path>: 2 warnings, 1 fatal
				// error"; a comma is added only when an earlier part is already present.
				if (this._warnings.size() + this._errors.size() + this._fatals.size() > 0) {
					StringBuilder temp = new StringBuilder();

					if (!this._warnings.isEmpty()) {
						temp.append(this._warnings.size());
						temp.append(this._warnings.size() == 1 ? " warning" : " warnings");
					}

					if (!this._errors.isEmpty()) {
						if (temp.length() > 0) {
							temp.append(", ");
						}

						temp.append(this._errors.size());
						temp.append(this._errors.size() == 1 ? " error" : " errors");
					}

					if (!this._fatals.isEmpty()) {
						if (temp.length() > 0) {
							temp.append(", ");
						}

						temp.append(this._fatals.size());
						temp.append(this._fatals.size() == 1 ? " fatal error" : " fatal errors");
					}

					temp.insert(0, ": ");
					temp.insert(0, file.getSource().getAbsolutePath());
					// super.log is used for the summary and the detail lines so they go to Ant at
					// their levels instead of being trapped again by the override.
					super.log(temp.toString());

					// output any problems
					for (String warning : this._warnings) {
						super.log("  (warning) " + warning, Project.MSG_WARN);
					}

					for (String error : this._errors) {
						super.log("  (error) " + error, Project.MSG_ERR);
					}

					for (String fatal : this._fatals) {
						super.log("  (fatal) " + fatal, Project.MSG_ERR);
					}
				}
			}
		}

		if (this._totalProblems > 0) {
			this.log("found " + this._totalProblems + " validation problem(s)");
		}

		// The build fails only after every file has been reported, so all problems show in a
		// single run.
		if (this._fatalCount > 0) {
			throw new BuildException("found " + this._fatalCount + " fatal validation problem(s)");
		}

		// clear the lists to aid in garbage collection
		this._filesets.clear();
		this._filesets = null;

		this._validators.clear();
		this._validators = null;
	}
}
