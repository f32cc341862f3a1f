/*
 * Stand-in for a service of the Huq SourceKit SDK (not served): AnalyticsLogger's job
 * scheduling names this class as a job's component; nothing in the app calls that scheduling.
 */
package io.huq.sourcekit.service;

public class HIIdJobService {
}
