package com.ibm.mantis.nls.types.validators;

import com.ibm.mantis.Disablable;
import com.ibm.mantis.helper.DisablableHelper;
import com.ibm.mantis.nls.MessageFile;
import com.ibm.mantis.nls.tasks.Validate;
import com.ibm.mantis.types.OwnableDataType;

import org.apache.tools.ant.Project;

/**
 * Base class for checks run by Validate on one MessageFile. Problems are
 * logged through the owning task at one of the levels of {@link LogLevel}.
 */
public abstract class Validator
	extends OwnableDataType<Validate>
	implements Disablable
{
   /**
    * The log levels that Validate captures as problems.
    */
   public enum LogLevel
   {
	  WARNING(Project.MSG_WARN),
	  ERROR(Project.MSG_ERR),
	  FATAL(-1);

	  private final int _level;

	  private LogLevel(int level)
	  { _level = level; }

	  public int getLevel()
	  { return _level; }
   }

   private String _ifCondition;
   private String _unlessCondition;

   public abstract void validate(MessageFile file);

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
