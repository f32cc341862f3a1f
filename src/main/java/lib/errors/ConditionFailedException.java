package lib.errors;

/** Thrown by AnalyticsLogger.checkCondition when the condition is false. */
public class ConditionFailedException extends RuntimeException {
}
