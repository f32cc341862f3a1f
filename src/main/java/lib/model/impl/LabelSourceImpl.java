package lib.model.impl;

import lib.LabelSource;

/** The two parts of a label. */
public class LabelSourceImpl implements LabelSource {
    /**
     * Both parts start as null and are set directly, with no checks.
     */
    public String first;
    public String second;
}
