package com.ibm.mantis.nls.tasks;

import com.ibm.mantis.nls.io.UnicodeEscapedASCIIWriter;
import com.ibm.mantis.nls.types.EncodingTable;
import com.ibm.mantis.tasks.FailOnErrorTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.LinkedList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.Mapper;
import org.apache.tools.ant.util.FileNameMapper;
import org.apache.tools.ant.util.FileUtils;
import org.apache.tools.ant.util.IdentityMapper;
import org.apache.tools.ant.util.SourceFileScanner;

/**
 * Normalize -- this task reads files in their source encoding and stores
 * them as ISO-8859-1 with unicode escapes.
 */
public class Normalize extends FailOnErrorTask {

	/**
	 * BUFFER_SIZE -- the size of the buffer that will be used to do the copy
	 * of data between the two files.
	 */
	private static final int BUFFER_SIZE = 128;

	/*************************************************************************/
	/* Instance Variables                                                    */
	/*************************************************************************/

	/**
	 * _filesets -- The list of FileSets to be searched for files.
	 */
	private List<FileSet> _filesets = new LinkedList<FileSet>();

	/**
	 * _dest -- The directory the normalized files are written to.
	 */
	private File _dest;

	/**
	 * Falls back to the JVM's default encoding unless defaultEncoding is set.
	 */
	private String _defaultEncoding = System.getProperty("file.encoding");

	/**
	 * _mapper -- the filename mapper used to determine the outputs of the
	 * normalize task.
	 */
	private Mapper _mapper;

	/**
	 * At most one table. When it is null, every file is read with the default encoding.
	 */
	private EncodingTable _encodingTable;

	/**
	 * add -- add a new FileSet to the list.
	 * @param fileset	The new files to process.
	 */
	public void add(FileSet fileset) {
		this._filesets.add(fileset);
	}

	/**
	 * setDest -- set the target location
	 *
	 * @param dest the dest to set
	 */
	public void setDest(File dest) {
		this._dest = dest;
	}

	/**
	 * setDefaultEncoding -- the code page to use for any unmatched path when encoding is
	 * loaded
	 *
	 * @param defaultCodePage	The codepage to use by default
	 */
	public void setDefaultEncoding(String defaultCodePage) {
		this._defaultEncoding = defaultCodePage;
	}

	/**
	 * createMapper
	 *
	 * @return The mapper instance for this task.
	 * @exception   BuildException  If the mapper is already initialized.
	 */
	public Mapper createMapper() {
		// Only one mapper. getFileNameMapper creates an identity mapper here if none was
		// configured, after which adding one fails.
		if (this._mapper != null) {
			throw new BuildException("Cannot define more than one mapper", this.getLocation());
		}

		this._mapper = new Mapper(this.getProject());

		return this._mapper;
	}

	/**
	 * add -- add a new mapper to the list.
	 * @param mapper	The new mapper to use.
	 */
	public void add(FileNameMapper mapper) {
		this.createMapper().add(mapper);
	}

	/**
	 *	add a new encoding table to the task
	 *
	 *	@param encodingTable	table to add
	 */
	public void add(EncodingTable encodingTable) {
		if (this._encodingTable != null) {
			throw new BuildException("Cannot provide more than one encoding table", this.getLocation());
		}

		this._encodingTable = encodingTable;
	}

	/**
	 * execute -- normalize the files of all filesets.
	 * @exception   BuildException   Thrown in unrecoverable error.
	 */
	public void execute() {
		this.validateAttributes();

		// we create a SourceFileScanner as used by Copy
		SourceFileScanner scanner = new SourceFileScanner(this);

		// iterate over the filesets and perform the normalize on each
		for (FileSet fs : this._filesets) {
			// Determine the list of files to process in this fileset based on the ones we scanned
			String[] files = scanner.restrict(
					fs.getDirectoryScanner().getIncludedFiles(),
					fs.getDir(),
					this._dest,
					this.getFileNameMapper());

			this.log("processing " + files.length + " file(s) from " + fs.getDir().getAbsolutePath(), Project.MSG_VERBOSE);

			// restrict returns only files whose target is missing or older, so unchanged files are
			// skipped.
			for (int i = 0; i < files.length; i++) {
				this.process(fs.getDir(), files[i]);
			}

			if (files.length > 0) {
				this.log("normalized " + files.length + " file(s)");
			}
		}
	}

	/**
	 * validateAttributes -- identify any attribute issues that will cause the
	 * task to fail to execute correctly.
	 * @exception   BuildException  Thrown in unrecoverable error.
	 */
	private void validateAttributes() {
		// make sure that dest has been defined and that it is a directory
		if (this._dest == null) {
			throw new BuildException("The dest attribute must be set", this.getLocation());
		}

		// A missing dest is accepted; process creates the needed directories per file.
		if (this._dest.exists() && ! this._dest.isDirectory()){
			throw new BuildException(this._dest.getAbsolutePath() + " is not a directory", this.getLocation());
		}
	}

