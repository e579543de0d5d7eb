package com.ibm.mantis.nls.tasks;

import com.ibm.mantis.collections.Bucket;
import com.ibm.mantis.collections.BucketClassifier;
import com.ibm.mantis.collections.ListSieve;
import com.ibm.mantis.tasks.helpers.QuietCopy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.filters.TokenFilter;
import org.apache.tools.ant.taskdefs.Copy;
import org.apache.tools.ant.types.FileList;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.FilterChain;
import org.apache.tools.ant.types.Mapper;
import org.apache.tools.ant.util.FileNameMapper;
import org.apache.tools.ant.util.FileUtils;
import org.apache.tools.ant.util.IdentityMapper;
import org.apache.tools.ant.util.SourceFileScanner;

/**
 * Copies locale-suffixed files into dest, one locale at a time, replacing common message keys with
 * the text from the closest matching locale variant of the common message file.
 */
public class Commonize extends Task {

	private static final String ENCODING = "ISO-8859-1";

	/**
	 * Groups file names by locale suffix, so each locale's files share one set of common messages.
	 */
	private static final class LocaleClassifier implements BucketClassifier<String> {
		/**
		 *	@see com.ibm.mantis.collections.BucketClassifier#getBucketKey(java.lang.Object)
		 */
		@Override
		public Object getBucketKey(String fileName) {
			Matcher matcher = LOCALE_PATTERN.matcher(fileName);
			if (matcher.matches()) {
				// Group 2 is the locale: "msgs_en_US.properties" yields "en_US". Any lowercase run
				// after the last underscore counts, so "app_strings.properties" yields "strings".
				return matcher.group(2);
			}

			// Names with no locale suffix fall into the null bucket, which loadCommonMessages
			// resolves to the base common message file.
			return null;
		}
	}

	private static final String escape(String s) {
		StringBuilder result = new StringBuilder();

		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);

