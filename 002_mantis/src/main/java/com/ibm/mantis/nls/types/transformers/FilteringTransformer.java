/*
 * Lets subclasses skip message keys that fail an optional include/exclude pattern filter; the
 * patterns are fetched from the project once, on the first check, and then cached.
 */
package com.ibm.mantis.nls.types.transformers;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.PatternSet;
import org.apache.tools.ant.types.selectors.SelectorUtils;

public abstract class FilteringTransformer
	extends Transformer
{
   private PatternSet _keyFilter;

   private boolean _initialized;

   private String[] _includes;

   private String[] _excludes;

   public PatternSet createKeyFilter()
   {
	  if (_keyFilter != null)
		 throw new BuildException("only one key filter is allowed");

	  _keyFilter = new PatternSet();
	  return _keyFilter;
   }

   protected boolean acceptKey(String key)
   {
	  if (_keyFilter == null)
		 return true;

	  if (!_initialized)
	  {
		 _includes = _keyFilter.getIncludePatterns(getProject());
		 _excludes = _keyFilter.getExcludePatterns(getProject());
		 _initialized = true;
	  }

	  // No include list means every key starts accepted; otherwise one include must match, then
	  // any exclude match rejects it, so includes app.* with excludes app.debug* keep app.title
	  // but drop app.debugFlag.
	  boolean result = _includes == null;

	  for (int i = 0; !result && _includes != null && i < _includes.length; i++)
	  {
		 if (SelectorUtils.match(_includes[i], key))
			result = true;
	  }

	  for (int i = 0; result && _excludes != null && i < _excludes.length; i++)
	  {
		 if (SelectorUtils.match(_excludes[i], key))
			result = false;
	  }

	  return result;
   }
}
