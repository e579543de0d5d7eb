package com.ibm.mantis.nls.tasks;

import com.ibm.mantis.nls.MessageFile;
import com.ibm.mantis.nls.types.transformers.Transformer;
import com.ibm.mantis.tasks.FailOnErrorTask;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.util.FileNameMapper;
import org.apache.tools.ant.util.SourceFileScanner;

/**
 * Transform -- this task applies each configured transformer to the message
 * files of the filesets.
 */
public class Transform extends FailOnErrorTask {

	/*************************************************************************/
	/* Instance Variables                                                    */
	/*************************************************************************/

	/**
	 * _filesets -- The list of FileSets to be searched for files.
	 */
	private List<FileSet> _filesets = new LinkedList<FileSet>();

	/**
	 * _transformers -- The transformers to apply to the files.
	 */
	private List<Transformer> _transformers = new LinkedList<Transformer>();

	/**
	 * add -- add a new FileSet to the list.
	 * @param fileset	The new files to process.
	 */
	public void add(FileSet fileset) {
		this._filesets.add(fileset);
	}

	/**
	 * addConfigured -- add a transformer to the work stack
	 *
	 * @param transformer	The transformer to process
	 */
	public void addConfigured(Transformer transformer) {
		// Disabled transformers are dropped at configuration time and never run.
		if (!transformer.isDisabled()) {
			transformer.setOwningTask(this);
			this._transformers.add(transformer);
		}
	}

	/**
	 *	@see org.apache.tools.ant.Task#execute()
	 */
	public void execute() {
		// iterate over the transformers
		for (Transformer transformer : this._transformers) {
			// create a sourcefile scanner
			SourceFileScanner scanner = new SourceFileScanner(this);

			// get the transformers mapper we will use for all operations
			FileNameMapper mapper = transformer.getMapper();

			// iterate over the filesets and perform the transform on each
			for (FileSet fs : this._filesets) {
				// Determine the list of files to process in this fileset based on the ones we scanned
				String[] files = scanner.restrict(
						fs.getDirectoryScanner().getIncludedFiles(),
						fs.getDir(),
						transformer.getDest(),
						mapper);

				// Each transformer rescans every fileset against its own dest and mapper, so
				// up-to-date checks are per transformer.
				this.log("transforming " + files.length + " file(s) from " + fs.getDir().getAbsolutePath(), Project.MSG_VERBOSE);

				// Counts successful outputs, not sources. One file mapped to two names counts
				// twice.
				int transformCount = 0;

				// transform each file that needs to be done
				for (String file : files) {
					try {
						// Parsed once per source file and shared by every destination it maps to.
						MessageFile messages = new MessageFile(new File(fs.getDir(), file));

						// determine the names this file gets mapped to
			            for (String dest : mapper.mapFileName(file)) {
							this.log("transforming " + file + " to " + dest + " with " + transformer.getClass().getCanonicalName(), Project.MSG_VERBOSE);
			            	// A false result means the transformer declined, so it is logged but
			            	// not counted.
			            	if (transformer.transform(messages, dest)) {
			            		transformCount++;
			            	} else {
			            		this.log("tranform aborted by transformer", Project.MSG_VERBOSE);
			            	}
			            }
					} catch (IOException exp) {
						// Read failures are reported per file through fatal.
						this.fatal("error transforming " + file, exp);
					}
				}

				if (transformCount > 0) {
					this.log("transformed " + transformCount + " file(s)");
				}
			}
		}

		// Lists are nulled, so execute runs once per instance; a second call throws
		// NullPointerException.
		this._transformers.clear();
		this._transformers = null;

		this._filesets.clear();
		this._filesets = null;
	}
}
