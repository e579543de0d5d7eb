package com.ibm.mantis.nls.types.validators;

import com.ibm.mantis.nls.MessageFile;
import com.ibm.mantis.nls.MessageTriplet;

/**
 * Reports each message key of a message file that does not form a valid
 * MessageTriplet.
 */
public class TripletValidator
	extends Validator
{
   @Override
   public void validate(MessageFile file)
   {
	  if (!file.isMessageFile())
		 return;

	  // MessageFile keeps only the valid triplets, so a message key it lacks is a broken one.
	  for (Object k : file.getProperties().keySet())
	  {
		 String key = k.toString();
		 if (!key.endsWith(MessageTriplet.EXPLANATION)
			 && !key.endsWith(MessageTriplet.USER_ACTION)
			 && !file.containsTriplet(key))
			log(key + " does not form a valid message triplet", LogLevel.ERROR.getLevel());
	  }
   }
}