			if (c < 0x20 || c > 0x7E) {
				result.append("\\u");
				String hex = Integer.toHexString(c);
				for (int p = hex.length(); p < 4; p++) {
					result.append('0');
				}
				result.append(hex);
			} else if (c == '\\') {
				result.append("\\\\");
			} else {
				result.append(c);
			}
		}

		return result.toString();
	}

	/**
	 * Group 1 is the base name, group 2 the locale (lowercase language with an optional "_UPPER"
	 * part), and group 4 an optional extension.
	 */
	private static final Pattern LOCALE_PATTERN = Pattern.compile("(.*)_([a-z]+(_[A-Z]+)?)(\\.(.+))?");
	private static final LocaleClassifier CLASSIFIER = new LocaleClassifier();

	private List<FileSet> _filesets = new LinkedList<FileSet>();
	private File _dest;
	private File _commonMessageFile;
	private Mapper _mapper;
	/**
	 * Defaults to replacing only keys that directly follow '='.
	 */
	private boolean _firstOnly = true;

	/**
	 *	@param fileset
	 */
	public void add(FileSet fileset) {
		this._filesets.add(fileset);
	}

	/**
	 *	@param dest the dest to set
	 */
	public void setDest(File dest) {
		this._dest = dest;
	}

	/**
	 * @param	firstOnly	whether only first occurrence should be replaced
	 */
	public void setFirstOnly(boolean firstOnly) {
		this._firstOnly = firstOnly;
	}

	/**
	 *	@param commonMessageFile the common message file to set
	 */
	public void setCommonMessageFile(File commonMessageFile) {
		this._commonMessageFile = commonMessageFile;
	}

	/**
	 *	@return The mapper instance for this task.
	 */
	public Mapper createMapper() throws BuildException {
		// Only one mapper is allowed. getFileNameMapper also calls this when none is set, so a
		// mapper must be configured before execute.
		if (this._mapper != null) {
			throw new BuildException("Cannot define more than one mapper", this.getLocation());
		}
		this._mapper = new Mapper(this.getProject());
		return this._mapper;
	}

	/**
	 *	@param mapper	The new mapper to use.
	 */
	public void add(FileNameMapper mapper) {
		this.createMapper().add(mapper);
	}

	/**
	 *	@see org.apache.tools.ant.Task#execute()
	 */
	public void execute() {
		this.validateAttributes();

		// we create a SourceFileScanner as used by Copy
		SourceFileScanner scanner = new SourceFileScanner(this);

		// iterate over the filesets and perform the commonize on each
		for (FileSet fs : this._filesets) {
			// Determine the list of files to process in this fileset based on the ones we scanned
			String[] files = scanner.restrict(
					fs.getDirectoryScanner().getIncludedFiles(),
					fs.getDir(),
					this._dest,
					this.getFileNameMapper());

			// create the bucket sieve
			ListSieve<String> localeFiles = new ListSieve<String>(CLASSIFIER);
			localeFiles.addAll(Arrays.asList(files));

			this.log(localeFiles.size() + " total buckets", Project.MSG_DEBUG);
			for (Bucket<String> bucket : localeFiles.getBuckets()) {
				// Null for files without a locale suffix.
				String locale = (String) bucket.getKey();
				this.log("processing " + locale, Project.MSG_DEBUG);

				// create the list of filenames that we need to copy for the particular bucket
				FileList filelist = new FileList();
				filelist.setProject(this.getProject());
				filelist.setDir(fs.getDir());

				for (String path : bucket) {
					FileList.FileName fn = new FileList.FileName();
					fn.setName(path);
					filelist.addConfiguredFile(fn);
				}

				// create a quiet copy task that can either copy or filter the source file
				Copy copy = new QuietCopy(this);
				copy.setTodir(this._dest);
				copy.setEncoding(ENCODING);
				copy.setOutputEncoding(ENCODING);
				copy.add(filelist);
				// Uses the same mapper as scanner.restrict, so the up-to-date check and the copy
				// agree on target names.
				copy.add(this.getFileNameMapper());

				// load any common messages for this locale and add a filters
				Properties commonMessages = this.loadCommonMessages(locale);

				// we will only apply the filter if there are common messages for this locale
				if (!commonMessages.isEmpty()) {
					// iterate over the common messages and add a replacestring filter for them
					FilterChain filters = copy.createFilterChain();
					for (Object k : commonMessages.keySet()) {
						String key = k.toString();
						// Escaped so the replacement has the same form as the escaped text of the
						// copied files.
						String message = escape(commonMessages.getProperty(key));

						TokenFilter.ReplaceString replace = new TokenFilter.ReplaceString();
						replace.setProject(this.getProject());

						// if we are doing a first only replacement, then we need to prepend an equals
						if (this._firstOnly) {
							// With the '=' prefix, only text right after an equals sign matches,
							// e.g. "title=KEY" becomes "title=message". "title = KEY" and keys on
							// the left side are left unchanged.
							replace.setFrom("=".concat(key));
							replace.setTo("=".concat(message));
						} else {
							replace.setFrom(key);
							replace.setTo(message);
						}

						// Filters run in the Properties key order, which is unspecified. Keys that
						// contain one another can give order-dependent results.
						filters.add(replace);
					}
				}

				// execute the copy task
				copy.execute();
			}
		}
	}

	/**
	 * validateAttributes -- make sure all the attributes are set up correctly
	 *
	 * @exception   BuildException  Something is not set properly
	 */
	private void validateAttributes() {
		// make sure that dest has been defined and that it is a directory
		if (this._dest == null) {
			throw new BuildException("The dest attribute must be set", this.getLocation());
		}

		// A missing dest is accepted; only an existing non-directory is rejected.
		if (this._dest.exists() && ! this._dest.isDirectory()){
			throw new BuildException(this._dest.getAbsolutePath() + " is not a directory", this.getLocation());
		}

		if (this._commonMessageFile == null) {
			throw new BuildException("The commonmessagefile attribute must be set", this.getLocation());
		}

		// make sure that common message file exists and is a file
		if (!this._commonMessageFile.exists()) {
			throw new BuildException(this._commonMessageFile.getAbsolutePath() + " does not exist", this.getLocation());
		}

		if (!this._commonMessageFile.isFile()) {
			throw new BuildException(this._commonMessageFile.getAbsolutePath() + " is not a file", this.getLocation());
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
	 *
	 * @param locale	The locale to load common messages for
	 */
	private Properties loadCommonMessages(String locale) {
		// Tries the most specific file first. For locale "en_US" and "common.properties":
		// common_en_US.properties, then common_en.properties, then common.properties.
		File parent = this._commonMessageFile.getParentFile();
		String name = this._commonMessageFile.getName();
		int extIndex = name.lastIndexOf('.');
		String basename = (extIndex < 0 ? name : name.substring(0,extIndex));
		// The extension keeps its dot, or is "" when the name has none.
		String extension = (extIndex < 0 ? "" : name.substring(extIndex));
		File file = null;

		// Ends at the latest once the base file is tried, since validateAttributes requires that
		// file to exist.
		while (file == null) {
			// while a locale remains, check for a locale specific file
			if (locale != null && locale.length() != 0) {
				StringBuilder temp = new StringBuilder();

				// build the path
				temp.append(basename);
				temp.append('_');
				temp.append(locale);
				temp.append(extension);

				file = new File(parent, temp.toString());
			} else {
				// the locale is null so we assume the default messages should be used
				file = this._commonMessageFile;
			}

			if (!file.exists()) {
				file = null;

				// path didn't exist, try again with the last underscore part of the locale removed
				if (locale != null) {
					int uIndex = locale.lastIndexOf('_');

					if (uIndex < 0) {
						locale = null;
					} else {
						// Drops the last "_part", e.g. "en_US" becomes "en". A locale with no
						// underscore becomes null, which selects the base file.
						locale = locale.substring(0, uIndex);
					}
				}
			}
		}

		Properties result = new Properties();

		InputStream in = null;
		try  {
			in = new FileInputStream(file);
			result.load(in);
		} catch (IOException exp) {
			// A read failure aborts the build rather than copying without substitutions.
			throw new BuildException("failed to open common message file " + file.getAbsolutePath(), exp, this.getLocation());
		} finally {
			FileUtils.close(in);
		}

		return result;
	}
}