	/**
	 * @return   The FileNameMapper to use.
	 */
	private FileNameMapper getFileNameMapper() {
		if (this._mapper == null) {
			// no mapper specified, default to identity
			this.createMapper().add(new IdentityMapper());
		}

		return this._mapper.getImplementation();
	}

	/**
	 * process -- copy the given file to its target, converting it from its
	 * source encoding.
	 *
	 * @param src	The directory of the source file
	 * @param sourceFilePath	The path of the source file relative to src
	 */
	private void process(File src, String sourceFilePath) {
		File sourceFile = new File(src, sourceFilePath);
		// The table lookup uses the source path, not the mapped target path.
		String sourceEncoding = determineEncoding(sourceFilePath);
		File destinationFile = determineTarget(sourceFilePath);

		if (sourceEncoding == null) {
			sourceEncoding = this._defaultEncoding;
			this.log("couldn't determine encoding for " + sourceFilePath + "; defaulting to " + sourceEncoding, Project.MSG_VERBOSE);
		}

		// make sure the output directory exists
		File destinationDir = destinationFile.getParentFile();
		// The mkdirs result is not checked. A failure surfaces when the output file is opened.
		if (!destinationDir.exists()) {
			destinationDir.mkdirs();
		}

		Reader reader = null;
		Writer writer = null;
		try {
			this.log("normalizing " + sourceFile.getAbsolutePath() + " from encoding " + sourceEncoding, Project.MSG_VERBOSE);

			reader = getReader(sourceFile, sourceEncoding);
			writer = getWriter(destinationFile);

			char[] buffer = new char[BUFFER_SIZE];
			// read may return fewer chars than the buffer holds, so only that many are written. -1
			// marks the end.
			for (int read = reader.read(buffer); read != -1;read = reader.read(buffer)) {
				writer.write(buffer, 0, read);
			}
		} catch (Exception exp) {
			// Any failure goes to fatal, including an unsupported encoding name, which
			// InputStreamReader reports as an IOException.
			this.fatal("error normalizing " + sourceFile.getAbsolutePath(), exp);
		} finally {
			FileUtils.close(reader);
			// Closing the writer flushes the buffered output. Without it the tail of the file
			// would be lost.
			FileUtils.close(writer);
		}
	}

	/**
	 *	determine the target output location the given source
	 *
	 *	@param sourceFilePath	the source file path to convert to a target
	 *
	 * @return	The corresponding target path of the given source path.
	 */
	private File determineTarget(String sourceFilePath) {
		// Only the first mapped name is used. Null or empty mapping results fail the build.
		String[] mapped = this.getFileNameMapper().mapFileName(sourceFilePath);
		if (mapped == null || mapped.length == 0) {
			throw new BuildException("Failed to map " + sourceFilePath + " to a corresponding target path", this.getLocation());
		}

		return new File(this._dest, mapped[0]);
	}

	/**
	 *	determine the encoding to use for the given file
	 *
	 *	@param sourceFilePath	the source file path to determine encoding for
	 *
	 *	@return	The encoding to use.
	 */
	private String determineEncoding(String sourceFilePath) {
		// if no encoding table, then we have no encoding
		if (this._encodingTable == null) {
			return null;
		}

		// lets remove any suffix from the file path
		int lastPeriod = sourceFilePath.lastIndexOf(".");
		if (lastPeriod > 0) {
			sourceFilePath = sourceFilePath.substring(0, lastPeriod);
		}

		// A null result makes process use the default encoding.
		return this._encodingTable.findEncodingFor(sourceFilePath);
	}

	/**
	 *	get a reader for the given file
	 *
	 *	@param source	Source file to get reader for
	 *
	 *	@return	A buffered reader for the given file
	 * @throws IOException
	 */
	private Reader getReader(File source, String encoding) throws IOException {
		FileInputStream fis = new FileInputStream(source);
		try {
			return new BufferedReader(new InputStreamReader(fis, encoding));
		} catch (IOException exp) {
			FileUtils.close(fis);
			throw exp;
		}
	}

	/**
	 *	get a writer for the given file
	 *
	 *	@param destination	Destination file to get writer for
	 *
	 *	@return	A buffered writer for the given file
	 *
	 * @throws IOException
	 */
	private Writer getWriter(File destination) throws IOException {
		// Output bytes are always ISO-8859-1, whatever the source encoding was.
		return new BufferedWriter(new UnicodeEscapedASCIIWriter(new OutputStreamWriter(new FileOutputStream(destination), "ISO-8859-1")));
	}
}
