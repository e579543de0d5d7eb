/*
 * Writes the accepted keys of a message file, sorted, as key=value lines into a file under the
 * destination directory, and names that file by replacing the source extension with .properties.
 */
package com.ibm.mantis.nls.types.transformers;

import com.ibm.mantis.io.EncodingPrintWriter;
import com.ibm.mantis.nls.MessageFile;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.tools.ant.util.FileNameMapper;
import org.apache.tools.ant.util.FileUtils;
import org.apache.tools.ant.util.RegexpPatternMapper;

public class PropertiesTransformer
	extends FilteringTransformer
{
   private RegexpPatternMapper _mapper;

   @Override
   @SuppressWarnings({"ThrowFromFinallyBlock"})
   public boolean transform(MessageFile file, String destPath)
	   throws IOException
   {
	  File destination = new File(getDest(), destPath);
	  File parent = destination.getParentFile();
	  if (!parent.exists())
		 parent.mkdirs();

	  List<String> keys = new ArrayList<String>();
	  for (Object key : file.getProperties().keySet())
	  {
		 if (acceptKey(key.toString()))
			keys.add(key.toString());
	  }
	  // Sorting gives a stable output order whatever order the source properties iterate in.
	  Collections.sort(keys);

	  EncodingPrintWriter writer = null;
	  try
	  {
		 writer = new EncodingPrintWriter(new FileWriter(destination));

		 for (String key : keys)
		 {
			// Encoding is switched on around the key and the value and off for the '=' separator
			// and the line end.
			writer.setPropertyEncoding(true);
			writer.print(key);
			writer.setEncoding(false);

			writer.print('=');
			writer.setEncoding(true);
			writer.print(file.getProperty(key));
			writer.setEncoding(false);

			writer.println();
		 }
	  }
	  finally
	  { FileUtils.close(writer); }

	  return true;
   }

   @Override
   public FileNameMapper getMapper()
   {
	  if (_mapper == null)
	  {
		 _mapper = new RegexpPatternMapper();
		 // The greedy group keeps everything before the last dot, so messages/app.xml maps to
		 // messages/app.properties; names without a dot don't match.
		 _mapper.setFrom("^(.+)\\..*?$");
		 _mapper.setTo("\\1.properties");
	  }
	  return _mapper;
   }
}
