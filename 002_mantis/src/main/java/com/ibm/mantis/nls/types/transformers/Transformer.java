/*
 * Base for transformers owned by a Transform task: each subclass writes one message file to a path
 * under getDest() and supplies a file name mapper, while the if and unless conditions, checked
 * through DisablableHelper, decide whether it is disabled.
 */
package com.ibm.mantis.nls.types.transformers;

import com.ibm.mantis.Disablable;
import com.ibm.mantis.helper.DisablableHelper;
import com.ibm.mantis.nls.MessageFile;
import com.ibm.mantis.nls.tasks.Transform;
import com.ibm.mantis.types.OwnableDataType;

import java.io.File;
import java.io.IOException;

import org.apache.tools.ant.util.FileNameMapper;

public abstract class Transformer
	extends OwnableDataType<Transform>
	implements Disablable
{
   private File _destination;
   private String _ifCondition;
   private String _unlessCondition;

   /**
    * PropertiesTransformer returns true once it has written the file, and lets write failures
    * escape as IOException.
    */
   public abstract boolean transform(MessageFile file, String destPath)
	   throws IOException;

   public abstract FileNameMapper getMapper();

   public File getDest()
   { return _destination; }

   public void setDest(File dest)
   { _destination = dest; }

   public void setIf(String ifCondition)
   { _ifCondition = ifCondition; }

   public String getIfCondition()
   { return _ifCondition; }

   public void setUnless(String unlessCondition)
   { _unlessCondition = unlessCondition; }

   public String getUnlessCondition()
   { return _unlessCondition; }

   public boolean isDisabled()
   { return DisablableHelper.isDisabled(this, this); }
}
