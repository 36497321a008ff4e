/*
 * Expands the route search's current node by one step: when the node is open, unblocked and
 * walkable, it maps the node to tile coordinates, expands them into coords and records a new
 * MapMarker. All search state (closed set, frontier, scratch array, best map, open list) lives in
 * RouteSearch and is reached through its static accessors, so this visitor only carries the
 * origin, coordinates, cost and rule for one step.
 */
package unnamed;

class ExpandVisitor implements Visitor {
	private final CityDatabase tileSource;
	private final Bounds origin;
	private final int[] coords;
	private final int cost;
	private final Rule rule;
	private final RouteSearch search;

	ExpandVisitor(RouteSearch search, CityDatabase tileSource, Bounds origin, int[] coords,
			int cost, Rule rule) {
		this.search = search;
		this.tileSource = tileSource;
		this.origin = origin;
		this.coords = coords;
		this.cost = cost;
		this.rule = rule;
	}

	public boolean visit(ResultCallback resultCallback, int tileIndex) {
		// A current node that is closed, blocked or not walkable is left without expanding here.
		if (RouteSearch.closed(this.search).contains(RouteSearch.current(this.search).key())
				|| this.tileSource.isBlocked(RouteSearch.current(this.search).tileIndex())
				|| !RouteSearch.current(this.search).isWalkable()) {
			return true;
		}
		RouteSearch.frontier(this.search).reset(RouteSearch.current(this.search));
		// toTile fills the shared scratch array, which isBlocked and expand then read, so it must
		// run first.
		this.origin.toTile(RouteSearch.frontier(this.search), RouteSearch.scratch(this.search));
		if (!RouteSearch.isBlocked(this.search, RouteSearch.scratch(this.search)[0],
				RouteSearch.scratch(this.search)[1])
				&& RouteSearch.expander(this.search).expand(RouteSearch.scratch(this.search),
						this.coords)) {
			MapMarker marker = new MapMarker(this.coords[0], this.coords[1], this.cost, tileIndex,
					this.rule, RouteSearch.current(this.search).getCost(),
					RouteSearch.current(this.search).getRule());

			// A marker already in the best map is dropped, so duplicates are not queued twice; the
			// rest go straight onto the open list when isOpen holds for the current cost, else
			// through addNode.
			if (!RouteSearch.best(this.search).containsKey(marker)) {
				if (RouteSearch.isOpen(this.search, RouteSearch.current(this.search).getCost())) {
					RouteSearch.open(this.search).addElement(marker);
					RouteSearch.best(this.search).put(marker, marker);
				} else {
					RouteSearch.addNode(this.search, marker);
				}
			}
		}
		return true;
	}
}
