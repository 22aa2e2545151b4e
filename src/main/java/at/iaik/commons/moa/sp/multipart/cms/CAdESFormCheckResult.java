package at.iaik.commons.moa.sp.multipart.cms;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The results of the checks whether a signature fulfils the CAdES forms: the code MOA SP gives
 * for each form, by the form's name.
 */
public class CAdESFormCheckResult
{
	/**
	 * Insertion order is kept, so toString lists the forms in the order they were set.
	 */
	private final Map<String, String> results = new LinkedHashMap<String, String>();

	public CAdESFormCheckResult()
	{
		super();
	}

	/**
	 * @param name
	 *            the name of the form.
	 * @param code
	 *            the result code of its check.
	 */
	public void setResult(String name, String code)
	{
		// Setting a form again replaces its code but keeps its place.
		this.results.put(name, code);
	}

	/**
	 * @return the result codes by the forms' names, e.g. <code>{CAdES-BES=0}</code>.
	 */
	@Override
	public String toString()
	{
		return this.results.toString();
	}

}
