/*
 * Wraps a String Filter given at construction, and match returns that filter's test result.
 */
package com.selrotor;

public abstract class StringPredicateMatcher {

    private Filter<String> predicate;

    public StringPredicateMatcher(Filter<String> predicate) {
        this.predicate = predicate;
    }

    public final boolean match(String value) {
        return predicate.test(value);
    }

}
