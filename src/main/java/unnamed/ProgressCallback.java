/*
 * Visitor that forwards each reported amount to a ProgressIndicator as its progress and always
 * returns true.
 */
package unnamed;

class ProgressCallback implements Visitor {
	private final ProgressIndicator indicator;
	private final RouteSearch owner;

	ProgressCallback(RouteSearch search, ProgressIndicator indicator) {
		this.owner = search;
		this.indicator = indicator;
	}

	public boolean visit(ResultCallback visitor, int amount) {
		this.indicator.setProgress(amount);
		return true;
	}
}
