package unnamed;

/**
 * Provides a wrapper for an HTTP request and a PageTab object, so that 
 * a PageLoader2 can be given a reference to both of them.
 * 
 */
public final class LoadTask
{
	/**
	 * The view which will be given a reference to the parsed document
	 * constructed in PageLoader2.
	 */
	PageTab view;
	/**
	 * Request for page
	 */
	PageRequest request;
	/**
	 * Creates a new load task.
	 * 
	 * @param request
	 *            Request for page.
	 * @param view
	 *            Client's view where document should go.
	 */
	public LoadTask(PageRequest request, PageTab view)
	{
		// PageLoader2.load reads both fields directly; this constructor does not check either one
		// for null.
		this.request = request;
		this.view = view;
	}
}
