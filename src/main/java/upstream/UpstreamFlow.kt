/*
 * Gives flow.ValueFlow a second name within the upstream package.
 */
package upstream

typealias UpstreamFlow = flow.ValueFlow
