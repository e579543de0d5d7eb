package com.ibm.mantis.nls.types;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Stack;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;
import org.apache.tools.ant.util.FileUtils;

/**
 * This datatype is a receptacle for encoding mappings.
 * <p/>
 * The map is based on file endings.  If a file name ends with the string
 * mapped, then the associated encoding will be used to open the file.
 */
public class EncodingTable extends DataType
{
   //================================================================//

   /**
    * The mapping of file name endings to encodings.
    */
   protected Properties _encodings;

   //================================================================//
   /**
    * Creates an empty encoding table.
    */
   public EncodingTable()
   { _encodings = new Properties(); }

   //================================================================//
   /**
    * Creates an encoding table from the given mapping.
    *
    * @param encodings The mapping of file name endings to encodings.
    */
   public EncodingTable(Properties encodings)
   { _encodings = encodings; }

   //================================================================//
   /**
    * Loads the encoding table from the given properties file.
    *
    * @param encodingsFile The properties file to load from.
    */
   public void setEncodings(File encodingsFile)
   {
	  // A table that refers to another table may not also load its own mappings from a file.
	  if (isReference())
		 throw tooManyAttributes();

	  FileInputStream in = null;

	  try
	  {
		 in = new FileInputStream(encodingsFile);

		 // Entries are read into a separate Properties so that each goes through map() and cannot
		 // silently overwrite a mapping made earlier.
		 Properties temp = new Properties();
		 temp.load(in);
		 for (Object locale : temp.keySet())
			map(locale.toString(), temp.getProperty(locale.toString()));
	  }
	  catch (IOException exp)
	  { throw new BuildException(exp); }
	  finally
	  { FileUtils.close(in); }
   }

   //================================================================//
   /**
    * Adds a new mapping from file name endings to encodings.
    *
    * @param encoding The mapping to add.
    */
   public void addConfiguredEncoding(LocaleEncoding encoding)
   {
	  // A referring table may not also have nested encoding elements.
	  if (isReference())
		 throw noChildrenAllowed();

	  // An element missing its locale or its encoding leaves that field null, and map() then fails
	  // the build.
	  map(encoding._locale, encoding._encoding);
   }

   //================================================================//
   /**
    * Gets a list of encodings.
    *
    * @return A mapping of file name ending => encoding.
    */
   public Properties getEncodings()
   {
	  // A referring table uses only the referenced table's mappings and ignores its own.
	  if (isReference())
		 return getRef().getEncodings();

	  return _encodings;
   }

   //================================================================//
   /**
    * Finds the appropriate encoding for the given file.
    * <p/>
    * The check is simply based on the file name ending in the file.
    *
    * @param fileName The file to find the encoding for.
    * @return The encoding to use for the given file, or {@code null} if no
    *         mapped ending matches.
    */
   public String findEncodingFor(String fileName)
   {
	  // Endings are tested in the Properties iteration order, which is hash order and not the
	  // order they were added. The first ending that matches is returned, even if a longer ending
	  // would also match.
	  for (Object key : getEncodings().keySet())
		 if (fileName.endsWith(key.toString()))
			return getEncodings().getProperty(key.toString());

	  return null;
   }

   //================================================================//
   /**
    * Adds the mapping from a file name ending to an encoding.
    *
    * @param locale The locale that the mapping is defined for.
    * @param encoding The name of the encoding.
    */
   protected void map(String locale, String encoding)
   {
	  if (locale == null)
		 throw new BuildException("locale must not be null");

	  if (encoding == null)
		 throw new BuildException("encoding must not be null");

	  // Mapping an ending again to the same encoding changes nothing. Mapping it to a different
	  // encoding is ignored with a warning, so the first mapping always wins.
	  if (_encodings.containsKey(locale) &&
	      !_encodings.getProperty(locale).equals(encoding))
	  {
		 log(locale + " will not be remapped to " + encoding +
		     " as it is already mapped to " +
			 _encodings.getProperty(locale), Project.MSG_WARN);
		 return;
	  }

	  _encodings.setProperty(locale, encoding);
   }

   //================================================================//
   /**
    * Resolves the referenced encoding table, checking for circular
    * references first.
    *
    * @return The referenced encoding table.
    */
   protected EncodingTable getRef()
   {
	  // The stack starts with this table so that a chain of references leading back to it is
	  // reported as circular.
	  if (!isChecked())
	  {
		 Stack<EncodingTable> stack = new Stack<EncodingTable>();

		 stack.push(this);
		 dieOnCircularReference(stack, getProject());
	  }

	  Object o = getRefid().getReferencedObject(getProject());
	  // The refid may name any project reference, so its type has to be checked here.
	  if (!(o instanceof EncodingTable))
		 throw new BuildException(getRefid().getRefId() +
								  " doesn't denote an encodingtable");

	  return (EncodingTable)o;
   }

   //================================================================//
   /**
    * Stores a mapping from a locale to an encoding.
    */
   public static class LocaleEncoding
   {
	  /**
	   * addConfiguredEncoding reads these fields directly, and an unset field stays null.
	   */
	  protected String _locale;
	  protected String _encoding;

	  public void setEncoding(String value)
	  { _encoding = value; }

	  public void setLocale(String locale)
	  { _locale = locale; }
   }

   //================================================================//
}
