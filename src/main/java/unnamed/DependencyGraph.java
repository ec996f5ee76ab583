/*
 * Derives new vertices from a vertex's queries whenever GraphBase links or resolves it. Every
 * query whose appliesTo matches the unresolved vertex, or the match context, builds a vertex
 * sourced from it. Queries are grouped by the vertex they built, and each group is linked as a
 * resolved copy of the vertex being processed.
 */
package unnamed;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DependencyGraph extends GraphBase {

	public DependencyGraph() {
		// Default bufferLimit of 512, passed unchanged to GraphBase.
		this(512);
	}

	public DependencyGraph(int bufferLimit) {
		super(bufferLimit);
	}

	public DependencyGraph(int bufferLimit, long msgTimeout) {
		super(bufferLimit, msgTimeout);
	}

	@Override
	public void resolve(Vertex unresolved, Vertex vertex, MatchContext ctx) {
		// Own queries are not tested here, only shared then pending ones. ctx lets a query match
		// the context instead of the vertex, and the map size is only a capacity hint.
		Map<Vertex, List<Query<? extends QueryTerm>>> newmatches =
				new HashMap<Vertex, List<Query<? extends QueryTerm>>>(vertex.pendingQueries.size());
		collectMatches(newmatches, unresolved, vertex.sharedQueries, ctx);
		collectMatches(newmatches, unresolved, vertex.pendingQueries, ctx);
		flushMatches(vertex, newmatches);
	}

	@Override
	protected void link(Vertex unresolved, Vertex vertex) {
		// The base link runs first, and the derived vertices are linked after it, with no match
		// context.
		super.link(unresolved, vertex);
		Map<Vertex, List<Query<? extends QueryTerm>>> newmatches =
				new HashMap<Vertex, List<Query<? extends QueryTerm>>>(vertex.pendingQueries.size());
		collectMatches(newmatches, unresolved, vertex.ownQueries, null);
		collectMatches(newmatches, unresolved, vertex.sharedQueries, null);
		collectMatches(newmatches, unresolved, vertex.pendingQueries, null);
		flushMatches(vertex, newmatches);
	}

	protected boolean matches(Query<? extends QueryTerm> query, VertexKey vertex, MatchContext ctx) {
		boolean vMatch = query.appliesTo.matches(vertex.context);
		// A null ctx never matches, so link only matches on the key's own context.
		boolean cMatch = ctx != null ? query.appliesTo.matches(ctx) : false;
		return vMatch || cMatch;
	}

	private final void collectMatches(
			Map<Vertex, List<Query<? extends QueryTerm>>> newmatches,
			Vertex unresolved,
			List<Query<? extends QueryTerm>> matches,
			MatchContext ctx) {
		for (Query<? extends QueryTerm> query : matches) {
			// Check if the query's 'appliesTo' criteria match the vertex or the context
			if (matches(query, unresolved.getKey(), ctx)) {
				Vertex.Builder b = query.newVertexBuilder();
				if (b != null) {
					b.source(unresolved);
					b.pendingQueries(unresolved.pendingQueries);
					Vertex newvertex = b.build();

					// avoid SELF REF, Minimal Graph loop (without other vertex between)
					if (newvertex.equals(unresolved)) continue;

					// collect matches for later flush
					List<Query<? extends QueryTerm>> nm = newmatches.get(newvertex);
					// Queries are grouped by Vertex equality, so two queries that build equal
					// vertices share one list, kept in the order they were tested.
					if (nm == null) {
						nm = new LinkedList<Query<? extends QueryTerm>>();
						newmatches.put(newvertex, nm);
					}
					nm.add(query);
				}
			}
		}

	}

	private final void flushMatches(
			Vertex vertex,
			Map<Vertex, List<Query<? extends QueryTerm>>> newmatches) {
		for (Map.Entry<Vertex, List<Query<? extends QueryTerm>>> entry : newmatches.entrySet()) {
			Vertex key = entry.getKey();

			// copy the vertex under the key and attach matches
			Vertex newfound = vertex.toBuilder().key(key.getKey()).resolved(true).queries(entry.getValue()).build();

			// Calls GraphBase's link directly, so the override above is not re-entered and the
			// derived vertices are not matched again here.
			super.link(key, newfound);
		}

	}
}
