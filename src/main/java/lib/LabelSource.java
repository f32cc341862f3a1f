package lib;

/** Something a label is made from; AnalyticsLogger.getLabel reads it as a LabelSourceImpl. */
public interface LabelSource {
}
